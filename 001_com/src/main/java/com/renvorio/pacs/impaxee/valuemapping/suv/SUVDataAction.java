/*
 * Provides the SUV value-mapping action. When SUV is already active, apply returns a default
 * mapping instead. Otherwise it opens SUVCalibrationDialog on the frame's SUV data, seeded with
 * the earliest acquisition time across the display set, and on OK returns an SUVMappingFactory for
 * that data. The inner SUVAction supplies the caption, icon, tooltip and selection state.
 */
package com.renvorio.pacs.impaxee.valuemapping.suv;

import com.renvorio.hap.pacs.data.valuemapping.ISUVData;
import com.renvorio.hap.pacs.data.valuemapping.IValueMappingFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.valuemapping.DefaultValueMappingOption;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.util.TwoDArrayIterator;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.text.MessageFormat;
import java.util.Date;

public class SUVDataAction extends AbstractSUVDataAction {

	public static final String ID = "SUV";

	@Override
	protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
		return new SUVAction(scope, dataProvider);
	}

	@Override
	public String getID() {
		return ID;
	}

	/**
	 * Scans every frame of the display set and keeps the earliest acquisition date. Frames without
	 * a date are skipped once a date has been found, and the result is null if no frame has a
	 * date.
	 */
	private static Date getEarliestAcquisitionDate(IDisplaySet displaySet) {
		Date earliestDate = null;

		for (IFrameObjectData frame : new TwoDArrayIterator<IFrameObjectData>(displaySet.getFrames())) {
			Date date = frame.getImageInformation().getAcquisitionDateTime();
			if (earliestDate == null || (date != null && date.before(earliestDate))) {
				earliestDate = date;
			}
		}

		return earliestDate;
	}

	private class SUVAction extends AbstractSUVAction {

		SUVAction(PDataScope scope, PDataProvider provider) {
			super("suv.svg", scope, provider);
		}

		@Override
		public String getCaption() {
			return Messages.getString("ValueMapping.SUV.Label");
		}

		@Override
		public String getGroupName() {
			return GENERAL_GROUP;
		}

		@Override
		public String getToolTipText() {
			return Messages.getString("ValueMapping.SUV.ToolTip");
		}

		@Override
		public final boolean isSelectable() {
			// Selectable only when a data provider exists; isSelected also requires SUV to be
			// active on the display.
			return this.provider != null;
		}

		@Override
		public final boolean isSelected() {
			return this.isSelectable() && SUVUtil.isSUVActive(this.getVisDisplay());
		}

	}

	@Override
	public IValueMappingFactory apply(VisDisplay2 vd, IFrameObjectData frameObjectData) {
		final IValueMappingFactory result;

		// When SUV is already active, a default mapping is returned instead of opening the dialog
		// again.
		if (SUVUtil.isSUVActive(vd)) {
			result = new DefaultValueMappingOption(null);
		} else {
			result = this.createSUVMapping(vd, frameObjectData);
		}

		return result;
	}

	/**
	 * The dialog writes into suvData itself on OK, and isOKPressed is read once setVisible(true)
	 * returns, so the factory sees the edited values. Returns null when the dialog is cancelled or
	 * SUV does not apply to the display; in the second case an info message names the display's
	 * plugin.
	 */
	private IValueMappingFactory createSUVMapping(VisDisplay2 vd, IFrameObjectData frame) {
		ISUVData suvData = SUVUtil.getSUVDataForFrame(vd, frame);
		SUVCalibrationDialog dlg = new SUVCalibrationDialog(JVision2.getMainFrame(), suvData, getEarliestAcquisitionDate(vd.getData().getDisplaySet()));
		dlg.setVisible(true);

		if (dlg.isOKPressed()) {
			if(SUVUtil.isSUVApplicable(vd, suvData)) {
				return new SUVMappingFactory(suvData);
			} else {
				Message.info(MessageFormat.format(Messages.getString("SUVDataAction.SupportedOnlyIn2D.Warning"), vd.getData().getPlugin().getDescription()));
			}
		}

		return null;
	}

}
