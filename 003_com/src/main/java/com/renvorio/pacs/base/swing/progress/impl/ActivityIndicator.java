package com.renvorio.pacs.base.swing.progress.impl;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.progress.IActivityIndicator;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.data.shared.JobState;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.Arrays;

/**
 * Drives a fixed group of displays in one shared container; every setter fans out to all of them.
 */
public class ActivityIndicator implements IActivityIndicator {
    protected final IComponentFactory componentFactory;
    private IActivityDisplayContainer adc;
    protected ActivityDisplay[] displays;

    /**
     * Creates an <code>ActivityIndicator</code> object instance.
     *
     * @param parent
     * 		the parent component.
     * @param componentFactory
     * 		<b>optional:set to <code>null</code> to disable</b> The {@link IComponentFactory} to use for scaling the fonts.
     * 		Without it the components keep their default fonts and sizes.
     * @param nDisplays
     * 		the number of {@link #displays} to generate for this <code>ActivityIndicator</code>.
     * @param mode
     * 		the {@link DisplayMode LAYER} style (default) or a separate {@link DisplayMode DIALOG}.
     */
    public ActivityIndicator ( Component parent, IComponentFactory componentFactory, int nDisplays, IActivityIndicator.DisplayMode mode ) {
        this.componentFactory = componentFactory;

        // The container may already hold displays from other indicators on the same root pane;
        // they are then laid out side by side.
        adc = ActivityDisplayContainerFactory.getInstance().getActivityDisplayContainer( parent, mode );

        // All Displays grouped together
        displays = new ActivityDisplay[nDisplays];
        for( int i = 0; i < nDisplays; i++ )
            displays[i] = createDisplay();

        adc.addActivityDisplays( Arrays.asList( displays ) );
    }

    /**
     * Sets the current activity state of this display.
     * <br/>
     * The activity state denotes the kind of icon being displayed, while
     * the only way to control the icon is its state.
     *
     * @param state
     * 		the current {@link JobState}.
     */
    @Override
    public void setState ( JobState state ) {
        // Like show or close this checks displays, so after close it does nothing.
        if( displays != null ) {
            for( ActivityDisplay disp : displays )
                disp.getActivityState().setState( state );
        }
    }

    /**
     * Sets the currently displayed text.
     *
     * @param text
     * 		the text to display.
     */
    @Override
    public void setText ( String text ) {
        if( displays != null ) {
            for( ActivityDisplay disp : displays )
                disp.getActivityState().setText( text );
        }
    }

    /**
     * Brings up the display.
     */
    @Override
    public void show () {
        // The displays array is read on the event thread, so a close that runs first leaves the
        // later show with nothing to reveal.
        EventUtil.invoke( new Runnable() {
            @Override
            public void run () {
                if( displays != null ) {
                    for( ActivityDisplay disp : displays ) {
                        disp.setVisible( true );
                    }
                }
            }
        } );
    }

    /**
     * Closes the display.
     */
    @Override
    public void close () {
        if( displays != null ) {
            // FINISHED is set first so the busy animation stops before the displays are removed;
            // nulling the array makes a second close do nothing.
            setState( JobState.FINISHED );
            adc.removeActivityDisplays( Arrays.asList( displays ) );
            displays = null;
        }
    }

    /**
     * Sets whether this display is hideable or not.
     * <br/>
     * Hideability decides whether the exit button is shown or not.
     * By default a new <code>{@link ActivityDisplay}</code> is hideable.
     *
     * @param hideable
     * 		whether the exit button is shown.
     */
    public void setHideable ( boolean hideable ) {
        EventUtil.invoke( new Runnable() {
            @Override
            public void run () {
                if( displays != null ) {
                    for( ActivityDisplay disp : displays ) {
                        // hideable is captured by the anonymous class, so it must stay effectively
                        // final.
                        disp.setHideable( hideable );
                    }
                }
            }
        } );
    }

    /**
     * Set up an action listener to be triggered by clicking the exit button.
     *
     * @param listener
     * 		the listener to add to the exit buttons.
     */
    public void addHideListener ( ActionListener listener ) {
        if( displays != null ) {
            for( ActivityDisplay disp : displays ) {
                disp.addHideListener( listener );
            }
        }
    }

    /**
     * Override to return different <code>{@link ActivityDisplay}</code>-subclasses. At the time
     * of invocation, the {@link #componentFactory} is already initialized.
     *
     * @return
     * 		the {@link ActivityDisplay} created.
     */
    protected ActivityDisplay createDisplay () {
        return new ActivityDisplay( componentFactory );
    }
}
