/*
 * Gives read access to an image state to code that needs nothing more.
 */
package com.dordarex.jvision.info;

public interface IImageStateProvider {
    
    IImageState getImageState();
    
}
