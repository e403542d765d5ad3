package com.dordarex.jvision.vis;

import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.model.DisplayState;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.impaxee.keyimages.IKeyImageInfo;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.renvorio.pacs.impaxee.presentationstate.IPresentationState;
import com.renvorio.pacs.impaxee.presentationstate.IPresentationStateProvider;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStateType;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.renvorio.pacs.listtext.dicomobject.type.YN;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.math.Matrix2d;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IImageInformationProvider;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.event.TEventHandler;
import com.dordarex.jvision.image.DoubleDimension;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.WindowHandlerBase;
import com.dordarex.jvision.image.WindowValue;
import com.dordarex.jvision.image.fithandler.AreaFitHandler;
import com.dordarex.jvision.image.fithandler.FullVisualFitHandler;
import com.dordarex.jvision.image.fithandler.ImageDef;
import com.dordarex.jvision.image.fithandler.PixelIdentityFitHandler;
import com.dordarex.jvision.image.fithandler.TrueSizeFitHandler;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.localizer.LocalizerManager;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.renderer.IRDCRenderer;
import com.dordarex.jvision.renderer.ImageFilterNode;
import com.dordarex.jvision.renderer.RDCRendererRGB;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.toptoolbar.PatientInfoAction;
import com.dordarex.jvision.toptoolbar.SyncOptionsActionProvider;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.Timer;
import javax.vecmath.Vector2d;

/**
 * Data for a visual.
 */
public class VisData implements TEventHandler, ActionListener,
    IImageInformationProvider {

    private static volatile VisData lastModified;

    private static int lastModifiedDisplaySetID = -1;

    private static DataSelectionManager dsm = DataSelectionManager.getInstance();

    private static final ALogger log = ALogger.getLogger(VisData.class);

    private static int timerStopSignDelay = 1100;

    /**
     * This value "blocks" a possible last modified change. If enabled, then all
     * method call to {@link #makeTheLastModified()} will be ignored.<br>
     * ZoomPanLevel level changes on every change in the spatial transformation
     * behind the scenes. <br>
     * To prevent inconsistencies it will prevent the corresponding view from
     * being set as the last modified view.
     */
    private static AtomicInteger blockLastModifiedChanges = new AtomicInteger(0);

    private static PatientInfoAction patientInfo = (PatientInfoAction) PActionRegistry.getAction("PATIENT_INFO");

    /**
     * returns the last modified VisData object.
     */
    public static VisData getLastModified() {
    	return lastModified;
    }

	/**
	 * Resets the lastModified VisData to null and sets already the patient info
	 * in order to prevent that last old patient info will be shown again
	 * meanwhile.
	 */
	public static synchronized void resetLastModified() {
	    // Listeners are only notified when something was actually last modified. The old packed ID
	    // is read here, before reallySetLastModified resets it to -1.
	    if (getLastModified() != null) {
	        dsm.notifyLastModifiedChanged(lastModifiedDisplaySetID, null);
        }
		reallySetLastModified(null);
		// Clearing the patient info right away keeps stale patient data from showing until the
		// next last modified is chosen.
		patientInfoUpdate(null);
	}

    /**
     * Checks whether the magnifier is active for this VisData's View and returns
     * whether this {@link VisData} has an active magnifier
     *
     * @return true if the magnifier is on, false otherwise
     */
    public boolean isMagnifierOn() {
        if (this.view != null && this.view instanceof ImgView2) {
            return ((ImgView2)view ).isMagnifierOn();
        }

        return false;
    }

	private static synchronized void reallySetLastModified(VisData pending) {

		lastModified = pending;
		lastModifiedDisplaySetID = -1;

		// The packed ID is only computed when the parent has a display set. Otherwise it stays at
		// -1, and the next makeTheLastModified treats its display as changed.
		if (pending != null && pending.getParent().getDisplaySet() != null) {
            lastModifiedDisplaySetID = getDisplayAndDisplaySetID(pending.getParent());
		}
	}

    /**
     * Generates an int-Number that contains the ID of the Display in more
     * significant bits followed by the 16 less significant bits containing the
     * DisplaySetID of the given Display
     * 
     * @param vdd
     * @return int-Number containing the Display and the DisplaySet ID
     */
    private static int getDisplayAndDisplaySetID(VisDisplayData vdd) {
        // Packs the display ID into the upper 16 bits and the display-set ID into the lower 16
        // bits. Example: display 3, display set 5 gives (3 << 16) | 5 = 196613. Display-set IDs
        // above 0xFFFF are truncated, and a display ID of 0x8000 or more makes the result
        // negative.
        return ~0xFFFF & (vdd.getID() << 16) | 0xFFFF & vdd.getDisplaySetID();
    }

	/**
	 * Sets a value whether changing the last modified is allowed or not.<br>
	 * Call this method either with a <code>true</code> or with a
	 * <code>false</code>. <code>false</code> can be called as many times as you
	 * want. It doesn't matter if this method was called with a <code>true</code>
	 * before.<br>
	 * <code>Every time</code> this method was called with a
	 * <code>true</code>, you <code>have to call</code> this method <code>with a
	 * false</code> as well.<br>
	 * </br>
	 * So it is a short term calling of <code>true</code>,<code>2x false<code> or
	 * the common calling of <code>true</code>,<code>1x false<code>.
	 * 
     * @param b
     */
    public static void blockLastModifiedChange(boolean b) {
    	// This is a nesting counter, not a flag. Each true increments it and each false decrements
    	// it, and the value is clamped at zero so extra false calls do no harm. Changes stay
    	// blocked until every true has been matched by a false.
    	blockLastModifiedChanges.addAndGet(b ? 1 : -1);
    	// The clamp is a separate step after the add, so another thread can briefly see a negative
    	// count. isBlockLastModifiedChange treats any value at or below zero as not blocked.
    	if(blockLastModifiedChanges.get() < 0) {
    		blockLastModifiedChanges.set(0);
    	}
    }

    /**
     * Returns a value whether changing the last modified is allowed at the
     * moment.
     * 
     * @return true if changing is blocked at the moment, false otherwise. If
     *         true, the blockLastModifiedChange value is greater than 0
     */
    static boolean isBlockLastModifiedChange() {
    	return blockLastModifiedChanges.get() > 0;
    }

    public static void patientInfoUpdate(IDisplaySet displaySet) {
    	patientInfo.setCurrentData(displaySet);
    }

    private final View view;

    private final VisDisplayData parent;

    private boolean isSelected = true;

	private Vis2 vis;

	private Timer timerStopSign;

    public VisData(VisDisplayData parent, View view, Dimension imgSize) {
        this(parent, view);
        if (imgSize != null) {
            this.view.setBounds(0, 0, imgSize.width, imgSize.height);
        }
    }

    private VisData(VisDisplayData parent, View view) {
        this.parent = parent;
        this.view = view;
    }

    public VisDisplayData getParent() {
        return parent;
    }

    /* ******************* *
     * Key Image related methods *
     * ******************* */

    public void markAsKeyImage(KeyImageType type) {
        KeyImageManager.ofFrame(getFrameData()).mark(getFrameData(), type);
    }

    public void unmarkAsKeyImage(KeyImageType type) {
        KeyImageManager.ofFrame(getFrameData()).unmark(getFrameData(), type);
    }

    public boolean isMarkedAsKeyImage(KeyImageType type) {
        IKeyImageInfo key = getFrameData().getKeyImageInfo();

        return key != null && key.isMarked(type);
    }

    /* ******************* *
     * Image Information related methods *
     * ******************* */

    /**
     * checks if the view contains an compression image that is lossy.
     * 
     * @return true is contains lossy image, false otherwise.
     */
    public boolean isLossy() {
        try {
            IImageInformation imgInfo = view.getImageInformation();
            // A NullPointerException raised while the image information is read is logged and
            // counted as not lossy, so a check on an incomplete view does not fail.
            return imgInfo == null ? false : imgInfo.isLossy();
        } catch (NullPointerException ex) {
            log.error("Error during isLossy check.", ex);
            return false;
        }
    }

    public boolean isVideo() {
    	IFrameObjectData frameData = getFrameData();
    	if(frameData != null){
    		UIDType type = UIDUtilities.getBaseType(frameData.getSOPClassUID());
    		return type == UIDType.Video;
    	}

    	return false;
    }
    
    /**
     * Checks if this VisData refers to a 4D dataset
     * 
     * @return True if VisData belongs to a 4D dataset
     */
    public boolean is4D() {
    	if(getParent() != null){
    		VisDisplayData displayData = getParent();
    		
    		if(displayData != null){
    			IDisplaySet displaySet = getParent().getDisplaySet();
    			return displaySet == null ? false : displaySet.is4D();
    		}
    	}
    	
    	return false;
    }
    
    /**
     * checks if the series contains Secondary Capture information
     * 
     * @return true is contains Secondary Capture information, false otherwise.
     */
    public boolean isSecondaryCapture() {
        // Returns null data when the view has no frame, so this call and the ones below can throw
        // a NullPointerException in that case.
        return getSequenceData().isSecondaryCapture();
    }

    /**
     * Does the dataset already exist on the server (Dicomobject read from the
     * filesystem)
     */
    public boolean isSecondaryCaptureSaved() {
        return getSequenceData().isSecondaryCaptureSaved();
    }

    @Override
    public IImageInformation getImageInformation() {
        return view.getImageInformation();
    }

	public IFrameObjectData getFrameData() {
        return view.getFrameData();
    }

    public ISeriesData getSequenceData() {
    	IFrameObjectData frame = view.getFrameData();
    	if(frame == null) {
    	    log.debug("VisData: getInstanceData() == null");
    		return null;
    	}
    	
    	return frame.getParent();
    }

    public IStudyData getStudyData() {
    	return getSequenceData().getParent();
    }

    public IPatientData getPatientData() {
    	return getStudyData().getParent();
    }

    /**
     * Is data loaded?
     */
    public boolean isLoaded() {
    	return view.isFunctional();
    }

    /**
     * Requests a final load for the images that are given by the display set.
     * This is done to load image information first and to load the other images
     * is a separate step afterwards.
     */
    public void requestFinalLoad() {
    	if(view instanceof ImgView2){
    		((ImgView2)view).requestFinalLoad();
    	}
    }

    void clear() {
        view.cleanUp();
    }

	public void setView(Vis2 v) {
		// onEnterView and onExitView fire only on the change between null and non-null. Replacing
		// one visual with another goes through the else branch, which just swaps the reference
		// without enter or exit calls.
		if (vis == null && v != null) {
			vis = v;

			onEnterView();
		} else if (vis != null && v == null) {
			onExitView();

			vis = null;
		} else {
			vis = v;
		}

		// The view is told about every assignment, including null and replacements.
		if (view != null) {
			view.visSet(v);
		}
	}

	public Vis2 getVisual() {
		return vis;
	}

    public View getView() {
        return view;
    }

    /**
     * This returns the cache image. Use {@link #captureImage()} if the current
     * state of the image is needed (e.g. measurements and such like).
     */
    public BufferedImage getImage() {
    	if(view == null) {
    		return null;
    	}
    	
        return view.getImage();
    }

    /**
     * Gets a possible different image from {@link #getImage()}. Is has to be
     * call this method if the current state of the image is needed (e.g.
     * measurements and such like).
     */
    public BufferedImage captureImage() {
    	if(view == null) {
    		return null;
    	}
    	
    	return view.captureImage();
    }

    public boolean isInView() {
		return vis != null && vis.getWidth() > 0;
    }

	protected void onEnterView() {
		view.onEnterView();
	}

	protected void onExitView() {
		view.onExitView();
    }

    /**
     * sets the bounds of the ImgView. This does not affect the containing visual.
     */
    public void setVisualBounds(int x, int y, int w, int h) {
        view.setBounds(x, y, w, h);
    }

    /**
     * Makes this VisData the last modified. The change is propagated to all
     * Localizers and their Circles. <br>
     * This method does also prevent the <code>LastModified</code> from changing.
     * This happens if the <code>LastModified</code> is changed on
     * <code>OverlayStrips</code> or <code>Snapping</code> zooming/panning These
     * operations are all accompanied with a Timer, which will call this method
     * again, to reset back the <code>LastModified</code>
     */
	public void makeTheLastModified() {
		// This unsynchronized check is a fast exit. The check is repeated inside the lock because
		// the block counter can change between the two checks.
		if (isBlockLastModifiedChange()) {
			return;
		}

		synchronized (VisData.class) {
			if (parent == null || isBlockLastModifiedChange()) {
				return;
			}

			VisData expired = getLastModified();

			VisDisplay2 vd = parent.getVisDisplay();
			// Localizers are not notified and event 53 is not sent while navigation dragging is
			// active. The last modified reference and the display set notification below still
			// update.
			if (!VisDisplay2.isAnyNavigDragActive()) {
				LocalizerManager.notifyAllLocalizers(vd.getData());

				// Event 53 is only sent when this VisData is not already the last modified, so
				// repeated calls, for example from timers, do not resend it. The event goes to
				// listeners through TEventDispatch and is also handled directly by this view.
				if (getLastModified() != this) {

					TEvent e = new TEvent();
					e.id = TEvent.EVENTID_ACTIVE_IMAGE;
					TEventDispatch.sendEvent(e, getView(), TEventDispatch.REGISTERED_LISTENERS);
					getView().handleTEvent(e, getView(), TEventDispatch.REGISTERED_LISTENERS);
				}
			}

            boolean isLastModifiedDisplayChanged = false;
            // A negative stored ID means no display set was recorded, for example after a reset or
            // when the previous last modified had no display set. It is treated as a change, so
            // selection listeners and the patient info are always refreshed then.
            if (lastModifiedDisplaySetID < 0 || getDisplayAndDisplaySetID(parent) != lastModifiedDisplaySetID) {
                isLastModifiedDisplayChanged = true;
            }

            if (isLastModifiedDisplayChanged) {
                // The previous packed ID goes out together with the new parent so listeners can
                // tell which display set lost the last modified role. This has to run before
                // reallySetLastModified overwrites lastModifiedDisplaySetID.
                dsm.notifyLastModifiedChanged(lastModifiedDisplaySetID, parent);
                patientInfoUpdate(this.parent.getDisplaySet());
            }

            /*
             * prevent the view from being set as last modified, if the view has
             * been already the last modified (e.g. if function could be
             * triggered by timer (-> OverlayStrips, Magnification, ...))
             */
            if (expired != null && (expired.getView() == this.getView())) {
				reallySetLastModified(this);
				return;

            } else {
                reallySetLastModified(this);

                IPatientRepresentation currentPatient = DataSelectionManager.getInstance().getCurrentPatient();
                // Every display that has data is repainted only when the display set actually
                // changed and the patient has world-to-world transforms. A change of display set
                // alters what the aligned displays show.
                if (isLastModifiedDisplayChanged && currentPatient != null && currentPatient.getPatientData().existsWorldToWorldTransforms()) {
                    // Repaint all visible displays when world alignment relevant series are referencing other series
					for (VisDisplay2 display : JVision2.getMainFrame().getDisplays()) {
						if (display.hasData()) {
							display.repaint();
						}
					}
				}
			}
		}
	}

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean b) {
		setSelected(b, false);
	}

	public void setSelected(boolean selected, boolean doRepaintBorder) {
		boolean prevSelectedState = isSelected;

		isSelected = selected;

		if (doRepaintBorder && isInView() && prevSelectedState != isSelected) {
			getVisual().repaintBorder();
        }
    }

	public void paintForVisual() {
		if (getVisual() == null) {
			return;
		}

		getVisual().paintNow();
    }

    /*
     * This method manages TEvents triggered during windowing. Events carrying
     * flag 0x100 are handled only by the view of the last modified VisData and
     * are not propagated to other views, even when synchronized. This way the
     * magnified display is the only one to be windowed.
     */
    void windowingValues(WindowValue window, int eventFlag, Object eventSource) {
        TEvent te = new TEvent();
        te.id = TEvent.EVENTID_VISUAL_TF_SPEC;
        te.interactionModifier = TEvent.ACTION_END;
        te.source = eventSource;

        // With flag 0x100 set, only the last modified VisData handles the window event itself, and
        // it does not dispatch it. Any other VisData falls through to normal dispatch with the
        // flag still set.
        if ((eventFlag & TEventDispatch.LASTMODIFIED_VISUAL) != 0) {
            VisData lastMod = VisData.getLastModified();
            if (this == lastMod) {
                view.handleTEvent(te, window, eventFlag);
                return;
            }
        }
        
        if (parent.getVisDisplay().isSynchronized() && SyncOptionsActionProvider.SyncOption.WINDOW_LEVEL.isSelected()) {
            // The extra flags are only added when the display is synchronized and window/level
            // sync is selected. In that case the event is sent globally rather than only to this
            // display's visual.
            eventFlag |= 0x28;
            TEventDispatch.sendEvent(te, window, eventFlag);
        } else {
            VisDisplay2 vd = parent.getVisDisplay();
            TEventDispatch.sendEventToVis(vd, te, window, eventFlag);
        }
    }

    @Override
    public void handleTEvent(TEvent e, Object o, int flags) {
        switch (e.id) {
            // Event 102 only tells the visual that its data changed. It is not forwarded to the
            // view. Every other event id goes to the view.
            case TEvent.EVENTID_RENDERER_PROVIDES_NEW_HR :
					if (getVisual() != null) {
						getVisual().onDataChanged();
                }

                break;

            default :
                view.handleTEvent(e, o, flags);
        }
    }

	/**
	 * The first call creates a one-shot timer and later calls restart it. The stop sign therefore
	 * stays until timerStopSignDelay milliseconds after the most recent call.
	 */
	synchronized void showStopSign() {
		if (timerStopSign == null) {
			timerStopSign = new Timer(timerStopSignDelay, this);
			timerStopSign.setRepeats(false);

			timerStopSign.start();
		} else {
			timerStopSign.restart();
		}

		if (getVisual() != null) {
			getVisual().paintNow();
        }
    }

	@Override
    public synchronized void actionPerformed(ActionEvent e) {
		// Only this object's own stop-sign timer is acted on. Setting the field to null is what
		// makes isStopSignTimerRunning return false, and the repaint then removes the stop sign.
		if (e.getSource() == timerStopSign) {
			timerStopSign.stop();
			timerStopSign = null;

			if (getVisual() != null) {
				getVisual().paintNow();
            }
        }
    }

	public synchronized boolean isStopSignTimerRunning() {
        return timerStopSign != null;
    }

	/**
     * @return true, if this image is the first in the current series.
     */
	public boolean isFirstInParent() {
    	return this == parent.getFirstVis();
    }

    /**
     * @return true, if this image is the last in the current series.
     */
	public boolean isLastInParent() {
    	return this == parent.getLastVis();
    }

	public boolean isCorrectlyOriented() {
		IImageState imageState = view.getImageState();
		if (imageState != null) {
			Matrix2d transform = imageState.getTransform();

			// A missing image state or transform counts as correctly oriented.
			return transform == null ? true : transform.isIdentity();
		} else {
			return true;
		}
	}

    /**
     * This method renders an {@link VisData} object into a {@link BufferedImage} object of
     * the defined width and height
     *
     * @param width of the {@link BufferedImage}
     * @param height of the {@link BufferedImage}
     * @param overlayBurnMode defines which kind of overlays should be considered
     * @return the rendered image
     */
    public BufferedImage renderVisData(int width, int height, View.OverlayMode overlayBurnMode) {
        BufferedImage bi = null;
        bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

        Vis2.print(this, bi.getGraphics(), width, height, overlayBurnMode);

        return bi;
    }

    /**
     * Checks whether the image object represents an loaded image or not
     * 
     * @return the completeness of the {@link View}
     */
    public boolean isImageAvailable() {
        // Views that are not ImgView2 always count as available.
        return !(view instanceof ImgView2) || ((ImgView2) view).isComplete();
    }
    
	/**
	 * This method saves a display state, that can be applied later to one or multiple images
	 * 
	 * @param displayState
	 */
	public void saveDisplayState( DisplayState displayState ) {
		EnumSet<View.CAPTURE_STATES> capture = getView().captureStates();
        IPresentationStateProvider presentationStateProvider = getView().getPresentationStateProvider(
            PresentationStateType.HANGING_PROTOCOL_CAPTURE);

		IPresentationState presState = null;
		if (presentationStateProvider != null) {
			presState = presentationStateProvider.getPresentationState(capture);
		}

		Renderer renderer = getView().getRenderer();
		boolean isViewportCenterCaptured = false;
		if (capture.contains(View.CAPTURE_STATES.ZOOM_PAN) && renderer instanceof IRDCRenderer) {
			IRDCRenderer rdcRenderer = (IRDCRenderer) renderer;
			AreaFitHandler areaFitHandler = rdcRenderer.getAreaFitHandler();
			if (areaFitHandler != null) {
				if (areaFitHandler instanceof FullVisualFitHandler) {
                    displayState.setZoomMode(ZoomMode.NORMAL);
					FullVisualFitHandler fitHandler = (FullVisualFitHandler) areaFitHandler;
					DoubleDimension defaultDisplayedAreaSize = rdcRenderer.getDefaultDisplayedAreaSize();

					double magnificationRatio;
					if (defaultDisplayedAreaSize != null && fitHandler.hasDisplayedAreaSize(defaultDisplayedAreaSize)) {
						// Zero is stored as the magnification ratio when the fit handler still
						// shows the renderer's default displayed area. Any other value is the
						// inverse of the smaller displayed-area side. Example: an area of 200 x
						// 400 gives 1/200 = 0.005.
						magnificationRatio = 0;
					} else {
						DoubleDimension dim = fitHandler.getDisplayedAreaSize();
						magnificationRatio = 1.0 / Math.min(dim.width, dim.height);
					}

					displayState.setMagnificationRatio(magnificationRatio);

				} else if (areaFitHandler instanceof PixelIdentityFitHandler) {
                    displayState.setZoomMode(ZoomMode.PIXELIDENTITY);
					displayState.setMagnificationRatio(((PixelIdentityFitHandler)areaFitHandler).getZoomFactor());

				} else if (areaFitHandler instanceof TrueSizeFitHandler) {
                    displayState.setZoomMode(ZoomMode.TRUESIZE);
				}

				AreaFitHandler.ViewportCenterAlignmentX vpCenterAlignmentX = areaFitHandler
                    .getViewportCenterAlignmentX();
				// The horizontal alignment is only written when it differs from CENTER, so the
				// display state's own default is kept otherwise.
				if(vpCenterAlignmentX != AreaFitHandler.ViewportCenterAlignmentX.CENTER) {
					displayState.setViewPortCenterAlignmentX(vpCenterAlignmentX);
				}
			}

			ImageDef imageDef = rdcRenderer.getActiveImageDef();
			if (imageDef != null) {
				final Vector2d vpc;
				// When transformation is captured too, the viewport center is taken after the
				// transformation and copied into a new vector, so the center matches the stored
				// flip and rotation.
				if (capture.contains(View.CAPTURE_STATES.TRANSFORMATION)) {
					vpc = new Vector2d(imageDef.getTransformedViewportCenter());
				} else {
					vpc = imageDef.getViewportCenter();
				}

				displayState.setViewPortCenter(vpc.x, vpc.y);
				isViewportCenterCaptured = true;
			}

		}

		if (capture.contains(View.CAPTURE_STATES.TRANSFORMATION)) {
			// The spatial transformation from the presentation state is only used when the view
			// itself could not capture one.
			boolean isCaptured = getView().captureSpatialTransformation(displayState, isViewportCenterCaptured);
			if (!isCaptured && presState != null) {
				SpatialTransformationModule spatialTransformationModule = presState.createSpatialTransformationModule();
				displayState.setImageHorizontalFlip(spatialTransformationModule.getImageHorizontalFlip() == YN.Yes);
				displayState.setImageRotation(spatialTransformationModule.getImageRotation());
			}
		}

		if (capture.contains(View.CAPTURE_STATES.WINDOW_LEVEL)) {
			if (presState != null) {
				IVOILUT voiLut = presState.getVOILUT(true);

				if (voiLut != null && voiLut.hasWindow()) {
					displayState.setWindowCenter(voiLut.getWindowCenter());
					displayState.setWindowWidth(voiLut.getWindowWidth());
				}
			}

			InversionState inversionState = getInversionState();
			// UNDEFINED leaves the invert setting of the display state untouched. Only a known
			// state is written.
			if (inversionState != InversionState.UNDEFINED) {
				displayState.setImageInvert(inversionState == InversionState.INVERTED);
            }
        }

		if (capture.contains(View.CAPTURE_STATES.FILTER) && renderer instanceof ImageFilterNode) {
			displayState.setFilterName(((ImageFilterNode) renderer).getFilterName());
		}

	}

	public enum InversionState {
		NOT_INVERTED, INVERTED, UNDEFINED;

		static InversionState valueOf(boolean isInverted) {
			return isInverted ? INVERTED : NOT_INVERTED;
		}

	}

	InversionState getInversionState() {
		if (!(view instanceof ImgView2)) {
			return InversionState.UNDEFINED;
		}

		WindowHandlerBase windowHandler = ((ImgView2) view).getWindowHandler();
		Renderer renderer = view.getRenderer();

	// The user inversion of the grayscale transform wins over the RGB renderer flag. When neither
	// is available, the result is NOT_INVERTED rather than UNDEFINED, so only views that are not
	// ImgView2 report UNDEFINED.
	if (windowHandler != null && windowHandler.getGSTS() != null) {
			return InversionState.valueOf(windowHandler.getGSTS().getUserInversion());

	} else if (renderer instanceof RDCRendererRGB) {
			return InversionState.valueOf(((RDCRendererRGB) renderer).isInverted());
	}

		log.debug("Could not get invert information. Setting invert flag to false...");
		return InversionState.NOT_INVERTED;
    }

}
