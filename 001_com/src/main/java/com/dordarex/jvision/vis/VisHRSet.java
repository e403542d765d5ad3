/*
 * Manages a set of named hot regions for one Vis2 view, storing them in a map keyed by region name
 * and, where a layout slot is given, in the positional array hrslyt. The constructor sets the
 * shared visibility status, then calls the subclass's createHRs, then updateHRs. Each add or
 * remove through addHR or removeHR reruns updateHRs, which sets every region's alpha from the
 * display's mouse-mode "inside" flag. Mouse callbacks from the regions come back to this set as
 * their listener and are forwarded to the Vis2 or its view, so every callback checks vis for null
 * after destroy.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.controls.hotregion.FourDHotRegion;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.gui.controls.hotregion.HotRegionImage;
import com.dordarex.gui.controls.hotregion.HotRegionListenerExtension;
import com.dordarex.gui.util.TIcon;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.keypress.gui.ActionsDlg;

import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Abstract class for Hot Regions Sets.
 */
public abstract class VisHRSet implements HotRegionListenerExtension, Iterable<HotRegion> {

    protected static final ALogger log = ALogger.getLogger(VisHRSet.class);
    
	// interface for layout
	public static final int
		B1=9, B2=10,
		B3=11, B4=12,
		B5=13, B6=14;

	private final static String iconPath = "/icons/";

	/**
	 * Pixel heights for the three monochrome icon factories; each SVG icon below is loaded at the
	 * height of the factory it uses.
	 */
	private static final int iconHeightSmall = 32;
	private static final int iconHeightMedium = 55;
	private static final int iconHeightLarge = 64;
	
	/**
	 * createHR checks for these substrings, case-sensitively, in a region's tag; "CUTTING_PLANE_0"
	 * or "VIC_CUTPLANE" would both match and make the region send enter and exit events.
	 */
	private static final String CUTTING_PLANE_TYPE = "CUTTING";
	private static final String CUTTING_PLANE_TYPE2 = "CUTPLANE";
		
	private static final IAIconFactory iconFactoryScaledSmall = IAIconFactory.createMonochromeIconFactory(iconHeightSmall);
	private static final IAIconFactory iconFactoryScaledMedium = IAIconFactory.createMonochromeIconFactory(iconHeightMedium);
	protected static final IAIconFactory iconFactoryScaledLarge = IAIconFactory.createMonochromeIconFactory(iconHeightLarge);
	
	public static final PIcon ICON_ZOOM = iconFactoryScaledLarge.loadIcon(ActionsDlg.class, "hotregion_zoom.svg");
	public static final PIcon ICON_PAN = iconFactoryScaledLarge.loadIcon(ActionsDlg.class, "hotregion_pan.svg");
	public static final PIcon ICON_RESET = iconFactoryScaledLarge.loadIcon(ActionsDlg.class, "hotregion_reset.svg");
	public static final PIcon ICON_DELETE_ROI = iconFactoryScaledLarge.loadIcon(ActionsDlg.class, "hotregion_delete_roi.svg");
	
	public static final PIcon ICON_SLICETHROUGH = iconFactoryScaledLarge.loadIcon(ActionsDlg.class, "hotregion_slide.svg");
	public static final PIcon ICON_SLICETHROUGH_SMALL = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_slide.svg");
	
	public static final PIcon ICON_FLIP_HOR = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_flip_horizontal.svg");
	public static final PIcon ICON_FLIP_VER = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_flip_vertical.svg");
	
	public static final PIcon ICON_ROTATE_VARIABLE = iconFactoryScaledLarge.loadIcon(ActionsDlg.class, "hotregion_rotate.svg");
	public static final PIcon ICON_ROTATE_LEFT = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_rotate_left.svg");
	public static final PIcon ICON_ROTATE_RIGHT = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_rotate_right.svg");
	
	public static final PIcon ICON_NAVIG_BACKWARD = iconFactoryScaledMedium.loadIcon(ActionsDlg.class, "hotregion_navigate_previous.svg");
	public static final PIcon ICON_NAVIG_FORWARD = iconFactoryScaledMedium.loadIcon(ActionsDlg.class, "hotregion_navigate_next.svg");
	
	// VOLUME
	public static final PIcon ICON_TRACKBALL = iconFactoryScaledLarge.loadIcon(ActionsDlg.class, "hotregion_rot_volume_normal.svg");
	/**
	 * Unlike the SVG icons, TIcon fields are loaded from a GIF path built from iconPath, with no
	 * scaling factory.
	 */
	public static final TIcon ICON_TRACKBALL_LIGHT = new TIcon(iconPath + "hotvisualtrackballlight.gif");
	
	// CUTTING PLANES
	public static final PIcon ICON_CUTTING_PLANE_0 = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_cutplane0.svg");
	public static final PIcon ICON_CUTTING_PLANE_1 = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_cutplane1.svg");
	public static final PIcon ICON_CUTTING_PLANE_2 = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_cutplane2.svg");
	public static final PIcon ICON_CUTTING_PLANE_3 = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_cutplane3.svg");
	public static final PIcon ICON_CUTTING_PLANE_4 = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_cutplane4.svg");
	public static final PIcon ICON_CUTTING_PLANE_5 = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_cutplane5.svg");		
	public static final PIcon ICON_CUTTING_PLANE_6 = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_cutplanefront.svg"); // Anterior
	public static final PIcon ICON_CUTTING_PLANE_7 = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_cutplaneback.svg");  // Posterior
	
	// Curved Planes: uses the same icons as cutting planes
	public static final PIcon ICON_CUTTING_PLANE_VIC_RIGHT = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_cutplane0.svg");
	public static final PIcon ICON_CUTTING_PLANE_VIC_LEFT = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_cutplane1.svg");
	public static final PIcon ICON_CUTTING_PLANE_VIC_ANTERIOR = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_cutplane3.svg");
	public static final PIcon ICON_CUTTING_PLANE_VIC_POSTERIOR = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_cutplane2.svg"); 
	public static final PIcon ICON_CUTTING_PLANE_VIC_FEET = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_cutplane5.svg");		
	public static final PIcon ICON_CUTTING_PLANE_VIC_HEAD = iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_cutplane4.svg");
	
	// CLINICAL APPLICATIONS
	public static final PIcon ICON_CLINAPPS_INVISIBLE_START_BUTTON = iconFactoryScaledLarge.loadIcon(ActionsDlg.class, "hotregion_invisible.svg");

    // NEW ACTIONS:
	public static final PIcon ICON_WINDOW_LEVEL = VisHRSet.iconFactoryScaledSmall.loadIcon(ActionsDlg.class, "hotregion_window_level.svg");
	public static final PIcon ICON_SLICE_THICKNESS = VisHRSet.iconFactoryScaledMedium.loadIcon(ActionsDlg.class, "hotregion_slice_thickness.svg");
	public static final PIcon ICON_4D_SPATIAL  = iconFactoryScaledMedium.loadIcon(ActionsDlg.class, "hotregion_4d_spatial.svg");
	public static final PIcon ICON_4D_TEMPORAL  = iconFactoryScaledMedium.loadIcon(ActionsDlg.class, "hotregion_4d_temporal.svg");
	
	// ICONS FOR VOLUME VIEW
	public static final TIcon ICON_ISO_0    = new TIcon(iconPath + "hotvisualiso0.gif");
	public static final TIcon ICON_ISO_1    = new TIcon(iconPath + "hotvisualiso1.gif");
	public static final TIcon ICON_TRANSPARENCY_0     = new TIcon(iconPath + "hotvisualtransp0.gif");
	public static final TIcon ICON_TRANSPARENCY_1     = new TIcon(iconPath + "hotvisualtransp1.gif");
	
	// NEW ICONS FOR 3D
	public static final TIcon ICON_3D_RANGE = new TIcon(iconPath + "hotvisual3drange.gif");
	public static final TIcon ICON_3D_ROTIER    = new TIcon(iconPath + "hotvisual3drotier.gif");
	public static final TIcon ICON_3D_SCROLL  = new TIcon(iconPath + "hotvisual3dscroll.gif");	

	public static final TIcon ICON_AXIAL 	= new TIcon(iconPath + "axial.GIF");
	public static final TIcon ICON_CORONAL 	= new TIcon(iconPath + "coronal.GIF");
	public static final TIcon ICON_SAGITTAL = new TIcon(iconPath + "sagittal.GIF"); 	
	
	// BCKGRND Parameters for HotVisuals
	public static final float alphaIn = (float)Config.impaxee.jvision.HR_VISUAL.AlphaIn.get();
	/**
	 * These values are read from Config once, when the class initializes, so later configuration
	 * changes do not reach them; updateHRs uses alphaIn and alphaOut.
	 */
	public static final float alphaOut = (float)Config.impaxee.jvision.HR_VISUAL.AlphaOut.get();
	public static final float alphaAction = (float)Config.impaxee.jvision.HR_VISUAL.AlphaAction.get();
	public static final float alphaDisabled = (float)Config.impaxee.jvision.HR_VISUAL.AlphaDisabled.get();
	public static final int delayFadeIn = (int) Config.impaxee.jvision.HR_VISUAL.DelayFadeIn.get();
	public static final int delayFadeOut = (int) Config.impaxee.jvision.HR_VISUAL.DelayFadeOut.get();
	public static final int timeFadeIn = (int) Config.impaxee.jvision.HR_VISUAL.TimeFadeIn.get();
	public static final int timeFadeOut = (int) Config.impaxee.jvision.HR_VISUAL.TimeFadeOut.get();
	public static final int DURATION_SHOW_TEMPORARILY = (int) Config.impaxee.jvision.HR_VISUAL.DurationShowTemporarily.get();
	
	// Visibility properties
	public static HotRegion.VisibilityStatus visibilityStatus;
	    
	/**
	 * Parent view; setParent can replace it and destroy sets it to null, which the listener
	 * callbacks check for.
	 */
	protected Vis2 vis;
	
	/**
	 * Keyed by HotRegion name, so adding a second region with an existing name replaces the first;
	 * HashMap gives no defined iteration order.
	 */
	private Map<String, HotRegion> hrs = new HashMap<>();
	/**
	 * Indexed by the position argument of addHR and removeHR; this class never allocates it, so a
	 * subclass must create it before any positional add.
	 */
	protected HotRegion[] hrslyt;

	/**
	 * createHRs runs inside this constructor, before the subclass's own field initializers and
	 * constructor body, so subclass fields it reads are still at their default values.
	 */
	public VisHRSet(Vis2 v) {
		vis = v;
		// visibilityStatus is static, so every new set overwrites the value for all existing sets.
		visibilityStatus = PActionRegistry.getAction("HOTREGION_PAINTED").isSelected() ?
							HotRegion.VisibilityStatus.DEFAULT : HotRegion.VisibilityStatus.FULLY_TRANSPARENT;
		createHRs();
		updateHRs();
	}
	
	// Classes extending this have to implement this method.
	// Normally, its return value is the ID of the corresponding visualization implementation
	public abstract String getType();
	
	
	// Wrapper Methods
	public void addHR(String tag, TIcon img, int position) {
	    // A failure while wrapping the icon or adding the region is logged and the region is
	    // skipped; the PIcon variant at 153 does the same.
	    try {
	        addHR(tag, new HotRegionImage(img), position);
        } catch (Exception e) {
            log.error("Error loading icon" + tag, e);
        }
	}
	
	public void addHR(String tag, PIcon img, int position) {
	    try {
            addHR(tag, new HotRegionImage(img), position);
        } catch (Exception e) {
            log.error("Error loading icon" + tag, e);
        }
	}
	
	/**
	 * Unlike the three-argument overloads, this one catches nothing, so an icon or creation error
	 * reaches the caller.
	 */
	public void addHR(String tag, PIcon img, int position, boolean create4DHotRegion) {
        addHR(tag, new HotRegionImage(img), position, create4DHotRegion);
    }
	
	public void addHR(String tag, HotRegionImage img, int position) {
	    addHR(tag, img, position, false);
	}
	
	/**
	 * Creates the region, stores it in its layout slot, then adds it to the map, which also reruns
	 * updateHRs.
	 */
	public void addHR(String tag, HotRegionImage img, int position, boolean create4DHotRegion) {
	    HotRegion hr = createHR(tag, img, HotRegion.HotRegionType.Normal_Dark, create4DHotRegion);
        try {
            // If hrslyt is null or position is out of range, the exception is logged and the
            // region is still added to the map below.
            hrslyt[position] = hr;
        } catch (Exception e) {
            ALogger.getLogger(VisHRSet.class).error("Exception addHR");
        }
        addHR(hr);
	}
	
	public void removeHR(int position) {
	    if (hrslyt[position] == null)
	        return;
	    // Only the map entry is removed; the array slot keeps its reference, so a second call with
	    // the same position finds it again and removes by the same name.
	    hrs.remove(hrslyt[position].getName());
	    updateHRs();
	}
	
	public abstract void relayout(int width, int height, boolean updateHRs);
	
	/**
	 * Implemented by derived classes
	 * called from Constructor
	 */
	protected abstract void createHRs();

	public void setParent(Vis2 v) {
		vis = v;
	}
	
	// clears all data to be GCed
	public void destroy() {
		// After this, addHR, getHR and iteration would fail on the null map, and the mouse
		// callbacks stop forwarding.
		vis = null;
		hrs = null;
		hrslyt = null;
	}
	
	/**
	 * Names are the map keys, so hr.getName() must be unique within the set.
	 */
	protected void addHR(HotRegion hr) {
		hrs.put(hr.getName(), hr);
		updateHRs();
	}

	public void removeHR(HotRegion hr) {
		if(hr != null && this.hrs != null){
			hrs.remove(hr.getName());
			updateHRs();
		}
	}
	
	/**
	 * Unlike addHR and removeHR, this does not call updateHRs, so the new region's alpha is not
	 * set here; nothing changes if either argument is null.
	 */
	void replaceHR(HotRegion hrToRemove,HotRegion hrToAdd){
		if(this.hrs != null){
			if(hrToRemove != null && hrToAdd != null ){
				hrs.remove(hrToRemove.getName());
				hrs.put(hrToAdd.getName(), hrToAdd);
			}
		}
	}
	
	// external iterator over all HRs
	// this way the user of this class is able to use foreach
	@Override
    public Iterator<HotRegion> iterator() {
		// Iterates the live map values, so adding or removing regions during a foreach changes the
		// map while it is being traversed.
		return hrs.values().iterator();
	}
	
	public HotRegion getHR(String tag) {
		return hrs.get(tag);
	}

	/**
	 * A tag with no region is ignored, which lets subclasses lay out every possible tag even when
	 * only some were created.
	 */
	protected void setHRBounds(String tag, int x, int y, int w, int h) {
		HotRegion hr = this.getHR(tag);
		if (hr == null)
			return;
		hr.setBounds(x,y,w,h);
		hr.setGrabOffset(-1,-1);
	}
	
	protected HotRegion createHR(String tag, PIcon img, HotRegion.HotRegionType type) {
	    return createHR(tag, new HotRegionImage(img), type, false);
	}
	
	HotRegion create4DHotRegion(String tag, PIcon img, HotRegion.HotRegionType type) {
	    return createHR(tag, new HotRegionImage(img), type, true);
	}
	
	protected HotRegion createHR(String tag, HotRegionImage img, HotRegion.HotRegionType type, boolean create4DHotRegion) {
		// The 4D variant takes the current vis at creation, so a later setParent does not reach
		// regions already made.
		HotRegion hr = create4DHotRegion ? new FourDHotRegion(vis) : new HotRegion();
		
		// Removing the region as its own mouse and motion listener, then registering this set
		// through addListener, routes its input to the callbacks below.
		hr.removeMouseListener(hr);
		hr.removeMouseMotionListener(hr);
		hr.setName(tag);

		// Only regions with sendEvents set pass the isSendingEvents check in hotRegionEntered and
		// hotRegionExited.
		if (tag.contains(CUTTING_PLANE_TYPE) || tag.contains(CUTTING_PLANE_TYPE2)) {
			hr.sendEvents();
		}
		if (img != null) {
			hr.setImage(img); 
		}
		hr.setType(type);
		hr.setCursor(null);
		hr.addListener(this);
		return hr;
	}

	/**
	 * Any failure in the chain of calls to the mouse-mode info is logged and treated as "not
	 * inside", so the outside alpha is applied.
	 */
	public void updateHRs() {
		boolean areHotRegionsInside = false;
		try {
		    if (vis.getVisDisplay().getData().getDisplayPlugin().getMouseModeInfo() != null)
		        areHotRegionsInside = vis.getVisDisplay().getData().getDisplayPlugin().getMouseModeInfo().areHotRegionsInside();
		} catch (Exception e) {
		    log.error("Error on checking Hot Regions 'inside' status", e);
		}
		
		for (HotRegion hr : hrs.values()) {
			if (!areHotRegionsInside) {
			    // Outside regions fade to half of alphaIn, e.g. alphaIn 180 gives an alpha of 90;
			    // inside regions use alphaOut unchanged.
			    float alpha = alphaIn;
			    alpha /= 2;
			    hr.setAlphaOut(alpha);
			} else {
			    hr.setAlphaOut(alphaOut);
			}
			
			// Called for every region on each update, so visibility follows any change in alpha or
			// in the shared visibilityStatus.
			hr.updateVisibilityStatus();
		}
	}

	/* (non-Javadoc)
	 * @see com.dordarex.gui.controls.hotregion.HotRegionListenerExtension#hotRegionEntered(com.dordarex.gui.controls.hotregion.HotRegion, java.awt.event.MouseEvent)
	 */
	@Override
	public void hotRegionEntered(HotRegion hr, MouseEvent e) {
		// The view is passed the region itself and a 0 argument; regions without sendEvents
		// produce no event.
		if (null != vis && null != vis.getView()) {
			if (hr.isSendingEvents()) {
				// 21: hot region entered
				TEvent te = new TEvent(TEvent.EVENTID_HOTREGION_ENTERED);
				vis.getView().handleTEvent(te, hr, 0);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.dordarex.gui.controls.hotregion.HotRegionListenerExtension#hotRegionExited(com.dordarex.gui.controls.hotregion.HotRegion, java.awt.event.MouseEvent)
	 */
	@Override
	public void hotRegionExited(HotRegion hr, MouseEvent e) {
		if (null != vis && null != vis.getView()) {
			if (hr.isSendingEvents()) {
				// 22: hot region exited
				TEvent te = new TEvent(TEvent.EVENTID_HOTREGION_EXITED);
				vis.getView().handleTEvent(te, hr, 0);
			}
		}
	}
	
	/**
	 * Press, release and drag are forwarded to vis for every region, whether or not it sends
	 * events.
	 */
	@Override
	public void hotRegionPressed(HotRegion hr, MouseEvent e) {
	    if (vis != null)
	    	vis.hotRegionPressed(hr, e);
	}
	
	@Override
	public void hotRegionReleased(HotRegion hr, MouseEvent e) {
	    if (vis != null)
	    	vis.hotRegionReleased(hr, e);
	}

	@Override
    public void hotRegionDragged(HotRegion hr, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel) {
	    if (vis != null)
	        vis.hotRegionDragged(hr, e, dxAbs, dyAbs, dxRel, dyRel);
	}
}
