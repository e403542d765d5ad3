/*
 * Holds one referenced waveform: its SOP class and instance UIDs plus the channel numbers it
 * points to. create and createList parse sequence items and skip any item without both UIDs.
 * toDataset writes the three values back, with the channel list marked as conditionally mandatory.
 */
package com.renvorio.pacs.listtext.dicomobject.general;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class ReferencedWaveform extends AbstractDatasetSource {

	private String sopInstanceUID;
	private String sopClassUID;
	/**
	 * The caller of the constructor and of the getter share this same array, so edits to it show
	 * up here.
	 */
	private int[] referencedWaveformChannels;

	private ReferencedWaveform(Attributes dataset) {
		sopClassUID = getString(dataset, Tag.ReferencedSOPClassUID);
		sopInstanceUID = getString(dataset, Tag.ReferencedSOPInstanceUID);
		referencedWaveformChannels = getIntegers(dataset, Tag.ReferencedWaveformChannels);
	}

	/**
	 * Arguments are stored as given, with no check for null UIDs.
	 */
	public ReferencedWaveform(String sopClassUID,String sopInstanceUID, int[] referencedWaveformChannels) {
		this.sopClassUID = sopClassUID;
		this.sopInstanceUID = sopInstanceUID;
		this.referencedWaveformChannels = referencedWaveformChannels;
	}

	public Attributes toDataset() {
		Attributes d = new Attributes();
		set(sopClassUID, d, Tag.ReferencedSOPClassUID, DatasetAccessor.Type.Mandatory);
		set(sopInstanceUID, d, Tag.ReferencedSOPInstanceUID, DatasetAccessor.Type.Mandatory);
		set(referencedWaveformChannels, d, Tag.ReferencedWaveformChannels, DatasetAccessor.Type.ConditionalMandatory);
		return d;
	}

	public static ReferencedWaveform create(Attributes dataset){
		if(dataset == null)
			return null;
		if(!dataset.contains(Tag.ReferencedSOPClassUID) || !dataset.contains(Tag.ReferencedSOPInstanceUID))
			return null;
		return new ReferencedWaveform(dataset);
	}

	/**
	 * A missing sequence yields an empty list. Items lacking either UID are left out, so the
	 * result can be shorter than the sequence. The dataset must not be null.
	 */
	public static List<ReferencedWaveform> createList(Attributes dataset, int tag){
		List<ReferencedWaveform> list = new ArrayList<ReferencedWaveform>();
		Sequence seq = dataset.getSequence(tag);
		if(seq == null)
			return list;
		for(int i=0; i<seq.size(); i++){
			ReferencedWaveform instance = ReferencedWaveform.create(seq.get(i));
			if(instance != null)
				list.add(instance);
		}
		return list;
	}

	public int[] getReferencedWaveformChannels() {
		return referencedWaveformChannels;
	}

	public String getSOPClassUID() {
		return sopClassUID;
	}

	public String getSOPInstanceUID() {
		return sopInstanceUID;
	}
}
