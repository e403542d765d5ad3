/*
 * Builds and shows a statistics chart for the usable statistics overlays of one view, measured
 * across every series that shares the view's frame of reference. createSeriesSelectionDialog lets
 * the user pick series, and createStatistics then collects the matching displays, builds a
 * temporary display set from their frames and opens it in a temporary display. It copies the
 * overlays into that display in world coordinates and shows the chart dialog. The dialog, the
 * source view and the temporary display are held together as shared state, set by showDialog and
 * createStatistics and released together by resetDialog. Selection changes show or hide the open
 * dialog.
 */
package com.dordarex.jvision.overlay.statistics;

import com.renvorio.hap.pacs.data.valuemapping.ISUVData;
import com.renvorio.hap.pacs.data.valuemapping.IValueMappingFactory;
import com.renvorio.hap.pacs.data.valuemapping.RealWorldValueMapping;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.fetcher.FetchableCollection;
import com.renvorio.pacs.impaxee.data.fetcher.FetcherUtils;
import com.renvorio.pacs.impaxee.data.fetcher.IImageDownloadLatch;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.impl.BooleanExpressionDisplaySetFilter;
import com.renvorio.pacs.impaxee.hanging.impl.HangingFactory;
import com.renvorio.pacs.impaxee.statistics.StatisticsChartDataPoint;
import com.renvorio.pacs.impaxee.sync.SynchronizationManager;
import com.renvorio.pacs.impaxee.valuemapping.DefaultValueMappingOption;
import com.renvorio.pacs.impaxee.valuemapping.suv.SUVMappingFactory;
import com.renvorio.pacs.impaxee.valuemapping.suv.SUVUtil;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.image.IPresentationObjectCopyListener;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.OverlaySynchronizationMode;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.overlay.StatisticsPresentationObject;
import com.dordarex.jvision.overlay.TextOverlay;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.ISelectionListener;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.TemporaryVisDisplay2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayData;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.util.message.Message;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A single enum constant makes this a process-wide singleton, so every caller shares the one open
 * dialog and temporary display.
 */
public enum OverlayStatisticsManager implements ISelectionListener {

	INSTANCE;

	/**
	 * Built once from configuration when the enum class initializes; it decides which series the
	 * selection dialog offers.
	 */
	private static final BooleanExpressionDisplaySetFilter DISPLAY_SET_FILTER = new BooleanExpressionDisplaySetFilter(
			Config.impaxee.jvision.OVERLAY.Statistics.SupportedDisplaySetCriterion.get());

	private static final String ROI = "ROI";

	/**
	 * While a chart is open, dialog and associatedView are non-null; resetDialog clears them
	 * together with vd.
	 */
	private OverlayStatisticsDialog dialog;
	private View associatedView;
	private TemporaryVisDisplay2 vd;

	/**
	 * Registering here lets lastModifiedChanged show or hide the dialog from the first use of
	 * INSTANCE onward.
	 */
	OverlayStatisticsManager() {
		DataSelectionManager.getInstance().addSelectionListener(this);
	}

	/**
	 * With no offered series, only an info message appears; under auto tests the statistics are
	 * computed directly instead of showing the dialog.
	 */
	void createSeriesSelectionDialog() {
		SeriesSelectionDialog seriesSelectionDialog = new SeriesSelectionDialog(DISPLAY_SET_FILTER);
		if (seriesSelectionDialog.isEmpty()) {
			showErrorMessage();
			seriesSelectionDialog = null;
			return;
		}

		if (Product.isRunningAutoTests()) {
			seriesSelectionDialog.createStatistics();
		} else {
			seriesSelectionDialog.setVisible(true);
		}
	}

	/**
	 * Resolves each chosen display set to a display, keeps those compatible with the view's frame
	 * of reference, loads their frames into a temporary display, then copies the view's overlays
	 * there and opens the chart.
	 */
	void createStatistics(View view, List<IDisplaySet> displaySets) {
		checkROINames(view);

		List<VisDisplay2> notDisplayedVisDisplays = new ArrayList<>(displaySets.size());
		List<VisData> destinations = new ArrayList<>(displaySets.size());

		// An empty selection leaves destinations empty, so createDisplaySet returns null and no
		// new temporary display is built.
		if (!displaySets.isEmpty()) {
			Map<IDisplaySet, VisDisplay2> displayMap = new HashMap<>();
			// If one display set is shown on several displays, put keeps only the last one found.
			for (VisScreen2 visScreen : JVision2.getMainFrame().getScreens()) {
				for (VisDisplay2 visDisplay : visScreen.getDisplays()) {
					if (displaySets.contains(visDisplay.getData().getDisplaySet())) {
						displayMap.put(visDisplay.getData().getDisplaySet(), visDisplay);
					}
				}
			}
			for (IDisplaySet displaySet : displaySets) {
				if (!displayMap.containsKey(displaySet)) {
					// Series that are not on screen get a temporary display so they can take part
					// in the compatibility check.
					VisDisplay2 visDisplay2 = new VisDisplay2(null);
					visDisplay2.initVisDisplay(displaySet, 0, false, ActivationMode.MANUAL);
					notDisplayedVisDisplays.add(visDisplay2);
				}
			}

			List<VisDisplay2> displays = new ArrayList<>(displayMap.values());
			displays.addAll(notDisplayedVisDisplays);

			VisData originalVis = view.getVis();
			List<VisData> compatibleVis = SynchronizationManager.getInstance().getCompatibleDisplaySets(originalVis,
					displays, SynchronizationManager.CompatibilityMode.SAME_FRAME_OF_REFERENCE);

			// The source vis is added when the compatibility result leaves it out, so the view's
			// own frame is always among the destinations.
			if (!compatibleVis.contains(originalVis)) {
				compatibleVis.add(0, originalVis);
			}

			for (StatisticsChartDataPoint<VisData> osd : StatisticsChartDataPoint.createSortedList(compatibleVis)) {
				destinations.add(osd.getData());
			}
		}

		IDisplaySet displaySet = createDisplaySet(destinations);

		// These temporary displays are released only after createDisplaySet has read their frame
		// data.
		for (VisDisplay2 display : notDisplayedVisDisplays) {
			display.clearByUser();
			display.cleanUp();
		}

		if (displaySet != null) {
			closeDialog();
			// closeDialog must run before vd is replaced, since resetDialog clears and nulls vd;
			// the other order would discard the new display.
			vd = new TemporaryVisDisplay2(displaySet);
			vd.setHotRegionsEnabled(true);
			vd.setMouseWheelZoomEnabled(true);

			for(VisData vis : vd.getVis()) {
				vis.setSelected(false);
			}

			// Auto tests wait for the download so the statistics are computed on loaded pixels.
			IImageDownloadLatch latch = FetcherUtils.prioritizeDownload(displaySet);
			if (Product.isRunningAutoTests()) {
				latch.await(Long.MAX_VALUE);
			}
		}

		Object vmFactory;

		// The mapping factory tries SUV first, then the view's own real-world mapping, then a
		// default; it is sent to every visual of vd so values match the source view's units.
		if (SUVUtil.isSUVActive(view)) {
			final ISUVData suvData = SUVUtil.getSUVDataForFrame(view.getDisplay(), view.getFrameData());
			vmFactory = new SUVMappingFactory(suvData);
		} else if (view.getImageState().getCurrentValueMapping() instanceof RealWorldValueMapping) {
			vmFactory = (IValueMappingFactory) view.getImageState().getCurrentValueMapping();
		} else {
			vmFactory = new DefaultValueMappingOption(null);
		}

		TEvent t = new TEvent(TEvent.EVENTID_VALUE_MAPPING_CHANGED);
		TEventDispatch.sendEventToVis(vd, t, vmFactory, TEventDispatch.ALL_VISUALS);

		List<StatisticsPresentationObject> overlays = getUsableOverlays(view);
		// Sized for one data point per overlay per vis, e.g. 3 vis and 2 overlays give 6.
		OverlayStatisticsChartPanel statisticsChartPanel = new OverlayStatisticsChartPanel(view, vd.getVis().size()
				* overlays.size());

		copyOverlays(overlays, statisticsChartPanel);

		vd.setNavigationPosition(0);

		showDialog(view, statisticsChartPanel);

		// Geometry is refreshed after the dialog is shown, so the visuals are laid out in it.
		for(VisData vis : vd.getVis()) {
			vis.getView().updateGeometry();
		}
	}

	/**
	 * getUsableOverlays and getUsableOverlayCount share one filter, so the count matches the list.
	 */
	static List<StatisticsPresentationObject> getUsableOverlays(View view) {
		return getUsableOverlayStream(view).collect(Collectors.toList());
	}

	static long getUsableOverlayCount(View view) {
		return getUsableOverlayStream(view).count();
	}

	private static Stream<StatisticsPresentationObject> getUsableOverlayStream(View view) {
		try (Stream<StatisticsPresentationObject> overlays = view.getOverlayStream(StatisticsPresentationObject.class)) {
			return overlays.filter(StatisticsPresentationObject::isUsableForStatisticsDiagram);
		}
	}

	/**
	 * The annotation is created first so each copy carries the ROI name; every overlay is copied
	 * to every vis of vd, and each copy is passed to LISTENER and to the chart panel.
	 */
	private void copyOverlays(List<StatisticsPresentationObject> overlays, IPresentationObjectCopyListener listener) {
		for (StatisticsPresentationObject spo : overlays) {
			// create text overlay
			spo.getOrCreateAnnotation();
			spo.getView().copyToDestinations(spo, OverlaySynchronizationMode.WORLD_COORDINATES, vd.getVis(),
					StatisticsPresentationObjectHandler.LISTENER, listener);
		}
	}

	/**
	 * Turns off the non-editable text, clears the cached values and makes an existing but hidden
	 * annotation visible, so the values are shown again.
	 */
	static void updateTextAnnotation(PresentationObject po) {
		po.setNonEditableTextEnabled(false);
		po.resetCachedValues();

		TextOverlay textOverlay = po.getAnnotation();
		if ((textOverlay != null) && !textOverlay.isVisible()) {
			textOverlay.setVisible(true);
		}
	}

	/**
	 * Gathers each vis's frame into one fetchable collection and hangs it as a temporary display
	 * set for the current patient; empty input yields null.
	 */
	private IDisplaySet createDisplaySet(List<VisData> contents) {
		if (contents.isEmpty()) {
			return null;
		}

		FetchableCollection data = new FetchableCollection();
		for (VisData visData : contents) {
			data.addImageFrame(visData.getParent().getDisplaySet(), visData.getFrameData());
		}

		return HangingFactory.getInstance().newTemporaryDisplaySet(data,
				DataSelectionManager.getInstance().getCurrentPatient().getDecompositionRuntime());
	}

	private void showErrorMessage() {
		Message.info(Messages.getString("OverlayStatisticsManager.Error.NoDestination.Title"), //$NON-NLS-1$
				Messages.getString("OverlayStatisticsManager.Error.NoDestination.Msg")); //$NON-NLS-1$
	}

	/**
	 * Any earlier dialog is closed first; statistics visibility is switched on for the source
	 * display and switched off again in resetDialog.
	 */
	private void showDialog(View view, OverlayStatisticsChartPanel statisticsChartPanel) {
		closeDialog();
		this.associatedView = view;
		this.associatedView.getDisplay().setPOStatisticsVisibility(true);
		dialog = new OverlayStatisticsDialog(vd, statisticsChartPanel);
		dialog.addWindowListener(new CloseListener());
		dialog.setVisible(true);
	}

	/**
	 * Gives each usable overlay a distinct name; for example, two overlays both named "Liver"
	 * become "Liver" and "ROI1".
	 */
	private void checkROINames(View view) {
		ArrayList<String> roiNames = new ArrayList<>();
		int roiIndex = 1;

		try (Stream<StatisticsPresentationObject> overlays = getUsableOverlayStream(view)) {
			overlays.forEach(presentationObject -> {
				String originalName = presentationObject.getOrCreateAnnotation().getTextArea().getText();
				String roiName = getROIName(roiNames, originalName, roiIndex);
				roiNames.add(roiName);

				if (!originalName.equals(roiName)) {
					presentationObject.getAnnotation().getTextArea().setText(roiName);
				}
			});
		}

		view.invalidate();
		view.repaint();
	}

	/**
	 * A taken candidate is replaced by ROI plus the index, and the index then counts up until a
	 * free name is found; with "ROI1" already taken, "ROI2" is returned. The name returned is
	 * added to nameList.
	 */
	private String getROIName(ArrayList<String> nameList, String candidate, int roiIndex) {
		if (nameList.contains(candidate)) {
			final String newCandidate = ROI + roiIndex;
			roiIndex++;

			return getROIName(nameList, newCandidate, roiIndex);
		}

		nameList.add(candidate);
		return candidate;
	}

	/**
	 * Does nothing when no dialog is open.
	 */
	public void closeDialog() {
		if (dialog != null) {
			dialog.setVisible(false);
			resetDialog();
		}
	}

	/**
	 * Each step is null-checked, so this also runs from the window-closing listener and after a
	 * partial setup.
	 */
	void resetDialog() {
		if ((associatedView != null) && (associatedView.getDisplay() != null)) {
			this.associatedView.getDisplay().setPOStatisticsVisibility(false);
		}
		if (dialog != null) {
			dialog.cleanUp();
		}
		dialog = null;
		associatedView = null;

		if (vd != null) {
			vd.clear(true, false);
			vd.cleanUp();
			vd = null;
		}
	}

	/**
	 * The dialog is visible only while the selected display is the source view's display or the
	 * temporary display; a null selection hides it.
	 */
	@Override
	public void lastModifiedChanged(int lastModifiedDisplaySetID, VisDisplayData selected) {
		if ((dialog != null) && (associatedView != null)) {
			dialog.setVisible((selected != null)
					&& ((selected.getVisDisplay() == associatedView.getDisplay()) || (selected.getVisDisplay() == vd)));
		}
	}

	/**
	 * Closing the window by the user releases the same state as closeDialog.
	 */
	private class CloseListener extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent e) {
			OverlayStatisticsManager.this.resetDialog();
		}
	}

	/**
	 * Each copy is made non-removable and gets its annotation shown.
	 */
	private enum StatisticsPresentationObjectHandler implements IPresentationObjectCopyListener {
		LISTENER;

		@Override
		public void onPresentationObjectCopied(PresentationObject copy) {
			((StatisticsPresentationObject) copy).setRemovable(false);
			updateTextAnnotation(copy);
		}
	}

}
