/*
 * Exposes the acquisition time, the real-world value mappings and the dcm4che dataset of one image
 * as value-mapping properties. Each value is read from the image information given to the
 * constructor. Subclasses add further properties on top of this shared field.
 */
package com.renvorio.pacs.impaxee.valuemapping;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.hap.pacs.data.valuemapping.IValueMappingProperties;
import com.dordarex.base.data.IImageInformation;

import java.util.Collections;
import java.util.Date;

import org.dcm4che3.data.Attributes;

public abstract class AbstractValueMappingProperties implements IValueMappingProperties {

	/**
	 * May be null. Every getter checks it first and then returns null, or an empty list for the
	 * mappings, instead of throwing.
	 */
	protected final IImageInformation imageInformation;

	/**
	 * Constructor.
	 *
	 * @param imageInformation
	 *            the backing image information to retrieve infos from
	 */
	public AbstractValueMappingProperties(IImageInformation imageInformation) {
		this.imageInformation = imageInformation;
	}

	public Date getAcquisitionDateTime() {
		if (imageInformation == null) {
			return null;
		}
		return imageInformation.getAcquisitionDateTime();
	}

	public Iterable<? extends IValueMapping> getRealWorldValueMappings() {
		if (imageInformation == null) {
			return Collections.emptyList();
		}
		return imageInformation.getRealWorldValueMappings();
	}

	@Override
	public Attributes getAttributes() {
		if (imageInformation == null) {
			return null;
		}
		return imageInformation.getDataset();
	}
}
