/*
 * Tests the two framing schemes over a connected socket pair that SocketPair gives each test
 * afresh. SocketDataTransfer(8) uses an 8-character digit header, as in "00000005hello".
 * Communication uses a header built by Bytes.int2byte. The tests send a large payload, a multibyte
 * message, a header that is not digits, and headers split across two reads.
 */
package com.lormelio.gcf.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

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

  /**
   * 20000 bytes is far more than a single read may return, so receiveData must keep reading until
   * the whole length has arrived.
   */
  @Test
  void lengthHeaderedDataArrivesWhole() throws IOException {
    byte[] data = new byte[20000];
    // The cast repeats the values every 256 bytes, so the data is not uniform.
    for (int i = 0; i < data.length; i++) {
      data[i] = (byte) i;
    }
    new SocketDataTransfer(8).sendData(client, data);

    assertArrayEquals(data, new SocketDataTransfer(8).receiveData(server));
  }

  @Test
  void headerThatIsNotDigitsGivesNull() throws IOException {
    // "0000001x" fills the 8 header characters but is not all digits, so receiveData gives null.
    client.getOutputStream().write("0000001xhello".getBytes("UTF-8"));

    assertNull(new SocketDataTransfer(8).receiveData(server));
  }

  @Test
  void messageWithByteLengthArrivesWhole() throws IOException {
    // The Chinese characters take more than one byte each in UTF-8, so the length must count
    // bytes, not chars; the 9000 x's make the message long.
    String message = "<sfp>报文 " + new String(new char[9000]).replace('\0', 'x') + "</sfp>";
    Communication.sendMessage(message, client);

    assertEquals(message, Communication.readMessage(server));
  }

  /** Writes the first bytes of frame now and the rest 200 ms later, so its header comes in two reads. */
  void sendSplit(byte[] frame, int first) throws IOException {
    final OutputStream out = client.getOutputStream();
    out.write(frame, 0, first);
    final byte[] rest = Arrays.copyOfRange(frame, first, frame.length);
    new Thread(new Runnable() {
      public void run() {
        try {
          Thread.sleep(200);
          out.write(rest);
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    }).start();
  }

  @Test
  void headerSplitOverTwoReadsIsReadWhole() throws IOException {
    // Only 3 of the 8 header bytes arrive first, so the reader must wait for the rest of the
    // header.
    sendSplit("00000005hello".getBytes("UTF-8"), 3);
    assertArrayEquals("hello".getBytes("UTF-8"), new SocketDataTransfer(8).receiveData(server));

    // Splits after 2 bytes of the int2byte header, so this header also arrives in two reads.
    sendSplit(Bytes.append(Bytes.int2byte(5), "hello".getBytes("UTF-8")), 2);
    assertEquals("hello", Communication.readMessage(server));
  }
}
