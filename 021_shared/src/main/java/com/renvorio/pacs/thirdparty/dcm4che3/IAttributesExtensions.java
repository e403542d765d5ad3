package com.renvorio.pacs.thirdparty.dcm4che3;

import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * Implemented by objects that are backed by a DICOM dataset.
 */
public interface IAttributesExtensions {

	/**
	 * The dataset backing this object; setAttributes replaces it.
	 */
	public Attributes getAttributes();

	/**
	 * Replaces the backing dataset.
	 */
	public void setAttributes(Attributes attributes);

	/**
	 * @param tag
	 *            the tag of the sequence
	 * @param privateCreator
	 *            the private creator if the tag is private, null otherwise
	 * @return the items of the sequence, empty if there is none
	 */
	public List<Attributes> getItems(int tag, String privateCreator);
}
