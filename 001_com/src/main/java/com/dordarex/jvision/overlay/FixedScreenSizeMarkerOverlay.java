/*
 * Draws a marker whose point offsets in xp and yp are added in screen pixels to the screen
 * position of one center point. Only the center goes through the image transform, so the marker
 * keeps its size on screen. Moving the center recomputes the rounded points, their mean and the
 * bounding rectangle.
 */
package com.dordarex.jvision.overlay;

public class FixedScreenSizeMarkerOverlay extends UnmodifiableMarkerOverlay {

	private final double[] overlayCenter;
	
	public FixedScreenSizeMarkerOverlay(double centerX, double centerY, double[] xCoords, double[] yCoords, boolean isSolid){
		super(xCoords, yCoords, isSolid);
		overlayCenter = new double[] { centerX, centerY };
	}
	
	public void setOverlayCenter(double centerX, double centerY){
		overlayCenter[0] = centerX;
		overlayCenter[1] = centerY;
		
		toScreen();
	}
	
	@Override
	protected void toScreen() {
		// An empty marker returns early, which keeps the mean below from dividing by a zero
		// pointCount.
		if (pointCount == 0) {
			return;
		}
		calculateScreenPoints();
		cx = 0;
		cy = 0;
		int miny = 100000;
		int minx = 100000;
		int maxy = -100000;
		int maxx = -100000;
		for (int i = 0; i < pointCount; i++) {
			cx += xpi[i];
			cy += ypi[i];
			if (xpi[i] > maxx) {
				maxx = xpi[i];
			}
			if (ypi[i] > maxy) {
				maxy = ypi[i];
			}
			if (xpi[i] < minx) {
				minx = xpi[i];
			}
			if (ypi[i] < miny) {
				miny = ypi[i];
			}
		}
		// cx and cy become the mean of the rounded screen points; for example, x values 10 and 20
		// give cx 15.
		cx /= pointCount;
		cy /= pointCount;
		//Bounding rectangle for marker overlay
		bounds.x = minx - PresentationHandle.HANDLE_SIZE;
		bounds.y = miny - PresentationHandle.HANDLE_SIZE;
		bounds.width = (maxx - minx) + 2 * PresentationHandle.HANDLE_SIZE;
		bounds.height = (maxy - miny) + 2 * PresentationHandle.HANDLE_SIZE;
	}
	
	
	private void calculateScreenPoints(){
		double[] center = toScreen(overlayCenter);
		calculateScreenPoints(center[0], center[1], xp, yp, xpi, ypi);
	}
	
	protected static void calculateScreenPoints(double centerX, double centerY, double[] xp, double[] yp, 
												int[] xpi, int[] ypi){
		for (int i = 0; i < xp.length; i++) {
			// Adding 0.5 before the int cast rounds non-negative sums to the nearest pixel, so
			// 12.6 gives 13. The loop runs to xp.length, so xpi and ypi must be at least that
			// long.
			xpi[i] = (int) (xp[i] + centerX + 0.5);
			ypi[i] = (int) (yp[i] + centerY + 0.5);
		}
	}
	
}
