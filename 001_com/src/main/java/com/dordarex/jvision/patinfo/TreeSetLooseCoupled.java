package com.dordarex.jvision.patinfo;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * A sorted set whose elements may change their sort keys while they are in the set. Adding and
 * range views use the comparator; removal and lookup go by identity, so an element whose position
 * changed is still found, and no other element that now compares equal to it is taken instead.
 * 
 * @param <E> the element type
 */
public class TreeSetLooseCoupled<E> extends TreeSet<E> {

    private static final long serialVersionUID = 1L;

    public TreeSetLooseCoupled(Comparator<? super E> comparator) {
        super(comparator);
    }

    @Override
    public boolean remove(Object o) {
        // Linear scan by ==, so an equal but distinct object is not removed. The iterator unlinks
        // the node directly, so a changed sort key cannot send it astray.
        for (Iterator<E> it = iterator(); it.hasNext();) {
            if (it.next() == o) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean contains(Object o) {
        // Also linear and by identity. add() still uses the comparator and rejects an element that
        // compares equal to one already present.
        for (E e : this) {
            if (e == o) {
                return true;
            }
        }
        return false;
    }
}
