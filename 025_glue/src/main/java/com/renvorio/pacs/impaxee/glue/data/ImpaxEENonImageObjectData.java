/*
 * Holds a non-image object's dataset in its own field, seeded from the object info at construction
 * and replaced when header data arrives through setDicomObject. Pixel hooks do nothing and local
 * caching is declined. getFullDataInfo combines the info's copy with the held dataset.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import org.dcm4che3.data.Attributes;

/**
 * Implementation of {@link com.dordarex.base.data.IObjectData} for non-image objects.
 */
public abstract class ImpaxEENonImageObjectData extends ImpaxEEObjectData {

	protected Attributes dicomObject;

	public ImpaxEENonImageObjectData(IObjectInfo oi) {
		super(oi);
		dicomObject = oi.getAttributes();
	}

	@Override
	public Attributes getDicomObject() {
		return this.dicomObject;
	}

	@Override
	protected void replaceBySmallCopy(Attributes dataset) {
		// nothing to do
	}

	@Override
	public void setDicomObject(Attributes dicomObject) {
		this.dicomObject = dicomObject;
	}

	@Override
	public IObjectInfo getFullDataInfo() {
		IObjectInfo copy = (IObjectInfo) this.dataInfo.copy(true);
		// With no dataset held, the copy is returned without additions.
		if (this.dicomObject != null)
			copy.getAttributes().addAll(this.dicomObject);
		return copy;
	}

	/**
	 * Returns false without calling the base version, so the image information is kept here.
	 */
	@Override
	public boolean storeToCache() {
		// no pixel data anyway
		return false;
	}

	public void pixelDataError(String instanceUID, int frame, String reason, Throwable t) {
		// nothing to do
	}

}
