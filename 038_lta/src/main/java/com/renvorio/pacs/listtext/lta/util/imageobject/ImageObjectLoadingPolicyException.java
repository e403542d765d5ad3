/*
 * Checked exception a loading policy throws when image retrieval fails; the loader logs it and
 * tries the next policy.
 */
package com.renvorio.pacs.listtext.lta.util.imageobject;

public class ImageObjectLoadingPolicyException extends Exception {

	private static final long serialVersionUID = 8027767349648900938L;

  public ImageObjectLoadingPolicyException(String msg) {
    super(msg);
  }

  public ImageObjectLoadingPolicyException(Throwable t) {
    super(t);
  }

  public ImageObjectLoadingPolicyException(String msg, Throwable t) {
    super(msg, t);
  }

}
