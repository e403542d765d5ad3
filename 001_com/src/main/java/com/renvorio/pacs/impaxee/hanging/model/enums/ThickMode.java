/*
 * Lists the thick-slab projection modes and parses stored names, falling back to MIP.
 */
package com.renvorio.pacs.impaxee.hanging.model.enums;

import com.renvorio.pacs.logging.ALogger;

public enum ThickMode {
	MIP, MINIP, AVG;

	private static final ALogger LOGGER = ALogger.getLogger(ThickMode.class);

	public static final ThickMode DEFAULT = ThickMode.MIP;
	
	/**
	 * A null mode returns MIP without a warning. An unknown name such as "mip" (valueOf is
	 * case-sensitive) logs a warning and also returns MIP.
	 */
	public static ThickMode parse(String mode) {
		try {
			if(mode != null) {
				return ThickMode.valueOf(mode);
			}
		} catch(IllegalArgumentException e) {
			LOGGER.warn("Unsupported thick mode: "+mode, e);
		}
		return DEFAULT;
	}
	
	
}
