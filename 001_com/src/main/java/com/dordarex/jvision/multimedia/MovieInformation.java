/*
 * Holds the preferred capture format for a movie as one of the CAPTURE_ codes; DEF means no
 * preference.
 */
package com.dordarex.jvision.multimedia;

public class MovieInformation {

  public static final String CAPTURE_DEF = "DEF";
  public static final String CAPTURE_DCM = "DCM";
  public static final String CAPTURE_BMP = "BMP";
  public static final String CAPTURE_JPG = "JPG";
  public static final String CAPTURE_AVI = "AVI";

  protected String preferredCapture = CAPTURE_DEF;

  public MovieInformation() {
    this(CAPTURE_DEF);
  }

  /**
   * Stores the code unchecked against the constants.
   */
  public MovieInformation(String preferredCapture) {
    this.preferredCapture = preferredCapture;
  }

  public void setPreferredCapture(String preferredCapture) {
    this.preferredCapture = preferredCapture;
  }

  /**
   * Calls equals on the stored value, so a null preference throws a NullPointerException here.
   */
  public boolean hasPreferredCapture() {
    return !preferredCapture.equals(CAPTURE_DEF);
  }

  public String getPreferredCapture() {
    return preferredCapture;
  }

}
