package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.data.shared.lw.IDataInfo;

import org.dcm4che3.data.Attributes;

public abstract class ImpaxEENonLeafDataObject<U extends IDataInfo> extends ImpaxEEDataObject<U> {

	protected boolean headerComplete = false;
	protected Attributes dicomObject = null;

	public ImpaxEENonLeafDataObject(U di) {
		super(di);
		// Until a retrieved header is merged, this holds only the query attributes and
		// headerComplete stays false.
		this.dicomObject = di.getAttributes();
	}

	/**
	 * true if the Dicom header of a retrieved object has been merged into this
	 * object. This is to distinguish Dicom data of a query and data of a
	 * retrieved object.
	 *
	 */
	public boolean isHeaderComplete() {
		return this.headerComplete;
	}

	@Override
	public Attributes getDicomObject() {
		return dicomObject;
	}

}
