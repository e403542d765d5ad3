/*
 * Read-only view of a layout's column and row counts, with an exact-match check.
 */
package com.dordarex.jvision.vis.layout;

interface IStateLyt {

  int getCols();

  int getRows();

  default boolean hasDimension(final int nCols, final int nRows) {
    return getCols() == nCols && getRows() == nRows;
  }
}
