/*
 * Reads the Person Identification items of a dataset into fields and writes them back with
 * toDataset; create and createList wrap the private reading constructor.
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
 * Item of a person identification sequence (Person Identification Macro): the person's codes,
 * address and telephone numbers, and the institution by name or code.
 */
public class PersonIdentification extends AbstractDatasetSource {

	private List<Code> personIdentificationCode;
	private String personAddress;
	private String[] personTelephoneNumbers;
	private String institutionName;
	private String institutionAddress;
	private Code institutionCode;

	public PersonIdentification() {
		// Starts the code list empty rather than null, so a new item hands toDataset a list for
		// the Mandatory code sequence; the other fields stay null.
		personIdentificationCode = new ArrayList<Code>();
	}

	private PersonIdentification(Attributes ds) {
		// Each attribute is read regardless of the others, so an item may hold both an institution
		// name and an institution code.
		personIdentificationCode = Code.createList(ds, Tag.PersonIdentificationCodeSequence);
		personAddress = getString(ds, Tag.PersonAddress);
		personTelephoneNumbers = getStrings(ds, Tag.PersonTelephoneNumbers);
		institutionName = getString(ds, Tag.InstitutionName);
		institutionAddress = getString(ds, Tag.InstitutionAddress);
		institutionCode = Code.create(ds, Tag.InstitutionCodeSequence);
	}

	/**
	 * Returns null for a null item.
	 */
	public static PersonIdentification create(Attributes ds) {
		if (ds == null)
			return null;
		return new PersonIdentification(ds);
	}

	/**
	 * Returns an empty list, never null, when the sequence is absent.
	 */
	public static List<PersonIdentification> createList(Attributes ds, int tag) {
		List<PersonIdentification> list = new ArrayList<PersonIdentification>();
		// ds must not be null, since getSequence is called on it; entries keep the order of the
		// sequence items.
		Sequence seq = ds.getSequence(tag);
		if (seq == null)
			return list;
		for (int i = 0; i < seq.size(); i++) {
			list.add(create(seq.get(i)));
		}
		return list;
	}

	public Attributes toDataset() {
		// Only the code sequence is Mandatory. Institution name and code are ConditionalMandatory,
		// as the item names the institution by one or the other, and address and telephone numbers
		// are Optional.
		Attributes ds = new Attributes();
		set(personIdentificationCode, ds, Tag.PersonIdentificationCodeSequence, DatasetAccessor.Type.Mandatory);
		set(personAddress, ds, Tag.PersonAddress, DatasetAccessor.Type.Optional);
		set(personTelephoneNumbers, ds, Tag.PersonTelephoneNumbers, DatasetAccessor.Type.Optional);
		set(institutionName, ds, Tag.InstitutionName, DatasetAccessor.Type.ConditionalMandatory);
		set(institutionAddress, ds, Tag.InstitutionAddress, DatasetAccessor.Type.Optional);
		set(institutionCode, ds, Tag.InstitutionCodeSequence, DatasetAccessor.Type.ConditionalMandatory);
		return ds;
	}
}
