/*
 * Builds icons from the image of a RenderableDataInfo. For any other object info, or when building
 * that icon throws IconException, it falls back to the pixel-based superclass; the failure case
 * logs a warning first.
 */
package com.renvorio.pacs.impaxee.glue.datanode;

import com.renvorio.pacs.data.shared.icon.IIconInfo;
import com.renvorio.pacs.data.shared.icon.IconException;
import com.renvorio.pacs.data.shared.icon.impl.ImageIconInfo;
import com.renvorio.pacs.data.shared.icon.impl.ImagePixelIconProvider;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.impaxee.glue.data.RenderableDataInfo;
import com.renvorio.pacs.logging.ALogger;

public class ImpaxEEIconProvider extends ImagePixelIconProvider {

	@Override
	public IIconInfo getIcon(IObjectInfo dataInfo, int frameNumber) {
		if (dataInfo instanceof RenderableDataInfo) {
			try {
				return new ImageIconInfo(((RenderableDataInfo) dataInfo).getImage(), false);
			} catch (IconException e) {
				ALogger.getLogger(ImpaxEEIconProvider.class).warn("Cannot retrieve icon", e);
			}
		}
		return super.getIcon(dataInfo, frameNumber);
	}
}
