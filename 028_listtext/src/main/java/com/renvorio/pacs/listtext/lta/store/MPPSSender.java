/*
 * Sends a Modality Performed Procedure Step to a DICOM node in two stages over one connection.
 * sendMPPSProgress builds an "IN PROGRESS" dataset from the acquired objects, sends it as N-CREATE
 * and leaves the connection open. setMppsComplete builds the "COMPLETED" dataset, and execute, run
 * as a background task, sends it as N-SET under the same SOP instance UID and then closes the
 * connection. The calls must come in that order, since execute uses the connection and the dataset
 * that the other two leave behind.
 */
package com.renvorio.pacs.listtext.lta.store;

import com.renvorio.pacs.background.IBackgroundProgress;
import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.config.DicomConfigurationFactory;
import com.renvorio.pacs.data.dicom.device.config.DicomDeviceConfigurationFactory;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.listtext.dicomworklists.mwl.ModalityWorkListNServiceSCU;
import com.renvorio.pacs.logging.ALogger;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.UIDUtils;

/**
 * 
 * Class to handle sending of MPPS based on patient info.
 * 
 * An MPPS can be created with status "IN PROGRESS" and later
 * be completed with status "COMPLETED".
 * 
 */
public class MPPSSender implements IBackgroundTask
{
	private static final ALogger log = ALogger.getLogger(MPPSSender.class);
	
	/**
	 * Resolved once in the constructor and not null afterwards.
	 */
	private IDicomNode destinationNode = null;
	
	private ModalityWorkListNServiceSCU nservice;
	/**
	 * The COMPLETED dataset built by setMppsComplete and sent by execute.
	 */
	private Attributes mpps;
	/**
	 * Created by the first fillSOPCommon call and reused afterwards, so the N-CREATE and the later
	 * N-SET address the same instance.
	 */
	private String mppsUID;
	
	/**
	 * Volatile so that a terminate call from another thread is seen by execute.
	 */
	private volatile boolean canceled = false;
	private boolean mppsInProgressSend = false;
	private boolean isEESession;

	/**
	 * 
	 * @param sendNode Node to send MPPS to
	 * @param isEESession if creating MPPS is part of an eESession
	 */
	public MPPSSender(IDicomNode sendNode, boolean isEESession)
	{
		this.isEESession = isEESession;
		List<MWLNode> mwlNodes = MWLNode.getConfiguredNodes();
		// The first configured MWL node whose toString matches sendNode's, ignoring case, decides
		// the destination through getMPPSNode. For example, a matching node with mppsToStore set
		// sends the MPPS to sendNode itself.
		for(MWLNode el : mwlNodes)
		{
			if(el.toString().equalsIgnoreCase(sendNode.toString()))
			{
				destinationNode = el.getMPPSNode(sendNode);
				break;
			}
		}
		/*
		 * If no configured node matches, send to the given node.
		 */
		if(destinationNode == null)
		{
			destinationNode = sendNode;
		}
	}

	/**
	 * 
	 * Constructor of MPPSSender. Defaults to false eESession
	 * 
	 * @param sendNode Node to send MPPS to
	 */
	public MPPSSender(IDicomNode sendNode)
	{
		this(sendNode, false);
	}
	
	/**
	 * True only after an N-CREATE has returned without a DicomException.
	 */
	public boolean mppsInProgressWasSent()
	{
		return mppsInProgressSend;
	}
	
	public void sendMPPSProgress(List<? extends Attributes> dcms)
	{
		sendMppsProgressImpl(dcms);
	}
	
	/**
	 * dcms needs at least one dataset: the first one supplies the patient, scheduled step and
	 * modality values, so an empty list throws IndexOutOfBoundsException from get(0). On success
	 * the connection stays open for execute.
	 */
	private void sendMppsProgressImpl(List<? extends Attributes> dcms)
	{
		Attributes mppsProgress = new Attributes();
		fillSOPCommon(mppsProgress);
		fillPerformedProcedureStepRelationship(mppsProgress, dcms);
		fillPerformedProcedureStepInformationNCreate(mppsProgress, dcms, "IN PROGRESS");
		mppsProgress.addSelected(dcms.get(0), Tag.Modality);
		// Reads back the UID that fillSOPCommon just stored, so mppsUID keeps its value.
		mppsUID = mppsProgress.getString(Tag.SOPInstanceUID);
		
		try
		{
			nservice = new ModalityWorkListNServiceSCU(destinationNode);
			nservice.connect();
			// On a DicomException, mppsInProgressSend stays false and the failure is only logged;
			// no exception reaches the caller.
			nservice.nCreate(null, "1.2.840.10008.3.1.2.3.3", mppsUID, mppsProgress);
			mppsInProgressSend = true;
		}
		catch (DicomException e)
		{
			log.error("MPPS Create failed", e);
		}
	}
	
	/**
	 * Only builds the dataset; nothing is sent until execute. The references come from the
	 * children of each series.
	 */
	public void setMppsComplete(List<ISeriesInfo> series)
	{
		mpps = new Attributes();
		fillSOPCommon(mpps);
		fillPerformedProcedureStepInformationNSet(mpps, "COMPLETED");
		fillImageAcqisitionResultsNSetSeries(mpps, series);
	}
	
	/**
	 * Builds the same dataset from a flat array of objects, grouped into series by
	 * SeriesInstanceUID.
	 */
	public void setMppsComplete(Attributes[] objects)
	{
		mpps = new Attributes();
		fillSOPCommon(mpps);
		fillPerformedProcedureStepInformationNSet(mpps, "COMPLETED");
		fillImageAcqisitionResultsNSetImages(mpps, objects);
	}
	
	/**
	 * Writes the SOP class UID that nCreate and nSet also pass explicitly, along with the instance
	 * UID, the configured default character set and instance number 1.
	 */
	private void fillSOPCommon(Attributes dataset)
	{
		if (mppsUID == null)
			mppsUID = UIDUtils.createUID();

		dataset.setString(Tag.SOPClassUID, VR.UI, "1.2.840.10008.3.1.2.3.3");
		dataset.setString(Tag.SOPInstanceUID, VR.UI, mppsUID);
		dataset.setString(Tag.SpecificCharacterSet, VR.CS, DicomConfigurationFactory.getConfiguration().getDefaultCharacterSet());
		dataset.setInt(Tag.InstanceNumber, VR.IS, 1);
	}

	private void fillPerformedProcedureStepRelationship(Attributes dataset, List<? extends Attributes> srcs)
	{
		Attributes src = srcs.get(0);
		dataset.addSelected(src, Tag.PatientName, Tag.PatientID, Tag.IssuerOfPatientID,
				Tag.PatientBirthDate, Tag.PatientSex);
		// Also fill the scheduled step attributes
		Sequence schedAttribSeq = dataset.newSequence(Tag.ScheduledStepAttributesSequence, 2);
		// The single scheduled step item copies only AccessionNumber and StudyInstanceUID from the
		// first dataset.
		Attributes schedAttrib = new Attributes(src, Tag.AccessionNumber, Tag.StudyInstanceUID);
		schedAttribSeq.add(schedAttrib);

		// containsValue is false for both a missing and an empty accession number, so either case
		// gets EESESSION, but only in an eE session.
		if (!schedAttrib.containsValue(Tag.AccessionNumber) && isEESession)
		{
			schedAttrib.setString(Tag.AccessionNumber, VR.SH, "EESESSION");
		}
	}

	private void fillPerformedProcedureStepInformationNCreate(Attributes dcm, List<? extends Attributes> srcs, String status)
	{
		// Fills the station AE title, product name and start time. The step ID below is a fresh
		// UID on each call, separate from mppsUID.
		dcm.setString(Tag.PerformedStationAETitle, VR.AE, DicomDeviceConfigurationFactory.getConfiguration().getDefaultAET());
		dcm.setString(Tag.PerformedStationName , VR.SH, Product.getProductName());
		dcm.setDate(Tag.PerformedProcedureStepStartDateAndTime, new Date());
		// MINIMUM requirement
		dcm.setString(Tag.PerformedProcedureStepID, VR.SH, UIDUtils.createUID());
		dcm.setString(Tag.PerformedProcedureStepStatus, VR.CS, status);
	
		/**
		 * Set to ED Creation
		 */
		dcm.setString(Tag.PerformedProcedureStepDescription,VR.LO, "ED Creation");
	}

	private void fillPerformedProcedureStepInformationNSet(Attributes dataset, String status)
	{
		dataset.setDate(Tag.PerformedProcedureStepEndDateAndTime, new Date());
		dataset.setString(Tag.PerformedProcedureStepStatus, VR.CS, status);
	}

	private void fillImageAcqisitionResultsNSetSeries(Attributes dataset, List<ISeriesInfo> series)
	{
		// One item per series, in list order. Each child goes to the image or the non-image
		// reference sequence according to the base type of its SOP class UID.
		Sequence perfSerSeq = dataset.newSequence(Tag.PerformedSeriesSequence, 10);
	
		for (ISeriesInfo el : series)
		{
			Attributes perfSer = new Attributes(el.getAttributes(), Tag.SeriesDescription, Tag.ProtocolName, Tag.SeriesInstanceUID);
			perfSerSeq.add(perfSer);
			// ReferencedImageSequence and ReferencedNonImageCompositeSOPInstanceSequence must be included in PerformedSeriesSequence
			Sequence imageSeq = perfSer.newSequence(Tag.ReferencedImageSequence, el.children().size());
			// Both sequences are created up front and the empty ones are removed below, so a
			// series holding only images keeps just ReferencedImageSequence.
			Sequence nonImageSeq = perfSer.newSequence(Tag.ReferencedNonImageCompositeSOPInstanceSequence, 2);
			for (IDataInfo obj : el.children())
			{
				if (UIDUtilities.getBaseType(obj.getString(Tag.SOPClassUID)) == UIDType.Image)
				{
					imageSeq.add(new Attributes(obj.getAttributes(), Tag.SOPClassUID, Tag.SOPInstanceUID));
				}
				else
				{
					nonImageSeq.add(new Attributes(obj.getAttributes(), Tag.SOPClassUID, Tag.SOPInstanceUID));
				}
			}
			// Check if one of the sequences contain entries, if not remove
			if (imageSeq.isEmpty())
				perfSer.remove(Tag.ReferencedImageSequence);
			if (nonImageSeq.isEmpty())
				perfSer.remove(Tag.ReferencedNonImageCompositeSOPInstanceSequence);
		}
	}
	
	private void fillImageAcqisitionResultsNSetImages(Attributes dataset, Attributes[] objects)
	{
		Sequence perfSerSeq = dataset.newSequence(Tag.PerformedSeriesSequence, 10);
		Map<String, Attributes> series = new HashMap<String, Attributes>();
		// The first object seen for a series supplies its description, protocol name and UID. A
		// null SeriesInstanceUID is a valid HashMap key, so all such objects share one series
		// item.
		for (Attributes obj : objects)
		{
			String seriesUID = obj.getString(Tag.SeriesInstanceUID);
			if (!series.containsKey(seriesUID))
			{
				Attributes perfSer = new Attributes(obj, Tag.SeriesDescription, Tag.ProtocolName, Tag.SeriesInstanceUID);
				perfSerSeq.add(perfSer);
				perfSer.newSequence(Tag.ReferencedImageSequence, 16);
				perfSer.newSequence(Tag.ReferencedNonImageCompositeSOPInstanceSequence, 2);
				series.put(seriesUID, perfSer);
			}
			if (UIDUtilities.getBaseType(obj.getString(Tag.SOPClassUID)) == UIDType.Image)
			{
				Sequence s = series.get(seriesUID).getSequence(Tag.ReferencedImageSequence);
				s.add(new Attributes(obj, Tag.SOPClassUID, Tag.SOPInstanceUID));
			}
			else
			{
				Sequence s = series.get(seriesUID).getSequence(Tag.ReferencedNonImageCompositeSOPInstanceSequence);
				s.add(new Attributes(obj, Tag.SOPClassUID, Tag.SOPInstanceUID));
			}
		}
	}
	
	public String getUID()
	{
		return mppsUID;
	}

	@Override
	public void take(IBackgroundProgress progress)
	{
	}

	@Override
	public String getInfo()
	{
		return "Send MPPS";
	}

	@Override
	public boolean execute()
	{
		// A terminate before execute skips the N-SET and reports failure.
		if (canceled)
			return false;
		try
		{
			// Send as N-SET
			nservice.nSet(null, "1.2.840.10008.3.1.2.3.3", mppsUID, mpps);
		}
		catch (DicomException e)
		{
			log.error("Could not complete MPPS", e);
			return false;
		}
		finally
		{
			// The connection is closed and the fields are cleared after success and failure alike.
			// A DicomException from close is swallowed, so it cannot replace the result.
			try
			{
				nservice.close();
			}
			catch (DicomException e)
			{
				// Ignore
			}
			nservice = null;
			mpps = null;
		}
		return true;
	}

	@Override
	public void terminate()
	{
		canceled = true;
	}

}
