package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.dordarex.jvision.image.PlanarContext;
import com.dordarex.jvision.info.IImageState;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Single-line text overlay whose text comes from an EditTextOverlayContent and whose anchor m is
 * stored in overlay coordinates. It is never hit by the mouse and never removable.
 */
public class EditTextOverlay2 extends PresentationObject {

	protected int initPosX, initPosY;		//init values for new Edit position
	protected double[] m = new double[2];
	protected EditTextOverlayContent content = null;
	protected Color cColor;
	protected int xo,yo;
	protected double referenceFontSize;
	protected int referenceWidth;
	protected int w,h;				
	protected boolean didDragging = false;				//did drag after pressed
	protected boolean succeedingKeyEvents = false; 		//true, if one osd is currently changed -> next key event are automatically set to this osd
	
	public EditTextOverlay2() {
		super("Edit Text");
		m[0] = m[1] = 0.0;
		initPosX = initPosY = -1;
		cColor = objCol; 
	}

	public EditTextOverlay2(EditTextOverlayContent content){
		// Defaults to the middle of the display (0.5, 0.5) in Display units.
		this( 0.5, 0.5, content, AnnotationUnits.Display);
	}

	public EditTextOverlay2(double mx, double my, EditTextOverlayContent content,
			AnnotationUnits spacing) {
		this();
		m[0] = mx;
		m[1] = my;
		setSpacing(spacing);
		// With null content only the position is set. toScreen, paintShape and setPosition then
		// fail, because they read content without a check.
		if(content==null){
			return;
		}
		this.content = content;

		// The width is measured on the chars of the text.
		referenceWidth = w = getCurrentFontMetrics().stringWidth(content.getTextLine());
		// The width of 'm' serves as the reference font size and sets the text-area height in
		// getTextArea.
		referenceFontSize = (double)getCurrentFontMetrics().charWidth('m');

		h = getFontHeight();
	}

	public boolean isRemoveable() {
		return false;
	}

	@Override
	public void initPlacement(int x, int y, AnnotationUnits spacing, boolean isSolid, boolean inverted) {
		int xs = 100;
		int ys = 100;
		// The placement point is shifted by half of a fixed 100x100 box, so (x, y) becomes that
		// box's corner. The initial width is 100 until the next toScreen remeasures the text.
		super.initPlacement(x + xs / 2, y + ys / 2, spacing, false, inverted);
		w = xs;
		referenceWidth = xs;
		h = getFontHeight();
		referenceFontSize = (double) getCurrentFontMetrics().charWidth('m');
	}
	
	/**
	 * Context not used for this Overlay
	 */
	@Override
	public void setContext(PlanarContext c) {}
	
	/**
	 * Edit Text Overlay cannot be ROI
	 */
	public boolean isROI() {return false;}

	/**
	 * Calculates the screen position of the text and updates its width.
	 */
	protected void toScreen() {
		// Copy into a new array so that toScreen(double[]) cannot change the stored anchor m.
		double[] o = new double[2];
		o[0] = m[0];
		o[1] = m[1];
		
		o = toScreen(o);
		// The width is remeasured on every projection because the content's value can change
		// between repaints.
		referenceWidth = w = getCurrentFontMetrics().stringWidth(content.getTextLine());

		// Truncation, not rounding, turns the screen anchor into drawing pixels.
		xo = (int)o[0];
		yo = (int)o[1];
	}

	/**
	 * This method (and the inherited paint()) is called by the currently active image display
	 * to draw the overlay into the screen image.
	 * @param bi screen image
	 */
	public void paintShape(BufferedImageHolder bi) {
		if (visible) {
			drawString(content.getTextLine(), cColor, bi, xo, yo);
		}
	}

	/**
	 * Receives transformed point coordinates during GSPS Object creation and updates
	 * relevant overlay parameters. This method has to be overwritten by derived classes to
	 * correctly calculate their internal overlay parameters (control points etc.).
	 * @param step step number, starting from 0.
	 * @param coords point coordinates in overlay coordinate system.
	 * @return index of next gsps_point requested, or -1 if done.
	 */
	protected int setPoint(int step, double[] coords){
		return -1;
	}

	/**
	 * Clones this object and all of its high-level structures
	 * @return cloned object
	 */
	public PresentationObject cloneAll() {
		PresentationObject po = null;
		try {
			po= (PresentationObject) this.clone();
			super.cloneReferences(po);

			EditTextOverlay2 to= (EditTextOverlay2) po;

			// Only m needs a fresh array here. The other fields are primitives or are shared with
			// the clone.
			to.setClonedParameters(
					ReferencedObjectsCloning.clone(m));
		} catch (Exception e) {
			log.error("clone error", e);
		}
		return po;
	}
	
	public void setClonedParameters(double[] m){
		this.m = m;
	}

	/**
	 * This method is called when the user presses the mouse button on the screen image.
	 * It has to return 'true', if the object was hit, otherwise 'false'.
	 * @param xm
	 * @param ym mouse coordinates
	 * @return true, if object was selected
	 */
	protected boolean mousePressed(int xm, int ym, boolean isInquiryOnly) {
			
		return false;
	}

	public void mouseDragged(int x, int y){

	}

	public void mouseReleased(){

	}
	
	public void setPosition(double x, double y, AnnotationUnits spacing){
		m[0] = x;
		m[1] = y;
		setSpacing(spacing);
		
		referenceWidth = w = getCurrentFontMetrics().stringWidth(content.getTextLine());
		referenceFontSize = (double)getCurrentFontMetrics().charWidth('m');
		h = getFontHeight();
		toScreen();
	}

	public Rectangle getTextArea() {
		
		// Always anchored at the origin. The height is 1.5 times the 'm' width, which is a rough
		// line height.
		return new Rectangle(0, 0, referenceWidth, (int) (1.5 * referenceFontSize));
	}
	
	/**
	 * Moves only the stored anchor. Screen coordinates stay stale until toScreen or setPosition
	 * runs.
	 */
	public void move(double dx, double dy){
		m[0] +=dx;
		m[1] +=dy;
	}
	
	/**
	 * Returns a copy, so callers cannot move the overlay through the array.
	 */
	public double[] getPosition(){
		double[] ret = new double[2];
		ret[0] = m[0];
		ret[1] = m[1];
		return ret;
	}

	@Override
	protected void handleDragged(int hind, double[] coords) {

	}
	
	@Override
	public void setSize(int w, int h, IImageState is) {
		// The super call must run first, so that toScreen projects with the new viewport size.
		super.setSize(w, h, is);
		
		//Recalculate Overlay position (screen coordinates)
		toScreen();
	}
}
