package com.renvorio.pacs.listtext.dicom.modifier;

import com.renvorio.pacs.base.ProgressState;
import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.comm.DicomCStoreSCU;
import com.renvorio.pacs.data.dicom.comm.DicomCompositeCStoreSCU;
import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.listtext.dicom.modifier.dataset.IModificationObject;
import com.renvorio.pacs.logging.ALogger;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.UID;
import org.dcm4che3.net.DataWriterAdapter;

/**
 * Use this class to send a {@link IModificationObject modification} via DICOM C-STORE to destination node.
 * The modification will be handled as DICOM dataset.
 */
public class CStoreDicomModifier {
	
	/**
	 * Shared by all instances of this class.
	 */
	private static final ALogger log = ALogger.getLogger(CStoreDicomModifier.class);
	
	/**
	 * Guards creating, connecting and closing the shared C-STORE connection.
	 */
	private final Object sync;
	private final IDicomNode dicomNode;
	
	/**
	 * Created lazily by checkConnection and reused across calls; kept open only when the node has
	 * KeepAlive enabled.
	 */
	private DicomCStoreSCU cstore;
	
	/**
	 * SOP classes the current SCU was created with.
	 */
	private Set<String> cstoreClassUids;
	
	/**
	 * Job state and progress
	 */
	protected ProgressState state = null;

	
	public CStoreDicomModifier(IDicomNode dicomNode) {
		sync = new Object();
		this.dicomNode = dicomNode;
	}
	
	/**
	 * Synchronous method to send modification via C-STORE. 
	 * 
	 * @param modification to be stored on remote DICOM provider
	 * @throws Exception
	 */
    public void store(IModificationObject modification) throws Exception {
            store(Collections.singletonList(modification));
    }

    /**
     * Synchronous method to send modification via C-STORE. 
     * 
     * @param modifications to be stored on remote DICOM provider
     * @throws Exception
     * @see #store(Collection, ProgressState)
     */
    public void store(Collection<IModificationObject> modifications) throws Exception {
        store(modifications, null);
    }
	
   /**
    * Synchronous method to send modifications via C-STORE. 
    * 
    * @param modifications to be stored on remote DICOM provider
    * @param state job state and progress
    * @throws Exception
    */
    public void store(Collection<IModificationObject> modifications, ProgressState state) throws Exception {
        
        // A null collection returns without touching the state or the connection; an empty one
        // still goes STARTED, then FINISHED, and releases.
        if (modifications == null)
            return;

        // Holds the last failure; each modification is still attempted after an earlier one fails,
        // and the error is thrown only after all are tried.
        Throwable error = null;

        synchronized (sync) {
        try {
            log.info("Performing dicom c-store with " + modifications.size() + " modification datasets...");

            if (state != null)
                state.setState(JobState.STARTED);
            
            if (!modifications.isEmpty()) {
                // The association is negotiated once, for the distinct SOP classes of the whole
                // batch, before any store is made.
                checkConnection(getClassUIDs(modifications));
                int nTotal = modifications.size();
                int nProcessed = 0;
                
                for (IModificationObject modification : modifications) {
                    nProcessed++;
                    
                    if (state != null) {
                        // Cancelling stops the loop but still ends in FINISHED, not FAILED.
                        if (state.isCanceled())
                            break;
                        state.setState(JobState.PROGRESSING);
                    }
                    
                    try  {
                        Attributes dataset = modification.toDataset();
                        
                        if (log.isDebugEnabled()) {
                            log.debug("Performing dicom c-store of modification dataset: "+modification.getSOPInstanceUID());
                            log.debug(dataset.toString());
                        }

                        String srcTsUID = modification.getTransferSyntaxUID();
                        String sopClassUID = modification.getSOPClassUID();
                        String sopInstanceUID = modification.getSOPInstanceUID();
                        // Transfer syntaxes accepted by the peer for this SOP class, taken from
                        // the negotiated association.
                        UIDMap dstTsUIDMap = cstore.getSupportedUIDs();
                        Set<String> dstTsUIDs = dstTsUIDMap.getTransferSyntaxUIDs(sopClassUID);
                    
                        // A copy is handed over so that the selection works on its own set, apart
                        // from the one returned by the association.
                        String selTsUID = dstTsUIDs != null ? selectTransferSyntaxUID(new HashSet<String>(dstTsUIDs), srcTsUID) : null;
                        if (selTsUID == null) {
                            // Fall back on implicit VR Little Endian.
                            selTsUID = UID.ImplicitVRLittleEndian;
                            log.warn("Unable to make transfer-syntax agreement: Using the default ... "+selTsUID);
                        }
                        
                        if (state != null)
                            state.setProgress((float)nProcessed / nTotal);
                        
                        cstore.store(sopClassUID,sopInstanceUID,selTsUID,new DataWriterAdapter(dataset));
                        
                        if (log.isDebugEnabled())
                            log.debug("Finished dicom c-store of modification dataset: "+modification.getSOPInstanceUID());
                    }
                    catch (Exception e) {
                        log.error("Error in dicom c-store of modification dataset: "+modification.getSOPInstanceUID(), e);
                        // A per-item failure does not set FAILED; the state still ends in
                        // FINISHED, while the method throws afterwards.
                        error = e;
                    }                    
                }
            }
            
            if (state != null)
                state.setState(JobState.FINISHED);
        }
        catch (Exception e) {
            log.error("Performing dicom c-store of modification dataset(s) failed!",e);
            error = e;
            if (state != null)
                state.setState(JobState.FAILED);
        }
        finally {
            // Runs even after a failure; the connection is closed unless the node is set to keep
            // it alive.
            releaseConnection();
        }
        }

        // The thrown exception wraps only the last error recorded.
        if (error != null)
            throw new Exception("Performing dicom c-store of modification dataset(s) failed!", error);
    }

    private Collection<String> getClassUIDs(Collection<IModificationObject> modifications) {
        // A set, so each SOP class is proposed only once when negotiating.
        Collection<String> classUIDs = new HashSet<String>();
        
        for (IModificationObject modification : modifications) {
            classUIDs.add(modification.getSOPClassUID());
        }
        return classUIDs;
    }
    
	private void checkConnection(Collection<String> classUids) throws DicomException {
		synchronized (sync) {
			// The SCU is recreated when a call needs SOP classes it was not created with.
			if (cstore != null && !cstoreClassUids.containsAll(classUids)) {
				Set<String> all = new HashSet<String>(cstoreClassUids);
				all.addAll(classUids);
				classUids = all;
				if (cstore.isConnected()) {
					try {
						cstore.close();
					} catch (DicomException e) {
						log.error("close",e);
					}
				}
				cstore = null;
			}
			if (cstore == null) {
				cstore = new DicomCompositeCStoreSCU(dicomNode,classUids);
				cstoreClassUids = new HashSet<String>(classUids);
			}
			if (!cstore.isConnected())
				cstore.connect();
		}
    }

	private void releaseConnection() {
		synchronized (sync) {
			// The SCU object is kept after close, so the next store reconnects it through
			// checkConnection.
			if (!dicomNode.isEnabled(NodeProperty.KeepAlive) && cstore != null) {
				try {
					cstore.close();
				} catch (DicomException e) {
					log.error("close",e);
				}
			}
		}
	}
	
    /**
     * Select best tranfer-syntax uid. Implemented by {@link UIDUtilities#selectTransferSyntaxUID(Set, String)}.
     *
     * @param tsUIDs Set of transfer-syntax uids supported by remote node
     * @param srcTSUID transfer-syntax uid of image
     * @return Return selected transfer-syntax uid. Returns {@code null} if remote nodes does not
     * support image transfer-syntax and cannot be converted.
     */
    protected String selectTransferSyntaxUID(Set<String> tsUIDs, String srcTSUID) {
        return UIDUtilities.selectTransferSyntaxUID(tsUIDs,srcTSUID);
    }	
}
