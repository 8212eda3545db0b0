/*
 * Byte-array helpers that join arrays and convert an int to and from four bytes, as used for
 * message length headers.
 */
package com.lormelio.gcf.util;

import java.nio.ByteBuffer;

public class Bytes {
  
  /**
   * origin + add
   */
  public static byte[] append(byte[] origin, byte[] add) {
    byte[] destBytes = new byte[origin.length + add.length];
    System.arraycopy(origin, 0, destBytes, 0, origin.length);
    System.arraycopy(add, 0, destBytes, origin.length, add.length);
    return destBytes;
  }

  /**
   * Copies only the first addSize bytes of add, so a buffer that a read filled partly can be
   * appended; addSize above add.length throws from arraycopy.
   */
  public static byte[] append(byte[] origin, byte[] add, int addSize) {
    byte[] destBytes = new byte[origin.length + addSize];
    System.arraycopy(origin, 0, destBytes, 0, origin.length);
    System.arraycopy(add, 0, destBytes, origin.length, addSize);
    return destBytes;
  }

  public static int byte2int(byte[] res) {
    ByteBuffer buffer = ByteBuffer.wrap(res);
    return buffer.getInt();
  }

  /**
   * ByteBuffer is big-endian by default, so 300 becomes 00 00 01 2C, which byte2int reads back as
   * 300.
   */
  public static byte[] int2byte(int res) {
    ByteBuffer buffer = ByteBuffer.allocate(4);
    buffer.asIntBuffer().put(res);
    return buffer.array();
  }
}
