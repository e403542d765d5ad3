/*
 * Callback told when a world-to-world transform is added or removed.
 */
package com.renvorio.pacs.impaxee.frameofreference;

public interface IWorldToWorldTransformListener {

	void worldToWorldTransformAdded(IWorldToWorldTransform worldToWorldTransform);
	void worldToWorldTransformRemoved(IWorldToWorldTransform worldToWorldTransform);

}
