/*
 * Base for array containers that record a fixed offset and data length, plus a static helper that
 * rounds sizes up to block multiples.
 */
package com.renvorio.pacs.cache;

public abstract class AbstractArrayContainer implements IArrayContainer {

  public final int offset;
  public final int length;

  public AbstractArrayContainer(int offset, int length) {
    this.offset = offset;
    this.length = length;
  }

  public int getOffset() {
    return offset;
  }

  public int getDataLength() {
    return length;
  }

  /**
   * Round up the length of the array to (multiples of) a block.
   */
  public static int roundUpSize(int length) {
    // Larger lengths use larger blocks. For example, 60000 exceeds 50*1024, so it uses 8192 and
    // rounds up to 65536; a length of 0 stays 0.
    final int CHUNK_SIZE;
    if (length > 512000) {
      CHUNK_SIZE = 65536;
    } else if (length > 200 * 1024) {
      CHUNK_SIZE = 32768;
    } else if (length > 100 * 1024) {
      CHUNK_SIZE = 16384;
    } else if (length > 50 * 1024) {
      CHUNK_SIZE = 8192;
    } else {
      CHUNK_SIZE = 4096;
    }
    return (length + CHUNK_SIZE - 1) / CHUNK_SIZE * CHUNK_SIZE;
  }
}
