package com.renvorio.pacs.data.shared.instanceinfo;

import org.dcm4che3.data.Attributes;

/**
 * This extension-point allows a module to store some information in a dicom
 * dataset which is stored with a dicom object.
 */
public interface IPersistableInstanceInfo extends IInstanceInfo
{
	/**
	 * Extensions are looked up under this id, so renaming it disconnects every provider registered
	 * against the old value.
	 */
	public static final String EXT_PT = "com.renvorio.pacs.data.shared.InstanceInfoProvider"; //$NON-NLS-1$

	/**
	 * writes its data into the Attributes object in a private tag
	 * 
	 * @param dataset
	 */
	public void writeTo(Attributes dataset);

	/**
	 * reads its data the Attributes object out of a private tag
	 * 
	 * @param dataset
	 */
	public void readFrom(Attributes dataset);
}
