package com.renvorio.pacs.data.shared.hw;

import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Used to create {@link IDicomDataRequest IDicomDataRequest} objects which are fed into this interface and then
 * handled by priority.
 */
public interface IDicomDataRequester extends IRequestManager {
	
	/**
	 * Extension point ID for IDicomDataRequester extenders.
	 */
	public final static String EXT_PT = "com.renvorio.pacs.data.shared.DicomDataRequester";
	
	/**
	 * Activates or deactivates the idle state of this requester.
	 * 
	 * @param b
	 */
	public void setIdleState(boolean b);
	/**
	 * Convenience method that calls the other overload with {@link #getDefaultPrority()}
	 * @param objectInfo
	 * @return IDicomDataRequest
	 */
	public IDicomDataRequest createDicomDataRequest(IObjectInfo objectInfo);
	
	/**
	 * Convenience method that calls
	 * {@link #createDicomDataRequest(ILoadableInfo, byte)} and passes the given objectInfo
	 * @param instanceInfo
	 * @param priority
	 * @return IDicomDataRequest
	 */
	public IDicomDataRequest createDicomDataRequest(IObjectInfo instanceInfo, byte priority);
	
	/**
	 * Creates a new instance of an IDicomDataRequest
	 * 
	 * @param loadable
	 * 			must not be null
	 * @param priority
	 * @return IDicomDataRequest
	 * @throws IllegalArgumentException
	 * 				if loadable is <tt>null</tt> 
	 */
	public IDicomDataRequest createDicomDataRequest(ILoadableInfo loadable, byte priority);
	
	/**
	 * Adds a data request to the requester so that it will be handled
	 * by the requester.
	 *  
	 * @param request
	 */
	public void addRequest(IDicomDataRequest request);
	
	/**
	 * See {@link #addRequest(IDicomDataRequest)}
	 * @param requests
	 */
	public void addRequests(Collection<IDicomDataRequest> requests);

	/**
	 * See {@link #cancelRequest(IDicomDataRequest)}
	 * @param requests
	 */
	public void cancelRequests(Collection<IDicomDataRequest> requests);
	
	/**
	 * Used to cancel a request that has been added previously. After this method is called, 
	 * {@link ILoadableInfo }(requests) should not be reused, because behavior is undefined. 
	 */
	public void cancelRequest(IDicomDataRequest request);	
	
	/**
	 * Returns the lowest priority this requester supports
	 * @return byte
	 */
	public byte getLowestPriority();
	
	/**
	 * Clears every queue this requester keeps, whatever the priority of the requests in it.
	 */
	public void clearAllQueues();
	
	/**
	 * Returns the standard priority, used in
	 * {@link #createDicomDataRequest(IObjectInfo)}
	 * @return byte
	 */
	public byte getDefaultPrority();

	/**
	 * Creates a new IDicomParser that will parse a PS 3.10 file that is available in the given stream.
	 * 
	 * @param stream
	 * 			the stream providing the file's data, must not be <b>null</b>
	 * @param instanceUID
	 * 			the UID of the instance
	 * @param requester
	 * 			the requester (usually an IDicomDataRequest) that is waiting for the DICOM data to be available, must not be <b>null</b>
	 * @param listener
	 * 			a listener that can provide DICOM data early and also assemble DICOM headers, must not be <b>null</b>
	 * @return
	 * 			a new IDicomParser object - the caller of this method is responsible for calling IDicomParser#parse() afterwards
	 */
	public abstract IDicomParser createParser(
		InputStream stream,
		String instanceUID,
		IDicomDataRequest requester, 
		IDicomDataListener listener);

	/**
	 * Creates a new IDicomParser that will parse a PS 3.10 file that is available in the given stream.
	 *
	 * @param stream
	 * 			the stream providing the file's data, must not be <b>null</b>
	 * @param instanceUID
	 * 			the UID of the instance
	 * @param requester
	 * 			the requester (usually an IDicomDataRequest) that is waiting for the DICOM data to be available, must not be <b>null</b>
	 * @param listener
	 * 			a listener that can provide DICOM data early and also assemble DICOM headers, must not be <b>null</b>
	 * @param headers
	 * 			the HTTP headers associated with the stream
	 *
	 * 			the caller of this method is responsible for calling IDicomParser#parse() afterwards
	 */
	public default IDicomParser createParser(
			InputStream stream,
			String instanceUID,
			IDicomDataRequest requester,
			IDicomDataListener listener,
			Map<String, List<String>> headers) {
		// The default ignores the headers and delegates to the four-argument overload.
		// Implementations that need the HTTP headers must override this method.
		return createParser(stream, instanceUID, requester, listener);
	}
}
