/*
 * The project's replacement of org.dcm4che3.data.Fragments, written from the program's callers.
 * The items of an element with undefined length that is no sequence (encapsulated pixel data): each item
 * is a byte[], a BulkData or Value.NULL; the first is the basic offset table.
 */
package org.dcm4che3.data;

import java.util.ArrayList;

public class Fragments extends ArrayList<Object> {

    private static final long serialVersionUID = 1L;

    private final String privateCreator;
    private final int tag;
    private final VR vr;
    private final boolean bigEndian;

    public Fragments(String privateCreator, int tag, VR vr, boolean bigEndian, int initialCapacity) {
        super(Math.max(initialCapacity, 1));
        this.privateCreator = privateCreator;
        this.tag = tag;
        this.vr = vr;
        this.bigEndian = bigEndian;
    }

    public final String getPrivateCreator() {
        return privateCreator;
    }

    public final int tag() {
        return tag;
    }

    public final VR vr() {
        return vr;
    }

    public final boolean bigEndian() {
        return bigEndian;
    }

    @Override
    public boolean add(Object frag) {
        return super.add(frag == null ? Value.NULL : frag);
    }
}
