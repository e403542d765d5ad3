/*
 * Reads one item of the Scheduled Procedure Step Sequence into read-only fields. create() wraps
 * the constructor and returns null for a null item. createList() walks a sequence tag of a parent
 * dataset and builds one step per item through create(). Each value is copied once in the
 * constructor, there are no setters, and the status string becomes an enum constant.
 */
package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.listtext.dicomobject.general.PersonIdentification;
import com.renvorio.pacs.listtext.dicomobject.module.series.Protocol;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class ScheduledProcedureStep extends AbstractDatasetSource {
	private String stationAETitle;
	private String stationName;
	private String location;
	private Date startDate;
	private Date startTime;
	private Date endDate;
	private Date endTime;
	private String performingPhysiciansName;
	/**
	 * Taken from the first item of the Scheduled Performing Physician Identification Sequence.
	 * getNestedDataset gives null when that sequence is absent or empty, and that null is what
	 * PersonIdentification.create receives.
	 */
	private PersonIdentification performingPhysicianIdentification;
	private String description;
	private List<Protocol> protocol;
	private String id;
	/**
	 * Null when the status string is neither SCHEDULED nor ARRIVED, because
	 * ScheduledProcedureStepStatus.get returns null for unmatched values.
	 */
	private ScheduledProcedureStepStatus status;
	private String comments;
	private String modality;
	private String requestedContastAgent;
	private String preMedication;

	/**
	 * Expects a non-null item dataset; create() is the entry point that screens out null.
	 */
	public ScheduledProcedureStep( Attributes ds) {
		this.stationAETitle = getString( ds, Tag.ScheduledStationAETitle );
		this.stationName = getString( ds, Tag.ScheduledStationName );
		this.location = getString( ds, Tag.ScheduledProcedureStepLocation );
		this.startDate = getDate( ds, Tag.ScheduledProcedureStepStartDate );
		this.startTime = getDate( ds, Tag.ScheduledProcedureStepStartTime );
		this.endDate = getDate( ds, Tag.ScheduledProcedureStepEndDate );
		this.endTime = getDate( ds, Tag.ScheduledProcedureStepEndTime );
		this.performingPhysiciansName = getString( ds, Tag.ScheduledPerformingPhysicianName );
		this.performingPhysicianIdentification = PersonIdentification.create( ds.getNestedDataset( Tag.ScheduledPerformingPhysicianIdentificationSequence ) );
		this.description = getString( ds, Tag.ScheduledProcedureStepDescription );
		this.protocol = Protocol.createList( ds, Tag.ScheduledProtocolCodeSequence );
		this.id = getString( ds, Tag.ScheduledProcedureStepID );
		this.status = ScheduledProcedureStepStatus.get( getString( ds, Tag.ScheduledProcedureStepStatus ));
		this.comments = getString( ds, Tag.CommentsOnTheScheduledProcedureStep );
		this.modality = getString( ds, Tag.Modality );
		this.requestedContastAgent = getString( ds, Tag.RequestedContrastAgent );
		this.preMedication = getString( ds, Tag.PreMedication );
	}
	
	public Attributes toDataset() {
		return null;
	}

	public static ScheduledProcedureStep create( Attributes ds) {
		if (ds == null)
			return null;
		return new ScheduledProcedureStep(ds);
	}

	/**
	 * Never returns null: when the parent has no sequence under tag, the list is empty. The parent
	 * ds itself must be non-null, since getSequence is called on it.
	 */
	public static List<ScheduledProcedureStep> createList( Attributes ds, int tag ) {
		List<ScheduledProcedureStep> l = new ArrayList<ScheduledProcedureStep>();
		Sequence de = ds.getSequence( tag );
		if( de == null )
			return l;
		for( int i = 0; i < de.size(); i++ ) {
			// Each item goes through create(). A sequence of three items gives three steps in
			// sequence order, with any null item left out.
			ScheduledProcedureStep e = create( de.get( i ) );
			if( e != null )
				l.add( e );
		}
		return l;
	}

	public String getComments() {
		return comments;
	}

	public String getDescription() {
		return description;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getEndTime() {
		return endTime;
	}

	public String getID() {
		return id;
	}

	public String getLocation() {
		return location;
	}

	public String getModality() {
		return modality;
	}

	public PersonIdentification getPerformingPhysicianIdentification() {
		return performingPhysicianIdentification;
	}

	public String getPerformingPhysiciansName() {
		return performingPhysiciansName;
	}

	public String getPreMedication() {
		return preMedication;
	}

	/**
	 * Returns the stored protocol list, not a copy.
	 */
	public List<Protocol> protocols() {
		return protocol;
	}

	public String getRequestedContastAgent() {
		return requestedContastAgent;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getStartTime() {
		return startTime;
	}

	public String getStationAETitle() {
		return stationAETitle;
	}

	public String getStationName() {
		return stationName;
	}

	public ScheduledProcedureStepStatus getStatus() {
		return status;
	}

}
