/*
 * Shared contract of the sync and async recyclers; start is called before recycle.
 */
package com.lormelio.gcf.util;

import java.net.Socket;

public interface SocketRecycler {
  void start();

  boolean isRunning();

  void recycle(Socket socket);
}
