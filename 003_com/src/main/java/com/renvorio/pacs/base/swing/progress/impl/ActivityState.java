/*
 * Holds the JobState and text of an activity display and tells registered listeners, right away
 * and on the calling thread, whenever either value actually changes. Getters and setters are
 * synchronized, so listeners run while this object's lock is held.
 */
package com.renvorio.pacs.base.swing.progress.impl;

import com.renvorio.pacs.data.shared.JobState;

import java.util.Collection;
import java.util.Vector;

/**
 * Represents the current activity state of an {@link ActivityDisplay} element.
 *
 */
class ActivityState {

    private JobState state;
    private String text;

    private Collection<ActivityStateListener> listener;

    public ActivityState ( JobState state, String text ) {
        this.listener = new Vector<ActivityStateListener>();
        // A null state becomes STARTED, so getState never returns null.
        this.state = state != null ? state : JobState.STARTED;
        this.text = text;
    }

    private ActivityState ( String text ) {
        this( null, text );
    }

    public ActivityState () {
        this( null );
    }

    public synchronized JobState getState () {
        return state;
    }

    public synchronized void setState ( JobState state ) {
        // Null is ignored, and setting an equal state does not fire.
        if( state != null && !state.equals( this.state ) ) {
            this.state = state;
            fireStateChanged();
        }
    }

    public synchronized String getText () {
        return text;
    }

    public synchronized void setText ( String text ) {
        // A change means null to non-null or one non-null text to a different one. Setting null is
        // ignored, e.g. "a" followed by null keeps "a" and fires nothing.
        boolean textChanged = this.text == null && text != null;
        if( !textChanged && text != null ) {
            textChanged = !text.equals( this.text );
        }

        if( textChanged ) {
            this.text = text;
            fireStateChanged();
        }
    }

    public void addActivityStateListener ( ActivityStateListener l ) {
        // Null and already registered listeners are skipped. There is no way to remove a listener.
        if( l != null && !listener.contains( l ) ) {
            listener.add( l );
        }
    }

    /**
     * Not synchronized itself, but it is only called from the synchronized setters.
     */
    protected void fireStateChanged () {
        for( ActivityStateListener l : listener ) {
            l.activityStateChanged( this );
        }
    }

}
