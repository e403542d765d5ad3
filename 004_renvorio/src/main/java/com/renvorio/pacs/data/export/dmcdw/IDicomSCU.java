package com.renvorio.pacs.data.export.dmcdw;

/**
 * An interface to be implemented by a class that wants to access a server or rather
 * service that communicates over DICOM.
 *
 */
public interface IDicomSCU {

	
	/**
	 * True if the service has a connection
	 * @return True if connected, false otherwise
	 */
	boolean isConnected();
	
	/**
	 * Connect to the DICOM server. This will be called before each intended DICOM operation. Implementations
	 * are not required to actually keep up a connection, but can (for example) try to reuse an existing
	 * connection if one is available.
	 * 
	 * @throws Exception If anything goes wrong while trying to connect.
	 */
	void connect() throws Exception;
	
	
	/**
	 * Disconnects from the service but does not disposes the service ability 
	 * 
	 * @throws Exception in case of exception
	 */
	void close() throws Exception;
	
	/**
	 * @return The dicom node this service is serving for
	 */
	String getNodeName();
	
}
