package com.renvorio.pacs.data.shared.pixel;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * represents the AGILITY specific image pixel module. A few things are stored in the dataset
 * which are not persisted.
 */
public class AgilityDatasetImagePixel extends DatasetImagePixel {

    private String groupID = null;

    private int originalBitsStored = 0;
    private int originalHighBit = 0;

    
    /**
     * Reads the private AgilityRuntime tags written during header preparation, so this must run on
     * the prepared dataset to see the original values.
     */
    public AgilityDatasetImagePixel(Attributes dataset) {
        super(dataset);

        // group ID is taken from the study instance UID
        groupID = dataset.getString(Tag.StudyInstanceUID,null);

        // get some numbers to restore dataset later
        // image pixel module
        // - in group 0029
        if (dataset.contains("AgilityRuntime", 0x00290012)) {
            // A stored private value wins over the current attribute, because LWDataCorrection may
            // already have rewritten HighBit and kept the original here.
            originalBitsStored = dataset.getInt("AgilityRuntime", 0x00290012, 0);
        } else {
            // Without a saved copy the current value counts as the original, so callers always get
            // a usable number.
            originalBitsStored = bitsStored;
        }
        if (dataset.contains("AgilityRuntime", 0x00290013)) {
            originalHighBit = dataset.getInt("AgilityRuntime", 0x00290013, 0);
        } else {
            originalHighBit = highBit;
        }
    }

    @Override
	public int getOriginalBitsStored() {
        return originalBitsStored;
    }

    @Override
	public int getOriginalHighBit() {
        return originalHighBit;
    }

    @Override
	public String getGroupID() {
        return groupID;
    }

    /**
     * Converts this object into an Attributes-Image Pixel module.
     * @return
     */
    public Attributes toDataset() {
    	// Holds only the image pixel module attributes; the private original values and the group
    	// id are left out on purpose.
    	Attributes dataset=new Attributes();
    	
        dataset.setInt(Tag.BitsAllocated, VR.US, new int[] {bitsAllocated});
        dataset.setInt(Tag.BitsStored, VR.US, new int[] {bitsStored});
        dataset.setInt(Tag.Columns, VR.US, new int[] {columns});
        dataset.setInt(Tag.HighBit, VR.US, new int[] {highBit});
        // Fails if photometricInterpretation was never set by the superclass.
        dataset.setString(Tag.PhotometricInterpretation, VR.CS, photometricInterpretation.dicom());
        dataset.setInt(Tag.PixelRepresentation, VR.US, new int[] {pixelRepresentation});
        dataset.setInt(Tag.PlanarConfiguration, VR.US, new int[] {planarConfiguration});
        dataset.setInt(Tag.Rows, VR.US, new int[] {rows});
        dataset.setInt(Tag.SamplesPerPixel, VR.US, new int[] {samplesPerPixel});
        return dataset;
    }

}
