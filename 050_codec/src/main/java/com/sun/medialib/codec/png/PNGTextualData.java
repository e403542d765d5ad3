package com.sun.medialib.codec.png;

/**
 * Holds textual data of a PNG "tEXt", "zTXt" or "iTXt" chunk:
 * a keyword, its translated form, the text and the text's encoding.
 */
public final class PNGTextualData {
 
  /** The keyword that identifies the text                          */
  private String keyword;

  /** The translated keyword that identifies the text               */
  private String translatedKeyword;

  /** The text string                                               */  
  private String text;
  
  /** The text's encoding.                                          */
  private String encoding;

  /**
   * Creates a new textual data instance holding a (non internationalized)
   * keyword/text pair. The translated keyword is the keyword itself and
   * the encoding is ISO-8859-1.
   *
   * @param  keyword  The keyword.
   * @param  text     The text associated with the keyword.
   */
  public PNGTextualData( String keyword, String text ) {
    // The translated keyword simply duplicates the keyword for plain text.
    this.keyword = keyword;
    this.translatedKeyword = keyword;
    this.text = text;
    // Java's charset name for ISO-8859-1, the Latin-1 encoding of PNG tEXt chunks.
    this.encoding = "ISO8859_1";    
  }

  /**
   * Creates a new textual data instance holding an international
   * keyword/text pair.
   *
   * @param  keyword    The keyword.
   * @param  tKeyword   The translated keyword.
   * @param  text       The text string associated with this keyword.
   * @param  uEncoding  The encoding used for both
   *                    the <code>tKeyword</code> and the <code>text</code>
   *                    argument.
   */
  public PNGTextualData( String keyword,
                         String tKeyword,
                         String text,
                         String uEncoding ) {
    // No validation: the keyword and encoding are stored as given, null included.
    this.keyword = keyword;
    this.translatedKeyword = tKeyword;
    this.text = text;
    this.encoding = uEncoding;
  }


  /**
   * Gets the keyword identifying the text.
   *
   * @return  The keyword.
   */
  public final String getKeyword() {
    return keyword;
  }
	
  /**
   * Gets the text associated with a keyword.
   *
   * @return  The text.
   */
  public final String getText() {
    return text;
  }
	
	/**
	 * The translated keyword.
	 *
	 * @return The translated keyword.
	 */
	public final String getTranslatedKeyword() {
		return translatedKeyword;
	}
	
	/**
	 * Returns the encoding of the translated keyword and the text.
	 *
	 * @return The character encoding.
	 */
	public final String getEncoding() {
		// Returns the Java charset name given at construction, or "ISO8859_1" for plain text.
		return encoding;
	}

}
