/*
 * The project's replacement of org.dcm4che3.data.Sequence, written from the program's callers.
 * The items of a sequence element (SQ); each item added gets the enclosing dataset as its parent.
 */
package org.dcm4che3.data;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Only add, set and addAll set an item's parent here; remove and clear are ArrayList's own and
 * leave the old parent in place, whereas dcm4che's Sequence clears it.
 */
public class Sequence extends ArrayList<Attributes> {

    private static final long serialVersionUID = 1L;

    private final Attributes parent;
    private final String privateCreator;
    private final int tag;

    Sequence(Attributes parent, String privateCreator, int tag, int initialCapacity) {
        super(Math.max(initialCapacity, 1));
        this.parent = parent;
        this.privateCreator = privateCreator;
        this.tag = tag;
    }

    public final Attributes getParent() {
        return parent;
    }

    public final String getPrivateCreator() {
        return privateCreator;
    }

    public final int tag() {
        return tag;
    }

    @Override
    public boolean add(Attributes item) {
        item.setParent(parent);
        return super.add(item);
    }

    @Override
    public void add(int index, Attributes item) {
        item.setParent(parent);
        super.add(index, item);
    }

    @Override
    public Attributes set(int index, Attributes item) {
        item.setParent(parent);
        return super.set(index, item);
    }

    @Override
    public boolean addAll(Collection<? extends Attributes> c) {
        for (Attributes item : c)
            item.setParent(parent);
        return super.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends Attributes> c) {
        for (Attributes item : c)
            item.setParent(parent);
        return super.addAll(index, c);
    }
}
