/*
 * Represents a presentation LUT as one of two forms: a named shape, or an explicit lookup table
 * taken from the PresentationLUTSequence. create picks the form from a dataset, and toDataset
 * writes back the form that is set. equals compares by the form held, and hashCode reflects over
 * both fields.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PresentationLUT extends AbstractDatasetSource {
	private PresentationLookupTable presentationLookupTable;
	private PresentationLUTShape presentationLUTShape;
	
	/**
	 * The sequence takes precedence, so a dataset holding both tags yields only the lookup table.
	 * A dataset that is null or has neither tag yields null. A shape code that matches no
	 * PresentationLUTShape constant yields a PresentationLUT whose shape is null.
	 */
	public static PresentationLUT create(Attributes ds) {
		if (ds == null)
			return null;
		if (ds.contains(Tag.PresentationLUTSequence)) {
			PresentationLUT result = new PresentationLUT();
			result.presentationLookupTable = PresentationLookupTable.create(ds.getNestedDataset(Tag.PresentationLUTSequence));
			return result;
		} else if (ds.contains(Tag.PresentationLUTShape)) {
			PresentationLUT result = new PresentationLUT();
			result.presentationLUTShape = PresentationLUTShape.get(ds.getString(Tag.PresentationLUTShape));
			return result;
		}
		return null;
	}
	
	/**
	 * A non-null shape wins and the table is not written. Otherwise the table field is written
	 * under the sequence tag, even when it is null.
	 */
	public Attributes toDataset() {
		Attributes ds = new Attributes();
		if (presentationLUTShape != null)
			set(presentationLUTShape, ds, Tag.PresentationLUTShape, Type.Mandatory);
		else
			set(presentationLookupTable, ds, Tag.PresentationLUTSequence, Type.Mandatory);
		return ds;
	}
	public PresentationLookupTable getPresentationLookupTable() {
		return presentationLookupTable;
	}
	public PresentationLUTShape getPresentationLUTShape() {
		return presentationLUTShape;
	}
	public void setPresentationLookupTable(PresentationLookupTable presentationLookupTable) {
		this.presentationLookupTable = presentationLookupTable;
	}
	public void setPresentationLUTShape(PresentationLUTShape presentationLUTShape) {
		this.presentationLUTShape = presentationLUTShape;
	}
	/**
	 * When this object has a shape, only the shapes are compared. Otherwise only the tables are
	 * compared, and two null tables count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		if (!(o instanceof PresentationLUT))
			return false;
		PresentationLUT pl = (PresentationLUT)o;
		if (presentationLUTShape != null)
			return presentationLUTShape.equals(pl.presentationLUTShape);
		else if (presentationLookupTable == null && pl.presentationLookupTable == null)
			return true;
		else if (presentationLookupTable != null && pl.presentationLookupTable != null)
			return presentationLookupTable.equals(pl.presentationLookupTable);
		else
			return false;
	}
	
	/**
	 * reflectionHashCode includes both the shape and the table fields.
	 */
	@Override
	public int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}
	
}
