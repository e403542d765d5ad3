package com.sun.medialib.codec.jp2k;

public class Size {

  public Size() {
  }

  /* image size and location parameters */
  //Image Offset
  public int             xosize = 0; // origin of image
  public int             yosize = 0;

    /**
     * xsize and ysize have no default and must be set before encoding.
     */
    public int xsize;   // size part in the upper left
    public int ysize;   // hand corner of the reference grid
    // Tile Offset
    public int             xtosize = 0;  // origin of tile
  public int             ytosize = 0;

    public int xtsize;  // tile size in the reference grid
    public int ytsize;
    // number of components in image file
    public int             csize;

  // number of tiles
  public int             nxtiles   = 1; // Number of tiles along xAxis
    public int nytiles = 1;  // Number of tiles along yAxis
}
