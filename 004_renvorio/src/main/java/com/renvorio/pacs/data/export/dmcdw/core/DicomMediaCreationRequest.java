/*
 * Collects the settings of a media creation request plus the list of instances to put on the
 * media, and turns them into a DICOM dataset on demand. Setters only store values, and
 * addReferencedImage appends one ReferencedInstance per call. toDataset then builds a fresh
 * Attributes each time, writing each setting to its (2200,xxxx) tag as optional and the instance
 * list to the Referenced SOP Sequence (0008,1199) as mandatory. Nothing is sent until toDataset is
 * called, so every set or add must happen before it.
 */
package com.renvorio.pacs.data.export.dmcdw.core;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.data.shared.dicom.YesNo;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * The request to a DICOM SCP, hosted by a media creation server, to create a
 * media of certain Composite Instances.
 */
public class DicomMediaCreationRequest extends AbstractDatasetSource {
	
	/**
	 * Every setting below stays null until its setter is called, and toDataset passes it to set as
	 * optional.
	 */
	private YesNo labelUsingInformationExtractedFromInstances;
	private String labelText;
	private String labelStyleSelection;
	private String barcodeValue;
	private BarcodeSymbology barcodeSymbology;
	private String mediaDisposition;
	private YesNo allowLossyCompression;
	private YesNo allowMediaSplitting;
	private IncludeNonDICOMObject includeNonDICOMObjects;
	private YesNo includeDisplayApplication;
	private YesNo preserveCompositeInstancesAfterMediaCreation;
	/**
	 * Starts empty and is only ever appended to; the same image added twice gives two identical
	 * items.
	 */
	private List<ReferencedInstance> referencedInstances = new ArrayList<ReferencedInstance>();
	
	public DicomMediaCreationRequest() {
		super();
	}
	
	/**
	 * <p>
	 * [Dicom] tag (2200, 000F)
	 */
	public void setAllowLossyCompression(YesNo allowLossyCompression) {
		this.allowLossyCompression = allowLossyCompression;
	}
	
	/**
	 * <p>
	 * [Dicom] tag (2200, 0007)
	 */
	public void setAllowMediaSplitting(YesNo allowMediaSplitting) {
		this.allowMediaSplitting = allowMediaSplitting;
	}
	
	/**
	 * @param barcodeSymbology
	 *            [Dicom] tag (2200, 0006)
	 */
	public void setBarcodeSymbology(BarcodeSymbology barcodeSymbology) {
		this.barcodeSymbology = barcodeSymbology;
	}
	
	/**
	 * @param barcodeValue
	 *            [Dicom] tag (2200, 0005)
	 */
	public void setBarcodeValue(String barcodeValue) {
		this.barcodeValue = barcodeValue;
	}
	
	/**
	 * @param includeDisplayApplication
	 *            [Dicom] tag (2200, 0009)
	 */
	public void setIncludeDisplayApplication(YesNo includeDisplayApplication) {
		this.includeDisplayApplication = includeDisplayApplication;
	}
	
	/**
	 * @param includeNonDICOMObjects
	 *            [Dicom] tag (2200, 0008)
	 */
	public void setIncludeNonDICOMObjects(IncludeNonDICOMObject includeNonDICOMObjects) {
		this.includeNonDICOMObjects = includeNonDICOMObjects;
	}
	
	/**
	 * <p>
	 * [Dicom] tag (2200, 0003)
	 */
	public void setLabelStyleSelection(String labelStyleSelection) {
		this.labelStyleSelection = labelStyleSelection;
	}
	
	/**
	 * <p>
	 * [Dicom] tag (2200, 0002)
	 */
	public void setLabelText(String labelText) {
		this.labelText = labelText;
	}
	
	/**
	 * <p>
	 * [Dicom] tag (2200, 0001)
	 */
	public void setLabelUsingInformationExtractedFromInstances(YesNo labelUsingInformationExtractedFromInstances) {
		this.labelUsingInformationExtractedFromInstances = labelUsingInformationExtractedFromInstances;
	}
	
	/**
	 * <p>
	 * [Dicom] tag (2200, 0004)
	 */
	public void setMediaDisposition(String mediaDisposition) {
		this.mediaDisposition = mediaDisposition;
	}
	
	/**
	 * <p>
	 * [Dicom] tag (2200, 000A)
	 */
	public void setPreserveCompositeInstancesAfterMediaCreation(YesNo preserveCompositeInstancesAfterMediaCreation) {
		this.preserveCompositeInstancesAfterMediaCreation = preserveCompositeInstancesAfterMediaCreation;
	}
	
	/**
	 * <p>
	 * [Dicom] sequence item referenced by tag (0008, 1199).
	 */
	public void addReferencedImage(Attributes image, String applicationProfile) {
		// ReferencedInstance copies the SOP Instance UID and SOP Class UID out of the image at
		// this point, so later edits to the image's attributes do not reach the request.
		referencedInstances.add(new ReferencedInstance(image, applicationProfile));
	}
	
	@Override
	public Attributes toDataset() {
		// A new dataset per call means repeated calls reflect the current field values and share
		// no state with earlier results.
		Attributes dataset = new Attributes();
		set(labelUsingInformationExtractedFromInstances, dataset, 0x22000001, DatasetAccessor.Type.Optional);
		set(labelText, dataset, 0x22000002, DatasetAccessor.Type.Optional);
		set(labelStyleSelection, dataset, 0x22000003, DatasetAccessor.Type.Optional);
		set(barcodeValue, dataset, 0x22000005, DatasetAccessor.Type.Optional);
		set(barcodeSymbology, dataset, 0x22000006, DatasetAccessor.Type.Optional);
		set(mediaDisposition, dataset, 0x22000004, DatasetAccessor.Type.Optional);
		set(allowMediaSplitting, dataset, 0x22000007, DatasetAccessor.Type.Optional);
		set(allowLossyCompression, dataset, 0x2200000F, DatasetAccessor.Type.Optional);
		set(includeNonDICOMObjects, dataset, 0x22000008, DatasetAccessor.Type.Optional);
		set(includeDisplayApplication, dataset, 0x22000009, DatasetAccessor.Type.Optional);
		set(preserveCompositeInstancesAfterMediaCreation, dataset, 0x2200000A, DatasetAccessor.Type.Optional);
		set(referencedInstances, dataset, 0x00081199, DatasetAccessor.Type.Mandatory);
		// Only the referenced instances are passed as mandatory; every other element is optional,
		// and the calls do not follow tag order, because Media Disposition (2200,0004) is written
		// after the barcode tags.
		return dataset;
	}
}
