/*
 * Represents one blending item from a sequence. The constructor reads the blending position and
 * study UID, then builds the presentation state relationship, modality LUT and softcopy VOI LUT
 * list from the same item. toDataset writes them back into a new dataset. createList walks a
 * sequence and keeps only the items that create accepts.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;

public class Blending extends AbstractDatasetSource {

	private String blendingPosition;
    private String studyInstanceUID;
    private PresentationStateRelationship presentationStateRelationship;
    private ModalityLUT modalityLUT;
    private List<SoftcopyVOILUT> softcopyVOILUTs;
	
    /**
     * Performs no presence check itself, so the filtering in create only applies when callers go
     * through create or createList.
     */
    public Blending(Attributes ds) {
    	blendingPosition = getString(ds, 0x00700405);
    	studyInstanceUID = getString(ds, 0x0020000D);	
    	
    	presentationStateRelationship = PresentationStateRelationship.create(ds);
        modalityLUT = ModalityLUT.create(ds);
    	softcopyVOILUTs = SoftcopyVOILUT.createList(ds, 0x00283110);
    }

	public Attributes toDataset() {
		Attributes ds = new Attributes();
		
		set(blendingPosition, ds, 0x00700405, Type.Mandatory);
	    set(studyInstanceUID, ds, 0x0020000D, Type.Mandatory);
        set(presentationStateRelationship, ds);
        set(modalityLUT, ds);	
        set(softcopyVOILUTs, ds, 0x00283110, Type.Mandatory);
        
		return ds;
	}

	/**
	 * Items without tag 0x00700405 are rejected with null rather than built partially.
	 */
	public static Blending create(Attributes ds) {
		if (ds == null) {
			return null;
		}
		if (!ds.contains(0x00700405)) {
			return null;
		}
		
		return new Blending(ds);
		
	}
    /**
     * ds must be non-null, because getSequence is called on it directly. A missing sequence gives
     * an empty list. For example, three items where the second lacks 0x00700405 yield a list of
     * two, in their original order.
     */
    public static List<Blending> createList(Attributes ds, int tag) {
        List<Blending> list = new ArrayList<Blending>();

		Sequence sequence = ds.getSequence(tag);

		if (sequence == null) {
			return list;
		}

		for (int i = 0; i < sequence.size(); i++) {
			Blending blending = Blending.create(sequence.get(i));
			if (blending != null) {
				list.add(blending);
			}
		}

        return list;
    }
	public String getBlendingPosition() {
		return blendingPosition;
	}
	public ModalityLUT getModalityLUT() {
		return modalityLUT;
	}
	public PresentationStateRelationship getPresentationStateRelationship() {
		return presentationStateRelationship;
	}
	public List<SoftcopyVOILUT> softcopyVOILUTs() {
		return softcopyVOILUTs;
	}
	public String getStudyInstanceUID() {
		return studyInstanceUID;
	}
}
