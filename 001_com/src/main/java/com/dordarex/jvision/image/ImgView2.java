/*
 * Shows one image frame inside a layered view and tracks how far it has loaded, using an integer
 * state that goes from empty to complete, failed or destroyed. Frame data reaches frameAvailable
 * either straight from addData or later through the frame-listener callback. That call builds the
 * renderer tree, value mappings, the demographic mapping, the localizer and provider overlays,
 * then schedules sendEarlyEvents, which marks the view complete. Until then, finished interaction
 * events and presentation states are queued in two parallel lists guarded by the view's monitor,
 * and they are replayed in order once. The class also swaps in a rotating renderer and manages the
 * magnifier, the mini localizer and picture-in-picture through events dispatched to the display.
 */
package com.dordarex.jvision.image;

import com.renvorio.hap.pacs.data.valuemapping.IValueMappingFactory;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.util.ImageUtils;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.config.ConfigUtils;
import com.renvorio.pacs.impaxee.data.fetcher.FetcherUtils;
import com.renvorio.pacs.impaxee.data.fetcher.IFetcher;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.impaxee.livesync.ILiveSyncPosition;
import com.renvorio.pacs.impaxee.livesync.ILiveSyncView;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeActionProvider;
import com.renvorio.pacs.impaxee.presentationstate.IPresentationState;
import com.renvorio.pacs.impaxee.rotation.FreeRotationAngle;
import com.renvorio.pacs.impaxee.rotation.FreeRotationRenderer;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationStateSource;
import com.renvorio.pacs.listtext.dicomobject.presentation.ILUTContainer;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameListener;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.RawDataContainer;
import com.dordarex.gui.util.TIcon;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.event.ZoomParameter;
import com.dordarex.jvision.image.fithandler.AreaFitHandler;
import com.dordarex.jvision.image.fithandler.ImageDef;
import com.dordarex.jvision.image.fithandler.SpacingDef;
import com.dordarex.jvision.image.fithandler.ViewportDefinition;
import com.dordarex.jvision.info.IMutableImageState;
import com.dordarex.jvision.info.ImageState;
import com.dordarex.jvision.main.DisplaySetEvaluable;
import com.dordarex.jvision.overlay.LeftMarkerPolygonOverlay;
import com.dordarex.jvision.overlay.Localizer;
import com.dordarex.jvision.overlay.LocalizerHighlight;
import com.dordarex.jvision.overlay.LocalizerLineOverlay;
import com.dordarex.jvision.overlay.MagnifierOverlay;
import com.dordarex.jvision.overlay.MagnifyingGlassOverlay2;
import com.dordarex.jvision.overlay.MiniLocalizerOverlay;
import com.dordarex.jvision.overlay.OrientationMapping2D;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.OverlayConfig;
import com.dordarex.jvision.overlay.PictureInPictureOverlay;
import com.dordarex.jvision.overlay.PictureInPictureOverlaySyncData;
import com.dordarex.jvision.overlay.PointOverlay;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.overlay.RightMarkerPolygonOverlay;
import com.dordarex.jvision.overlay.RulerMapping;
import com.dordarex.jvision.overlay.StatisticsPresentationObject;
import com.dordarex.jvision.overlay.demographics.Mapping;
import com.dordarex.jvision.overlay.demographics.MappingFactory;
import com.dordarex.jvision.overlay.localizer.ActiveLocalizerHandler;
import com.dordarex.jvision.overlay.localizer.DisplayLocalizerInfo;
import com.dordarex.jvision.overlay.localizer.LocalizerFactory;
import com.dordarex.jvision.overlay.localizer.LocalizerManager;
import com.dordarex.jvision.overlay.localizer.MiniLocalizerSyncData;
import com.dordarex.jvision.overlay.provider.IOverlayProvider;
import com.dordarex.jvision.overlay.provider.OverlayProviderFactory;
import com.dordarex.jvision.overlay.statistics.OverlayStatisticsAction;
import com.dordarex.jvision.renderer.IRDCRenderer;
import com.dordarex.jvision.renderer.IntermediateNode;
import com.dordarex.jvision.renderer.RDCRenderer;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.renderer.ResultCacheNode;
import com.dordarex.jvision.toptoolbar.FilterActions;
import com.dordarex.jvision.toptoolbar.MagnifierAction;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplayData;
import com.dordarex.jvision.vis.VisHRSet;
import com.dordarex.jvision.vis.VisHRSetDefault;
import com.dordarex.jvision.vis.VisMouseHandler;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.message.Message;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Layered view for a single frame: as an IFrameListener it receives fetcher callbacks in
 * frameAvailable, and as an ILiveSyncView it adds and removes live-sync point overlays as ordinary
 * overlays.
 */
public class ImgView2 extends LayeredView implements IFrameListener, ILiveSyncView{
	
	private static final ALogger log = ALogger.getLogger(ImgView2.class);
	
	
	/**
	 * Image classes for which canHaveLocalizer reports true; a view of any other class is treated
	 * as unable to show a localizer.
	 */
	public static final EnumSet<IImageInformation.ImageClass> LOCALIZER_IMAGE_CLASSES = EnumSet.of(
			IImageInformation.ImageClass.CT,
			IImageInformation.ImageClass.MR,
			IImageInformation.ImageClass.OPT2D);

	
	/**
	 * Shared by all views and obtained once when the class loads; requestFinalLoad uses it to
	 * raise a frame's fetch priority.
	 */
	private static final IFetcher fetcher = DataManager.getInstance().getFetcher();

	
	/**
	 * Select-on-load expression, read once from configuration when the class loads and evaluated
	 * per frame in isSelectOnLoadAndHavingDisplay.
	 */
	private static final String SELECTION_CONDITION
		= Config.impaxee.jvision.AUTO.SelectOnLoadCondition.get();

	/**
	 * Its selected state decides whether a newly created MR localizer starts visible, both in
	 * initLocalizer and in setLocalizer.
	 */
	private static PAction localizerMRDisplay = PActionRegistry.getAction("LOCALIZER_CALCULATION");
	
	/**
	 * When the configured condition is exactly "1==1", every view selects by default and the
	 * expression is never evaluated.
	 */
	private static final boolean SELECTED_BY_DEFAULT = SELECTION_CONDITION.equals("1==1");


	private static final TIcon videoIcon = new TIcon("/icons/VideoPlayPoster.gif");
	private static final TIcon USVolumeIcon = new TIcon("/icons/USVolumePoster.png");
	
	/**
	 * Load states are compared with < and >, so their order matters: anything below ST_COMPLETE
	 * counts as still loading, while ST_DESTROYED and ST_FAILED sit above complete, so a check
	 * such as state > ST_COMPLETE catches both.
	 */
	protected static final int ST_EMPTY = 0;
	protected static final int ST_POSTER = 1;
	protected static final int ST_COMPLETE = 4;
	protected static final int ST_DESTROYED = 5;
	
	protected static final int ST_FAILED = 6;
	
	/**
	 * Written from the loading path and from event-thread code; where a race matters, the value is
	 * checked again inside synchronized(this).
	 */
	protected int state = ST_EMPTY;

	/**
	 * Root renderer of the tree; initFreeRotation and resetFreeRotation replace it, so do not
	 * cache it across those calls.
	 */
	protected IRDCRenderer renderer;
	
	/**
	 * Localizer overlay, created lazily by initLocalizer, toggleMiniLocalizer or setLocalizer;
	 * null while the view has none.
	 */
	private Localizer topo;

	/**
	 * Non-null only while the picture-in-picture overlay is shown; removeOverlay resets it to null
	 * when that overlay is removed.
	 */
	private PictureInPictureOverlay pip;
	
	/**
	 * Non-null exactly while the magnifier is active; addingHRsAllowed and actionFinished change
	 * their behaviour based on it.
	 */
	protected MagnifierOverlay magnifyingGlass = null;
	
	/**
	 * Parallel lists: payload i belongs to event i, and a queued presentation state gets a null
	 * payload to keep the indexes aligned. sendEarlyEvents sets earlyEvents to null when it runs,
	 * and a null earlyEvents means nothing is queued any more.
	 */
	private List<IEarlyEvent> earlyEvents = new ArrayList<IEarlyEvent> (5);
	private List<Object> earlyPayloads = new ArrayList<Object> (5);
	
	/**
	 * Set by the first frameAvailable call; a later call with the same frame data takes the path
	 * that replaces lossy pixel data.
	 */
	private volatile boolean frameAlreadyAdded = false;
	
	
	/**
	 * Queue entry for a presentation state source that arrived before loading completed; replay
	 * tells it apart from a queued TEvent because isPresentationState returns true.
	 */
	private static class EarlyPresentationState implements IEarlyEvent {
		
		public final IFramePresentationStateSource presState;
		
		EarlyPresentationState(IFramePresentationStateSource presState) {
			this.presState = presState;
		}
		
		public boolean isPresentationState() {
			return true;
		}
	}
	
	
	/**
	 * The evaluation context combines frame data, display set and this view; the orientation and
	 * ruler overlays are added before any pixel data exists.
	 */
	public ImgView2(IFrameObjectData frameObjectData, IDisplaySet displaySet) {
		super(frameObjectData);
		
		this.evaluationContext = new DisplaySetEvaluable (frameObjectData, displaySet, this);
		addOverlay(new OrientationMapping2D(this));
		
		addOverlay(new RulerMapping(this));
	}


	/**
	 * Marks the view failed so paint draws the failure image; it repaints only when the visual is
	 * in view.
	 */
	@Override
	public void notifyHasError(String reason) {
		this.state = ST_FAILED;
		invalidate();
		if (vis!=null && vis.isInView()) {
			repaint();		
		}
	}

	
	
	/**
	 * If raw data already exists, the frame is shown at once; when lossy prefetching is on and
	 * this data is still being lossy-prefetched, the view also registers as a listener so a later
	 * callback can swap in the final data. Without raw data, only the listener is registered, and
	 * frameAvailable runs when the callback arrives.
	 */
	protected void addData(IFrameObjectData fod) {
		if (fod.getRawDataContainer() != null) {
			if(DataManager.isLossyPrefetchingEnabled() && fod.isBeingLossyPrefetched()) {
				this.frameAvailable(fod, null);
				fod.addListener(this);
			} else {
				this.frameAvailable(fod, null);
			}			
		} else {
			fod.addListener(this);
		}
	}

	
	/**
	 * True at once for the "1==1" shortcut; otherwise the configured condition is evaluated, and
	 * that requires a display.
	 */
	protected boolean isSelectedByDefault() {
		boolean select = SELECTED_BY_DEFAULT;
		
		if(!select) {
			select = isSelectOnLoadAndHavingDisplay(getFrameData());
		}
		
		return select;
	}
	
	private void initDefaultSelection() {
		if (vis!=null) {
			vis.setSelected(isSelectedByDefault(), true);
		}
	}			
	

	@Override
	public void init() {
	}
	
	/**
	 * frameData must be set before addData, because frameAvailable compares the incoming object
	 * with it to detect a repeat delivery.
	 */
	@Override
	public void setVis(VisData visData) {
		super.setVis(visData);
		this.frameData = visData.getFrameData();
		addData(visData.getFrameData());
		initDefaultSelection();
	}
	
	/**
	 * When a magnifier is active, it is re-enabled on the new visual at the current mouse
	 * position, or at (0,0) if that position is unknown.
	 */
	@Override
	public void visSet(Vis2 vis2) {
		super.visSet(vis2);

		if ( vis2 != null && magnifyingGlass != null) {
			int x = 0;
			int y = 0;
			
			if (vis2.getMouseHandler() != null && vis2.getMouseHandler().getMousePosition() != null) {
				x = vis2.getMouseHandler().getMousePosition().x;
				y = vis2.getMouseHandler().getMousePosition().y;
			} 
			
			enableMagnifyingGlassInternal(x, y);

		}
		
	}
	
	private boolean isSelectOnLoadAndHavingDisplay(IFrameObjectData frameObjectData) {
		return getDisplay() != null && ConfigUtils.evaluate(SELECTION_CONDITION, frameObjectData, Config.impaxee.jvision.AUTO.SelectOnLoadCondition.getKey());
	}

	@Override
	public void reset() {
	}

	
	/**
	 * True once frame data exists and the state is past empty; failed and destroyed count as
	 * functional because their values are higher.
	 */
	@Override
	public boolean isFunctional() {
		if (frameData==null) {
			return false;
		}
		return (state > ST_EMPTY);
	}
	

	public boolean canHaveLocalizer() {
		IImageInformation.ImageClass clazz = getImageInformation().getImageClass();
		return ImgView2.LOCALIZER_IMAGE_CLASSES.contains(clazz);
	}
	

	public boolean isLocalizerEnabled() {
		return (topo != null && topo.isVisible());		
	}
	

	/**
	 * Refuses with an info message when the plugin is unsupported, or when switching on during
	 * free rotation; switching off is allowed even while rotated. If no localizer exists, a hidden
	 * one is created first, then the mini flag is flipped and the change is broadcast.
	 */
	public void toggleMiniLocalizer() {
		if (!isMiniLocalizerSupportedForCurrentPlugin()) {
			String pluginName = getVis().getParent().getPlugin().getDescription();
			log.debug("Mini localizer not supported for current plugin: " + pluginName);
			com.dordarex.util.message.Message.info(
				Messages.getString("ImgView2.MiniLocalizerNotSupported.Title"), 
				MessageFormat.format(Messages.getString("ImgView2.MiniLocalizerNotSupportedForPlugin.Message"), pluginName));
			return;
		} else if (!isMiniLocalizerEnabled() && isFreeRotationActive()) {
			log.debug("Mini localizer not supported while free rotation is active");
			com.dordarex.util.message.Message.info(
				Messages.getString("ImgView2.MiniLocalizerNotSupported.Title"), 
				Messages.getString("FreeRotation.MiniLocalizerNotSupported.Message"));
			return;

		}
		
		if (topo == null) {
			ActiveLocalizerHandler handler = new ActiveLocalizerHandler(this);
			Localizer topogramm = new Localizer(handler, this.getImageInformation(), this.getDisplayData().getDisplaySetID());
			
			// Hidden so that only the mini localizer appears, not the full localizer overlay.
			topogramm.setVisible(false);

			activateLocalizer(topogramm);
		}
		
		topo.setMiniLocalizer(!topo.isMiniLocalizer());

		TEvent te = new TEvent();
		te.source = this;
		te.id = TEvent.EVENTID_OVERLAY_MINILOCALIZER;
		
		// Receiving views get a cached snapshot of this view's paint tree, wrapped in a
		// ResultCacheNode, rather than the live tree.
		Renderer r = new ResultCacheNode(super.renderert.getPaintRoot().clone());
		MiniLocalizerSyncData obj = new MiniLocalizerSyncData(r, topo);

		TEventDispatch.sendEvent(te, obj, 36);
	}
	
	/**
	 * Sends the toggle to the whole display: a fresh sync-data payload when no overlay exists asks
	 * every view to create one, and a null payload asks them to remove it; handleTEvent implements
	 * both cases.
	 */
	public void togglePictureInPicture() {
		if (!isPictureInPictureSupportedForCurrentPlugin()) {
			String pluginName = getVis().getParent().getPlugin().getDescription();
			log.debug("Picture-in-picture overlay not supported for current plugin: " + pluginName);
			com.dordarex.util.message.Message.info(
				Messages.getString("ImgView2.PictureInPictureNotSupported.Title"), 
				MessageFormat.format(Messages.getString("ImgView2.PictureInPictureNotSupportedForPlugin.Message"), pluginName));
			return;
		} else if (isFreeRotationActive()) {
			log.debug("Picture-in-picture overlay not supported while free rotation is active");
			com.dordarex.util.message.Message.info(
				Messages.getString("ImgView2.PictureInPictureNotSupported.Title"), 
				Messages.getString("FreeRotation.PictureInPictureNotSupported.Message"));
			return;
		}
		
		TEvent te = new TEvent();
		te.source = this;
		te.id = TEvent.EVENTID_OVERLAY_PICTURE_IN_PICTURE;
		
		Object payload;
		if (pip == null) {
			payload = new PictureInPictureOverlaySyncData();
		} else {
			payload = null;
		}

		TEventDispatch.sendEvent(getDisplay(), te, payload, false);
	}
	
	
	/**
	 * Subclass hook; this class supports picture-in-picture for every plugin.
	 */
	protected boolean isPictureInPictureSupportedForCurrentPlugin() {
		return true;
	}

	
	/**
	 * Subclass hook; this class supports the mini localizer for every plugin.
	 */
	protected boolean isMiniLocalizerSupportedForCurrentPlugin() {
		return true;
	}
	

	public boolean isMiniLocalizerEnabled() {
		if (topo == null) {
			return false;
		}
		
		return topo.isMiniLocalizer();
	}
	

	/**
	 * Returns an icon image for video and ultrasound-volume SOP classes, and null for every other
	 * class.
	 */
	@Override
	protected BufferedImage getPoster() {
		Image image = null;
		
		UIDType type = UIDUtilities.getBaseType(frameData.getSOPClassUID());
		if (type==UIDType.Video) {
			image = videoIcon.getImage();
		} else if (type==UIDType.USVolume) {
			image = USVolumeIcon.getImage();
		}
		
		if (image != null) {
			return ImageUtils.toBufferedImage(image);
		}
		
		
		return null;
	}

	/**
	 * The created renderer gets node ID 1 and becomes the tree root; if createRenderer returns
	 * null, both the field and the tree root are left as they were.
	 */
	protected void addToRendererTree(IFrameObjectData fod, boolean replacingLossy, String id) {
		renderer = createRenderer(fod, replacingLossy);
		
		if(renderer != null) {
			renderer.setNodeID(1);
			renderer.setBorderLockMode(false);
			renderert.setRoot((Renderer) renderer, this);
		}
	}
	
	
	/**
	 * The second argument passed to RDCRenderer.createRenderer is the negation of replacingLossy.
	 */
	protected RDCRenderer createRenderer(IFrameObjectData fod, boolean replacingLossy) {
		return RDCRenderer.createRenderer(fod, !replacingLossy, ZoomMode.NORMAL);
	}
	
	protected void initMapping(IEvaluationContext evCont) {
		Mapping map = MappingFactory.getMapping(evCont, false);
		setMapping(map);
		addOverlay(map);
	}

	
	/**
	 * Does nothing once failed. Otherwise it creates or refreshes the demographic mapping, sizes
	 * it to the canvas, creates the localizer once, and schedules sendEarlyEvents through
	 * EventUtil.invoke; the state only becomes complete when that scheduled call runs. Any
	 * exception here marks the view failed.
	 */
	private void initInternal() {
		if (state == ST_FAILED)
			return;
		
		try {
			if (getMapping() == null) {
				if (evaluationContext == null) {
					log.error("evaluation context null");
				}
				initMapping(evaluationContext);
			}
			else {
				getMapping().updateContent(getEvaluationContext(), true, true);
			}
			getMapping().setSize(getcwidth(), getcheight(), super.getImageState());
			
			if (topo == null) {
				initLocalizer();
			}
	
			EventUtil.invoke(this::sendEarlyEvents);
		}
		catch (Exception e) {
			log.error("Load failed", e);
			state = ST_FAILED;
		}
	}	

	
	/**
	 * Runs under the view's monitor. The state is set to complete before replaying, so
	 * handleTEvent calls made during the replay are handled instead of being queued again. The
	 * lists are detached and nulled first, then replayed in arrival order. For example, a queue of
	 * [presentation state, window event] applies the state and then handles the window event with
	 * its payload. A later call finds earlyEvents null and only completes and repaints.
	 */
	private void sendEarlyEvents() {
		synchronized (this) {
			if (earlyEvents != null) {
				state = ST_COMPLETE;
				if (!earlyEvents.isEmpty()) {
					List<IEarlyEvent> copy = this.earlyEvents;
					List<Object> copyPayload = this.earlyPayloads;
					this.earlyEvents = null;
					this.earlyPayloads = null;
					int i=0;
					// Replay runs with global enabling switched off; each event's exception is
					// caught inside the loop, so the call that switches it back on is reached.
					setGlobalEnabled(false);
					while(i<copy.size()) {
						try {
							Object payload = copyPayload.get(i);
							IEarlyEvent earlyEvent = copy.get(i);
							i++;
							
							if (earlyEvent.isPresentationState()) {
								EarlyPresentationState eps = (EarlyPresentationState) earlyEvent;
								applyPresentationStateGeneral(eps.presState);
							}
							else {
								TEvent ee = (TEvent) earlyEvent;
								handleTEvent(ee, payload, 0);
							}
						}
						catch (Exception e) {
							log.error("Error applying presentation state/early event.", e);
						}
					}
					setGlobalEnabled(true);
				}
				else {
					// With nothing queued, only the event list is dropped; the payload list is
					// left in place.
					earlyEvents = null;
				}
			}					
			else {
				state = ST_COMPLETE;				
			}

			// Canvas-dependent state is recomputed now that the state is complete, and the view
			// repaints only if it is visible.
			canvasSizeChanged();
			invalidate();
			if (vis!=null && vis.isInView()) {
				repaint();
			}
			
			actionFinished(false);
		}
	}
	

	/**
	 * The first delivery, or a delivery of a different object, builds the view normally. A repeat
	 * delivery of the same frameData is handled as follows: while still loading it only reruns
	 * initInternal and returns false; it returns false if there is no renderer data or the new
	 * data is still lossy prefetch data; otherwise it captures the current presentation states for
	 * reuse. The method returns isInView on success and true when the view is destroyed or loading
	 * fails.
	 */
	public boolean frameAvailable(IFrameObjectData obj, String id) {
		
		IPresentationState ps = null;
		IFramePresentationState fps=null;

		synchronized (this) {
			if (obj != frameData || !frameAlreadyAdded) {
				frameAlreadyAdded = true;
			}
			else if (!allowInstanceDataTwiceInRendererTree()) {
				if (state < ST_COMPLETE) {
					initInternal();
					return false;
				} 
				
				if (renderer == null || renderer.getRawDataContainer() == null) {
					return false;	
				}
				
				if (FetcherUtils.isLossyPrefetchData(obj.getRawDataContainer().getPixelDataFrame())) {
					return false;
				}
				
				// The presentation state is captured for the current canvas size, and ps != null
				// later tells addToRendererTree that lossy data is being replaced.
				ps = renderer.getPresentationState(cwidth, cheight);
				fps = renderer.getCurrentFramePresentationState();
			}
		}

		// A destroyed view builds nothing and reports the delivery as handled.
		if (state == ST_DESTROYED) {
			return true;
		}

		try {
			// Image information without render data is rebuilt from the main frame's DICOM object;
			// if that fails it is only logged, and loading continues.
			if (!obj.getImageInformation().containsRenderInformation()) {
				try {
					log.debug("Fixing ImageInformation.");
					obj.getImageInformation().reinit(obj.getMainFrame().getDicomObject());
				}
				catch (Exception e) {
					log.error("Error fixing ImageInformation.", e);
				}
			}
			
			addToRendererTree(obj, (ps != null), id);

			initValueMapping();

			initInternal();
			
			initOverlays();
			
			// The captured state is reapplied to the new renderer, combined with the frame's own
			// presentation state.
			if(ps != null) {
				applyPresentationState(renderer, new LossyFramePresentationState(ps, fps, obj.getFramePresentationState()));
			}
			
			return isInView();
		} catch (Exception ex) {
			log.error("Load failed", ex);
			state = ST_FAILED;
			return true;
		}
	}
	


	/**
	 * Asks every registered provider for overlays; EVENTID_OVERLAY_PROVIDER_ADDED calls the
	 * per-provider version for providers that arrive later.
	 */
	private void initOverlays() {
		Collection<IOverlayProvider> extendedOverlayProviders = OverlayProviderFactory.getInstance().getOverlayProviders();
		
		for (IOverlayProvider overlayProvider : extendedOverlayProviders) {
			initOverlays(overlayProvider);
		}
		
	}


	private void initOverlays(IOverlayProvider overlayProvider) {
		Collection<Overlay> toAdd = overlayProvider.createOverlays(this);
		// A provider may return null, which adds nothing.
		if (toAdd!=null) {
			for (Overlay overlay: toAdd) {
				addOverlay(overlay);
			}
		}
	}
	
	
	
	protected void initValueMapping() {
		if (renderer != null) {
			renderer.initValueMappings(getDisplay());
		}
	}


	/**
	 * Subclass hook; with false, a second delivery of the same frame is treated as a
	 * lossy-to-final replacement instead of a second renderer.
	 */
	protected boolean allowInstanceDataTwiceInRendererTree() {
		return false;
	}

	
	/**
	 * The overlays the renderer returns for the presentation state are added to this view, then
	 * the mapping is updated.
	 */
	private void applyPresentationStateToRendererAndAddOverlaysToView(
			IRDCRenderer rdcRenderer, IFramePresentationState fps) {

		List<PresentationObject> presObjs = rdcRenderer.applyPresentationState(fps);
		for(Overlay po : presObjs) {
			addOverlay(po);
		}
		updateMapping(false);
	}
	


	/**
	 * Does nothing unless the tree root is an IRDCRenderer; the frame state is resolved from the
	 * source, using the root's frame data and pixel frame.
	 */
	private void applyPresentationStateGeneral(IFramePresentationStateSource	fpss) {
		Renderer r = this.getRenderer();
		if (r instanceof IRDCRenderer) {
			IRDCRenderer rdcRenderer = (IRDCRenderer) r;							
			IFrameObjectData fod = rdcRenderer.getFrameObjectData();				
			IPixelDataFrame<?> pixelDataFrame = rdcRenderer.getRawDataContainer().getPixelDataFrame();

			IFramePresentationState fps = getPresentationState(fpss, fod, pixelDataFrame);
			applyPresentationState(rdcRenderer, fps);
		}
	}

	
	/**
	 * A null state clears the renderer's presentation state. If the state carries free rotation
	 * and initFreeRotation succeeds, the renderer may have just been replaced, so the field is
	 * used instead of the argument.
	 */
	private void applyPresentationState(IRDCRenderer rdcRenderer, IFramePresentationState fps) {
		if (fps == null) {
			rdcRenderer.clearPresentationState(null);
			
		} else {
			SpatialTransformationModule spatialTransformation = fps.getSpatialTransformation();
			if (spatialTransformation != null && spatialTransformation.hasFreeRotation() && initFreeRotation()) {
				rdcRenderer = renderer;
			}
			
			applyPresentationStateToRendererAndAddOverlaysToView(rdcRenderer, fps);
		}
		
		invalidate();
		repaint();
		
	}

	/**
	 * A null source is ignored. While loading, the state is checked again under the monitor
	 * because sendEarlyEvents may complete in between; if it is still loading, the source is
	 * queued with a null payload, otherwise it is applied at once.
	 */
	@Override
	public void applyPresentationState(IFramePresentationStateSource fpss) {
		if (fpss != null) {
			if (state < ST_COMPLETE) {
				synchronized (this) {
					if (state < ST_COMPLETE) {
						earlyEvents.add(new EarlyPresentationState(fpss));
						earlyPayloads.add(null);
					}
					else {
						applyPresentationStateGeneral(fpss);
					}
				}				
			}
			else {
				applyPresentationStateGeneral(fpss);
			}
		}
	}


	/**
	 * Uses the source's state for this SOP instance and frame when the source exists and returns
	 * one; otherwise it falls back to the state the main frame supplies for the same frame number.
	 */
	private IFramePresentationState getPresentationState(IFramePresentationStateSource presentationStateSource,
			IFrameObjectData fod, IPixelDataFrame<?> pixelDataFrame) {

		int frameNumber = fod.getFrameNumber();

		IFramePresentationState fps = null;
		if (presentationStateSource != null) {

			fps = presentationStateSource.getFramePresentationState(fod.getSOPInstanceUID(),
					fod.getDicomObject(), frameNumber, pixelDataFrame);
		}
		
		if (fps == null) {
			fps = fod.getMainFrame().getFramePresentationState(
					frameNumber, pixelDataFrame);
		}
		return fps;
	}

	
	
	/**
	 * ROIs are allowed only in the complete state, not while loading, failed or destroyed.
	 */
	@Override
	public boolean allowROIs() {
		return state == ST_COMPLETE ? true : false;
	}

	/**
	 * Does nothing once complete or beyond; it raises the fetch priority only for a frame whose
	 * loading has not started yet.
	 */
	@Override
	public void requestFinalLoad() {
		if (state >= ST_COMPLETE)
			return;

		if (!frameData.isStartedBeingLoaded()) {
			fetcher.changeToHigherPriority(frameData, (byte) 0);
		}
	}
	

	/**
	 * The localizer and its highlight are both added as global overlays and linked to each other;
	 * topo is assigned last.
	 */
	private void activateLocalizer(Localizer topogramm) {
		addGlobalOverlay(topogramm);
		LocalizerHighlight topoHighlight = new LocalizerHighlight(topogramm);
		topogramm.setLocalizerHighlight(topoHighlight);

		addGlobalOverlay(topoHighlight);
		topo = topogramm;
		
	}


	/**
	 * No handler from the factory means no localizer. An MR localizer starts hidden unless the
	 * calculation action is selected. A failure is logged as a warning and leaves topo null, so
	 * initInternal tries again the next time it runs.
	 */
	protected void initLocalizer() {
		IImageInformation imageInfo = this.frameData.getImageInformation(); 
		
		ActiveLocalizerHandler localizer = LocalizerFactory.getHandler(imageInfo, this);

		try {
			if (localizer != null) {
				Localizer topogram = new Localizer(localizer, imageInfo, getVis().getParent().getDisplaySetID());
				if (imageInfo.getImageClass() == IImageInformation.ImageClass.MR && !localizerMRDisplay.isSelected()) {
					topogram.setVisible(false);
				}
				activateLocalizer(topogram);
			}
		} catch (Exception ex) {
			log.warn("Incomplete or missing localizer data. Omitting.", ex);
		}
	}

	
	/**
	 * True for every state past poster, which includes failed and destroyed.
	 */
	public boolean isFetchingFinal() {
		return state > ST_POSTER;
	}


	
	@Override
	protected void paintPosterImpl(Graphics graphics, boolean scaleImage) {
		if (state == ST_FAILED) {
			paintFailed((Graphics2D)graphics, cwidth, cheight);
		} else {
			super.paintPosterImpl(graphics, scaleImage);
		}

	}


	/**
	 * Fills the canvas black and centres failIcon in a square of at most 256 pixels. For an
	 * 800x600 canvas, the side is min(800,600)=600, which is over 256, so sf=2.34375 and both
	 * sides become 256, drawn at ((800-256)/2, (600-256)/2) = (272,172). A 100x300 canvas gets
	 * 100x100 at (0,100).
	 */
	private void paintFailed(Graphics2D graphics, int width, int height) {
		graphics.setColor(Color.black);
		graphics.fillRect(0, 0, width, height);
	    int iwidth = Math.min(width, height);
	    int iheight = iwidth;

	    if(iwidth>256){
	      double sf = (double)iwidth / 256.0;
	      iwidth = 256;
	      iheight = (int)((double)iheight/sf);
	    } 
	    if(iheight>256){
	      double sf = (double)iheight / 256.0;
	      iheight = 256;
	      iwidth = (int)((double)iwidth/sf);
	    }
	    int ix = (width-iwidth) / 2;
	    int iy = (height-iheight) / 2;
		graphics.drawImage(failIcon, ix, iy, iwidth, iheight, null);
		
	}
	private void paintFailed(RGBBufferedImageHolder bi, int width, int height) {
		paintFailed(bi.graphics, width, height);
	}


	/**
	 * Posted to the event queue; if the view is still not complete when it runs, frameData is
	 * delivered again. Because of frameAlreadyAdded, that repeat delivery normally just reruns
	 * initInternal.
	 */
	private void reinitFrame() {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (state >= ST_COMPLETE) return;
				
				frameAvailable(frameData, null);

				log.error("STATE: " + state);
				invalidate();
				repaint();
			}
		});	
	}
	
	
	/**
	 * If the view is still loading but raw data has arrived, a reinit is scheduled. A failed view
	 * paints the failure image; a loading view or an empty tree paints nothing.
	 */
	@Override
	public void paint(RGBBufferedImageHolder bi) {
		
		if (state < ST_COMPLETE && frameData.getRawDataContainer() != null) {
			
			EventUtil.invokeSynchronous( new Runnable () {

				@Override
				public void run() {
					if (state < ST_COMPLETE) {
						reinitFrame();
					}
				}} );
		}
			
		if (state == ST_FAILED) {
			paintFailed(bi, cwidth, cheight);
			return;
		}
		
		if (state < ST_COMPLETE) {
			return;
		}
		
		if (renderert.getRoot() == null) {
			return;
		} else {

			// The view's invalid flag is merged into the holder before super paints and is cleared
			// only at the end; the early returns leave it set for the next full paint.
			bi.imgInvalid |= imgInvalid;
			super.paint(bi);

			// Draws three short parallel diagonals at the bottom centre as a marker for an enabled
			// localizer: with a 400x300 canvas, lx=195 and ly=282, and the last line ends at
			// y=300.
			if (isLocalizerEnabled()) {
				int lx=cwidth / 2 - 5; 
				int ly = cheight - 18;

				bi.graphics.setColor(OverlayConfig.mappingColor);

				bi.graphics.drawLine(lx, ly, lx + 10, ly + 10);
				bi.graphics.drawLine(lx, ly + 4, lx + 10, ly + 14);
				bi.graphics.drawLine(lx, ly + 8, lx + 10, ly + 18);

			}
		}
	
	
		imgInvalid = false;

	}
		

	/**
	 * The state is set first, so a frameAvailable running at the same time returns early and
	 * handleTEvent ignores events, since destroyed is above complete.
	 */
	@Override
	public void cleanUp() {
		state = ST_DESTROYED;
		super.cleanUp();
		renderer = null;
		topo = null;
		pip = null;			
	}

	@Override
	public void actionStarted(ViewEventHandler ve) {
		super.actionStarted(ve);
	}
	
	
	/**
	 * While the magnifier is active, super is not called. Instead the background is locked again,
	 * excluding the magnifier, and the field is null during that call so code reached from
	 * lockBackground sees no active magnifier.
	 */
	@Override
	public void actionFinished(ViewEventHandler ve) {
		if (magnifyingGlass != null) {
			MagnifierOverlay lg = magnifyingGlass;
			magnifyingGlass = null;
			
			Collection<Overlay> excl = new HashSet<Overlay>();
			excl.add(lg);
			
			lockBackground(true, excl);
			magnifyingGlass = lg;
		} else {
			super.actionFinished(ve);
		}
	}


	/**
	 * Bounds of exactly 1x1 are skipped; otherwise a copy of the bounds travels with a
	 * size-being-changed event.
	 */
	@Override
	protected void beforeCanvasSizeChanged() {
		Rectangle bounds = this.getBounds();
		if (bounds.width != 1 || bounds.height != 1) {
			handleTEvent(new TEvent(TEvent.EVENTID_CANVAS_SIZE_BEING_CHANGED), new Rectangle (bounds), 0);
		}
	}
	
	
	/**
	 * From poster up to complete, this resizes the mapping, flags it for update on the next paint,
	 * resizes the localizer, invalidates the picture-in-picture renderer and refreshes
	 * presentation objects. In the poster state only the mapping is resized; empty, failed and
	 * destroyed views do nothing.
	 */
	@Override
	public void onCanvasSizeChanged(boolean trueChange) {
		
		int width = getcwidth();
		int height = getcheight();
		
		if (state > ST_POSTER && state <= ST_COMPLETE) {
			try {
				if (getMapping() != null) {
					getMapping().setSize(width, height, null);
				}
				
				updateMappingOnPaint = true;

				if (topo!=null) {
					topo.setSize(width, height, renderert.getImageState());
				}

				if (pip != null) {
					pip.getRendererRef().invalidate();
				}

				refreshPresentationObjects();

				invalidate();
				
			
			} catch (Exception e) {
				log.error("ex in state "+state, e);
			}
		} else if (state == ST_POSTER) {
			if (getMapping() != null) {
				getMapping().setSize(width, height, null);
			}
		} 
		
	}

	
	
	/**
	 * Before completion, callers get the default image state instead of the renderer tree's state.
	 */
	public IMutableImageState getImageState() {
		return (state >= ST_COMPLETE) ? renderert.getImageState() : ImageState.getDefaultImageState();
	}
	

	public RawDataContainer getRawDataContainer() {
		return frameData.getRawDataContainer();
	}
	
	
	/**
	 * The statistics action is added only if it is enabled and at least one statistics object is
	 * usable; the list is copied first so the list from super is not changed, and the stream is
	 * closed by try-with-resources.
	 */
	@Override
	public List<PAction> getMenuEntries() {
		List<PAction> result = super.getMenuEntries();
		OverlayStatisticsAction action = new OverlayStatisticsAction();

		if (action.isEnabled(getVis())) {
			try (Stream<StatisticsPresentationObject> stream =
					getOverlayStream(StatisticsPresentationObject.class)) {
				if (stream.anyMatch(StatisticsPresentationObject::isUsableForStatisticsDiagram)) {
					result = new ArrayList<>(result);
					result.add(action);
				}
			}
		}
		
		return result;
	}


	/**
	 * Only when super accepts entering the view does it turn on the globally enabled magnifier and
	 * notify localizers about this view.
	 */
	@Override
	public boolean onEnterView()
	{
		boolean result = super.onEnterView();
		
		if (result)
		{
			if(MagnifierAction.isMagnifierEnabled())
			{
				enableMagnifyingGlass();	
			}
			
			if(topo != null)
			{
				LocalizerManager.notifyLocalizersOfView(this);
			}
		}
		
		return result;
	}

	
	/**
	 * The magnifier is removed only if the cursor is still inside the view.
	 */
	@Override
	public void onExitView() {
		super.onExitView();

		if(isMagnifierOn())
		{
			disableMagnifyingGlass(true);
		}
		
		if(topo != null)
		{
			topo.exitView();
		}

	}


	@Override
	public String getVisualType() {
		return "IMAGE";
	}


	/**
	 * Delegates to the event root when there is one; otherwise it reuses an old set of type "DEF"
	 * or creates a default set.
	 */
	@Override
	public VisHRSet getHRSet(VisHRSet oldset, Vis2 vis2) {
		if (renderert.getEventRoot() != null) {
			return renderert.getEventRoot().getHRSet(oldset, vis2, this);
		} 
		
		if (oldset != null && oldset.getType().equals("DEF"))
			return oldset;
		
		return new VisHRSetDefault(vis2);
	}	
	
	
	public Renderer getRenderer() {
		return renderert.getRoot();
	}
	
	
	public void localizerHandleUpdate(VisDisplayData activeDisplay, DisplayLocalizerInfo.ParallelityCheckResult result) {
		if (topo!=null) {
			topo.handleUpdate (activeDisplay, result, this);
		}
	}
	
	@Override
	public void handleTEvent(TEvent event, Object payload, int destinationNodeID) {
		 
		if (state < ST_COMPLETE) {
			// events arriving before loading completed are queued; if loading completed meanwhile, the event is handled directly
			boolean completedMeanwhile = false;
			// Only ACTION_END events are considered for queuing; any other event that arrives
			// before completion is dropped. Hot-region-entered and repaint events are dropped even
			// at action end. A zoom payload is wrapped in EarlyZoomParameter before it is queued.
			if (event.interactionModifier == TEvent.ACTION_END) {
				synchronized (this) {
					if (state >= ST_COMPLETE) {
						completedMeanwhile = true;
					} else if (event.id != TEvent.EVENTID_HOTREGION_ENTERED && event.id != TEvent.EVENTID_VISUAL_REPAINT) {
						if (event.id == TEvent.EVENTID_VISUAL_ZOOM && payload instanceof ZoomParameter) {
							payload = new EarlyZoomParameter((ZoomParameter)payload, this);
						}
						earlyEvents.add(event);
						earlyPayloads.add(payload);
					}
				}				
			}
			if (!completedMeanwhile) {
				return;
			}
		}
		
		// Failed and destroyed views ignore every event.
		if (state > ST_COMPLETE) {
			return;
		}
		
		switch (event.id) {
		
		case TEvent.EVENTID_OVERLAY_MINILOCALIZER :
		{
			
			// The payload carries the localizer of the view that toggled; if it yields no line for
			// this image, nothing is added or removed, but the view still repaints.
			Localizer mlTopo = ((MiniLocalizerSyncData)payload).localizer;
			
			LocalizerLineOverlay line = mlTopo.getImageRepresentation(this.frameData.getImageInformation());
			
			if (line != null) {
				if(mlTopo.isMiniLocalizer()) {
					if (isFreeRotationActive()) {
						log.warn("Mini localizer not supported while free rotation is active");
						break;
					}
					
					// Switching on is skipped during free rotation. The display-wide sync data
					// comes from the manager, and if it has no renderer snapshot yet, one is taken
					// from the source view's paint tree when that view is a LayeredView.
					MiniLocalizerSyncData mlsd = LocalizerManager.getMiniLocalizerSyncData(getDisplay(), (MiniLocalizerSyncData) payload);
					
					if(mlsd.renderer == null && mlsd.localizer.getView() instanceof LayeredView) {
						LayeredView lv = (LayeredView) mlsd.localizer.getView();
						Renderer r = new ResultCacheNode(lv.renderert.getPaintRoot().clone());
						mlsd.renderer = r;
					}
					
					Overlay ovl = new MiniLocalizerOverlay(mlsd, line);
					
					addGlobalOverlay(ovl, 0);
				} else {
					// Switching off removes only the mini localizer overlays that belong to the
					// payload's localizer, so overlays from other localizers stay.
					for(MiniLocalizerOverlay mlo : Overlay.filter(MiniLocalizerOverlay.class, super.getOverlays())) {
						if(((MiniLocalizerSyncData) payload).localizer == mlo.getSync().localizer)
							removeOverlay(mlo);
					}
				}
			}
			
			invalidate();
			repaint();
			
			break;
		}
		
		case TEvent.EVENTID_IMAGE_SPACING_CHANGED: 
		{
			// The spacing is ignored unless it belongs to this image state. The screen pixel size
			// is set, cached overlay values are reset and overlays are repainted into the current
			// image before the renderer sees the event; the image state is then marked updated
			// again.
			SpacingDef sd = (SpacingDef)payload;
			if (!getImageState().spacingDefs().contains(sd)) {
				break;
			}
			getImageState().setScreenPixelSize(sd.getDataPixelSizeX(), sd.getDataPixelSizeY());
			
			resetOverlayCachedValues();
			getImageState().updated();					
			RGBBufferedImageHolder bih = getImageReference();
			if (bih != null) {
				paintOverlays(bih);
			}
			if (getRenderer() != null) {
				getRenderer().handleTEvent(event, payload, destinationNodeID, this);
			}
			
			getImageState().updated();
			refresh();
			invalidate();
			repaint();
			break;
		}
	
		case TEvent.EVENTID_FORCE_COLORPALETTE: 
		{
			// Applies only to images with a palette colour LUT; the Boolean payload is passed to
			// setForceLUT and the modified state is reapplied.
			if (hasColorPalette()) {
				IFramePresentationState ifps = this.renderer.getCurrentFramePresentationState();
				Boolean b = (Boolean) payload;
				ifps.setForceLUT(b);
				applyPresentationStateToRendererAndAddOverlaysToView(renderer, ifps );
				
				invalidate();
				repaint();
			}
			break;
		}
		
		case TEvent.EVENTID_LOCALIZER_TOGGLE:
			setLocalizer((Localizer.LocalizerState) payload);
			break;
		case TEvent.EVENTID_OVERLAY_PICTURE_IN_PICTURE:
			// A non-null payload builds the overlay from a clone of the leaf RDCRenderer, with the
			// zoom reset and the viewport centred; invalidation and repaint are deferred through
			// EventUtil.invoke. A null payload removes the overlay.
			if (payload != null) {
				IRDCRenderer leafRenderer = getLeafRDC();
				if (leafRenderer instanceof RDCRenderer) {
					RDCRenderer rdcRenderer = (RDCRenderer) leafRenderer;

					RDCRenderer pipRenderer = rdcRenderer.clone();
					pipRenderer.getAreaFitHandler().resetZoomFactor();
					pipRenderer.getAreaFitHandler().setViewportCenterAlignmentX(AreaFitHandler.ViewportCenterAlignmentX.CENTER);
					ImageDef imagedef = pipRenderer.getActiveImageDef();
					imagedef.resetTransformedViewportCenter();					
					
					pip = new PictureInPictureOverlay(pipRenderer, this, rdcRenderer, (PictureInPictureOverlaySyncData)payload);
					this.addGlobalOverlay(pip);
					EventUtil.invoke(new Runnable() {
						@Override
						public void run() {
							pip.getRendererRef().invalidate();
							repaint();
						}
					});
				} else {
					log.warn("Creating picture-in-picture overlay not possible for current renderer: " + leafRenderer);
				}
			} else {
				this.removeOverlay(pip);
				pip = null;
			}
			
			invalidate();
			repaint();
			
			break;
			
		case TEvent.EVENTID_VALUE_MAPPING_CHANGED:
			applyValueMapping((IValueMappingFactory) payload, renderer);
			break;
			
		case TEvent.EVENTID_OVERLAY_PROVIDER_ADDED:
			initOverlays((IOverlayProvider) payload);
			invalidate();
			repaint();
			break;
		
		case TEvent.EVENTID_VISUAL_ROTATE_ARBITRARY:
			handleFreeRotationChange((FreeRotationAngle) payload);
			break;
			
		case TEvent.EVENTID_VISUAL_WINDOW_SUV:
			handleSUVWindowEvent(event, payload, destinationNodeID, getWindowHandler());
			break;
			
		default:
			
			// Reset events also undo free rotation before normal handling.
			if (event.id==TEvent.EVENTID_VISUAL_RESET_ALL 
				|| event.id==TEvent.EVENTID_VISUAL_RESET_TRANSFORMATION) {
				resetFreeRotation();
			}

			if (magnifyingGlass != null) {
				// When the magnifier consumes an event, the method returns before
				// picture-in-picture propagation and before super.
				if (magnifyingGlass.handleTEvent(event, payload, destinationNodeID, this)) {
					return;
				}
			}
			
			if(pip != null) {
				pip.propagateTEvent(event, payload, destinationNodeID, this);
			}
			
			// Viewport definitions are filled with this view's canvas size before super handles
			// them.
			if (payload instanceof ViewportDefinition) {
				((ViewportDefinition)payload).cwidth = this.getcwidth();
				((ViewportDefinition)payload).cheight = this.getcheight();
			}
						
			super.handleTEvent(event, payload, destinationNodeID);
			break;
		}
	}

	
	public void handleFreeRotationStart() {
		initFreeRotation();
	}
	
	public void handleFreeRotationProgress(FreeRotationAngle angle) {
		handleFreeRotationChange(angle);
	}
	
	/**
	 * After applying the angle locally, the angle read back from the rotating renderer is
	 * broadcast to the display; a null angle is broadcast as null, which makes receivers reset
	 * rotation.
	 */
	public void handleFreeRotationEnd(FreeRotationAngle angle) {
		handleFreeRotationChange(angle);

		TEvent event = new TEvent(TEvent.EVENTID_VISUAL_ROTATE_ARBITRARY);
		event.source = this;
		
		TEventDispatch.sendEvent(getDisplay(), event,
				angle == null ? null : FreeRotationAngle.create((FreeRotationRenderer) renderer), false );
	}

	/**
	 * A null angle resets rotation; otherwise rotation is started if allowed, and the angle is
	 * applied. When rotation is not allowed, it returns without repainting.
	 */
	private void handleFreeRotationChange(FreeRotationAngle angle) {
		if (angle == null) {
			resetFreeRotation();
		} else if (!initFreeRotation()) {
			log.warn("Free rotation currently not supported for this view: " + this);
			return;
		} else {
			((FreeRotationRenderer) renderer).applyRotation(angle);
		}
		
		invalidate();
		repaint();
	}

	private boolean isFreeRotationActive() {
		return renderer instanceof FreeRotationRenderer;
	}
	
	/**
	 * Free rotation is allowed only when the display data exists and its plugin is the default
	 * plugin.
	 */
	private boolean isFreeRotationAllowed() {
		VisDisplayData data = getDisplayData();
		return data != null && data.getPlugin().isDefaultPlugin();
	}
	
	/**
	 * Returns true whenever rotation is allowed, including when it is already active.
	 * Picture-in-picture is toggled off first (the toggle sends a null payload because pip is
	 * set), then the current renderer, cast to RDCRenderer, is wrapped for the current canvas
	 * size.
	 */
	private boolean initFreeRotation() {
		if (!isFreeRotationAllowed()) {
			return false;
		}
		
		if (!isFreeRotationActive()) {
			if (pip != null) {
				log.debug("Deactivating picture-in-picture overlay for free rotation");
				togglePictureInPicture();
			}
			
			replaceRenderer(new FreeRotationRenderer((RDCRenderer) renderer, cwidth, cheight));
		}
		return true;
	}

	private void resetFreeRotation() {
		if (isFreeRotationActive()) {
			replaceRenderer(renderer.disableFreeRotation());
		}
	}
	
	/**
	 * The new renderer takes over the old node ID so that events addressed by ID still reach the
	 * root.
	 */
	private void replaceRenderer(IRDCRenderer newRenderer) {
		newRenderer.setNodeID(((Renderer) renderer).getNodeID());
		renderer = newRenderer;
		renderert.setRoot((Renderer) renderer, this);		
	}
	
	/**
	 * Filters are denied while the image is freely rotated.
	 */
	@Override
	public FilterActions.FilterApplicability getFilterApplicability() {
		if (isFreeRotationActive()) {
			return FilterActions.FilterApplicability.deny(Messages.getString("FilterApplicability.DeniedForRotatedImages"));
		}
		return super.getFilterApplicability();
	}


	/**
	 * The parameter named state shadows the load-state field. An existing localizer only has its
	 * visibility updated; a new one is created only when the state is forced and a display exists,
	 * and an MR ForceOn still respects the calculation action.
	 */
	public void setLocalizer(Localizer.LocalizerState state) {
		VisDisplayData display = getDisplayData();

		if(topo != null) {
			if(topo.isVisible() != state.isVisible()) {
				topo.setVisible(state.isVisible());
			}
		} else if(state.isForced() && display != null) {
			ActiveLocalizerHandler handler = new ActiveLocalizerHandler(this);
			Localizer topogramm = new Localizer(handler, this.getImageInformation(), display.getDisplaySetID());
			if(state == Localizer.LocalizerState.ForceOn && this.getImageInformation().getImageClass() == IImageInformation.ImageClass.MR
				&& !localizerMRDisplay.isSelected()) {
				topogramm.setVisible(false);
			}
			
			activateLocalizer(topogramm);
		}
		
		invalidate();
		if(isInView()) {
			repaint();
		}
	}	
	
	/**
	 * Image coordinates are truncated toward zero and then shifted by one: 0.7 becomes 1, 12.3
	 * becomes 13, and -0.5 also becomes 1.
	 */
	public int[] getImageCoordsAtScreenPosition(int xc, int yc) {
		double[] screenCoords = new double[] {xc, yc};
		double[] imageCoords = new double[2];
		
		this.getImageState().screenToImage(screenCoords, imageCoords, null);
		
		int imgX = (int)(imageCoords[0]) + 1;
		int imgY = (int)(imageCoords[1]) + 1;
		return new int[] { imgX, imgY};
	}
	
	
	/**
	 * Upper window edge (centre + width/2) as a percentage of the logical maximum; null when the
	 * window handler is not a WindowHandlerNuk.
	 */
	private String getWindowNukMaxAsString() {
		if (getWindowHandler() instanceof WindowHandlerNuk) {
			return getPercentageOfMaxString(getWindowHandler(), 
					getWindowHandler().getCenter() + getWindowHandler().getWidth()/2.0);
		} else {
			return null;
		}
		
	}

	/**
	 * Lower window edge (centre - width/2), formatted the same way as the upper edge.
	 */
	private String getWindowNukMinAsString() {
		if (getWindowHandler() instanceof WindowHandlerNuk) {
			return getPercentageOfMaxString(getWindowHandler(), 
				getWindowHandler().getCenter() - getWindowHandler().getWidth()/2.0);
		} else {
			return null;
		}
	}
	
	
	/**
	 * The histogram maximum is converted to logical units, and the value is expressed as a
	 * percentage of it: with a logical maximum of 200, a value of 150 gives "75.0". A negative
	 * percentage, or NaN from a zero maximum and zero value, returns "-".
	 */
	private String getPercentageOfMaxString(
			WindowHandlerBase wh, double value) {
		DecimalFormat f = new DecimalFormat("#0.0");
		double dataMax = renderer.getRawDataContainer().getHistogram().getMax();
		double logicalMax = wh.dataToLogical(dataMax);
		double percentage = 100.0 * value / logicalMax;
		return percentage >= 0 ? String.valueOf(f.format(percentage)) : "-" ;
	}
	
	/**
	 * Reports only the X zoom factor; it is null when there is no leaf renderer or fit handler, or
	 * when the factor is NaN.
	 */
	private Double getZoomFactor() {
		IRDCRenderer r = getLeafRDC();
		if (r == null) {
			return null;
		}
		AreaFitHandler fitHandler = r.getAreaFitHandler();
		if (fitHandler == null) {
			return null;
		}
		double zf = fitHandler.getAbsoluteZoomFactorX();
		if (Double.isNaN(zf)) {
			return null;
		}
		else {
			return zf;
		}
	}
	
	/**
	 * Window tags are resolved here only when a window handler exists; otherwise they, and any
	 * unknown tag, fall through to super.
	 */
	@Override
	public Object resolveString(String tag) {
		WindowHandlerBase windowHandler = getWindowHandler();
		if (windowHandler != null) {
			if (tag.equals("WINDOW_CENTER")) {
				return windowHandler.getCenter();
			} else if (tag.equals("WINDOW_WIDTH")) {
				return windowHandler.getWidth();
			} else if (tag.equals("WINDOW_NUK_MAX")) {
				return getWindowNukMaxAsString();
			} else if (tag.equals("WINDOW_NUK_MIN")) {
				return getWindowNukMinAsString();
			}
		}

		if (tag.equals("ZOOM_FACTOR")) {
			return getZoomFactor();
		}
		
		return super.resolveString(tag);
	}
	
	
	@Override
	public boolean handleMouseEvent(MouseEvent e) {
		
		// A mouse move while the magnifier is active only moves the magnifier and returns false
		// without calling super; enter and exit turn the magnifier on or off and then continue to
		// super.
		switch (e.getID()) {
		case MouseEvent.MOUSE_MOVED:
			if (magnifyingGlass != null) {
				magnifyingGlass.setLocation(e.getX(), e.getY());
				repaint();
				return false;
			}
			break;
			
		case MouseEvent.MOUSE_ENTERED:
			if (MagnifierAction.isMagnifierEnabled()) {
				enableMagnifyingGlassInternal(e.getX(), e.getY());
			}
			break;
			
		case MouseEvent.MOUSE_EXITED: 
			if (magnifyingGlass != null) {
				disableMagnifyingGlass();
			}
			break;
		default:
			break;
		}

		return super.handleMouseEvent(e);
	} 

	
	@Override
	public boolean isSliceThroughHotRegionSupported() {
		return true;
	}

	@Override
	public boolean addingHRsAllowed() {
		// Hot regions may not be added while the magnifier is active.
		return magnifyingGlass == null;
	}

	
	/**
	 * The global pointer position is converted to vis-view coordinates before the magnifier is
	 * placed.
	 */
	public void enableMagnifyingGlass() {
		Point p = java.awt.MouseInfo.getPointerInfo().getLocation();
		SwingUtilities.convertPointFromScreen(p, getVisView());
		
		enableMagnifyingGlassInternal(p.x , p.y);
	}
	
	/**
	 * Needs a paint root and a cursor inside the view. It switches to normal mouse mode, creates
	 * the overlay once from the paint root and a cloned tree, replaces the cursor, removes hot
	 * regions and re-locks the background without the magnifier. The overlay is then placed one
	 * pixel off, repainted and moved to the real position.
	 */
	protected void enableMagnifyingGlassInternal(int x, int y) {
		if (renderert.getPaintRoot() == null) {
			return;	
		}
			
		if(isCursorInView()) {
			PActionRegistry.getAction(MouseModeActionProvider.NORMAL_MOUSE_MODE).perform(null);
			
			if (magnifyingGlass == null) {
				magnifyingGlass = new MagnifyingGlassOverlay2(renderert.getPaintRoot(), renderert.cloneTree());
				addOverlay(magnifyingGlass);
				magnifyingGlass.setOwner(this);
			}
			
			Image img = (new ImageIcon("")).getImage();
			
		    Cursor c = Toolkit.getDefaultToolkit().createCustomCursor(
		    img, 
		    new Point(16, 16), 
		    "invisible");
		    
		    VisMouseHandler visMouseHandler = getVis().getVisual().getMouseHandler();
		    visMouseHandler.setCursor(c);
		    
		    Collection<Overlay> excl = new HashSet<Overlay>();
		    excl.add(magnifyingGlass); 
		    
		    getVis().getVisual().removeHRs();
		    
		    lockBackground(false);
		    lockBackground(true, excl);
	
			
			magnifyingGlass.setLocation(x - 1, y - 1);
		    repaint();	
			magnifyingGlass.setLocation(x, y);
		    
		    
		    repaint();
		}

	}
	

	
	public void disableMagnifyingGlass() {
		disableMagnifyingGlass(false);
	}

	/**
	 * With checkCursorInView false, it always runs. A failure while restoring the mouse-mode
	 * cursor is only logged. The field is cleared before actionFinished, so that call takes the
	 * super path; the background is then unlocked and hot regions are restored.
	 */
	private void disableMagnifyingGlass(boolean checkCursorInView) {
		if(( checkCursorInView == false) || (isCursorInView()))
		{
			try {
				if(getDisplayData() != null) {
					Cursor mouseModeInfoCursor = getDisplayData().getDisplayPlugin().getMouseModeInfo().getCursor(getVis().getVisual()); 
					
					VisMouseHandler visMouseHandler = getVis().getVisual().getMouseHandler();
					visMouseHandler.setCursor(mouseModeInfoCursor);
					
				}
			}catch(Exception e) {
				log.warn("Error on magnifier disable",e);
			}
			
			removeOverlay(magnifyingGlass);
		    magnifyingGlass = null;
	
		    canvasSizeChanged();
		    actionFinished(null);
	
		    lockBackground(false);
	
	
		    if (getVis() != null) {
		    	getVis().getVisual().addHRs();
		    }
		    
		    
			repaint();
		}
	}	
	
	
	@Override
	public boolean startRectangleZoom() {
		return renderer.startRectangleZoom();
	}


	/**
	 * Compares the global pointer position with the vis view's rectangle in screen coordinates;
	 * false when there is no vis view.
	 */
	private boolean isCursorInView()
	{
		if (getVisView() == null) {
			return false;
		}
		
		Point mouseLocation = java.awt.MouseInfo.getPointerInfo().getLocation();

		Point topLeft = new Point(0, 0);
		
		SwingUtilities.convertPointToScreen(topLeft, getVisView());
		
		Rectangle visLocation = new Rectangle(topLeft, getVisView().getBounds().getSize());
		
		return visLocation.contains(mouseLocation);
	}

	
	/**
	 * Only a real size change while the magnifier is active re-locks the background; the field is
	 * cleared during the lock calls and restored afterwards, as in actionFinished.
	 */
	@Override
	public void setBounds(int x, int y, int w, int h) {
		int cw = getBounds().width;
		int ch = getBounds().height;
		super.setBounds(x, y, w, h);

		if ((cw != getBounds().width) || (ch != getBounds().height)) {
			if (magnifyingGlass != null) {
				MagnifierOverlay lg = magnifyingGlass;
				magnifyingGlass = null;
				lockBackground(false);
				Collection<Overlay> excl = new HashSet<Overlay>();
				excl.add(lg);
				lockBackground(true, excl);
				magnifyingGlass = lg;
			}
		}
	}

	public void applyLUT() {
		invalidate();
		repaint();
	}	
	
	
	/**
	 * Uses the paint root if it is an RDC renderer; otherwise it follows the first child of each
	 * intermediate node, so each intermediate node on that path must have at least one child.
	 * Returns null when the end node is not an RDC renderer.
	 */
	protected IRDCRenderer getLeafRDC() {
		if (renderert == null)
			return null;
		
		Renderer r = renderert.getPaintRoot();
		if (r instanceof IRDCRenderer) {
			return (IRDCRenderer) r;
		}
		
		while (r instanceof IntermediateNode) {
			r = ((IntermediateNode) r).getChildren().get(0);
		}
		
		return (r instanceof IRDCRenderer) ? (IRDCRenderer) r : null;
	}
	
	public WindowHandlerBase getWindowHandler() {
		IRDCRenderer r = getLeafRDC();
		if (r != null) {
			return r.getWindowHandler();
		}
		return null;
	}
	
	/**
	 * The calibration data, derived with the given scale factor, is sent through the renderer tree
	 * first, then size-dependent state, overlay caches and the onCalibration hook are updated
	 * before overlays are painted into the current image reference.
	 */
	public void setCalibration(double dicomOverlayScaleFactor, ICalibrationData dicomLenght) {

		getImageState().updated();
		
		TEvent te = new TEvent();
		te.id = TEvent.EVENTID_CALIBRATE_PIXELSIZE;
		te.source = null;
		te.destinationNodeID = 0;
		renderert.handleTEvent(te, dicomLenght.getCalibrationData(dicomOverlayScaleFactor), 0, this);

		onCanvasSizeChanged(true);
		
		resetOverlayCachedValues();
		onCalibration();
		invalidate();
		repaint();
		
		getRenderer().paintOverlays(this.getImageReference(), null, false);
		paintOverlays(this.getImageReference());
	}

	/**
	 * Subclass hook called after recalibration; empty here.
	 */
	protected void onCalibration() {
	}



	/**
	 * Adding a left or right marker polygon overlay also triggers
	 * MouseModeActionProvider.handleEscape.
	 */
	@Override
	public void addOverlay(Overlay o) {
		super.addOverlay(o);
		if(o instanceof LeftMarkerPolygonOverlay || o instanceof RightMarkerPolygonOverlay) {
			MouseModeActionProvider.handleEscape();
		}
	}
	

	@Override
	public void addLiveSyncOverlay(PointOverlay overlay) {
		addOverlay(overlay);
	}
	
	/**
	 * Removing the picture-in-picture overlay through any path also clears pip.
	 */
	@Override
	public void removeOverlay(Overlay o) {
		super.removeOverlay(o);
		if(o == pip) {
			pip = null;
		}
	}
	
	
	@Override
	public void removeLiveSyncOverlay(PointOverlay overlay) {
		removeOverlay(overlay);
	}

	@Override
	public boolean isLiveSyncOverlayReuseEnabled(
			ILiveSyncPosition newPosition) {
		return true;
	}
	

	public boolean isMagnifierOn() 
	{
		return (magnifyingGlass != null);
	}

	public MagnifierOverlay getMagnifier(){
		return magnifyingGlass;
	}
	
	/**
	 * Before a renderer exists, the first queued presentation state is wrapped for this frame's
	 * SOP instance and frame number; it returns null if none is queued or the queue has already
	 * been replayed.
	 */
	public IFramePresentationState getCurrentFramePresentationState() {
		if (renderer == null) {
			synchronized (this) {
				if (earlyEvents != null) {
					IFramePresentationState fps=null;
					for (IEarlyEvent ee: earlyEvents) {
						if (ee.isPresentationState()) {
							fps = new FakePresentationState(
									((EarlyPresentationState)ee).presState,
					                frameData.getSOPInstanceUID(),
					                frameData.getFrameNumber()
							);
							return fps;
						}
					}
				}
			}
			return null;
		}
		else
			return renderer.getCurrentFramePresentationState();
	}
	

	public boolean hasColorPalette() {
		return ((renderer != null) && (renderer.getImageInformation().hasColorPaletteLUT()));
	}

	/**
	 * Synchronized on the view, like the queue. Once complete or replayed, it returns the
	 * renderer's VOI LUT, or logs and returns null. Otherwise it builds a window handler from the
	 * first queued presentation state, falling back to the image information, replays the queued
	 * window, transfer-function and preset events on it in order, and returns its LUT.
	 */
	@Override
	public synchronized IVOILUT createVOILUTForHijackedPresentationState(boolean isTemporary, IPixelDataFrame<?> pdf) {
		if (state==ST_COMPLETE || earlyEvents == null) {
			if (renderer != null) {
				IPresentationState ps = renderer.getPresentationState();
				if (ps != null) {
					return ps.getVOILUT(isTemporary);
				}
			}
			log.error("Runtime inconsitency");
			return null;
		} else {
			IImageInformation imageInfo = frameData.getImageInformation();
			ILUTContainer fps = imageInfo;
			// Only reached while earlyEvents has not yet been set to null; a view without the
			// list goes down the other branch.
			for (IEarlyEvent ee: earlyEvents) {
				if (ee.isPresentationState()) {
					fps = ((EarlyPresentationState)ee).presState.getFramePresentationState(
							imageInfo.getSOPInstanceUID(), 
							this.getFrameData().getDicomObject(),
							frameData.getFrameNumber(),
							pdf
							);
					break;
				}
			}
			
			WindowHandlerBase windowHandler = WindowHandlerBase.getInstance(
					imageInfo,
					fps,
					imageInfo.isInverse(), imageInfo.isSigned(), null);

			for (int i=0; i<earlyEvents.size(); i++) {
				if (!earlyEvents.get(i).isPresentationState()) {
					TEvent event = (TEvent) earlyEvents.get(i);
					int id = event.id;
					if (id == TEvent.EVENTID_VISUAL_WINDOW
					|| id == TEvent.EVENTID_VISUAL_TF_SPEC
					|| id == TEvent.EVENTID_VISUAL_WINDOW_PRESET) {
						windowHandler.handleTEvent(event, earlyPayloads.get(i), 0, this);
					}
				}
			}
			return windowHandler.getVOILUTForPresentationState(isTemporary);
		}
	}

	/**
	 * True only in the complete state, not when failed or destroyed.
	 */
	public boolean isComplete() {
		return state==ST_COMPLETE;
	}


}
