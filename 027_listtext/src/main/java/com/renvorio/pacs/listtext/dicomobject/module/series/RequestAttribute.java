/*
 * Represents one item of a request-attribute sequence: requested-procedure and scheduled-step
 * identifiers, descriptions, codes, study references and a nested list of scheduled Protocols.
 * Items are parsed through createList and the private dataset constructor, edited through setters,
 * and written out by toDataset as a new Attributes under the same tags. The public constructor
 * builds an empty instance for filling in by hand.
 */
package com.renvorio.pacs.listtext.dicomobject.module.series;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;

public class RequestAttribute extends AbstractDatasetSource {

    private String requestedProcedureID;

    /**
     * Read from its own tag, apart from the free-text reason below; toDataset writes both, each as
     * Optional.
     */
    private Code requestedProcedureReasonCode;

    private String requestedProcedureReason;

    private String scheduledProcedureStepID;

    private String scheduledProcedureStepDescription;

    /**
     * One Protocol per item of the nested sequence at 0x00400008.
     */
    private List<Protocol> scheduledProtocol;

    private String studyInstanceUID;

    private String accessionNumber;

    /**
     * Parsed by ReferencedSOP.createList from the sequence at 0x00081110.
     */
    private List<ReferencedSOP> referencedStudies;

    private String requestedProcedureDescription;

    private Code requestedProcedureCode;

    /**
     * Only the two lists are set; every string and code field stays null until a setter runs, and
     * toDataset passes them to set as they are.
     */
    public RequestAttribute() {
        scheduledProtocol = new ArrayList<Protocol>();
        referencedStudies = new ArrayList<ReferencedSOP>();
    }

    /**
     * Each field is read from its own tag in ds, so the order of these reads does not affect the
     * result.
     */
    private RequestAttribute( Attributes ds ) {
        this.requestedProcedureID = getString( ds, 0x00401001 );
        this.studyInstanceUID = getString( ds, 0x0020000d );
        this.accessionNumber = getString( ds, 0x00080050 );
        this.referencedStudies = ReferencedSOP.createList( ds, 0x00081110 );
        this.requestedProcedureDescription = getString( ds, 0x00321060 );
        // These two code fields go through Code.create with a tag, whereas Protocol passes its
        // whole item to Code.create without one.
        this.requestedProcedureCode = Code.create( ds, 0x00321064 );
        this.requestedProcedureReason = getString( ds, 0x00401002 );
        this.requestedProcedureReasonCode = Code.create( ds, 0x0040100a );
        this.scheduledProcedureStepID = getString( ds, 0x00400009 );
        this.scheduledProcedureStepDescription = getString( ds, 0x00400007 );
        this.scheduledProtocol = Protocol.createList( ds, 0x00400008 );
    }

    /**
     * Null in gives null out. Any non-null dataset is accepted, even one holding none of the tags.
     */
    public static RequestAttribute create( Attributes ds ) {
        if( ds == null ) {
            return null;
        }
        return new RequestAttribute( ds );
    }

    /**
     * A missing sequence gives an empty list, and items for which create returns null are skipped.
     * A two-item sequence gives two RequestAttributes in order.
     */
    public static List<RequestAttribute> createList( Attributes ds, int tag ) {
        Sequence sq = ds.getSequence( tag );
        List<RequestAttribute> list = new ArrayList<RequestAttribute>();
        if( sq == null ) {
            return list;
        }
        for( int i = 0; i < sq.size(); i++ ) {
            RequestAttribute req = RequestAttribute.create( sq.get( i ) );
            if( req != null ) {
                list.add( req );
            }
        }
        return list;
    }

    public Code getRequestedProcedureReasonCode() {
        return requestedProcedureReasonCode;
    }

    public String getRequestedProcedureID() {
        return requestedProcedureID;
    }

    public String getRequestedProcedureReason() {
        return requestedProcedureReason;
    }

    public String getScheduledProcedureStepDescription() {
        return scheduledProcedureStepDescription;
    }

    public String getScheduledProcedureStepID() {
        return scheduledProcedureStepID;
    }

    /**
     * Returns the field itself; with no setter, scheduled protocols are changed through this list.
     */
    public List<Protocol> scheduledProtocol() {
        return scheduledProtocol;
    }

    public void setRequestedProcedureReasonCode( Code requestedProcedureReasonCode ) {
        this.requestedProcedureReasonCode = requestedProcedureReasonCode;
    }

    public void setRequestedProcedureID( String requestedProcedureID ) {
        this.requestedProcedureID = requestedProcedureID;
    }

    public void setRequestedProcedureReason( String requestedProcedureReason ) {
        this.requestedProcedureReason = requestedProcedureReason;
    }

    public void setScheduledProcedureStepDescription( String scheduledProcedureStepDescription ) {
        this.scheduledProcedureStepDescription = scheduledProcedureStepDescription;
    }

    public void setScheduledProcedureStepID( String scheduledProcedureStepID ) {
        this.scheduledProcedureStepID = scheduledProcedureStepID;
    }

    public String getAccessionNumber() {
        return accessionNumber;
    }

    public void setAccessionNumber( String accessionNumber ) {
        this.accessionNumber = accessionNumber;
    }

    public Code getRequestedProcedureCode() {
        return requestedProcedureCode;
    }

    public void setRequestedProcedureCode( Code requestedProcedureCode ) {
        this.requestedProcedureCode = requestedProcedureCode;
    }

    public String getRequestedProcedureDescription() {
        return requestedProcedureDescription;
    }

    public void setRequestedProcedureDescription( String requestedProcedureDescription ) {
        this.requestedProcedureDescription = requestedProcedureDescription;
    }

    public String getStudyInstanceUID() {
        return studyInstanceUID;
    }

    public void setStudyInstanceUID( String studyInstanceUID ) {
        this.studyInstanceUID = studyInstanceUID;
    }

    /**
     * Returns the field itself, not a copy; there is no setter for the referenced studies.
     */
    public List<ReferencedSOP> referencedStudies() {
        return this.referencedStudies;
    }

    /**
     * Writes each field under the tag the private constructor reads it from. requestedProcedureID,
     * scheduledProcedureStepID and requestedProcedureCode are passed as Type.Mandatory,
     * requestedProcedureDescription as MandatoryOrEmpty, and the rest as Optional.
     */
    public Attributes toDataset() {
        Attributes ds = new Attributes();
        set( this.requestedProcedureID, ds, 0x00401001, Type.Mandatory );
        set( this.requestedProcedureReason, ds, 0x00401002, Type.Optional );
        set( this.requestedProcedureReasonCode, ds, 0x0040100a, Type.Optional );
        set( this.scheduledProcedureStepID, ds, 0x00400009, Type.Mandatory );
        set( this.scheduledProcedureStepDescription, ds, 0x00400007, Type.Optional );
        set( this.scheduledProtocol, ds, 0x00400008, Type.Optional );
        set( this.studyInstanceUID, ds, 0x0020000d, Type.Optional );
        set( this.accessionNumber, ds, 0x00080050, Type.Optional );
        set( this.referencedStudies, ds, 0x00081110, Type.Optional );
        set( this.requestedProcedureDescription, ds, 0x00321060, Type.MandatoryOrEmpty );
        set( this.requestedProcedureCode, ds, 0x00321064, Type.Mandatory );
        return ds;
    }
}
