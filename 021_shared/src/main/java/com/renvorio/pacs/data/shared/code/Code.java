package com.renvorio.pacs.data.shared.code;

import com.renvorio.pacs.data.shared.Messages;
import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.messages.SharedMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * A coded entry (designator, value, meaning, optional version) that reads from and writes to a
 * code item dataset.
 */
public class Code extends AbstractDatasetSource {

	private String codingSchemeDesignator;
	private String codingSchemeVersion;
	private String codeMeaning;
	private String codeValue;

	/**
	 * Shared constants: they are mutable through the setters, so copy with the Code(Code)
	 * constructor before changing one.
	 */
	public static final Code DocumentTitleModifier 						= new Code("DCM","113011","Document Title Modifier");
	public static final Code KeyObjectDescription 						= new Code("DCM","113012","Key Object Description");

	public static final Code ObserverType								= new Code("DCM","121005","ObserverType");
	public static final Code ObserverTypePerson							= new Code("DCM","121006","Person");
	public static final Code ObserverTypeDevice							= new Code("DCM","121007","Device");
	public static final Code PersonObserverName							= new Code("DCM","121008","Person Observer Name");
	public static final Code PersonObserverOrganizationName				= new Code("DCM","121009","Person Observer's Organization Name");
	public static final Code PersonObserverRoleInOrganization			= new Code("DCM","121010","Person Observer's Role in the Organization");
	public static final Code PersonObserverRoleInProcedure				= new Code("DCM","121011","Person Observer's Role in this Procedure");
	
	public static final Code LanguageOfContentItemsAndDescendants		= new Code("DCM","121049","Language of Content Item and Descendants");

	// ISO639-2/T
	public static final Code LanguageEnglish							= new Code("ISO639_2","eng","English");
	
	public Code() {
	}

	public Code(String codingSchemeDesignator, String codeValue,
			String codeMeaning) {
		super();
		this.codeMeaning = codeMeaning;
		this.codeValue = codeValue;
		this.codingSchemeDesignator = codingSchemeDesignator;
	}

	public Code(String codingSchemeDesignator, String codingSchemeVersion,String codeValue,
			String codeMeaning) {
		super();
		this.codeMeaning = codeMeaning;
		this.codeValue = codeValue;
		this.codingSchemeDesignator = codingSchemeDesignator;
		this.codingSchemeVersion = codingSchemeVersion;
	}

	/**
	 * Copy constructor; copies all four fields, including the version, which the shorter
	 * constructors leave null.
	 */
	public Code(final Code code) {
		codeMeaning = code.getCodeMeaning();
		codeValue = code.getCodeValue();
		codingSchemeDesignator = code.getCodingSchemeDesignator();
		codingSchemeVersion = code.getCodingSchemeVersion();
	}

	/**
	 * Private so that a null dataset is handled only by create(Attributes), which returns null
	 * instead.
	 */
	private Code(final Attributes dataset) {
		super();
		codingSchemeDesignator = getString(dataset, Tag.CodingSchemeDesignator);
		codingSchemeVersion = getString(dataset, Tag.CodingSchemeVersion);
		codeMeaning = getString(dataset, Tag.CodeMeaning);
		codeValue = getString(dataset, Tag.CodeValue);
	}

	/**
	 * Two codes are equal when designator and value match; meaning and version are ignored, so
	 * localized or reworded meanings still compare equal.
	 */
	@Override
	public boolean equals(final Object other) {
		if (other == null)
			return false;

		if (!(other instanceof Code))
			return false;

		final Code otherCode = (Code) other;

		if (!this.codingSchemeDesignator
				.equals(otherCode.codingSchemeDesignator))
			return false;

		if (!this.codeValue.equals(otherCode.codeValue))
			return false;

		return true;
	}

	/**
	 * Uses the same two fields as equals, which keeps hashing consistent with it.
	 */
	@Override
	public int hashCode() {
		return codingSchemeDesignator.hashCode() ^ codeValue.hashCode();
	}

	/**
	 * @param dataset
	 *            contains Code
	 * @return the Coded or null if dataset is null
	 */
	public static Code create(final Attributes dataset) {
		if (dataset == null) {
			return null;
		}
		return new Code(dataset);
	}

	/**
	 * A missing sequence gives an empty list, because createList(Sequence) treats null as empty.
	 */
	public static List<Code> createList(final Attributes dataset, final int sequenceTag) {
		return createList(dataset.getSequence(sequenceTag));
	}

	/**
	 * @param dataset
	 *            the dataset from where the code will be extracted from. At
	 *            most one Code.
	 * @param sequenceTag
	 * @return at most one code extracted from the list or null if the list is
	 *         empty.
	 */
	public static Code create(final Attributes dataset, final int sequenceTag) {
		// Only the first item is returned; any further items in the sequence are dropped.
		final List<Code> coded = createList(dataset.getSequence(sequenceTag));
		if (coded.isEmpty())
			return null;

		return coded.get(0);
	}

	public static List<Code> createList(final Sequence s) {
		// Items that produce no code are skipped, so the list can be shorter than the sequence.
		final List<Code> coded = new ArrayList<Code>(2);
		if (s == null) {
			return coded;
		}
		for (int i = 0; i < s.size(); ++i) {
			final Code c = create(s.get(i));
			if (c != null) {
				coded.add(c);
			}
		}
		return coded;
	}

	public String getCodeMeaning() {
		return codeMeaning;
	}
	
	/**
	 * Returns the locale sensitive String representation of this Code or the codeMeaning as
	 * fallback solution.
	 * @return Localized code meaning of code.
	 */
	public String getLocalizedCodeMeaning() {
		try {
			StringBuilder builder=new StringBuilder();
			// Resource key has the form "Code.<designator>.<value>", for example "Code.DCM.121006"
			// for ObserverTypePerson.
			builder.append("Code").append(".").append(codingSchemeDesignator.toString()).
				append(".").append(codeValue.toString());
			String str=Messages.getString(builder.toString());
			// A null message, a missing key (answered as "!key!") or any exception falls back to the
			// stored meaning.
			if (str!=null && str.charAt(0)!=SharedMessages.MISSING_MESSAGE_MARKER) {
				return str;
			}else {
				return codeMeaning;
			}
		}catch (MissingResourceException e) {
		} catch (Exception ex) {
		}
		return codeMeaning;
	}

	public String getCodeValue() {
		return codeValue;
	}

	public String getCodingSchemeDesignator() {
		return codingSchemeDesignator;
	}

	public String getCodingSchemeVersion() {
		return codingSchemeVersion;
	}

	/**
	 * Sets the Meaning of this code.
	 * 
	 * @param codeMeaning
	 *            the code meaning to set
	 */
	public void setCodeMeaning(final String codeMeaning) {
		this.codeMeaning = codeMeaning;
	}

	/**
	 * 
	 * Sets the Value of this code.
	 * 
	 * @param codeValue
	 *            the code value to set
	 */
	public void setCodeValue(final String codeValue) {
		this.codeValue = codeValue;
	}

	/**
	 * Sets the Designator of this code.
	 * 
	 * @param codingSchemeDesignator
	 *            the coding Scheme Designator to set
	 */
	public void setCodingSchemeDesignator(final String codingSchemeDesignator) {
		this.codingSchemeDesignator = codingSchemeDesignator;
	}

	/**
	 * Sets the Version of this code.
	 * 
	 * @param codingSchemeVersion
	 *            the code scheme version to set
	 */
	public void setCodingSchemeVersion(final String codingSchemeVersion) {
		this.codingSchemeVersion = codingSchemeVersion;
	}
	@Override
	public String toString() {
		// The display text is localized, so it may differ from the code meaning that toDataset
		// writes.
		return getLocalizedCodeMeaning();
	}

	/**
	 * Version is written only when set; the other three are Mandatory, so a null is only logged at
	 * debug level and the element is left out.
	 */
	@Override
	public Attributes toDataset() {
		final  Attributes dataset = new Attributes();
		set(codingSchemeDesignator, dataset, Tag.CodingSchemeDesignator, DatasetAccessor.Type.Mandatory);
		set(codeMeaning, dataset, Tag.CodeMeaning, DatasetAccessor.Type.Mandatory);
		set(codeValue, dataset, Tag.CodeValue, DatasetAccessor.Type.Mandatory);
		set(codingSchemeVersion, dataset, Tag.CodingSchemeVersion, DatasetAccessor.Type.ConditionalMandatory);
		return dataset;
	}

}
