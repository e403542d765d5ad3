/*
 * Declares a map from keys to sets of values, with lookup, creation and removal by key.
 */
package com.renvorio.pacs.impaxee.utils;

import java.util.Collection;
import java.util.Set;

public interface IConcurrentMultiValueMap<K, V> {

	public boolean isEmpty();

	public Set<K> keySet();

	public Set<V> remove(K volumeId);
	
	public Set<V> get(K key);

	public Set<V> getOrCreate(K volumeId);
	
	public Collection<V> values();

}
