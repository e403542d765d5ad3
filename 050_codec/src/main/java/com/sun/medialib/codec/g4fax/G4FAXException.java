package com.sun.medialib.codec.g4fax;

public class  G4FAXException extends java.lang.IllegalArgumentException implements Constants {
			private int    reason = 0;
			private String default_mes = "G4FAXException0";
/**
 * Creates a G4FAX exception without detail message.
 */
public G4FAXException() {
    super();
  }

  /**
   * Creates a G4FAX exception with the specified detail message.
   * @param s String containing the specified detail message.
   */
  public G4FAXException(String s) {
    // The superclass gets the localized text, while default_mes keeps the raw key for toString.
    super(G4FAXI18N.getString(s));
    default_mes = s;
  }

  /**
   * Creates a G4FAX exception with the specified reason.
   * @param reason reason.
   */
  public G4FAXException(int reason) {
    this.reason = reason;
  }

   /**
   * Returns a description of this <code>G4FAXException</code>.
   */
  public String toString() {
    String s;
    // Codes 1 and 2 have their own keys, and anything else uses default_mes, which starts as
    // "G4FAXException0".
    switch (this.reason) {
      case G4FAX_BADLENGTHOFINPUTVECTOR:
        s="G4FAXException1";
		break;
       case G4FAX_BADIMAGEDIMENSIONS:
        s="G4FAXException2";
		break;
	default:
	   s=default_mes;
	   break;
    }
    String st = getClass().getName();
    return st+": "+G4FAXI18N.getString(s);
  }

  public int getState() {
    return reason;
  }

}
