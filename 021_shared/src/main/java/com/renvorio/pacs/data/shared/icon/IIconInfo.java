/*
 * Contract for an icon whose image is fetched directly or asynchronously, released after use, and
 * flagged as default.
 */
package com.renvorio.pacs.data.shared.icon;

import java.awt.image.BufferedImage;

public interface IIconInfo {

	BufferedImage getImage() throws IconException;

	BufferedImage getImageAsync(IIconProviderListener iconProviderListener) throws IconException;

	void release(BufferedImage image);

	boolean isDefaultIcon();
}
