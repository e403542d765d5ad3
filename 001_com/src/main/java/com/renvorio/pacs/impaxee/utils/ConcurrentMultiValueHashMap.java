package com.renvorio.pacs.impaxee.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class ConcurrentMultiValueHashMap<K, V> implements IConcurrentMultiValueMap<K, V>{
	
	private final ConcurrentMap<K, Set<V>> internalMap = new ConcurrentHashMap<K, Set<V>>(16, 0.75f, 2);

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.impaxee.utils.IConcurrentMultiValueMap#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return internalMap.isEmpty();
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.impaxee.utils.IConcurrentMultiValueMap#keySet()
	 */
	@Override
	public Set<K> keySet() {
		return internalMap.keySet();
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.impaxee.utils.IConcurrentMultiValueMap#remove(java.lang.Object)
	 */
	@Override
	public Set<V> remove(K volumeId) {
		return internalMap.remove(volumeId);
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.impaxee.utils.IConcurrentMultiValueMap#get(K)
	 */
	@Override
	public Set<V> get(K key) {
		return internalMap.get(key);
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.impaxee.utils.IConcurrentMultiValueMap#getOrCreate(K)
	 */
	@Override
	public Set<V> getOrCreate(K volumeId) {
		// A plain get first avoids allocating a set when the key already exists.
		Set<V> result = get(volumeId);
		if (result == null) {
			// A copy-on-write set lets callers iterate while other threads add values, without
			// locking.
			result = new CopyOnWriteArraySet<V>();
			// If another thread inserted a set meanwhile, putIfAbsent returns it and that set is
			// used, so every caller for a key shares one set.
			Set<V> oldValue = internalMap.putIfAbsent(volumeId, result);
			if (oldValue != null) {
				result = oldValue;
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.impaxee.utils.IConcurrentMultiValueMap#values()
	 */
	@Override
	public Collection<V> values() {
		// We need to copy the values to not be wrong in the foreign thread!
		// Really copying is necessary because if some could add it while other are iterating it would be quite a
		// mess concerning synchronization between threads!
		List<V> list = new ArrayList<V>();
		// A value held under several keys appears once per key in the returned list; changes to it
		// never reach the map.
		for (Set<V> set : internalMap.values()) {
            list.addAll(set);
        }
		return list;
	}

}
