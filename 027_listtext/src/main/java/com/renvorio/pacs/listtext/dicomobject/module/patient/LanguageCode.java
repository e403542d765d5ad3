/*
 * Holds one primary-language entry: a language code read from the item itself plus a modifier code
 * from the item's nested modifier sequence. Instances come only from the static factories, since
 * the constructor is private, and toDataset rebuilds an item in the same layout.
 */
package com.renvorio.pacs.listtext.dicomobject.module.patient;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class LanguageCode extends AbstractDatasetSource {

	private Code language;
	private Code modifier;

	private LanguageCode(Attributes ds) {
		language = Code.create(ds);
		modifier = Code.create(ds, Tag.PatientPrimaryLanguageModifierCodeSequence);
	}

	public static LanguageCode create(Attributes ds) {
		return new LanguageCode(ds);
	}

	/**
	 * Builds one entry per item of the given sequence, in sequence order. A missing sequence
	 * yields an empty, modifiable list rather than null. The dataset itself must be non-null,
	 * because getSequence is called on it unchecked.
	 */
	public static List<LanguageCode> createList(Attributes ds, int tag) {
		Sequence sequence = ds.getSequence(tag);
		List<LanguageCode> list = new ArrayList<LanguageCode>();
		if (sequence == null)
			return list;
		for (int i = 0; i < sequence.size(); i++) {
			list.add(create(sequence.get(i)));
		}
		return list;
	}

	public Code getLanguage() {
		return language;
	}

	public Code getModifier() {
		return modifier;
	}

	public void setLanguage(Code language) {
		this.language = language;
	}

	public void setModifier(Code modifier) {
		this.modifier = modifier;
	}

	public Attributes toDataset() {
		Attributes ds = new Attributes();
		set(language, ds);
		set(modifier, ds, Tag.PatientPrimaryLanguageModifierCodeSequence, Type.Mandatory);
		return ds;
	}
}
