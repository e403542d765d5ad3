/*
 * Drives ModalityWorkListNServiceSCU through N-CREATE, N-SET and N-GET against an MPPS SCP the
 * test builds itself on a free port. MppsSCP keeps each created step in steps under its SOP
 * instance UID, merges N-SET data into it and answers N-GET from it, and logs each request with
 * its instance UID in received. steps and received are static and shared with the SCP's
 * association threads, hence the concurrent collections; the assertions on received expect this
 * class's single test to be the only one sending requests. The test connects once, runs all calls
 * on that connection and closes it in finally.
 */
package com.renvorio.pacs.listtext.dicomworklists.mwl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;
import com.renvorio.pacs.listtext.dicomobject.mwl.MPPS;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.net.ApplicationEntity;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.Commands;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.Device;
import org.dcm4che3.net.Dimse;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.TransferCapability;
import org.dcm4che3.net.pdu.PresentationContext;
import org.dcm4che3.net.service.AbstractDicomService;
import org.dcm4che3.net.service.DicomServiceException;
import org.dcm4che3.net.service.DicomServiceRegistry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Modality Performed Procedure Step: N-CREATE, N-SET and N-GET (through the MPPS Retrieve class) to
 * an MPPS SCP on 127.0.0.1. dcmtk has no MPPS SCP, so the test's SCP is made of the DICOM network
 * classes; it keeps the created steps and answers N-GET from them.
 */
class ModalityWorkListNServiceSCUTest {

	private static final String MPPS_CLASS = "1.2.840.10008.3.1.2.3.3";
	private static final String MPPS_RETRIEVE = "1.2.840.10008.3.1.2.3.4";

	private static final Map<String, Attributes> steps = new ConcurrentHashMap<>();
	private static final List<String> received = new CopyOnWriteArrayList<>();
	private static Device scpDevice;
	private static int port;

	static class MppsSCP extends AbstractDicomService {
		MppsSCP() {
			super(MPPS_CLASS, MPPS_RETRIEVE);
		}

		@Override
		public void onDimseRQ(Association as, PresentationContext pc, Dimse dimse, Attributes cmd, Attributes data)
				throws IOException {
			// The instance UID tag differs by request: N-CREATE carries the affected instance,
			// N-SET and N-GET the requested one, and tagOfSOPInstanceUID picks the right one.
			String iuid = cmd.getString(dimse.tagOfSOPInstanceUID());
			received.add(dimse + " " + iuid);
			switch (dimse) {
			case N_CREATE_RQ:
				steps.put(iuid, data);
				// The created step is stored as received and sent back with the response.
				as.writeDimseRSP(pc, Commands.mkRSP(cmd, Status.Success, Dimse.N_CREATE_RSP), data);
				break;
			case N_SET_RQ:
				// N-SET on an unknown instance is answered with NoSuchObjectInstance.
				if (!steps.containsKey(iuid))
					throw new DicomServiceException(Status.NoSuchObjectInstance);
				// New and changed attributes are merged into the stored step.
				steps.get(iuid).addAll(data);
				as.writeDimseRSP(pc, Commands.mkRSP(cmd, Status.Success, Dimse.N_SET_RSP));
				break;
			case N_GET_RQ:
				if (!steps.containsKey(iuid))
					throw new DicomServiceException(Status.NoSuchObjectInstance);
				// N-GET returns the whole stored step.
				as.writeDimseRSP(pc, Commands.mkRSP(cmd, Status.Success, Dimse.N_GET_RSP), steps.get(iuid));
				break;
			default:
				throw new DicomServiceException(Status.UnrecognizedOperation);
			}
		}
	}

	@BeforeAll
	static void startMppsSCP() throws Exception {
		DicomTestPeers.register();
		port = DicomTestPeers.freePort();
		scpDevice = new Device("mpps-scp");
		Connection conn = new Connection("mpps", "127.0.0.1", port);
		scpDevice.addConnection(conn);
		ApplicationEntity ae = new ApplicationEntity("MPPSSCP");
		ae.addConnection(conn);
		// Both the MPPS class and the MPPS Retrieve class are accepted in the SCP role, each with
		// two transfer syntaxes.
		for (String cuid : new String[] { MPPS_CLASS, MPPS_RETRIEVE })
			ae.addTransferCapability(new TransferCapability(null, cuid, TransferCapability.Role.SCP,
					"1.2.840.10008.1.2", "1.2.840.10008.1.2.1"));
		DicomServiceRegistry registry = new DicomServiceRegistry();
		registry.addDicomService(new MppsSCP());
		ae.setDimseRQHandler(registry);
		scpDevice.addApplicationEntity(ae);
		scpDevice.bindConnections();
	}

	@AfterAll
	static void stopMppsSCP() throws Exception {
		scpDevice.unbindConnections();
		DicomTestPeers.forgetConfigurationSources();
	}

	@Test
	void createsSetsAndGetsAProcedureStep() throws Exception {
		ModalityWorkListNServiceSCU scu = new ModalityWorkListNServiceSCU(new SimpleDicomNode("127.0.0.1", port, "MPPSSCP", null));
		scu.connect();
		try {
			MPPS mpps = new MPPS();
			String iuid = mpps.getSOPInstanceUID();
			// The MPPS keeps the instance UID read above, and the SCP stores the step under it.
			scu.createPPS(mpps);
			scu.setPPS(mpps);
			MPPS got = scu.getPPS(iuid);
			assertNotNull(got);
			// Exactly three requests, in call order, all for the same instance.
			assertEquals(List.of("N_CREATE_RQ " + iuid, "N_SET_RQ " + iuid, "N_GET_RQ " + iuid), received);
			assertTrue(steps.containsKey(iuid));
			assertEquals(0, scu.getLastStatus());

			// the SCP knows no such step
			DicomException e = assertThrows(DicomException.class, () -> scu.getPPS("1.2.826.0.1.3680043.2.1125.9.5"));
			// The SCU's DicomException wraps another DicomException that carries the SCP's status
			// for the unknown step.
			assertEquals(Status.NoSuchObjectInstance, ((DicomException) e.getCause()).getStatus());
		} finally {
			scu.close();
		}
	}
}
