package com.dordarex.jvision.overlay;

/**
 * An optional interface which allows to clean up objects.
 */
public interface ICleanable {

    /**
     * Releases all resources.
     */
    void cleanUp();

}
