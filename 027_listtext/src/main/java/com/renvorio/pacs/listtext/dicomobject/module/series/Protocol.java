/*
 * Pairs one coded protocol item with its list of context entries. It is built either from a Code
 * or from a dcm4che dataset item, and toDataset turns it back into a new Attributes. createList
 * builds one Protocol per item of a sequence, and ProtocolContext parses the nested 0x00400440
 * sequence in the same way.
 */
package com.renvorio.pacs.listtext.dicomobject.module.series;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;

public class Protocol extends AbstractDatasetSource {

    private Code protocol;

    private List<ProtocolContext> protocolContext;

    /**
     * Starts with an empty context list; the private dataset constructor fills it from the item
     * instead.
     */
    public Protocol( Code code ) {
        this.protocol = code;
        this.protocolContext = new ArrayList<ProtocolContext>();
    }

    /**
     * Code.create is given the whole item with no tag, so the code is read from the item's own
     * attributes.
     */
    private Protocol( Attributes ds ) {
        this.protocol = Code.create( ds );
        this.protocolContext = ProtocolContext.createList( ds, 0x00400440 );
    }

    public static Protocol create( Attributes ds ) {
        return new Protocol( ds );
    }

    /**
     * Returns an empty list, not null, when the tag holds no sequence. Otherwise a three-item
     * sequence yields three Protocols in sequence order, with no null check on items.
     */
    public static List<Protocol> createList( Attributes ds, int tag ) {
        Sequence sq = ds.getSequence( tag );
        List<Protocol> list = new ArrayList<Protocol>();
        if( sq == null ) {
            return list;
        }
        for( int i = 0; i < sq.size(); i++ ) {
            list.add( create( sq.get( i ) ) );
        }
        return list;
    }

    public Code getProtocol() {
        return protocol;
    }

    public List<ProtocolContext> getProtocolContext() {
        return protocolContext;
    }

    public Attributes toDataset() {
        Attributes ds = new Attributes();
        set( this.protocol, ds );
        set( this.protocolContext, ds, 0x00400440, Type.Optional );
        return ds;
    }
}
