/*
 * Names the axis that BoundingBox3D.project drops when flattening a box to 2D.
 */
package com.renvorio.pacs.data.polygon.impl;

enum AxisOrientation {
	X, Y, Z;
}
