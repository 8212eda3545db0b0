/*
 * Socket I/O helpers: sendMessage and readMessage exchange UTF-8 strings framed by a 4-byte
 * big-endian length, while sendFileData and receiveFileData move raw file bytes whose length both
 * sides must already know. close shuts a socket without throwing. Reads loop in blocks of at most
 * BLOCK_SIZE until exactly the framed or given length is consumed, so the next message on the
 * stream starts at the right byte.
 */
package com.lormelio.gcf.util;

import com.lormelio.common.log.Loggers;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.slf4j.Logger;

public class Communication {
  static Logger log = Loggers.get();

  static String CHARSET = "utf-8";
  static int HEAD_LEN = 4;
  static int BLOCK_SIZE = 8 * 1024;
  /**
   * Used by readMessage without a timeout argument and by receiveFileData; 3*60*1000 is 180000 ms.
   */
  static int TIMEOUT = 3*60 * 1000;// 180 second

  public static void sendMessage(String message, Socket socket) throws IOException {
    byte[] data = message.getBytes(CHARSET);
    log.trace("send msg length:" + data.length);
    OutputStream out = socket.getOutputStream();
    out.write(Bytes.int2byte(data.length));
    out.write(data);
    out.flush();
  }

  public static String readMessage(Socket socket) throws IOException {
    return readMessage(socket, TIMEOUT);
  }

  /**
   * timeout: read timeout in milliseconds, left set on the socket.
   */
  public static String readMessage(Socket socket, int timeout) throws IOException {
    byte[] len = new byte[HEAD_LEN];
    int buffSize = BLOCK_SIZE;
    byte[] buff = new byte[buffSize];
    socket.setSoTimeout(timeout);

    InputStream in = socket.getInputStream();
    // A single read may return fewer than four header bytes, and readFully fills the rest. If the
    // stream is already at its end the read returns -1, the header stays zero and an empty string
    // is returned.
    int headRead = in.read(len, 0, HEAD_LEN);
    if (headRead > 0) {
      new DataInputStream(in).readFully(len, headRead, HEAD_LEN - headRead);
    }

    int dataLength = Bytes.byte2int(len);
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    int dataRemaining = dataLength;
    while (dataRemaining > 0) {
      int buffReadLength = buffSize;
      // Never asks for more than remains, so bytes of a following message stay on the stream; for
      // a 20000-byte body, full reads take 8192, 8192, then 3616.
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
    byte[] data = bos.toByteArray();
    log.trace("get data len:" + data.length);
    return new String(data, CHARSET);
  }

  public static void sendFileData(File file, Socket socket) throws IOException {
    log.debug(String.format("[start] send file:[%s]", file.getAbsolutePath()));
    OutputStream os = socket.getOutputStream();
    FileInputStream fis = null;
    byte[] buff = new byte[BLOCK_SIZE];
    try {
      fis = new FileInputStream(file);
      long remain = file.length();
      int avalible = BLOCK_SIZE;
      int len;
      while (remain > 0) {
        // Clamps the last read to what is left. The loop relies on file.length() taken before
        // sending, so the receiver must be given that same length.
        if (remain < BLOCK_SIZE) {
          avalible = (int) remain;
        }
        len = fis.read(buff, 0, avalible);
        os.write(buff, 0, len);
        os.flush();
        remain -= len;
      }
    } finally {
      if (null != fis) {
        fis.close();
      }
    }
    log.debug(String.format("[success] send file:[%s]", file.getAbsolutePath()));
  }

  public static void receiveFileData(String localDir, String fileName, long length, Socket socket) throws IOException {
    log.debug(String.format("[start] receive file:[%s/%s]", localDir, fileName));
    socket.setSoTimeout(TIMEOUT);

    String fileOutputPath = localDir + File.separator + fileName;
    File outputFile = new File(fileOutputPath);
    // The trailing separator makes the prefix test work per directory: with localDir /data/in, a
    // name resolving to /data/inbox/x does not start with /data/in/ and is rejected before any
    // file is opened.
    String basePath = new File(localDir + File.separator).getCanonicalPath();
    if (!basePath.endsWith(File.separator)) {
      basePath = basePath + File.separator;
    }
    if (!outputFile.getCanonicalPath().startsWith(basePath)) {
      throw new IOException(String.format("file [%s] is outside of dir [%s]", fileName, localDir));
    }

    InputStream is = socket.getInputStream();
    OutputStream os = null;
    byte[] buff = new byte[BLOCK_SIZE];
    long remain = length;
    int avalible = BLOCK_SIZE;
    try {
      os = new FileOutputStream(outputFile);
      while (remain > 0) {
        if (remain < BLOCK_SIZE) {
          avalible = (int) remain;
        }
        // The variable is reused for the count actually read, which may be below the request, so
        // after a short read later requests are capped by that smaller count unless remain drops
        // lower.
        avalible = is.read(buff, 0, avalible);
        if (avalible < 0) {
          throw new EOFException(String.format("connection closed before the whole file [%s] was received", fileName));
        }
        os.write(buff, 0, avalible);
        os.flush();
        remain -= avalible;
      }
      log.debug(String.format("[success] receive file:[%s]", fileName));
    } finally {
      if (null != os) {
        os.close();
      }
    }
  }

  /**
   * Closes both streams, then the socket. Any exception is logged as a warning and not rethrown,
   * and a null socket is skipped.
   */
  public static void close(Socket socket) {
    try {
      if (null != socket) {
        if (null != socket.getInputStream()) {
          socket.getInputStream().close();
        }
        if (null != socket.getOutputStream()) {
          socket.getOutputStream().close();
        }
        socket.close();
      }
    } catch (Exception e) {
      log.warn("socket close:" + e.getMessage());
    }
  }
}
