/*
 * Reads a reference to another series, made of study and series UIDs plus a list of purpose codes,
 * from the items of a sequence, and writes it back as an Attributes item. create rejects items
 * lacking either UID, and createList keeps only the items it accepts.
 */
package com.renvorio.pacs.listtext.dicomobject.module.series;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;

public class RelatedSeries extends AbstractDatasetSource {

    private String studyInstanceUID;

    private String seriesInstanceUID;

    private List<Code> purposeOfReference;

    private RelatedSeries( Attributes ds ) {
        this.studyInstanceUID = getString( ds, 0x0020000d );
        this.seriesInstanceUID = getString( ds, 0x0020000e );
        this.purposeOfReference = Code.createList( ds, 0x0040a170 );
    }

    /**
     * Returns null for a null dataset or when 0x0020000d or 0x0020000e is missing. Every instance
     * built here therefore came from an item holding both tags.
     */
    public static RelatedSeries create( Attributes ds ) {
        if( ds == null ) {
            return null;
        }
        if( !(ds.contains( 0x0020000d ) && ds.contains( 0x0020000e )) ) {
            return null;
        }
        return new RelatedSeries( ds );
    }

    /**
     * A missing sequence gives an empty list. For three items where the second lacks 0x0020000e,
     * create returns null for it and the list holds the first and third, in order.
     */
    public static List<RelatedSeries> createList( Attributes ds, int tag ) {
        Sequence sq = ds.getSequence( tag );
        List<RelatedSeries> list = new ArrayList<RelatedSeries>();
        if( sq == null ) {
            return list;
        }
        for( int i = 0; i < sq.size(); i++ ) {
            RelatedSeries relSer = create( sq.get( i ) );
            if( relSer != null ) {
                list.add( relSer );
            }
        }
        return list;
    }

    public List<Code> getPurposeOfReference() {
        return purposeOfReference;
    }

    public String getSeriesInstanceUID() {
        return seriesInstanceUID;
    }

    public String getStudyInstanceUID() {
        return studyInstanceUID;
    }

    /**
     * Both UIDs are passed as Type.Mandatory and the purpose codes as MandatoryOrEmpty, under the
     * same tags the constructor reads.
     */
    public Attributes toDataset() {
        Attributes ds = new Attributes();
        set( this.studyInstanceUID, ds, 0x0020000d, Type.Mandatory );
        set( this.seriesInstanceUID, ds, 0x0020000e, Type.Mandatory );
        set( this.purposeOfReference, ds, 0x0040a170, Type.MandatoryOrEmpty );
        return ds;
    }
}
