/*
 * Icon source carrying SVG markup as text, together with the name it is registered under when
 * parsed.
 */
package com.renvorio.pacs.listtext.swingx.icon.impl;

public class PIconXmlDefinition extends AbstractPIconSource {

	private final String name;
	private final String definition;

	public PIconXmlDefinition(String name, String definition, int... defaultIconHeights) {
		super(defaultIconHeights);
		this.name = name;
		this.definition = definition;
	}

	@Override
	public String getIconName() {
		return name;
	}

	String getXmlDefinition() {
		return definition;
	}

}
