package com.sun.medialib.codec.png;

import com.sun.medialib.codec.jiio.Util;
import com.sun.medialib.codec.jiio.mediaLibImage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A Portable Network Graphics (PNG) encoder.<p>
 * The encoder encodes an image held in an internal memory
 * representation and writes the PNG data to an output stream.
 * <p>
 * When writing the encoded data to an output stream,
 * then <code>OutputStream</code> instance is expected to
 * be a stream opened for writing, otherwise the process
 * cannot be expected to complete successfully.
 */
public final class Encoder implements Constants {
  
  /** The encoder that was obtained from the native C routine.      */
  private long encoder = 0;

  /** The image to be encoded.                                      */
  private mediaLibImage img;

  /** The interlace method. Default value is non-interlacing (0).    */
  private int interlaceMethod = 0;

  /** The palette set for the PLTE chunk, or null if none was set.   */
  private byte[] dataPLTE = null;

  /** Bit depth of the output image.                                */
  private int BitDepth = 0;


  /** Last error's descriptive message                              */
  private static String errorMessage = "";


  static {
    // Loading happens once per class, before any native method below can be called.
    Util.isCodecLibAvailable();
  }


  /**
   * Creates a new PNG data encoder.
   *
   */
  public Encoder(mediaLibImage img) {
    this.img = img;
    // The native handle is created here; the no-argument constructor leaves it 0 until Init is
    // called.
    encoder = encode_init();
  }

  public Encoder() {
  }

  /**
   * Re-initialises the encoder for a new image: palette and colour-space flags are cleared so
   * sRGB/iCCP exclusivity starts fresh.
   */
  public final void Init(mediaLibImage img) throws IOException {
    dataPLTE = null;
    hassRGB = false;
    hasiCCP = false;

    this.img = img;
    this.encoder = encode_init();
    // The bit depth set before Init is reapplied to the new native handle, since encode_init
    // returns a fresh one.
    setBitDepth(encoder, BitDepth);
  }

  /**
   * Encodes the image previously set to the given stream.
   *
   * @param  output  The stream to write the encoded image data to.
   */
  public void encode(OutputStream output) throws IOException {
    // The interlace method is passed per call rather than stored natively, so setInterlaceMethod
    // may be called any time before encode.
    encode(output, img, encoder, interlaceMethod);
  }

  /**
   * Sets the maximum chunk size for PNG IDAT chunks.
   */
  public final void setIDATSize(int size) {
    setIDATSize(encoder, size);
  }

  /**
   * Sets the compression level for writing the pixel data
   * to the PNG data stream.
   *
   * @param  level  The compression level.
   */
  public final void setCompressionLevel(int level) {
    setCompressionLevel(encoder, level);
  }

  /**
   * Sets the compression strategy for writing the pixel data
   * to the PNG data stream. This strategy affects only compression
   * and is not related to PNG data filtering.
   */
  public final void setStrategy(int strategy) {
    setStrategy(encoder, strategy);
  }

  /**
   * Sets the bit depth of the image.
   *
   * @param  depth  The bit depth of the image.
   */
  public final void setBitDepth(int depth) {
    BitDepth = depth;
    // Stored in the field as well so that Init can reapply it to a later native handle.
    setBitDepth(encoder, BitDepth);
  }

  /**
   * Sets the interlace method to use when writing the image to PNG data.
   * A value of 1 selects Adam7 interlacing; any other value selects
   * no interlacing.
   */
  public final void setInterlaceMethod(int method) {
    // Only 0 and 1 ever reach encode; any other value falls back to non-interlaced.
    if (method == 1) {
      interlaceMethod = 1;
    }
    else {
      interlaceMethod = 0;
    }
  }

  /**
   * Sets the supposed image gamma to be written to the PNG stream.
   * Ignored once standard RGB values have been set.
   *
   * @param  gamma  The gamma defined as product of 100000.
   */
  public final void setImageGamma(int gamma) {
    // Once sRGB is set its fixed gamma of 45455 wins; later gamma calls are dropped silently.
    if (! hassRGB) {
      setImageGamma(encoder, gamma);
    }
  }
  

  /**
   * Sets the color palette values to be written to the PNG stream.
   * The palette length must be a multiple of 3 and at most 768.
   */
  public final void setPalette( byte[] palette ) {
    // A multiple of 3 gives whole RGB triples; 768 bytes is 256 entries, e.g. 48 bytes gives 16
    // entries.
    if( ( palette != null ) && ( ( palette.length % 3 ) == 0 )
      && ( palette.length <= 768 ) )
    {
    // Kept so setHistogram can check the histogram length against the palette entry count.
    dataPLTE = palette;
      setPalette(encoder, dataPLTE, (dataPLTE.length / 3));
    }
    else {
      // Null, ragged or oversized palettes throw instead of being ignored.
      throw new PNGException( 6,
                              "[PLTE]"        );
    }
  }

  /**
   * Sets a keyword and text to the PNG output data.<p>
   * In order to write international data, use
   * <code>setUnicodeTextualData()</code> instead.
   *
   * @param  keyword   The keyword; truncated if longer than 79 characters.
   * @param  text      The text to associate with the keyword.
   * @param  compress  Whether to write the text compressed.
   */
  public final void setTextualData( String keyword, String text,
                                    boolean compress ) {
    // Keywords are cut to 79 bytes of the default charset; a multi-byte character at the cut may
    // be split.
    if ( keyword.length() > 79 ) {
      keyword = new String( keyword.getBytes(), 0, 79 );
    }
    // A trailing NUL is appended so the native side receives terminated strings.
    keyword = keyword + (char)0;
    text    = text    + (char)0;
    // getBytes uses the platform default charset, so non-ASCII text depends on the JVM locale.
    byte[] text1     = text.getBytes();
    byte[] keyword1 = keyword.getBytes();

    // Compressed text goes to a separate native call; both receive NUL-terminated byte arrays.
    if ( compress )
      setCompressedTextualData( encoder, keyword1, text1 );
    else
      setTextualData( encoder, keyword1, text1 );
  }
  /**
   * Same as the three-argument form with uncompressed text.
   */
  public final void setTextualData( String keyword, String text ) {
    this.setTextualData( keyword, text, false);
  }

  /**
   * Sets an international keyword and text to the PNG output data.<p>
   * The default method is to write uncompressed data.
   */
  public final void setUnicodeTextualData( String keyword,
                                    String tKeyword,
                                    String langTag,
                                    String text,
                                    boolean compress   ) {
    // Same 79-byte keyword cut as setTextualData; the translated keyword, language tag and text
    // are not limited.
    if ( keyword.length() > 79 ) {
      keyword = new String( keyword.getBytes(), 0, 79 );
    }
    keyword = keyword + (char)0;
    tKeyword    = tKeyword    + (char)0;
    langTag      = langTag    + (char)0;
    text         = text       + (char)0;
    // All four strings are encoded with the platform default charset before the native call.
    byte[] keyword1 = keyword.getBytes();
    byte[] tKeyword1   = tKeyword.getBytes();
    byte[] langTag1     = langTag.getBytes();
    byte[] text1        = text.getBytes();

    // The native argument order differs from this method's: compress comes before langTag, and
    // langTag before tKeyword.
    setUnicodeTextualData( encoder,
                           keyword1,
                           compress,
                           langTag1,
                           tKeyword1,
                           text1 );
  }

  /**
   * Same as the five-argument form with uncompressed text.
   */
  public final void setUnicodeTextualData( String keyword,
                                    String tKeyword,
                                    String langTag,
                                    String text  ) {
    this.setUnicodeTextualData( keyword, tKeyword, langTag, text, false );
  }

  /** True once standard RGB values have been set.                      */
  private boolean hassRGB = false;

  /**
   * Optionally sets the standard RGB chunk values.
   * Besides the "sRGB" chunk, the image gamma (0.45455) and the
   * standard primary chromaticities are set as well:<p>
   * WhitePoint Chromaticity:  x=0.3127, y=0.3290;<br>
   * Red Chromaticity:  x=0.64, y=0.33;<br>
   * Green Chromaticity:  x=0.30  y=0.60;<br>
   * Blue Chromaticity:  x=0.15, y=0.06.<p>
   * Ignored once an embedded ICC profile has been set.
   *
   * @param  renderingIntent  The rendering intent.
   */
  public final void setStandardRGB( int renderingIntent ) {
    // sRGB and iCCP exclude each other: whichever is set first wins and the other is ignored.
    if ( ! hasiCCP ) {
      // Set before the native calls so setImageGamma and setPrimaryChromaticities refuse later
      // overrides.
      hassRGB = true;
      setStandardRGB( encoder, renderingIntent );
      // 45455 is 0.45455 times 100000, the scaled gamma form.
      setImageGamma( encoder, 45455 );
      // Chromaticities scaled by 100000, e.g. white point x 0.3127 becomes 31270.
      setPrimaryChromaticities( encoder, 31270, 32900,
                                         64000, 33000,
                                         30000, 60000,
                                         15000,  6000   );
    }
  }

  /**
   * Sets the physical pixel dimensions to write to PNG
   * data output.
   *
   * @param  ppuX  The pixels per x-unit.
   * @param  ppuY  The pixels per y-unit.
   * @param  unit  The unit specifier.
   */
  public final void setPhysicalPixelDimensions( int ppuX, int ppuY, int unit  ) {
    setPhysicalPixelDimensions( encoder, ppuX, ppuY, unit );
  }

  /**
   * Sets the color primary chromaticities to be written
   * to the PNG stream. The values must be multiplied by 100000.
   * Ignored once standard RGB values have been set.
   */
  public final void setPrimaryChromaticities( int xwp, int ywp,
                                         int xrp, int yrp,
                                         int xgp, int ygp,
                                         int xbp, int ybp  )
  {
    // Once sRGB is set its fixed primaries stay; calls here are dropped silently.
    if ( ! hassRGB ) {
      setPrimaryChromaticities( encoder,
                                xwp, ywp,
                                xrp, yrp,
                                xgp, ygp,
                                xbp, ybp );
    }
  }

  /**
   * Optionally sets the significant bits per channel for the "sBIT" chunk.
   *
   * @param sigBits  The number of significant bits per channel, up to four
   *                 entries. Missing entries default to 1.
   */
  public final void setSignificantBits( byte[] sigBits ) {
    // An empty or null array throws; from one to four entries are accepted and extra entries are
    // ignored.
    if ( sigBits != null && sigBits.length > 0 ) {
      int red, green, blue, alpha;
      int bytesToUse = sigBits.length;
      red   = sigBits[0];
      // Missing channels default to 1, e.g. {8} passes red 8, green, blue and alpha 1.
      green = 1;
      blue  = 1;
      alpha = 1;
      if ( bytesToUse > 1 ) {
        green = sigBits[1];
      }
      if ( bytesToUse > 2 ) {
        blue  = sigBits[2];
      }
      if ( bytesToUse > 3 ) {
        alpha = sigBits[3];
      }
      // Passed in red, green, blue, alpha order, while the native parameters are named sbA, sbR,
      // sbG, sbB.
      setSignificantBits( encoder, red, green, blue, alpha );
    } else {
      throw new PNGException( 6,
                              "[sBIT]"        );
    }
  }

  /**
   * Optionally sets the palette transparency table. Each entry is
   * written as one byte.
   */
  public final void setTransparency( int[] tRNS ) {
    // Null or empty tables throw rather than writing an empty chunk.
    if ( tRNS != null && tRNS.length > 0 ) {
      int length = tRNS.length;
      byte[] bytes_tRNS = new byte[ length ];
      for ( int i=0; i<length; ++i ) {
        // Values are truncated to the low 8 bits, e.g. 256 becomes 0 and 300 becomes 44.
        bytes_tRNS[i] = (byte)tRNS[i];
      }
      setTransparencyPlt( encoder, bytes_tRNS, length );
    } else {
      throw new PNGException( 6,
                              "[tRNS]"        );
    }
  }
  /**
   * Colour-key form: a single RGB sample value is marked transparent, with no range check here.
   */
  public final void setTransparency( int tRED, int tGREEN, int tBLUE ) {
    setTransparency( encoder, tRED, tGREEN, tBLUE );
  }

  /**
   * Optionally sets the color index histogram to be
   * written to the PNG stream. A palette must have been set,
   * and the histogram must have one entry per palette entry.
   */
  public final void setHistogram( short[] hIST ) {
    // Needs a palette set earlier via setPalette on this instance; Init clears it.
    if ( dataPLTE != null && hIST != null ) {
      int paletteLength = dataPLTE.length / 3;
      // One count per palette entry, e.g. a 48-byte palette needs 16 histogram values.
      if ( paletteLength == hIST.length )
        setHistogram( encoder, hIST, hIST.length );
      else
        throw new PNGException( 6,
                                "[hIST]"        );
    } else {
      throw new PNGException( 6,
                              "[hIST]"        );
    }
  }

  /**
   * Optionally sets the initial background color for viewing
   * the image.
   *
   * @param bKGD     Up to three channel values. Missing entries
   *                 default to 0.
   */
  public final void setBackground( int[] bKGD ) {
    // Missing green and blue default to 0, e.g. {5} passes gray or index 5 with 0, 0.
    if ( bKGD != null && bKGD.length > 0 ) {
      int length = bKGD.length;
      int bRed, bGreen, bBlue;
      bRed    = bKGD[0];
      bGreen  = 0;
      bBlue   = 0;
      if ( length > 1 )
        bGreen = bKGD[1];
      if ( length > 2 )
        bBlue = bKGD[2];
      setBackground( encoder, bRed, bGreen, bBlue );
    } else {
      throw new PNGException( 6,
                              "[bKGD]"        );
    }
  }

  /** True once an embedded ICC profile has been set.                   */
  private boolean hasiCCP = false;

  /**
   * Sets an embedded ICC profile to be written to the PNG stream.
   * Ignored once standard RGB values have been set.
   *
   * @param  name  The name of the profile.
   */
  public final void setEmbeddedICCProfile( String name, byte[] iCCP ) {
    // If sRGB was set first, the profile is dropped silently and hasiCCP stays false.
    if ( ! hassRGB ) {
      hasiCCP = true;
      // Profile name is cut to 79 default-charset bytes and NUL-terminated like keywords.
      if ( name.length() > 79 ) {
          name = new String( name.getBytes(), 0, 79 );
      }
      name = name + (char)0;
      byte[] name1 = name.getBytes();
      // iCCP must be non-null; its full length is passed and no size limit is checked here.
      setEmbeddedICCProfile( encoder,
                             name1,
                             iCCP,
                             iCCP.length );
    }
  }

  /**
   * Sets the suggested palette with 8-bit samples to be written
   * to the PNG stream.
   *
   * @param  name     The name of this palette.
   * @param  red      The red channel values.
   * @param  green    The green channel values.
   * @param  blue     The blue channel values.
   * @param  alpha    The alpha channel values.
   * @param  freq     The usage frequencies for the palette entries.
   */

  public final void setSuggestedPalette( String name,
                                         byte[] red,
                                         byte[] green,
                                         byte[] blue,
                                         byte[] alpha,
                                         short[] freq )
  {
    // All five arrays must be non-null and of equal length, or an exception is thrown.
    int paletteLength = red.length;
    if ( ( paletteLength != green.length ) ||
         ( paletteLength != blue.length  ) ||
         ( paletteLength != alpha.length ) ||
         ( paletteLength != freq.length  )    )
    {
      throw new PNGException( 6,
                              "[sPLT]"                              );
    }
    if ( name.length() > 79 ) {
      name = new String( name.getBytes(), 0, 79 );
    }
    name = name + (char)0;
    byte[] name1 = name.getBytes();

    // Six bytes per entry: R, G, B, A, then the frequency big-endian.
    byte[] palette       = new byte[ 6 * red.length ];
    for ( int i=0; i<red.length; ++i ) {
      palette [6*i+0] = red  [i];
      palette [6*i+1] = green[i];
      palette [6*i+2] = blue [i];
      palette [6*i+3] = alpha[i];
      // High byte first, e.g. freq 0x1234 is stored as 0x12, 0x34.
      palette [6*i+4] = (byte)(freq[i] >> 8);
      palette [6*i+5] = (byte)freq[i];
    }
    // The length passed is the byte count (6 per entry), not the entry count, despite the
    // parameter name.
    setSuggestedPalette( encoder,
                         name1,
                         8,
                         palette,
                         palette.length   );
  }

  /**
   * Sets the suggested palette with 16-bit samples to be written
   * to the PNG stream.
   *
   * @param  name     The name of this palette.
   * @param  red      The red channel values.
   * @param  green    The green channel values.
   * @param  blue     The blue channel values.
   * @param  alpha    The alpha channel values.
   * @param  freq     The usage frequencies for the palette entries.
   */
  public final void setSuggestedPalette( String name,
                                         short[] red,
                                         short[] green,
                                         short[] blue,
                                         short[] alpha,
                                         short[] freq )
  {
    int paletteLength = red.length;
    if ( ( paletteLength != green.length ) ||
         ( paletteLength != blue.length  ) ||
         ( paletteLength != alpha.length ) ||
         ( paletteLength != freq.length  )    )
    {
      throw new PNGException( 6,
                              "[sPLT]"        );
    }
    if ( name.length() > 79 ) {
      name = new String( name.getBytes(), 0, 79 );
    }
    name = name + (char)0;
    byte[] name1 = name.getBytes();

    // Ten bytes per entry: each 16-bit sample and the frequency stored big-endian.
    byte[] palette      = new byte[ 10 * red.length ];
    for ( int i=0; i<red.length; ++i ) {
      palette[10*i+0] = (byte)(red   [i] >> 8);
      palette[10*i+1] = (byte)red   [i];
      palette[10*i+2] = (byte)(green [i] >> 8);
      palette[10*i+3] = (byte)green [i];
      palette[10*i+4] = (byte)(blue  [i] >> 8);
      palette[10*i+5] = (byte)blue  [i];
      palette[10*i+6] = (byte)(alpha [i] >> 8);
      palette[10*i+7] = (byte)alpha [i];
      palette[10*i+8] = (byte)(freq  [i] >> 8);
      palette[10*i+9] = (byte)freq  [i];
    }
    // The byte count is passed again, 10 per entry, with sample depth 16.
    setSuggestedPalette( encoder,
                         name1,
                         16,
                         palette,
                         palette.length   );
  }

  /**
   * Optionally sets the time of last image modification to the current time.
   * The parameter is not used.
   * This is the same as: <code>setLastModificationTime( new GregorianCalendar() )</code>.
   */
  public final void setLastModificationTime( boolean setCurrentTime ) {
    // The flag is ignored; even false records the current time.
    setLastModificationTime( new GregorianCalendar() );
  }

  /**
   * Optionally sets the time of last modification of the image.
   * The calendar's time zone is switched to GMT before the fields are read.
   */
  public final void setLastModificationTime( GregorianCalendar calendar )
  {
    // This mutates the caller's calendar; fields are recomputed in GMT before being read.
    calendar.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
    int year    = calendar.get( calendar.YEAR );
    int day     = calendar.get( calendar.DAY_OF_MONTH );
    int hour    = calendar.get( calendar.HOUR_OF_DAY  );
    int minute  = calendar.get( calendar.MINUTE );
    int second  = calendar.get( calendar.SECOND );
    int month   = 1;
    // Calendar months are 0-based; this maps them to 1 to 12, e.g. JANUARY (0) to 1.
    switch ( calendar.get( calendar.MONTH ) ) {
      case Calendar.JANUARY    : month = 1;
                                 break;
      case Calendar.FEBRUARY   : month = 2;
                                 break;
      case Calendar.MARCH      : month = 3;
                                 break;
      case Calendar.APRIL      : month = 4;
                                 break;
      case Calendar.MAY        : month = 5;
                                 break;
      case Calendar.JUNE       : month = 6;
                                 break;
      case Calendar.JULY       : month = 7;
                                 break;
      case Calendar.AUGUST     : month = 8;
                                 break;
      case Calendar.SEPTEMBER  : month = 9;
                                 break;
      case Calendar.OCTOBER    : month = 10;
                                 break;
      case Calendar.NOVEMBER   : month = 11;
                                 break;
      case Calendar.DECEMBER   : month = 12;
                                 break;
    }
    setLastModificationTime( encoder,
                             year,
                             month,
                             day,
                             hour,
                             minute,
                             second );
  }


  /**
   * Provides the ability to write additional PNG chunks to the data stream.
   *
   * @param cType The serialized chunk type value, consisting of the four
   *              character byte values:
   *              (a1 << 24) | (a2 << 16) | (a3 << 8) | a4.
   * @param cData The chunk's data.
   * @param compress 0 writes the data uncompressed, 1 compressed;
   *                 any other value passes -1 to the native encoder.
   */
  public final void setUserData( int cType, byte[] cData, int compress ) {
    // Only 0 and 1 pass through; anything else becomes -1.
    int doCompress = -1; // default: as reasonable
    if ( compress == 0 )
      doCompress = 0;
    else if ( compress == 1 )
      doCompress = 1;
    setUserData( encoder,
                 cType,
                 cData,
                 cData.length,
                 doCompress   );
  }

  /**
   * Provides the ability to write additional PNG chunks to the data stream.
   * Only the characters A-Z and a-z are allowed in the chunk name;
   * other characters cause an exception.
   *
   * @param cName The chunk type name, consisting of four letters.
   */
  public final void setUserData( String cName, byte[] cData, int compress ) {
    // Names must be exactly four ASCII letters; any other length throws.
    if ( cName.length() == 4 ) {
      byte[] asBytes = new byte[4];
      for ( int i=0; i<4; ++i ) {
        char ch = cName.charAt(i);
        // 65 to 90 is A-Z and 97 to 122 is a-z in ASCII; digits and other characters throw.
        if ( ( (int)ch >= 65 && (int)ch <= 90 )
          || ( (int)ch >= 97 && (int)ch <= 122 )  )
        {
          asBytes[i] = (byte)ch;
        } else
          throw new PNGException( 0,
                                  "[user]"        );
      }
      // Packs the four letters big-endian, e.g. "teSt" becomes 0x74655374.
      setUserData( (  ( (int)(asBytes[0]) & 0xFF) << 24)
                 | (  ( (int)(asBytes[1]) & 0xFF) << 16)
                 | (  ( (int)(asBytes[2]) & 0xFF) << 8 )
                 |    ( (int)(asBytes[3]) & 0xFF)       , cData, compress );
    } else
      throw new PNGException( 0,
                              "[user]"        );
  }


  /**
   * The media library C-routine.
   */
  private native long encode_init();
  private native void encode( OutputStream out,
                              mediaLibImage img_p,
                              long encoder,
                              int interlaceMethod );
  private native void setIDATSize( long encoder, int size );
  private native void setCompressionLevel( long encoder, int level );
  private native void setStrategy( long encoder, int strategy );
  private native void setBitDepth( long encoder, int bit_depth );
  private native void setImageGamma( long encoder, int gdImgGamma );
  private native void setPalette( long encoder, byte[] dataPLTE, int entries );
  // TextualData:
  private native void setCompressedTextualData( long encoder,
                                                byte[] c_keyword,
                                                byte[] c_text    );
  private native void setTextualData( long encoder,
                                      byte[] c_keyword,
                                      byte[] c_text    );
  private native void setUnicodeTextualData( long encoder,
                                             byte[] c_keyword,
                                             boolean c_compress,
                                             byte[] c_langTag,
                                             byte[] c_tKeyword,
                                             byte[] c_text         );
  private native void setStandardRGB( long encoder, int gdStandardRGB );
  private native void setPhysicalPixelDimensions( long encoder,
                                                  int x_pixels_per_unit,
                                                  int y_pixels_per_unit,
                                                  int unit_specifier );
  private native void setPrimaryChromaticities( long encoder,
                                                int xwp, int ywp,
                                                int xrp, int yrp,
                                                int xgp, int ygp,
                                                int xbp, int ybp   );
  private native void setSignificantBits( long encoder,
                                          int sbA, int sbR, int sbG, int sbB );
  private native void setHistogram( long encoder,
                                    short[] hISTogram, int entries );
  private native void setBackground( long encoder,
                                     int bRed, int bGreen, int bBlue );
  private native void setEmbeddedICCProfile( long encoder,
                                             byte[] iCCPname,
                                             byte[] iCCPprofile,
                                             int iCCPprofileLength );
  private native void setSuggestedPalette( long encoder,
                                           byte[] sPLTname,
                                           int sampleDepth,
                                           byte[] palette_alpha_freq,
                                           int entries             );
  private native void setTransparencyPlt( long encoder,
                                          byte[] tableOfTransparency,
                                          int entries                        );
  private native void setTransparency( long encoder,
                                       int red, int green, int blue );
  private native void setLastModificationTime( long encoder,
                                               int year, int month, int day,
                                               int hour, int minute, int second );
  private native void setUserData( long encoder,
                                   int cType, byte[] cData, int cDataLength,
                                   int compress   );


  /**
   * Returns the last error message of the PNG encoder.
   *
   * @return  The last error message.
   */
  public static String getErrorMessage() {
    // Nothing in this class assigns the field, so this stays empty unless set elsewhere.
    return errorMessage;
  }

  /**
    * Retrieves the version of the library used.
    *
    * @return  A string representing the library's version.
    */
   public static native String getVersion();

};
