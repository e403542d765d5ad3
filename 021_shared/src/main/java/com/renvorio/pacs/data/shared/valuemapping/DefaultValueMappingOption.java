/*
 * Offers a default value-mapping option labelled with localized text plus an optional bracketed
 * unit; its description and created mapping are both null.
 */
package com.renvorio.pacs.data.shared.valuemapping;

import com.renvorio.pacs.data.shared.Messages;

public class DefaultValueMappingOption implements IValueMappingOption {

	private final String unit;

	public DefaultValueMappingOption(String unit) {
		this.unit = unit;
	}

	/**
	 * With what "X" and unit "mm" the result is "X [mm]". A null unit returns what unchanged.
	 */
	static String constructLabel(String what, String unit) {
		StringBuilder sb = new StringBuilder();
		sb.append(what);
		if (unit != null) {
			sb.append(" [");
			sb.append(unit);
			sb.append(']');
		}
		return sb.toString();
	}

	@Override
	public String getLabel() {
		return constructLabel(Messages.getString("ValueMapping.Default"), unit);
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public IValueMapping createValueMapping(IValueMappingProperties domain) {
		return null;
	}

}
