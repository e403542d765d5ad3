/*
 * Key object data that, besides storing its dataset, copies the first ConceptNameCodeSequence item
 * into the attributes of its data info.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.dordarex.base.data.IKeyObjectData;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class ImpaxEEKeyObjectData extends ImpaxEENonImageObjectData implements IKeyObjectData {
    public ImpaxEEKeyObjectData(IObjectInfo oi) {
        super(oi);
    }

    @Override
    public void setDicomObject(Attributes dicomObject) {
        super.setDicomObject(dicomObject);

        // store a copy of the first ConceptNameCodeSequence item in the data info attributes
        if (dicomObject != null && dicomObject.contains(Tag.ConceptNameCodeSequence)) {
            // A new one-item sequence is set in the data info attributes, and a copy of the first
            // item of the dataset's sequence is added to it.
            Sequence seq = getDataInfo().getAttributes().newSequence(Tag.ConceptNameCodeSequence, 1);
            seq.add(new Attributes(dicomObject.getNestedDataset(Tag.ConceptNameCodeSequence)));
        }
    }
}
