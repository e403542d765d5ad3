/*
 * Abstract record that creates an extension object and reads its attributes.
 */
package com.renvorio.pacs.core;

public abstract class ExtensionRecord {
	public abstract Object createExtension();
	public abstract Object getAttribute(String name);
}
