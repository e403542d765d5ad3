/*
 * Builds an interactive live-wire outline that follows image edges between clicked points. The
 * current view is rendered into an RGB image, which is downscaled for 3D views, and a grid of
 * pixel nodes is built from it. A background thread fills in eight-direction link costs from local
 * gradients, and setSeedPoint runs Dijkstra from the latest click so that each node points back
 * along its cheapest route. getActiveSegment walks that chain from the mouse to the seed, and
 * setPoint either adds a seed or closes the contour. The cost grid, the latch, isBusy, inited and
 * the seed, mouse and path fields are shared between the UI calls and the worker threads, so init
 * must complete before any seed search.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.overlay.curve.CurveOverlay;
import com.dordarex.jvision.renderer.ILeafRenderer;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.vis.VisData;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.vecmath.Point2f;

public class MagneticContourOverlay extends CurveOverlay {

	/**
	 * Scales horizontal and vertical link costs after normalisation, so these links end up cheaper
	 * than diagonal ones with the same gradient.
	 */
	private static final double ONE_OVER_SQRT_TWO = 1. / Math.sqrt(2);

	public static final String ADD_MAGNETIC_CONTOUR_MARKER_NAME = "ADD_MAGNETIC_CONTOUR_MARKER";
	public static final String SUBTRACT_MAGNETIC_CONTOUR_MARKER_NAME = "SUBTRACT_MAGNETIC_CONTOUR_MARKER";

	public static final Color ADD_MAGNETIC_CONTOUR_MARKER_COLOR = Color.GREEN;
	public static final Color SUBTRACT_MAGNETIC_CONTOUR_MARKER_COLOR = Color.RED;

	/**
	 * Seconds that init waits for the background cost computation before it gives up and returns
	 * anyway.
	 */
	private static final int INIT_TIMEOUT = 15;
	/**
	 * Fixed cost set after normalisation on the edge-parallel links of the outer pixel ring.
	 */
	private static final int BORDER_COSTS = 60;

	/**
	 * Size of the cost grid; it equals the rendered image's width and height.
	 */
	private int costWidth;
	private int costHeight;
	/**
	 * Image coordinates divided by this give cost-grid coordinates; it is 1 for 2D images and a
	 * whole number of at least 1 for 3D views.
	 */
	private double image2Cost;
	/**
	 * Indexed [x][y]; it is discarded in closePath so that the next contour rebuilds it from the
	 * view as it is then.
	 */
	private MagneticContourPixelNode[][] costsMatrix;

	/**
	 * Counted down once computeLinkCosts finishes; closePath replaces it with a fresh latch for
	 * the next contour.
	 */
	private CountDownLatch isCostsMatrixInitialized = new CountDownLatch(1);

	/**
	 * Cost-grid position of the node that the last Dijkstra run started from; firstPoint keeps the
	 * first seed ever set.
	 */
	private Point seedPoint;
	private Point mouseLocation;
	private Point firstPoint;
	private MagneticPath activePath;

	/**
	 * True while link costs or a Dijkstra pass are being computed on another thread; path queries,
	 * seed adds and closing are skipped meanwhile.
	 */
	private volatile boolean isBusy = false;
	/**
	 * Set before the worker thread starts, so repeated init calls do not start a second
	 * computation.
	 */
	private volatile boolean inited = false;

	private MagneticContour magneticContour;

	public MagneticContourOverlay() {
		this(new MagneticContour());
	}

	/**
	 * Leaves magneticContour null, so makeHandles and makeSelectionHandles return without doing
	 * anything for overlays built this way.
	 */
	public MagneticContourOverlay(double[] x, double[] y,
			AnnotationUnits spacing, boolean solid, boolean shutterMode) {
		super(x, y, spacing, solid, shutterMode);
		closed = true;
	}

	public MagneticContourOverlay(MagneticContour contour) {
		super(contour);
		setState(OverlayState.ShowHandles, true);
		this.magneticContour = contour;
	}

	/**
	 * Starts the cost computation on first use and then blocks up to INIT_TIMEOUT seconds; a
	 * timeout or an interrupt just returns, with the matrix possibly still incomplete.
	 */
	private void init() {
		try {
			if (!inited)
				initImpl();
			boolean finished = isCostsMatrixInitialized.await(INIT_TIMEOUT,
					TimeUnit.SECONDS);
			if (finished)
				return;
		} catch (InterruptedException x) {
		}
	}

	/**
	 * Allocates every node on the calling thread, so the matrix exists at once, while the link
	 * costs are computed asynchronously from the raster's int pixel array.
	 */
	private void initImpl() {
		inited = true;
		BufferedImage image = getBufferedImageHolder();
		if (image != null) {
			final WritableRaster raster;
			raster = image.getRaster();
			costWidth = image.getWidth();
			costHeight = image.getHeight();

			costsMatrix = new MagneticContourPixelNode[costWidth][costHeight];
			for (int y = 0; y < costHeight; ++y)
				for (int x = 0; x < costWidth; ++x)
					costsMatrix[x][y] = new MagneticContourPixelNode(x, y);

			new Thread(new Runnable() {

				public void run() {
					computeLinkCosts(((DataBufferInt) raster.getDataBuffer())
							.getData());
				}

			}, "Init Costmatrix").start();
		}
	}

	/**
	 * Also leaves magneticContour null.
	 */
	public MagneticContourOverlay(Color color) {
		super();
		setColor(color);
	}

	/**
	 * Renders a clone of the last-modified view's renderer, so the reset and ROI removal below do
	 * not change what is on screen, and sets image2Cost as a side effect.
	 */
	protected BufferedImage getBufferedImageHolder() {
		VisData vd = VisData.getLastModified();
		if (vd == null)
			return null;

		View view = vd.getView();

		Renderer renderer = view.getRenderer().clone();
		
		IImageInformation image = view.getImageInformation();
		if (image.is3D()) {
			int imageWidth = image.getColumns();
			// Example: a canvas 1024 wide over 512 columns gives 2, so the cost image is 512 wide;
			// 700 over 512 rounds to 1 and the full canvas is used.
			image2Cost = Math.round((double) view.getcwidth() / imageWidth);
			if (image2Cost < 1)
				image2Cost = 1;

			imageWidth = (int) (view.getcwidth() / image2Cost);
			int imageHeight = (int) (view.getcheight() / image2Cost);

			RGBBufferedImageHolder temp = new RGBBufferedImageHolder(
					view.getcwidth(), view.getcheight());
			
			// Removes the ROIs from the cloned renderer, so drawn overlays do not add edges to the
			// pixels the gradients are read from.
			if(renderer instanceof ILeafRenderer)
				((ILeafRenderer) renderer).removeAllROIs();

			renderer.paint(temp, temp.getWidth(), temp.getHeight(), temp.iofs,
					temp.iline, false);

			// At a ratio of 1 the canvas-sized image is already the cost image.
			if (image2Cost == 1.)
				return temp.getImage();

			// Bilinear downscaling to the cost-grid size.
			RGBBufferedImageHolder scaled = new RGBBufferedImageHolder(
					imageWidth, imageHeight);
			Graphics2D graphics = scaled.getGraphics();
			graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			graphics.drawImage(temp.getImage(), 0, 0, imageWidth, imageHeight,
					null);
			graphics.dispose();
			return scaled.getImage();
		} else {
			image2Cost = 1.;

			RGBBufferedImageHolder temp = new RGBBufferedImageHolder(
					image.getColumns(), image.getRows());
			// The 2D branch resets transform and zoom so that one rendered pixel matches one image
			// pixel, matching image2Cost = 1.
			renderer.handleTEvent(new TEvent(TEvent.EVENTID_VISUAL_RESET_TRANSFORM_AND_ZOOM), null, 0, null);
			renderer.paint(temp, temp.getWidth(), temp.getHeight(), temp.iofs,
					temp.iline, false);

			return temp.getImage();
		}
	}

	protected void finishROICreation() {
		
	}

	/**
	 * Interleaves the image points as x,y pairs in one polyline object; for a closed contour the
	 * first point is repeated, so 3 points give 4 graphic points and 8 floats.
	 */
	@Override
	public List<GraphicObject> storeROI() {
		List<GraphicObject> retList = new ArrayList<GraphicObject>(1);
		float[] xCoords = samImg.getImgPointsRef().getXPoints();
		float[] yCoords = samImg.getImgPointsRef().getYPoints();
		int pointCount = samImg.getImgPointsRef().getCount();
		int pts = pointCount;
		if (closed)
			pts++;
		float[] values = new float[pts * 2];
		for (int i = 0; i < pointCount; i++) {
			values[i * 2] = xCoords[i];
			values[i * 2 + 1] = yCoords[i];
		}
		if (closed) {
			values[pointCount * 2] = xCoords[0];
			values[pointCount * 2 + 1] = yCoords[0];
		}

		GraphicObject go = createGraphicObject();
		go.setDordarexSubType(DordarexSubType.MagneticContour);
		go.setGraphicType(GraphicType.PolyLine);
		go.setNumberOfGraphicPoints(pts);
		go.setGraphicData(values);
		retList.add(go);

		return retList;
	}

	@Override
	public int getSnapHandleSize() {
		return SMALL_SNAP_HANDLE_SIZE;
	}

	@Override
	protected boolean isSnapHandleAtStart() {
		return false;
	}

	@Override
	protected void makeHandles() {
		if (magneticContour == null)
			return;

		// A completed, selected contour gets the four outline handles; otherwise there is one
		// handle per placed point plus a translation handle.
		if (isCompleted() && isSelected()) { // closed and selected
			makeSelectionHandles();
		} else {
			int count = magneticContour.getCount();
			if (count == 0) {
				// An empty contour still needs one handle in the array.
				handles = new PresentationHandle[] { new InvisiblePresentationHandle(0, 0) };
				return;
			}
			handles = new PresentationHandle[count + 1];

			// ensure, the following proceed correctly while drawing
			scrCenterX = 0;
			scrCenterY = 0;

			for (int i = 0; i < count; i++) {
				// The points at index 0 and 1 get invisible handles; the later ones get visible
				// magnetic handles.
				handles[i] = (i == 0 || i == 1) ? new InvisiblePresentationHandle(
						scrPointX[i], scrPointY[i])
						: new MagneticContourPresentationHandle(
								scrPointX[i], scrPointY[i]);

				scrCenterX += scrPointX[i];
				scrCenterY += scrPointY[i];
			}
			// The translation handle sits at the integer mean of the screen points.
			scrCenterX /= count;
			scrCenterY /= count;

			// translation handle (helps during interactive placement, too)
			PresentationHandle translationHandle = new InvisiblePresentationHandle(
					scrCenterX, scrCenterY);
			handles[count] = translationHandle;
		}
	}

	/**
	 * Clears the contour's points and replaces them with four samples of the screen curve, at
	 * fractions 0, 0.25, 0.5 and 0.75, each drawn as an unfilled handle.
	 */
	private void makeSelectionHandles() {
		if (magneticContour == null)
			return;

		magneticContour.cleanUp();

		final int numberOfSelectionPoints = 4;
		final float increment = 1F / numberOfSelectionPoints;
		float reference = 0f;

		handles = new PresentationHandle[numberOfSelectionPoints + 1];
		for (int i = 0; i < numberOfSelectionPoints; i++) {
			Point2f point = samScr.getPointAtPositionRef(reference);
			magneticContour.addPoint(point.x, point.y, 0);

			MagneticContourPresentationHandle selectionPresentationHandle = new MagneticContourPresentationHandle(
					(int) point.x, (int) point.y);
			selectionPresentationHandle.setFilled(false);
			handles[i] = selectionPresentationHandle;
			reference += increment;
		}

		// translation handle
		PresentationHandle translationHandle = new InvisiblePresentationHandle(
				scrCenterX, scrCenterY);
		handles[numberOfSelectionPoints] = translationHandle;
	}

	/**
	 * Returns null while busy, before the first seed, without a matrix, or when the mouse is off
	 * the cost grid; otherwise it returns the cheapest route from the mouse back to the seed.
	 */
	private MagneticPathSegment getActiveSegment() {
		if (firstPoint == null || isBusy)
			return null;

		// With no seed, it reruns Dijkstra from the first point; this happens after cancelPath
		// clears the seed.
		if (seedPoint == null)
			setSeedPoint(firstPoint);

		if (seedPoint == null || mouseLocation == null || costsMatrix == null)
			return null;

		Point costPoint = image2Point(mouseLocation);
		if (costPoint == null)
			return null;
		int x = costPoint.x;
		int y = costPoint.y;

		// The node's previousNode chain was set by the last setSeedPoint run and ends at the seed,
		// whose previous node is null.
		MagneticContourPixelNode node = costsMatrix[x][y];

		List<Point> pathPoints = new ArrayList<Point>();
		Point imagePoint = cost2Image(node);
		pathPoints.add(imagePoint);

		// When the mouse's image point equals seedPoint's coordinates, a one-point segment is
		// returned.
		if (imagePoint.getX() == seedPoint.getX()
				&& imagePoint.getY() == seedPoint.getY()) {
			return new MagneticPathSegment(cost2Image(seedPoint), pathPoints);
		}

		while (node.getPreviousNode() != null) {
			node = node.getPreviousNode();
			// Points are collected from the mouse back toward the seed, each scaled to image
			// coordinates.
			pathPoints.add(cost2Image(node));
		}

		return new MagneticPathSegment(cost2Image(seedPoint), pathPoints);
	}

	/**
	 * Example with image2Cost 2: node (10,7) maps to image point (20,14).
	 */
	private Point cost2Image(MagneticContourPixelNode node) {
		return new Point((int) Math.round(node.getX() * image2Cost),
				(int) Math.round(node.getY() * image2Cost));
	}

	private Point cost2Image(Point node) {
		return new Point((int) Math.round(node.getX() * image2Cost),
				(int) Math.round(node.getY() * image2Cost));
	}

	/**
	 * Divides and rounds, so with a ratio of 2 the point (21,15) maps to (11,8); results outside
	 * 0..costWidth-1 or 0..costHeight-1 give null.
	 */
	private Point image2Point(Point p) {
		if (p == null)
			return null;

		Point result = new Point((int) Math.round(p.x / image2Cost),
				(int) Math.round(p.y / image2Cost));
		if (result.x < 0 || result.y < 0 || result.x >= costWidth
				|| result.y >= costHeight)
			return null;

		return result;
	}

	private void setMouseLocation(double x, double y) {
		mouseLocation = new Point((int) x, (int) y);
	}

	/**
	 * Needs at least two segments; the closing segment runs from the current seed back to the
	 * path's starting point.
	 */
	private void closePath() {
		if (!isBusy && activePath != null
				&& activePath.getSegments().size() > 1) {
			Point seed = activePath.getSeedPoint();
			setMouseLocation(seed.getX(), seed.getY());

			activePath.addSegment(getActiveSegment());
			cancelPath();
			// Dropping the matrix and resetting the latch and inited makes the next init recompute
			// costs from a fresh render.
			this.costsMatrix = null;
			isCostsMatrixInitialized = new CountDownLatch(1);
			inited = false;
			this.firstPoint = null;
		}
	}

	/**
	 * removeSegment returns the segment before the removed one; that segment is rerouted from its
	 * own start to the next segment's start, bridging the gap.
	 */
	void removeSegmentFromPath(MagneticPath path, MagneticPathSegment segment) {
		if (isBusy || path == null || segment == null)
			return;

		MagneticPathSegment previousSegment = path.removeSegment(segment);
		if (previousSegment != null) {

			MagneticPathSegment nextSegment = path.getNextSegment(previousSegment);
			this.activePath = path;
			setSeedPoint(previousSegment.getStartPoint());

			if (nextSegment != null)
				setMouseLocation(nextSegment.getStartPoint().getX(), nextSegment
						.getStartPoint().getY());

			// A null result, for example while busy, leaves the previous segment's points
			// unchanged.
			MagneticPathSegment activeSegment = getActiveSegment();
			if (activeSegment != null)
				previousSegment.setPathPoints(activeSegment.getPathPoints());
			// Clears the path and seed, so the next getActiveSegment reseeds from firstPoint.
			this.cancelPath();
		}
	}

	/**
	 * Runs on the background init thread.
	 */
	private void computeLinkCosts(int[] raster) {
		// Steps: raw gradients on interior links, inversion against the maximum, fixed border
		// costs, then release of the latch.
		this.isBusy = true;

		double maximumGradient = 0;

		// horizontal, vertical and diagonal link costs
		for (int y = 1; y < costHeight - 1; ++y) {
			// Each interior node sets its own link and the reverse link on the neighbour, so all
			// eight directions get filled without visiting each link twice.
			for (int x = 1; x < costWidth - 1; ++x) {
				double gradient = computeLinkGradient(raster, x, y, MagneticContourPixelNode.NORTH);
				costsMatrix[x][y].setLinkCosts(MagneticContourPixelNode.NORTH, gradient);
				costsMatrix[x][y - 1].setLinkCosts(MagneticContourPixelNode.SOUTH, gradient);
				maximumGradient = Math.max(gradient, maximumGradient);

				gradient = computeLinkGradient(raster, x, y, MagneticContourPixelNode.WEST);
				costsMatrix[x][y].setLinkCosts(MagneticContourPixelNode.WEST, gradient);
				costsMatrix[x - 1][y].setLinkCosts(MagneticContourPixelNode.EAST, gradient);
				maximumGradient = Math.max(gradient, maximumGradient);

				gradient = computeLinkGradient(raster, x, y, MagneticContourPixelNode.NORTHWEST);
				costsMatrix[x][y].setLinkCosts(MagneticContourPixelNode.NORTHWEST, gradient);
				costsMatrix[x - 1][y - 1].setLinkCosts(MagneticContourPixelNode.SOUTHEAST, gradient);
				maximumGradient = Math.max(gradient, maximumGradient);

				gradient = computeLinkGradient(raster, x, y, MagneticContourPixelNode.NORTHEAST);
				costsMatrix[x][y].setLinkCosts(MagneticContourPixelNode.NORTHEAST, gradient);
				costsMatrix[x + 1][y - 1].setLinkCosts(MagneticContourPixelNode.SOUTHWEST, gradient);
				maximumGradient = Math.max(gradient, maximumGradient);
			}
		}

		// transform costs into the range [0..MaxGradient]
		for (int y = 0; y < costHeight; ++y) {
			for (int x = 0; x < costWidth; ++x) {
				for (int i = 0; i < 8; ++i) {
					// A strong gradient becomes a low cost; example with maximum 200 and gradient
					// 150: the cost is 50, and for an even direction 50 × 0.707 ≈ 35.4.
					double costs = maximumGradient
							- costsMatrix[x][y].getLinkCosts(i);

					if (i % 2 == 0) {
						// if direction is horizontal or vertical divide cost
						// by sqrt(2)
						costs *= ONE_OVER_SQRT_TWO;
					}
					costsMatrix[x][y].setLinkCosts(i, costs);
				}
			}
		}

		// set link costs for border pixels to BORDER_COSTS
		for (int x = 0; x < costWidth; x++) {
			// These overwrite the normalised values, so the edge-parallel links of the outer ring
			// always cost exactly BORDER_COSTS.
			costsMatrix[x][0].setLinkCosts(MagneticContourPixelNode.EAST, MagneticContourOverlay.BORDER_COSTS);
			costsMatrix[x][0].setLinkCosts(MagneticContourPixelNode.WEST, MagneticContourOverlay.BORDER_COSTS);
			costsMatrix[x][costHeight - 1].setLinkCosts(MagneticContourPixelNode.EAST,
					MagneticContourOverlay.BORDER_COSTS);
			costsMatrix[x][costHeight - 1].setLinkCosts(MagneticContourPixelNode.WEST,
					MagneticContourOverlay.BORDER_COSTS);
		}

		for (int y = 0; y < costHeight; y++) {
			costsMatrix[0][y].setLinkCosts(MagneticContourPixelNode.SOUTH, MagneticContourOverlay.BORDER_COSTS);
			costsMatrix[0][y].setLinkCosts(MagneticContourPixelNode.NORTH, MagneticContourOverlay.BORDER_COSTS);
			costsMatrix[costWidth - 1][y].setLinkCosts(MagneticContourPixelNode.SOUTH,
					MagneticContourOverlay.BORDER_COSTS);
			costsMatrix[costWidth - 1][y].setLinkCosts(MagneticContourPixelNode.NORTH,
					MagneticContourOverlay.BORDER_COSTS);
		}

		// Unblocks any init waiting on the latch.
		isCostsMatrixInitialized.countDown();
		isBusy = false;
	}

	/**
	 * For an even direction it compares the two neighbours on each side of the link; for an odd
	 * one, the two neighbours adjacent to the diagonal.
	 */
	private double computeLinkGradient(int[] raster, int x, int y, int direction) {
		MagneticContourPixelNode node = costsMatrix[x][y];

		double gradient;
		if (direction % 2 == 0) {

			/*
			 * calculate the gradients for horizontal and vertical neighbors the
			 * link costs between two neighbors is calculated by the norm of the
			 * gradient at both neighbors dividing every costs by sqrt(2) we
			 * will normalize the distances between neighbors
			 */

			MagneticContourPixelNode p1 = node.getNeighbor((direction + 7) % 8,
					costsMatrix);
			MagneticContourPixelNode p2 = node.getNeighbor((direction + 6) % 8,
					costsMatrix);

			MagneticContourPixelNode q1 = node.getNeighbor((direction + 1) % 8,
					costsMatrix);
			MagneticContourPixelNode q2 = node.getNeighbor((direction + 2) % 8,
					costsMatrix);

			// Integer arithmetic: q1=100, q2=102, p1=10 and p2=12 give |202-22|/4 = 45.
			gradient = Math.abs((getSample(raster, q1) + getSample(raster, q2)
					- getSample(raster, p1) - getSample(raster, p2)) / 4);
		} else {
			/*
			 * calculate the gradients for diagonal neighbors
			 */
			MagneticContourPixelNode p = node.getNeighbor(direction - 1,
					costsMatrix);
			MagneticContourPixelNode q = node.getNeighbor((direction + 1) % 8,
					costsMatrix);

			// Example: q=90 and p=15 give |75|/2 = 37, since the division is between ints.
			gradient = Math.abs((getSample(raster, q) - getSample(raster, p)) / 2);
		}

		return gradient;
	}

	/**
	 * Reads the lowest eight bits of the packed int pixel, so only that channel drives the
	 * gradient.
	 */
	private int getSample(int[] raster, MagneticContourPixelNode node) {
		return (raster[node.getX() + node.getY() * costWidth] & 0xFF);
	}

	/**
	 * A completed contour shows its four outline handles when selected; an incomplete one keeps
	 * its handles visible.
	 */
	@Override
	public void select(boolean val) {
		super.select(val);
		if (val && isCompleted())
			makeSelectionHandles();
		if (!isCompleted())
			setState(OverlayState.ShowHandles, true);
	}

	/**
	 * Mouse movement while drawing: it updates the live segment from the last seed to the pointer;
	 * the first call may block in init.
	 */
	@Override
	protected void handleInteraction(int hind, double[] coords) {
		if (isCompleted())
			return;

		init();
		int count = magneticContour.getCount();

		// placeholder handle after the placed points
		handles[count] = new InvisiblePresentationHandle(0, 0);
		// The live segment is null while a seed search is running, so the preview skips those
		// moves.
		setMouseLocation((int) coords[0], (int) coords[1]);
		magneticContour.setActiveSegment(getActiveSegment());
		magneticContour.notifyMouseMoved();

		toScreen();
		setSaved(false);
	}

	/**
	 * Starts the cost computation before placement so the matrix exists when the first seed is
	 * set.
	 */
	@Override
	public void initPlacement(int x, int y, AnnotationUnits spacing,
			boolean solid, boolean inverted) {
		init();
		super.initPlacement(x, y, spacing, solid, inverted);
	}

	/**
	 * Adds a seed for each click, or closes the contour when the click falls within half the snap
	 * size of the last point or of point index 1; it returns -1 on close.
	 */
	@Override
	protected int setPoint(int step, double[] coords) {
		double[] screen = toScreen(coords);
		double xScreen = screen[0];
		double yScreen = screen[1];
		int count = magneticContour.getCount();

		final int halfSnapAreaSize = getSnapHandleSize() / 2;

		// Sets closed as a side effect; with two or fewer points every click adds a point.
		if (count > 2) {
			closed = (Math.abs(scrPointX[count - 1] - xScreen) < halfSnapAreaSize)
					&& (Math.abs(scrPointY[count - 1] - yScreen) < halfSnapAreaSize);
		}
		if (count <= 2
				|| !(closed || (Math.abs(scrPointX[1] - xScreen) < halfSnapAreaSize && Math
						.abs(scrPointY[1] - yScreen) < halfSnapAreaSize))) {
			// add a point to the magnetic contour
			int x = (int) coords[0];
			int y = (int) coords[1];
			// The handle array grows by one for every added point; the last slot is then filled
			// with a placeholder.
			handles = Arrays.<PresentationHandle> copyOf(handles,
					handles.length + 1);

			magneticContour.addPoint(x, y, 0);
			addSeedPoint(x, y, true);
			magneticContour.clearActiveSegment();
			magneticContour.setActivePath(activePath);

			count = magneticContour.getCount();
			// Once the seed search is under way, the newest point's handle is swapped for a
			// visible magnetic handle at the same place.
			if (!isBusy && count > 2) {
				PresentationHandle old = handles[count - 1];
				handles[count - 1] = new MagneticContourPresentationHandle(old
						.getX(), old.getY());
			}

			handles[count] = new InvisiblePresentationHandle(0, 0);

			toScreen();
			activeHandleIndex = count - 1;
			return step + 1;
		} else {
			// close the magnetic contour
			closePath();

			// The click that closed the contour was not kept as a point, and removeLastPoint then
			// drops the last placed one.
			magneticContour.clearActiveSegment();
			this.closed = true;
			magneticContour.removeLastPoint();
			magneticContour.setClosed(true);
			makeHandles();

			afterInteractiveGeneration();

			finishROICreation();
			// finish interactive generation
			return -1;
		}
	}

	/**
	 * Runs Dijkstra over the whole cost grid from the given cost-grid point, leaving each
	 * reachable node with its total cost and previous node; it can run on a worker thread.
	 */
	private void setSeedPoint(Point point) {
		init();
		if (firstPoint == null)
			firstPoint = point;
		this.isBusy = true;
		seedPoint = point;
		Point costPoint = seedPoint;

		// initialize the pixelmatrix
		for (int ly = 0; ly < costHeight; ++ly)
			for (int lx = 0; lx < costWidth; ++lx)
				costsMatrix[lx][ly].setState(MagneticContourPixelNode.State.INITIALIZED);

		// Expects a point inside the cost grid; callers pass the output of image2Point.
		MagneticContourPixelNode seedNode = costsMatrix[costPoint.x][costPoint.y];
		seedNode.setTotalCosts(0);
		seedNode.setPreviousNode(null);

		// The TreeSet serves as the priority queue, ordered by the nodes' own comparison, so
		// pollFirst yields the next node to expand.
		TreeSet<MagneticContourPixelNode> queue = new TreeSet<MagneticContourPixelNode>();
		queue.add(seedNode);

		// dijkstra
		while (!queue.isEmpty()) {
			MagneticContourPixelNode first = queue.pollFirst(); // remove the
			// first
			// element from
			// the head
			first.setState(MagneticContourPixelNode.State.EXPANDED);

			for (int i = 0; i < 8; ++i) {
				MagneticContourPixelNode neighbor = first.getNeighbor(i,
						costsMatrix);
				// Neighbours outside the grid come back null.
				if (neighbor == null) {
					continue;
				}
				// A node already in the queue is taken out (before its cost changes) and re-added
				// when a cheaper route is found later, so the queue order stays valid.
				if (MagneticContourPixelNode.State.INITIALIZED == neighbor.getState()) {
					// First discovery: the cost through the current node becomes the tentative
					// total.
					neighbor.setPreviousNode(first);
					neighbor.setTotalCosts(first.getTotalCosts()
							+ first.getLinkCosts(i));
					neighbor.setState(MagneticContourPixelNode.State.ACTIVE);
					queue.add(neighbor);
				} else if (MagneticContourPixelNode.State.ACTIVE == neighbor.getState()) {
					if (first.getTotalCosts() + first.getLinkCosts(i) < neighbor
							.getTotalCosts()) {
						queue.remove(neighbor);
						neighbor.setPreviousNode(first);
						neighbor.setTotalCosts(first.getTotalCosts()
								+ first.getLinkCosts(i));
						queue.add(neighbor);
					}
				}
			}

		}
		// After this, getActiveSegment can trace any reachable mouse node back to this seed.
		this.isBusy = false;
	}

	/**
	 * Appends the segment from the current seed to the click, then starts a new seed search there;
	 * with threaded set, the search runs on its own thread and isBusy blocks overlapping work.
	 */
	void addSeedPoint(int x, int y, boolean threaded) {
		if (isBusy)
			return;

		init();
		setMouseLocation(x, y);
		if (mouseLocation != null) {
			if (seedPoint == null) {
				// The first click starts a new path at the click's image position.
				activePath = new MagneticPath(mouseLocation);
			} else {
				activePath.addSegment(getActiveSegment());
			}

			final Point p = image2Point(mouseLocation);
			// A click outside the cost grid still counts as a path point but starts no new search.
			if (p == null)
				return;
			if (threaded)
				new Thread(new Runnable() {

					public void run() {
						setSeedPoint(p);
					}

				}, "Set seed point").start();
			else
				setSeedPoint(p);
		}
	}

	private void cancelPath() {
		this.activePath = null;
		this.seedPoint = null;
	}

	/**
	 * With a user-defined colour, each handle is painted in the object colour instead of the
	 * current graphics colour.
	 */
	protected void paintHandles(BufferedImageHolder bi) {
		if (bi != null && showHandles() && handles != null) {
			for (PresentationHandle ph : handles) {
				if (isColorUserDefined())
					bi.graphics.setColor(objCol);

				ph.paint(bi.graphics);
			}
		}
	}

	/**
	 * Handle whose fill can be switched off; the selection handles use the unfilled form.
	 */
	private static class MagneticContourPresentationHandle extends
			PresentationHandle {

		private boolean isFilled = true;

		public MagneticContourPresentationHandle(int x, int y) {
			super(x, y);
		}

		public void paint(Graphics g) {
			paintHandle(g, isFilled);
		}

		private void setFilled(boolean value) {
			isFilled = value;
		}

	}

}
