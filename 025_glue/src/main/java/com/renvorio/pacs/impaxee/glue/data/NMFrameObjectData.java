/*
 * Frame data whose tag lookups first try the per-frame value from an ImageInformationNM and
 * otherwise fall back to the inherited lookup. That information is built lazily on first use or
 * replaced through update when the parent image reloads its dataset.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.dordarex.base.data.ImageInformationNM;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.VR;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("EQ_DOESNT_OVERRIDE_EQUALS")
public class NMFrameObjectData extends ImpaxEEFrameObjectData {
	private volatile ImageInformationNM imageInformation;

	public NMFrameObjectData(AbstractImageObjectData mainFrame, int frameNumber) {
		super(mainFrame, frameNumber);
	}

    @Override
    public String resolveString(int tag) {
    	// E.g. a per-frame value of 3 for the tag returns "3".
    	Integer nmValue = getImageInformation().getNMVectorInt(tag);
    	if (nmValue != null) {
    		return nmValue.toString();
    	} else {
    		return super.resolveString(tag);
    	}
    }
	
	@Override
	public Attributes resolveStringEnhanced(int[] hierarchy, int tag) {
    	Integer nmValue = getImageInformation().getNMVectorInt(tag);
    	if (nmValue != null) {
    		Attributes result = new Attributes(1);
    		// Wraps the per-frame value in a one-element dataset with VR US.
    		result.setInt(tag, VR.US, nmValue);
    		return result;
    	} else {
    		return super.resolveStringEnhanced(hierarchy, tag);
    	}
    }
	
	@Override
	public ImageInformationNM getImageInformation() {
		// Reads the volatile field once; the recheck under the lock makes concurrent first calls
		// share one instance.
		ImageInformationNM imageInfo = imageInformation;
		if (imageInfo == null) {
			synchronized (this) {
				if ((imageInfo = imageInformation) == null) {
					imageInfo = imageInformation = new ImageInformationNM(
							getDicomObject(), frameNumber);
				}
			}
		}
		return imageInfo;
	}
	
	void update(Attributes dataset) {
		// Reinitialising the existing instance lets callers already holding it see the new
		// dataset.
		if (imageInformation != null) {
			imageInformation.reinit(dataset);
		} else {
			imageInformation = new ImageInformationNM(dataset, frameNumber);
		}
	}
	
}
