package com.renvorio.pacs.data.hw;

import com.renvorio.pacs.data.dicom.device.DicomDeviceFactory;
import com.renvorio.pacs.data.dicom.device.config.DicomDeviceConfigurationFactory;
import com.renvorio.pacs.data.export.DicomCMove;
import com.renvorio.pacs.data.hw.manager.InputStreamDicomDataReader;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;
import com.renvorio.pacs.data.shared.hw.AbstractDicomRetriever;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dcm4che3.net.Connection;

/**
 * Retrieves an object, or a whole series, from the archive node it was found on: a C-MOVE to the
 * viewer's own AE, whose storage service hands every object it receives to the request waiting
 * for it. The reader caches the object and reports it to the request.
 */
public class CMoveDicomRetriever extends AbstractDicomRetriever {

	/** requests waiting for their objects, by SOP instance UID */
	private static final Map<String, IDicomDataRequest> waiting = new ConcurrentHashMap<String, IDicomDataRequest>();

	@Override
	protected void processImpl(IDicomDataRequest request) {
		ILoadableInfo toLoad = request.getLoadableInfo();
		List<IObjectInfo> objects = toLoad.getAllInstances();
		// The lock is held across the synchronous move, so only one move runs at a time. received
		// takes no lock because it runs while this one is held.
		synchronized (waiting) {
			for (IObjectInfo oi : objects) {
				// Registered before the move, so objects arriving during it find their request; a
				// later request for the same UID replaces this entry.
				waiting.put(oi.getSOPInstanceUID(), request);
			}
			Connection local = DicomDeviceConfigurationFactory.getConfiguration().getFirstLocalConnection();
			IDicomNode destination = new SimpleDicomNode(local.getHostname(), local.getPort(),
					DicomDeviceFactory.getInstance().getDicomDevice().getDefaultAET(), null);
			// The source identifier must be an IDicomNode; the provider claims only instances of
			// type "DICOM".
			DicomCMove.MoveResult result = DicomCMove.moveInstancesSync((IDicomNode) toLoad.getSource().getIdentifier(),
					destination, Collections.singletonList((IDataInfo) toLoad), null);
			// objects the archive did not send fail
			for (IObjectInfo oi : objects) {
				// Removes only entries still mapped to this request, so a newer request for the
				// same UID is not failed.
				if (waiting.remove(oi.getSOPInstanceUID(), request)) {
					request.dicomDataError(oi.getSOPInstanceUID(), "Not received by C-MOVE: " + result, null);
					request.dicomDataFinished(oi.getSOPInstanceUID(), IDicomDataListener.Status.Failed, null);
				}
			}
		}
	}

	/**
	 * Hands a received object to the request waiting for it.
	 * 
	 * @return false when no request waits for it
	 */
	static boolean received(String sopInstanceUID, InputStream in) {
		// Removing before parsing hands each object over at most once.
		IDicomDataRequest request = waiting.remove(sopInstanceUID);
		if (request == null) {
			return false;
		}
		new InputStreamDicomDataReader(in, sopInstanceUID, request, false).parse();
		return true;
	}
}
