/*
 * Registry of pluggable components keyed by component name. Registering a second component with
 * the same name replaces the first, and looking up an unknown name returns null.
 */
package com.renvorio.pacs.impaxee.plugin;

import java.util.HashMap;
import java.util.Map;

public abstract class ComponentFactory {

	private Map<String, PluggableComponent> registeredComponents = new HashMap<>();

	public synchronized void registerComponent(PluggableComponent component) {
		this.registeredComponents.put(component.getComponentName(), component);
	}

	public PluggableComponent getComponent(String componentName) {
		return this.registeredComponents.get(componentName);
	}
}
