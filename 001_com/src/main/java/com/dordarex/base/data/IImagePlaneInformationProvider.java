/*
 * Exposes a single accessor returning an object's image plane information.
 */
package com.dordarex.base.data;

public interface IImagePlaneInformationProvider {
    IImagePlaneInformation getImageInformation();
}
