/*
 * Callback a running task uses to report its completion fraction.
 */
package com.renvorio.pacs.background;

public interface IBackgroundProgress {

  public void progress(double fraction, String currentWorkingOn);

  public void progress(double fraction);

}
