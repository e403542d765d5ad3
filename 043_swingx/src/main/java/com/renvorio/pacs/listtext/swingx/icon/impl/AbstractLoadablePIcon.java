/*
 * Base for icons that are filled in by the worker thread. load builds the prerendered images and
 * then releases a one-shot latch that readers wait on after moving the icon to the queue head.
 * Listeners added before or after loading are told through an event once loading has finished.
 */
package com.renvorio.pacs.listtext.swingx.icon.impl;

import com.renvorio.pacs.listtext.swingx.icon.PIconListener;
import com.renvorio.pacs.listtext.swingx.icon.PIconLoader;
import com.renvorio.pacs.listtext.swingx.icon.PIconSource;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.swing.ImageIcon;

abstract class AbstractLoadablePIcon extends AbstractPIcon {

	private static final ALogger log = ALogger.getLogger(AbstractPIcon.class);

	private ImageIcon defaultIcon;
	private final Map<Integer, ImageIcon> prerenderedIcons = new HashMap<>(3);
	/**
	 * Counted down in load; its countDown and await also make the fields written during loading
	 * visible to the waiting threads.
	 */
	private final CountDownLatch loadingLatch = new CountDownLatch(1);
	private List<PIconListener> listeners;

	AbstractLoadablePIcon(String description) {
		super(description);
	}

	@Override
	ImageIcon getDefaultIcon() {
		ensureIconLoaded();
		return defaultIcon;
	}

	/**
	 * Keys are the images' actual heights, e.g. heights {16, 32} give entries 16 and 32, with the
	 * first as default; null entries are skipped.
	 */
	private void setDefaultIcons(ImageIcon[] defaultIcons) {
		if (defaultIcons != null && defaultIcons.length > 0) {
			defaultIcon = defaultIcons[0];
			for (ImageIcon icon : defaultIcons) {
				if (icon != null) {
					prerenderedIcons.put(icon.getIconHeight(), icon);
				}
			}
		}
	}

	@Override
	public void load(PIconSource source) {
		try {
			setDefaultIcons(createDefaultIcons(source));
		} finally {
			// Done in finally, so waiters are released even when building the images throws.
			loadingLatch.countDown();
			queueLoadListenerNotification();
		}
	}

	private synchronized void queueLoadListenerNotification() {
		if (listeners != null) {
			PIconEventHandler.INSTANCE.notifyIconLoaded(this);
		}
	}

	protected abstract ImageIcon[] createDefaultIcons(PIconSource source);

	@Override
	public synchronized void addLoadListener(PIconListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<>(1);
		}
		listeners.add(listener);
		// Covers listeners added after loading, since the count reaches zero only in load.
		if (loadingLatch.getCount() <= 0) {
			PIconEventHandler.INSTANCE.notifyIconLoaded(this);
		}
	}

	synchronized void notifyListener() {
		if (listeners != null) {
			for (PIconListener el : listeners) {
				el.iconLoaded(this);
			}
			// The list is cleared after the calls, so a later notification calls no one.
			listeners = null;
		}
	}

	@Override
	public ImageIcon scaleToHeight(int height) {
		ensureIconLoaded();
		ImageIcon icon = prerenderedIcons.get(height);
		if (icon == null) {
			icon = scaleIcon(height);
		}
		return icon;
	}

	protected abstract ImageIcon scaleIcon(int height);

	@Override
	public void ensureIconLoaded() {
		PIconLoader.getInstance().priorize(this);
		try {
			loadingLatch.await();
		} catch (InterruptedException e) {
			log.debug("Waiting for icon loading interrupted.", e);
		}
	}

}
