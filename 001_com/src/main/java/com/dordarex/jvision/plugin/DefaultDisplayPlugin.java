/*
 * Supplies the display behaviour used when no plugin is active. createDisplayViews turns a display
 * set's frame grid into one ImgView2 per frame. The plugin reports fixed capabilities: full
 * synchronization, 4D support, no multi-series support and always ready. A mouse-mode change
 * switches off any magnifying glass still on in the display's views, and animation advances the
 * display's navigation position by one.
 */
package com.dordarex.jvision.plugin;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.plugin.AbstractDisplayPlugin;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.plugin.IStatefulDisplayPlugin;
import com.renvorio.pacs.impaxee.plugin.MultiSeriesSupport;
import com.renvorio.pacs.impaxee.sync.SynchronizationSupport;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.IToolBarTabPanel;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplayData;

import java.awt.Dimension;

public class DefaultDisplayPlugin extends AbstractDisplayPlugin implements IStatefulDisplayPlugin {

	public DefaultDisplayPlugin(VisDisplayData vdd, IPlugin plugin) {
		super(vdd, plugin);
	}

	@Override
	public View[][] createDisplayViews(IDisplaySet displaySet, Dimension imgSize, ActivationMode mode) {
		IFrameObjectData[][] frames = displaySet.getFrames();
		// Rows may differ in length, and each row is sized from its own frames, so rows of 2 and 3
		// frames give view rows of 2 and 3.
		View[][] views = new View[frames.length][];
		for (int i=0; i<views.length; i++) {
			views[i] = new View[frames[i].length];

			for (int j=0; j<views[i].length; j++) {
				views[i][j] = new ImgView2(frames[i][j], displaySet);
			}
		}

		return views;
	}

	@Override
	public IToolBarTabPanel[] getToolBarComponents() {
		return null;
	}

	@Override
	public boolean isAggregating() {
		return false;
	}

	@Override
	protected MultiSeriesSupport getMultiSeriesSupport() {
		return MultiSeriesSupport.NONE;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void mouseModeChanged() {
		super.mouseModeChanged();

		// disable all magnifier if they were on when mouse mode changed
		if (visDisplayData != null) {
			for(VisData visData : visDisplayData.getVis()) {
				// Only ImgView2 views carry a magnifier here, so views of other types are skipped.
				if (visData.getView() instanceof ImgView2) {
					ImgView2 imgView2 = (ImgView2) visData.getView();
					if (imgView2.isMagnifierOn())
						imgView2.disableMagnifyingGlass();
				}
			}
		}
	}

	@Override
	public SynchronizationSupport getSynchronizationSupport() {
		return SynchronizationSupport.FULL;
	}

	@Override
	public boolean support4D() {
		return true;
	}

	/**
	 * Default plugin simply does normal animation.
	 */
	@Override
	public boolean simpleAnimate() {
		// The step of one is passed to the display, and its boolean result is returned unchanged.
		return visDisplayData.getVisDisplay().moveNavigPos(1);
	}

	@Override
	public Dimension getPreferredVisLayout() {
		return null;
	}

}
