package com.renvorio.pacs.base.swing.progress.impl;

import com.renvorio.pacs.base.swing.progress.IActivityIndicator;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * A kind of factory for generating <code>{@link IActivityDisplayContainer}</code> instances.
 * <br/>
 * This is a singleton class which keeps track of already requested instances in order to recycle them.
 * When none is registered yet, a new instance is generated.
 * <br/>
 * This Factory will also take care that any <code>ActivityDisplayContainer</code> will be removed from
 * the internal list when it is empty (no more displays) and therefore can be garbage collected.
 *
 */
class ActivityDisplayContainerFactory {
    /**
     * A single shared instance, created lazily under the class lock.
     */
    private static ActivityDisplayContainerFactory instance = null;

    /**
     * Keyed by the root pane of each client, so all components under one root pane share one
     * container.
     */
    private Map<JRootPane, IActivityDisplayContainer> map = new HashMap<JRootPane, IActivityDisplayContainer>();
    private ActivityDisplayContainerListener adContainerListener;

    private ActivityDisplayContainerFactory () {
        this.adContainerListener = new InternalADContainerListener();
    }

    /**
     * @return
     * 		the singleton {@link ActivityDisplayContainerFactory} instance.
     */
    public static synchronized ActivityDisplayContainerFactory getInstance () {
        if( instance == null ) {
            instance = new ActivityDisplayContainerFactory();
        }

        return instance;
    }

    /**
     * @param parent
     * 		the parent component.
     * @param mode
     * 		the display mode {@link IActivityIndicator.DisplayMode#LAYER LAYER} or {@link IActivityIndicator.DisplayMode#DIALOG DIALOG}.
     * @return
     * 		the {@link IActivityDisplayContainer} for the supplied <code>parent</code>.
     * 		<br/>If an instance fitting the specified parameters exists it will be returned, otherwise a new alternative will be generated.
     *
     * @see ActivityDisplayContainerFactory
     */
    public synchronized IActivityDisplayContainer getActivityDisplayContainer ( Component parent, IActivityIndicator.DisplayMode mode ) {
        // The lookup uses the root pane of the parent component, the same key entries are stored
        // under, so all components under one root pane share one container.
        IActivityDisplayContainer adc = map.get( SwingUtilities.getRootPane( parent ) );
        // A container found here is returned whatever mode is asked for; the mode only counts on
        // creation.
        if( adc == null ) {
            adc = createActivityDisplayContainer( parent, mode );
        }

        return adc;
    }

    /**
     * @param parent
     * 		the parent component.
     * @return
     * 		whether this factory has a <code>IActivityDisplayContainer</code> instance that belongs to <code>parent</code>.
     * 		<br/><code>true</code> = found<br/><code>false</code> = none
     *
     * @see #getActivityDisplayContainer(Component, IActivityIndicator.DisplayMode)
     */
    public synchronized boolean hasActivityDisplayContainer ( Component parent ) {
        return map.containsKey( parent );
    }

    private IActivityDisplayContainer createActivityDisplayContainer ( Component parent, IActivityIndicator.DisplayMode mode ) {
        IActivityDisplayContainer adc = null;
        if( IActivityIndicator.DisplayMode.DIALOG.equals( mode ) ) {
            adc = new DialogActivityDisplayContainer( parent );
        } else {
            adc = new LayeredActivityDisplayContainer( parent );
        }

        adc.addActivityDisplayContainerListener( adContainerListener );
        // A null root pane is a valid HashMap key, so clients not yet in a window share one entry.
        map.put( adc.getRootPane(), adc );

        return adc;
    }

    private void removeActivityDisplayContainer ( IActivityDisplayContainer adContainer ) {
        if( adContainer != null ) {
            JRootPane client = adContainer.getRootPane();

            // Containers with a null root pane keep this listener and stay in the map even once
            // they are empty.
            if( client != null ) {
                adContainer.removeActivityDisplayContainerListener( adContainerListener );
                map.remove( client );
            }
        }
    }

    private class InternalADContainerListener implements ActivityDisplayContainerListener {

        @Override
        public void activityDisplayAdded ( IActivityDisplayContainer source, ActivityDisplay display ) {
        }

        @Override
        public void activityDisplayRemoved ( IActivityDisplayContainer source, ActivityDisplay display ) {
            // The container is dropped once its last display is gone, so the next request for that
            // root pane builds a new one.
            if( source.getActivityDisplayCount() == 0 ) {
                removeActivityDisplayContainer( source );
            }
        }
    }
}
