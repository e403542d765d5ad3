/*
 * Runs a minimal MPPS SCP built from dcm4che network classes on a free local port, then drives
 * MPPSSender against it. The SCP records each request type in order and keeps the data of each
 * created step by its instance UID, merging later N-SET data into it, so the test can read the
 * step's state after each call. The SCP device is bound once before all tests and unbound after
 * them, and the program's own configuration and device are set up first.
 */
package com.renvorio.pacs.listtext.lta.store;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ShippedConfigurationSource;
import com.renvorio.pacs.core.IApplicationInformation;
import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.data.dicom.device.DicomDeviceFactory;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;
import com.renvorio.pacs.impaxee.cdviewer.CDViewerInformation;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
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
 * The MPPS that goes with storing workstation-made objects (listtext.sendMPPS): N-CREATE "IN
 * PROGRESS" before the store, N-SET "COMPLETED" with the stored series and images after it, to an
 * MPPS SCP on 127.0.0.1 (dcmtk has none, so it is made of the DICOM network classes); an SCP that
 * is not there leaves the step unsent.
 */
class MPPSSenderTest {

	private static final String MPPS_CLASS = "1.2.840.10008.3.1.2.3.3";

	/**
	 * Both are static and concurrent because the SCP fills them on its association threads while
	 * the test thread reads them.
	 */
	private static final Map<String, Attributes> steps = new ConcurrentHashMap<>();
	private static final List<String> received = new CopyOnWriteArrayList<>();
	private static Device scpDevice;
	private static int port;

	static class MppsSCP extends AbstractDicomService {
		MppsSCP() {
			super(MPPS_CLASS);
		}

		@Override
		public void onDimseRQ(Association as, PresentationContext pc, Dimse dimse, Attributes cmd, Attributes data)
				throws IOException {
			// The Dimse knows which command field carries the instance UID for its request type,
			// so N-CREATE and N-SET are keyed alike.
			String iuid = cmd.getString(dimse.tagOfSOPInstanceUID());
			received.add(dimse.toString());
			if (dimse == Dimse.N_CREATE_RQ) {
				// The stored Attributes object is the one that later N-SETs merge into, so a
				// caller holding it sees the update.
				steps.put(iuid, data);
				as.writeDimseRSP(pc, Commands.mkRSP(cmd, Status.Success, Dimse.N_CREATE_RSP), data);
			} else if (dimse == Dimse.N_SET_RQ && steps.containsKey(iuid)) {
				steps.get(iuid).addAll(data);
				as.writeDimseRSP(pc, Commands.mkRSP(cmd, Status.Success, Dimse.N_SET_RSP));
			} else {
				// An N-SET for a step that was never created, or any other request, is answered
				// with the No Such Object Instance status.
				throw new DicomServiceException(Status.NoSuchObjectInstance);
			}
		}
	}

	@BeforeAll
	static void startMppsSCP() throws Exception {
		BaseTestPlatform.registerConfiguration();
		ShippedConfigurationSource.register();
		// The information is added only when none is registered yet, so a registration made by
		// another test is not doubled.
		if (!BaseTestPlatform.hasExtensions(IApplicationInformation.EXTENSION_POINT)) {
			BaseTestPlatform.extend(IApplicationInformation.EXTENSION_POINT,
					"<info class=\"" + CDViewerInformation.class.getName() + "\"/>");
		}
		DicomTestPeers.register();
		// the program's device (own AE title), set up at the viewer's start
		DicomDeviceFactory.getInstance().getDicomDevice();
		port = DicomTestPeers.freePort();
		scpDevice = new Device("mpps-scp");
		Connection conn = new Connection("mpps", "127.0.0.1", port);
		scpDevice.addConnection(conn);
		ApplicationEntity ae = new ApplicationEntity("MPPSSCP");
		ae.addConnection(conn);
		// The AE accepts the MPPS class only in the SCP role, with two transfer syntaxes.
		ae.addTransferCapability(new TransferCapability(null, MPPS_CLASS, TransferCapability.Role.SCP,
				"1.2.840.10008.1.2", "1.2.840.10008.1.2.1"));
		DicomServiceRegistry registry = new DicomServiceRegistry();
		registry.addDicomService(new MppsSCP());
		ae.setDimseRQHandler(registry);
		scpDevice.addApplicationEntity(ae);
		scpDevice.bindConnections();
	}

	@AfterAll
	static void stopMppsSCP() throws Exception {
		// Unbinding releases the port, which is why the device is kept in a static field.
		scpDevice.unbindConnections();
		DicomTestPeers.forgetConfigurationSources();
	}

	/**
	 * Every object shares one study UID and one series UID, so two of them complete as one
	 * performed series with two referenced images.
	 */
	private static Attributes object(String iuid) {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, DicomTestPeers.SC);
		ds.setString(Tag.SOPInstanceUID, VR.UI, iuid);
		ds.setString(Tag.SeriesInstanceUID, VR.UI, "1.2.826.0.1.3680043.2.1125.8.1.1");
		ds.setString(Tag.StudyInstanceUID, VR.UI, "1.2.826.0.1.3680043.2.1125.8.1");
		ds.setString(Tag.AccessionNumber, VR.SH, "ACC8");
		ds.setString(Tag.PatientID, VR.LO, "P8");
		ds.setString(Tag.PatientName, VR.PN, "Doe^Jane");
		ds.setString(Tag.Modality, VR.CS, "OT");
		return ds;
	}

	@Test
	void reportsTheStepInProgressThenCompleted() {
		List<Attributes> stored = List.of(object("1.2.826.0.1.3680043.2.1125.8.1.1.1"),
				object("1.2.826.0.1.3680043.2.1125.8.1.1.2"));
		MPPSSender sender = new MPPSSender(new SimpleDicomNode("127.0.0.1", port, "MPPSSCP", null));
		sender.sendMPPSProgress(stored);
		assertTrue(sender.mppsInProgressWasSent());
		// The step is found under the UID that the sender gave its N-CREATE; the same object is
		// checked again after completion.
		Attributes step = steps.get(sender.getUID());
		assertEquals("IN PROGRESS", step.getString(Tag.PerformedProcedureStepStatus));
		assertEquals("P8", step.getString(Tag.PatientID));
		assertEquals("ACC8", step.getNestedDataset(Tag.ScheduledStepAttributesSequence).getString(Tag.AccessionNumber));
		assertEquals(DicomTestPeers.OWN_AET, step.getString(Tag.PerformedStationAETitle));

		// After setMppsComplete and execute, the SCP has seen exactly one N-CREATE and then one
		// N-SET, and the completed status and the series are in the merged step.
		sender.setMppsComplete(stored.toArray(new Attributes[0]));
		assertTrue(sender.execute());
		assertEquals(List.of("N_CREATE_RQ", "N_SET_RQ"), received);
		assertEquals("COMPLETED", step.getString(Tag.PerformedProcedureStepStatus));
		Attributes series = step.getNestedDataset(Tag.PerformedSeriesSequence);
		assertEquals("1.2.826.0.1.3680043.2.1125.8.1.1", series.getString(Tag.SeriesInstanceUID));
		assertEquals(2, series.getSequence(Tag.ReferencedImageSequence).size());

		// nothing listens there
		MPPSSender nowhere = new MPPSSender(new SimpleDicomNode("127.0.0.1", port + 1, "MPPSSCP", null));
		nowhere.sendMPPSProgress(stored);
		assertFalse(nowhere.mppsInProgressWasSent());
	}
}
