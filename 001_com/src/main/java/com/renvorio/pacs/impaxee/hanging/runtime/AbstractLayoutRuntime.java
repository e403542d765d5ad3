package com.renvorio.pacs.impaxee.hanging.runtime;

import com.renvorio.pacs.impaxee.hanging.model.xml.AbstractLayoutable;

/**
 * Layout runtime seeded with the grid string from a model object or another runtime.
 */
public abstract class AbstractLayoutRuntime<T extends AbstractLayoutable> {
	
	/**
	 * This is the default layout value. 
	 * It must be initialized because the default set value of this class is used if we apply
	 * a snapshot that does not contain a layout (HorizontalXVertical is null).
	 */
	private String horizontalXVertical = "2x2";

	public String getHorizontalXVertical() {
		return horizontalXVertical;
	}

	public final void setHorizontalXVertical(String horizontalXVertical) {
		this.horizontalXVertical = horizontalXVertical;
	}
	
	protected AbstractLayoutRuntime(T delegate) {
		if (delegate != null) {
			this.setHorizontalXVertical(delegate.getHorizontalXVertical());
		}
	}

	protected AbstractLayoutRuntime(String horizontalXVertical) {
		this.setHorizontalXVertical(horizontalXVertical);
	}

}
