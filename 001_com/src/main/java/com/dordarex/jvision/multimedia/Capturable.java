package com.dordarex.jvision.multimedia;

import com.renvorio.pacs.base.util.DesktopUtils;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.JVision2;

import java.awt.FileDialog;
import java.io.File;

import org.apache.commons.lang3.StringUtils;

/**
 * Interface for capturing series to movies (e.g. AVI an MP4). The
 * extension point <code>com.renvorio.pacs.impaxee.Capturable</code> of
 * Impaxee is used to find all plugins that implement
 * <code>Capturable</code> (see also class
 * <code>CapturableProvider</code>).
 * 
 */
public interface Capturable {

  /**
   * Default settings are 15 frames at 25 frames per second. The setters do not check their values,
   * so zero or negative numbers are passed on unchanged.
   */
  public static class VideoData {

    static final int DEFAULT_NUMBER_OF_FRAMES = 15;
    static final int DEFAULT_NUMBER_OF_FRAMES_PER_SECOND = 25;

    private int numberOfFrames = DEFAULT_NUMBER_OF_FRAMES;
    private double numberOfFramesPerSecond = DEFAULT_NUMBER_OF_FRAMES_PER_SECOND;
    
    public int getNumberOfFrames() {
      return numberOfFrames;
    }

    public double getNumberOfFramesPerSecond() {
      return numberOfFramesPerSecond;
    }

    public void setNumberOfFrames(int numberOfFrames) {
      this.numberOfFrames = numberOfFrames;
    }
    
    public void setNumberOfFramesPerSecond(double numberOfFramesPerSecond) {
      this.numberOfFramesPerSecond = numberOfFramesPerSecond;
    }

  }

  /**
   * Extension point id that CapturableProvider uses to look up plugins.
   */
  public static final String EXT_PT = "com.renvorio.pacs.impaxee.Capturable";
  /**
   * Compared case-insensitively against getInternalName() when choosing among the continuous
   * capturers.
   */
  public static final String MP4 = "MP4";
  
  /**
   * Tests if capturing is possible with the given parameters. If
   * capturing is possible it starts the capturing process.
   * 
   * @param width
   *          The desired width of a capture-frame
   * @param height
   *          The desired height of a capture-frame
   * @return <code>true</code> if frame size and given configuration of
   *         the capturing library can be used. <code>false</code> for
   *         illegal configuration.
   */
  public boolean start(int width, int height);

  /**
   * Sets the number of frames to use for this capturing
   * 
   * @param frames
   *          Number of frames
   */
  public void setNumberOfFrames(int frames);

  /**
   * Sets the frame rate for this capturing.
   * 
   * @param numberOfFramesPerSecond
   *          The desired frame rate
   */
  public void setNumberOfFramesPerSecond(double numberOfFramesPerSecond);

  /**
   * Outputs the given image as next frame.
   * 
   * @param vp
   *          The view.
   * @param img
   *          The image to output.
   */
  public void frame(View vp, RGBBufferedImageHolder img);

  /**
   * Stops the capturing.
   */
  public void stop();

  /**
   * Returns an instance of this capturer. Can be the same instance.
   * 
   * @return An instance of this capturer instance.
   */
  public Capturable getInstance();

  /**
   * Returns the name for this capturer.
   * 
   * @return A <code>String</code> that represents this instance.
   */
  public String getName();

  /**
   * Returns the internal name for this capturer.
   * 
   * @return A <code>String</code> that represents this instance.
   */
  public String getInternalName();
  

  /**
   * Asks the user for the target file of the MP4 video via a save dialog.
   * 
   * @return The target <code>File</code> for the video, or
   *         <code>null</code> if the dialog was cancelled
   */
  public static File getTargetMP4File() {
    // The dialog is modal, so getFile() is read only after the user closes it.
    FileDialog dialog = new FileDialog(JVision2.getMainFrame(), "", FileDialog.SAVE);
    dialog.setDirectory(DesktopUtils.getUserDesktop());
    dialog.setFile("movie.mp4");
    dialog.setVisible(true);
    String file = dialog.getFile();
    // A null file name means the dialog was cancelled.
    if (file == null) {
      return null;
    }
    // Adds the extension when it is missing; for example "scan" becomes "scan.mp4", while
    // "scan.MP4" is kept as it is.
    if (!StringUtils.endsWithIgnoreCase(file, ".mp4")) {
      file += ".mp4";
    }
    return new File(dialog.getDirectory(), file);
  }

}
