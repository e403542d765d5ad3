/*
 * Holds one content item and its list of modifier content items, read from a single dataset item
 * and written back as a new Attributes by toDataset. The main item is read from the item's own
 * attributes and the modifiers from the sequence at 0x00400441, so one item yields both.
 */
package com.renvorio.pacs.listtext.dicomobject.module.series;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.general.ContentItem;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;

public class ProtocolContext extends AbstractDatasetSource {

    private ContentItem contentItem;

    private List<ContentItem> contentItemModifier;

    /**
     * Private: instances come only from create or createList, always from a dataset item.
     */
    private ProtocolContext( Attributes ds ) {
        this.contentItem = ContentItem.create( ds );
        this.contentItemModifier = ContentItem.createList( ds, 0x00400441 );
    }

    public static ProtocolContext create( Attributes ds ) {
        return new ProtocolContext( ds );
    }

    /**
     * An absent sequence gives an empty list. Otherwise each item becomes one entry in order;
     * items are not checked for null here.
     */
    public static List<ProtocolContext> createList( Attributes ds, int tag ) {
        Sequence sq = ds.getSequence( tag );
        List<ProtocolContext> list = new ArrayList<ProtocolContext>();
        if( sq == null ) {
            return list;
        }
        for( int i = 0; i < sq.size(); i++ ) {
            list.add( create( sq.get( i ) ) );
        }
        return list;
    }

    public ContentItem getContentItem() {
        return contentItem;
    }

    public List<ContentItem> getContentItemModifier() {
        return contentItemModifier;
    }

    /**
     * The main content item is written into the new dataset itself, and the modifiers under
     * 0x00400441, mirroring the constructor.
     */
    public Attributes toDataset() {
        Attributes ds = new Attributes();
        set( this.contentItem, ds );
        set( this.contentItemModifier, ds, 0x00400441, Type.Optional );
        return ds;
    }
}
