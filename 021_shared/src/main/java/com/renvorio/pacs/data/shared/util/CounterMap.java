/*
 * Counts how often each key was added, like a multiset: a key is present only while its count is
 * above zero, so iteration and isEmpty see just those keys.
 */
package com.renvorio.pacs.data.shared.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.mutable.MutableInt;

public class CounterMap<K> implements Iterable<K> {

    private final Map<K, MutableInt> content = new HashMap<>();

    public boolean isEmpty() {
        return content.isEmpty();
    }

    public int get(Object key) {
        MutableInt count = content.get(key);
        if (count == null) {
            return 0;
        } else {
            return count.intValue();
        }
    }

    public void add(K key) {
        content.computeIfAbsent(key, k -> new MutableInt()).increment();
    }

    public boolean remove(K key) {
        MutableInt count = content.get(key);
        if (count == null) {
            return false;
        }
        // Dropping the entry at zero keeps that rule: add a twice and remove it once, get returns
        // 1; remove again and the key is gone.
        count.decrement();
        if (count.intValue() == 0) {
            content.remove(key);
        }
        return true;
    }

    @Override
    public Iterator<K> iterator() {
        return content.keySet().iterator();
    }
}
