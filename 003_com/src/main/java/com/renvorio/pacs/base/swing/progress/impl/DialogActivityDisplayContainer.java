/*
 * Puts each ActivityDisplay into its own undecorated, non-modal JDialog owned by the client's
 * frame, and spreads the dialogs side by side in equal columns over the client's centre.
 * addActivityDisplays and removeActivityDisplays first change the display list, then
 * updateContainer, run through EventUtil.invokeSynchronous, shows and places the dialog of every
 * listed display and disposes dialogs whose display is gone; only after that are container
 * listeners told. A ResizeListener on the client and its window moves the dialogs along and shows
 * or hides them with the client, and a DialogListener lays them out again when a dialog is
 * resized.
 */
package com.renvorio.pacs.base.swing.progress.impl;

import com.renvorio.pacs.base.swing.util.EventUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

class DialogActivityDisplayContainer implements IActivityDisplayContainer {

    /**
     * The client's root pane at construction; ActivityDisplayContainerFactory uses it as the key
     * for this container.
     */
    private JRootPane rootPane;

    // Peer
    private Component client;

    /**
     * The position in this list gives a display its column, from left to right.
     */
    private List<ActivityDisplay> displays;

    /**
     * Entries for removed displays stay here until updateContainer disposes their dialogs and
     * drops them.
     */
    private Map<ActivityDisplay, JDialog> displaysToDlgs;

    // Listeners
    private Collection<ActivityDisplayContainerListener> listener;
    private ResizeListener resizeListener;
    private final DialogListener dialogListener;

    protected DialogActivityDisplayContainer ( Component client ) {
        // Only checked when assertions are enabled.
        assert client != null : "client component is null!";

        this.client = client;
        rootPane = SwingUtilities.getRootPane( client );
        displays = new ArrayList<ActivityDisplay>();
        displaysToDlgs = new HashMap<ActivityDisplay, JDialog>();

        resizeListener = new ResizeListener();
        dialogListener = new DialogListener();
        listener = new ArrayList<ActivityDisplayContainerListener>();
        // The client's window is looked up once, here, when the resize listener is attached.
        installListeners();
    }

    @Override
    public int getActivityDisplayCount () {
        return displays.size();
    }

    @Override
    public ActivityDisplay getActivityDisplay ( int index ) throws IllegalArgumentException {
        // A bad index shows up as the list's IndexOutOfBoundsException.
        return displays.get( index );
    }

    @Override
    public Iterable<ActivityDisplay> getActivityDisplays () {
        // The live list itself, which ExitAction iterates to hide every display.
        return displays;
    }

    @Override
    public Component getClient () {
        return client;
    }

    @Override
    public JRootPane getRootPane () {
        return rootPane;
    }

    @Override
    public synchronized void addActivityDisplays ( Collection<ActivityDisplay> displays ) {
        assert displays != null : "param displays is null!";

        // An empty collection changes nothing and fires no event.
        if( !displays.isEmpty() ) {
            // Add them
            this.displays.addAll( displays );
            for( ActivityDisplay display : displays ) {
                display.setActivityDisplayContainer( this );
                // Each dialog is created before updateContainer, so that call places and shows it.
                displaysToDlgs.put( display, createDialogForDisplay( display ) );
            }

            // Dialogs are updated before any added event is fired, as IActivityDisplayContainer
            // requires.
            updateContainer();

            // Fire the event
            for( ActivityDisplay display : displays ) {
                fireActivityDisplayAdded( display );
            }
        }
    }

    @Override
    public synchronized void removeActivityDisplays ( Collection<ActivityDisplay> displays ) {
        assert displays != null : "param displays is null!";

        // Nothing happens when the container is already empty, and displays that do not belong to
        // this container are skipped.
        if( !this.displays.isEmpty() ) {
            // Collect the removed ones for the "delayed" message
            final List<ActivityDisplay> removedDisplays = new ArrayList<ActivityDisplay>();
            // Remove them
            for( ActivityDisplay display : displays ) {
                if( this.displays.contains( display ) ) {
                    display.setActivityDisplayContainer( null );
                    removedDisplays.add( display );
                }
            }

            // The displays leave the list first; updateContainer then disposes their dialogs
            // because they are no longer listed.
            this.displays.removeAll( removedDisplays );
            updateContainer();

            // Firing last lets the factory see a count of zero and drop this container from its
            // map.
            for( ActivityDisplay display : removedDisplays ) {
                fireActivityDisplayRemoved( display );
            }
        }
    }

    @Override
    public void addActivityDisplayContainerListener ( ActivityDisplayContainerListener l ) {
        if( l != null && !listener.contains( l ) ) {
            listener.add( l );
        }
    }

    @Override
    public void removeActivityDisplayContainerListener ( ActivityDisplayContainerListener l ) {
        if( l != null && listener.contains( l ) ) {
            listener.remove( l );
        }
    }

    @Override
    protected void finalize () throws Throwable {
        uninstallListeners();
        super.finalize();
    }

    private void installListeners () {
        Window clientWindow = SwingUtilities.windowForComponent( client );

        // Add listener
        client.addComponentListener( resizeListener );
        if( clientWindow != null ) {
            clientWindow.addComponentListener( resizeListener );
        }
    }

    private void uninstallListeners () {
        Window clientWindow = SwingUtilities.windowForComponent( client );

        client.removeComponentListener( resizeListener );
        if( clientWindow != null ) {
            clientWindow.removeComponentListener( resizeListener );
        }
    }

    private void updateContainer () {
        try {
            // Exceptions thrown here are swallowed, so the dialogs may be left partly updated.
            EventUtil.invokeSynchronous( new Runnable() {

                @Override
                public void run () {
                    // Will contain the displays for which we want to remove the dialogs
                    List<ActivityDisplay> toRemove = new ArrayList<ActivityDisplay>();
                    // Update dialogs
                    for( Map.Entry<ActivityDisplay, JDialog> me : displaysToDlgs.entrySet() ) {
                        ActivityDisplay display = me.getKey();
                        JDialog dlg = me.getValue();
                        // Every listed display is placed again, so a change in count re-lays out
                        // all columns; e.g. going from two to three displays narrows each column
                        // from a half to a third of the client width.
                        if( displays.contains( display ) ) {
                            updateLocationAndSize( display );
                            dlg.setVisible( true );
                        } else {
                            toRemove.add( display );
                            dlg.setVisible( false );
                            dlg.dispose();
                        }
                    }

                    // Now remove displays and dialogs who must be removed
                    for( ActivityDisplay display : toRemove ) {
                        // Removal happens after the loop, because removing from the map while
                        // iterating its entrySet would throw ConcurrentModificationException.
                        JDialog dlg = displaysToDlgs.remove( display );
                        dlg.removeComponentListener( dialogListener );
                    }
                }
            } );
        } catch( Exception e ) {
        }
    }

    private JDialog createDialogForDisplay ( ActivityDisplay display ) {
        assert display != null : "Activity Display is null!";
        // false makes the dialog non-modal, so the client stays usable while the dialog is shown.
        JDialog dlg = new JDialog( JOptionPane.getFrameForComponent( client ), false );

        dlg.setResizable( false );
        dlg.setUndecorated( true );
        dlg.getContentPane().setLayout( new BorderLayout() );
        dlg.getContentPane().add( display, BorderLayout.CENTER );
        // If the dialog's size changes, all dialogs are laid out again.
        dlg.addComponentListener( dialogListener );

        return dlg;
    }

    private void updateDisplayLocationsAndSize () {
        for( ActivityDisplay display : displays ) {
            updateLocationAndSize( display );
        }
    }

    private void updateDisplayVisibility ( boolean visible ) {
        for( ActivityDisplay display : displays ) {
            updateVisibility( display, visible );
        }
    }

    /**
     * Example: client bounds (0,0,600,400), two displays, preferred size 100x80. colWidth is 300,
     * y is 200-40=160, and for index 1 x is 0+300+150-50=400. The point is converted from the
     * client parent's coordinates into the owner's, then shifted by the owner's location to get
     * the dialog's position.
     */
    private void updateLocationAndSize ( ActivityDisplay display ) {
        JDialog dlg = displaysToDlgs.get( display );
        int totalCount = displays.size();
        int index = displays.indexOf( display );
        Rectangle rt = client.getBounds();

        int prefWidth = dlg.getPreferredSize().width;
        int prefHeight = dlg.getPreferredSize().height;

        // totalCount is at least 1 here, because callers only pass displays that are in the list.
        int colWidth = rt.width / totalCount;
        int y = rt.y + rt.height / 2 - prefHeight / 2;
        int x = rt.x + index * colWidth + colWidth / 2 - prefWidth / 2;

        Point p = SwingUtilities.convertPoint( client.getParent(), x, y, dlg.getOwner() );
        p.x += dlg.getOwner().getLocation().x;
        p.y += dlg.getOwner().getLocation().y;

        // Adjust Location and size
        dlg.setBounds( p.x, p.y, prefWidth, prefHeight );
        dlg.invalidate();
        dlg.validate();
        dlg.repaint();
    }

    private void updateVisibility ( ActivityDisplay display, boolean visible ) {
        JDialog dlg = displaysToDlgs.get( display );
        dlg.setVisible( visible );
    }

    private void fireActivityDisplayAdded ( ActivityDisplay display ) {
        for( ActivityDisplayContainerListener l : listener ) {
            l.activityDisplayAdded( this, display );
        }
    }

    private void fireActivityDisplayRemoved ( ActivityDisplay display ) {
        // The copy lets a listener remove itself during notification, as the factory does when the
        // count reaches zero.
        ArrayList<ActivityDisplayContainerListener> toNotify = new ArrayList<>( listener );

        for( ActivityDisplayContainerListener l : toNotify ) {
            l.activityDisplayRemoved( this, display );
        }
    }

    /**
     * Registered on both the client and its window, so moving or resizing either one repositions
     * the dialogs.
     */
    private class ResizeListener extends ComponentAdapter {

        @Override
        public void componentResized ( ComponentEvent cE ) {
            updateDisplayLocationsAndSize();
        }

        @Override
        public void componentMoved ( ComponentEvent cE ) {
            updateDisplayLocationsAndSize();
        }

        @Override
        public void componentShown ( ComponentEvent e ) {
            // Shows or hides every listed dialog together with the client.
            updateDisplayVisibility( true );
        }

        @Override
        public void componentHidden ( ComponentEvent e ) {
            updateDisplayVisibility( false );
        }
    }

    private class DialogListener extends ComponentAdapter {

        @Override
        public void componentResized ( ComponentEvent e ) {
            // Re-lays out all dialogs, since a changed preferred size moves the centred positions.
            updateDisplayLocationsAndSize();
        }
    }
}
