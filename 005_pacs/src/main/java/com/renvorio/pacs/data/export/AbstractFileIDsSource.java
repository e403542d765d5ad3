/*
 * Routes the file-ID lookup for an object to the attribute-based overload, so subclasses implement
 * only that one.
 */
package com.renvorio.pacs.data.export;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;

/**
 * @see IFileIDsSource
 *
 */
public abstract class AbstractFileIDsSource implements IFileIDsSource {
	
	public AbstractFileIDsSource() {
		super();
	}

	@Override
	public String[] getFileIDs(IObjectInfo dataset, int frame) {
		return getFileIDs(dataset.getAttributes(), frame);
	}

}
