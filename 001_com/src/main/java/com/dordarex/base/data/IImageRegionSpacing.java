/*
 * Supplies the physical size of one data pixel along X and Y, with its unit.
 */
package com.dordarex.base.data;

public interface IImageRegionSpacing {

    double getDataPixelSizeX();

    double getDataPixelSizeY();

    String getUnit();

}
