package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.dordarex.util.message.Message;

/**
 * A circle which is defined by three points on the circumference of the circle,
 * see constants for index mapping.
 * <p>
 * This overlay shows warning messages when the entered points do not define a valid circle.
 * </p>
 *
 */
public class Circle3PointOverlay extends CircleOverlay {

	// index of the second point on the circumference of the circle
	private static final int POINT2_HANDLE_INDEX = 102;

	// index of the third point on the circumference of the circle
	private static final int POINT3_HANDLE_INDEX = 103;

	private static final double EPSILON	= 1.0e-05d;

	private double pt1x; // screen coordinates
	private double pt1y;
	private double pt2x;
	private double pt2y;

	private boolean isValid;

	public Circle3PointOverlay() {
		super();
		isValid = true;
	}

	/**
	 * Draws the circle and the translation handle, if the circle is valid.
	 */
	@Override
	protected void paintShape(BufferedImageHolder bi, boolean outlineFont) {
		if (isValid) {
			super.paintShape(bi, outlineFont);
			if (!isSelected())
				handles[translationHandleIndex].paintHandle(bi.graphics, true);
		}
	}

	@Override
	protected boolean splitDragged() {
		// Dragging is split only while the first two points are being placed.
		return initStep < 3;
	}

	/**
	 * Handles the three points
	 */
	@Override
	protected void handleInteraction(int hind, double[] point) {
		switch (hind) {
		case 3:	// while creating, this moves the third point
			if (! isCompleted()) {
				handleDragged(POINT3_HANDLE_INDEX, point);
				break;
			}
			super.handleInteraction(hind, point);
			break;

		case POINT2_HANDLE_INDEX: // second point
			double[] screenCoords = toScreen(point);
			pt2x = screenCoords[0];
			pt2y = screenCoords[1];
			// With only two points, the center is their midpoint, so the two points form a
			// diameter until the third point is set.
			m = toImage(new double[]{(pt1x + pt2x) / 2d, (pt1y + pt2y) / 2d});
			setPointOnCircumference(point);
			// Two points closer than EPSILON in screen pixels give no usable circle.
			this.isValid =  isNotZero((pt2x - pt1x)) || isNotZero((pt2y - pt1y));
			toScreen();
			break;

		case POINT3_HANDLE_INDEX: // point on circumference, third point
			screenCoords = toScreen(point);
			double pt3x = screenCoords[0];
			double pt3y = screenCoords[1];
			double sideA = Math.sqrt((pt2x - pt3x) * (pt2x - pt3x) + (pt2y - pt3y) * (pt2y - pt3y));
			double sideB = Math.sqrt((pt1x - pt3x) * (pt1x - pt3x) + (pt1y - pt3y) * (pt1y - pt3y));
			double sideC = Math.sqrt((pt2x - pt1x) * (pt2x - pt1x) + (pt2y - pt1y) * (pt2y - pt1y));
			// Angles come from the law of cosines. A zero-length side makes the denominator 0, so
			// the angle is NaN and isNotZero rejects it.
			double alpha = Math.acos((sideB * sideB + sideC * sideC - sideA * sideA) / (2d * sideB * sideC));
			double beta = Math.acos((sideA * sideA + sideC * sideC - sideB * sideB) / (2d * sideA * sideC));
			double gamma = Math.acos((sideA * sideA + sideB * sideB - sideC * sideC) / (2d * sideA * sideB));

			// These are circumcenter barycentric weights, sin(2*angle)/2 for each vertex.
			// Collinear points give angles near 0 or pi, so the weights sum to about 0 and the
			// circle is marked invalid.
			double u = Math.sin(2d * alpha) / 2d;
			double v = Math.sin(2d * beta) / 2d;
			double w = Math.sin(2d * gamma) / 2d;
			double sum = u + v + w;

			this.isValid =  isNotZero(alpha) && isNotZero(beta) && isNotZero(gamma) && isNotZero(sum);

			// When sum is 0 this produces a non-finite center; isValid is already false, and
			// setPoint keeps the user on this point.
			double x = (u * pt1x + v * pt2x + w * pt3x) / sum;
			double y = (u * pt1y + v * pt2y + w * pt3y) / sum;
			 // center of the circumcircle, converted back to image coordinates
			m = toImage(new double[]{x, y});

			setPointOnCircumference(point);
			toScreen();
			break;

		default:
			super.handleInteraction(hind, point);
			break;
		}// switch

		// A modification was made, so no longer stored
		setSaved(false);
	}

	/**
	 * Initializes interactive drawing of a Circle3PointOverlay.
	 *
	 * @param point
	 * @return the next index where drawing can continue in
	 */
	@Override
	protected int setPoint(int step, double[] point) {
		int rv = step;
		switch (step) {
		case 1:	// first point
			double[] screenCoords = toScreen(point);
			pt1x = screenCoords[0];
			pt1y = screenCoords[1];
			m = point.clone();
			activeHandleIndex = POINT2_HANDLE_INDEX;
			rv++;
			break;

		case 2:// move to second point
			activeHandleIndex = POINT2_HANDLE_INDEX;
			rv++;
			break;

		case 3: // second point placed, continue with third point
			handleDragged(POINT2_HANDLE_INDEX, point);
			// An invalid second point shows a warning and keeps the step at 3, so the next click
			// places it again.
			if (this.isValid)
			{
				activeHandleIndex = POINT3_HANDLE_INDEX;
				rv++;
			}
			else
			{
				Message.warning(Messages.getString("ACTION_MAIN_ROIS_DRAW_CIRCLE_3POINT_WARNING_POINT2"));  //$NON-NLS-1$
				activeHandleIndex = POINT2_HANDLE_INDEX;	// keep on second point.
			}
			break;

		case 4:
			handleDragged(POINT3_HANDLE_INDEX, point);
			if (this.isValid)
			{
				rv = -1;
			}
			else
			{
				Message.warning(Messages.getString("ACTION_MAIN_ROIS_DRAW_CIRCLE_3POINT_WARNING_POINT3"));  //$NON-NLS-1$
				activeHandleIndex = POINT3_HANDLE_INDEX;
			}
			break;

		default:
			rv = -1;
			break;
		}// switch

		// The text annotation is created only once placement finishes.
		if (rv == -1) {
			TextOverlay to = createAnnotation();
			if (to != null) {
				to.setVisible(getTextAnnotationLevel().isTextAnnotationVisible());
			}
		}

		return rv;
	}// setPoint
	
	private static boolean isNotZero(double x) {
		// NaN fails both comparisons, so it counts as zero, which makes degenerate triangles
		// invalid.
		return (x > EPSILON) || (x < -EPSILON);
	}
}
