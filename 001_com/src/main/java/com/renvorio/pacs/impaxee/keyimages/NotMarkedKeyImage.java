package com.renvorio.pacs.impaxee.keyimages;

/**
 * Null-object key image state: for every type it reports nothing as marked, modified or initially
 * marked, yet every type as modifiable; the single shared INSTANCE serves all callers.
 */
public class NotMarkedKeyImage implements IKeyImageInfo {
	
	/** the single instance of this class */
	public static final IKeyImageInfo INSTANCE = new NotMarkedKeyImage();

	@Override
	public boolean isMarked(KeyImageType type) {
		return false;
	}

	@Override
	public boolean isMarked() {
		return false;
	}

	@Override
	public boolean isModifiable(KeyImageType type) {
		// Returns true for every type, so an image that is not marked can still be changed.
		return true;
	}

	@Override
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean isModified(KeyImageType type) {
		return false;
	}

	@Override
	public boolean isInitiallyMarked() {
		return false;
	}

	@Override
	public boolean isInitiallyMarked(KeyImageType type) {
		return false;
	}
	
}
