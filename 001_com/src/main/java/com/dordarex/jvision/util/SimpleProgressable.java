/*
 * Contract for a progress reporter: set an integer range, push values, poll for an abort, show
 * progress while capturing a movie, and hide the reporter.
 */
package com.dordarex.jvision.util;

import com.dordarex.jvision.image.LayeredView;
import com.dordarex.jvision.multimedia.MovieInformation;

public interface SimpleProgressable
{
    void initProgressable(int min, int max, boolean abort);

    void setValue(int value);

    public boolean isAborted();

    void showProgressForCaptureMovie(LayeredView view, MovieInformation movieInformation);
    
    void hide();
}
