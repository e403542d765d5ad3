/*
 * Object-level module that carries only Pixel Spacing. It reports itself as present in and valid
 * for any dataset, and maps the spacing to and from Tag.PixelSpacing.
 */
package com.renvorio.pacs.listtext.dicomobject.module;

import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.data.shared.dicom.Level;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ObjectLevelEssentialTagsModule extends AbstractModule {

	public ObjectLevelEssentialTagsModule() {
		super(Level.Object);
	}

	@Override
	public boolean containsModule(Attributes ds) {
		return true;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void readFrom(Attributes ds) {
		// Overwrites the stored spacing from the dataset; a two-value DS such as 0.5\0.5 gives
		// {0.5, 0.5}.
		pixelSpacing = getDoubles(ds, Tag.PixelSpacing);
	}

	@Override
	public void writeTo(Attributes ds) {
		set(pixelSpacing, ds, Tag.PixelSpacing, DatasetAccessor.Type.Mandatory);
	}
	
	// 0028,0030	Pixel Spacing	DS	1-2

	private double[] pixelSpacing;

	public double[] getPixelSpacing() {
		return pixelSpacing;
	}

	public void setPixelSpacing(double[] pixelSpacing) {
		this.pixelSpacing = pixelSpacing;
	}

}
