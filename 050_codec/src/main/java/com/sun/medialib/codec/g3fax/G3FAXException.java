package com.sun.medialib.codec.g3fax;

public class G3FAXException extends IllegalArgumentException implements Constants {

  private int      status = 0;
  private String   msg = "G3FAXException0";

  /**
   * Creates a G3FAX exception without detail message.
   */
  public G3FAXException() {
    super();
  }

  /**
   * Creates a G3FAX exception with the specified detail message.
   *
   * @param s String containing the specified detail message.
   */
  public G3FAXException(String s) {
    // The detail message is the localized text for key s, while msg keeps the key itself so
    // toString can look it up again.
    super(G3FAXI18N.getString(s));
    msg = s;
  }

  /**
   * Creates a G3FAX exception with the specified error status.
   *
   * @param  status error status.
   */
  public G3FAXException(int status) {
    // No detail message is set here; toString picks its resource key from status.
    this.status = status;
  }
  
  /**
   * Returns a description of this <code>G3FAXException</code>.
   */
  public String toString() {
    String s;
    // Known status codes use their own keys, and any other code falls back to msg, which defaults
    // to "G3FAXException0".
    switch (status) {
      case G3FAX_BADLENGTHOFINPUTVECTOR: 
	s="G3FAXException1";
      	break;
      case G3FAX_BADIMAGEDIMENSIONS: 
	s="G3FAXException2";
      	break;
      default: 
	s=msg;
	break;
    }
    String str = getClass().getName();
    return str+": "+G3FAXI18N.getString(s);
  }

  public int getState() {
    return status;
  }
}
