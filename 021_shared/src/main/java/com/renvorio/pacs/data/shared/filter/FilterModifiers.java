/*
 * Holds typed optional settings for a filter, keyed by shared marker constants. The map is created
 * on the first non-null put and dropped when the last entry is removed, so an instance without
 * settings allocates nothing.
 */
package com.renvorio.pacs.data.shared.filter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FilterModifiers {

	/**
	 * T only ties the value type to the key at compile time; the anonymous marker instances do not
	 * override equals, so keys match by identity.
	 */
	public static interface IFilterModifier<T> {
	}
	
	public static final IFilterModifier<Boolean> SemanticPNMatchingNegotiated = new IFilterModifier<Boolean>(){};
	public static final IFilterModifier<Boolean> SemanticPNMatchingRequested = new IFilterModifier<Boolean>(){};
	public static final IFilterModifier<Boolean> PatientLevelQuery = new IFilterModifier<Boolean>(){};
	

	private Map<IFilterModifier<?>, Object> valueMap;

	/**
	 * The unchecked cast holds because putModifierValue only stores a T under a key typed with T.
	 */
	public <T> T getModifierValue(IFilterModifier<T> modifier) {
		if (valueMap != null)
			return (T) valueMap.get(modifier);

		return null;
	}

	/**
	 * A null value removes the entry, which is how a modifier is unset.
	 */
	public <T> void putModifierValue(IFilterModifier<T> modifier, T value) {
		if (value == null) {
			if (valueMap != null) {
				valueMap.remove(modifier);
				if (valueMap.isEmpty())
					valueMap = null;
			}
		} else {
			if (valueMap == null) {
				valueMap = new HashMap<>(2);
			}
			valueMap.put(modifier, value);
		}
	}
	
	public Set<Map.Entry<IFilterModifier<?>, Object>> getModifierValues() {
		if (valueMap == null)
			return Collections.emptySet();
		return Collections.unmodifiableSet(valueMap.entrySet());
	}

	public void clear() {
		if (valueMap != null)
			valueMap.clear();
	}

	/**
	 * Shallow copy: keys and values are shared, but later puts on either object do not affect the
	 * other.
	 */
	public FilterModifiers copy() {
		FilterModifiers copy = new FilterModifiers();
		if (valueMap != null)
			copy.valueMap = new HashMap<>(valueMap);

		return copy;
	}
}
