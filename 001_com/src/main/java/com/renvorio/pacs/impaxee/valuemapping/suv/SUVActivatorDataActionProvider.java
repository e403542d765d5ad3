/*
 * Lists the value-mapping actions: the disable action first, then one SUV action per method from
 * SUVUtil, in that order.
 */
package com.renvorio.pacs.impaxee.valuemapping.suv;

import com.renvorio.hap.pacs.data.valuemapping.StandardizedUptakeValueMethod;
import com.renvorio.pacs.impaxee.actions.PDataAction;
import com.renvorio.pacs.impaxee.actions.PDataActionProvider;

import java.util.ArrayList;
import java.util.List;

public class SUVActivatorDataActionProvider implements PDataActionProvider {

	@Override
	public List<PDataAction> getDataActions() {
		StandardizedUptakeValueMethod[] methods = SUVUtil.getMethods();
		// Sized for the disable action plus each method, so three methods give four actions.
		List<PDataAction> actions = new ArrayList<>(methods.length + 1);
		actions.add(new DisableValueMappingDataAction());

		for (StandardizedUptakeValueMethod method : methods) {
			actions.add(new SUVActivatorDataAction(method));
		}

		return actions;
	}

}
