package com.renvorio.pacs.data.shared.hw;

import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.util.Waitable;

/**
 * Request for DICOM data.
 * <p>
 * This interface provides access to data relevant to describing the
 * request.
 */
public interface IDicomDataRequest extends Waitable, IDicomDataListener {
	
	/**
	 * Shared constant string for implementations of this interface. Its meaning is set where it is
	 * compared.
	 */
	public static final String CACHE_CHECK_SWITCH_OFF = "ANONYMIZING";
	
	/**
	 * Adds the specified listener to be notified when the load operation finishes.
	 * <p>
	 * @param listener
	 * 		the listener to be added
	 * @return
	 * 		<b>true</b> if the listener was added,<br>
	 * 		<b>false</b> if it could not be added (e.g. because it was null or the request was already finished)
	 */
	public boolean addListener(IDicomDataListener listener);
	
	/**
	 * Retriever whose process method handles this request.
	 */
	public IDicomRetriever getDicomRetriever();
	
	public IDataProviderIdentifier getDataProviderIdentifier();
	
	/**
	 * Gives access to the ILoadableInfo that this IDicomDataRequest uses.
	 * 
	 * @return
	 * 		the ILoadableInfo or <b>null</b>
	 */
	public ILoadableInfo getLoadableInfo();
	
	/**
	 * Gives access to the IObjectInfo that this IDicomDataRequest uses.
	 * 
	 * @return
	 * 		the IObjectInfo or <b>null</b>
	 */
	public IObjectInfo getObjectInfo();
	
	/**
	 * Records whether the data came from the cache.
	 */
	public abstract void setFromCache(boolean fromCache);
	
	/**
	 * Removes any current listener and sets the specified one.
	 * 
	 * @param listener
	 * 		the listener to be set
	 * @return
	 * 		<b>true</b> if the listener was added,<br>
	 * 		<b>false</b> if it could not be added (e.g. because it was null or the request was already finished)
	 */
	public boolean setListener(IDicomDataListener listener);
	
	/**
	 * Determines if the request finished with an error.
	 * <p>
	 * An error is normally the result of a problem found during the processing of the request,
	 * e.g. if an IOException occurred during loading the requested data.
	 * 
	 * @return
	 * 		<b>true</b> if the request has finished and there is an error,<br>
	 * 		<b>false</b> otherwise 
	 */
	public boolean hasError();
	
	/**
	 * Gives access to the error message that is assigned to this request or null.
	 * <p>
	 * If the error message exists it has been found if the request finished with an error (see {@link #hasError()}).
	 * 
	 * @return
	 * 		the error message or null
	 */
	public String getErrorMessage();

	/**
	 * Determines if the request has already finished its job and no longer "hangs around".
	 * 
	 * @return
	 * 		<b>true</b> if finished,<br><b>false</b> if not
	 */
	public abstract boolean isFinished();
	
	/**
	 * Waits until the request is finished or the timeout has elapsed.
	 * @return 
	 * 		<b>true</b> if request is finished<br><b>false</b> if it isn't yet (only is returned if timeout occurred)
	 */
	public boolean waitUntilFinished(int timeout);
	
}
