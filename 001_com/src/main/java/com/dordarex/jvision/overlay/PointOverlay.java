package com.dordarex.jvision.overlay;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 *	ROI which represents a small cross centered around a position.
 *	@see	PresentationObject#isROI()
 */
public class PointOverlay
	extends PresentationObject
	implements IGraphicObjectContainer{

	/**
	 * When true the cross spans the whole image and isROI returns false.
	 */
	protected boolean		largeCross				= false;
	protected double[]	p						= new double[2];
	protected int			pxi;													// screen
	protected int			pyi;													// position
	protected int			a1x, a1y;												// cross arm
	protected int			a2x, a2y;
	
	/**
	 * Arm length scaled for display; with an unscaled value of 8 the small cross is 17 pixels
	 * across.
	 */
	protected static final double AL = GUI.getScaledDiagnosticInt(8);				// arm length
	protected String shortText;														// short description string
	
	/**
	 *	Creates a new Point instance.
	 */
	public PointOverlay() {
		super("Point");
		p[0] = p[1] = 0.0;
	}
	
	/**
	 * Creates a new Point instance with the notion of a large cross. A large cross
	 * is not treated as ROI ({@link #isROI()}).
	 * 
	 * @param	large
	 */
	public PointOverlay(boolean large) {
		// A large cross starts at image position 0,0 in pixel units; setPosition moves it later.
		this(0.0, 0.0, AnnotationUnits.Pixel);
		this.largeCross = large;
	}
	
	/**
	 *	Creates a new point instance at position (px,py) according to
	 *	the given AnnotationUnits parameter
	 */
	public PointOverlay(double px, double py, AnnotationUnits spacing) {
		this();
		p[0] = px;
		p[1] = py;
		setSpacing(spacing);
		makeHandles();
	}
	
	// **************************************************************
	
	public void setPosition(double x, double y) {
		this.p[0] = x;
		this.p[1] = y;
	}
	
	public void setAnnotationText(String txt) {
		this.shortText = txt;
	}

	public void initPlacement(int x, int y, AnnotationUnits spacing, boolean isSolid, boolean inverted) {
		super.initPlacement(x, y, spacing, isSolid, inverted);
		// The position is reset to 0,0; setPoint later supplies the real coordinates.
		p = new double[2];
		makeHandles();
	}

	/**
	 * @return	True unless specified to be used as large cross
	 */
	@Override
	public boolean isROI() {
		return !largeCross;
	}

	/**
	 * Creates the single handle at the screen position.
	 */
	protected void makeHandles() {
		// There is exactly one handle, which is also the one used for translation.
		handles = new PresentationHandle[] {
			new PresentationHandle(pxi, pyi) };
		translationHandleIndex = 0;
	}

	/**
	 *	Compute screen coordinates
	 */
	@Override
	protected void toScreen() {
		double[] or = toScreen(p);
		pxi = (int)or[0];
		pyi = (int)or[1];

		// Screen position, handle and bounds are refreshed together on every paint, so they always
		// match the current image state.
		handles[0].setPosition(pxi, pyi);
		// Bounds cover only the handle square around the point, not the cross arms.
		bounds.x = pxi - PresentationHandle.HANDLE_SIZE;
		bounds.y = pyi - PresentationHandle.HANDLE_SIZE;
		bounds.width  = 2 * PresentationHandle.HANDLE_SIZE;
		bounds.height = 2 * PresentationHandle.HANDLE_SIZE;

		// Arm a1 is vertical and a2 horizontal; the paint code draws from the center minus the arm
		// to the center plus it.
		a1x = 0;
		a1y = (int) AL;
		a2x = (int) AL;
		a2y = 0;
	}
	
	// **************************************************************

	/**
	 * @return	The x-coordinate of the point.
	 */
	public double getX() {
		return p[0];
	}
	
	/**
	 * @return	The y-coordinate of the point.
	 */
	public double getY(){
		return p[1];
	}
	
	// **************************************************************

	/**
	 * Painting the small cross or the large cross.
	 * @param bi
	 */
	@Override
	public void paintShape(BufferedImageHolder bi) {
		toScreen();

		if (largeCross) {
			// vertical line: upper part
			if (isUseOutlineFont()) {
				bi.graphics.setColor(Color.black);
				// For the large cross, the arms run from the image edge to AL pixels short of the
				// center, leaving a gap around the point.
				bi.graphics.drawLine(pxi - a1x - 1, 0, pxi + a1x - 1, pyi - a1y);
				// vertical line: lower part
				bi.graphics.drawLine(
					pxi - a1x - 1,
					pyi + a1y,
					pxi + a1x - 1,
					bi.height);
				// vertical line: upper part
				bi.graphics.drawLine(pxi - a1x + 1, 0, pxi + a1x + 1, pyi - a1y);
				// vertical line: lower part
				bi.graphics.drawLine(pxi - a1x + 1, pyi + a1y, pxi + a1x + 1, bi.height);
				// horizontal line: left part
				bi.graphics.drawLine(0, pyi - a2y - 1, pxi - a2x, pyi + a2y - 1);
				// horizontal line: right part
				bi.graphics.drawLine(pxi + a2x, pyi - a2y - 1, bi.width, pyi + a2y - 1);
				// horizontal line: left part
				bi.graphics.drawLine(0, pyi - a2y + 1, pxi - a2x, pyi + a2y + 1);
				// horizontal line: right part
				bi.graphics.drawLine(pxi + a2x, pyi - a2y + 1, bi.width, pyi + a2y + 1);
				bi.graphics.setColor(this.objCol);
			}

			// vertical line: upper part
			bi.graphics.drawLine(pxi - a1x, 0, pxi + a1x, pyi - a1y);
			// vertical line: lower part
			bi.graphics.drawLine(pxi - a1x, pyi + a1y, pxi + a1x, bi.height);
			// horizontal line: left part
			bi.graphics.drawLine(0, pyi - a2y, pxi - a2x, pyi + a2y);
			// horizontal line: right part
			bi.graphics.drawLine(pxi + a2x, pyi - a2y, bi.width, pyi + a2y);
		}
		else {
			if (isUseOutlineFont()) {
				bi.graphics.setColor(Color.black);
				// Black lines shifted one pixel to each side of the colored line give it an
				// outline.
				bi.graphics.drawLine(pxi - a1x - 1, pyi - a1y, pxi + a1x - 1, pyi + a1y);
				bi.graphics.drawLine(pxi - a2x, pyi - a2y - 1, pxi + a2x, pyi + a2y - 1);
				bi.graphics.drawLine(pxi - a1x + 1, pyi - a1y, pxi + a1x + 1, pyi + a1y);
				bi.graphics.drawLine(pxi - a2x, pyi - a2y + 1, pxi + a2x, pyi + a2y + 1);
				bi.graphics.setColor(this.objCol);
			}

			bi.graphics.drawLine(pxi - a1x, pyi - a1y, pxi + a1x, pyi + a1y);
			bi.graphics.drawLine(pxi - a2x, pyi - a2y, pxi + a2x, pyi + a2y);
		}
		if (shortText != null) {
			// The label is placed AL to the right of the point and 3 AL below it.
			drawString(shortText, this.objCol, bi, (int) (pxi + AL), (int) (pyi + 3.*AL));
		}
	}

	/**
	 * Moves the point to the dragged handle position.
	 * @param hind
	 * @param coords
	 */
	@Override
	protected void handleDragged(int hind, double[] coords) {
		// A drag that would leave the view is dropped and the point keeps its position and saved
		// state.
		if(isHandleOutsideView(coords))
			return;	//reject handle update

		switch (hind) {
		case 0 :
			// The coordinates are cloned so the caller's array can be reused without moving the
			// point.
			p = coords.clone();
			toScreen();
			break;
		}
		setSaved(false);
	}

	@Override
	protected int setPoint(int step, double[] coords) {
		p = coords.clone();
		// Returning -1 ends placement after one point.
		return -1;
	}

	/**
	 *	Takes care of position translation
	 *	@param	dx	translation in x direction in screen coords
	 *	@param	dy	translation in y direction in screen coords
	 * @param   src Source object
	 */
	@Override
	protected void translationAction(int dx, int dy, PresentationObject src) {
		// Guards against re-entry when translations are relayed between linked objects.
		if (fireing)
			return;
		
		fireTranslation(dx, dy);
		//if the source who notified this point to translate is a text overlay,
		//the translation is sent to the handle of this point.
		if (src instanceof TextOverlay){
			PresentationHandle ph = handles[0];
			// A translation coming from a text overlay goes through the handle, so the outside
			// view check in handleDragged applies.
			handleDragged(0, toImage(ph.getX()+dx, ph.getY()+dy));
			return;
		}
		// Converts the screen offset to image coordinates with the per-pixel unit vectors, which
		// handle rotation and scaling.
		p[0] += dx * unitx[0] + dy * unity[0];
		p[1] += dx * unitx[1] + dy * unity[1];
		toScreen();
	}

	@Override
	public PresentationObject cloneAll() {
		PresentationObject po = null;

		try {
			po = (PresentationObject) clone();
			super.cloneReferences(po);

			PointOverlay pto = (PointOverlay) po;
			// The point array is replaced in the clone so it does not share the array of this
			// object.
			pto.setClonedParameters(ReferencedObjectsCloning.clone(p));
		}
		catch (Exception e) {
			log.error("clone error", e);
		}
		return po;
	}

	public void setClonedParameters(double[] p) {
		this.p = p;
	}

	public void setLargeCross(boolean large) {
		this.largeCross = large;
	}

	@Override
	public List<GraphicObject> storeROI() {
		List<GraphicObject> retList = new ArrayList<GraphicObject>(1);

		GraphicObject go = createGraphicObject();
		go.setGraphicType(GraphicType.Point);
		go.setGraphicData(new float[] {(float) p[0], (float) p[1]});
		go.setNumberOfGraphicPoints(1);
		
		retList.add(go);
		
		return retList;
	}
}
