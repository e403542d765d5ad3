package com.dordarex.base.data;

import com.renvorio.pacs.logging.ALogger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * This class implements a simple queue to create rdc tokens. This is necessary because sometimes hundreds of tokens must
 * be created in short periode of time and we must serialize this. The queue is processed by a single low priority
 * daemon thread.
 */
public final class RawDataContainerTokenCreator extends Thread {
	
	/**
	 * Everything here runs on one daemon thread, so icons are built one at a time, in the order
	 * they were queued.
	 */
	private static final ALogger log = ALogger.getLogger(RawDataContainerTokenCreator.class);

	/**
	 * Created eagerly, so the worker thread starts as soon as the class loads.
	 */
	private static RawDataContainerTokenCreator instance = new RawDataContainerTokenCreator();

	private BlockingQueue<RawDataContainerTokenData> toProcess;

	private RawDataContainerTokenCreator() {
		this.toProcess = new LinkedBlockingQueue<RawDataContainerTokenData>();
		this.setDaemon(true);
		this.setName("RawDataContainerTokenCreator");
		// Just above the lowest priority, so icon creation yields to interactive threads.
		this.setPriority(MIN_PRIORITY + 1);
		this.start();
	}

	public static RawDataContainerTokenCreator getInstance() {
		return instance;
	}

	/**
	 * Synchronized so the contains check and the add happen as one step and a token is never
	 * queued twice; clear is not synchronized with it.
	 */
	public synchronized void addTokenData(RawDataContainerTokenData data) {
		if (this.toProcess.contains(data)) {
			return;
		}
		this.toProcess.add(data);
	}

	public void clear() {
		this.toProcess.clear();
	}

	@Override
	public void run() {
		// The outer loop keeps the worker alive after an exception. IllegalArgumentException is
		// dropped without logging, and the failed token is not queued again.
		while (true) {
			try {
				while (true) {
					RawDataContainerTokenData o = this.toProcess.take();
					if (o != null) {
						o.createIcon();
					}
				}
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
				log.error("Error", e);
			}
		}
	}

}
