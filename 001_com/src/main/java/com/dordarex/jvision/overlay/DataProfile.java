package com.dordarex.jvision.overlay;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.YN;
import com.dordarex.base.data.IImageRegionProperties;
import com.dordarex.base.data.IRegionInfoSource;
import com.dordarex.base.data.ImageRegion;
import com.dordarex.jvision.image.DoubleRectangle;
import com.dordarex.jvision.image.PlanarContext;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.overlay.chart.ChartFloatChannel;
import com.dordarex.jvision.overlay.chart.LineChart;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This is a full planar overlay that can be used to show gray value profiles over an arbitrary PointSequence
 */
public class DataProfile extends LineChart implements IGraphicObjectContainer {

	private static final String TYPE = "Data Profile";
	
	PointSequence pointSequence = null;
	ChartFloatChannel channel;
	
	/** List of Markers that is used to mark some positions on the profile. (Should not be more than one) */
	List markers = new ArrayList();

	/** coordinates of the Point sequence used last */
	double [] lastPx; 
	double [] lastPy;
	/** total length of Point sequence used last */
	double lastLength;
	/** point count for the Point sequence used last*/
	int lastPc;
	/** bounding box of the point sequence on which the point sequence coordinates were calculated last time*/
	Rectangle lastSourceBBox;
	/** value mapping used last */
	private IValueMapping lastValueMapping;
	
	/** Constructor for a Profile with the given visibility.
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param spacing
	 * @param ps
	 * @param anchor
	 * @param visible
	 */
	public DataProfile(double x, double y, double w, double h, AnnotationUnits spacing, PointSequence ps,OverlayContainer.AnchorPosition anchor, boolean visible){
		// Runs initialize(), which already adds the single marker, so the addMarker below is
		// ignored by the one-marker rule.
		this(x, y, w, h, spacing, anchor);
		pointSequence = ps;
		addMarker(new Marker(0.5f, 0, 0));
		setOnlyTranslateAnchor(true);
		this.visible = visible;
	}
	
	public DataProfile(double x, double y, double w, double h, AnnotationUnits spacing, OverlayContainer.AnchorPosition anchor){
		super(TYPE, x, y, w, h, spacing, anchor);
		initialize();
	}
	
	DataProfile(DoubleRectangle relativePosition, AnnotationUnits spacing, OverlayContainer.AnchorPosition anchor){
		super(TYPE, relativePosition, spacing, anchor);
		initialize();
	}
	
	private void initialize(){
		showBox(false);
		addMarker(new Marker(0.5f, 0, 0));
		setOnlyTranslateAnchor(true);
	}
	
	public PresentationObject cloneAll() {
		double [] origin = getTopLeft();
		// Built with the plain constructor, so the new profile gets its own marker and handles;
		// only the marker position is copied below.
		DataProfile newDP = new DataProfile(origin[0],origin[1],w,h,spacingType,anchor);
		newDP.setVisible(visible);
        newDP.setAllowDragOutOfBounds(bAllowDragOutOfBounds);
        newDP.setOnlyTranslateAnchor(getOnlyTranslateAnchor());
        newDP.setMarkerPosition(0, this.getMarkerPosition(0));
		// The point sequence is shared with the source profile, not copied; the plotted values are
		// recalculated from it when the copy is painted.
		newDP.setPointSequence(pointSequence);
		newDP.setShapeChanged(true);
		return newDP;
	}
	
	/**
	 * Sets the PointSequence on which the profile shall be drawn. Sets this as data source, but does not adopt the point 
	 * sequence itself
	 * @param seq
	 */
	public void setPointSequence(PointSequence seq){
		pointSequence = seq;
	}
	
	public PointSequence getPointSequence(){
		return pointSequence;
	}
	
	/**
	 * <p> Paint everything </p>
	 * <li> nothing if there is no point sequence </li>
	 * <li> the graph tagged with the point sequence on whose bounding box it gets recalculated </li>
	 * <li> all marker </li> 
	 * @see com.dordarex.jvision.overlay.chart.LineChart#paintShape(BufferedImageHolder)
	 */
	public void paintShape(BufferedImageHolder bi) {
		if (pointSequence == null) return;
		// Recalculates before painting so the marker positions read the freshly computed
		// lastPx/lastPy and channel.
		recalcPlot();
		
		super.paintShape(bi);
		updateMarkers();
		
		for (Iterator it = markers.iterator(); it.hasNext(); ) {
			((Marker) it.next()).paint(bi,p0x,p1x,p0y,p2y);	
		}
			
	}

	/**
	 * <p> Transforms all points from image coordinates into screen coordinates </p>
	 * <p> default size: w,h -> 200x200 <p>
	 */
	protected void toScreen() {
		if (pointSequence == null) return;
		// A zero size is replaced by the image-space extent of 200x200 screen pixels; e.g. at zoom
		// 2 that gives w = 100.
		if (w==0) {
			double [] q = {0,0};
			q = toImage(q);
			double [] p = {200,200};
			p = toImage(p);
			w = (int) (p[0] - q[0]);
		}
		if (h==0) {
			double [] q1 = {0,0};
			q1 = toImage(q1);
			double [] p1 = {200,200};
			p1 = toImage(p1);
			h = (int) (p1[1] - q1[1]);
		}
		super.toScreen();
	}	
	
	/**
	 * add the specified marker to the list of markers. additionally add the marker handles to the handle list
	 * @param marker
	 */
	private void addMarker(Marker marker) {
		//allow only one marker at the moment
		if (markers != null && markers.size() == 0) {
			markers.add(marker);
			// Marker handles are appended after the chart's handles, which is what handleDragged
			// relies on when it maps hind > 4 to a marker.
			handles = Arrays.copyOf(handles, handles.length + 2);
			handles[ handles.length -2] = marker.lineH;
			handles[ handles.length -1] = marker.plotH;
		}
	}
	
	/**
	 * computes the graph tagged with the point sequence
	 */
	private void recalcPlot() {
			
		IImageState imgState = getImageState();
		IValueMapping mapping = imgState.getCurrentValueMapping();
		// Cache check: the plot is only skipped for point sequences with fewer than 3 points whose
		// bounding box and value mapping are unchanged. Longer sequences are always recalculated.
		if (pointSequence instanceof PresentationObject) {
			if (pointSequence.getPointCount() < 3) {
				Rectangle bbox = ((PresentationObject) pointSequence).getBoundingBox();
				if (mapping.equals(lastValueMapping) && (lastSourceBBox != null && lastSourceBBox.x == bbox.x && lastSourceBBox.y == bbox.y && lastSourceBBox.width == bbox.width && lastSourceBBox.height == bbox.height))  {
					//this point-sequence has already been calculated before!
					return;
				} else {
					lastSourceBBox = new Rectangle(bbox);
					lastValueMapping = mapping;
				}
			}
		}
		
		/* 1. get PS */
		double [] px = pointSequence.getXCoordinates();
		double [] py = pointSequence.getYCoordinates();
		int cnt = pointSequence.getPointCount();
		// A single point has no segment to sample, so the previous plot stays in place.
		if( cnt < 2 ) {
			return;
		}
		
		/* transform coordinates from display of point sequence to display of this profile object */
		double [] s = new double[]{0.0,0.0};
		double [] d = new double[]{0.0,0.0};
		IImageState psis = ((PresentationObject) pointSequence).getImageState();
		PlanarContext pc = ((PresentationObject) pointSequence).getContext();
		// Maps every point from the point sequence's own view into this profile's view through
		// screen coordinates. The arrays returned by the point sequence are overwritten in place.
		for (int i = 0; i < px.length; i++) {
			s[0] = px[i]; s[1] = py[i];
			psis.imageToScreen(s, d, pc);
			imgState.screenToImage(d, s, null);
			px[i] = s[0];
			py[i] = s[1];
		}
		
		/* 2. calc total length */
		double length = 0;
		// Total polyline length in image pixels; e.g. points (0,0),(3,4),(3,10) give 5 + 6 = 11.
		for (int segment = 1; segment < cnt; segment ++) {
			length += Math.sqrt( (px[segment] - px[segment-1])*(px[segment] - px[segment-1]) + (py[segment]-py[segment-1])*(py[segment]-py[segment-1]) );
		}
		
		/* 3. create channel */
		int cdl = (int)(length + 1);
		float[] channelData = new float[2 * cdl];
		
		/* 4. calculate mean values */
		ImageRegion infoir = new ImageRegion();
		int segIdx = 1;
		// segStart holds the cumulative length up to the end of the current segment, not its
		// start.
		double segStart = Math.sqrt( (px[segIdx] - px[segIdx-1])*(px[segIdx] - px[segIdx-1]) + (py[segIdx]-py[segIdx-1])*(py[segIdx]-py[segIdx-1]) );
		double step = 1.0;
		double segLength = segStart;
		int minv = Integer.MAX_VALUE;
		int maxv = Integer.MIN_VALUE;
		int pos;
		for (pos = 0; pos < cdl && segIdx < cnt; pos++) {	
			// Advances to the segment that contains pos; the last segment is never passed, so
			// positions beyond it extrapolate along it.
			while (pos*step >= segStart && segIdx < cnt - 1) {
				segIdx ++;
				segLength = Math.sqrt( (px[segIdx] - px[segIdx-1])*(px[segIdx] - px[segIdx-1]) + (py[segIdx]-py[segIdx-1])*(py[segIdx]-py[segIdx-1]) );
				segStart += segLength;
			}
			// frac is the remaining fraction of the segment, so frac = 1 gives the segment's first
			// point and 0 its last.
			double frac = (segStart - pos*step)/segLength;
			infoir.x = (int)(px[segIdx-1] * frac + px[segIdx] * (1-frac));
			infoir.y = (int)(py[segIdx-1] * frac + py[segIdx] * (1-frac));
			
			IRegionInfoSource regionSource = getRegionSource();
			// Each sample is the mean of an image region at the interpolated point, measured under
			// the current value mapping.
			IImageRegionProperties stats = regionSource.getImageRegionProperties(infoir, width, height, mapping);
			float value = (float)stats.getMean();
			channelData[2*pos] = pos;
			channelData[2*pos+1] = value;
			
			int mean = (int)value;
			if (mean > maxv) maxv = mean;
			if (mean < minv) minv = mean;
		}
		
		/* 5. set Axes */
		yAxis.setMin(minv);
		yAxis.setMax(maxv);
		xAxis.setMin(0);
		xAxis.setMax(pos);
		
		/* 6. drop existing channels */
		if (channel != null)
			removeChannel(channel);
		
		/* 7. add channel */
		channel = new ChartFloatChannel("", channelData);
		channel.setColor(objCol);
		addChannel(channel);
	
		// store values for subsequent calls
		lastPx = px;
		lastPy = py;
		lastPc = cnt;
		lastLength = length;
		
		updateMarkers();
	}
	
	/**
	 * get the screen coordinates of the intersection between each marker and the point sequence
	 */
	private void updateMarkers() {
		if (markers.size() == 0 || lastPx == null || lastPy == null || channel == null) {
			return;
		}
		
		/* reset variables */
		Iterator it = markers.iterator();
		int segIdx = 1;
		double [] px = lastPx;
		double [] py = lastPy;
		int cnt = lastPc;
		double length = lastLength;
		int cdl = (int)(length + 1);
		
		double segStart = Math.sqrt( (px[segIdx] - px[segIdx-1])*(px[segIdx] - px[segIdx-1]) + (py[segIdx]-py[segIdx-1])*(py[segIdx]-py[segIdx-1]) );
		double segLength = segStart;
		double pos = 0;
		while(segIdx < cnt && it.hasNext()) {
			Marker mark = (Marker) it.next();
			// A marker's relative pos (0..1) is scaled to a sample index; pos 0.5 with cdl 12
			// gives 6.
			pos = mark.pos * cdl;
			while (pos >= segStart && segIdx < cnt - 1) {
				segIdx ++;
				segLength = Math.sqrt( (px[segIdx] - px[segIdx-1])*(px[segIdx] - px[segIdx-1]) + (py[segIdx]-py[segIdx-1])*(py[segIdx]-py[segIdx-1]) );
				segStart += segLength;
			}
			double frac = (segStart - pos)/segLength;
			//screen coordinates for x,y 
			double [] ds = new double[2];
			ds[0] = px[segIdx-1] * frac + px[segIdx] * (1-frac);
			ds[1] = py[segIdx-1] * frac + py[segIdx] * (1-frac);
			
			ds = toScreen(ds);
			
			mark.setLinePoint((int)ds[0], (int)ds[1]);
			
			//keep the position inside the channel to avoid an invalid index in channel.getValueAt(...)
			int pointCount = channel.getPointCount();
			// The index is clamped so that the value read below always lies inside the channel
			// data.
			if (pos >= pointCount) pos = pointCount - 1;
			
			mark.value = (float)channel.getValueAt(2*(int)(pos)+1);
		}
	}
	
	/**
	 * finds the relative position of the closest point of the polyline
	 * @param coords
	 * @return
	 */
	private float findClosestPointOfPolyline(double[] coords) {
		double mx = coords[0];
		double my = coords[1];
		double[] px = lastPx;
		double[] py = lastPy;
		int cnt = lastPc;
		double length = lastLength;
		double mpos = 0; //this is the solution 
		
		double minDist = Double.MAX_VALUE;
		//pos is the total position of the current segment
		double pos = 0;
		// Accumulates the relative position (0..1) of each segment start and keeps the candidate
		// closest to (mx, my).
		for (int i = 0; i < cnt - 1; i++) {
			
			// At an interception the segment is not a drawn line, so its length is added to pos
			// and it is skipped.
			if (pointSequence.isInterceptionAt(i)) {
				double segLength = Math.sqrt( (px[i] - px[i+1])*(px[i] - px[i+1]) + (py[i]-py[i+1])*(py[i]-py[i+1]) );
				pos += segLength/length;
				i++;
			}

			double segLength = Math.sqrt( (px[i] - px[i+1])*(px[i] - px[i+1]) + (py[i]-py[i+1])*(py[i]-py[i+1]) );
			double vx;
			double vy;
			double nx;
			double ny;
			//consider a perpendicular on the current segment
			nx = py[i] - py[i+1];
			ny = px[i+1] - px[i];
			
			//the vector from the base of the perpendicular to the current (mx,my)
			vx = mx - px[i];
			vy = my - py[i];
			
			//the squared distance of (mx,my) to the line through the segment
			double d = nx*vx + ny*vy;
			d *= d;
			d /= (nx*nx + ny*ny);
			if (d < minDist) {
				//(px[i+1], py[i+1]) - (px[i], py[i]) = (nx, ny)
				
				nx = px[i+1] - px[i];
				ny = py[i+1] - py[i];
				//perhaps we're right beside the segment (check this)
				double locP = (nx*vx + ny*vy)/( (nx*nx + ny*ny) );
				if (locP >= 0 && locP <= 1) {
					//valid segment point found
					minDist = d;
					mpos = pos + locP * segLength/length;
				}
			}
			//check if we're close to the first point of segment
			d = vx*vx + vy*vy;
			if (d < minDist) {
				minDist = d;
				mpos = pos;
			}
			pos += segLength/length;
		}
		//check if we're close to the last point of the sequence
		double d = (mx - px[cnt-1])*(mx - px[cnt-1]) + (my - py[cnt-1])*(my - py[cnt-1]);
		if (d < minDist) {
			mpos = 1;
		}
		
		return (float)mpos;
	}
	
	public boolean isROI() {
		return true;
	}
	public List<GraphicObject> storeROI() {
		List<GraphicObject> retList = new ArrayList<GraphicObject>();
		// Stores the current plot as a polyline, using image coordinates of the chart points and
		// this overlay's position relative to width and height.
		recalcPlot();
		GraphicObject go = createGraphicObject();
		// Without a channel (e.g. fewer than 2 points) nothing is stored and null is returned, not
		// an empty list.
		if (channel == null) return null;
		int count = channel.getPointCount();
		double [] coords = channel.getPointCoordinates(xAxis, yAxis);
		double [] op = new double[]{0,0};
		float[] values = new float[count*2];
		for (int i = 0; i < coords.length; i+=2) {
			op[0] = coords[i];
			op[1] = coords[i+1];
			op = toImage(op);
			values[i] = (float)op[0];
			values[i+1] = (float)op[1];
		}
		double[] topLeft = getTopLeft();
		go.setDordarexPositionData(topLeft[0] / width, topLeft[1] / height, w / width, h / height);
		go.setGraphicType(GraphicType.PolyLine);
		go.setGraphicFilled(YN.No);
		go.setDordarexROIID("P" + id);
		go.setNumberOfGraphicPoints(count);
		go.setGraphicData(values);
		retList.add(go);
		return retList;
	}
	
	public float getMarkerPosition(int markerIndex) {
		float markerPos = 0;
		if (markers != null && markers.size() > markerIndex) {
			markerPos = ((Marker)markers.get(markerIndex)).pos;
		}
		return markerPos;
	}
	
	public void setMarkerPosition(int markerIndex, float position) {
		if (markers != null && markers.size() > markerIndex) {
			((Marker)markers.get(markerIndex)).pos = position;
		}
	}
	
	/**
	 * returns the index of the last handle hit by the given screen position, -1 if none
	 */
	protected int getClickedHandleIndex(int xm, int ym) {
		int hind = -1;
		// The loop keeps running, so when handles overlap, the one with the highest index wins.
		for (int i = 0; i < handles.length; i++) {
			PresentationHandle handle = handles[i];
			if (handle.mousePressed(xm, ym)) {
				hind = i;
			}
		}
		return hind;
	}
	
	public void handleDragged(int hind, double[] coords) {
		super.handleDragged(hind, coords);
		//the handles after the first five belong to the markers, two per marker
		if (hind > 4) {
			((Marker)markers.get((hind - 5) / 2)).handleDragged((hind - 5) % 2, coords);
		}
		setSaved(false);
	}
	
	public boolean inBounds(int xm, int ym) {
		if (isHandleClicked(xm, ym)) {
			return true;
		}
		return super.inBounds(xm, ym);
	}
	
	public boolean isShowConnections() {
		return false;
	}
	
	class Marker {
		
		float pos;
		float value;
		PresentationHandle lineH;
		PresentationHandle plotH;

		/**
		 * Create a new dataprofile marker with the specified relative position on the dataprofile and a screen position
		 * @param position	position on the channel, relative!
		 * @param x			x-position on screen
		 * @param y			y-position on screen
		 */
		public Marker(float position, int x, int y) {
			pos = position;
			lineH = new PresentationHandle(x,y);
			plotH = new PresentationHandle(0,0);
		}
		
		/**
		 * sets the screen position for the lines on the marker in the plot
		 * @param x
		 * @param y
		 */
		public void setLinePoint(int x, int y) {
			lineH.x = x;
			lineH.y = y;
		}
		
		/**
		 * paint this marker through projecting its lines onto the baseline and writing its value on top in the plot area
		 * @param bi
		 * @param originX
		 * @param endX
		 * @param topY
		 * @param bottomY
		 */
		public void paint(BufferedImageHolder bi, int originX, int endX, int topY, int bottomY){
			
			//where marker is pointing directly
			int qx = originX + (int) ((endX - originX) * pos);
			
			//draw "shadow" for marker using a raster line
			bi.graphics.setColor(Color.BLACK);

			// The connector goes to the top edge of the plot when the marker point is above its
			// bottom, otherwise to the bottom edge.
			int attachY = lineH.y < bottomY ? topY : bottomY;
			// The black shadow is offset across the line's main direction: sideways for steep
			// lines, up and down for flat ones.
			if ( Math.abs( lineH.x - qx ) < Math.abs( lineH.y - topY ) ) { 
				bi.graphics.drawLine(lineH.x - 1, lineH.y, qx - 1, attachY);
				bi.graphics.drawLine(lineH.x + 1, lineH.y, qx + 1, attachY);
			} else {
				bi.graphics.drawLine(lineH.x, lineH.y - 1, qx, attachY - 1);
				bi.graphics.drawLine(lineH.x, lineH.y + 1, qx, attachY + 1);
			}
			
			//draw real line using objCol
			bi.graphics.setColor(objCol);
			bi.graphics.drawLine(lineH.x, lineH.y, qx, attachY);
			
			//draw the text
			attachY = lineH.y < bottomY ? topY + getFontHeight() - getCurrentFontMetrics().getDescent() : bottomY - getCurrentFontMetrics().getDescent(); 
			drawString(PresentationObject.formatValue(value, getImageState().getCurrentValueMapping().getUnit()), objCol, bi, qx, attachY); 

			//draw value line
			bi.graphics.drawLine(qx, topY, qx, bottomY);
			
			//update the horizontal handle positions
			plotH.x = qx;
			plotH.y = lineH.y < bottomY ? bottomY : p1y; 
		}

		/**
		 * when a handle for this marker is dragged magnetise the marker to the plot
		 * @param idx	0 is the handle on the point sequence, 1 is the handle in the plot
		 * @param coords	move the plot to coords (paint shape should take care of the position of the view)
		 */
		public void handleDragged(int idx, double[] coords) {
			switch (idx) {
			case 0:
				pos = findClosestPointOfPolyline(coords);
				if (pos < 0) pos = 0;
				if (pos > 1) pos = 1;
				
				//recalculate the position of the marker
				updateMarkers();
				
				break;
			case 1:
				//need to transform to screen to make use of p0x and p1x
				double[] screen = toScreen(coords);
				// Converts the screen x into a fraction of the plot's x range, from 0 at p0x to 1
				// at p1x.
				double tmp = (screen[0] - p0x)/(p1x - p0x);
				//magnetise to the plot but only if there is no interception in between
				pos = (float)getValidPos(tmp);
				if (pos < 0) pos = 0;
				if (pos > 1) pos = 1;
				
				//recalculate the position of the marker
				updateMarkers();
				
				break;
			default:
			}
			
		}
	}

	protected double getValidPos(double pos) {
		
		double validPos = 0;
		
		int cnt = pointSequence.getPointCount();
		double length = lastLength;
		double[] px = lastPx;
		double[] py = lastPy;
		
		double cumLength = 0;
		// The relative position is converted to a length along the polyline so it can be matched
		// against cumulative segment lengths.
		double relPos = pos*length;
		for( int i = 0; i < cnt - 1; i++ ) {
			
			//check now if there is an interception in between
			double segLength = Math.sqrt( (px[i]-px[i+1])*(px[i] - px[i+1]) + (py[i]-py[i+1])*(py[i]-py[i+1]) );
			cumLength += segLength;
			
			//is this segment long enough to contain the current point?
			if (cumLength > relPos) {
				if (pointSequence.isInterceptionAt(i)) {
					//snap to beginning or end of segment
					if (relPos < cumLength - segLength/2) {
						validPos = cumLength - segLength;
					} else {
						validPos = cumLength;
					}
					return validPos/length;
				}
				else return pos;
			}
		}
		
		return pos;
	}
	
	
	
	
}
