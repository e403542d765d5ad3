/*
 * Holds the ICC profile bytes of an object-level dataset: containsModule checks for the tag,
 * readFrom loads the bytes, and writeTo puts them back as mandatory.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ICCProfileModule extends AbstractModule {

	private byte[] iccProfile;

	public ICCProfileModule() {
		super(Level.Object);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		return ds.contains(Tag.ICCProfile);
	}

	@Override
	public void readFrom(Attributes ds) {
		// getBytes can throw IOException; it is logged and iccProfile keeps its previous value,
		// which is null on a fresh module.
		try {
			iccProfile = ds.getBytes(Tag.ICCProfile);
		} catch (IOException e) {
			ALogger.getLogger(ICCProfileModule.class).error("Bulk error", e);
		}
	}

	@Override
	public void writeTo(Attributes ds) {
		set(iccProfile, ds, Tag.ICCProfile, DatasetAccessor.Type.Mandatory);
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getICCProfile() {
		return this.iccProfile;
	}
}
