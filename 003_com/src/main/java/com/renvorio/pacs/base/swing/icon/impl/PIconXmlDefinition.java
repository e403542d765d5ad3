/*
 * Icon source that carries the icon's XML text in memory together with a name. Only PVectorIcon
 * accepts it, and it loads the text as SVG under that name.
 */
package com.renvorio.pacs.base.swing.icon.impl;

import com.renvorio.pacs.base.swing.icon.PIconSettings;

public class PIconXmlDefinition extends AbstractPIconSource {

	private final String name;
	private final String definition;
	
	public PIconXmlDefinition( String name, String definition, PIconSettings settings ) {
		super( settings );
		this.name = name;
		this.definition = definition;
	}

	public String getIconName() {
		return name;
	}

	String getXmlDefinition() {
		return definition;
	}

}
