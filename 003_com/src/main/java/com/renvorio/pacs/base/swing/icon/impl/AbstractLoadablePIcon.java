/*
 * Holds an icon whose images a subclass produces once from a PIconSource, and makes callers wait
 * until that loading is done. load() stores the prerendered images by height, with the first as
 * the default. It then opens the latch and, if listeners exist, sends a notification through
 * PIconEventHandler, which calls back notifyListener. Readers call ensureIconLoaded first, and
 * scaleToHeight passes heights without a prerendered image to the subclass's scaleIcon.
 */
package com.renvorio.pacs.base.swing.icon.impl;

import com.renvorio.pacs.base.swing.icon.PIconListener;
import com.renvorio.pacs.base.swing.icon.PIconLoader;
import com.renvorio.pacs.base.swing.icon.PIconSource;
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
	private final Map<Integer, ImageIcon> prerenderedIcons;
	/**
	 * Counted down once by load(). Every reader waits on it, and it stays open afterwards.
	 */
	private final CountDownLatch loadingLatch;
	/**
	 * Created on the first listener and set to null after notification. Only read or changed while
	 * holding this object's monitor.
	 */
	private List<PIconListener> listeners;

	AbstractLoadablePIcon(String description) {
		super(description);
		prerenderedIcons = new HashMap<Integer, ImageIcon>(3);
		loadingLatch = new CountDownLatch(1);
	}

	@Override
	ImageIcon getDefaultIcon() {
		ensureIconLoaded();
		return defaultIcon;
	}

	/**
	 * The first entry becomes the default even if it is null. Null entries are left out of the
	 * height map. On null or empty input nothing changes, so the default stays null.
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
			// Counting down in finally releases waiting readers even when createDefaultIcons
			// throws, so ensureIconLoaded cannot block forever on a failed load.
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
			listeners = new ArrayList<PIconListener>(1);
		}
		listeners.add(listener);
		// A listener added after loading has finished is still notified, through a new event.
		if (loadingLatch.getCount() <= 0)
			PIconEventHandler.INSTANCE.notifyIconLoaded(this); 
	}
	
	/**
	 * Reached from PIconEventHandler.handleEvent. Each listener registered so far gets iconLoaded,
	 * and then the list is dropped.
	 */
	synchronized void notifyListener() {
		if (listeners != null) {
			for (PIconListener el : listeners) {
				el.iconLoaded(this);
			}
			// Remove the listeners again. This way we remove the reference to the icon itself
			listeners = null;
		}
	}

	@Override
	public ImageIcon scaleToHeight(int height) {
		ensureIconLoaded();
		// Example: with prerendered heights 16 and 32, a request for 32 returns the stored icon,
		// while 24 is rendered by scaleIcon on every call without caching.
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
			// An interrupt is logged and ends the wait early, so getDefaultIcon may then return
			// null before loading has finished.
			loadingLatch.await();
		} catch (InterruptedException e) {
			log.debug("Waiting for icon loading interrupted.", e);
		}
	}

}
