/*
 * Reads a content item from a dataset into one field per attribute and writes the same fields back
 * with toDataset. create and createList wrap the private reading constructor, and the no-argument
 * constructor leaves every field null.
 */
package com.renvorio.pacs.listtext.dicomobject.general;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * A content item (Content Item Macro): value type, concept name and the one value that the value
 * type calls for (text, date/time, person name, UID, code or numeric value with units).
 */
public class ContentItem extends AbstractDatasetSource {

	private String valueType;
	private Code conceptName;
	private String dateTime;
	private String date;
	private String time;
	private String personName;
	private String uid;
	private String textValue;
	private Code conceptCode;
	private String[] numericValue;
	private Code measurementUnits;

	/**
	 * All fields stay null here; as they are private and this class has no setters, only create
	 * fills them.
	 */
	public ContentItem() {
	}

	private ContentItem(Attributes ds) {
		// Every attribute is read whatever the value type is, so fields the value type does not
		// use keep whatever the dataset holds for them.
		valueType = getString(ds, Tag.ValueType);
		conceptName = Code.create(ds, Tag.ConceptNameCodeSequence);
		dateTime = getString(ds, Tag.DateTime);
		date = getString(ds, Tag.Date);
		time = getString(ds, Tag.Time);
		personName = getString(ds, Tag.PersonName);
		uid = getString(ds, Tag.UID);
		textValue = getString(ds, Tag.TextValue);
		conceptCode = Code.create(ds, Tag.ConceptCodeSequence);
		numericValue = getStrings(ds, Tag.NumericValue);
		measurementUnits = Code.create(ds, Tag.MeasurementUnitsCodeSequence);
	}

	/**
	 * Returns null for a null item.
	 */
	public static ContentItem create(Attributes ds) {
		if (ds == null)
			return null;
		return new ContentItem(ds);
	}

	/**
	 * Returns an empty list, never null, when the sequence is absent.
	 */
	public static List<ContentItem> createList(Attributes ds, int tag) {
		List<ContentItem> list = new ArrayList<ContentItem>();
		// ds itself must not be null, since getSequence is called on it; each sequence item
		// becomes one entry, in sequence order.
		Sequence seq = ds.getSequence(tag);
		if (seq == null)
			return list;
		for (int i = 0; i < seq.size(); i++) {
			list.add(create(seq.get(i)));
		}
		return list;
	}

	public Attributes toDataset() {
		// Value type and concept name are written as Mandatory and each value field as
		// ConditionalMandatory, since which of the value fields applies depends on valueType.
		Attributes ds = new Attributes();
		set(valueType, ds, Tag.ValueType, DatasetAccessor.Type.Mandatory);
		set(conceptName, ds, Tag.ConceptNameCodeSequence, DatasetAccessor.Type.Mandatory);
		set(dateTime, ds, Tag.DateTime, DatasetAccessor.Type.ConditionalMandatory);
		set(date, ds, Tag.Date, DatasetAccessor.Type.ConditionalMandatory);
		set(time, ds, Tag.Time, DatasetAccessor.Type.ConditionalMandatory);
		set(personName, ds, Tag.PersonName, DatasetAccessor.Type.ConditionalMandatory);
		set(uid, ds, Tag.UID, DatasetAccessor.Type.ConditionalMandatory);
		set(textValue, ds, Tag.TextValue, DatasetAccessor.Type.ConditionalMandatory);
		set(conceptCode, ds, Tag.ConceptCodeSequence, DatasetAccessor.Type.ConditionalMandatory);
		set(numericValue, ds, Tag.NumericValue, DatasetAccessor.Type.ConditionalMandatory);
		set(measurementUnits, ds, Tag.MeasurementUnitsCodeSequence, DatasetAccessor.Type.ConditionalMandatory);
		return ds;
	}
}
