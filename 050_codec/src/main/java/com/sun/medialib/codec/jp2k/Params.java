package com.sun.medialib.codec.jp2k;

public class Params implements Constants{

  public Params() {
  }

    /* Enable MCT Filter */
    public int enablemct = JP2K_MCT_ENABLE;

  /* type of filter*/
  public int             wavemode     = JP2K_WAVEMODE_53;        /* Wave mode 1: 5,3,  0: 9,7 */

  public int             cstyle       = 0;           /* coding style for all components */
  
  /* progression order */
  public int    prgorder = JP2K_COD_LRCPPRG;
  
  /* intermediate rates */
  public double          ilrates[]    = null;

}
