package com.renvorio.pacs.listtext.lta.base.about;

import java.util.Iterator;
import java.util.Vector;

public class AbstractAboutModel {

    /**
     * Listeners are kept in insertion order and notified in that order. Vector synchronizes each
     * single call, but not a whole check-then-act or iteration.
     */
    Vector<IAboutModelListener> listeners = new Vector<IAboutModelListener>();	

    /**
     * Add an IAboutModelListener
     * @see IAboutModelListener
     * 
     */
    public void addAboutModelListener(IAboutModelListener listener) {
        // The contains check keeps a listener from being registered twice, so it is notified once
        // per event. Equality is by equals.
        if(!listeners.contains(listener)) listeners.addElement(listener);
    }

    /**
     * Remove an IAboutModelListener
     * @see IAboutModelListener
     * 
     */
    public void removeAboutModelListener(IAboutModelListener listener) {
        // Removing a listener that was never added is a no-op.
        if(listeners.contains(listener)) listeners.removeElement(listener);
    }

    /**
     * Remove all IAboutModelListeners
     * 
     */
    public void removeAllAboutModelListeners() {
        listeners.removeAllElements();
    }	

    /**
     * Fire a Licence type change event for all IAboutModelListeners
     * @see IAboutModelListener#licenseTypeChanged(Object)
     * 
     */
    public void fireLicenseTypeChanged(Object oldType) {
        // This is a fail-fast iterator. If a listener adds or removes listeners during the
        // callback, the next call to next throws ConcurrentModificationException.
        Iterator<IAboutModelListener> iter = listeners.iterator();
        while(iter.hasNext()) {	
            IAboutModelListener l = iter.next();
            // An exception thrown by a listener stops delivery to the listeners after it.
            l.licenseTypeChanged(oldType);
        }
    }	

    /**
     * Fire a Licence type description change event for all IAboutModelListeners
     * @see IAboutModelListener#licenseTypeDescriptionChanged(Object)
     * 
     */	
    public void fireLicenseTypeDescriptionChanged(Object oldDescription) {		
        Iterator<IAboutModelListener> iter = listeners.iterator();
        while(iter.hasNext()) {	
            IAboutModelListener l = iter.next();
            l.licenseTypeDescriptionChanged(oldDescription);
        }
    }	

    /**
     * Fire a Copyright notice change event for all IAboutModelListeners
     * @see IAboutModelListener#copyrightNoticeChanged(Object)
     * 
     */	
    public void fireCopyrightNoticeChanged(Object oldCopyright) {					
        Iterator<IAboutModelListener> iter = listeners.iterator();
        while(iter.hasNext()) {	
            IAboutModelListener l = iter.next();
            l.copyrightNoticeChanged(oldCopyright);
        }		
    }	
}
