/*
 * Holds an ordered list of values for a teaching file property, all of one value type, and offers
 * ways to read, replace, add and remove them. Every mutator works on the single ArrayList created
 * in the constructor. getValues turns that list into an array whose component type is chosen from
 * the value class, and copy depends on that array. The nested enums map localized display names
 * (via Messages) to DICOM codes or DICOM strings, and can map those back to constants.
 */
package com.renvorio.pacs.data.export.tce;

import com.renvorio.pacs.data.export.tce.keyword.IKeyword;
import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.code.CodeDictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * This class represents a value which is bound to a certain {@link TeachingFileProperty}.
 *
 * @param <T> the type of the value
 */
public class TeachingFilePropertyValue<T>
{

	private TeachingFilePropertyValueType<T> valueType;
	private List<T> values;
	
	/**
	 * The list must exist before setValues runs, because setValues clears it first.
	 */
	private TeachingFilePropertyValue(TeachingFilePropertyValueType<T> valueType, T... values)
	{
		this.valueType = valueType;
		this.values = new ArrayList<T>();
		setValues(values);
	}
	
	public static <T> TeachingFilePropertyValue<T> createInstance(TeachingFilePropertyValueType<T> valueType, T... values)
	{
		return new TeachingFilePropertyValue<T>(valueType, values);
	}
	
	/**
	 * Counts every entry, including null ones.
	 */
	public boolean isMultiValue()
	{
		return values.size() > 1;
	}
	
	public boolean hasValues()
	{
		// Only the first element is checked for null, so a list of [null, "x"] reports false here
		// while getValueCount returns 2.
		return values != null && !values.isEmpty() && values.get(0) != null;
	}
	
	public TeachingFilePropertyValueType<T> getValueType()
	{
		return valueType;
	}
	
	public int getValueCount()
	{
		return values != null ? values.size() : 0;
	}
	
	public T getValue()
	{
		// Returns the first element, or null if the list is empty; it is also null when the first
		// stored element is null.
		return !values.isEmpty() ? values.iterator().next() : null;
	}
	
	/**
	 * An index outside 0..size-1 throws IndexOutOfBoundsException from the list.
	 */
	public T getValueAt(int index)
	{
		return values != null ? values.get(index) : null;
	}
	
	/**
	 * Retrieves the list of values as array. The type is the same as this property's value type.
	 * @return the array of values
	 */
	public T[] getValues()
	{
		return toArray(values, valueType.getValueClass());
	}
	
	/**
	 * Generic arrays cannot be created directly, so the component type is picked from the value
	 * class. For enum classes the array is an Enum[] rather than the concrete enum type. Any class
	 * not listed here, such as TeachingFileDicomTag, leaves a as null, and null is returned.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T[] toArray(List<T> list, Class<T> valueClass)
	{
		T[] a = null;
		if (String.class.isAssignableFrom(valueClass))
			a = (T[]) new String[list != null && !list.isEmpty() ? list.size() : 0];
		else if (Integer.class.isAssignableFrom(valueClass))
			a = (T[]) new Integer[list != null && !list.isEmpty() ? list.size() : 0];
		else if (Date.class.isAssignableFrom(valueClass))
			a = (T[]) new Date[list != null && !list.isEmpty() ? list.size() : 0];
		else if (Enum.class.isAssignableFrom(valueClass))
			a = (T[]) new Enum[list != null && !list.isEmpty() ? list.size() : 0];
		else if (IKeyword.class.isAssignableFrom(valueClass))
			a = (T[]) new IKeyword[list != null && !list.isEmpty() ? list.size() : 0];
		
		// Elements are copied in list order; an empty list yields a zero-length array.
		if (a != null && list != null && !list.isEmpty())
		{
			for (int i = 0; i < list.size(); i++)
				a[i] = list.get(i);
		}
		return a;
	}
	
	public List<T> getValuesAsList()
	{
		// The view is read-only but backed by the live list, so later mutations show through it.
		return Collections.unmodifiableList(values);
	}
	
	public int getIndexOfValue(T value)
	{
		return values != null ? values.indexOf(value) : -1;
	}
	
	public void setValues(T... values)
	{
		// Replaces the whole contents. Null or empty varargs leave the list empty, and duplicates
		// are kept, unlike in addValues.
		this.values.clear();
		if (values != null && values.length > 0)
		{
			for (T value : values) this.values.add(value);
		}
	}
	
	public void setValueAt(T value, int index)
	{
		// Only replaces an existing slot and cannot append; an index equal to the size throws.
		values.set(index, value);
	}
	
	public boolean removeAllValues()
	{
		// The result tells whether anything was actually cleared.
		if (values.isEmpty()) return false;
		values.clear();
		return true;
	}
	
	public boolean removeValues(T... values)
	{
		if (values != null)
		{
			boolean removed = false;
			
			for (T value : values) 
			{
				// List.remove(Object) drops only the first equal occurrence per argument, so [a,
				// a] with removeValues(a) leaves [a] and returns true.
				if (this.values.remove(value)) removed = true;
			}
			
			return removed;
		}
		else return false;
	}
	
	public boolean addValues(T... values)
	{
		if (values != null)
		{
			boolean added = false;
			
			for (T value : values)
			{
				// Each argument is checked against the current list, which also filters repeats
				// within one call: [a] with addValues(a, b, b) becomes [a, b] and returns true.
				if (!this.values.contains(value))
				{
					this.values.add(value);
					added = true;
				}
			}
			
			return added;
		}
		else return false;
	}
	
	public TeachingFilePropertyValue<T> copy()
	{
		// The new instance gets its own list built from the array, but the element objects
		// themselves are shared with this one.
		return new TeachingFilePropertyValue<T>(valueType.copy(), getValues());
	}

	
	/**
	 * This interface abstracts Dicom enums. A Dicom enum can be converted to a Dicom code or a Dicom string.
	 */
	public static interface DicomEnum
	{
		String toDicomString();
		Code toDicomCode();
	}	
	
	public static enum Level implements DicomEnum
	{
		Primary(TeachingFileDicomCode.LevelPrimary),
		Intermediate(TeachingFileDicomCode.LevelIntermediate),
		Advanced(TeachingFileDicomCode.LevelAdvanced);
		
		private Code code;
		private Level(Code code)
		{
			this.code = code;
		}
		
		@Override
		public String toString() {
			// The message key is the prefix plus the constant name, e.g.
			// "TeachingFileProperty.Level.Primary".
			return Messages.getString("TeachingFileProperty.Level." + name());
		}
		
		@Override
		public String toDicomString() {
			// The DICOM string form is the code value of the bound Code.
			return code.getCodeValue();
		}
		
		@Override
		public Code toDicomCode() {
			return code;
		}
		
		/**
		 * This is an instance method, so a constant is needed to call it. The argument must be
		 * non-null because equals is called on it, and a code that matches no constant yields
		 * null.
		 */
		public Level fromDicomCode(Code code)
		{
			if (code.equals(Primary.code))
				return Primary;
			else if (code.equals(Intermediate.code))
				return Intermediate;
			else if (code.equals(Advanced.code))
				return Advanced;
			
			return null;
		}
	}
	
	public static enum Purpose implements DicomEnum
	{
		ForTeaching(new Code("IHERADTF", "TCE001", "ForTeaching")),
		ForClinicalTrial(new Code("IHERADTF", "TCE002", "ForClinicalTrial")),
		ForResearch(new Code("IHERADTF", "TCE007", "ForResearch")),
		ForPublication(new Code("IHERADTF", "TCE008", "ForPublication"));
		
		private Code code;
		private Purpose(Code code)
		{
			this.code = code;
		}
		
		@Override
		public String toString() {
			return Messages.getString("TeachingFileProperty.Purpose." + name());
		}
		
		@Override
		public String toDicomString() {
			return code.getCodeValue();
		}
		
		@Override
		public Code toDicomCode() {
			return code;
		}
		
		public Purpose fromDicomCode(Code code)
		{
			if (code.equals(ForTeaching.code))
				return ForTeaching;
			else if (code.equals(ForClinicalTrial.code))
				return ForClinicalTrial;
			else if (code.equals(ForResearch.code))
				return ForResearch;
			else if (code.equals(ForPublication.code))
				return ForPublication;
			
			return null;
		}
	}
	
	public static enum PatientSex implements DicomEnum
	{
		Female("F"),
		Male("M"),
		Other("O"),
		Unknown("U");
		
		private String dicomString;
		private PatientSex(String dicomString)
		{
			this.dicomString = dicomString;
		}
		
		@Override
		public String toString() {
			return Messages.getString("TeachingFileProperty.PatientSex." + name());
		}
		
		@Override
		public String toDicomString() {
			return dicomString;
		}

		@Override
		public Code toDicomCode() {
			// Patient sex has no coded form, so it can only be matched through its DICOM string.
			return null;
		}
		
		/**
		 * Any string other than "F", "M" or "O", including null, maps to Unknown.
		 */
		public PatientSex fromDicomString(String s)
		{
			if (s != null)
			{
				if (s.equals(Female.dicomString))
					return Female;
				else if (s.equals(Male.dicomString))
					return Male;
				else if (s.equals(Other.dicomString))
					return Other;
				else
					return Unknown;
			}
			else return Unknown;
		}
	}
	
	public static enum Category implements DicomEnum
	{
		Musculoskeletal(TeachingFileDicomCode.CategoryMusculoskeletal),
		Pulmonary(TeachingFileDicomCode.CategoryPulmonary),
		Cardiovascular(TeachingFileDicomCode.CategoryCardiovascular),
		Gastrointestinal(TeachingFileDicomCode.CategoryGastrointestinal),
		Genitourinary(TeachingFileDicomCode.CategoryGenitourinary),
		Neuro(TeachingFileDicomCode.CategoryNeuro),
		Nuclear(TeachingFileDicomCode.CategoryNuclear),
		Ultrasound(TeachingFileDicomCode.CategoryUltrasound),
		VascularAndInterventional(TeachingFileDicomCode.CategoryVascularAndInterventional),
		Pediatric(TeachingFileDicomCode.CategoryPediatric),
		Breast(TeachingFileDicomCode.CategoryBreast);
		
		private Code code;
		private Category(Code code)
		{
			this.code = code;
		}
		
		@Override
		public String toString() {
			return Messages.getString("TeachingFileProperty.Category." + name());
		}
		
		@Override
		public String toDicomString() {
			return code.getCodeValue();
		}
		
		@Override
		public Code toDicomCode() {
			return code;
		}
		
		/**
		 * Constants are compared in declaration order, and the first equal code wins.
		 */
		public Category fromDicomCode(Code code)
		{
			if (code.equals(Musculoskeletal.code))
				return Musculoskeletal;
			else if (code.equals(Pulmonary.code))
				return Pulmonary;
			else if (code.equals(Cardiovascular.code))
				return Cardiovascular;
			else if (code.equals(Gastrointestinal.code))
				return Gastrointestinal;
			else if (code.equals(Genitourinary.code))
				return Genitourinary;
			else if (code.equals(Neuro.code))
				return Neuro;
			else if (code.equals(Nuclear.code))
				return Nuclear;
			else if (code.equals(Ultrasound.code))
				return Ultrasound;
			else if (code.equals(VascularAndInterventional.code))
				return VascularAndInterventional;
			else if (code.equals(Pediatric.code))
				return Pediatric;
			else if (code.equals(Breast.code))
				return Breast;
			
			return null;
		}
	}
	
	public static enum YesNo implements DicomEnum
	{
		Yes(CodeDictionary.YesNo.Yes),
		No(CodeDictionary.YesNo.No);
		
		private Code code;

		private YesNo(final Code code)
		{
			this.code = code;
		}

		@Override
		public String toString() {
			return Messages.getString("TeachingFile.YesNo." + name());
		}
		
		@Override
		public Code toDicomCode() {
			return code;
		}

		@Override
		public String toDicomString() {
			// The DICOM string is the constant name itself ("Yes" or "No"), not the code value.
			return name();
		}

		public YesNo fromDicomString(String s) {
			// Enum.valueOf is case-sensitive; it throws IllegalArgumentException for an unknown
			// name and NullPointerException for null.
			return valueOf(s);
		}

		/**
		 * Unlike the other enums, this lookup is static. It compares each constant's code with the
		 * argument and returns null when none matches.
		 */
		public static YesNo fromDicomCode(Code code)
		{
			for (YesNo o : values())
			{
				if (o.code.equals(code))
					return o;
			}
			
			return null;
		}
		
	}
}
