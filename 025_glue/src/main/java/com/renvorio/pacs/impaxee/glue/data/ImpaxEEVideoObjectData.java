/*
 * Single-frame image object data, constructible only in this package, that reports having started
 * loading regardless of state.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;

public class ImpaxEEVideoObjectData extends ImpaxEEImageObjectData {

	ImpaxEEVideoObjectData(IObjectInfo oi) {
		super(oi, 1);
	}
	
	@Override
    public boolean isStartedBeingLoaded() {
        return true;
    }

}
