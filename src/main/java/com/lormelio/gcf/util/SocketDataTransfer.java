/*
 * Frames byte arrays on a socket with a text length header of headLen bytes, 8 by default.
 * sendData writes the length as a digit string produced by Strings.alignRight. receiveData reads
 * headLen bytes, parses them as a decimal count, then reads exactly that many body bytes. Both
 * sides must use the same headLen.
 */
package com.lormelio.gcf.util;

import com.lormelio.common.log.Loggers;
import com.lormelio.common.msg.Strings;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.slf4j.Logger;

public class SocketDataTransfer {
  static Logger log = Loggers.get();

  String CHARSET = "UTF-8";
  static int buffSize = 8 * 1024; // default buffSize
  
  int headLen = 8; // default headLen

  public SocketDataTransfer() {

  }

  public SocketDataTransfer(int headLen) {
    this.headLen = headLen;
  }

  public byte[] receiveData(Socket socket) throws IOException {
    return receiveData(socket, 2 * 60 * 1000);// default timeout to 2 minutes
  }

  public byte[] receiveData(Socket socket, int timeout) throws IOException {
    byte[] len = new byte[headLen];
    byte[] buff = new byte[buffSize];

    InputStream in = socket.getInputStream();
    socket.setSoTimeout(timeout);
    int headRead = in.read(len, 0, headLen);
    if (headRead > 0) {
      new DataInputStream(in).readFully(len, headRead, headLen - headRead);
    }

    // Header bytes 00000300 parse to 300. If Strings.isDigit rejects the trimmed text, null is
    // returned and no body is read.
    String lenString = new String(len, CHARSET).trim();
    if (!Strings.isDigit(lenString)) {
      return null;
    }

    int dataLength = Integer.parseInt(lenString);
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    int dataRemaining = dataLength;
    // Each pass requests at most the remaining count, and an early end of stream raises
    // EOFException, so a short body is never returned as complete.
    while (dataRemaining > 0) {
      int buffReadLength = buffSize;
      if (dataRemaining < buffSize) {
        buffReadLength = dataRemaining;
      }
      buffReadLength = in.read(buff, 0, buffReadLength);
      if (buffReadLength < 0) {
        throw new EOFException("connection closed before the whole message was read");
      }
      bos.write(buff, 0, buffReadLength);

      dataRemaining -= buffReadLength;
    }
    bos.flush();
    return bos.toByteArray();
  }

  public void sendData(Socket socket, byte[] data) throws IOException {
    OutputStream out = socket.getOutputStream();
    String lenString = Strings.alignRight(String.valueOf(data.length), headLen, '0');
    out.write(lenString.getBytes(CHARSET));
    out.write(data);
    out.flush();
    if (log.isTraceEnabled()) {
      log.trace("send msg length:" + lenString);
      log.trace("send msg:" + new String(data, CHARSET));
    }
  }
}
