/*
 * Action that moves the current display out of its screen into a floating dialog and later puts it
 * back. perform first reattaches any display detached earlier. Then, if the current display has
 * data, it has the screen swap in a placeholder and shows the display in a dialog at a remembered
 * position. Closing the dialog saves its bounds to configuration and reattaches the display in
 * place of the placeholder. detachedDisplay, placeHolder and detachedDialog are set together on
 * detach and cleared together on attach, so one instance holds at most one detached display.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.base.util.PersonNameUtilities;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.dordarex.config.LayoutConfig;
import com.dordarex.gui.dialog.ImageAreaDialog;
import com.dordarex.gui.util.GraphicsDeviceInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;

public class DetachDisplay extends AbstractPAction
{
    public static final String ID = "DETACH_DISPLAY";

    private VisDisplay2 detachedDisplay;
    private EmptyVisDisplay2 placeHolder;
    private FloatingDisplayDialog detachedDialog;
    /**
     * Dialog bounds: read from configuration in the constructor, applied on each detach, and
     * replaced by the dialog's bounds when it is closed.
     */
    private Rectangle position;

    public DetachDisplay ()
    {
        super ("detachDisplay.svg");
        // The stored value is expected as "x;y;width;height".
        final String s = Config.impaxee.workstation.DetachedWindowPosition.get();
        final String[] parts = s.split (";");

        // Anything other than exactly four parts falls back to a 500 by 500 rectangle at the
        // origin.
        if (parts.length == 4)
        {
            try
            {
                position = new Rectangle ();
                position.x = Integer.parseInt (parts[0]);
                position.y = Integer.parseInt (parts[1]);
                position.width = Integer.parseInt (parts[2]);
                position.height = Integer.parseInt (parts[3]);
                // The saved bounds are kept only if their top-left corner lies inside one of the
                // configured screens. A corner outside every screen throws below and falls back to
                // the default.
                boolean inside = false;
                for (final GraphicsDeviceInfo.RasterScreen screen : LayoutConfig.getInstance ().getScreens ())
                {
                    if (screen.bounds.contains (position.x, position.y))
                    {
                        inside = true;
                    }
                }

                if (!inside)
                {
                    throw new IllegalArgumentException ();
                }
            }

            catch (final Exception e)
            {
                // Reached on a non-numeric part or an off-screen corner. position may already be
                // partly filled at this point, so it is replaced as a whole.
                position = new Rectangle (0, 0, 500, 500);
            }
        }
        else
        {
            position = new Rectangle (0, 0, 500, 500);
        }
    }

    @Override
    public String getCaption ()
    {
        return Messages.getString ("DetachDisplay.DetachDisplay"); //$NON-NLS-1$
    }

    @Override
    public String getGroupName ()
    {
        return AbstractPAction.GENERAL_GROUP;
    }

    @Override
    public String getID ()
    {
        return ID;
    }

    @Override
    public String getToolTipText ()
    {
        return Messages.getString ("DetachDisplay.DetachDisplayDescription"); //$NON-NLS-1$
    }

    @Override
    public boolean perform (final Component uiComponent)
    {
        // Listeners are notified even when the action then does nothing.
        notifyActionPerformed ();
        final VisDisplay2 vd2 = AbstractPDataAction.getCurrentDisplay ();

        if (vd2 == null || vd2.getScreen () == null)
        {
            return false;
        }

        // Any earlier detach is undone first, so its placeholder is restored before a new one is
        // made. When the current display is that placeholder, it has no data, so this reattach is
        // the action's only effect.
        closeDetached ();

        if (vd2.hasData ())
        {
            detachDisplay (vd2);
            return true;
        }
        else
        {
            return false;
        }
    }

    private void detachDisplay (final VisDisplay2 vd2)
    {
        // The screen puts a placeholder where the display was and returns it; attachDisplay needs
        // it to swap back.
        placeHolder = vd2.getScreen ().detachDisplay (vd2);
        detachedDisplay = vd2;
        detachedDialog = new FloatingDisplayDialog (vd2);
        detachedDialog.setBounds (position);
        detachedDialog.setVisible (true);
    }

    public void closeDetached ()
    {
        // Both fields are set only while a detach is active; otherwise this does nothing, so a
        // repeated call has no effect.
        if (detachedDialog != null && detachedDisplay != null)
        {
            detachedDialog.setVisible (false);
            attachDisplay (detachedDisplay);
        }

    }

    /**
     * Has the screen put the detached display back in place of the placeholder, then clears all
     * three detach fields.
     */
    private void attachDisplay (final VisDisplay2 vd2)
    {
        final VisScreen2 screen = detachedDisplay.getScreen ();
        screen.atachDisplay (detachedDisplay, placeHolder);

        detachedDisplay = null;
        placeHolder = null;
        detachedDialog = null;
    }

    private String getPatientName (final IPatientRepresentation pat)
    {
        // Builds a short readable name from the DICOM PatientName of the display's patient; it
        // becomes the dialog title.
        final PersonName pn = new PersonName (pat.getPatientData ().getDicomObject ().getString (Tag.PatientName), true);
        return PersonNameUtilities.personNameToHRReverseShort (pn);

    }

    private class FloatingDisplayDialog extends ImageAreaDialog implements WindowListener
    {

        private VisDisplay2 vd2;

        public FloatingDisplayDialog (final VisDisplay2 vd2)
        {
            super (getPatientName (vd2.getData ().getPatientRepresentation ()), false);
            setName (DetachDisplay.ID);
            this.setSize (vd2.getSize ());
            setDefaultCloseOperation (1);
            this.vd2 = vd2;

            setLayout (new BorderLayout (0, 0));
            vd2.setDoubleBuffered (false);
            getRootPane ().setDoubleBuffered (false);
            getContentPane ().setBackground (Color.BLACK);
            getContentPane ().add (vd2, BorderLayout.CENTER);

            // The toolbar travels with the display only if it is visible. Its side follows the
            // ToolBarAlign setting, and any value other than TOP, BOTTOM or LEFT places it on the
            // east side.
            if (vd2.getToolBar ().isVisible ())
            {
                final String orientation = Config.impaxee.jvision.DISPLAY.ToolBarAlign.get ();
                final String layout;
                if (orientation.equals ("TOP"))
                {
                    layout = BorderLayout.NORTH;
                }
                else if (orientation.equals ("BOTTOM"))
                {
                    layout = BorderLayout.SOUTH;
                }
                else if (orientation.equals ("LEFT"))
                {
                    layout = BorderLayout.WEST;
                }
                else
                {
                    layout = BorderLayout.EAST;
                }

                getContentPane ().add (vd2.getToolBar (), layout);
            }

            // Only windowClosing acts; the other window callbacks are empty.
            addWindowListener (this);
        }

        @Override
        public void windowActivated (final WindowEvent e)
        {

        }

        @Override
        public void windowClosed (final WindowEvent e)
        {

        }

        @Override
        public void windowClosing (final WindowEvent e)
        {
            // Saves the bounds in the format the constructor parses, so later detaches by this
            // instance reuse them and a new instance reads them back from configuration.
            position = getBounds ();
            final String s = position.x + ";" + position.y + ";" + position.width + ";" + position.height;
            Config.impaxee.workstation.DetachedWindowPosition.set (s);

            attachDisplay (vd2);
        }

        @Override
        public void windowDeactivated (final WindowEvent e)
        {

        }

        @Override
        public void windowDeiconified (final WindowEvent e)
        {

        }

        @Override
        public void windowIconified (final WindowEvent e)
        {

        }

        @Override
        public void windowOpened (final WindowEvent e)
        {

        }
    }

}
