package com.renvorio.pacs.data.shared.dicom;

public interface IDicomWebNode extends IDicomNode {
	public enum ServiceType {
		Wado2,
		StowRS
	}
	
	/**
	 * <p>Returns the URL of the given DICOMWeb service.</p>
	 * 
	 * <p>A <code>null</code> or empty result means that the service is not supported.</p>
	 */
	String getServiceURL( ServiceType type );
		
	/**
	 * Derived from getServiceURL, so implementations only decide support through the URL they
	 * return; both null and empty count as unsupported.
	 */
	default boolean isServiceSupported( ServiceType type ) {
		String url = getServiceURL( type );
		return url != null && !url.isEmpty();
	}

}
