/*
 * Fixes a different default size for an existing icon, while loading, listeners and scaling are
 * forwarded to the wrapped icon.
 */
package com.renvorio.pacs.listtext.swingx.icon.impl;

import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.listtext.swingx.icon.PIconListener;
import com.renvorio.pacs.listtext.swingx.icon.PIconSource;

import javax.swing.ImageIcon;

class PDerivedIcon extends AbstractPIcon {

	private final PIcon delegate;
	private final ImageIcon defaultIcon;

	PDerivedIcon(PIcon delegate, String description, int defaultIconHeight) {
		super(description);
		this.delegate = delegate;
		// Blocks until the delegate is loaded, since its scaleToHeight waits for loading.
		defaultIcon = delegate.scaleToHeight(defaultIconHeight);
	}

	@Override
	public void load(PIconSource source) {
		delegate.load(source);
	}

	@Override
	public void addLoadListener(PIconListener listener) {
		// For loadable delegates, listeners are called with the wrapped icon, not with this one.
		delegate.addLoadListener(listener);
	}

	@Override
	public ImageIcon scaleToHeight(int height) {
		return delegate.scaleToHeight(height);
	}

	@Override
	public void ensureIconLoaded() {
		delegate.ensureIconLoaded();
	}

	@Override
	ImageIcon getDefaultIcon() {
		return defaultIcon;
	}

}
