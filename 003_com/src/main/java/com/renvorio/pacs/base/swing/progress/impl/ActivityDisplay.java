/*
 * A Swing panel that shows one activity as a busy animation, a text line and an exit button, and
 * redraws itself from an ActivityState it listens to. The constructor takes the given state or
 * creates a new one, registers its listener, then builds, fills and lays out the components in
 * that order. On every state change the refresh is wrapped in a Runnable for EventUtil.invoke; the
 * refresh copies the text into the label and turns the animation on or off depending on whether
 * the JobState is running. Pressing the exit button hides every display of the container that was
 * assigned through setActivityDisplayContainer.
 */
package com.renvorio.pacs.base.swing.progress.impl;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.busylabel.JXBusyLabel;
import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.base.swing.icon.PIconFactory;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.data.shared.JobState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

class ActivityDisplay extends JPanel {

    /**
     * Unscaled icon height. It is used to load the exit icon and, after getScaledInt, to size that
     * icon in ExitAction.
     */
    private static final int DEFAULT_ICON_HEIGHT = 10;

    /**
     * Loaded once and shared by all displays; each ExitAction asks it for a version scaled to the
     * factory-scaled height.
     */
    private final static PIcon ICON_EXIT = PIconFactory.createFixedSizeIconFactory ( false, DEFAULT_ICON_HEIGHT )
        .loadIcon ( ActivityDisplay.class, "exit.svg" );

    private final static Color BORDER_COLOR = new Color ( 75, 75, 75 );

    /**
     * Edge length handed to GUI.getScaledDiagnosticDimension for the busy label.
     */
    protected static final int BUSY_SIZE = 32;

    /**
     * May be null. Every use checks for null, and without it fonts and sizes keep their defaults.
     */
    private final IComponentFactory componentFactory;
    private ActivityState activityState;
    /**
     * Set by the container when this display is added and cleared when it is removed; while it is
     * null the exit button does nothing.
     */
    private IActivityDisplayContainer dispContainer;

    private ActivityStateListener stateListener;

    /**
     * The text last pushed into textLabel. initComponents compares against it, so the label is
     * only reset when the text really changes; Objects.equals makes the null case work as well.
     */
    private String lastText = null;

    // Components
    protected JButton exitBtn;
    private JXBusyLabel iconLabel;
    protected JLabel textLabel;

    protected Border displayBorder;

    // no activity state given
    ActivityDisplay ( IComponentFactory componentFactory ) {
        // Passing null makes the other constructor create a fresh ActivityState that starts as
        // STARTED with no text.
        this ( componentFactory, null );
    }

    ActivityDisplay ( IComponentFactory componentFactory, ActivityState state ) {
        this.componentFactory = componentFactory;
        stateListener = new InternalActivityStateListener();

        // Default state?
        activityState = state != null ? state : new ActivityState();
        // A state passed in may drive several displays, and each display registers its own
        // listener instance, so the duplicate check in ActivityState does not drop any of them.
        activityState.addActivityStateListener( stateListener );

        // Compose body
        createComponents();
        // Order matters: createComponents must come first, because initComponents writes textLabel
        // and installLayout reads exitBtn, iconLabel and textLabel. Subclasses overriding these
        // protected methods must keep that order.
        initComponents();
        installLayout();
    }

    /**
     * @return
     * 		the current {@link ActivityState}.
     */
    public ActivityState getActivityState () {
        return activityState;
    }

    /**
     * @return
     * 		the parent {@link IActivityDisplayContainer} of the activity display.
     */
    public IActivityDisplayContainer getActivityDisplayContainer () {
        return dispContainer;
    }

    /**
     * @param dispContainer
     * 		the {@link IActivityDisplayContainer} to set.
     */
    protected void setActivityDisplayContainer ( IActivityDisplayContainer dispContainer ) {
        // The container calls this with itself when the display is added and with null when it is
        // removed.
        this.dispContainer = dispContainer;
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
        // Hiding the button changes the size of the top row, so revalidate lays the panel out
        // again.
        exitBtn.setVisible( hideable );
        revalidate();
    }

    protected void createComponents () {
        // A dark line border with a 5-pixel inset; installLayout applies it to the panel.
        displayBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder( BORDER_COLOR ),
            BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

        // Buttons
        exitBtn = createExitButton();

        // Labels
        iconLabel = createBusyIconLabel();
        textLabel = createTextLabel();

    }

    protected void installLayout () {
        // Fix the exit button size to its icon plus a small margin
        if( exitBtn.getIcon() != null ) {
            // Only the width is read and is used for both sides, e.g. a 10-pixel wide icon gives a
            // fixed 14x14 button.
            int iconSize = exitBtn.getIcon().getIconWidth();
            Dimension size = new Dimension( iconSize + 4, iconSize + 4 );
            exitBtn.setMaximumSize( size );
            exitBtn.setMinimumSize( size );
            exitBtn.setPreferredSize( size );
        }

        // Batch of components is composed into several BoxLayouts and compounded here:
        setLayout( new BorderLayout() );
        setBorder( displayBorder );

        Box box = Box.createHorizontalBox();
        // The glue takes up the free space, which pushes the exit button to the right edge of the
        // top row.
        box.add( Box.createHorizontalGlue() );
        box.add( exitBtn );
        exitBtn.setAlignmentX( JButton.RIGHT_ALIGNMENT );
        add( box, BorderLayout.NORTH );

        box = Box.createVerticalBox();
        box.add( iconLabel );
        // The strut keeps 10 pixels between the busy icon in the centre and the text in the south
        // row.
        box.add( Box.createVerticalStrut( 10 ) );

        iconLabel.setAlignmentX( JLabel.CENTER_ALIGNMENT );
        add( box, BorderLayout.CENTER );

        box = Box.createVerticalBox();
        box.add( textLabel );
        textLabel.setAlignmentX( JLabel.CENTER_ALIGNMENT );
        add( box, BorderLayout.SOUTH );
    }

    /**
     * Runs at construction and again on every state change through updateDisplayInt, so it must
     * only sync the text and must not create anything.
     */
    protected void initComponents () {
        // Additional settings
        String text = activityState.getText();
        if( !Objects.equals( text, lastText ) ) {
            lastText = text;
            textLabel.setText( text );
        }
    }

    protected JXBusyLabel createBusyIconLabel() {
        // Create busy indicator
        Dimension d = GUI.getScaledDiagnosticDimension(BUSY_SIZE, BUSY_SIZE);

        JXBusyLabel label = new JXBusyLabel(d);
        if (componentFactory != null) {
            componentFactory.scaleFont(label);
        }
        return label;
    }

    private JLabel createTextLabel() {
        JLabel label = new JLabel();
        if (componentFactory != null) {
            componentFactory.scaleFont(label);
        }
        return label;
    }

    private JButton createExitButton() {
        JButton btn = new JButton( new ExitAction() );
        if (componentFactory != null) {
            componentFactory.scaleFont(btn);
        }
        return btn;
    }

    /**
     * Set up an action listener to be triggered by clicking the exit button.
     *
     * @param listener
     * 		the listener to add to the exit button.
     */
    void addHideListener ( ActionListener listener ) {
        exitBtn.addActionListener( listener );
    }

    /**
     * ActivityState notifies on the thread that called setState or setText, so the Swing work is
     * wrapped in a Runnable and handed to EventUtil.invoke.
     */
    private void updateDisplay () {
        EventUtil.invoke( new Runnable() {

            @Override
            public void run () {
                updateDisplayInt();
            }
        } );
    }

    private void updateDisplayInt () {
        initComponents();
        updateIconAnimation();
    }

    /**
     * getState is never null, because ActivityState turns a null start state into STARTED and
     * ignores null in setState. A running state animates the label; any other state stops it.
     */
    private void updateIconAnimation () {
        JobState state = activityState.getState();
        if( state.isRunning() ) {
            iconLabel.setBusy( true );
        } else {
            iconLabel.setBusy( false );
        }
    }

    /**
     * Returns the value unchanged when there is no factory.
     */
    private int getScaledInt ( int value ) {
        if( componentFactory == null ) {
            return value;
        }

        return componentFactory.scaleInt( value );
    }

    private class InternalActivityStateListener implements ActivityStateListener {

        @Override
        public void activityStateChanged ( ActivityState state ) {
            updateDisplay();
        }
    }

    /**
     * The button has no name and only the scaled exit icon. Listeners added through
     * addHideListener sit on the same button and run alongside this action.
     */
    private class ExitAction extends AbstractAction {

        public ExitAction () {
            super( null, ICON_EXIT.scaleToHeight( getScaledInt( DEFAULT_ICON_HEIGHT ) ) );
        }

        @Override
        public void actionPerformed ( ActionEvent aE ) {
            // Hides every display in the container, not only this one, without removing any of
            // them from it.
            if( dispContainer != null ) {
                for( ActivityDisplay ad : dispContainer.getActivityDisplays() ) {
                    ad.setVisible( false );
                }
            }
        }
    }
}
