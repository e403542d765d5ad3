/*
 * Holds a snapshot runtime's name, action ID and a screen-count-mismatch flag, and leaves the
 * layout to subclasses. The delegate constructor copies the name and action ID from the Snapshot
 * once. The no-argument constructor leaves setDelegate to the subclass.
 */
package com.renvorio.pacs.impaxee.hanging.snapshot;

import com.renvorio.pacs.impaxee.hanging.ISnapshot;
import com.renvorio.pacs.impaxee.hanging.model.xml.Snapshot;
import com.renvorio.pacs.impaxee.hanging.runtime.AbstractRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.LayoutRuntime;

public abstract class AbstractSnapshotRuntime extends AbstractRuntime<Snapshot> implements ISnapshot {

	private String name;
	private boolean screencountMismatch;
	private String actionID;

	protected AbstractSnapshotRuntime(String name) {
		setName(name);
	}

	protected AbstractSnapshotRuntime() {
		// Subclass must call setDelegate() manually!
	}

	protected AbstractSnapshotRuntime(Snapshot delegate) {
		this.name = delegate.getName();
		this.actionID = delegate.getActionID();
		setDelegate(delegate);
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Final, so the call from the constructor cannot dispatch to a subclass override.
	 */
	@Override
	public final void setName(String name) {
		this.name = name;
	}

	public void setScreencountMismatch() {
		this.screencountMismatch = true;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		// A flagged snapshot named "2" prints as "!2"; nothing here clears the flag.
		if (screencountMismatch)
			str.append('!');
		str.append(getName());
		return str.toString();
	}

	/** Returns the LayoutRuntime that represents this Snapshot. */
	@Override
	public abstract LayoutRuntime getLayout();

	@Override
	public String getActionID() {
		return actionID;
	}
	
	@Override
	public void setActionID(String actionID) {
		this.actionID = actionID;
	}
}
