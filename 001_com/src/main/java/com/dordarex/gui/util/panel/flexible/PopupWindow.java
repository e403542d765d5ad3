/*
 * A borderless, non-modal Swing dialog owned by either a dialog or a frame, used as the window
 * that carries a popup. Its toString names the first component of its content pane and falls back
 * to the default JDialog text when the content pane is empty.
 */
package com.dordarex.gui.util.panel.flexible;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

//-------------------------------------------------------------------------------------------

class PopupWindow extends JDialog
{
//-------------------------------------------------------------------------------------------
// C o n s t r u c t o r
//-------------------------------------------------------------------------------------------

    PopupWindow(Dialog parent)
    {
        // The false argument makes the dialog non-modal, so showing it does not block input to its
        // owner.
        super(parent, false);
        setUndecorated(true);
    }

//-------------------------------------------------------------------------------------------

    PopupWindow(Frame parent)
    {
        super(parent, false);
        setUndecorated(true);
    }

//-------------------------------------------------------------------------------------------

    public String toString()
    {
        Container c = getContentPane();

        // An empty content pane has no component 0, so the default text is used instead.
        if (c.getComponentCount()<=0)
        {
            return super.toString();
        }

        return "PopupWindow of "+c.getComponent(0).toString();
    }

//-------------------------------------------------------------------------------------------
}
