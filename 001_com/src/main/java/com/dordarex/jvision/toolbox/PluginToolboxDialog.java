/*
 * Provides the undecorated, non-modal window for the plugin toolbox, with minimize and plugin-off
 * buttons laid over the content's top-right corner on the layered pane's drag layer. A resize
 * listener and setVisible reposition the buttons. A ComponentResizer lets the user resize the
 * window, bounded below by its drag insets and, after each pack, by the packed size. The minimize
 * button mirrors the registered hide action, and the off button asks for confirmation before
 * ending the current display's plugin.
 */
package com.dordarex.jvision.toolbox;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionListener;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AnonymousPAction;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIFactory;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.listtext.swingx.controls.ComponentResizer;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.dialog.HideableDialogFactory;
import com.dordarex.gui.util.LocationUtil;
import com.dordarex.jvision.toptoolbar.PluginActions;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Dialog for {@link PluginToolbox}.<br/>
 * Additional Controls:
 * <ul>
 *  <li>Minimize Button</li>
 *  <li>Terminate Plugin Button</li>
 * </ul>
 */
class PluginToolboxDialog extends JDialog {

    /**
     * Kept outside the content pane, so its bounds are set by hand in updateButtonPanelBounds.
     */
    private final JPanel                buttonPanel      = new JPanel(new FlowLayout(FlowLayout.RIGHT, GUI.getScaledDiagnosticInt(5), 0));
    private final ComponentResizer      resizer;
    private final int                   minWidth;
    private final int                   minHeight;

    PluginToolboxDialog(Frame parent) {
        super(parent, false);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder());
        buttonPanel.setOpaque(false);

        // A failure is logged and construction goes on, possibly without the button panel.
        try {
            buttonPanel.add(ActionUIFactory.createUI(new HideToolboxAction()).getComponent());
            buttonPanel.add(ActionUIFactory.createUI(new PluginOffAction()).getComponent());
            rootPane.getLayeredPane().add(buttonPanel, JLayeredPane.DRAG_LAYER);
        } catch (Exception e) {
            ALogger.getLogger(PluginToolboxDialog.class).error("Creating plugin toolbox action buttons failed.", e);
        }

        addComponentListener(new ButtonPanelBoundsUpdater());

        // Must run before the dialog becomes displayable, or Swing throws
        // IllegalComponentStateException; the toolbox packs it only after construction.
        setUndecorated(true);

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(ColorUtils.getSecondary3()), SwingUtilities2.createEmptyBorder(0)));

        resizer = new ComponentResizer();
        resizer.setSizeBoundedByParent(true);

        // The smallest size is the sum of the drag insets, e.g. 5 on each side gives 10x10.
        Insets insets = resizer.getDragInsets();
        minWidth = insets.left + insets.right;
        minHeight = insets.top + insets.bottom;

        resizer.setMinimumSize(new Dimension(minWidth, minHeight));
        resizer.registerComponent(this);

    }

    @Override
    public void setVisible(boolean isVisible) {
        if (isVisible) {
            // Buttons are placed before showing so they appear in the corner at once.
            updateButtonPanelBounds();
        }
        super.setVisible(isVisible);
    }

    @Override
    public void pack() {
        super.pack();

        // After packing, the user cannot shrink the window below its packed size, which is raised
        // to the drag-inset minimum where smaller, e.g. a 300x8 preferred size with a 10x10
        // minimum gives 300x10.
        Dimension minSize = getPreferredSize();
        if (minSize.width < minWidth) {
            minSize.width = minWidth;
        }
        if (minSize.height < minHeight) {
            minSize.height = minHeight;
        }

        resizer.setMinimumSize(minSize);
    }

    /**
     * Places the buttons at the content pane's top-right inside its border. x is the dialog width
     * minus the button width and right inset, and y is the top inset, converted into layered pane
     * coordinates. For a 300-wide dialog, 50-wide buttons and a 1-pixel inset, x is 249.
     */
    void updateButtonPanelBounds() {
        Dimension dialogSize = LocationUtil.getSize(this);
        Dimension buttonSize = LocationUtil.getSize(buttonPanel);
        Insets insets = this.getContentPane().getInsets();

        Point controlPoint = SwingUtilities.convertPoint(this,
                                                         dialogSize.width - buttonSize.width - insets.right,
                                                         insets.top,
                                                         rootPane.getLayeredPane());

        buttonPanel.setBounds(controlPoint.x, controlPoint.y, buttonSize.width, buttonSize.height);
    }

    /**
     * Wraps the registered hide action, forwarding perform, enabled state, caption and tooltip to
     * it. It also listens to that action and re-fires its enabled, selection and content events,
     * so the button follows setDialogHideable.
     */
    private static class HideToolboxAction extends AnonymousPAction implements PActionListener {

        private final PAction delegate;

        HideToolboxAction() {
            super("minimize.svg"); //$NON-NLS-1$
            delegate = PActionRegistry.getAction(HidePluginToolboxAction.ID);
            delegate.addListener(this);
        }

        @Override
        public boolean perform(Component uiComponent) {
            return delegate.perform(uiComponent);
        }

        @Override
        protected boolean isEnabledImpl() {
            return delegate.isEnabled();
        }

        @Override
        public String getCaption() {
            return delegate.getCaption();
        }

        @Override
        public String getToolTipText() {
            return delegate.getToolTipText();
        }

        @Override
        public void enabledStateChanged(boolean newState) {
            fireEnabledChanged();
        }

        @Override
        public void selectionStateChanged(boolean newState) {
            fireSelectionChanged();
        }

        @Override
        public void contentChanged(String text, String tooltip, boolean iconsChanged) {
            fireContentChanged(iconsChanged);
        }

    }

    private static class PluginOffAction extends AnonymousPAction {

        private final PAction delegate;

        PluginOffAction() {
            super("close.svg"); //$NON-NLS-1$
            // Resolved for the current display, so it ends the plugin of whichever display is
            // current.
            delegate = PActionRegistry.getDataAction(PluginActions.PLUGIN_OFF, PDataScope.CurrentDisplay);
        }

        @Override
        public String getCaption() {
            return getToolTipText();
        }

        @Override
        public String getToolTipText() {
            return Messages.getString("PluginToolboxDialog.PluginOffAction.ToolTip");
        }

        @Override
        public boolean perform(Component uiComponent) {
            // The plugin is ended only when the confirmation returns true; otherwise nothing runs
            // and false is returned.
            if (HideableDialogFactory.showConfirmDialog(uiComponent,
                                                        Messages.getString("PluginToolboxDialog.PluginOffAction.Confirmation"),
                                                        Config.impaxee.jvision.DIALOGS.TerminatePluginOnToolboxClose.getKey())) {
                return delegate.perform(uiComponent);
            }

            return false;
        }
    }

    /**
     * Inner class so it can reach this dialog's button layout on each resize.
     */
    private class ButtonPanelBoundsUpdater extends ComponentAdapter {

        @Override
        public void componentResized(ComponentEvent e) {
            updateButtonPanelBounds();
        }

    }

}
