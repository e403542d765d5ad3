/*
 * Holds an observation date-time and a list of attached content items, read from and written to
 * tags 0x0040a032 and 0x0040A730. Datasets come in only through create, which checks the tags
 * first.
 */
package com.renvorio.pacs.listtext.dicomobject.sr.content;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;

public class DocumentRelationship extends AbstractDatasetSource {

    private Date observationDateTime;

    private List<Content> content;

    public DocumentRelationship() {
        content = new ArrayList<Content>();
    }

    /**
     * Private, so reading from a dataset always goes through create's null and tag checks.
     */
    private DocumentRelationship( Attributes ds ) {
        observationDateTime = getDate( ds, 0x0040a032 );
        content = Content.createList( ds, 0x0040A730 );
    }

    public Attributes toDataset() {
        Attributes ds = new Attributes();

        set( observationDateTime, ds, 0x0040a032, DatasetAccessor.Type.ConditionalMandatory );
        set( content, ds, 0x0040A730, DatasetAccessor.Type.ConditionalMandatory );

        return ds;
    }

    /**
     * Returns null for a null dataset or for one holding none of the tags 0x0040a032, 0x0040A730
     * and 0x0040A504.
     */
    public static DocumentRelationship create( Attributes ds ) {
        if (ds == null) {
            return null;
        }

        if (!(ds.contains( 0x0040a032 ) || ds.contains( 0x0040A730 ) || ds.contains( 0x0040A504 ))) {
            return null;
        }

        return new DocumentRelationship( ds );
    }

    public Date getObservationDateTime() {
        return observationDateTime;
    }

    /**
     * Returns the field itself, so adding or removing items changes what toDataset writes; there
     * is no setter for the list.
     */
    public List<Content> content() {
        return content;
    }

    public void setObservationDateTime( Date observationDateTime ) {
        this.observationDateTime = observationDateTime;
    }

}
