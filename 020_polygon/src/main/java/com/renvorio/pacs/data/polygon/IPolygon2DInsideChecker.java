/*
 * Tests whether an integer lattice point lies in a polygon.
 */
package com.renvorio.pacs.data.polygon;

public interface IPolygon2DInsideChecker {
    boolean contains(int x, int y);
}
