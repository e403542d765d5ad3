/*
 * Keeps text overlays, keyed by id in insertion order, stacked at the bottom of the owning view
 * and centred horizontally, with the most recently added one lowest. Adding shifts the existing
 * texts up by the new text's height, and removing shifts those above the removed one down; both
 * act only while an owner view exists. When the container is added to a view, it puts any of its
 * texts not yet shown into that view and rebuilds the stack, and when it is removed it takes them
 * out again.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.dordarex.jvision.image.LayeredView;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.info.IImageState;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EditTextContainerOverlay2 extends PresentationObject {
    
    /**
     * Insertion order matters: recalcPositions stacks entries from oldest (top) to newest
     * (bottom).
     */
    private Map<String,EditTextOverlay2> text = new LinkedHashMap<String,EditTextOverlay2>(4);
    
    public EditTextContainerOverlay2() {
    	super("Edit Text Container");
    }
    
    @Override
    public boolean isRemoveable() {
    	return false;
    }
    
    public void add(EditTextOverlay2 eto, String overlayId) {
		
        // A duplicate id is ignored, leaving the existing overlay and all positions unchanged.
        if (text.containsKey(overlayId)) {
            return;
        }
        
        // Positions are shifted before the put, so the loop moves only the older texts and not the
        // new one.
        this.calcPositionsForAdd(eto);
        text.put(overlayId, eto);
    }
    
    public void remove(String overlayId) {
        EditTextOverlay2 dummy = text.remove(overlayId);
        if (dummy != null) {
        	// Called after the removal, so the removed text is not itself moved.
        	this.calcPositionsForRemove(dummy);
            if (this.owner != null) { // only when view is loaded
            	this.getView().removeOverlay(dummy);
            }
        }
    }
    
    @Override
	public void presentationObjectAdded(View v) {
		super.presentationObjectAdded(v);
        if (owner == null) {
            return;
        }
        List<Overlay> po = this.getView().getPresentationObjects();
        Iterator<EditTextOverlay2> i = text.values().iterator();
        for (EditTextOverlay2 eto; i.hasNext(); ) {
            eto = i.next();
            if (!po.contains(eto)) {
            	// A layered view receives the text as a global overlay; any other view receives it
            	// as an ordinary one.
            	if (super.owner instanceof LayeredView) {
            		((LayeredView)super.owner).addGlobalOverlay(eto);
            	} else {
            		this.getView().addOverlay(eto);
            	}
            }
        }
        this.recalcPositions();
    }

    @Override
	public void presentationObjectRemoved(View v) {
    	if (owner == null) {
            return;
        }
    	List<Overlay> po = this.getView().getPresentationObjects();
        Iterator<EditTextOverlay2> i = text.values().iterator();
        for (EditTextOverlay2 eto; i.hasNext(); ) {
            eto = i.next();
            if (po.contains(eto)) {
            	this.getView().removeOverlay(eto);
            }
        }
		super.presentationObjectRemoved(v);
	}

	private void recalcPositions() {
    	
    	if (owner == null) {
            return;
        }
    	Rectangle vr = this.getView().getBounds();
    	Iterator<EditTextOverlay2> i = text.values().iterator();
    	// s counts the texts below the current one: with three texts 20 px high in a 400 px view,
    	// offset is -0.05 and their y values are 0.9, 0.95 and 1.
    	int s = text.size()-1;
    	EditTextOverlay2 newETO;
    	Rectangle tr;
    	double offset;
    	while (i.hasNext()) {
    		newETO = i.next();
        	tr = newETO.getTextArea();
        	offset = -(double)tr.height/(double)vr.height;
        	// x centres the text: a 100 px text in a 400 px view gets (1 - 0.25)/2 = 0.375.
        	newETO.setPosition((1 - (double)tr.width/(double)vr.width)/2, 1 + s*offset, AnnotationUnits.Display);
        	s = s - 1;
    	}
    }
    
    private void calcPositionsForRemove(EditTextOverlay2 oldETO) {
    	if (owner == null) {
            return;
        }
    	double[] pos = oldETO.getPosition();
    	
    	Rectangle vr = this.getView().getBounds();
    	Rectangle tr = oldETO.getTextArea();
    	double offset = (double)tr.height/(double)vr.height;
    	Iterator<EditTextOverlay2> i = text.values().iterator();
    	EditTextOverlay2 eto;
    	double[] etoPos;
    	while (i.hasNext()) {
    		eto = i.next();
    		etoPos = eto.getPosition();
    		// Only texts with a smaller y, that is, stacked above the removed one, move down by
    		// its height fraction.
    		if (etoPos[1] < pos[1]) {
    			eto.move(0,offset);
    		}
    	}
    }
    
    private void calcPositionsForAdd(EditTextOverlay2 newETO) {
    	
    	if (owner == null) {
            return;
        }
    	
    	Rectangle vr = this.getView().getBounds();
    	Rectangle tr = newETO.getTextArea();
    	double offset = -(double)tr.height/(double)vr.height;
    	Iterator<EditTextOverlay2> i = text.values().iterator();
    	while (i.hasNext()) {
    		i.next().move(0,offset);
    	}
    	newETO.setPosition((1 - (double)tr.width/(double)vr.width)/2, 1, AnnotationUnits.Display);
    	
    }
 
    /**
     * Draws nothing itself; the texts are painted as separate overlays of the view.
     */
    protected void paintShape(BufferedImageHolder bi) {

    }
    
    protected int setPoint(int step, double[] coords) {
        return 0;
    }
    
    protected void handleDragged(int hind, double[] coords) {
    }
    
    public PresentationObject cloneAll() {
        return null;
    }
    
    public void setSize(int w, int h, IImageState ip) {
        // Positions are fractions of the view bounds, so the stack is rebuilt after a resize.
        super.setSize(w,h,ip);
        this.recalcPositions();
        this.recalcPositions();
    }
    
    public void setVisibilityOfAll(boolean visible) {
        Iterator<EditTextOverlay2> i = text.values().iterator();
        for (; i.hasNext(); ) {
            i.next().setVisible(visible);
        }   
    }
}
