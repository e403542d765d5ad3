/*
 * Renders a value histogram as a screen overlay: a half-dimmed box with left and bottom frame
 * lines, one bar per bin scaled logarithmically to the box height, min/max labels, and two
 * draggable vertical markers bounding a marked interval. toScreen sizes the box when no width is
 * set, lets the superclass place the corner points p0..p3, rescales the bins to the new height and
 * repositions the markers. A marker drag arrives through handleDragged, recomputes that marker's
 * raw value and passes both markers' interval to updateRange, which repaints. storeROI exports the
 * bar outline as a filled polyline.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.YN;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.Interval;
import com.dordarex.jvision.image.DoubleRectangle;

import java.awt.BasicStroke;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class HistogramOverlay extends OverlayContainer implements IGraphicObjectContainer {

	private static final String TYPE = "Histogram";

	/**
	 * Holds either no markers or exactly two, left at index 0 and right at index 1, because
	 * addMarker only ever adds them as a pair.
	 */
	private Vector<VerticalMarker> markers = new Vector<VerticalMarker>();

	private boolean autoScaleX = false;
	protected com.dordarex.base.data.Histogram histogram;
	/**
	 * One bar height in pixels per histogram bin, indexed like the raw histogram array; while
	 * null, paintShape draws nothing and storeROI returns null.
	 */
	protected int[] screenScaledValues;
	/**
	 * Null when nothing is marked: both markers sit at opposite ends, or setVisible has reset it.
	 */
	private Interval markedInterval;

	HistogramOverlay(com.dordarex.base.data.Histogram his, double x, double y, double w, double h, AnnotationUnits sp, OverlayContainer.AnchorPosition a,
			boolean vis) {
		super(TYPE, x, y, w, h, sp, a);
		init(his, vis);
	}

	/**
	 * No histogram is passed, so no markers exist yet; setHistogram adds them later, since each
	 * VerticalMarker reads the histogram in its constructor.
	 */
	HistogramOverlay(DoubleRectangle relativePosition, AnnotationUnits sp, OverlayContainer.AnchorPosition a, boolean vis) {
		super(TYPE, relativePosition, sp, a);
		init(null, vis);
	}

	protected Interval getMarkedInterval() {
		return markedInterval;
	}

	public void updateRange(Interval newIntervalMarker) {
		// An interval equal to the current one, as CompareUtils.equals judges, returns early so
		// repeated marker events cause no repaint.
		if (CompareUtils.equals(markedInterval,newIntervalMarker)) {
			return;
		}
		markedInterval = newIntervalMarker;
		// Without a view only the field changes; with one, this overlay and its companion owner
		// are flagged changed and re-projected before the view repaints.
		if (getView() != null) {
			shapeChanged = true;
			getImageState().updated();
			getCompanionOwner().shapeChanged = true;
			getCompanionOwner().toScreen();
			getView().invalidate();
			getView().repaint();
		}
	}

	private void init(com.dordarex.base.data.Histogram his, boolean isVisible) {
		visible = isVisible;
		histogram = his;
		setOnlyTranslateAnchor(true);
		// Markers need a histogram because their constructor reads its raw min and max.
		if (his != null) {
			addMarker();
		}
	}

	private void calcScreenScaledValues() {
		if (histogram == null || histogram.getRawHistogram() == null) { // histogram is not yet set or is ended without data
			screenScaledValues = null;
			return;
		}
		final int his[] = histogram.getRawHistogram();
		if (screenScaledValues == null || screenScaledValues.length != his.length) {
			screenScaledValues = new int[his.length];
		}

		// scale values
		int max = histogram.getMaxCount();
		int hi = p3y - p0y;

		int minIndex = histogram.getMinValidIndex();
		int maxIndex = histogram.getMaxValidIndex();
		for (int i = 0; i < minIndex; i++) {
			screenScaledValues[i] = 0;
		}
		// A bin holding the maximum count reaches the full height hi, and a count of 1 gives 0.
		// Example: hi 100 and max 1000 give hscale 100 / ln(1000) ≈ 14.48, so a count of 10
		// becomes (int)(2.303 * 14.48) = 33 pixels.
		double hscale = hi / Math.log(max);
		for (int i = minIndex; i <= maxIndex; i++) {
			if (his[i] == 0) {
				screenScaledValues[i] = 0;
			} else// change here if logarithmic view is not desired
			{
				screenScaledValues[i] = (int) (Math.log(his[i]) * hscale);
			}
		}
		for (int i = (maxIndex + 1); i < (his.length - 1); i++) {
			screenScaledValues[i] = 0;
		}
	}

	@Override
	protected void toScreen() {
		if (w == 0.0) {
			// Set maximum width
			int start = histogram.getMinIndex();
			int end = histogram.getMaxIndex();
			if (!autoScaleX) {
				start = 0;
				end = histogram.getRawHistogram().length;
			}
			int span = end - start;
			// A zero span would never grow in the doubling loop below, so it becomes 1.
			if (span == 0) {
				span = 1;
			}
			// Make width sensible: double until at least 150
			for (; span < 150; span *= 2)
				;
			// not greater than 20% of screen_width
			if (span > 0.2 * width) {
				span = (int) (0.2 * width);
			}
			// Example: 40 bins double to 80 and then 160; 256 bins stay 256, but with a screen
			// width of 1000 they are capped to 200.
			w = span;
		}
		super.toScreen();
		// Must follow super.toScreen, because the bar height comes from the corner points it has
		// just computed.
		calcScreenScaledValues();
		// inform the markers
		for (final VerticalMarker marker : markers) {
			// Markers keep their raw values and only move their pixel positions to the new width.
			marker.handleHistogramBoundsChanged();
		}
	}

	@Override
	public void paintShape(BufferedImageHolder bi) {
		Object rawData = bi.getImageArray();
		if (screenScaledValues == null) {
			return;
		}
		// The left edge runs from p0 to p3, the bottom edge from p3 to p2, and p1x - p0x is the
		// box width.
		int hi = p3y - p0y;
		int wi = p1x - p0x;
		int xoi = p0x;
		int yoi = p0y;
		if (yoi + hi < 0 || yoi > height) {
			return; /* temporarily out of screen */
		}

		// 50% dimmed graphics
		dimm(xoi, yoi, wi, hi, 50, bi);

		// paint frame
		if (isUseOutlineFont()) {
			// Black lines one pixel either side of the left and bottom edges are drawn before the
			// coloured edges.
			bi.graphics.setColor(Color.black);
			bi.graphics.drawLine(p0x - 1, p0y, p3x - 1, p3y);
			bi.graphics.drawLine(p0x + 1, p0y, p3x + 1, p3y - 1);
			bi.graphics.drawLine(p3x, p3y - 1, p2x, p2y - 1);
			bi.graphics.drawLine(p3x, p3y + 1, p2x, p2y + 1);
			bi.graphics.setColor(objCol);
		}
		bi.graphics.drawLine(p0x, p0y, p3x, p3y);
		bi.graphics.drawLine(p3x, p3y, p2x, p2y);

		// draw histogram
		int				x, nextx;
		int				ymin, ymax;
		// Bars are written as raw pixels: int images get this packed RGB value, byte images a
		// fixed 127; step is the row length, so an index is row * step + column.
		int				oc = objCol.getRGB();
		int				step = bi.width;
		int				i, start, end, span;

		start = histogram.getMinIndex();
		end = histogram.getMaxIndex();
		if (!autoScaleX) {
			start = 0;
			end = histogram.getMaxIndex();
		}
		span = end - start;
		if (span == 0) {
			span = 1;
		}

		// A value mapping that is not monotonic gets a centred notice instead of bars.
		if (!histogram.hasMonotonicValueMapping()) {
			String str = Messages.getString("PresentationObject.ValueHistogram.NotAvailable");
			int strHalfWidth = getStringHalfWidth(str, bi);
			drawString(str, objCol, bi, ((p0x + p2x) / 2) - strHalfWidth, (p0y + p2y) / 2);
		} else {
			// Traverse whole histogram, but display a maximum of 'width'
			// entries
			if (rawData instanceof int[]) {
				int[] data = (int[]) rawData;
				nextx = xoi;
				for (i = start; i < end; i++) {
					x = nextx;
					// Bin i covers screen columns x up to nextx; with wi 200 and span 100, each
					// bin is two pixels wide.
					nextx = xoi + ((i + 1 - start) * wi) / span;
					if (x < 0 || x >= step) {
						continue;
					}
					// Index of the bar-top pixel in this column; a bar whose top lies past the end
					// of the array is skipped.
					ymin = (yoi + hi - screenScaledValues[i]) * step + x;
					if (ymin >= data.length) {
						continue;
					}
					ymax = (yoi + hi) * step;
					// Moves a negative start down by whole rows into row 0, keeping the column.
					// Example: step 100 and ymin -250 give -250 / 100 = -2, so ymin -= -300 and
					// becomes 50.
					if (ymin < 0) {
						ymin -= ((ymin / step) - 1) * step;
					}
					// Pulls the end back by whole rows into the array. Example: length 10000 and
					// ymax 10050 give (50 / 100 + 1) * 100 = 100, so ymax becomes 9950.
					if (ymax >= data.length) {
						ymax -= (((ymax - data.length) / step) + 1) * step;
					}
					// Fills each pixel column up to the next bin's start, so wide bins become
					// solid blocks; adding one to ymin and ymax shifts to the next column, and the
					// image's right edge stops the fill.
					do {
						for (int pos = ymin; pos < ymax; pos += step) {
							data[pos] = oc;
						}
						x++;
						ymin++;
						ymax++;
					}
					while (x < nextx && x < step);
				}
			} else if (rawData instanceof byte[]) {
				byte[] data = (byte[]) rawData;
				nextx = xoi;
				for (i = start; i < end; i++) {
					x = nextx;
					nextx = xoi + ((i + 1 - start) * wi) / span;
					if (x < 0 || x >= step) {
						continue;
					}
					ymin = (yoi + hi - screenScaledValues[i]) * step + x;
					if (ymin >= data.length) {
						continue;
					}
					ymax = (yoi + hi) * step;
					if (ymin < 0) {
						ymin -= ((ymin / step) - 1) * step;
					}
					if (ymax >= data.length) {
						ymax -= (((ymax - data.length) / step) + 1) * step;
					}
					do {
						for (int pos = ymin; pos < ymax; pos += step) {
							data[pos] = 127;
						}
						x++;
						ymin++;
						ymax++;
					}
					while (x < nextx && x < step);
				}
			}
		}

		// draw side names
		drawString(formatValue(histogram.getMin(), getHistogramUnit()), objCol, bi, xoi + 10, yoi + hi - 10);
		// The max label starts 50 px left of the right edge, while the min label above starts 10
		// px in; both sit 10 px above the bottom.
		drawString(formatValue(histogram.getMax(), getHistogramUnit()), objCol, bi, (xoi + wi) - 50, yoi + hi - 10);

		for (final VerticalMarker marker : markers) {
			marker.paint(bi, p0x, p1x, p0y, p2y);
		}
	}

	public void setAutoScaleX(boolean b) {
		autoScaleX = b;
	}

	/**
	 * Change the histogram data of the overlay and update the markers
	 */
	public void setHistogram(com.dordarex.base.data.Histogram histogram) {
		this.histogram = histogram;
		calcScreenScaledValues();
		if (markers.size() == 0) { // Histogram was not initialized correctly?
			addMarker();
		}
		// inform the markers
		for (final VerticalMarker marker : markers) {
			// Each marker clamps or re-places its raw value against the new raw range and updates
			// the marked interval if that value moved.
			marker.handleHistogramDataChanged();
		}
	}

	/**
	 * @see com.dordarex.jvision.overlay.IGraphicObjectContainer#isROI()
	 */
	@Override
	public boolean isROI() {
		return true;
	}

	/**
	 * returns raw data as visualized by this ROI
	 * 
	 * @see com.dordarex.jvision.overlay.IGraphicObjectContainer#storeROI()
	 */
	@Override
	public List<GraphicObject> storeROI() {
		List<GraphicObject> retList = new ArrayList<GraphicObject>(1);
		if (screenScaledValues == null) {
			return null;
		}

		int maxv = histogram.getMaxIndex();

		int i, x, nextX, y, yMin, end, start, yoi, xoi, hi, wi, span;

		hi = p3y - p0y;
		wi = p1x - p0x;
		xoi = p0x;
		yoi = p0y;
		// Traverse whole histogram, but display a maximum of 'width'
		// entries
		start = histogram.getMinIndex();
		end = histogram.getMaxIndex();
		if (!autoScaleX) {
			// Same bin range as paintShape: without auto-scaling, bins run from 0 up to, but
			// excluding, the max index.
			start = 0;
			end = maxv;
		}
		span = end - start;
		nextX = xoi;
		yMin = Integer.MAX_VALUE;
		// Points are one bottom-left corner, at most one per bin and one bottom-right corner, so
		// span + 2 pairs always suffice before trimming.
		int pt = 0;
		// input number of pairs, not the number of elements
		float[] values = new float[2 * (span + 2)]; // size may be too big, but we use copyOf later
		double[] topLeft = getTopLeft();
		double[] s = { 0.0, 0.0 };
		// left bottom corner
		s[0] = nextX;
		s[1] = yoi + hi;
		s = toImage(s);
		values[pt * 2] = (float) s[0];
		values[pt * 2 + 1] = (float) s[1];
		pt++;
		for (i = start; i < end; i++) {
			x = nextX;
			nextX = xoi + ((i + 1 - start) * wi) / span;
			y = (yoi + hi - screenScaledValues[i]);
			if (y < yMin) {
				yMin = y;
			}
			// Bins sharing one screen column collapse into a single point at the highest bar top
			// (smallest y). Example: wi 200 and span 400 put two bins in each column, so the point
			// takes the taller bin of each pair before yMin resets.
			if (x != nextX || // change of x
					i == (end - 1)) { // last entry
				s[0] = x;
				s[1] = yMin; // top value
				s = toImage(s);
				values[pt * 2] = (float) s[0];
				values[pt * 2 + 1] = (float) s[1];
				pt++;
				yMin = Integer.MAX_VALUE;
			}
		}
		// finally take bottom-right corner
		s[0] = nextX;
		s[1] = yoi + hi;
		s = toImage(s);
		values[pt * 2] = (float) s[0];
		values[pt * 2 + 1] = (float) s[1];
		pt++;
		// Trims to the pt pairs actually written, matching the count given to
		// setNumberOfGraphicPoints.
		values = Arrays.copyOf(values, 2 * pt);
		// transform data
		GraphicObject go = createGraphicObject();
		go.setGraphicType(GraphicType.PolyLine);
		go.setGraphicFilled(YN.Yes);
		go.setDordarexROIID("H" + id); // label with id
		// Position is stored as fractions of the screen width and height.
		go.setDordarexPositionData(topLeft[0] / width, topLeft[1] / height, w / width, h / height);
		go.setNumberOfGraphicPoints(pt);
		go.setGraphicData(values);
		retList.add(go);
		return retList;
	}

	@Override
	public PresentationObject cloneAll() {
		final double[] origin = getTopLeft();
		final HistogramOverlay newHO = new HistogramOverlay(histogram, origin[0], origin[1], w, h, spacingType, anchor, visible);
		newHO.setAllowDragOutOfBounds(bAllowDragOutOfBounds);
		newHO.setOnlyTranslateAnchor(this.getOnlyTranslateAnchor());
		newHO.setAutoScaleX(true); // Set always values automatically
		newHO.setClonedParameters(a.clone(), o.clone());
		newHO.setShapeChanged(true);
		return newHO;
	}

	private void addMarker() {
		if (markers != null) {
			markers.add(new VerticalMarker(true));
			markers.add(new VerticalMarker(false));
			// Marker handles are appended after the existing ones; handleDragged maps handle index
			// 5 to the left marker and 6 to the right.
			handles = Arrays.copyOf(handles, handles.length + 2);
			handles[handles.length - 2] = markers.get(0).plotH;
			handles[handles.length - 1] = markers.get(1).plotH;
		}
	}

	@Override
	public void setVisible(boolean v) {
		super.setVisible(v);
		// Showing or hiding the overlay clears any marked interval.
		updateRange(null); // reset the marked interval
	}

	@Override
	public void handleDragged(int hind, double[] coords) {
		super.handleDragged(hind, coords);
		// Handles outside the regular object handles are the vertical markers
		if (hind > 4) {
			// Handle coordinates arrive in image space; markers work in screen pixels, rounded to
			// the nearest one.
			double[] screen = toScreen(coords);
			int mx = (int) (screen[0] + 0.5);
			int my = (int) (screen[1] + 0.5);
			markers.elementAt(hind - 5).handleDragged(mx, my);
		}
		setSaved(false);
	}

	protected int getStringHalfWidth(String str, BufferedImageHolder bi) {
		return (int) (bi.graphics.getFontMetrics().getStringBounds(str, bi.graphics).getWidth() / 2.0);
	}

	private String getHistogramUnit() {
		return histogram.getUnit() == null ? "" : histogram.getUnit();
	}

	/**
	 * Vertical marker to specify the min/max values of the marked interval
	 * 
	 */
	class VerticalMarker {

		/**
		 * The left marker starts at the raw minimum with the left edge as its home; the right
		 * marker mirrors this.
		 */
		boolean leftSide; // left/right
		boolean inOrigPos; // this flag is unset when a marker was moved
		/**
		 * Kept as an offset from p0x within 0 .. p1x - p0x.
		 */
		int horPos; // position of this marker on screen
		int rawValue;
		String logicalValue;
		PresentationHandle plotH;

		public VerticalMarker(boolean leftSide) {
			this.leftSide = leftSide;
			if (leftSide) {
				rawValue = histogram.getRawMin();
			} else {
				rawValue = histogram.getRawMax();
			}
			recalculateLogicalValue();
			plotH = new PresentationHandle(0, 0);
			inOrigPos = true; // represent min/max
		}

		public void paint(BufferedImageHolder bih, int p0x, int p1x, int p0y, int p2y) {
			int qx = horPos + p0x;
			bih.graphics.setColor(objCol);
			// Shadow
			bih.graphics.setColor(objCol);
			float[] Dashes = { 1, 1 };
			bih.graphics.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, Dashes, 0.0f));
			bih.graphics.drawLine(qx, p0y, qx, p2y);
			// Dash line
			bih.graphics.setColor(Color.black);
			// Both strokes use a 1-on/1-off dash with phases 0 and 1, so objCol and black
			// alternate pixel by pixel along the line.
			bih.graphics.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, Dashes, 1.0f));
			bih.graphics.drawLine(qx, p0y, qx, p2y);
			// Standard line
			bih.graphics.setStroke(new BasicStroke(1.0f));

			// draw marker text
			bih.graphics.setColor(objCol);

			// set the position of the anchor it (if visible)
			plotH.x = qx;
			// At either edge the handle sits halfway down the line and no label is drawn;
			// elsewhere it sits at the top, under the centred value and unit.
			if (qx == p0x || qx == p1x) {
				// Put on middle of the line
				plotH.y = p0y + (Math.abs(p0y - p2y) / 2);
			} else {
				// Put on top of line
				plotH.y = p0y;
				String s = logicalValue + getHistogramUnit();
				int sHalfWidth = getStringHalfWidth(s, bih);
				drawString(s, objCol, bih, qx - sHalfWidth, p0y);
			}
		}

		public void handleDragged(int mx, int my) {
			horPos = mx - p0x;
			// Normalize horPos
			if (horPos < 0) {
				horPos = 0;
			} else if (horPos > p1x - p0x) {
				horPos = p1x - p0x;
			}
			rawValue = pixel2Raw(horPos);
			inOrigPos = false;
			// Dragging a marker back to its own end restores inOrigPos, so later histogram changes
			// snap it to that end again.
			if (leftSide && rawValue == histogram.getRawMin()) {
				inOrigPos = true;
			}
			if (!leftSide && rawValue == histogram.getRawMax()) {
				inOrigPos = true;
			}
			informListener();
			recalculateLogicalValue();
		}

		private void informListener() {
			// Calls the inner getMarkedInterval, which shadows the outer getter, so the interval
			// is rebuilt from both markers rather than read from the field.
			Interval newInterval = getMarkedInterval();
			updateRange(newInterval);
		}

		public void handleHistogramDataChanged() {
			// Cases are checked in order: no histogram, an empty raw range, a zero-width box, a
			// marker at home, a value outside the new range clamped to an edge, and otherwise the
			// value kept and re-placed.
			final int oldRawValue = rawValue;
			if (histogram == null) {
				rawValue = 0;
				horPos = leftSide ? 0 : p1x - p0x;
				inOrigPos = true;
			} else if (histogram.getRawMax() - histogram.getRawMin() == 0) {// absurd case
				if (leftSide) {
					rawValue = histogram.getRawMin();
					horPos = 0;
					inOrigPos = true;
				} else {
					rawValue = histogram.getRawMin();
					horPos = p1x - p0x;
					inOrigPos = true;
				}
			} else if ((p1x - p0x) == 0) {// absurd case
				// A zero-width box leaves no room, so each marker collapses to offset 0.
				rawValue = histogram.getRawMin();
				horPos = 0;
				inOrigPos = true;
			} else if (inOrigPos) {
				if (leftSide) {
					rawValue = histogram.getRawMin();
					horPos = 0;
				} else {
					rawValue = histogram.getRawMax();
					horPos = p1x - p0x;
				}
				// inOrigPos stays unaffected
			} else if (rawValue <= histogram.getRawMin()) {
				// Clamped to the left edge; only the left marker regains its home flag here, so a
				// right marker clamped this way stays off home.
				rawValue = histogram.getRawMin();
				horPos = 0;
				if (leftSide) {
					inOrigPos = true;
				}
			} else if (rawValue >= histogram.getRawMax()) {
				rawValue = histogram.getRawMax();
				horPos = p1x - p0x;
				if (!leftSide) {
					inOrigPos = true;
				}
			} else // normal case
			{
				horPos = raw2Pixel(rawValue);
			}
			// Skipped without a histogram, since recalculateLogicalValue dereferences it.
			if (histogram!=null) recalculateLogicalValue();
			if (rawValue != oldRawValue) { // value has changed -> update the marked interval
				informListener();
			}
		}

		public void handleHistogramBoundsChanged() {
			// Raw values stay unchanged here: home markers go to their ends and others are
			// re-placed by raw2Pixel. Testing for an empty raw range first keeps raw2Pixel from
			// dividing by zero.
			if (histogram == null || histogram.getRawMax() - histogram.getRawMin() == 0
					|| inOrigPos) {
				if (leftSide) {
					horPos = 0;
				} else {
					horPos = p1x - p0x;
				}
				inOrigPos = true;
				return;
			}
			if ((p1x - p0x) == 0) {// absurd case
				horPos = 0;
				inOrigPos = true;
			} else {
				horPos = raw2Pixel(rawValue);
			}
		}

		private void recalculateLogicalValue() {
			logicalValue = histogram.formatValue(histogram.applyMapping(rawValue));
		}

		private Interval getMarkedInterval() {
			if (markers.size() != 2) {
				return null;
			}
			final VerticalMarker marker1 = markers.elementAt(0);
			final VerticalMarker marker2 = markers.elementAt(1);
			// Markers at opposite ends, in either order, mark nothing; otherwise the interval is
			// built from the left then the right marker's raw value.
			if ((marker1.horPos == 0 && marker2.horPos == ((p1x - p0x))) ||
					(marker1.horPos == ((p1x - p0x)) && marker2.horPos == 0)) {
				return null; // both at the end
			}
			return new Interval(marker1.rawValue, marker2.rawValue);
		}

		private int pixel2Raw(int pos) {
			final int rawValueDiff = histogram.getRawMax() - histogram.getRawMin();
			final int result;
			if (rawValueDiff == 0) {
				result = histogram.getRawMin();
			} else {
				// stepwidth is pixels per raw unit. Example: width 200 and raw range 0..4000 give
				// 0.05, so offset 50 maps to 0 + round(50 / 0.05) = 1000.
				double stepwidth = (p1x - p0x) / (double) rawValueDiff;
				result = histogram.getRawMin() + (int) Math.round(pos / stepwidth);
			}
			return result;
		}

		private int raw2Pixel(int raw) {
			// The inverse of pixel2Raw: with the same numbers, raw 1000 gives round(200 * 1000 /
			// 4000) = 50. Each caller rules out a zero raw range first.
			return (int) Math.round((double) (p1x - p0x) *
					(raw - histogram.getRawMin()) /
					(histogram.getRawMax() - histogram.getRawMin()));
		}

	}

}
