package com.renvorio.pacs.listtext.lta.base.about.cemark;

import com.renvorio.pacs.base.swing.icon.PIcon;

/**
 * Contributed through the extension point EXT_PT and shown in the about dialog when showProvider
 * returns true.
 */
public interface ICEMarkProvider {

	/**
	 * Must match the extension point id that plug-ins declare, or the factory finds no providers.
	 */
	public static final String EXT_PT = "com.renvorio.pacs.listtext.lta.base.CEMarkProvider";
	
	/**
	 * The official name of the certified product
	 * @return the name
	 */
	String getName();

	/**
	 * The official version of the certified product
	 * @return the version
	 */
	String getVersion();

	/**
	 * The complete address of the certificated product manufacturer
	 * @return the address
	 */
	String getAddress();
	
	/**
	 * The CE mark and symbol
	 * @return an icon
	 */
	PIcon getCEMark();
	
	/**
	 * The Unique Device Identifier for the product
	 * @return the identifier
	 */
	String getDeviceIdentifier();
	
	/**
	 * Flag, weather or not the product should be displayed 
	 * (if not included in LW Version)
	 * @return true if it should be displayed 
	 */
	boolean showProvider();
}
