/*
 * The project's replacement of org.dcm4che3.util.IntHashMap, written from the program's callers.
 * A map from int keys to values (kept in a HashMap of boxed keys).
 */
package org.dcm4che3.util;

import java.io.Serializable;
import java.util.HashMap;

public class IntHashMap<V> implements Cloneable, Serializable {

    private static final long serialVersionUID = 1L;

    private HashMap<Integer, V> map;

    public IntHashMap() {
        map = new HashMap<>();
    }

    public IntHashMap(int expectedMaxSize) {
        map = new HashMap<>(Math.max(16, expectedMaxSize * 4 / 3 + 1));
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public V get(int key) {
        return map.get(key);
    }

    public boolean containsKey(int key) {
        return map.containsKey(key);
    }

    public V put(int key, V value) {
        return map.put(key, value);
    }

    public V remove(int key) {
        return map.remove(key);
    }

    public void clear() {
        map.clear();
    }

    @SuppressWarnings("unchecked")
    @Override
    public IntHashMap<V> clone() {
        try {
            IntHashMap<V> m = (IntHashMap<V>) super.clone();
            m.map = new HashMap<>(map);
            return m;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
