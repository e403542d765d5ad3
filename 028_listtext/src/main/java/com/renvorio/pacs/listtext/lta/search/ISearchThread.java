/*
 * Handle on a search: ask whether it runs, stop it, read its root result.
 */
package com.renvorio.pacs.listtext.lta.search;

import com.renvorio.pacs.data.shared.lw.IRootInfo;

public interface ISearchThread {

	public abstract boolean isRunning();

	public abstract void cancel();
	public abstract IRootInfo getResult();
}
