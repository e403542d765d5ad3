/*
 * Circular clipping shape in integer image coordinates. Radius, squared radius and diameter are
 * each truncated separately, so rc=2.5 gives r=2, rSquared=6 and diameter=5. isInside uses a
 * strict test: offset (2,1) gives 4+1=5<6, so it is inside.
 */
package com.dordarex.jvision.image;

import com.dordarex.base.data.ClippingShape;

import java.awt.Rectangle;

/**
 * Represents a circular ClippingShape.
 */
public class ClippingCircle implements ClippingShape {

	protected int x;
	protected int y;
	protected int r;

	protected int diameter;
	protected int rSquared;

	protected boolean bboxOnly = false;

	public ClippingCircle(int xc, int yc, double rc) {
		this.x = xc;
		this.y = yc;
		this.r = (int) rc;
		this.rSquared = (int) (rc * rc);
		this.diameter = (int) (2 * rc);
	}

	public void setCenter(int xc, int yc) {
		this.x = xc;
		this.y = yc;
	}

	public void setBBoxOnly(boolean b) {
		this.bboxOnly = b;
	}

	public boolean useBBoxOnly() {
		return this.bboxOnly;
	}

	public Rectangle getImageSpaceBoundingBox() {
		return new Rectangle(this.x - this.r, this.y - this.r, this.diameter, this.diameter);
	}

	public boolean isInside(int xp, int yp) {
		xp -= this.x;
		yp -= this.y;
		return xp * xp + yp * yp < this.rSquared;
	}

	public boolean adjustTo(PlanarContext planarContext) {
		return true;
	}

}
