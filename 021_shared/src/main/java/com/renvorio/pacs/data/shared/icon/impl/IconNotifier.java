/*
 * Background thread that batches asynchronous icon requests. add enqueues a request from any
 * thread. run repeatedly gathers up to MAX_BUCKET_SIZE requests, asks each request's provider for
 * its icon, then hands each icon's image to its listener and flushes the image. Listeners are
 * therefore called on this thread, not on the caller's.
 */
package com.renvorio.pacs.data.shared.icon.impl;

import com.renvorio.pacs.data.shared.icon.IIconInfo;
import com.renvorio.pacs.data.shared.icon.IIconProvider;
import com.renvorio.pacs.data.shared.icon.IIconProviderListener;
import com.renvorio.pacs.data.shared.icon.IconException;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.logging.ALogger;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class IconNotifier extends Thread {

	private final static ALogger log = ALogger.getLogger(IconNotifier.class);
	private static final int MAX_BUCKET_SIZE = 100;
	private BlockingQueue<IconNotifier.IconPair> queue;

	/**
	 * One queued request; icon is filled in by the first pass of run and read by the second.
	 */
	private static class IconPair {

		public final IObjectInfo data;
		public final IIconProviderListener listener;

		private final IIconProvider provider;
		private IIconInfo icon;
		private int frameNumber;

		public IconPair(final IObjectInfo data, final IIconProviderListener listener, final IIconProvider provider, int frameNumber) {
			this.data = data;
			this.listener = listener;
			this.provider = provider;
			this.frameNumber = frameNumber;
		}

		public IIconInfo getIcon() {
			return icon;
		}

		public void setIcon(IIconInfo icon) {
			this.icon = icon;
		}

	}

	public IconNotifier() {
		super("IconNotification");
		queue = new LinkedBlockingQueue<>();
	}

	public void add(final IObjectInfo dataInfo, final IIconProviderListener listener, final IIconProvider provider, int frameNumber) {
		queue.add(new IconPair(dataInfo, listener, provider, frameNumber));
	}

	@Override
	public void run() {
		List<IconPair> list = new ArrayList<>(MAX_BUCKET_SIZE);
		IconPair pair = null;

		while (true) {
			try {
				// Fixed pause before each batch lets requests accumulate. For example, 250 queued
				// requests are served as batches of 100, 100 and 50.
				Thread.sleep(500);
				// Waits up to 4 s for a first request; on timeout pair is null, and an empty batch
				// makes both loops below do nothing.
				pair = queue.poll(4, TimeUnit.SECONDS);
				if (null != pair) {
					list.add(pair);
				}
				while (!queue.isEmpty() && list.size() < MAX_BUCKET_SIZE) {
					pair = queue.poll();
					if (null != pair) {
						list.add(pair);
					}
				}
			} catch (InterruptedException e) {
			}
			// All icons are fetched before any listener runs. An exception thrown here is logged
			// and leaves that request's icon null.
			for (IconPair el : list) {
				try {
					el.setIcon(el.provider.getIcon(el.data, el.frameNumber));
				} catch (RuntimeException e) {
					log.error("Icon loading problem", e);
				}
			}
			for (IconPair el : list) {
				try {
					// A null icon makes this line throw a NullPointerException, which the generic
					// catch logs as an error; an IconException is logged only at debug level.
					BufferedImage bi = el.getIcon().getImage();
					el.listener.iconAvailable(el.data, el.getIcon(), bi);
					// Flushed right after the listener returns.
					bi.flush();
				} catch (IconException e) {
					log.debug("Icon loading problem", e);
				} catch (Exception e) {
					log.error("Icon loading problem", e);
				}
			}
			// Cleared so the next batch starts empty; without this, requests would be served again
			// on every pass.
			list.clear();
		}
	}
}
