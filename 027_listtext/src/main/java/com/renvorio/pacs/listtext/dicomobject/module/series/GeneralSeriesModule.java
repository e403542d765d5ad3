/*
 * Holds the series-level attributes of a dataset as typed fields and moves them both ways between
 * a dcm4che Attributes dataset and the object. readFrom pulls each field by its tag. For sequence
 * tags it hands the dataset to the list factories of RelatedSeries, RequestAttribute, Protocol and
 * PersonIdentification, and to ReferencedSOP.create. writeTo writes the same fields back under the
 * same tags, each with a Type passed to the inherited set. Getters and setters, some of them
 * implementing IExtendedSeriesIdentifier, read and change the fields in between, so the usual path
 * is readFrom, edits, then writeTo.
 */
package com.renvorio.pacs.listtext.dicomobject.module.series;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.general.PersonIdentification;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.interfaces.IExtendedSeriesIdentifier;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;

public class GeneralSeriesModule extends AbstractModule implements IExtendedSeriesIdentifier {

    private String modality;

    private String seriesInstanceUID;

    private Integer seriesNumber;

    private String laterality;

    private Date seriesDate;

    /**
     * Filled through getDate from its own tag, just as seriesDate is, so both date and time are
     * held as Date values.
     */
    private Date seriesTime;

    /**
     * Multi-valued: each value of the tag becomes one list entry.
     */
    private List<String> performingPhysicianName;

    private List<PersonIdentification> performingPhysicianIdentification;

    private String protocolName;

    private String seriesDescription;

    private List<String> operatorName;

    private List<PersonIdentification> operatorIdentification;

    private ReferencedSOP performedProcedureStep;

    /**
     * Starts empty and is replaced outright by readFrom, not appended to; requestAttribute and
     * performedProtocol below behave the same way.
     */
    private List<RelatedSeries> relatedSeries = new ArrayList<RelatedSeries>();

    private String bodyPartExamined;

    private String patientPosition;

    private Integer smallestPixelValueInSeries;

    private Integer largestPixelValueInSeries;

    private List<RequestAttribute> requestAttribute = new ArrayList<RequestAttribute>();

    private String ppsID;

    private Date ppsStartDate;

    private Date ppsStartTime;

    private String ppsDescription;

    private List<Protocol> performedProtocol = new ArrayList<Protocol>();

    private String ppsComments;

    /**
     * The Level.Series argument tags the module's level in the superclass. Three list fields start
     * empty, so their accessors return a list before readFrom runs; readFrom later replaces them
     * with new lists.
     */
    public GeneralSeriesModule() {
        super( Level.Series );
        this.performingPhysicianIdentification = new ArrayList<PersonIdentification>();
        this.operatorIdentification = new ArrayList<PersonIdentification>();
        this.performingPhysicianName = new ArrayList<String>();
    }

    @Override
    public boolean isValid() {
	// No field is checked; every instance reports itself valid.
	return true;
    }

    @Override
    public boolean containsModule(Attributes ds) {
        // Returns true without looking at ds, so this module is treated as present in every
        // dataset.
        return true;
    }

    @Override
    public void readFrom(Attributes ds) {
        // Every line below assigns its field, so calling readFrom on an already filled instance
        // replaces all earlier values, including the lists set up by the constructor.
        this.modality = getString( ds, 0x00080060 );

        this.seriesInstanceUID = getString( ds, 0x0020000e );

        this.seriesNumber = getInteger( ds, 0x00200011 );

        this.laterality = getString( ds, 0x00200060 );

        this.seriesDate = getDate( ds, 0x00080021 );

        this.seriesTime = getDate( ds, 0x00080031 );

        // The values of this tag come back as a list rather than a single string.
        this.performingPhysicianName = getStringsAsList( ds, 0x00081050 );

        // Builds one PersonIdentification per item of the sequence at this tag;
        // operatorIdentification below is read the same way.
        this.performingPhysicianIdentification = PersonIdentification.createList( ds, 0x00081052 );

        this.protocolName = getString( ds, 0x00181030 );

        this.seriesDescription = getString( ds, 0x0008103e );

        this.operatorName = getStringsAsList( ds, 0x00081070 );

        this.operatorIdentification = PersonIdentification.createList( ds, 0x00081072 );

        // ds.getNestedDataset gives the item nested under this tag, which dcm4che returns as the
        // sequence's first item, and that item is passed straight to ReferencedSOP.create.
        this.performedProcedureStep = ReferencedSOP.create( ds.getNestedDataset( 0x00081111 ) );

        // Items lacking either UID are dropped by RelatedSeries.create. For example, three items
        // where the second has no series UID give a list of two.
        this.relatedSeries = RelatedSeries.createList( ds, 0x00081250 );

        this.bodyPartExamined = getString( ds, 0x00180015 );

        this.patientPosition = getString( ds, 0x00185100 );

        this.smallestPixelValueInSeries = getInteger( ds, 0x00280108 );

        this.largestPixelValueInSeries = getInteger( ds, 0x00280109 );

        // RequestAttribute.createList skips null items, so the list holds only parsed requests, in
        // sequence order.
        this.requestAttribute = RequestAttribute.createList( ds, 0x00400275 );

        this.ppsID = getString( ds, 0x00400253 );

        this.ppsStartDate = getDate( ds, 0x00400244 );

        this.ppsStartTime = getDate( ds, 0x00400245 );

        this.ppsDescription = getString( ds, 0x00400254 );

        // Each item of this sequence becomes one Protocol with its own nested context list.
        this.performedProtocol = Protocol.createList( ds, 0x00400260 );

        this.ppsComments = getString( ds, 0x00400280 );
    }

    /**
     * Uses the same tag for each field as readFrom does. modality and seriesInstanceUID are passed
     * as Type.Mandatory, seriesNumber as MandatoryOrEmpty, laterality as
     * ConditionalMandatoryOrEmpty, and every other field as Optional.
     */
    @Override
    public void writeTo(Attributes ds) {
        set( this.modality, ds, 0x00080060, Type.Mandatory );
        set( this.seriesInstanceUID, ds, 0x0020000e, Type.Mandatory );
        set( this.seriesNumber, ds, 0x00200011, Type.MandatoryOrEmpty );
        set( this.laterality, ds, 0x00200060, Type.ConditionalMandatoryOrEmpty );
        set( this.seriesDate, ds, 0x00080021, Type.Optional );
        set( this.seriesTime, ds, 0x00080031, Type.Optional );
        set( this.performingPhysicianName, ds, 0x00081050, Type.Optional );
        set( this.performingPhysicianIdentification, ds, 0x00081052, Type.Optional );
        set( this.protocolName, ds, 0x00181030, Type.Optional );
        set( this.seriesDescription, ds, 0x0008103e, Type.Optional );
        set( this.operatorName, ds, 0x00081070, Type.Optional );
        set( this.operatorIdentification, ds, 0x00081072, Type.Optional );
        set( this.performedProcedureStep, ds, 0x00081111, Type.Optional );
        set( this.relatedSeries, ds, 0x00081250, Type.Optional );
        set( this.bodyPartExamined, ds, 0x00180015, Type.Optional );
        set( this.patientPosition, ds, 0x00185100, Type.Optional );
        set( this.smallestPixelValueInSeries, ds, 0x00280108, Type.Optional );
        set( this.largestPixelValueInSeries, ds, 0x00280109, Type.Optional );
        set( this.requestAttribute, ds, 0x00400275, Type.Optional );
        set( this.ppsID, ds, 0x00400253, Type.Optional );
        set( this.ppsStartDate, ds, 0x00400244, Type.Optional );
        set( this.ppsStartTime, ds, 0x00400245, Type.Optional );
        set( this.ppsDescription, ds, 0x00400254, Type.Optional );
        set( this.performedProtocol, ds, 0x00400260, Type.Optional );
        set( this.ppsComments, ds, 0x00400280, Type.Optional );
    }

    public String getBodyPartExamined() {
        return bodyPartExamined;
    }

    public Integer getLargestPixelValueInSeries() {
        return largestPixelValueInSeries;
    }

    public String getLaterality() {
        return laterality;
    }

    /**
     * Implements the interface getter; the value is whatever readFrom or setModality last stored.
     */
    @Override
    public String getModality() {
        return modality;
    }

    /**
     * List accessors without a get prefix return the field itself, not a copy, so writeTo sees
     * whatever the list holds when it runs. No setter exists for any list field.
     */
    public List<PersonIdentification> operatorIdentification() {
        return operatorIdentification;
    }

    public List<String> operatorName() {
        return operatorName;
    }

    public String getPatientPosition() {
        return patientPosition;
    }

    /**
     * Exposes the performedProcedureStep field under the interface's name for it.
     */
    @Override
    public ReferencedSOP getReferencedPerformedProcedureStep() {
        return performedProcedureStep;
    }

    public List<Protocol> performedProtocol() {
        return performedProtocol;
    }

    public List<PersonIdentification> performingPhysicianIdentification() {
        return performingPhysicianIdentification;
    }

    public List<String> performingPhysicianName() {
        return performingPhysicianName;
    }

    public String getPPSComments() {
        return ppsComments;
    }

    public String getPPSDescription() {
        return ppsDescription;
    }

    public String getPPSID() {
        return ppsID;
    }

    public Date getPPSStartDate() {
        return ppsStartDate;
    }

    public Date getPPSStartTime() {
        return ppsStartTime;
    }

    public String getProtocolName() {
        return protocolName;
    }

    public List<RelatedSeries> getRelatedSeries() {
        return relatedSeries;
    }

    /**
     * Returns the parsed request items; it is empty when the dataset had no such sequence.
     */
    public List<RequestAttribute> requestAttributes() {
        return requestAttribute;
    }

    @Override
    public Date getSeriesDate() {
        return seriesDate;
    }

    public String getSeriesDescription() {
        return seriesDescription;
    }

    @Override
    public String getSeriesInstanceUID() {
        return seriesInstanceUID;
    }

    @Override
    public Integer getSeriesNumber() {
        return seriesNumber;
    }

    @Override
    public Date getSeriesTime() {
        return seriesTime;
    }

    public Integer getSmallestPixelValueInSeries() {
        return smallestPixelValueInSeries;
    }

    /**
     * Setters cover only the scalar and single-object fields. List fields are changed through the
     * list accessors or replaced by readFrom.
     */
    @Override
    public void setModality( String modality ) {
        this.modality = modality;
    }

    public void setBodyPartExamined( String bodyPartExamined ) {
        this.bodyPartExamined = bodyPartExamined;
    }

    public void setLargestPixelValueInSeries( Integer largestPixelValueInSeries ) {
        this.largestPixelValueInSeries = largestPixelValueInSeries;
    }

    public void setLaterality( String laterality ) {
        this.laterality = laterality;
    }

    public void setPatientPosition( String patientPosition ) {
        this.patientPosition = patientPosition;
    }

    /**
     * Stores the reference that writeTo later sends out under the same tag readFrom reads it from.
     */
    @Override
    public void setReferencedPerformedProcedureStep( ReferencedSOP performedProcedureStep ) {
        this.performedProcedureStep = performedProcedureStep;
    }

    public void setPPSComments( String ppsComments ) {
        this.ppsComments = ppsComments;
    }

    public void setPPSDescription( String ppsDescription ) {
        this.ppsDescription = ppsDescription;
    }

    public void setPPSID( String ppsID ) {
        this.ppsID = ppsID;
    }

    public void setPPSStartDate( Date ppsStartDate ) {
        this.ppsStartDate = ppsStartDate;
    }

    public void setPPSStartTime( Date ppsStartTime ) {
        this.ppsStartTime = ppsStartTime;
    }

    public void setProtocolName( String protocolName ) {
        this.protocolName = protocolName;
    }

    @Override
    public void setSeriesDate( Date seriesDate ) {
        this.seriesDate = seriesDate;
    }

    public void setSeriesDescription( String seriesDescription ) {
        this.seriesDescription = seriesDescription;
    }

    @Override
    public void setSeriesInstanceUID( String seriesInstanceUID ) {
        this.seriesInstanceUID = seriesInstanceUID;
    }

    @Override
    public void setSeriesNumber( Integer seriesNumber ) {
        this.seriesNumber = seriesNumber;
    }

    @Override
    public void setSeriesTime( Date seriesTime ) {
        this.seriesTime = seriesTime;
    }

    public void setSmallestPixelValueInSeries( Integer smallestPixelValueInSeries ) {
        this.smallestPixelValueInSeries = smallestPixelValueInSeries;
    }
}
