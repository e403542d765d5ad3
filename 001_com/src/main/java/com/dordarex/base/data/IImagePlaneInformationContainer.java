package com.dordarex.base.data;

/**
 * Indexes image plane information by run frame, from 0 to getRunFrameCount() minus 1.
 */
public interface IImagePlaneInformationContainer {
    int getRunFrameCount();

    IImagePlaneInformation getImagePlaneInformation(int run);

    /**
     * Returns the image plane information for the middle frame of this container.
     */
    default IImagePlaneInformation getMiddleImagePlaneInformation() {
        // Integer division picks the upper middle for even counts: 4 frames gives index 2, 1 frame
        // gives index 0.
        return getImagePlaneInformation(getRunFrameCount() / 2);
    }
}
