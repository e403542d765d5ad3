/*
 * Caches the region statistics produced by the inherited histogram update and notifies registered
 * listeners each time they are recomputed; the cached statistics then feed the area entry of the
 * overlay text. Listeners are kept in a copy-on-write list, so a listener may add or remove
 * listeners during a notification loop without disturbing it. Until the first histogram update,
 * getStatistics returns the INVALID constant instead of null.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.statistics.IStatisticsChartData;
import com.dordarex.base.data.IImageRegionProperties;
import com.dordarex.base.data.ImageRegion;
import com.dordarex.jvision.image.fithandler.SpacingDef;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class of presentation objects that provide region statistics.
 */
public abstract class StatisticsPresentationObject extends SyncableShutterPresentationObject implements IStatisticsChartData {

	private IImageRegionProperties stats;
	private final List<IStatisticsListener> listeners;
	private boolean isRemoveable = true;

	public StatisticsPresentationObject(String overlayName) {
		super(overlayName);
		this.listeners =  new CopyOnWriteArrayList<>();
	}

	@Override
	protected IImageRegionProperties updateHistogram(ImageRegion ir) {
		// The result is stored before listeners are told, so a listener calling getStatistics
		// already sees the new values.
		this.stats = super.updateHistogram(ir);
		for (IStatisticsListener listener : listeners) {
			listener.statisticsUpdated();
		}
		return stats;
	}

	public void addStatisticsListener(IStatisticsListener listener) {
		listeners.add(listener);
	}

	public void removeStatisticsListener(IStatisticsListener listener) {
		listeners.remove(listener);
	}

	@Override
	public IImageRegionProperties getStatistics() {
		if (stats == null) {
			return IImageRegionProperties.INVALID;
		}
		return stats;
	}

	/**
	 * Reads stats directly, so it expects updateHistogram to have run at least once; otherwise
	 * stats is still null.
	 */
	protected OverlayInformation createAreaInformation(double area) {
		String dimensionUnit = dimensionUnit();
		if (StringUtils.isNotBlank(dimensionUnit)) {
			// Marks the unit as squared, for example "mm" becomes "mm2"; a blank unit stays as it
			// is.
			dimensionUnit = dimensionUnit + "2";
		}

		OverlayInformation overlayAreaInformation;
		// Without a histogram, or when a context is set, only the given area is shown; otherwise
		// pixel units show the histogram's pixel count instead, and other units show the area with
		// the pixel count nested as a second entry.
		if (stats.getHistogram() == null || context != null) {
			overlayAreaInformation = new OverlayInformation(OverlayInformationID.AREA,
					Messages.getString("ROI_LEGEND_AREA"), area, dimensionUnit);
		} else {
			if (dimensionUnit().equalsIgnoreCase(SpacingDef.Unit.pix.name())) {
				overlayAreaInformation = new OverlayInformation(OverlayInformationID.AREA,
						Messages.getString("ROI_LEGEND_AREA"), stats.getHistogram().getPixelCount(),
						SpacingDef.Unit.pix.name() + "2");
			} else {
				overlayAreaInformation = new OverlayInformation(OverlayInformationID.AREA,
						Messages.getString("ROI_LEGEND_AREA"), area, dimensionUnit, new OverlayInformation(
								OverlayInformationID.AREA_PIXEL, stats.getHistogram().getPixelCount(),
								SpacingDef.Unit.pix.name() + "2"));
			}
		}
		return overlayAreaInformation;
	}

	protected IOverlayInformation createOverlayInformation(OverlayInformationID infoId, double value) {
		return new OverlayInformation(infoId, value, dimensionUnit());
	}

	@Override
	public boolean isRemoveable() {
		return isRemoveable;
	}

	public void setRemovable(boolean isRemoveable) {
		this.isRemoveable = isRemoveable;
	}

	/**
	 * Shutters are excluded even when they support a histogram.
	 */
	public boolean isUsableForStatisticsDiagram() {
		return supportsHistogram() && !isShutter();
	}

	public interface IStatisticsListener {

		public void statisticsUpdated();
	}
}
