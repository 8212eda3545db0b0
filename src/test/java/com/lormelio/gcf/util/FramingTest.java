package com.lormelio.gcf.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.net.Socket;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FramingTest {

  Socket client;
  Socket server;

  @BeforeEach
  void connect() throws IOException {
    Socket[] pair = SocketPair.open();
    client = pair[0];
    server = pair[1];
  }

  @AfterEach
  void close() throws IOException {
    client.close();
    server.close();
  }

  @Test
  void lengthHeaderedDataArrivesWhole() throws IOException {
    byte[] data = new byte[20000];
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) i;
    }
    new SocketDataTransfer(8).sendData(client, data);

    assertArrayEquals(data, new SocketDataTransfer(8).receiveData(server));
  }

  @Test
  void headerThatIsNotDigitsGivesNull() throws IOException {
    client.getOutputStream().write("0000001xhello".getBytes("UTF-8"));

    assertNull(new SocketDataTransfer(8).receiveData(server));
  }

  @Test
  void messageWithByteLengthArrivesWhole() throws IOException {
    String message = "<sfp>报文 " + new String(new char[9000]).replace('\0', 'x') + "</sfp>";
    Communication.sendMessage(message, client);

    assertEquals(message, Communication.readMessage(server));
  }
}
