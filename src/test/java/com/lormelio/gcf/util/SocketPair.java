package com.lormelio.gcf.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Test helper: both ends of one loopback connection, the client end first.
 */
public class SocketPair {

  public static Socket[] open() throws IOException {
    ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    try {
      Socket client = new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort());
      return new Socket[] {client, listener.accept()};
    } finally {
      listener.close();
    }
  }
}
