package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.YesNo;
import com.renvorio.pacs.listtext.dicomobject.general.PersonIdentification;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * One Performed Series item: the physicians and operators, protocol, series identity and the
 * instances referenced in the series.
 */
public class PerformedSeries extends AbstractDatasetSource {

	/** Names of the physicians performing the series. */
	private List<String>						performingPhysiciansName;
	
	/** Identification Sequence Macros of the physicians performing the series. */
	private List<PersonIdentification>			performingPhysicianIdentification;
	
	/** Names of the operators of the device. */
	private List<String>						operatorsName;
	
	/** Identification Sequence Macros of the operators of the device. */
	private List<PersonIdentification>			operatorsIdentification;
	
	/** Name of the protocol under which the series was performed. */
	private String								protocolName;
	
	/** Unique identifier of the Series. */
	private String								seriesInstanceUID;
	
	/** Description of the Series. */
	private String								seriesDescription;
	
	/** AE title from which the series can be retrieved. */
	private String								retrieveAETitle;
	
	/** Reference to a set of images belonging to the series. */
	private List<ReferencedSOP>					referencedImages;

	/** Reference to a set of non image Composite SOP instances belonging to the series. */
	private List<ReferencedSOP>					referencedNonImageCompositeSOPInstances;
	
	/** If Yes, then the images of this series were or shall be archived. */
	private YesNo								archiveRequested;
	

	/**
	 * The name lists are left null here while the identification and reference lists start empty,
	 * so the name accessors can return null on an object built this way.
	 */
	public PerformedSeries() {
		this.referencedImages = new ArrayList<>();
		this.referencedNonImageCompositeSOPInstances = new ArrayList<>();
		this.operatorsIdentification = new ArrayList<>();
		this.performingPhysicianIdentification = new ArrayList<>();
	}
	
	/**
	 * Private; PerformedSeries.create is the way in, and it rejects a null dataset before this
	 * runs.
	 */
	private PerformedSeries(Attributes ds) {
		this.performingPhysiciansName = this.getStringsAsList(ds, Tag.PerformingPhysicianName);
		this.performingPhysicianIdentification = PersonIdentification.createList(ds, Tag.PerformingPhysicianIdentificationSequence);
		this.operatorsName =  this.getStringsAsList(ds, Tag.OperatorsName);
		this.operatorsIdentification = PersonIdentification.createList(ds, Tag.OperatorIdentificationSequence);
		
		this.protocolName = this.getString(ds, Tag.ProtocolName);
		this.seriesInstanceUID = this.getString(ds, Tag.SeriesInstanceUID);
		this.seriesDescription = this.getString(ds, Tag.SeriesDescription);
		this.retrieveAETitle = this.getString(ds, Tag.RetrieveAETitle);
		
		this.referencedImages = ReferencedSOP.createList(ds, Tag.ReferencedImageSequence);
		this.referencedNonImageCompositeSOPInstances = ReferencedSOP.createList(ds, Tag.ReferencedNonImageCompositeSOPInstanceSequence);
		
		// The archive flag text is mapped through YesNo.get, so the result depends on how that
		// lookup treats an absent value.
		this.archiveRequested = YesNo.get(this.getString(ds, Tag.ArchiveRequested));
	}

	/**
	 * Builds a new dataset each call. Protocol name and series instance UID are Mandatory, the
	 * names, description, retrieve AE title and reference sequences are written even when empty,
	 * and the identification sequences and archive flag are Optional.
	 */
	public Attributes toDataset() {
		Attributes ds = new Attributes();
		
		set(this.performingPhysiciansName, ds, Tag.PerformingPhysicianName, Type.MandatoryOrEmpty);
		set(this.performingPhysicianIdentification, ds, Tag.PerformingPhysicianIdentificationSequence, Type.Optional);
		set(this.operatorsName, ds, Tag.OperatorsName, Type.MandatoryOrEmpty);
		set(this.operatorsIdentification, ds, Tag.OperatorIdentificationSequence, Type.Optional);
		
		set(this.protocolName, ds, Tag.ProtocolName, Type.Mandatory);
		set(this.seriesInstanceUID, ds, Tag.SeriesInstanceUID, Type.Mandatory);
		set(this.seriesDescription, ds, Tag.SeriesDescription, Type.MandatoryOrEmpty);
		set(this.retrieveAETitle, ds, Tag.RetrieveAETitle, Type.MandatoryOrEmpty);
		
		set(this.referencedImages, ds, Tag.ReferencedImageSequence, Type.MandatoryOrEmpty);
		set(this.referencedNonImageCompositeSOPInstances, ds, Tag.ReferencedNonImageCompositeSOPInstanceSequence, Type.MandatoryOrEmpty);
		
		set(this.archiveRequested, ds, Tag.ArchiveRequested, Type.Optional);
		
		return ds;
	}
	
	/**
	 * Returns null for a null item instead of throwing, which createList relies on to skip items.
	 */
	public static PerformedSeries create(Attributes ds) {
		if (ds == null) {
			return null;
		}
		
		return new PerformedSeries(ds);
	}
	
	/**
	 * Never returns null: a missing sequence gives an empty list, and only non-null items are
	 * kept, in sequence order.
	 */
	public static List<PerformedSeries> createList(Attributes ds, int tag) {
		List<PerformedSeries> l = new ArrayList<PerformedSeries>();
		
		Sequence de = ds.getSequence(tag);
		if (de == null)
			return l;
		
		for (int i = 0; i < de.size(); i++) {
			PerformedSeries e = create(de.get(i));
			if (e != null)
				l.add(e);
		}
		
		return l;
	}

	/**
	 * @return the operatorsIdentification
	 */
	public List<PersonIdentification> operatorsIdentification() {
		return operatorsIdentification;
	}

	/**
	 * @return the operatorsName
	 */
	public List<String> operatorsName() {
		return operatorsName;
	}

	/**
	 * @return the performingPhysicianIdentification
	 */
	public List<PersonIdentification> performingPhysicianIdentification() {
		return performingPhysicianIdentification;
	}

	/**
	 * @return the performingPhysiciansName
	 */
	public List<String> performingPhysiciansName() {
		return performingPhysiciansName;
	}

	/**
	 * @return the protocolName
	 */
	public String getProtocolName() {
		return protocolName;
	}

	/**
	 * @param protocolName
	 *            the protocolName to set
	 */
	public void setProtocolName(String protocolName) {
		this.protocolName = protocolName;
	}

	/**
	 * Gets the reference to a set of images belonging to the series.
	 * 
	 * @return the referencedImages
	 */
	public List<ReferencedSOP> referencedImages() {
		return referencedImages;
	}
	
	/**
	 * Gets the reference to a set of non image Composite SOP instances belonging to the series. 
	 * 
	 * @return the referencedNonImageCompositeSOPInstances
	 */
	public List<ReferencedSOP> referencedNonImageCompositeSOPInstances() {
		return referencedNonImageCompositeSOPInstances;
	}

	/**
	 * @return the retrieveAETitle
	 */
	public String getRetrieveAETitle() {
		return retrieveAETitle;
	}

	/**
	 * @param retrieveAETitle
	 *            the retrieveAETitle to set
	 */
	public void setRetrieveAETitle(String retrieveAETitle) {
		this.retrieveAETitle = retrieveAETitle;
	}

	/**
	 * gets the description of the series.
	 * 
	 * @return the seriesDescription
	 */
	public String getSeriesDescription() {
		return seriesDescription;
	}

	/**
	 * sets the description of the series.
	 * 
	 * @param seriesDescription
	 *            the seriesDescription to set
	 */
	public void setSeriesDescription(String seriesDescription) {
		this.seriesDescription = seriesDescription;
	}

	/**
	 * @return the seriesInstanceUID
	 */
	public String getSeriesInstanceUID() {
		return seriesInstanceUID;
	}

	/**
	 * @param seriesInstanceUID
	 *            the seriesInstanceUID to set
	 */
	public void setSeriesInstanceUID(String seriesInstanceUID) {
		this.seriesInstanceUID = seriesInstanceUID;
	}

	/**
	 * @return the archiveRequested
	 */
	public YesNo getArchiveRequested() {
		return archiveRequested;
	}

	/**
	 * @param archiveRequested
	 *            the archiveRequested to set
	 */
	public void setArchiveRequested(YesNo archiveRequested) {
		this.archiveRequested = archiveRequested;
	}
}
