/*
 * Represents one item of a scheduled step attribute sequence and converts it both ways. Datasets
 * come in through create(), which admits only items holding both Study Instance UID and Referenced
 * Study Sequence and then runs the private constructor; createList() gathers the admitted items of
 * a sequence. The public constructor and the setters build an instance from scratch, and
 * toDataset() writes every field into a new dataset. Study Instance UID and Requested Procedure
 * Code Sequence are written Mandatory, the placer and filler order numbers Optional, and the rest
 * MandatoryOrEmpty.
 */
package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import static com.renvorio.pacs.data.shared.data.DatasetAccessor.Type.Mandatory;
import static com.renvorio.pacs.data.shared.data.DatasetAccessor.Type.MandatoryOrEmpty;
import static com.renvorio.pacs.data.shared.data.DatasetAccessor.Type.Optional;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.module.series.Protocol;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class ScheduledStepAttribute extends AbstractDatasetSource {
    private String studyInstanceUID;
    /**
     * Holds one referenced study, taken from the first item of the Referenced Study Sequence, not
     * the whole sequence.
     */
    private ReferencedSOP referencedStudy;
	private String accessionNumber;
    private String placerOrderNumber;
    private String fillerOrderNumber;
    private String requestedProcedureID;
	private String requestedProcedureDescription;
	private Code requestedProcedureCode;
	private String scheduledProcedureStepID;
	private String scheduledProcedureStepDescription;
    /**
     * Empty list after the public constructor, and replaced by Protocol.createList's result in the
     * dataset constructor. There is no setter, so callers add protocols through
     * scheduledProtocol().
     */
    private List<Protocol> scheduledProtocol;
    
	/**
	 * Every field except the protocol list stays null until a setter assigns it.
	 */
	public ScheduledStepAttribute() {
		this.scheduledProtocol = new ArrayList<Protocol>();
	}

    /**
     * Private so that dataset-based instances only come through create(), whose checks have run
     * before any field is read.
     */
    private ScheduledStepAttribute( Attributes ds) {
        this.studyInstanceUID = getString( ds, Tag.StudyInstanceUID );
        // create() checked only that this tag is present, so an empty sequence still reaches here
        // and getNestedDataset finds no item to return.
        this.referencedStudy = ReferencedSOP.create(ds.getNestedDataset( Tag.ReferencedStudySequence ) );
        this.accessionNumber = getString( ds, Tag.AccessionNumber );
        this.placerOrderNumber = getString( ds, Tag.PlacerOrderNumberImagingServiceRequest );
        this.fillerOrderNumber = getString( ds, Tag.FillerOrderNumberImagingServiceRequest );
        this.requestedProcedureID = getString( ds, Tag.RequestedProcedureID );
        this.requestedProcedureDescription = getString( ds, Tag.RequestedProcedureDescription );
        this.requestedProcedureCode = Code.create( ds, Tag.RequestedProcedureCodeSequence );
        this.scheduledProcedureStepID = getString( ds, Tag.ScheduledProcedureStepID );
        this.scheduledProcedureStepDescription = getString( ds, Tag.ScheduledProcedureStepDescription );
        this.scheduledProtocol = Protocol.createList(ds, Tag.ScheduledProtocolCodeSequence );
    }

	public Attributes toDataset() {
		// A new Attributes is built on each call, so two calls give two separate datasets.
		Attributes dataset = new Attributes();
		set( this.studyInstanceUID, dataset, Tag.StudyInstanceUID, Mandatory );
		set( this.referencedStudy, dataset, Tag.ReferencedStudySequence, MandatoryOrEmpty  );
		set( this.accessionNumber, dataset, Tag.AccessionNumber, MandatoryOrEmpty );
		set( this.placerOrderNumber, dataset, Tag.PlacerOrderNumberImagingServiceRequest, Optional );
		set( this.fillerOrderNumber, dataset, Tag.FillerOrderNumberImagingServiceRequest, Optional );
		set( this.requestedProcedureID, dataset, Tag.RequestedProcedureID, MandatoryOrEmpty );
		set( this.requestedProcedureDescription, dataset, Tag.RequestedProcedureDescription, MandatoryOrEmpty );
		set( this.requestedProcedureCode, dataset, Tag.RequestedProcedureCodeSequence, Mandatory  );
		set( this.scheduledProcedureStepID, dataset, Tag.ScheduledProcedureStepID, MandatoryOrEmpty );
		set( this.scheduledProcedureStepDescription, dataset, Tag.ScheduledProcedureStepDescription, MandatoryOrEmpty );
		set( this.scheduledProtocol, dataset, Tag.ScheduledProtocolCodeSequence, MandatoryOrEmpty );
		return dataset;
	}

    /**
     * Returns null for a null item; otherwise the item must pass the two tag checks below. For
     * example, an item holding a UID but no Referenced Study Sequence yields null.
     */
    public static ScheduledStepAttribute create( Attributes ds) {
        if (ds == null)
            return null;
        // contains tests presence only, so an element with an empty value passes this check.
        if( !ds.contains( Tag.StudyInstanceUID ) )
        	return null;
        if( !ds.contains( Tag.ReferencedStudySequence ))
            return null;
        return new ScheduledStepAttribute(ds);
    }

    /**
     * Never returns null; a missing sequence gives an empty list. Items rejected by create() are
     * dropped, so a three-item sequence in which one item lacks Study Instance UID gives a list of
     * two, in sequence order.
     */
    public static List<ScheduledStepAttribute> createList( Attributes ds, int tag ) {
        List<ScheduledStepAttribute> l = new ArrayList<ScheduledStepAttribute>();
        Sequence de = ds.getSequence( tag );
        if( de == null )
            return l;
        for( int i = 0; i < de.size(); i++ ) {
            ScheduledStepAttribute e = create( de.get( i ) );
            if( e != null )
                l.add( e );
        }
        return l;
    }

	/**
	 * @return the accessionNumber
	 */
	public String getAccessionNumber() {
		return this.accessionNumber;
	}

	/**
	 * @param accessionNumber the accessionNumber to set
	 */
	public void setAccessionNumber(String accessionNumber) {
		this.accessionNumber = accessionNumber;
	}


	/**
	 * @return the fillerOrderNumber
	 */
	public String getFillerOrderNumber() {
		return this.fillerOrderNumber;
	}

	/**
	 * @param fillerOrderNumber the fillerOrderNumber to set
	 */
	public void setFillerOrderNumber(String fillerOrderNumber) {
		this.fillerOrderNumber = fillerOrderNumber;
	}

	/**
	 * @return the placerOrderNumber
	 */
	public String getPlacerOrderNumber() {
		return this.placerOrderNumber;
	}

	/**
	 * @param placerOrderNumber the placerOrderNumber to set
	 */
	public void setPlacerOrderNumber(String placerOrderNumber) {
		this.placerOrderNumber = placerOrderNumber;
	}


	/**
	 * @return the referencedStudy
	 */
	public ReferencedSOP getReferencedStudy() {
		return this.referencedStudy;
	}

	/**
	 * @param referencedStudy the referencedStudy to set
	 */
	public void setReferencedStudy(ReferencedSOP referencedStudy) {
		this.referencedStudy = referencedStudy;
	}

	/**
	 * @return the requestedProcedureDescription
	 */
	public String getRequestedProcedureDescription() {
		return this.requestedProcedureDescription;
	}

	/**
	 * @param requestedProcedureDescription the requestedProcedureDescription to set
	 */
	public void setRequestedProcedureDescription(
			String requestedProcedureDescription) {
		this.requestedProcedureDescription = requestedProcedureDescription;
	}

	/**
	 * @return the requestedProcedureID
	 */
	public String getRequestedProcedureID() {
		return this.requestedProcedureID;
	}

	/**
	 * @param requestedProcedureID the requestedProcedureID to set
	 */
	public void setRequestedProcedureID(String requestedProcedureID) {
		this.requestedProcedureID = requestedProcedureID;
	}

	/**
	 * @return the scheduledProcedureStepDescription
	 */
	public String getScheduledProcedureStepDescription() {
		return this.scheduledProcedureStepDescription;
	}

	/**
	 * @param scheduledProcedureStepDescription the scheduledProcedureStepDescription to set
	 */
	public void setScheduledProcedureStepDescription(
			String scheduledProcedureStepDescription) {
		this.scheduledProcedureStepDescription = scheduledProcedureStepDescription;
	}

	/**
	 * @return the scheduledProcedureStepID
	 */
	public String getScheduledProcedureStepID() {
		return this.scheduledProcedureStepID;
	}

	/**
	 * @param scheduledProcedureStepID the scheduledProcedureStepID to set
	 */
	public void setScheduledProcedureStepID(String scheduledProcedureStepID) {
		this.scheduledProcedureStepID = scheduledProcedureStepID;
	}

	/**
	 * Returns the stored list itself, so protocols added to it are written by toDataset.
	 */
	public List<Protocol> scheduledProtocol() {
		return scheduledProtocol;
	}

	/**
	 * @return the studyInstanceUID
	 */
	public String getStudyInstanceUID() {
		return this.studyInstanceUID;
	}

	/**
	 * @param studyInstanceUID the studyInstanceUID to set
	 */
	public void setStudyInstanceUID(String studyInstanceUID) {
		this.studyInstanceUID = studyInstanceUID;
	}

	/**
	 * @return the requestedProcedureCode
	 */
	public Code getRequestedProcedureCode() {
		return this.requestedProcedureCode;
	}

	/**
	 * @param requestedProcedureCode the requestedProcedureCode to set
	 */
	public void setRequestedProcedureCode(Code requestedProcedureCode) {
		this.requestedProcedureCode = requestedProcedureCode;
	}   
}
