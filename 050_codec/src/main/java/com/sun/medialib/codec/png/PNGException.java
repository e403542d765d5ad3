/*
 * Carries a numeric reason and a trailing comment for PNG usage or data errors. toString turns the
 * reason into a resource key, gets the localized text through PNGI18N from the PNGExceptionStrings
 * bundle, and appends the comment.
 */
package com.sun.medialib.codec.png;

import java.util.ResourceBundle;

/**
 * Indicates a wrong usage of a PNG command or invalid PNG data.
 */
public class PNGException extends IllegalArgumentException implements Constants {

    /**
     * A reason of 0 makes toString use defaultMessage as the key.
     */
    private int reason = 0;
    private String defaultMessage = "PNGException0";
    private String defaultComment = "";

  public PNGException() {
  }

    /**
     * The message is a bundle key. It is localized for the superclass message and kept so toString
     * can look it up again, and a key missing from the bundle makes the lookup throw
     * MissingResourceException.
     */
    public PNGException( String message ) {
	super(PNGI18N.getString(message));
	defaultMessage = message;
	defaultComment = "";
    }

  public PNGException( int type ) {
    reason = type;
  }

  /**
   * For example, PNGException(6, "[PLTE]") puts "[PLTE]" after the localized reason text.
   */
  public PNGException( int type, String message ) {
    reason = type;
    defaultComment = message;
  }


  public String toString() {
    final String exceptionMessage;
      // Reasons 1 to 10 map to keys "PNGException1" to "PNGException10". Any other value, 0
      // included, uses defaultMessage.
      switch ( reason ) {
        case 1                        :
                  exceptionMessage = "PNGException1";
                                        break;
        case 2                        :
                  exceptionMessage = "PNGException2";
                                        break;
        case 3                        :
                  exceptionMessage = "PNGException3";
                                        break;
        case 4                        :
                  exceptionMessage = "PNGException4";
                                        break;
        case 5                        :
                  exceptionMessage = "PNGException5";
                                        break;
        case 6                        :
                  exceptionMessage = "PNGException6";
                                        break;
        case 7                        :
                  exceptionMessage = "PNGException7";
                                        break;
        case 8                        :
                  exceptionMessage = "PNGException8";
                                        break;
        case 9                        :
                  exceptionMessage = "PNGException9";
                                        break;
        case 10                       :
                  exceptionMessage = "PNGException10";
                                        break;

        default                       :
                  exceptionMessage = defaultMessage;
                                        break;
      }
      String className = this.getClass().getName();
      // The result reads "<class name>: <localized text> <comment>", with the space present even
      // when the comment is empty.
      return (          className + ": "  +
                       PNGI18N.getString(exceptionMessage ) + " "
                                        + this.defaultComment );
  }

  /**
   * Returns the exception reason.
   *
   * @return  The state.
   */
  public int getState() {
    return reason;
  }

    /**
     * Reads a key from the same bundle that PNGI18N.getString uses.
     */
    public static String getString(String key) {
	return
	    ResourceBundle.getBundle("com.sun.medialib.codec.png.PNGExceptionStrings").getString(key);
    }

}
