/*
 * Groups up to 50 overlays into one presentation object that cannot be removed. Sizing and
 * painting go to every added child. A press is offered to each child that is a PresentationObject,
 * and the first one to accept it wins. A press that is not inquiry-only stores that child in
 * currentChild, so the following drags and the release reach it; the release clears it again. When
 * no child captures the press, the superclass handles the events.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.dordarex.jvision.info.IImageState;

public class CompositePresentationObject extends PresentationObject {
    /**
     * Children are filled from index 0; cidx is both the number added and the next free slot.
     */
    protected Overlay children[];
	protected int cidx = 0;

	@Override
	public boolean isRemoveable() {
		return false;
	}

	public CompositePresentationObject(String type) {
		super(type);
		children = new Overlay[50];
	}

	
	public CompositePresentationObject(String type, double x, double y, double w, double h) {
		this(type);
		setShutterMode(false);
		setSpacing(AnnotationUnits.Display);
	}
	/**
	 * A new child immediately gets the current size and image state, so children added after
	 * setSize still match the composite.
	 */
	public void addOverlay(Overlay o) {
		children[cidx] = o;
		cidx++;
		o.setSize(width,height,imageState);
	}

	@Override
	public void setSize(int w, int h, IImageState is) {
		super.setSize(w,h,is);
		for(int i=0;i<cidx;i++) {
			children[i].setSize(w,h,is);
		}		
	}

	
	/* delegation of overlay methods to children
	 * if mousePressed is inquery-only then find first
	 * child that captures the mouse
	 * otherwise delegate mouseDragged and mouseReleased
	 * to that target
	 */
	
	
	PresentationObject	currentChild = null;


	@Override
	protected boolean mousePressed(int xm, int ym, boolean isInquiryOnly) {
		if( !visible )
			return false;
		// The whole array is scanned; empty slots are null and fail the instanceof test. An
		// inquiry-only press reports a hit without changing currentChild.
		for(int i=0;i<children.length;i++) {
			if(children[i] instanceof PresentationObject
			   && ((PresentationObject)children[i]).mousePressed(xm,ym,isInquiryOnly)) {
				if(!isInquiryOnly)
					currentChild = (PresentationObject)children[i];
				return true;
			}
		}
		return super.mousePressed(xm,ym,isInquiryOnly);
	}

	@Override
	public void mouseDragged(int mx, int my) {
			if( !visible )
				return;
		if(currentChild != null) {
			currentChild.mouseDragged(mx, my);
		}
		else super.mouseDragged(mx,my);
	}

	@Override
	public void mouseReleased() {
	if( !visible )
			return;
		if(currentChild != null)
			currentChild.mouseReleased();
		else super.mouseReleased();
		// Clearing the target after each release means the next drag with no capture goes back to
		// the superclass.
		currentChild = null;
	}
		
	
	@Override
	public PresentationObject cloneAll() {
		return null;
	}

	@Override
	public void handleDragged(int hind, double[] coords) {}


	@Override
	public void paintShape(BufferedImageHolder bi) {
		
		for(int i=0;i<cidx;i++)
			children[i].paint(bi);
	}

	@Override
	protected int setPoint(int step, double[] coords) {
		return -1;
	}

}
