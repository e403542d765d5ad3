/*
 * Image object data fixed to one frame, constructible only within this package.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;

public class ImpaxEEUSVolumeObjectData extends ImpaxEEImageObjectData {

	ImpaxEEUSVolumeObjectData(IObjectInfo oi) {
		super(oi, 1);
	}

}
