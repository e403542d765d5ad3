/*
 * Icon backed by one in-memory BufferedImage. The image is either given directly or converted from
 * an AWT Image that is first loaded to completion through a shared MediaTracker. getImage and
 * getImageAsync both return that same image immediately, and release does nothing.
 */
package com.renvorio.pacs.data.shared.icon.impl;

import com.renvorio.pacs.data.shared.icon.DefaultIconFactory;
import com.renvorio.pacs.data.shared.icon.IIconInfo;
import com.renvorio.pacs.data.shared.icon.IIconProviderListener;
import com.renvorio.pacs.data.shared.icon.IconException;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;

public class ImageIconInfo implements IIconInfo {

	/**
	 * One tracker serves all instances; the empty anonymous Component exists only because
	 * MediaTracker requires one.
	 */
	private static final MediaTracker tracker = new MediaTracker(new Component() {
	});
	private final static ALogger log = ALogger.getLogger(ImageIconInfo.class);

	private BufferedImage image = null;
	private boolean isDefaultIcon = false;

	public ImageIconInfo(BufferedImage image, boolean isDefaultIcon) {
		this.image = image;
		this.isDefaultIcon = isDefaultIcon;
	}

	public ImageIconInfo(final Image image, boolean isDefaultIcon) {
		this.isDefaultIcon = isDefaultIcon;
		try {
			// The image's hash code serves as the tracker ID, and waitForID blocks this thread
			// until loading ends.
			tracker.addImage(image, image.hashCode());
			tracker.waitForID(image.hashCode());
			int status = tracker.statusID(image.hashCode(), true);
			if ((status & MediaTracker.ERRORED) != 0)
				throw new IconException("Cannot load Icon");
			// Copied into a 3-byte BGR image, so any alpha channel is dropped; the size is read
			// from the now loaded image.
			this.image = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_3BYTE_BGR);
			this.image.getGraphics().drawImage(image, 0, 0, null);
		} catch (Exception e) {
			log.error("Could not load icon:", e);
			try {
				// On any failure, the default icon for a fixed SOP class UID is used instead; if
				// that throws IconException, image stays null.
				this.image = DefaultIconFactory.getInstance().getDefaultIcon("1.2.840.10008.5.1.4.1.1.2").getImage();
			} catch (IconException e1) {
				// Not getting the default icon is no big deal at this point...
			}
		} finally {
			// Runs on success and on failure, so the shared tracker does not keep this image.
			tracker.removeImage(image, image.hashCode());
		}

	}

	@Override
	public BufferedImage getImage() throws IconException {
		return image;
	}

	@Override
	public BufferedImage getImageAsync(IIconProviderListener iconProviderListener) throws IconException {
		return image;
	}

	@Override
	public boolean isDefaultIcon() {
		return isDefaultIcon;
	}

	@Override
	public void release(BufferedImage image) {
	}
}
