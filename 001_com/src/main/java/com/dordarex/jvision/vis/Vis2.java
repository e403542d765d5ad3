package com.dordarex.jvision.vis;

import com.renvorio.hap.pacs.data.valuemapping.RealWorldValueMapping;
import com.dordarex.jvision.overlay.OutlineFont;
import com.renvorio.hap.pacs.impaxee.awt.OutlineFontCache;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.base.swing.util.ModifierKeys;
import com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.PerformanceProfiler;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.frameofreference.IWorldToWorldTransform;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IDisplaySetStatusIcon;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.keyimages.IKeyImageInfo;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.renvorio.pacs.impaxee.splitsort.I4DProperties;
import com.renvorio.pacs.jna.wintools.TouchUtils;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.controls.basic.RepaintListener;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorComponent;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.IViewMouseHandler;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.overlay.OverlayFontConfig;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.renderer.IRDCRenderer;
import com.dordarex.jvision.renderer.ImageFilterNode;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.util.message.Message;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.UIManager;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

public class Vis2 extends MultiMonitorComponent implements RepaintListener
{

	private final static ALogger log =   ALogger.getLogger(Vis2.class);  

	/**
	 * Color of the border for not selected visuals.
	 */
	private static final Color COLOR_NOSELECT = new Color (0x303030);
	/**
	 * Color of the border for selected visuals.
	 */
	public static final Color COLOR_SELECT = new Color (0xD0D0D0);
	/**
	 * Color used for the highlighted vis frame.
	 */
	public static final Color COLOR_LASTMODIFIED = new Color (0x39615F);
	/**
	 * Color for filled not selected vis frame.
	 */
	public static final Color COLOR_FILLED = UIManager.getColor("color.secondary.5"); 
	public static final Color LIGHT_BLUE = new Color(209, 220, 240); // deeper but uniform blue
	
	private static IAIconFactory iconFactoryBw = IAIconFactory.createMonochromeIconFactory(22);
	private static IAIconFactory iconFactoryBwScaled = IAIconFactory.createMonochromeIconFactory(66); 

	public static final PIcon ICON_JPEGLOSSY_ORIGINAL = iconFactoryBwScaled.loadIcon("jpeglossy.svg");
	public static final PIcon ICON_SECONDARYCAPTURE_ORIGINAL = iconFactoryBwScaled.loadIcon("seqlabel_secondarycapture.svg");

	private static final PIcon ICON_JPEGLOSSY = iconFactoryBw.loadIcon("jpeglossy.svg");

	private static final PIcon ICON_SECONDARYCAPTURE_UNSAVED = iconFactoryBw.loadIcon("seqlabel_notsaved.svg");
	
	private static final PIcon ICON_SECONDARYCAPTURE_SAVED = iconFactoryBw.loadIcon("seqlabel_secondarycapture.svg");

	private static final PIcon ICON_STOP = iconFactoryBwScaled.loadIcon("stops.svg");
	
	private static final PIcon ICON_INCORRECTLYORIENTED = IAIconFactory.DEFAULT_FACTORY.loadIcon("incorrectlyoriented.svg");
	
	private static final PIcon ICON_REGISTRATION_VERIFIED = IAIconFactory.DEFAULT_FACTORY.loadIcon("RegistrationVerified.svg");
	
	private static final PIcon ICON_REGISTRATION_UNVERIFIED = IAIconFactory.DEFAULT_FACTORY.loadIcon("RegistrationUnverified.svg");
	
	private static final PIcon ICON_EXTERNAL_PRESSTATE = iconFactoryBw.loadIcon("neutral_presstate_hr.svg");

	private static final PIcon ICON_RWVM_AVAILABLE = IAIconFactory.DEFAULT_FACTORY.loadIcon("rwvm_available.svg");
	
	private static final PIcon ICON_RWVM_ACTIVE = IAIconFactory.DEFAULT_FACTORY.loadIcon("rwvm_active.svg");
	
	private static final PIcon ICON_FRAMERATE_WARNING = IAIconFactory.DEFAULT_FACTORY.loadIcon("snail.png");
	
	private static final PIcon ICON_FILTER_ACTIVE = IAIconFactory.DEFAULT_FACTORY.loadIcon("overlay_filter.svg");
	
	private static final PIcon ICON_STATUS_4D_TEMPORAL = iconFactoryBw.loadIcon("hotregion_4d_temporal.svg");

	private static final PIcon ICON_STATUS_4D_SPATIAL = iconFactoryBw.loadIcon("hotregion_4d_spatial.svg");
	
	protected final static boolean whiteBackground = Config.impaxee.jvision.DISPLAY.whiteBackground.get();

	private static final int maxHROutsideWidth = 24;

	private static final int maxHROutsideHeight = 24;
	
	public static volatile boolean countFirstImage = false;

	private static double sliceSkipPerDXRelMinus;

	private static double sliceSkipPerDXRelPlus;

	private static int start4Dindex;

	private static int startIndex;

	private static int sliceCount;

	private static IDisplaySet displaySet;
	
	/**
	 * The buffer and font are per thread because rendering can run on several threads. The 80x32
	 * buffer clips longer text.
	 */
	private static ThreadLocal<Pair<OutlineFont, RGBBufferedImageHolder>> fourDStatusRendering = new ThreadLocal<Pair<OutlineFont, RGBBufferedImageHolder>>() {
		
		protected  Pair<OutlineFont, RGBBufferedImageHolder> initialValue() {
			BufferedImage bufferedImage = new BufferedImage(80, 32, BufferedImage.TYPE_INT_ARGB);
			RGBBufferedImageHolder bufferedImageHolder = new RGBBufferedImageHolder(bufferedImage);
			Graphics g = bufferedImage.getGraphics();
			g.setFont(OverlayFontConfig.displayFont);
			OutlineFont f = new OutlineFontCache(1, LIGHT_BLUE).getOutlineFont(OverlayFontConfig.displayFont, g.getFontMetrics());
			return Pair.of(f, bufferedImageHolder);
		}
	};
	
	/**
	 * The display that opened this vis. 
	 */
	private VisDisplay2 visDisplay;
	
	/**
	 * True if repainting should be ignored (especially for
	 * paint and update operations).
	 */
	private boolean ignorePaint;
		
	private int xPosition; // rendering only - no thread local required
	/**
	 * The zoom rectangle
	 */
	public static final Point zoomRectStartPt = new Point();
	public static final Point zoomRectEndPt = new Point();
	private boolean isZoomRectActive = false; 
		
	/**
	 * A Vis is always connected to a data or is empty.
	 * Currently the image from the base level is used,
	 * if zoom behaviour is done from vis-content level
	 * we should move displays to its level.
	 */
	private VisData data;
	
	/**
	 * The hotregions associated to this visual.
	 */
	private VisHRSet hotRegions;

	/**
	 * The mouse handler that is used to move the Vis and start a context menu.
	 */
	private VisMouseHandler mouseHandler;

		
	/**
	 * true means we are in paint mode to produce clipboard image.
	 */
	private boolean isHRPaintMode = false;


	/**
	 * Will be set to true when hot regions outside should be displayed.
	 */
	private boolean hrInside = true;

	/**
	 * The dimensions for the 4D text rendered below the HotRegion icon.
	 */
	private int fourDtextWidth;
	private int fourDtextHeight;
	
	private Point mousePosition;
		
	/**
	 * Constructor.
	 * @param parent
	 */
	public Vis2(VisDisplay2 parent)
	{
		visDisplay = parent;
		setOpaque(false);
		setLayout(null);
		
		mouseHandler = new VisMouseHandler(this);
	}
	
	/**
	 * Destructor.
	 */
	public void destruct() {
		clear(true);
		mouseHandler.destruct();
		if (hotRegions != null) {
			hotRegions.destroy();
			hotRegions = null;
		}
		mouseHandler = null;
	}
	
	/**
	 * Resets the data and removes the hot regions. 
	 */
	public void clear(boolean repaint) {
		setData(null, false);
		removeHRs();
		if (repaint) {
			repaint();
		}
	}
	
	/**
	 * @return Returns the parent display.
	 */
	public VisDisplay2 getVisDisplay() {
		return visDisplay;
	}
	
	/**
	 * @return content pane (= vis mouse handler)
	 */
	public JComponent getContentPane() {
		return mouseHandler;
	}
	
	/**
	 * Set the HR-painting-mode.<p>
	 * Set the mode to true to fix the current picture as background,
	 * which, by default does not contain the HR's.<p>
	 * Set the mode to false to make the HR's paint themselves correctly normal again.
	 */
	public void setHRPaintMode (boolean b) {
		setHRPaintMode(b, true);
	}
	
	/**
	 * Set the HR-painting-mode.<p>
	 * Set the mode to true to fix the current picture as background,
	 * which, by default does not contain the HR's.<p>
	 * Set the mode to false to make the HR's paint themselves correctly normal again.
	 */
	public void setHRPaintMode (boolean b, boolean bSaveBackground) {
		// Repaint listeners are attached in HR paint mode so child repaints invalidate and redraw
		// the fixed background.
		if (b == isHRPaintMode) return;
		isHRPaintMode = b;
		if (bSaveBackground && hotRegions!=null) {
			for (HotRegion hr:hotRegions) 
				hr.setRepaintListener(isHRPaintMode?this:null);
		}
	}
	
	/**
	 * @return Returns the mouse handler that is used to move the Vis and start a context menu.
	 */
	public VisMouseHandler getMouseHandler() {
		return mouseHandler;
	}
	
	/**
	 * @return Returns the mouse handler that runs on the View.
	 */
	public IViewMouseHandler getViewMouseHandler() {
		if (data==null) return null;
		if (data.getView()==null) return null;
		return data.getView().getMouseHandler();
	}
	
	/**
	 * @return Returns the hotRegions.
	 */
	public VisHRSet getHRSet() {
		return hotRegions;
	}
	
	public void setHRSet(VisHRSet visHRSet)
	{
	   hotRegions = visHRSet;
	}
	
	/**
	 * Has this Vis a valid image content 
	 * and is the corresponding data part of the current vis display?
	 * @return true only if this Vis has got valid data content and is selected
	 */
	public boolean isSelected() {
		if (data==null) return false;
		return data.isSelected();
	}
	
	/**
	 * Make this visual the last modified.<br>
	 * Notifies other dependant components.
	 * @return true only if this visual was not before the last modified
	 */
	public boolean makeTheLastModified() {
		// While changes of the last-modified visual are blocked, focus is not requested either.
		if (VisData.isBlockLastModifiedChange()) return false;
		
		requestFocusInWindow();
		if (data==null) return false;
		 
		VisData last = VisData.getLastModified();
		
		data.makeTheLastModified();
		
		// Returns true only when another visual was last modified before this call. That visual's
		// border is repainted to drop the highlight.
		if (last==null) return false;
		if (last.getVisual()==this) return false;
				     
		// repaint old last modified and new last modified
		if (last.getVisual() != null) { 
		    last.getVisual().repaintBorder();
		} 

		return true;
	}
	
	/**
	 * Zoom rectangle operation: start zoom operation.<p>
	 * The internal start and end point positions of the rectangle are set to the given point.
	 * @param x
	 * @param y
	 */
	public void startZoomRect(int x, int y) {
		zoomRectStartPt.x=x;
		zoomRectStartPt.y=y;
		zoomRectEndPt.x=zoomRectStartPt.x;
		zoomRectEndPt.y=zoomRectStartPt.y;
		isZoomRectActive=true;
	}
	
	/**
	 * Zoom rectangle operation: drag zoom rectangle to point.<p>
	 * The internal end position of the rectangle is set to the given point.
	 * @param x
	 * @param y
	 */
	public void dragZoomRect(int x, int y) {
		
		int xd = (x-zoomRectStartPt.x);
		int yd = (y-zoomRectStartPt.y);
		   
		float ratio = (float)getSize().width/(float)getSize().height;
		
		// calc end point dependent on mouse position
		if (!(ratio>1.0f)
			&& (!(ratio-1.0f>0.01)
			|| Math.abs(xd)<=Math.abs(yd))
		   )
		{
			
			// not wider than high,
			// use y-dragging to define rectangle
			zoomRectEndPt.y = y;
			
			// calc end x to keep the aspect ratio of the vis
			int fx = Math.abs(Math.round((zoomRectEndPt.y-zoomRectStartPt.y) * ratio));
			if (xd<0) fx=-fx;
			zoomRectEndPt.x=(zoomRectStartPt.x+fx);
		}
		else
		{
			// use x-dragging to define rectangle
			zoomRectEndPt.x = x;
			
			// calc end y to keep the aspect ratio of the vis
			int fy = Math.abs(Math.round((zoomRectEndPt.x-zoomRectStartPt.x) / ratio));
			if (yd<0) fy=-fy;
			zoomRectEndPt.y=(zoomRectStartPt.y + fy);
		}
		
		
		
		// limit drag to border
		int width=0;
		int height=0;
		boolean changeX=false;
		boolean changeY=false;
		// Only the first violated border is clamped, since this is an else-if chain. The other
		// axis is then recomputed from the clamped one to keep the ratio, and may still lie
		// outside.
		if (zoomRectEndPt.x<0) {zoomRectEndPt.x=0;changeX=true;}
		else if (zoomRectEndPt.x>=getSize().width) {zoomRectEndPt.x=getSize().width-1;changeX=true;}
		else if (zoomRectEndPt.y<0) {zoomRectEndPt.y=0;changeY=true;}
		else if (zoomRectEndPt.y>=getSize().height) {zoomRectEndPt.y=getSize().height-1;changeY=true;}
		if (changeX) {
			width=Math.abs(zoomRectEndPt.x - zoomRectStartPt.x);
			if (zoomRectEndPt.y - zoomRectStartPt.y>0) height=1;
			else height=-1;
			height=(int)(height*width/ratio);
			zoomRectEndPt.y=(zoomRectStartPt.y + height);
		} else if(changeY) {
			height=Math.abs(zoomRectEndPt.y - zoomRectStartPt.y);
			if (zoomRectEndPt.x - zoomRectStartPt.x>0) width=1;
			else width=-1;
			width=(int)(height*width*ratio);
			zoomRectEndPt.x=(zoomRectStartPt.x + width);
		}
	}
	
	/**
	 * Zoom rectangle operation: stop zoom operation.
	 * @param x
	 * @param y
	 */
	public void stopZoomRect(int x, int y) {
		isZoomRectActive=false;
	}
	
	/**
	 * Get the connected view (shortcut equivalent).
	 * @return Returns the view or null.
	 */
	public View getView() {
		if (data!=null)
			return data.getView();
		else return null;
	}
	
	/**
	 * @return the data or null
	 */
	public VisData getData()
	{
		return data;
	}
	
	/**
	 * Are there any data?
	 * @return
	 */
	public boolean hasData() {
		return (data!=null);
	}
	
	/**
	 * @return true if a context menu can be shown for this vis.
	 */
	public boolean canShowMenu() {
		if (!hasData()) return false;
		if (data==null) return false;
		if (data.isVideo()) return false;
		return true;
	}

	public boolean canHandleMouseWheel() {
		if (!hasData()) return false;
		if (data==null) return false;
		if (data.isVideo()) return false;
		return true;
	}

	/**
	 * Link the visual to a data or clear the linked data entry.
	 * @param d the corresponding data object or null
	 * @param bRepaint must repaint
	 */
	public void setData(VisData d, boolean bRepaint) 
	{
		// Painting is suppressed while links change unless a repaint was asked for. It is always
		// re-enabled at the end, and HR paint mode is always reset.
		ignorePaint = !bRepaint;
			
		// Same data owned by another visual: only the link is moved here. The hot regions and
		// bounds are not updated.
		if (data == d && data!=null && data.getVisual()!=this) {
			// re-link
			data.setView(this);
			return;
		}
		
		VisData oldData = data;
		data = d;
		
		// The old data is unlinked only when clearing to null. When switching to other data, the
		// old object keeps its link.
		if (oldData!=null && data==null) {
			// unlink old
			oldData.setView(null);
		}
		
		// update hotregions
		onDataChanged();
			
		
		if (data!=null) {
			// link to new
			data.setView(this);
		}
		
		if (data!=null) 
		if (data.getView()!=null)
		if (data.getView().getMouseHandler()!=null) {
	
			Rectangle r = getBounds();
			data.getView().getMouseHandler().setBounds(r.x, r.y, r.width, r.height);
			data.setVisualBounds(r.x, r.y, r.width, r.height);
			
		}
		
		ignorePaint = false;
		isHRPaintMode = false;
	}
	
	public void onDataChanged() {
	
		/*
		 * The display owning the active navigation drag keeps its hot regions.
		 */
		if (VisDisplay2.isAnyNavigDragActive()) {
			if (visDisplay==VisDisplay2.getNavigDrawOwner()) return;
		}
		
		// update hotregions
		VisHRSet newHotRegions = null;
		if (data!=null) {
			if ( data.getView()!=null) {
				newHotRegions = data.getView().getHRSet(hotRegions, this);
			}
		}
		if (hotRegions != null) {
			// The view may return the same set. It is then only re-parented, so it is not
			// destroyed and added again.
			if (hotRegions == newHotRegions) {
				hotRegions.setParent(this);
				return;
			}
			hotRegions.destroy();
			hotRegions=null;
		}
		hotRegions = newHotRegions;
		
		if (hotRegions == null) return;
		updateHROutsideMode();
		addHRs();

	}
	
	/**
	 * Direct paint request.
	 */
	public void paintNow () {
		if (ignorePaint) return;
	    final Graphics g = getGraphics();
	    if (g == null) return;
	    paint (g);
	    // A fresh graphics is taken for each call and disposed, since getGraphics returns a new
	    // context.
	    g.dispose();        // we need always a fresh graphics here
	}
	
	@Override
	public void paint(Graphics g) {
		if (isHRPaintMode) {
			paintComponent(g);
		} else {
			super.paint(g);
		}
	}
	/**
	 * 
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g) {
		if (!isEnabled()) return;
		if (!isVisible()) return;
		
		int w = getBounds().width;
		int h = getBounds().height;

		render(g, w, h);
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponents(java.awt.Graphics)
	 */
	@Override
	public void paintComponents(Graphics g) {
		if (!isEnabled()) return;
		if (!isVisible()) return;
		super.paintComponents(g);
	}

	/**
	 * Update content.
	 * @param g
	 */
	@Override
	public void update(Graphics g) {
		if (!isEnabled()) return;
		if (!isVisible()) return;
		super.update(g);
	}
	
	/**
	 * Request repaint.
	 */
	public void repaint() {
		if (!isEnabled()) return;
		if (!isVisible()) return;
		super.repaint();
	}
	
	/**
	 * Repaint invoked by contained component.
	 * @param c
	 */
	public boolean handleComponentRepaint(Component c) {
		// Outside HR paint mode, child repaints are not handled here.
		if (!isHRPaintMode) return false;
		if (getView()!=null) getView().setImgInvalid(true);
		repaint();
		return true;
	}
	

	// ************************************************************************
	// Painting
	// ************************************************************************

	/**
	 * The empty substitute vis image.
	 * @param g
	 * @param w
	 * @param h
	 */
	private void renderEmpty(Graphics graphics, int w, int h) {
		if (whiteBackground)
			graphics.setColor(Color.white);
		else graphics.setColor(Color.black);
		graphics.fillRect(0,0,w,h);
	}
	
	

	/**
	 * Paints this Vis into the given graphics context.
	 * @param g
	 * @param w
	 * @param h
	 */
	private void render(Graphics graphics, int w, int h) {
		try {
		
			View view = getView();
			if (data == null || ! data.isImageAvailable() || ! data.isLoaded()) {
				renderEmpty( graphics, w, h );
				paintVisBorder(graphics);
				if (view!=null) {
					paintProgress(view, graphics, w, h);
					view.paintPoster(graphics);
				}
				return;
			}
			
			// no status icons while a navigation drag is active
			Collection<PIcon> statusIcons = null;
			if (!VisDisplay2.isAnyNavigDragActive())
				statusIcons = evaluateStatusIcons(view);

			
			BufferedImage img = null;
			try {
				img = data.getImage();
			}
			catch (Throwable thr) {
				log.error("Vis2",  thr);
				ExceptionHandlerFactory.getInstance().handleException(thr);
				img = null;
			}
	
			paintVisBorder(graphics);
			
			final Graphics gOrig = graphics;
			
			if (img!=null) {
			
				// In HR paint mode the image is not drawn yet. Children are painted into the image
				// itself, and the result is copied to the screen at the end.
				if (!isHRPaintMode)
				if(data.isImageAvailable()){
					graphics.drawImage(img, 1,1, null);
				    data.getFrameData().getParent().getParent().displayed();
					
					// Only the first image that belongs to the active hanging's study is reported.
					// The flag is then cleared for all instances.
					if (countFirstImage) {
						try {
							IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
							if (hanging!=null && hanging.getStudyContainer()!=null) {
								if (hanging.getStudyContainer().getBaseStudy().containsStudyWithStudyInstanceUID(data.getStudyData().getStudyInstanceUID())) {
									countFirstImage = false;
									PerformanceProfiler.getInstance().setFirstDisplay(data.getImageInformation().getStudyInstanceUID());
								}
							}
						}
						catch (Exception e) {
							log.warn("Performance profiler error", e);
						}
					}
				}
					
				
				paintProgress(view, graphics, w, h);
				
				if (isHRPaintMode) {
			        // From here on, icons, the stop sign and the zoom rectangle draw into the
			        // image, not onto the screen. gOrig keeps the screen context.
			        graphics = img.getGraphics();
					paintChildren(graphics);
				}
			}
			
			// status icons
			if (CollectionUtils.isNotEmpty(statusIcons)) {
				// Status icons start a third of the way across the bottom edge and advance
				// rightward. Each one is capped to a seventh of the inner width and height.
				xPosition = w/3;
				int imw = (w-2)/7;
				int imh = (h-2)/7;
				for (PIcon icon : statusIcons) {
					drawIcon(graphics, icon, imw, imh, h);
					if (icon==ICON_STATUS_4D_TEMPORAL) {
						
						Pair<OutlineFont, RGBBufferedImageHolder> rendering = fourDStatusRendering.get();
						// The 4D index text was rendered into a per-thread buffer by
						// evaluateStatusIcons in the same paint. Its size fields must be set
						// before this draw runs.
						graphics.drawImage(rendering.getRight().image, xPosition -4, h  - fourDtextHeight - (icon.getIconHeight() - fourDtextHeight)/2  , null);
						xPosition +=  fourDtextWidth  + 3;
					}
				}
			}
			
			// stop sign
			if (data!=null) if (data.isStopSignTimerRunning()) {
			
				int iw = ICON_STOP.getIconWidth();
				int ih = ICON_STOP.getIconHeight();
				// ims ends up as the smaller side of the stop icon. Copies are drawn on the first
				// vis at the top left and on the last vis at the bottom right, each inset by a
				// quarter of its size.
				int ims = 0;
				if (iw<ih) ims=iw;
				else ims = ih;
				if (iw<ims) ims=iw;
				if (ih<ims) ims=ih;
				
				if (data.isFirstInParent())
					graphics.drawImage(ICON_STOP.getImage(),
								ims/4,
								ims/4,
								ims,
								ims, 
								null);
				if (data.isLastInParent())
					graphics.drawImage(ICON_STOP.getImage(),
							w-ims-ims/4-1,
							h-ims-ims/4-1,
							ims,
							ims, 
							null);
			}
			
			
			
			// paint the zoom rectangle if active
			if (isZoomRectActive) {
				// use always red
				graphics.setColor(Color.red);
				int zrx=zoomRectStartPt.x;
				int zry=zoomRectStartPt.y;
				if (zoomRectEndPt.x<zrx) zrx = zoomRectEndPt.x;
				if (zoomRectEndPt.y<zry) zry = zoomRectEndPt.y;
				
				// The +1 is added before abs, so a negative extent comes out one pixel short. The
				// zoom points are static, so they are shared by all Vis2 instances.
				int zrw = Math.abs(zoomRectEndPt.x - zoomRectStartPt.x+1);
				int zrh = Math.abs(zoomRectEndPt.y - zoomRectStartPt.y+1);
				
				graphics.drawRect(zrx, zry, zrw, zrh);
			}
			
			// finally copy the rendered image to the screen
			if (isHRPaintMode) {
				gOrig.drawImage(img, 1,1, null);
			}
		} catch (Exception e) {
			log.error("--- could not paint vis content!", e);
		}
	}

	/**
	 * Draws at the shared xPosition and advances it by the drawn width plus a 2 px gap, so the
	 * call order decides the icon order.
	 */
	private void drawIcon(Graphics graphics, PIcon icon, int imw, int imh, int h)
	{
		int iw = Math.min(icon.getIconWidth(), imw);
		int ih = Math.min(icon.getIconHeight(), imh);

		graphics.drawImage(icon.getImage(), xPosition, h - ih - 2, iw, ih,
				null);
		xPosition += iw + 2;
	}

	private Collection<PIcon> evaluateStatusIcons(final View view) {

		final List<PIcon> icons = new ArrayList<>();
		
		final VisData visData = data;
		if (visData!=null) {
			// no status icons while a navigation drag is active
			if (!VisDisplay2.isAnyNavigDragActive()) {
				// key image markers
				boolean cine = view.isCine();
				// Key image markers are left out while aggregating or during cine.
				if (!getVisDisplay().isAggregating() && !cine) {
					IKeyImageInfo key = getData().getFrameData().getKeyImageInfo();
					if (key != null) {
						for (KeyImageType type : KeyImageType.values()) {
							if (key.isMarked(type))
								icons.add(type.getIcon());
						}
					}
				}
		        
				if (!visData.isCorrectlyOriented())
					icons.add(ICON_INCORRECTLYORIENTED);
	
	
				// synchronization mode icon?
				PIcon icon = getVisDisplay().getSynchronizationManager()
						.getStatusIcon(this);
				if (icon != null)
					icons.add(icon);
				
				Renderer r = visData.getView().getRenderer();
				if (!cine) {
				// registration icon?
				IPatientRepresentation currentPatient = DataSelectionManager
						.getInstance().getCurrentPatient();
				if (currentPatient != null
						&& currentPatient.getPatientData()
								.existsWorldToWorldTransforms()) {
					VisData lastModified = VisData.getLastModified();

					if (lastModified != null) {
						IWorldToWorldTransform.RegistrationType type = getView()
								.getWorldToWorldTransformer().getConversionType(
										visData.getImageInformation()
												.getFrameOfReferenceUID(),
										lastModified.getImageInformation()
												.getFrameOfReferenceUID());
						if (type != null) {
							PIcon registrationIcon = type == IWorldToWorldTransform.RegistrationType.UNVERIFIED ? ICON_REGISTRATION_UNVERIFIED
									: ICON_REGISTRATION_VERIFIED;
							icons.add(registrationIcon);
						}
					}
				}

				
				Renderer dataRenderer = null;
				if (r != null) {
					dataRenderer = r.getLeaf();
				}

				// external presentation state icon?
				if (dataRenderer instanceof IRDCRenderer) {
					IRDCRenderer renderer = (IRDCRenderer) dataRenderer;
					IFramePresentationState fps = renderer
							.getCurrentFramePresentationState();
					if (fps != null) {
						if (fps.isExternal() && !fps.isTemporary()) {
							icons.add(ICON_EXTERNAL_PRESSTATE);
						} 
					}
				}
			}
			
				// The real-world value mapping icons are checked even during cine.
				if (view.getImageState().getCurrentValueMapping() instanceof RealWorldValueMapping) {
					icons.add(ICON_RWVM_ACTIVE);
				} else {
					if (view.getImageInformation() != null) {
						if (!view.getImageInformation().getRealWorldValueMappings().isEmpty()) {
							icons.add(ICON_RWVM_AVAILABLE);
						}
					}
				}

				if (visData.isSecondaryCapture()) {
					icons.add(visData.isSecondaryCaptureSaved() ? ICON_SECONDARYCAPTURE_SAVED
							: ICON_SECONDARYCAPTURE_UNSAVED);
				}

				if (visData.isLossy())
					icons.add(ICON_JPEGLOSSY);
				
				if (cine)
					if (visDisplay.getFrameRateWarning())
						icons.add(ICON_FRAMERATE_WARNING);

				if (!cine)
				if (r instanceof ImageFilterNode) {
					ImageFilterNode fn = (ImageFilterNode) r;
					if (fn.isFilterActive()) {
						icons.add(ICON_FILTER_ACTIVE);
					}
				}

				VisDisplayData visDisplayData = visData.getParent();

				// object icon?
				icon = visDisplayData.getDisplaySet().getOneObject().getStatusIcon();// on the object
				if (icon != null) icons.add(icon);

				// status icon of display set
				IDisplaySetStatusIcon statusIcon = visDisplayData.getDisplaySet().getStatusIcon();
				if (statusIcon!=null) {
					icon = statusIcon.getDisplayIcon();
					if (icon!=null) icons.add(icon);
				}

				// display plugin status icon
				icon = visDisplayData.getDisplayPlugin().getStatusIcon();
				if (icon!=null) icons.add(icon);
				
				if (is4D()) {
					
					I4DProperties properties = visDisplayData.get4DProperties();
					icon = properties.isPrimaryNavigationInSpace() ? ICON_STATUS_4D_TEMPORAL : ICON_STATUS_4D_SPATIAL;
					
					icons.add(icon);
					
					// render the text
					if (icon == ICON_STATUS_4D_TEMPORAL) {
						
						Pair<OutlineFont, RGBBufferedImageHolder> rendering = fourDStatusRendering.get();
						FontMetrics metrics = rendering.getLeft().getFontMetrics();
						// The text is shown 1-based, for example secondary index 0 of 3 runs reads
						// "1/3".
						String text = Integer.toString(properties.getSecondaryIndex()+1) + "/" + Integer.toString(properties.getNumberOf4DRuns());
						fourDtextWidth = metrics.stringWidth(text);
						fourDtextHeight = metrics.getHeight();
						rendering.getRight().clear();
						rendering.getLeft().drawBytes(text.toCharArray(), rendering.getRight(), 0, fourDtextHeight-4);
						
					}
				}
			
			}
		}
		return icons;

	}

	/**
	 * Show the stop sign on first and last vis in a group of selected visuals of the same parent.
	 */
	public void showStopSign() {
		getData().showStopSign();
	}

	/**
	 * Print a vis by its data.
	 * @param data
	 * @param g
	 * @param w
	 * @param h
	 */
	public static void print(VisData data, Graphics g, int w, int h, View.OverlayMode overlayBurnMode) {
		try {
		
			// something wrong ?
			if (g==null) return;
			
			// just ignore empty
			if (data==null) return;
			
			// The view is set to the print size for the capture, then its old bounds are restored.
			// If an exception is thrown in between, the restore is skipped.
			Rectangle oldBounds = new Rectangle(data.getView().getBoundsForVis());
			data.getView().setBounds(0,0,w,h);
			
			// render the image into the vis
			BufferedImage img = null;
			try {
				img = data.captureImage();
			}
			catch (Throwable thr) {
				log.error("Vis2",  thr);
				img = null;
			}
			
			// nothing to paint ?
			if (img!=null)
				g.drawImage(img, 1,1, null);
			
			// draw status icons
			if (!data.isCorrectlyOriented()) {
				int iw = ICON_INCORRECTLYORIENTED.getIconWidth();
				int ih = ICON_INCORRECTLYORIENTED.getIconHeight();
				int imw = (w-2)/7;
				int imh = (h-2)/7;
				if (iw>imw) iw=imw;
				if (ih>imh) ih=imh;
				g.drawImage(ICON_INCORRECTLYORIENTED.getImage(), w/3, h-ih-2, iw, ih, null);
			}
			if (data.isLossy()) {
				int iw = ICON_JPEGLOSSY.getIconWidth();
				int ih = ICON_JPEGLOSSY.getIconHeight();
				int imw = (w-2)/5;
				int imh = (h-2)/5;
				// Printed lossy icons are capped to a fifth of the size and centered. On screen
				// the cap is a seventh.
				if (imw>iw) imw=iw; else iw=imw;
				if (imh>ih) imh=ih; else ih=imh;
				g.drawImage(ICON_JPEGLOSSY.getImage(), w/2-iw/2, h-ih-2, iw, ih, null);
			}
			
			data.getView().setBoundsForVis(oldBounds.x, oldBounds.y, oldBounds.width, oldBounds.height);
		} catch (Exception e) {
			log.error("--- could not paint vis content!", e);
		}
	}

	/**
	 * @param view
	 * @param g
	 */
	private void paintProgress(View view, Graphics g, int w, int h) {
		Component prog = view.getProgressDisplay();
		if (prog!=null) {
			// The progress bar is at most 16 scaled px high and at most half the height minus 10.
			// It is never negative, and it sits 10 px above the bottom with a 5 px inset.
			int progHeight = Math.min(h/2-10, GUI.getScaledDiagnosticInt(16));
			if (progHeight<0) progHeight=0;
			prog.setBounds(0,0,w-10, progHeight);
			// The translate is undone after painting so later drawing keeps the original origin.
			g.translate(5, h-progHeight-10);
			prog.paint(g);
			g.translate(-5, -(h-progHeight-10));
		}
	}
	
	public void repaintBorder() {
		Graphics g = getGraphics();
		if (g == null) return;
		paintVisBorder(g);
		g.dispose();
	}
	
	/**
	 * Paint the border of this vis dependent on active/last modified state.
	 * @param g
	 */
	public void paintVisBorder(Graphics g) {
		if (g == null) return;
		if (!isEnabled()) return;
		if (!isVisible()) return;
		
		// no border at all ?
		if (getView()==null) return;
		if (!getView().visBorderEnabled()) return;
		
		int w = getBounds().width;
		int h = getBounds().height;
		int bx=0;
		int by=0;
		
		if (data == null) {			
			// no data - no particular border
			g.setColor(COLOR_NOSELECT);
			// border
			g.drawRect(bx,by,w-1,h-1);
			return;
		}
		
		if (VisData.getLastModified()==data) {
		
			// border
			int nx = 21;
			int ny = 21;
			
			// calc edge part sizes
			float lw = (float)w/(float)nx;
			float lh = (float)h/(float)ny;
			  
			int maxX2=w-1;
			int maxY2=h-1;
						
			// the top and bottom edges
			boolean selected = isSelected();
			if (selected) g.setColor(COLOR_SELECT);										
			else g.setColor(COLOR_NOSELECT);
			g.drawLine(bx, by, bx+maxX2, by);
			g.drawLine(bx, by+h-1, bx+maxX2, by+h-1);
		
			// second color
			g.setColor(COLOR_LASTMODIFIED);
			// The last-modified border alternates 21 segments per edge, with every other segment
			// in the highlight color. The 0.5 start rounds the float positions, and the float step
			// keeps the segment ends spread evenly.
			float xInc = 1.0F/2.0F;
			for (int i=0; i<nx; i+=2) {
				int x = (int)xInc;
				xInc += lw;
				xInc += lw;
				int x2 = x + (int)lw;
				if (x2>maxX2) x2=maxX2;
				g.drawLine(bx+x, by, bx+x2, by);
				g.drawLine(bx+x, by+h-1, bx+x2, by+h-1);
			}
			
								
			// the left and right edges
			if (selected) g.setColor(COLOR_SELECT);										
			else g.setColor(COLOR_NOSELECT);
			g.drawLine(bx, by, bx, by+maxY2);
			g.drawLine(bx+w-1, by, bx+w-1, by+maxY2);
			
			// second color
			g.setColor(COLOR_LASTMODIFIED);
			float yInc = 1.0F/2.0F;
			for (int i=0; i<ny; i+=2) {
				int y = (int)yInc;
				yInc += lh;
				yInc += lh;
				int y2 = y + (int)lh;
				if (y2>maxY2) y2=maxY2;
				g.drawLine(bx, by+y, bx, by+y2);
				g.drawLine(bx+w-1, by+y, bx+w-1, by+y2);
			}
			
		}
		else {
			// border
			g.setColor(isSelected()?COLOR_FILLED:COLOR_NOSELECT);
			g.drawRect(bx,by,w-1,h-1);
		}
		
	}

	/**
	 * Sets the bounds and updates the mouse handlers and the data geometry.
	 */
	public void setBounds(int x, int y, int w, int h) {
		
		int oldw = getBounds().width;
		int oldh = getBounds().height;
		int oldx = getBounds().x;
		int oldy = getBounds().y;
		
		// Unchanged bounds return early, which avoids relayout and the cascade of resizing other
		// visuals.
		if (oldw==w && oldh==h && oldx==x && oldy==y) return;

		super.setBounds(x, y, w, h);
		
		mouseHandler.setBounds(x, y, w, h);
		
		
		if (data!=null)
			if (data.getView()!=null) data.getView().getMouseHandler().setBounds(getHROutsideWidth(), getHROutsideHeight(), w, h);
		
		geometryChanged(x, y, w, h, oldw, oldh);
	}
	
	/**
	 * The geometry of the border has changed.<br> 
	 * perform a cascade of re-layout activities. 
	 */
	private void geometryChanged(int x, int y, int w, int h, int oldw, int oldh) {
		
		// update image data scaling
		if (data!=null) if (oldw!=w || oldh!=h) {
	
			if (visDisplay==null || visDisplay.getLyt().allVisSameSize()!=true) {
		
				// Vis-capsulated scaling is valid for this
				data.setVisualBounds(x, y, w, h);
			}
			else {
			
				/*
				 * When all vis must have the same size and the first vis
				 * changed its geometry, all others are resized.
				 */
				if (visDisplay.getVisView(0)==this) {
					visDisplay.resizeVisuals(w,h);
				}
				
			}
		}
		
		// update authored controls dependent on size
		relayout();
	}

	/**
	 * Update the content layout.
	 */
	protected void relayout() {
		int w = getBounds().width;
		int h = getBounds().height;

		// relayout hotregions
		if (hotRegions!=null) {
			hotRegions.relayout(w, h, getVisDisplay().getData().getDisplayPlugin().getMouseModeInfo().areHotRegionsInside());
		}
	}
	
	public void removeHRs () {
		// remove all HR's
		Component comps[] = getComponents ();
		for (int i=0; i<comps.length; i++)
			if (comps[i] instanceof HotRegion) { 
				HotRegion hr = (HotRegion)comps[i]; 
				hr.reset();
				remove (comps[i]); 
			}
	}
	
	
	/* ************************************************************************
	 * Handling des HotRegion-Overlays
	 */
	public void addHRs () {
		// prevent the layout of multi touch from hot regions
		if (TouchUtils.supportsTouchInput()) return;
		// im Popup sind keine Hotregions
		if (getData()!=null) if (!getData().getView().addingHRsAllowed()) return;
		
		// check... then...
		Component [] comps = getComponents ();
		// bei der Vielzahl von Buttons kommt manchmal die selbe Region mehrmals vor
		// (z.B., wenn ein Button mal disabled ist). Dagegen hilft nur ... !  
		for (int i=0; i<comps.length; i++) 
			if (comps[i] instanceof HotRegion)  remove (comps [i]);
		
		// just check  
		if (hotRegions==null) return;
		
		// too small to manage ?
	    int minSize = (int) Config.impaxee.jvision.HR_VISUAL.MinSize.get();
		// Visuals below the configured minimum size get no hot regions.
		if (getWidth()<minSize) return;
		if (getHeight()<minSize) return;
		
		hotRegions.relayout(getBounds().width, getBounds().height, getVisDisplay().getData().getDisplayPlugin().getMouseModeInfo().areHotRegionsInside());
		for (HotRegion hr : hotRegions) {		
			if (visDisplay!=null) {
				if (getVisDisplay().isHotRegionsEnabled()==false) // hot regions disabled for this display
					continue;
			}
			hr.setRepaintListener(this);
			add (hr);
		}
		if (visDisplay != null && visDisplay.getData() != null)
			setZoomHREnabled(visDisplay.getData().getZoomMode() != ZoomMode.TRUESIZE);
		repaint ();
	}


	/**
	 * if true the zoom hot region will get visible
	 * @param b
	 */
	public void setZoomHREnabled(boolean b)
	{
		if (hotRegions==null) return;

		HotRegion hr = hotRegions.getHR("ZOOM");
		if (hr != null) {
			hr.setVisible(b);
			hr.setEnabled(b);
		}
	}

	/* ************************************************************************ */
	
	boolean isInPrimaryOrder() {
		return data != null ? data.getParent().get4DProperties().isPrimaryNavigationInSpace() : false;
	}
	
	public boolean is4D() {
		return data != null ? data.is4D() : false;
	}

	/**
	 * Handles mouse presses on hot regions.
	 * @param hr
	 * @param e
	 */
	public void hotRegionPressed(HotRegion hr, MouseEvent e) {
		if (data==null) return;
		if (data.getView()==null) return;

		if (hr.getName().equals("NAVIG_LEFT")) {
			getVisDisplay().startNavigDrag();
			getVisDisplay().doNavigDrag(-32);
			return;
		} else if ("4D_SPATIAL".equals(hr.getName()) || "4D_TEMPORAL".equals(hr.getName())) {
			if (hr.isVisible()) {
				// The index and point at press time are the reference for both the drag offset and
				// the click test on release.
				start4Dindex = getData().getParent().get4DProperties().getSecondaryIndex();
				mousePosition = e.getPoint();
			}
			return;
		} else if (hr.getName().equals("NAVIG_RIGHT")) {
			getVisDisplay().startNavigDrag();
			getVisDisplay().doNavigDrag(32);
			return;
		} else if (hr.getName().equals("SLICETHROUGH") && isSliceThroughHotRegionSupported()) {
			Rectangle bounds = getMouseHandler().getBounds();
			double lengthToLeftSide = e.getX() + hr.getBounds().x; 
			double lengthToRightSide = bounds.getWidth() - lengthToLeftSide;
			VisDisplay2 display = getVisDisplay();
			initSliceSkips(display, lengthToLeftSide, lengthToRightSide);
			return;
		}  else if (hr.getName().equals("WINDOW_LEVEL")) {
			handleWindowingLevelEvent(e);
			return;
		}
		
		// Regions not handled here are removed before the view handles the press.
		removeHRs();
		repaint();
		
		data.getView().hotRegionPressed(hr, e);
			
	}
	
	private boolean isSliceThroughHotRegionSupported() {
		View view = getView();
		return view != null && view.isSliceThroughHotRegionSupported();
	}
	
	private static void initSliceSkips(VisDisplay2 display, double lengthToLeftSide, double lengthToRightSide) {
		int lastModIndex = display.getNavigationHandler().getCurrentDragPosition();
		sliceCount = display.getNavigationHandler().getDragPositionCount();
		// Positions to the right of the current one are count - index - 1, so the far right edge
		// maps to the last index. With no room on a side, computeSliceSkip falls back to one slice
		// per pixel.
		sliceSkipPerDXRelPlus = computeSliceSkip(sliceCount - lastModIndex - 1, lengthToRightSide);
		sliceSkipPerDXRelMinus = computeSliceSkip(lastModIndex, lengthToLeftSide);
		
		startIndex = lastModIndex;
		displaySet = display.getData().getDisplaySet();
	}
	
	/**
	 * Moving left adds the new set's count to the start index, and moving right subtracts the old
	 * count. The new count then replaces sliceCount for the next switch.
	 */
	private static void updateSliceSkips(VisDisplay2 display, boolean isMovingLeft) {
		int dragPositionCount = display.getNavigationHandler().getDragPositionCount();
		int sliceStartIndexCorrection = isMovingLeft ? dragPositionCount : -sliceCount; 
		startIndex += sliceStartIndexCorrection;
		displaySet = display.getData().getDisplaySet();
		sliceCount = dragPositionCount;
	}
	
	/**
	 * A zero count returns 1.0 instead of 0, so a press at either end still moves one slice per
	 * pixel. A zero viewWidth with a nonzero count divides by zero and yields Infinity.
	 */
	private static double computeSliceSkip(int sliceCount, double viewWidth) {
		if (sliceCount == 0) {
			return 1.0;
		} else {
			return ((double) sliceCount) / viewWidth;
		}
	}
	
	
	public void hotRegionReleased(HotRegion hr, MouseEvent e) {
		if (data==null) return;
		if (data.getView()==null) return;

		if (hr.getName().equals("NAVIG_LEFT") || hr.getName().equals("NAVIG_RIGHT")) {
			getVisDisplay().stopNavigDrag();
		} else if ("4D_SPATIAL".equals(hr.getName()) || "4D_TEMPORAL".equals(hr.getName())) {
			if (hr.isVisible()) {
				// A press and release within 2 px counts as a click and switches the dimension. A
				// longer movement was already handled as a drag.
				if (mousePosition.distance(e.getPoint()) < 2)
					switch4DHotRegion();
			}
			return;
		} else if (hr.getName().equals("SLICETHROUGH") && isSliceThroughHotRegionSupported()) {
			return;
		  } else if (hr.getName().equals("WINDOW_LEVEL")) {
			  handleWindowingLevelEvent(e);
			  return;
		
		}
		
		data.getView().hotRegionReleased(hr, e);
	 	
	}

	public void switch4DHotRegion() {
		
		/*
		 * Only regular 4D display sets support switching the navigation dimension.
		 */
		if (!visDisplay.getData().getDisplaySet().isRegular4D()) 
			return;
		
		AbstractPAction.notifyNonPActionPerformed("4D_DIMENSION_SWITCH");
		
		final I4DProperties properties = data.getParent().get4DProperties();
		if (properties.isUpdateOn4DNavigationRequired()) {
			// The flag is toggled first because the loop reads the new value to pick which hot
			// region to rename.
			properties.setPrimaryNavigationInSpace(!properties.isPrimaryNavigationInSpace());
			for (final Vis2 vis : visDisplay.getVisViews()) {
				HotRegion hrToAdd = null;
				final HotRegion hotRegion;
				// now we have to replace the hotregions with the new properties
				if (properties.isPrimaryNavigationInSpace()) {
					hotRegion = vis.getHRSet().getHR("4D_SPATIAL");
					if (hotRegion == null) continue;
					hrToAdd = hotRegion;
					hrToAdd.setImage(VisHRSet.ICON_4D_TEMPORAL);
					hrToAdd.setName("4D_TEMPORAL");
				} else {
					hotRegion = vis.getHRSet().getHR("4D_TEMPORAL");
					if (hotRegion == null) continue;
					hrToAdd = hotRegion;
					hrToAdd.setImage(VisHRSet.ICON_4D_SPATIAL);
					hrToAdd.setName("4D_SPATIAL");
				}
				vis.getHRSet().replaceHR(hotRegion, hrToAdd);
				
			}
			visDisplay.updateData(true);
			visDisplay.updateScrollBar();
			getView().updateMapping(true);
			visDisplay.repaint();
		}
		
	}

	public void perform4DNavigation(int targetSecondaryIndex, boolean repaint) {
		I4DProperties properties = data.getParent().get4DProperties();

		// Out-of-range targets are clamped to 0..runs-1, so fast drags stop at the ends. If the
		// clamped target equals the current index, nothing is done.
		if (targetSecondaryIndex < 0) {
			targetSecondaryIndex = 0;
		} else if (targetSecondaryIndex >= properties.getNumberOf4DRuns()) {
			targetSecondaryIndex = properties.getNumberOf4DRuns() - 1;
		}

		if (targetSecondaryIndex == properties.getSecondaryIndex()) {
			return;
		}

		properties.setSecondaryIndex(targetSecondaryIndex);

		if (properties.isUpdateOn4DNavigationRequired()) {
			// This vis must become last modified before updateData so the display rebuilds around
			// it.
			makeTheLastModified();
			getVisDisplay().updateData(true);
			getVisDisplay().updateScrollBar();
			getView().updateMapping(true);
			
			if (repaint) {
				getVisDisplay().repaint();
			}
			getView().invalidate();
		}
	}
	
	public void hotRegionDragged(HotRegion hr, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel) {
		if (data==null) return;
		if (data.getView()==null) return;
		
		if (hr.getName().equals("NAVIG_LEFT") || hr.getName().equals("NAVIG_RIGHT")) {
			return; // do nothing
		} else if ("4D_SPATIAL".equals(hr.getName()) || "4D_TEMPORAL".equals(hr.getName())) {
			if (hr.isVisible()) {
				// Each 4D run gets an equal share of the display height, clamped to 5..50 px per
				// step. Example: height 600 with 4 runs gives 150, clamped to 50, so dragging 100
				// px up advances two runs.
				final int stepSize = getVisDisplay().getHeight() / getData().getParent().get4DProperties().getNumberOf4DRuns();
				// Dragging upward (negative dyAbs) increases the secondary index.
				int secondaryIndexChange = -dyAbs / (stepSize < 5 ? 5 : (stepSize > 50 ? 50 : stepSize));
				perform4DNavigation(start4Dindex + secondaryIndexChange, true);
			}
			return;
		} else if (hr.getName().equals("SLICETHROUGH") && isSliceThroughHotRegionSupported()) {
			IDisplaySet currentDisplaySet = data.getParent().getDisplaySet();
			// When the navigation moved into another display set during the drag, startIndex is
			// shifted by that set's position count so the same absolute drag keeps mapping to a
			// continuous target.
			if (!displaySet.equals(currentDisplaySet)) {
				updateSliceSkips(visDisplay, dxRel < 0);
			}
			
			// The drag maps pixels to slices with separate rates per side, fixed at press time, so
			// dragging to either edge of the handler reaches the first or last drag position.
			// Example: 100 positions, press at index 40 with 300 px to the right gives 59/300
			// slices per pixel, so +300 px lands on index 99.
			int target = startIndex + (int) Math.round(dxAbs * (dxAbs > 0 ? sliceSkipPerDXRelPlus : sliceSkipPerDXRelMinus));
			int movement = getVisDisplay().getNavigationHandler().convertToMouseWheelMovement(target);
			if (movement != 0) {
				getVisDisplay().handleMouseWheelMovement(movement, true);
			}

			return;
		} else if (hr.getName().equals("WINDOW_LEVEL")) {
			handleWindowingLevelEvent(e);
			return;
		}
			
		data.getView().hotRegionDragged(hr, e, dxAbs, dyAbs, dxRel, dyRel);
	}
	
	private void handleWindowingLevelEvent(MouseEvent e) {
		final int littleStep = ModifierKeys.isCtrl(e) ? 1 : 0;
		TEvent te = new TEvent ();				
		// Ctrl selects fine steps (1). Otherwise the step is 0.
		te.id = TEvent.EVENTID_VISUAL_WINDOW; // window level event
		getView().handleTEvent(te, e, littleStep);
	}
	

	/**
	 * Helper function: respond with the width of the hot regions
	 * around the vis, if they are outside.
	 * @return the width of the hot regions around the vis if they are outside
	 */
	public int getHROutsideWidth() {
		int hrOutsideWidth = getBounds().width/8;
		if (hrOutsideWidth > maxHROutsideWidth) {
			hrOutsideWidth = maxHROutsideWidth;
		}
		return hrOutsideWidth;
	}
	
	/**
	 * Helper function: respond with the height of the hot regions
	 * around the vis, if they are outside.
	 * @return the height of the hot regions around the vis if they are outside
	 */
	public int getHROutsideHeight() {
		// The height is also derived from the width and capped at 24 px. Example: width 400 gives
		// 50, which is capped to 24.
		int hrOutsideHeight = getBounds().width/8;
		if (hrOutsideHeight > maxHROutsideHeight) {
			hrOutsideHeight = maxHROutsideHeight;
		}
		return hrOutsideHeight;
	}
	
	/**
	 * Update whether the hot regions are in the vis or outside. 
	 */
	public void updateHROutsideMode() {
		boolean areHotRegionsInside=true;
		if (null != getVisDisplay().getData().getDisplayPlugin().getMouseModeInfo()) {
			areHotRegionsInside=getVisDisplay().getData().getDisplayPlugin().getMouseModeInfo().areHotRegionsInside();
		}
		updateHROutsideMode(areHotRegionsInside);
	}
		
	/**
	 * Update whether the hot regions are in the vis or outside. 
	 * @param areHotRegionsInside <code>true</code> if the hot regions should be inside the vis.
	 */
	public void updateHROutsideMode(boolean areHotRegionsInside) {
		// nothing changed
		if (areHotRegionsInside == hrInside) return;
		
		hrInside = areHotRegionsInside;
		float alpha = 0;
		if (hrInside == false) {
			// Outside mode uses half the inside alpha. Switching back inside shows again every
			// enabled region that was hidden.
			alpha = (VisHRSet.alphaIn / 2.0F);
		} else {
			alpha = VisHRSet.alphaOut;
			
			// yes - we are inside - show all
			Component comps[] = getComponents ();
			for (int i=0; i<comps.length; i++)
				if (comps[i] instanceof HotRegion)
					if (comps[i].isEnabled())
						comps[i].setVisible(true);
		}
		
		
		if (hotRegions != null) {
			for (HotRegion hr : hotRegions) {
				hr.setAlphaOut(alpha);
				hr.setAlpha(alpha);
				hr.repaint(); 
			}
		}
	}

	public void refreshHRs()
	{
		if (visDisplay != null){
			visDisplay.repaint();
		}
	}
	
	
	/**
	 * Get all VisData's, which are either selected or not (with a flag).
	 * 
	 * @param selected
	 * @param check
	 *            if true, show MessageBox if no vis data could be found
	 * @return valid vis data collection, or <code>null</code>
	 */
	public List<VisData> getVisData(boolean selected, boolean check) {

		List<VisData> vds = null;

		if (selected) {
			vds = getVisDisplay().getSelectedVis();
			// With check set, an empty selection shows a message and returns null instead of the
			// empty list.
			if (check && vds.size() == 0) {
				Message.info(Messages.getString("VISPOPUP_NO_SELECTED_IMAGES")); //$NON-NLS-1$
				return null;
			}
		} else {
			vds = getVisDisplay().getVis();
		}
		return vds;
	}
	
	
	@Override
	public void setCursor(Cursor cursor) {
		super.setCursor(cursor);
	}
}
