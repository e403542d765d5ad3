package com.sun.medialib.codec.png;

public final class PNGChunk {

  private int chunkID;
  private byte[] chunkData;

  /**
   * The ASCII bytes of "sPLT" packed big-endian.
   */
  protected final static int PNG_sPLT = 0x73504C54;
  /**
   * Clearing bit 0x20 in three bytes turns a lower-case chunk letter upper case.
   */
  final static int PNG_STRIPPED_MASK  = 0xDFDFFFDF;


  public PNGChunk(int ID, byte[] data) {
    chunkID=ID; chunkData=data;
  }

  public final int getID() {
    return this.chunkID;
  }

  public final byte[] getData() {
    return this.chunkData;
  }

}
