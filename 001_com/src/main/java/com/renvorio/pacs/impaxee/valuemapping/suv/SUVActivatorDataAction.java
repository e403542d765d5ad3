/*
 * One SUV data action per calculation method, with the id SUV_ plus the method's constant name.
 * Its apply looks up the SUV data for the arriving frame and sets this action's method on it. It
 * returns a mapping factory only if SUV is applicable to the display, and null otherwise.
 */
package com.renvorio.pacs.impaxee.valuemapping.suv;

import com.renvorio.hap.pacs.data.valuemapping.ISUVData;
import com.renvorio.hap.pacs.data.valuemapping.IValueMappingFactory;
import com.renvorio.hap.pacs.data.valuemapping.StandardizedUptakeValueMethod;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.vis.VisDisplay2;

/* package */class SUVActivatorDataAction extends AbstractSUVDataAction {

	public static final String ID_PREFIX = "SUV_";

	private final StandardizedUptakeValueMethod method;

	/* package */SUVActivatorDataAction(StandardizedUptakeValueMethod method) {
		this.method = method;
	}

	@Override
	protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
		return new SUVActivatorAction(scope, dataProvider);
	}

	@Override
	public String getID() {
		return ID_PREFIX + method.name();
	}

	private class SUVActivatorAction extends AbstractSUVAction {

		SUVActivatorAction(PDataScope scope, PDataProvider provider) {
			super(scope, provider);
		}

		/**
		 * Needs both automated tests running and the permission check of the base class.
		 */
		@Override
		public boolean isAvailable() {
			return Product.isRunningAutoTests() && super.isAvailable();
		}

		@Override
		public String getCaption() {
			return method.getName();
		}

		@Override
		public String getGroupName() {
			return "INTERNAL";
		}

		@Override
		public String getToolTipText() {
			return method.toString();
		}

	}

	@Override
	public IValueMappingFactory apply(VisDisplay2 vd, IFrameObjectData frameObjectData) {
		ISUVData suvData = SUVUtil.getSUVDataForFrame(vd, frameObjectData);
		// Mutates the SUV data returned for the frame, so the applicability check and the factory
		// both see this action's method.
		suvData.setMethod(method);

		if (SUVUtil.isSUVApplicable(vd, suvData)) {
			return new SUVMappingFactory(suvData);
		}

		return null;
	}

}
