/*
 * Gives uniform access to the object that a reference points to.
 */
package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;

public interface IObjectReference {
	IObjectInfo getObject();
}
