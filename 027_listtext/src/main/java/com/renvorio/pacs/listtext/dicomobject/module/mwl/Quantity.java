/*
 * Holds a numeric quantity with an optional measuring-units code and converts it to and from a
 * single dataset item. The static create methods build instances from a dataset item, a nested
 * item under a tag, or every item of a sequence. toDataset writes the two values back into a fresh
 * Attributes.
 */
package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * The Quantity represents the {@link #quantity} and {@link #measuringUnits} of
 * the procedure step. 
 */
public class Quantity extends AbstractDatasetSource {

	private Double quantity;
	private Code measuringUnits;
	
	public Quantity() {
		// nop
	}
	
	public Quantity(Double quantity) {
		this.quantity = quantity;
	}
	
	public Quantity(Double quantity, Code measuringUnits) {
		this.quantity = quantity;
		this.measuringUnits = measuringUnits;
	}
	
	/**
	 * The quantity is read as a Double, and the units come from Code.create on the Measuring Units
	 * Sequence.
	 */
	private Quantity(Attributes ds) {
		this.quantity = getDouble(ds, Tag.Quantity);
		this.measuringUnits = Code.create(ds, Tag.MeasuringUnitsSequence);
	}

	/**
	 * A new Attributes is built on each call, so the returned dataset is not shared with the
	 * object.
	 */
	public Attributes toDataset() {
		Attributes ds = new Attributes();
		
		set(this.quantity, ds, Tag.Quantity, Type.Mandatory);
		set(this.measuringUnits, ds, Tag.MeasuringUnitsSequence, Type.MandatoryOrEmpty);
		
		return ds;
	}
	
	public static Quantity create(Attributes ds) {
		if (ds == null) {
			return null;
		}
		
		return new Quantity(ds);
	}
	
	/**
	 * A null ds raises a NullPointerException that the catch turns into null, and an absent nested
	 * item also yields null, so callers see the same result either way.
	 */
	public static Quantity create(Attributes ds, int tag) {
		try {
			return Quantity.create(ds.getNestedDataset(tag));
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * A missing sequence gives an empty list rather than null, and items for which create returns
	 * null are left out.
	 */
	public static List<Quantity> createList(Attributes ds, int tag) {
		List<Quantity> l = new ArrayList<Quantity>();
		
		Sequence de = ds.getSequence(tag);
		if (de == null)
			return l;
		
		for (int i = 0; i < de.size(); i++) {
			Quantity e = create(de.get(i));
			if (e != null)
				l.add(e);
		}
		
		return l;
	}

	/**
	 * @return the measuringUnits
	 */
	public Code getMeasuringUnits() {
		return measuringUnits;
	}

	/**
	 * @param measuringUnits the measuringUnits to set
	 */
	public void setMeasuringUnits(Code measuringUnits) {
		this.measuringUnits = measuringUnits;
	}

	/**
	 * @return the quantity
	 */
	public Double getQuantity() {
		return quantity;
	}

	/**
	 * @param quantity the quantity to set
	 */
	public void setQuantity(Double quantity) {
		this.quantity = quantity;
	}
}
