/*
 * Sends MPPS N-CREATE, N-SET and N-GET requests to the node named by a work item, using one
 * ModalityWorkListNServiceSCU per call. getNServiceSCU opens and connects a service when the cache
 * has none for the node. Each public method passes that service to releaseService in finally,
 * which removes it from the map and closes it, so the map holds entries only while a call runs.
 * Any failure, including a nonzero DIMSE status, reaches the caller as a
 * ModalityWorkListException.
 */
package com.renvorio.pacs.listtext.dicomworklists.mwl;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.device.config.DicomDeviceConfigurationFactory;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;
import com.renvorio.pacs.listtext.dicomobject.mwl.MPPS;
import com.renvorio.pacs.listtext.dicomobject.type.ProcedureStepStatus;

import java.util.HashMap;
import java.util.Map;

public class ModalityWorkItemManager
{
	/**
	 * Keyed by a SimpleDicomNode built from the caller's node, so lookups depend on that class's
	 * equals and hashCode.
	 */
	private Map<SimpleDicomNode, ModalityWorkListNServiceSCU> nServiceSCUs = new HashMap<SimpleDicomNode, ModalityWorkListNServiceSCU>();

	private ModalityWorkListNServiceSCU getNServiceSCU(IDicomNode dicomNode) throws DicomException
	{

		SimpleDicomNode sdn = new SimpleDicomNode(dicomNode);

		if (!nServiceSCUs.containsKey(sdn))
		{
			ModalityWorkListNServiceSCU nServiceSCU = new ModalityWorkListNServiceSCU(sdn);
			// connect runs before put, so a failed connect leaves nothing in the map.
			nServiceSCU.connect();
			nServiceSCUs.put(sdn, nServiceSCU);
		}

		return nServiceSCUs.get(sdn);
	}

	public void createPerformedProcedureStep(ModalityWorkItem wi, boolean closeImmediately) throws ModalityWorkListException
	{
		ModalityWorkListNServiceSCU nServiceSCU = null;
		try
		{
			nServiceSCU = getNServiceSCU(wi.getDicomNode());

			MPPS mpps = wi.getPerformedProcedureStep();

			// Replaces any station AE title already in the MPPS with this device's default AET,
			// and sets the status to InProgress before the create is sent.
			mpps.getInformation().setStationAETitle(DicomDeviceConfigurationFactory.getConfiguration().getDefaultAET());
			mpps.getInformation().setStatus(ProcedureStepStatus.InProgress);

			nServiceSCU.createPPS(mpps);

			int status = nServiceSCU.getLastStatus();
			// Zero is DICOM success. Any other status becomes a ModalityWorkListNodeException,
			// which the catch below wraps in a ModalityWorkListException.
			if (status != 0) throw new ModalityWorkListNodeException(status);
		}
		catch (Exception e)
		{
			throw new ModalityWorkListException(e);
		}
		finally
		{
			releaseService(nServiceSCU, wi.getDicomNode(), closeImmediately);
		}
	}
	
	private void releaseService(ModalityWorkListNServiceSCU nService, IDicomNode node, boolean closeImmediately) throws ModalityWorkListException
	{
		// A null service means getNServiceSCU failed before it returned one, so there is nothing
		// to close.
		if (nService == null) return;
		try
		{
			SimpleDicomNode sdn = new SimpleDicomNode(node);
			nServiceSCUs.remove(sdn);
			nService.close();
		}
		catch (Exception e)
		{
			throw new ModalityWorkListException(e);
		}
	}

	public void setPerformedProcedureStep(ModalityWorkItem wi, ProcedureStepStatus pss, boolean closeImmediately) throws ModalityWorkListException
	{
		ModalityWorkListNServiceSCU nServiceSCU = null;
		try
		{
			nServiceSCU = getNServiceSCU(wi.getDicomNode());

			MPPS mpps = wi.getPerformedProcedureStep();
			mpps.getInformation().setStatus(pss);
			nServiceSCU.setPPS(mpps);

			int status = nServiceSCU.getLastStatus();
			if (status != 0) throw new ModalityWorkListNodeException(status);
		}
		catch (Exception e)
		{
			throw new ModalityWorkListException(e);
		}
		finally
		{
			releaseService(nServiceSCU, wi.getDicomNode(), closeImmediately);
		}
	}

	public MPPS getPerformedProcedureStep(IDicomNode dn, String instanceUID, MPPS mpps, boolean procedureStep, boolean radiationDose, boolean billing,boolean closeImmediately)
			throws ModalityWorkListException
	{
		ModalityWorkListNServiceSCU nServiceSCU = null;
		try
		{
			nServiceSCU = getNServiceSCU(dn);

			return nServiceSCU.getPPS(instanceUID);

		}
		catch (Exception e)
		{
			throw new ModalityWorkListException(e);
		}
		finally
		{
			releaseService(nServiceSCU, dn, closeImmediately);
		}
	}
}
