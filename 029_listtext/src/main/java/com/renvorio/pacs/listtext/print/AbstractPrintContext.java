/*
 * Subclasses call notifyProgressed once per film box and notifyFinished when the job ends; each
 * call reaches every listener added so far, in the order they were added.
 */
package com.renvorio.pacs.listtext.print;

import com.renvorio.pacs.listtext.print.mapper.MapperFilmBox;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners of a print job and tells them about its progress.
 */
public abstract class AbstractPrintContext implements IPrintContext {

	/**
	 * Copy-on-write, so a listener can be added while a notify loop runs; that loop keeps the
	 * listeners it started with.
	 */
	private final List<IPrintContextListener> listeners = new CopyOnWriteArrayList<IPrintContextListener>();

	@Override
	public void addListener(IPrintContextListener listener) {
		// Null is dropped so the notify loops never meet it; the same listener added twice is
		// called twice.
		if (listener != null)
			listeners.add(listener);
	}

	protected void notifyProgressed(Status status, MapperFilmBox filmBox) {
		for (IPrintContextListener l : listeners)
			l.printProgressed(this, status, filmBox);
	}

	protected void notifyFinished(Status status) {
		for (IPrintContextListener l : listeners)
			l.printFinished(this, status);
	}
}
