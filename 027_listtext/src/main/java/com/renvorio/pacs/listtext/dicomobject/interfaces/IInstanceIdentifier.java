/*
 * Extends the instance reference with a settable Integer instance number.
 */
package com.renvorio.pacs.listtext.dicomobject.interfaces;

public interface IInstanceIdentifier extends IInstanceRef {
	public Integer getInstanceNumber();

	public void setInstanceNumber(Integer num);
}
