package com.renvorio.pacs.listtext.dicomobject.renderer;

import org.dcm4che3.data.Attributes;

/**
 * A renderer that also knows its object's attributes and which frames of it are shown.
 */
public interface IRenderableObject extends IDicomObjectRenderer {

	/**
	 * The attributes of the object whose frames getContainedFrames lists.
	 */
	Attributes getAttributes();

	/**
	 * The 0-based numbers of the frames this object renders.
	 */
	int[] getContainedFrames();
}
