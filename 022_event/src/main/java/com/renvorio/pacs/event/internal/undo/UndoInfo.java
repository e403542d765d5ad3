/*
 * Holds one undo payload of any type and an optional dispose callback. disposed() passes the
 * payload to the callback and then clears both, so a second call notifies nothing.
 */
package com.renvorio.pacs.event.internal.undo;

import com.renvorio.pacs.event.IDisposeNotifyer;
import com.renvorio.pacs.event.IUndoInformation;

public class UndoInfo implements IUndoInformation {

	protected Object				info;

	protected IDisposeNotifyer notify;

	public void set(Object obj) {
		info = obj;
	}
	
	public Object get() {
		return info;
	}
	
	public String toString() {
		return info != null ? info.toString() : "null";
	}
	
	public void setDisposeNotifyer(IDisposeNotifyer notify) {
		this.notify = notify;
	}

	public void disposed() {
		if ( notify != null ) {
			notify.disposed(info);
		}
		notify = null;
		info = null;
	}
}
