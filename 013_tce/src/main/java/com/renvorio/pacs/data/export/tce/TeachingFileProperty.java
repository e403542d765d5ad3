/*
 * Defines the fixed set of teaching-file properties as public static constants, each pairing a
 * Code, a value type and the DICOM tags it is compatible with. Reflection over the public fields
 * lazily builds the list of all properties and a map from property to field name. name() and
 * valueOf depend on that map, and getName turns the field name into a message key. Equality and
 * hashing use the code alone, while ordering uses the localized name. createValueUnchecked drops
 * nulls and converts loose input to the property's value class, using the property's keyword
 * provider for keyword values.
 */
package com.renvorio.pacs.data.export.tce;

import com.renvorio.pacs.data.export.tce.keyword.IKeyword;
import com.renvorio.pacs.data.export.tce.keyword.IKeywordProvider;
import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.logging.ALogger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a teaching file property.
 * 
 * @param <T> the Java type of the properties values.
 */
public final class TeachingFileProperty<T> implements Comparable<TeachingFileProperty<?>> {

	/**
	 * Used only to report a public field that cannot be read during the reflection scans.
	 */
	private static final ALogger log = ALogger.getLogger(TeachingFileProperty.class);

	/**
	 * Each constant's field name is also its name(), its valueOf key and the suffix of its message
	 * key, so renaming a field changes all three. A constant given no tags gets an empty array
	 * from the varargs, not null.
	 */
	public static final TeachingFileProperty<String>
		Abstract = new TeachingFileProperty<String>(TeachingFileDicomCode.Abstract, TeachingFilePropertyValueType.createStringInstance(), TeachingFileDicomTag.AllTags),
		AcquisitionModalities = new TeachingFileProperty<String>(TeachingFileDicomCode.AcquisitionModality, TeachingFilePropertyValueType.createModalityInstance(), TeachingFileDicomTag.createDicomTags(0x80060, 0x80061));
	public static final TeachingFileProperty<IKeyword>
    	Anatomy = new TeachingFileProperty<IKeyword>(TeachingFileDicomCode.Anatomy, TeachingFilePropertyValueType.createKeywordInstance());
	public static final TeachingFileProperty<String>
		AuthorAffiliation = new TeachingFileProperty<String>(TeachingFileDicomCode.Affiliation, TeachingFilePropertyValueType.createStringInstance()),
		AuthorContact = new TeachingFileProperty<String>(TeachingFileDicomCode.Contact, TeachingFilePropertyValueType.createStringInstance()),
		AuthorName = new TeachingFileProperty<String>(TeachingFileDicomCode.AuthorName, TeachingFilePropertyValueType.createStringInstance());
	public static final TeachingFileProperty<TeachingFilePropertyValue.Category>
	    Category = new TeachingFileProperty<TeachingFilePropertyValue.Category>(TeachingFileDicomCode.Category, TeachingFilePropertyValueType.createEnumInstance(TeachingFilePropertyValue.Category.class));
	public static final TeachingFileProperty<Date>
		CreatedOn = new TeachingFileProperty<Date>(TeachingFileDicomCode.CreatedOn, TeachingFilePropertyValueType.createDateInstance());
	public static final TeachingFileProperty<IKeyword>
	    Diagnosis = new TeachingFileProperty<IKeyword>(TeachingFileDicomCode.Diagnosis, TeachingFilePropertyValueType.createKeywordInstance(), TeachingFileDicomTag.StudySeriesTags);
	public static final TeachingFileProperty<TeachingFilePropertyValue.YesNo>
	    DiagnosisConfirmed = new TeachingFileProperty<TeachingFilePropertyValue.YesNo>(TeachingFileDicomCode.DiagnosisConfirmed, TeachingFilePropertyValueType.createEnumInstance(TeachingFilePropertyValue.YesNo.class));
	public static final TeachingFileProperty<IKeyword>
	    DifferentialDiagnosis = new TeachingFileProperty<IKeyword>(TeachingFileDicomCode.DifferentialDiagnosis, TeachingFilePropertyValueType.createKeywordInstance(), TeachingFileDicomTag.StudySeriesTags);
	public static final TeachingFileProperty<String>
	    Discussion = new TeachingFileProperty<String>(TeachingFileDicomCode.Discussion, TeachingFilePropertyValueType.createStringInstance(), TeachingFileDicomTag.StudySeriesTags);
	public static final TeachingFileProperty<IKeyword>
	    Findings = new TeachingFileProperty<IKeyword>(TeachingFileDicomCode.Finding, TeachingFilePropertyValueType.createKeywordInstance(), TeachingFileDicomTag.StudySeriesTags);
	public static final TeachingFileProperty<String>
		History = new TeachingFileProperty<String>(TeachingFileDicomCode.History, TeachingFilePropertyValueType.createStringInstance(), TeachingFileDicomTag.StudySeriesTags);
	public static final TeachingFileProperty<IKeyword>
	    Keywords = new TeachingFileProperty<IKeyword>(TeachingFileDicomCode.Keyword, TeachingFilePropertyValueType.createKeywordInstance(), TeachingFileDicomTag.AllTags);
	public static final TeachingFileProperty<TeachingFilePropertyValue.Level>
	    Level = new TeachingFileProperty<TeachingFilePropertyValue.Level>(TeachingFileDicomCode.Level, TeachingFilePropertyValueType.createEnumInstance(TeachingFilePropertyValue.Level.class));
	public static final TeachingFileProperty<IKeyword>
	    OrganSystems = new TeachingFileProperty<IKeyword>(TeachingFileDicomCode.OrganSystem, TeachingFilePropertyValueType.createKeywordInstance(), TeachingFileDicomTag.StudySeriesTags),
	    Pathology = new TeachingFileProperty<IKeyword>(TeachingFileDicomCode.Pathology, TeachingFilePropertyValueType.createKeywordInstance());
	/**
	 * The bounds 1 and 730000 go to the integer value type unchanged.
	 */
	public static final TeachingFileProperty<Integer>
	    PatientAge = new TeachingFileProperty<Integer>(TeachingFileDicomCode.PatientAge, TeachingFilePropertyValueType.createIntegerInstance(1, 730000), TeachingFileDicomTag.createDicomTags(0x100030));
	public static final TeachingFileProperty<TeachingFilePropertyValue.PatientSex>
	    PatientSex = new TeachingFileProperty<TeachingFilePropertyValue.PatientSex>(TeachingFileDicomCode.PatientSex, TeachingFilePropertyValueType.createEnumInstance(TeachingFilePropertyValue.PatientSex.class), TeachingFileDicomTag.createDicomTags(0x100040));
	/**
	 * The patient tags plus one extra tag; appendTags returns a new array here because neither
	 * argument is null.
	 */
	public static final TeachingFileProperty<String>
	    PatientSpecies = new TeachingFileProperty<String>(TeachingFileDicomCode.PatientSpecies, TeachingFilePropertyValueType.createStringInstance(), TeachingFileDicomTag.appendTags(TeachingFileDicomTag.PatientTags, TeachingFileDicomTag.createDicomTags(0x102201)));
	public static final TeachingFileProperty<TeachingFilePropertyValue.Purpose>
	    Purpose = new TeachingFileProperty<TeachingFilePropertyValue.Purpose>(TeachingFileDicomCode.Purpose, TeachingFilePropertyValueType.createEnumInstance(TeachingFilePropertyValue.Purpose.class));
	public static final TeachingFileProperty<String>
	    BibliographicReferences = new TeachingFileProperty<String>(TeachingFileDicomCode.BibliographicReference, TeachingFilePropertyValueType.createStringInstance()),
	    Title = new TeachingFileProperty<String>(TeachingFileDicomCode.Title, TeachingFilePropertyValueType.createStringInstance(), TeachingFileDicomTag.StudySeriesTags);
    
	/**
	 * Caches that stay null until the first call to properties() or name(), and are then kept for
	 * the life of the class.
	 */
	private static List<TeachingFileProperty<? extends Object>> allProperties = null;
	private static Map<TeachingFileProperty<? extends Object>, String> nameMap = null;
    
	private Code code;
	private TeachingFilePropertyValueType<T> valueType;
	private TeachingFileDicomTag[] compatibleDicomTags;
	
	/**
	 * Private, so the only instances are the constants above, which is what lets the reflection
	 * scans find every property.
	 */
	private TeachingFileProperty(Code code, TeachingFilePropertyValueType<T> valueType, TeachingFileDicomTag... compatibleDicomTags) {
		super();
		this.code = code;
		this.valueType = valueType;
		this.compatibleDicomTags = compatibleDicomTags;
	}

	public String name() {
		if ( nameMap == null ) {
			nameMap = nameMapImpl();
		}
		// The map is keyed through hashCode and equals, which compare codes, so the result is the
		// declaring field's name, e.g. "AuthorName" for AuthorName.
		return nameMap.get(this);
	}
	
	public Code getCode() {
		return code;
	}

	public String getName() {
		// For AuthorName the message key is "TeachingFileProperty.AuthorName", so the text depends
		// on the current message bundle.
		return Messages.getString("TeachingFileProperty."+name());
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	public TeachingFilePropertyValueType<T> getValueType() {
		return valueType;
	}
	
	public TeachingFileDicomTag[] getCompatibleDicomTags() {
		return compatibleDicomTags;
	}
	
	public IKeywordProvider getKeywordProvider() {
		// Only properties whose value class is IKeyword or a subtype consult the configuration;
		// all others get null without it.
		if (IKeyword.class.isAssignableFrom(valueType.getValueClass())) {
			return TCEProviderFactory.getInstance().getConfiguration().getKeywordProvider(this);
		} else {
			return null;
		}
	}
	
	public boolean isKeywordProviderExclusive() {
		// Short-circuits, so the configuration is asked about exclusivity only when a keyword
		// provider exists.
		return getKeywordProvider()!=null && TCEProviderFactory.getInstance().getConfiguration().isKeywordProviderExclusive(this);
	}
	
	@Override
	public int compareTo(TeachingFileProperty<?> p) {
		// Sorts by localized name, so the order of properties can differ between locales.
		return getName().compareTo(p.getName());
	}
	
	@Override
	public boolean equals(Object obj) {
		if ( obj instanceof TeachingFileProperty<?> ) {
			// Identity rests on the code alone, matching hashCode below; the value type and tags
			// play no part.
			return getCode().equals(((TeachingFileProperty<?>)obj).getCode());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return getCode().hashCode();
	}
	
    /**
     * Creates and returns a new property value instance using the specified values.
     * 
     * @param values the values
     * @return a new property value instance 
     */
    @SuppressWarnings("unchecked")
	public TeachingFilePropertyValue<T> createValue(T... values) {
    	// Passes the values as given, with no conversion and no null filtering, unlike
    	// createValueUnchecked.
    	return TeachingFilePropertyValue.createInstance(valueType, values);
    }

    /**
     * Creates an returns a new property value instance using the specified objects.
     * 
     * <p>This method is less strict than {@link #createValue(Object...)}, and tries to convert the specified 
     * objects to the native property value type.</p>
     * 
     * @param val the values
     * @return the property value containing the single objects as specified, that are 
     * not null and convertible to the native value type
     * @throws Exception
     * @see #createValue(Object...)
     */
    @SuppressWarnings("unchecked")
	public TeachingFilePropertyValue<T> createValueUnchecked(Object... val) throws Exception {
        
    	// Nulls are removed first, then every remaining value is converted to the value class. For
    	// example, PatientAge with ("42", null) leaves ["42"], takes the Integer branch and passes
    	// a one-element Integer array.
    	Class<?> valueClass = valueType.getValueClass();
    	List<Object> values = getValidValues(val);
    	
        // Branches are tested in the order String, Integer, Date, Enum, IKeyword; enum-valued
        // properties such as Category reach the Enum branch through isAssignableFrom.
        if(String.class.isAssignableFrom(valueClass)) {
            String[] val2 = new String[values.size()];
            for(int i = 0; i < values.size(); i++) {
                val2[i] = TeachingFileUtilities.convert(values.get(i), String.class);
            }
            return TeachingFilePropertyValue.createInstance(valueType, (T[]) val2);
        } else if(Integer.class.isAssignableFrom(valueClass)) {
            Integer[] val2 = new Integer[values.size()];
            for(int i = 0; i < values.size(); i++) {
                val2[i] = TeachingFileUtilities.convert(values.get(i), Integer.class);
            }
            return TeachingFilePropertyValue.createInstance(valueType, (T[]) val2);
        } else if(Date.class.isAssignableFrom(valueClass)) {
            Date[] val2 = new Date[values.size()];
            for(int i = 0; i < values.size(); i++) {
                val2[i] = TeachingFileUtilities.convert(values.get(i), Date.class);
            }
            return TeachingFilePropertyValue.createInstance(valueType, (T[]) val2);
        } else if(Enum.class.isAssignableFrom(valueClass)) {
            Enum<?>[] val2 = new Enum[values.size()];
            for(int i = 0; i < values.size(); i++) {
                // Converts to the concrete enum class rather than Enum itself, so the target
                // constant type is known.
                val2[i] = (Enum<?>) TeachingFileUtilities.convert(values.get(i), valueClass);
            }
            return TeachingFilePropertyValue.createInstance(valueType, (T[]) val2);
        } else if(IKeyword.class.isAssignableFrom(valueClass)) {
            // The provider is fetched once and shared by every value's conversion.
            IKeywordProvider prov = getKeywordProvider();
            IKeyword[] val2 = new IKeyword[values.size()];
            for(int i = 0; i < values.size(); i++) {
                val2[i] = TeachingFileUtilities.convert(values.get(i), IKeyword.class, prov);
            }
            return TeachingFilePropertyValue.createInstance(valueType, (T[]) val2);
        } else {
            // Reached for any value class outside the five handled above.
            return null;
        }
    }
	
    /**
     * Returns the TCE property with the specified name.
     * 
     * @param name the property name
     * @return the property, or <code>null</code> if there is no such property
     */
	public static TeachingFileProperty<? extends Object> valueOf(String name) {
    	// The match is exact and case-sensitive against field names: "Title" finds Title but
    	// "title" gives null. A null name throws NullPointerException.
    	for(TeachingFileProperty<? extends Object> p : properties()) {
    		if (name.equals(p.name())) {
    			return p;
    		}
    	}
    	return null;
    }
    
	/**
	 * Returns the property with the DICOM code equal to the specified one.
	 * 
	 * @param code the code
	 * @return the property, or <code>null</code> if there is no such property
	 */
    public static TeachingFileProperty<? extends Object> find(Code code) {
        // Linear scan that returns the first property whose code is equal.
        for(TeachingFileProperty<?> p : properties()) {
            if(p.getCode().equals(code)) {
                return p;
            }
        }
        return null;
    }
    
    /**
     * Returns all TCE properties
     * @return all properties
     */
    public static Collection<TeachingFileProperty<? extends Object>> properties() {
		// Built on first use and then returned as the same list on every later call.
		if ( allProperties == null ) {
			allProperties = allPropertiesImpl();
		}
		return allProperties;
	}
    
    /**
     * Returns all TCE properties with keywords as properties values
     * @return all properties with keywords as properties values
     */
    public static List<TeachingFileProperty<? extends Object>> keywordProperties() {
        List<TeachingFileProperty<? extends Object>> props = new ArrayList<TeachingFileProperty<? extends Object>>();
        for(TeachingFileProperty<?> p : properties()) {
            // Uses the same value-class test as getKeywordProvider, so it returns exactly the
            // properties that can have a keyword provider.
            if(IKeyword.class.isAssignableFrom(p.valueType.getValueClass())) {
                props.add(p);
            }
        }
        return props;
    }
    
    @SuppressWarnings("unchecked")
	private static List<TeachingFileProperty<? extends Object>> allPropertiesImpl() {
		// getFields returns only public fields, in no order guaranteed by Java, so the list order
		// need not follow declaration order. The Class argument to get is ignored for static
		// fields, and the instanceof check skips any public field that is not a property.
		Field[] f = TeachingFileProperty.class.getFields();
		if ( f != null && f.length > 0 ) {
			List<TeachingFileProperty<? extends Object>> props = new ArrayList<TeachingFileProperty<? extends Object>>(f.length);
			for(Field field : f) {
				try {
					Object o = field.get(TeachingFileProperty.class);
					if ( o instanceof TeachingFileProperty ) {
						props.add((TeachingFileProperty<? extends Object>) o);
					}
				} catch(Exception e) {
					// A field that cannot be read is logged and skipped, and the scan continues
					// with the rest.
					log.error("Error reading teaching file property!",e);
				}
			}
			return props;
		} else {
			return Collections.<TeachingFileProperty<? extends Object>>emptyList();
		}
	}
	
    @SuppressWarnings("unchecked")
	private static Map<TeachingFileProperty<? extends Object>, String> nameMapImpl() {
		// Same reflective scan as allPropertiesImpl, but keyed by property with the field name as
		// value; this is where name() gets its result.
		Field[] f = TeachingFileProperty.class.getFields();
		if ( f != null && f.length > 0 ) {
			Map<TeachingFileProperty<? extends Object>, String> map = new HashMap<>(f.length);
			for(Field field : f) {
				try {
					Object o = field.get(TeachingFileProperty.class);
					if ( o instanceof TeachingFileProperty ) {
						map.put((TeachingFileProperty<? extends Object>) o, field.getName());
					}
				} catch(Exception e) {
					log.error("Error reading teaching file property!",e);
				}
			}
			return map;
		} else {
			return Collections.<TeachingFileProperty<? extends Object>, String>emptyMap();
		}
	}
    
    /**
     * A null array gives an empty list, and null elements are dropped while the others keep their
     * order.
     */
    private List<Object> getValidValues(Object... values) {
    	List<Object> list = new ArrayList<>();
    	if ( values != null ) {
	    	for(Object o : values) {
	    		if ( o != null ) {
	    			list.add(o);
	    		}
	    	}
    	}
    	return list;
    }
    
}
