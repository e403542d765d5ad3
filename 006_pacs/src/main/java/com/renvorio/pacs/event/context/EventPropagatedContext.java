package com.renvorio.pacs.event.context;

import java.util.HashMap;
import java.util.Map;

/**
 * A class for storing properties of the context that reach through the event system.
 * The stored properties are available during the event listener call.
 *
 */

public class EventPropagatedContext {
	
	private final Map<String, Object> contextPropertyMap;

	/**
	 * Constructor.
	 */
	EventPropagatedContext() {
		contextPropertyMap = new HashMap<>();
	}

	/**
	 * Copy Constructor.
	 * Does not copy the whole map, but it creates a flat copy.
	 * It is safe to add properties to the one map without interfering with the others map.
	 * However, the property objects references the same objects after a copy.
	 * 
	 * @param context The context to copy. 
	 */
	EventPropagatedContext(EventPropagatedContext context) {
		// Keys and value references are copied into a new map; later puts or removes on either
		// context do not affect the other.
		contextPropertyMap = new HashMap<>(context.contextPropertyMap);
	}

	/**
	 * Puts all properties of the given contexts into this context.
	 * 
	 * @param context The context to add to this context
	 */
	public void putAll(EventPropagatedContext context) {
		// Properties from the given context replace those with equal keys in this context.
		if (!context.contextPropertyMap.isEmpty()) {
			this.contextPropertyMap.putAll(context.contextPropertyMap);
		}
	}

	/**
	 * Stores a property in this event propagated context map.
	 * 
	 * @param key Identifier of the property
	 * @param property The property to store. May by null.
	 */
	public void put(String key, Object property) {
		// Null keys and null values are accepted, as HashMap allows both.
		this.contextPropertyMap.put(key, property);
	}

	/**
	 * Returns a property with given key.
	 * 
	 * @param key Identifier of the property.
	 * @return The property or null.
	 */
	public Object get(String key) {
		// Null is returned both for a missing key and for a key stored with null; use containsKey
		// to tell them apart.
		return this.contextPropertyMap.get(key);
	}

	/**
	 * Removes the property with given key.
	 * 
	 * @param key Identifier of the property.
	 * @return The property or null.
	 */
	public Object remove(String key) {
		return this.contextPropertyMap.remove(key);
	}
	
	/**
	 * Returns true if this EventPropagatedContext contains a property with the given key.
	 * 
	 * @param key key whose presence in this EventPropagatedContext is to be tested
	 * @return true if this EventPropagatedContext contains a property with the given key.
	 */
	public boolean containsKey(String key) {
		return this.contextPropertyMap.containsKey(key);
	}

	/**
	 * Returns true if this EventPropagatedContext contains no elements.
	 * 
	 * @return true if this EventPropagatedContext contains no elements.
	 */
	public boolean isEmpty() {
		return this.contextPropertyMap.isEmpty();
	}

	/**
	 * Removes all of the elements from this EventPropagatedContext. 
	 * The EventPropagatedContext will be empty after this call returns.
	 */
	public void clear() {
		this.contextPropertyMap.clear();
	}
	
}
