/*
 * Runs a storage commitment push against a commitment SCP that the test builds itself and binds on
 * scpPort, with the program's own AE registered on ownPort. CommitmentSCP answers each N-ACTION
 * with the status in actionStatus and, on success, starts a thread that opens a new association
 * back to the own AE through report and sends the result there. actionStatus is shared between
 * test threads and the SCP's network threads; aRefusedRequestFails sets it back to success in
 * finally so the other test is not affected. receivesTheCommitmentResult waits on a latch that the
 * handler's listener counts down when the report arrives.
 */
package com.renvorio.pacs.listtext.dicomstoragecommitment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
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
import org.dcm4che3.net.pdu.AAssociateRQ;
import org.dcm4che3.net.pdu.PresentationContext;
import org.dcm4che3.net.service.AbstractDicomService;
import org.dcm4che3.net.service.DicomServiceException;
import org.dcm4che3.net.service.DicomServiceRegistry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Storage commitment push: the request (N-ACTION) goes to a commitment SCP on 127.0.0.1, which
 * reports the result (N-EVENT-REPORT) on a new association to the program's own AE, where the
 * StorageCommitmentSCU service hands it to the waiting handler. dcmtk has no commitment SCP, so the
 * test's SCP is made of the DICOM network classes.
 */
class StorageCommitmentHandlerTest {

	private static final String COMMITMENT = "1.2.840.10008.1.20.1";
	private static final String COMMITMENT_INSTANCE = "1.2.840.10008.1.20.1.1";
	private static final String IMPLICIT_LE = "1.2.840.10008.1.2";

	/**
	 * ownPort is where report connects to reach the program's AE; scpPort is where the test's SCP
	 * listens.
	 */
	private static int ownPort, scpPort;
	private static Device scpDevice;
	/**
	 * Written by the test thread and read on the SCP's association threads, hence volatile.
	 */
	private static volatile int actionStatus = Status.Success;

	/** Answers the N-ACTION, then reports every referenced instance as committed. */
	static class CommitmentSCP extends AbstractDicomService {
		CommitmentSCP() {
			super(COMMITMENT);
		}

		@Override
		public void onDimseRQ(Association as, PresentationContext pc, Dimse dimse, Attributes cmd, Attributes data)
				throws IOException {
			// Any request other than N-ACTION is rejected.
			if (dimse != Dimse.N_ACTION_RQ)
				throw new DicomServiceException(Status.UnrecognizedOperation);
			// The response goes out before the report thread starts, so requestCommit gets its
			// status first.
			as.writeDimseRSP(pc, Commands.mkRSP(cmd, actionStatus, Dimse.N_ACTION_RSP));
			if (actionStatus == Status.Success) {
				Attributes result = new Attributes();
				// The transaction UID from the request is sent back unchanged; the first test
				// checks that the result carries the handler's own transaction UID.
				result.setString(Tag.TransactionUID, VR.UI, data.getString(Tag.TransactionUID));
				Sequence refs = result.newSequence(Tag.ReferencedSOPSequence, 1);
				// Each referenced instance goes into the report as a copy of its request item.
				for (Attributes ref : data.getSequence(Tag.ReferencedSOPSequence))
					refs.add(new Attributes(ref));
				// The report runs on its own thread, so onDimseRQ returns and the N-ACTION
				// exchange ends without waiting for the second association.
				new Thread(() -> report(result)).start();
			}
		}
	}

	/** A new association to the program's AE, in the SCP role, carrying the N-EVENT-REPORT. */
	static void report(Attributes result) {
		try {
			AAssociateRQ rq = new AAssociateRQ();
			rq.setCalledAET(DicomTestPeers.OWN_AET);
			rq.addPresentationContext(new PresentationContext(1, COMMITMENT, IMPLICIT_LE));
			// Proposes the commitment class with this side in the SCP role only, as the sender of
			// an N-EVENT-REPORT on a new association.
			rq.addRoleSelection(COMMITMENT, false, true);
			Association as = scpDevice.getApplicationEntity("COMMITSCP")
					.connect(new Connection("own", "127.0.0.1", ownPort), rq);
			Attributes cmd = Commands.mkRQ(Dimse.N_EVENT_REPORT_RQ, as.nextMessageID(), COMMITMENT, COMMITMENT_INSTANCE, true);
			cmd.setInt(Tag.EventTypeID, VR.US, 1);
			// writeDimseRSP writes any command with its data set: here the report request
			as.writeDimseRSP(as.pcFor(COMMITMENT, IMPLICIT_LE), cmd, result);
			Thread.sleep(500);
			as.release();
		} catch (Exception e) {
			// Failures are only printed; the waiting test then sees them as a latch timeout after
			// 20 seconds.
			e.printStackTrace();
		}
	}

	@BeforeAll
	static void startCommitmentSCP() throws Exception {
		// Registers the program's own AE and returns the port it listens on.
		ownPort = DicomTestPeers.register();
		scpPort = DicomTestPeers.freePort();
		scpDevice = new Device("commit-scp");
		Connection conn = new Connection("commit", "127.0.0.1", scpPort);
		scpDevice.addConnection(conn);
		ApplicationEntity ae = new ApplicationEntity("COMMITSCP");
		ae.addConnection(conn);
		// The SCP accepts the commitment class in the SCP role, in implicit little endian only.
		ae.addTransferCapability(new TransferCapability(null, COMMITMENT, TransferCapability.Role.SCP, IMPLICIT_LE));
		DicomServiceRegistry registry = new DicomServiceRegistry();
		registry.addDicomService(new CommitmentSCP());
		ae.setDimseRQHandler(registry);
		scpDevice.addApplicationEntity(ae);
		// From here the SCP accepts associations; stopCommitmentSCP unbinds it and drops the
		// registered configuration.
		scpDevice.bindConnections();
	}

	@AfterAll
	static void stopCommitmentSCP() throws Exception {
		scpDevice.unbindConnections();
		DicomTestPeers.forgetConfigurationSources();
	}

	private static StorageCommitmentHandler request() {
		StorageCommitmentRequest request = new StorageCommitmentRequest();
		// One referenced instance, under the class DicomTestPeers.SC, is enough for a request.
		request.referencedInstances().add(new ReferencedInstance(DicomTestPeers.SC, "1.2.826.0.1.3680043.2.1125.9.3.1"));
		return StorageCommitmentManager.getInstance().createStorageCommitmentHandler(request);
	}

	@Test
	void receivesTheCommitmentResult() throws Exception {
		StorageCommitmentHandler handler = request();
		CountDownLatch resultAvailable = new CountDownLatch(1);
		handler.addListener(h -> resultAvailable.countDown());
		actionStatus = Status.Success;
		handler.requestCommit(new SimpleDicomNode("127.0.0.1", scpPort, "COMMITSCP", null));
		// Right after requestCommit the request status is already 0; the result comes later on the
		// other association.
		assertEquals(0, handler.getRequestStatus());
		// Waits at most 20 seconds for the listener, which runs once a result is available.
		assertTrue(resultAvailable.await(20, TimeUnit.SECONDS), "no N-EVENT-REPORT result");
		assertEquals(StorageCommitmentHandler.RESULT_SUCCESS, handler.getResultStatus());
		assertEquals(handler.getTransactionUID(), handler.getResult().getTransactionUID());
	}

	@Test
	void aRefusedRequestFails() throws Exception {
		StorageCommitmentHandler handler = request();
		// A failure status in the N-ACTION response makes requestCommit throw DicomException, and
		// no report is sent.
		actionStatus = Status.ProcessingFailure;
		try {
			assertThrows(DicomException.class,
					() -> handler.requestCommit(new SimpleDicomNode("127.0.0.1", scpPort, "COMMITSCP", null)));
		} finally {
			actionStatus = Status.Success;
		}
	}
}
