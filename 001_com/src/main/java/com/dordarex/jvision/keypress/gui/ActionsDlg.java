/*
 * Shows an ActionTreePanel in a standard dialog 720 pixels wide and 80% as high as its parent.
 * Global and plugin ShortcutBlocks are taken from KeypressRegistry and handed to the panel, which
 * edits them in place. OK passes those same objects and the gesture checkbox state to
 * modifyShortcuts, but only when the panel reports a change. Reset asks for confirmation and
 * resets the registry itself; Cancel just hides the dialog.
 */
package com.dordarex.jvision.keypress.gui;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.security.permission.Permissions;
import com.dordarex.gui.dialog.StandardDialog;
import com.dordarex.jvision.keypress.KeypressRegistry;
import com.dordarex.jvision.keypress.ShortcutBlock;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.util.message.Message;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * This dialog shows all actions together with their configured shortcuts.
 * <p/>
 * The user can change the shortcuts using the dialog itself if she or he has the permissions for that.
 */
public class ActionsDlg extends StandardDialog
{
    private KeypressRegistry actionManager = KeypressRegistry.getInstance();
    private ActionTreePanel actionTreePanel;
    private ShortcutBlock globalShortcuts;
    private Map<PluginName, ShortcutBlock> pluginShortcuts;

    /**
     * Creates a new dialog for changing the shortcuts of Core and Plugin actions.
     *
     * @param parent the parent to this dialog
     */
    public ActionsDlg(final JFrame parent)
    {
        super(parent, Messages.getString("ACTIONS_ACTIONSDLG_TITLE"));

        disableDisposeOnPatientChange();

        globalShortcuts = actionManager.getCopyOfGlobalShortcuts();
        pluginShortcuts = actionManager.getCopyOfPluginShortcuts();

        actionTreePanel = new ActionTreePanel(
                globalShortcuts,
                pluginShortcuts,
                actionManager.getGestureBindings(),
                actionManager.useGestures(),
                ComponentFactory.instance,
                false);

        // Without edit permission only Cancel is offered, so nothing done in the panel can reach
        // the registry.
        if (Permissions.getInstance().isAllowed("ImageArea/AllowToEditShortCuts"))
        {
            addOKButton(new OKAction());
            addButton(new ResetAction());
        }
        addCancelButton(new CancelAction());

        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(actionTreePanel, BorderLayout.CENTER);

        float heightFraction = 0.8f;
        int preferredWidth = 720;
        // For example, a parent 1000 pixels high gives a dialog 800 pixels high.
        Dimension size = new Dimension(preferredWidth, (int) (getParent().getHeight() * heightFraction));
        setPreferredSize(size);

        setContent(contentPane);
        pack();
        initLocation();
    }

    private class OKAction extends AbstractAction
    {

        public OKAction()
        {
            super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("ActionsDlg.ApplyTT"));
        }

        public void actionPerformed(final ActionEvent e)
        {
            if (actionTreePanel.wasModified())
            {
                // Passes back the same block objects the panel edited, together with the current
                // checkbox value.
                actionManager.modifyShortcuts(globalShortcuts, pluginShortcuts, actionTreePanel.isUseGesturesChecked());
            }
            setVisible(false);
        }
    }

    private class ResetAction extends AbstractAction
    {

        public ResetAction()
        {
            super(null, IAIconFactory.DEFAULT_FACTORY.loadIcon(ActionsDlg.class, "reset.svg"));
            super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("ActionsDlg.ResetTT"));
        }

        /**
         * Resets through the registry rather than the blocks held here, then closes without
         * applying any edits pending in the panel.
         */
        public void actionPerformed(final ActionEvent e)
        {
            int result = Message.yesNo(Messages.getString("ActionsDlg.ResetUserQuestion"));

            // 1 is the "no" answer
            if (result == 1)
            {
                return;
            }
            KeypressRegistry.getInstance().reset();
            setVisible(false);
        }
    }

    private class CancelAction extends AbstractAction
    {

        public CancelAction()
        {
            super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("Cancel"));
        }

        public void actionPerformed(final ActionEvent e)
        {
            setVisible(false);
        }
    }

}
