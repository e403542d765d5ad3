package com.renvorio.pacs.data.export.tce;

import com.renvorio.pacs.data.export.tce.keyword.IKeyword;

import java.util.Date;

/**
 * This class represents the type of value which a {@link TeachingFile} can hold.
 * <p>
 * A value type provides a class (e.g. <code>String</code>) to which a value is mapped. The class can be queried using
 * {@link #getValueClass()}.<br>
 * A value type can define a minimum and maximum value range which limit the values which can be set for this type.
 * These bounds can be queried using {@link #getMinValue()} and {@link #getMaxValue()} respectively.
 * <p>
 * Furthermore, a value type can define a set of accepted values. If an array of values is returned by
 * {@link #getValueSet()} all values which are not defined in this array must be prohibited.
 *
 * @param <T>
 *            the value type
 */
public class TeachingFilePropertyValueType<T> {

	private Class<T> valueClass;
	private T[] valueSet;
	private T minValue;
	private T maxValue;
	
	/**
	 * Bounds are set only by createIntegerInstance; elsewhere they are null, meaning unbounded. A
	 * null value set means any value of the class is accepted.
	 */
	private TeachingFilePropertyValueType(Class<T> valueClass, T minValue, T maxValue, T[] valueSet) {
		this.valueClass = valueClass;
		this.valueSet = valueSet;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
	
	public static TeachingFilePropertyValueType<String> createStringInstance() {
		return new TeachingFilePropertyValueType<String>(String.class, null, null, null);
	}
	
	public static TeachingFilePropertyValueType<Integer> createIntegerInstance(int minValue, int maxValue) {
		return new TeachingFilePropertyValueType<Integer>(Integer.class, minValue, maxValue, null);
	}
	
	public static TeachingFilePropertyValueType<Date> createDateInstance() {
		return new TeachingFilePropertyValueType<Date>(Date.class, null, null, null);
	}

	public static TeachingFilePropertyValueType<IKeyword> createKeywordInstance() {
		return new TeachingFilePropertyValueType<IKeyword>(IKeyword.class, null, null, null);
	}
	
	public static TeachingFilePropertyValueType<TeachingFileDicomTag> createDicomTagInstance() {
		return new TeachingFilePropertyValueType<TeachingFileDicomTag>(TeachingFileDicomTag.class, null, null, null);
	}
	
	public static <E extends Enum<E>> TeachingFilePropertyValueType<E> createEnumInstance(Class<E> enumClass) {
		// The default value set is every constant of the enum, in declaration order.
		return createEnumInstance(enumClass, enumClass.getEnumConstants());
	}

	public static <E extends Enum<E>> TeachingFilePropertyValueType<E> createEnumInstance(Class<E> enumClass,
			E... valueSet) {
		return new TeachingFilePropertyValueType<E>(enumClass, null, null, valueSet);
	}

	public static <C> TeachingFilePropertyValueType<C> createClassInstance(Class<C> clazz, C... valueSet) {
		return new TeachingFilePropertyValueType<C>(clazz, null, null, valueSet);
	}

	public static <C> TeachingFilePropertyValueType<String> createModalityInstance() {
		// The value set is read from the TCE configuration on every call rather than stored.
		// copy() builds the base class, so a copy of this type reports a null value set.
		return new TeachingFilePropertyValueType<String>(String.class, null, null, null) {

			@Override
			public String[] getValueSet() {
				return TCEProviderFactory.getInstance().getConfiguration().getAvailableModalities();
			}

		};
	}

	public Class<T> getValueClass() {
		return valueClass;
	}

	public T getMinValue() {
		return minValue;
	}

	public T getMaxValue() {
		return maxValue;
	}

	public T[] getValueSet() {
		return valueSet;
	}

	public TeachingFilePropertyValue<T> createValue(T... value) {
		return TeachingFilePropertyValue.createInstance(this, value);
	}

	public TeachingFilePropertyValueType<T> copy() {
		// The value set array and the bound objects are shared with the copy, not duplicated.
		return new TeachingFilePropertyValueType<T>(valueClass, minValue, maxValue, valueSet);
	}
}
