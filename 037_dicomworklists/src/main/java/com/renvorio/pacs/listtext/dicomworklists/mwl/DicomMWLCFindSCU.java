/*
 * Runs Modality Worklist C-FIND queries once the association has accepted the worklist FIND SOP
 * class. Each query works on a copy of the request, in which every return-key path in
 * TagsMWL.Return gets an empty leaf attribute where none exists, with nested sequence items
 * created as needed. connect must run first, because it points the inherited query fields at the
 * worklist class.
 */
package com.renvorio.pacs.listtext.dicomworklists.mwl;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.comm.DicomCFindSCU;
import com.renvorio.pacs.data.dicom.transfercapability.ITransferCapabilityProvider;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.listtext.dicomworklists.util.TagsMWL;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.net.TransferCapability;
import org.dcm4che3.net.pdu.ExtendedNegotiation;

/**
 * Needs a separate class to override public synchronized List<Attributes>
 * cFind(Attributes keys) and allow shared transfer capabilities with others.
 * 
 */
public class DicomMWLCFindSCU extends DicomCFindSCU
{
	private static UIDMap initUIDMap() 
	{

		UIDMap um = new UIDMap();

		Set<String> tsUIDs = UIDUtilities.getDefaultTransferSyntaxUIDs();

		// Modality Worklist Information Model - FIND
		um.addTransferSyntaxUIDs("1.2.840.10008.5.1.4.31", tsUIDs);

		return um;
	}

	public DicomMWLCFindSCU(IDicomNode dn)
	{
		super(dn, initUIDMap(), false);
	}

	@Override
	public synchronized void connect() throws DicomException
	{
		super.connect();

		// Stores the syntaxes the peer accepted for the worklist class. If that set is null or
		// empty, qrSOPClass is left unchanged and hasModalityWorklist reports false.
		qrTSUID = association.getTransferSyntaxesFor("1.2.840.10008.5.1.4.31");

		if (qrTSUID != null && !qrTSUID.isEmpty())
			qrSOPClass = "1.2.840.10008.5.1.4.31";
	}

	/**
	 * tagPath alternates a sequence tag and an item index and ends with the leaf tag. For example,
	 * {seq, 0, leaf} walks to item 0 of seq, and a one-element path returns dataset itself. With
	 * create set, a missing sequence is added and a missing item is appended at the end, whatever
	 * index was asked for. Without create, the method returns null.
	 */
	private static Attributes getNestedDataset(int[] tagPath, Attributes dataset, boolean create)
	{
		for (int i = 0; i != tagPath.length - 1; i += 2)
		{
			Sequence seq;
			if (dataset.contains(tagPath[i]))
				seq = dataset.getSequence(tagPath[i]);
			else if (create)
				seq = dataset.newSequence(tagPath[i], 1);
			else
				return null;

			if (seq.size() > tagPath[i + 1])
				dataset = seq.get(tagPath[i + 1]);
			else if (create)
			{
				dataset = new Attributes();
				seq.add(dataset);
			}
			else
				return null;
		}
		return dataset;
	}

	@Override
	public synchronized List<Attributes> cFind(Attributes fields) throws DicomException
	{
		try
		{
			if (!hasModalityWorklist()) throw new Exception("Modality Work List not supported");

			fields = new Attributes(fields);
			for (int[] tag : TagsMWL.Return)
			{
				Attributes ds = getNestedDataset(tag, fields, true);
				// An empty value marks the attribute as a return key. Values the caller already
				// set are kept and act as matching keys.
				if (!ds.contains(tag[tag.length - 1]))
					ds.setNull(tag[tag.length - 1], ElementDictionary.vrOf(tag[tag.length - 1], null));
			}
			return super.cFind(fields);
		}
		catch (Exception e)
		{
			// Every failure, including the unsupported check above, reaches the caller as a
			// DicomException that wraps the cause.
			throw new DicomException(e);
		}
	}

	public synchronized boolean hasModalityWorklist() 
	{
		if (association == null) return false;
		
		Set<String> tcs = association.getTransferSyntaxesFor("1.2.840.10008.5.1.4.31");

		return (tcs != null && !tcs.isEmpty());
	}

	public static class MWLTransferCapabilityProvider implements ITransferCapabilityProvider
	{

		public List<TransferCapability> getTransferCapabilities()
		{
			return initUIDMap().getTransferCapabilitiesSCU();
		}

		public List<ExtendedNegotiation> getExtendedNegotiation()
		{
			return Collections.emptyList();
		}

	}

}
