/*
 * Snapshot that can also read and replace its conditional hanging and its order hanging, and
 * create a copy of itself.
 */
package com.renvorio.pacs.impaxee.hanging.runtime;

import com.renvorio.pacs.impaxee.hanging.ISnapshot;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.OrderHanging;

/**
 * Contains definition data for a snapshot.
 *
 */
public interface ISnapshotDefinition extends ISnapshot {

	ConditionalHanging getConditionalHanging();

	OrderHanging getOrderHanging();

	void setConditionalHanging(ConditionalHanging ch);

	void setOrderHanging(OrderHanging oh);

	ISnapshotDefinition createCopy();
}
