/*
 * Supplies a viewport center as an array of doubles for exchange.
 */
package com.dordarex.jvision.image.fithandler;

public interface IViewportCenterProvider
{
    double[] getInterchangeableViewportCenter();
}
