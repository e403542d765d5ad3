/*
 * Callback receiving the data, its icon and the loaded image after an asynchronous request.
 */
package com.renvorio.pacs.data.shared.icon;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import java.awt.image.BufferedImage;

public interface IIconProviderListener {

	void iconAvailable(IObjectInfo dataInfo, IIconInfo icon, BufferedImage image);

}
