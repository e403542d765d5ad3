/*
 * Walks a list of display sets in order, yielding only a consecutive run that belongs to one
 * study, identified by the key of each set's getOneObject().getParent().getParent(). Once the
 * element at the current index carries another key, hasNext turns false. Calling nextStudy then
 * adopts that element's key, so the same shared index carries on into the next run. For keys A, A,
 * B: next returns both A sets, hasNext is false at B, and after nextStudy one more next returns B.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Iterator of {@link IDisplaySet} objects, only for one study. 
 * Supports only the {@link #hasNext()}, {@link #next()} and {@link #nextStudy()}
 * methods.
 */
public class StudyAwareIterator implements ListIterator<IDisplaySet> {
    
    private List<IDisplaySet> list;
    /**
     * Stays null for an empty list; hasNext then returns false before any key comparison.
     */
    private String lastStudy;
    private int index = 0;
    
    public StudyAwareIterator(List<IDisplaySet> list) {
        this.list = list;
        if (!list.isEmpty()) {
            lastStudy = list.get(0).getOneObject().getParent().getParent().getKey();
        }
    }
    
    /**
     * Leaves index where it is; at the end of the list it does nothing.
     */
    public void nextStudy() {
        if (index < list.size()) {
            lastStudy = list.get(index).getOneObject().getParent().getParent().getKey();
        }
    }

    public void add(IDisplaySet e) {
        throw new UnsupportedOperationException();
    }

    public boolean hasNext() {
        if (index >= list.size()) {
            return false;
        }
        return list.get(index).getOneObject().getParent().getParent().getKey().equals(lastStudy);
    }

    public boolean hasPrevious() {
        throw new UnsupportedOperationException();
    }

    public IDisplaySet next() {
        if (!hasNext()) 
            throw new NoSuchElementException();
        // Post-increment moves past the element returned.
        return list.get(index++);
    }

    public int nextIndex() {
        throw new UnsupportedOperationException();
    }

    public IDisplaySet previous() {
        throw new UnsupportedOperationException();
    }

    public int previousIndex() {
        throw new UnsupportedOperationException();
    }

    public void remove() {
        throw new UnsupportedOperationException();        
    }

    public void set(IDisplaySet e) {
        throw new UnsupportedOperationException();        
    }

}
