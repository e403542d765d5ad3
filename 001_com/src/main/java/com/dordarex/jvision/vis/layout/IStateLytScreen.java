/*
 * Adds a map from Point to Dimension of merged cells.
 */
package com.dordarex.jvision.vis.layout;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Map;

public interface IStateLytScreen extends IStateLyt {
  Map<Point, Dimension> getMergedCells();
}
