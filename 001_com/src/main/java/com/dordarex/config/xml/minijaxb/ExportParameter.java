package com.dordarex.config.xml.minijaxb;

/**
 * Defines the parameters for exporting and importing XML files
 */
public enum ExportParameter {
	
	DESCRIPTORS(1, new byte[] {}), // Dummy
	Q1_2009(1, new byte[] {}); // Dummy
	
	private final byte[] salt;
	private final int versionID;
	
	private ExportParameter(int versionID, byte[] salt) {
		this.versionID = versionID;
		this.salt = salt;
	}

	public byte[] getSalt() {
		return salt;
	}

	public int getVersionID() {
		return versionID;
	}
}
