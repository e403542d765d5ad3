package com.renvorio.pacs.data.shared;

/**
 * Switches a data source node may support; asked through isEnabled(NodeProperty).
 */
public enum NodeProperty {

	KeepAlive,
	Secure,
	ORQueriesSupported,
	/**
	 * valueOf matches names exactly, so this lower-case name must be spelled as it is.
	 */
	noExtendedNegotiation,
	MultivaluesUIDsSupported,
	MPPS,
	DicomStorageCommitment,
	AuthenticationSupported
}
