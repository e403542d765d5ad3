/*
 * Stands in for images whose data is not loaded yet. The first paint starts the fetch once, and
 * the subclass later reports the result through dataFetchFinished or dataFetchFailed. On success
 * the subclass builds the real views in createDisplayViews, and these replace this view in its
 * display. Once cleanUp has run, doFetch is false and a finished fetch no longer replaces
 * anything.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.jvision.info.ImageState;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisHRSet;

import java.awt.Color;
import java.awt.event.MouseEvent;

public abstract class AbstractWaitingView extends View {

	/**
	 * Volatile, so the null written by cleanUp is seen by threads that read the frames.
	 */
	private volatile IFrameObjectData[] fods;
	/**
	 * Set by cleanUp; a fetch that finishes afterwards is ignored through doFetch.
	 */
	private boolean destroyed;
	private boolean started = false;
	/**
	 * Once set, paint shows only the fail icon and does not start or paint the fetch.
	 */
	private boolean failed = false;
	public boolean exportFinished = false;
	private boolean exportStarted = false;
	protected IDisplaySet displaySet;

	protected AbstractWaitingView(IFrameObjectData[] fods, IDisplaySet displaySet) {
		// Uses the first frame as the sample, so an empty array throws here.
		this(fods[0], fods, displaySet);
	}

	protected AbstractWaitingView(IFrameObjectData sampleFrame, IFrameObjectData[] allFrames, IDisplaySet displaySet) {
		super(sampleFrame);
		this.fods = allFrames;
		this.displaySet = displaySet;
		destroyed = false;
	}
	
	protected IFrameObjectData[] getFrames() {
		return fods;
	}
	
	protected void dataFetchFinished() {
		// Views are only built and swapped in while this view has not been cleaned up.
		if (doFetch()) {
			replaceWaitingView(createDisplayViews(fods));
		}
	}
	
	protected void replaceWaitingView(View[] views) {
		VisDisplay2 display = getDisplay();
		// With no display to put the views into, the view shows the fail state.
		if (display == null) {
			failed = true;
		} else if (views == null || views.length == 0) {
			// An empty result gives the display back to its default plugin rather than leaving a
			// blank view.
			display.revertToDefaultPlugin();
		} else {
			// The swap runs through EventUtil.invoke instead of directly on the calling thread.
			EventUtil.invoke(()-> {
				replaceViews(display, views);
			});
		}
	}
	
	protected void replaceViews(VisDisplay2 display, View[] views) {
		display.replaceView(this, views);
		onAppendViews(views);
		// If this placeholder held the last modified image, that mark passes to the first new view
		// so it does not stay with the removed placeholder.
		VisData lastModified = VisData.getLastModified();
		if (lastModified != null && lastModified.getView() == this)
			views[0].getVis().makeTheLastModified();
	}
	
	public abstract View[] createDisplayViews(IFrameObjectData[] frames);

	public void onAppendViews(View[] appendedViews) {
	}
	
	@Override
	public ImageState getImageState() {
		return ImageState.getDefaultImageState();
	}

	@Override
	public void paint(RGBBufferedImageHolder bi) {
		if (failed) {
			int width = getBounds().width;
			int height = getBounds().height;
			bi.graphics.setColor(Color.black);
			bi.graphics.fillRect(0, 0, width, height);
			bi.graphics.drawImage(failIcon, 0, 0, width, height, null);
			return;
		}
		// The started flag makes sure the fetch is started on the first paint only, not on every
		// repaint.
		if (!started) {
			started = true;
			startDataFetching(fods);
		}
		paintView(bi);
	}
	
	// Can be overridden by subclasses to show status information
	protected void paintView(RGBBufferedImageHolder bi) {
		bi.graphics.clearRect(0, 0, bi.width - 1, bi.height - 1);
	}
	
	protected abstract void startDataFetching(IFrameObjectData[] frames);

	@Override
	public void cleanUp() {
		super.cleanUp();
		// Releases the frames so the fetch result is no longer tied to this view.
		if (fods != null) {
			fods = null;
		}
		destroyed = true;
	}

	public final boolean doFetch() {
		return !destroyed;
	}

	public final void dataFetchFailed(String error) {
		failed = true;
	}

	//////////////////////////////////////////////////////////////////////////////////
	// Methods View
	//////////////////////////////////////////////////////////////////////////////////
	@Override
	public VisHRSet getHRSet(VisHRSet oldset, Vis2 vis2) {
		return null;
	}

	@Override
	public final String getVisualType() {
		return "";
	}

	@Override
	public void handleHotRegionDragged(HotRegion hr, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel) {
	}

	@Override
	public void handleHotRegionPressed(HotRegion hr, MouseEvent e) {
	}

	@Override
	public void handleHotRegionReleased(HotRegion hr, MouseEvent e, int dxAbs, int dyAbs) {
	}

	@Override
	public final boolean isFunctional() {
		return true;
	}

	@Override
	public final void onCanvasSizeChanged(boolean realChange) {
	}
	
	@Override
	public final void reset() {
	}

	@Override
	public void progressNotification(String comment, double fraction) {
		// Marks the export as started on the first notification, and as finished only when the
		// fraction is exactly 1.0.
		if (!exportStarted) {
			exportStarted = true;
		}
		super.progressNotification(comment, fraction);
		if (fraction == 1.0) {
			exportFinished = true;
		}
	}
	
	@Override
	public boolean isCine() {
		return true;
	}
}
