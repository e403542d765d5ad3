package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.config.Config;

/**
 * Subclass of {@link OverlaySyncData} which is used for sync data of {@link PictureInPictureOverlay}s.
 * This sync data sub class contains the configuration items of the pic-in-pic
 * which should get saved to the config.
 */
public class PictureInPictureOverlaySyncData extends OverlaySyncData {

	public PictureInPictureOverlaySyncData() {
		// Initial position and size are read from the configuration each time a sync data object
		// is created.
		super(Config.impaxee.jvision.DISPLAY.PictureInPicture.PositionX.get(), Config.impaxee.jvision.DISPLAY.PictureInPicture.PositionY.get(),
				Config.impaxee.jvision.DISPLAY.PictureInPicture.Width.get(), Config.impaxee.jvision.DISPLAY.PictureInPicture.Height.get());
	}

	@Override
	public void markForDeletion() {
		// The current position and size are written back before deletion, so the next PiP starts
		// where this one ended.
		Config.impaxee.jvision.DISPLAY.PictureInPicture.PositionX.set(position.x);
		Config.impaxee.jvision.DISPLAY.PictureInPicture.PositionY.set(position.y);
		Config.impaxee.jvision.DISPLAY.PictureInPicture.Width.set(position.width);
		Config.impaxee.jvision.DISPLAY.PictureInPicture.Height.set(position.height);

		super.markForDeletion();
	}
}
