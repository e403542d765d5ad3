/*
 * Exposes the inherited de-identification logic as a pipeline processing element.
 * prepareProcessing hands the run properties to the inherited setup. process then strips
 * identifying data from each image object's dataset and drops the object info attached to it.
 */
package com.renvorio.pacs.data.export;

import com.renvorio.hap.pacs.data.AnonymizeImpl;
import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.export.ProcessingProperty;

import java.util.List;
import java.util.Properties;

import org.dcm4che3.data.Attributes;

public class Anonymize extends AnonymizeImpl implements IProcessingElement {

	public static void setAdditionalTagsToBeRemoved(int[] tagList) {
		AnonymizeImpl.setAdditionalTagsToBeRemoved(tagList);
	}

	@Override
	public void finishProcessing() {}

	@Override
	public String getErrorMessage() {
		return null;
	}

	public static boolean isAnonymizing(Properties properties) {
		return AnonymizeImpl.isAnonymizing(properties);
	}

	@Override
	public void prepareProcessing(Properties properties, List<? extends Object> allElements) {
		prepareProcessing(properties);
	}

	@Override
	public Object process(Object element) {
		// Only image objects are accepted and any other type throws. When shouldProcess is false,
		// the image passes through unchanged.
		if (element instanceof ImageObject) {
			// remove identifying data from the dicom data set
			if (shouldProcess()) {
				ImageObject io = (ImageObject)element;
				deidentify(io.getDataset());
				// Clearing the object info leaves only the de-identified dataset attached to the
				// element.
				io.setObjectInfo(null);
			}
		} else {
			throw new IllegalArgumentException("Wrong type");
		}
		return element;
	}

	@Override
	public ProcessingProperty[] queryProperties() {
		// Declares the option keys the anonymizer reads, each with its expected value type and no
		// default.
		return new ProcessingProperty[] {
				new ProcessingProperty("REPLACEMENT", Attributes.class, null),
				new ProcessingProperty("RETAIN_AGE", Boolean.class, null),
				new ProcessingProperty("RETAIN_SEX", Boolean.class, null),
				new ProcessingProperty("RETAIN_DESCRIPTIONS", Boolean.class, null),
				new ProcessingProperty("RETAIN_ALL_DATA", Boolean.class, null),
				new ProcessingProperty("RETAIN_DIMENSIONS", Boolean.class, null),
				new ProcessingProperty("RETAIN_PRIVATE_TAGS", Boolean.class, null),
				new ProcessingProperty("RETAIN_DATES", Boolean.class, null)
		};
	}
	
	@Override
	public boolean supportsConcurrentProcessing() {
		return true;
	}

}
