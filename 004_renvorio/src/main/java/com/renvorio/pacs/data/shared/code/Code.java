/*
 * Holds one DICOM coded entry and converts it to and from dcm4che Attributes. An entry has a
 * coding scheme designator, a code value, a meaning and an optional scheme version. Reading goes
 * through the static create and createList methods, which turn sequence items into Code objects
 * through the private Attributes constructor. Writing goes through toDataset, which uses the set
 * helpers inherited from DatasetAccessor. Identity rests only on designator and value, so codes
 * that differ in meaning or version can still be equal.
 */
package com.renvorio.pacs.data.shared.code;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class Code extends AbstractDatasetSource
{
  /**
   * Because equals and hashCode look only at designator and value, a Code read from a dataset with
   * the same pair equals one of these constants even if its meaning text differs. The instances
   * are shared and the class has setters, so a change made to one of them is seen by every user of
   * that constant.
   */
  public static final Code DocumentTitleModifier = new Code("DCM",
                                                            "113011",
                                                            "Document Title Modifier");

  public static final Code KeyObjectDescription = new Code("DCM",
                                                           "113012",
                                                           "Key Object Description");

  public static final Code ObserverType = new Code("DCM",
                                                   "121005",
                                                   "ObserverType");

  public static final Code ObserverTypePerson = new Code("DCM",
                                                         "121006",
                                                         "Person");

  public static final Code ObserverTypeDevice = new Code("DCM",
                                                         "121007",
                                                         "Device");

  public static final Code PersonObserverName = new Code("DCM",
                                                         "121008",
                                                         "Person Observer Name");

  public static final Code PersonObserverOrganizationName = new Code("DCM",
                                                                     "121009",
                                                                     "Person Observer's Organization Name");

  public static final Code PersonObserverRoleInOrganization = new Code("DCM",
                                                                       "121010",
                                                                       "Person Observer's Role in the Organization");

  public static final Code PersonObserverRoleInProcedure = new Code("DCM",
                                                                    "121011",
                                                                    "Person Observer's Role in this Procedure");

  public static final Code LanguageOfContentItemsAndDescendants = new Code("DCM",
                                                                           "121049",
                                                                           "Language of Content Item and Descendants");

  public static final Code LanguageEnglish = new Code("ISO369_2",
                                                      "eng",
                                                      "English");

  private String codingSchemeDesignator;

  /**
   * Stays null when one of the three-argument constructors is used. A null version is then left
   * out of toDataset without any log, because its Type is ConditionalMandatory.
   */
  private String codingSchemeVersion;

  private String codeMeaning;

  private String codeValue;

  /**
   * Leaves every field null. Calling toDataset on such an instance writes no elements and only
   * logs the three missing mandatory fields at debug level.
   */
  public Code()
  {

  }

  public Code(final String _codingSchemeDesignator, final String _codeValue,
    String _codeMeaning)
  {
    this.codeMeaning = _codeMeaning;
    this.codeValue = _codeValue;
    this.codingSchemeDesignator = _codingSchemeDesignator;

  }

  public Code(final String _codingSchemeDesignator,
    String _codingSchemeVersion, String _codeValue, String _codeMeaning)
  {
    this.codeMeaning = _codeMeaning;
    this.codeValue = _codeValue;
    this.codingSchemeDesignator = _codingSchemeDesignator;
    this.codingSchemeVersion = _codingSchemeVersion;

  }

  /**
   * Copies all four fields, including the version, which equals ignores.
   */
  public Code(Code code)
  {
    this.codeMeaning = code.getCodeMeaning();
    this.codeValue = code.getCodeValue();
    this.codingSchemeDesignator = code.getCodingSchemeDesignator();
    this.codingSchemeVersion = code.getCodingSchemeVersion();
  }

  /**
   * Each field is read with getString, which returns null both for an absent tag and for one that
   * fails to decode, so an incomplete item still yields a Code.
   */
  private Code(final Attributes _attrs)
  {
    this.codingSchemeDesignator = getString(_attrs, Tag.CodingSchemeDesignator);
    this.codingSchemeVersion = getString(_attrs, Tag.CodingSchemeVersion);
    this.codeMeaning = getString(_attrs, Tag.CodeMeaning);
    this.codeValue = getString(_attrs, Tag.CodeValue);
  }

  /**
   * Only designator and value are compared. For example, (DCM, 121006, Person) equals (DCM,
   * 121006, null) whatever the versions are. The exact-class check means an instance of a subclass
   * never equals a plain Code.
   */
  @Override
  public boolean equals(final Object o)
  {
    if (o == null)
    {
      return false;
    }

    if (o == this)
    {
      return true;
    }

    if (o.getClass() != getClass())
    {
      return false;
    }

    Code c = (Code) o;

    if (!Objects.equals(this.codingSchemeDesignator, c.codingSchemeDesignator))
    {
      return false;
    }

    if (!Objects.equals(this.codeValue, c.codeValue))
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    // Uses the same two fields as equals, so equal codes hash alike. XOR gives 0 when both hashes
    // are the same, including when both fields are null.
    return Objects.hashCode(this.codingSchemeDesignator) ^ Objects.hashCode(this.codeValue);
  }

  /**
   * Returns null for a null item, so createList can skip it instead of adding an empty Code.
   */
  public static Code create(final Attributes _attrs)
  {
    if (_attrs == null)
    {
      return null;
    }

    return new Code(_attrs);
  }

  /**
   * Returns the first item of the sequence at tag as a Code, or null when that sequence is absent
   * or has no items. Any further items are ignored.
   */
  public static Code create(final Attributes attrs, final int tag)
  {
    final List<Code> s = createList(attrs.getSequence(tag));

    if (s.isEmpty())
    {
      return null;
    }

    return s.get(0);
  }

  public static List<Code> createList(final Attributes attrs, final int tag)
  {
    final List<Attributes> seq = attrs.getSequence(tag);
    return createList(seq);
  }

  /**
   * Never returns null: an absent sequence gives an empty list. Items are converted in order, and
   * create returns null only for null items, which are dropped.
   */
  public static List<Code> createList(final List<Attributes> seq)
  {
    final List<Code> result = new ArrayList<Code>(2);

    if (seq == null)
    {
      return result;
    }

    for (int i = 0; i < seq.size(); ++i)
    {
      final Code c = create(seq.get(i));

      if (c != null)
      {
        result.add(c);
      }
    }

    return result;
  }

  public String getCodeMeaning()
  {
    return this.codeMeaning;
  }

  public String getCodeValue()
  {
    return this.codeValue;
  }

  public String getCodingSchemeDesignator()
  {
    return this.codingSchemeDesignator;
  }

  public String getCodingSchemeVersion()
  {
    return this.codingSchemeVersion;
  }

  public void setCodeMeaning(String codeMeaning)
  {
    this.codeMeaning = codeMeaning;
  }

  public void setCodeValue(String codeValue)
  {
    this.codeValue = codeValue;
  }

  public void setCodingSchemeDesignator(String codingSchemeDesignator)
  {
    this.codingSchemeDesignator = codingSchemeDesignator;
  }

  public void setCodingSchemeVersion(String codingSchemeVersion)
  {
    this.codingSchemeVersion = codingSchemeVersion;
  }

  /**
   * Returns the meaning alone, which is null for codes built without one.
   */
  @Override
  public String toString()
  {
    return getCodeMeaning();
  }

  /**
   * A null mandatory field is not written and is only logged at debug level, while a null version
   * is skipped silently. The order of the set calls does not change the result, because Attributes
   * keys its elements by tag.
   */
  @Override
  public Attributes toDataset()
  {
    Attributes attrs = new Attributes();

    set(this.codingSchemeDesignator, attrs, Tag.CodingSchemeDesignator,
        Type.Mandatory);

    set(this.codeMeaning, attrs, Tag.CodeMeaning, Type.Mandatory);

    set(this.codeValue, attrs, Tag.CodeValue, Type.Mandatory);

    set(this.codingSchemeVersion, attrs, Tag.CodingSchemeVersion,
        Type.ConditionalMandatory);

    return attrs;
  }
}
