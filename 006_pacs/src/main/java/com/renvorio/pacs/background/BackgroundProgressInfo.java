/*
 * Immutable snapshot of one progress report: a name, a completion fraction, an info text and the
 * background task it belongs to, each fixed in the constructor.
 */
package com.renvorio.pacs.background;

public class BackgroundProgressInfo {
  
  protected final String name;
  protected final double fraction;
  protected final String info;
  protected final IBackgroundTask task;

  public BackgroundProgressInfo(String name, double fraction, String info, IBackgroundTask task) {
    this.name = name;
    this.fraction = fraction;
    this.info = info;
    this.task = task;
  }

  public String getName() {
    return this.name;
  }

  public double getFraction() {
    return this.fraction;
  }

  public String getInfo() {
    return this.info;
  }
  
  public IBackgroundTask getTask() {
    return this.task;
  }

}
