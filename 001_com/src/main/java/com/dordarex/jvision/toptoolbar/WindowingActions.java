/*
 * Provides twelve apply and twelve edit actions for stored windowing slots 0 to 11, bound to F1
 * through F12 and Ctrl+F1 through Ctrl+F12. An apply action reads the slot's center and width from
 * WindowingValuesManager and applies them to the last modified view. An edit action opens that
 * slot's dialog and then writes the values back. Slot 0 doubles as the context sensitive help key:
 * when the config flag is on and the mouse is not over a display, F1 is forwarded to the help
 * action. If the help action is missing, the shared flag is cleared for all later calls.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.swing.util.ComponentUtil;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.ActionNotFoundException;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.image.WindowLevelHelper;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.windowing.WindowingValue;
import com.dordarex.jvision.main.windowing.WindowingValuesManager;
import com.dordarex.jvision.main.windowing.gui.WindowingValuesDlg;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class WindowingActions implements PActionProvider
{

    public static final String APPLY_PREFIX = "APPLY_WINDOWING_";
    public static final String EDIT_PREFIX = "EDIT_WINDOWING_";

    private static final ALogger log = ALogger.getLogger(WindowingActions.class);
    /**
     * Read once from config when the class loads. In the code shown, it is only ever switched off
     * afterwards, through disableContextSensitiveHelp.
     */
    private static boolean isContextSensitiveHelpEnabled = Config.impaxee.jvision.Help.enableShortcutF1.get();

    @Override
    public List<PAction> getActions()
    {
        List<PAction> actions = new ArrayList<>();

        // Bounds are inclusive, giving slots 0 to 11, one for each of the keys F1 to F12.
        for (int i = 0; i <= 11; i++)
        {
            actions.add(new WindowingAction(i));
        }

        for (int i = 0; i <= 11; i++)
        {
            actions.add(new EditWindowAction(i));
        }

        return actions;
    }

    static void disableContextSensitiveHelp()
    {
        isContextSensitiveHelpEnabled = false;
    }

    /**
     * Pads to three digits for message keys and IDs: for example, slot 3 gives 003 and the ID
     * APPLY_WINDOWING_003. Numbers with three or more digits are left as they are.
     */
    public static String formatSlot(int slot)
    {
        return StringUtils.leftPad(Integer.toString(slot), 3, '0');
    }

    private static class WindowingAction extends AbstractPAction
    {
        private int slot;

        public WindowingAction(int slot)
        {
            this.slot = slot;
        }

        @Override
        public String getCaption()
        {
            return Messages.getString("ACTION_MAIN_WINDOWINGVALUES_APPLY_VALUE_" + formatSlot(slot));
        }

        @Override
        public PluginName[] getScopes()
        {
            // Slot 0 can also be used for the context sensitive help (LTA)
            if (slot == 0 && isContextSensitiveHelpEnabled)
            {
                // With help enabled, slot 0 returns the LTA scope plus a null entry instead of the
                // inherited scopes.
                return new PluginName[] { PluginName.LTA, null };
            }
            return super.getScopes();
        }

        @Override
        public KeyShortcut getDefaultShortcut()
        {
            // The key codes F1 to F12 are consecutive, so slot 0 maps to F1 and slot 11 to F12.
            return new KeyShortcut(KeyEvent.VK_F1 + slot);
        }

        @Override
        public String getGroupName()
        {
            return WINDOW_LEVEL_GROUP;
        }

        @Override
        public String getID()
        {
            return APPLY_PREFIX + formatSlot(slot);
        }

        @Override
        public String getToolTipText()
        {
            return Messages.getString("ACTION_MAIN_WINDOWINGVALUES_APPLY_VALUE_DESCRIPTION");
        }

        @Override
        public boolean perform(Component uiComponent)
        {
            // Slot 0 can also be used for the context sensitive help (LTA)
            if (slot == 0 && isContextSensitiveHelpEnabled)
            {
               // Over a display, the help forwarding is skipped and the slot's windowing is
               // applied as usual.
               if ( !isMouseOverDisplay())
               {
                  // Forward to context sensitive help action (LTA), unless mouse is over a display.
                  try
                  {
                      PAction helpAction = PActionRegistry.getAction("CONTEXT_SENSITIVE_HELP");
                      // The help action's result is returned directly; this action notifies no
                      // listeners and applies no windowing.
                      return helpAction.perform(uiComponent);
                  }
                  catch (ActionNotFoundException e)
                  {
                     // After disabling, execution falls through to apply slot 0, and later calls
                     // skip the forwarding and report the inherited scopes.
                     log.warn("No context sensitive help action found, disabling F1 shortcut.");
                     disableContextSensitiveHelp();
                  }
               }
            }

            notifyActionPerformed();

            WindowingValue w = WindowingValuesManager.instance.getWindowingValues().getValue(slot);
            int center = w.getCenter();
            int width = w.getWidth();

            // Center 0 with width 1 counts as an empty slot: nothing is applied and false is
            // returned, after listeners have already been notified.
            if (center == 0 && width == 1)
            {
                return false;
            }

            log.debug("WINDOWINGVALUE " + w);

            // Applies to whichever view was modified last, not to the component that triggered the
            // action.
            WindowLevelHelper.setWindowLevelForLastModifiedVis(center, width, this);
            return true;
        }

        private boolean isMouseOverDisplay()
        {
            // Walks from the deepest component under the pointer in the focused window up through
            // its parents; any VisDisplay2 ancestor counts as being over a display.
            Point pos = MouseInfo.getPointerInfo().getLocation();
            Window focusedWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
            Component comp = ComponentUtil.getDeepComponentAt(focusedWindow, pos);
            while (comp != null)
            {
               if (comp instanceof VisDisplay2)
               {
                  return true;
               }
               comp = comp.getParent();
            }
            return false;
        }
    }

    private static class EditWindowAction extends AbstractPAction
    {

        private int slot;

        public EditWindowAction(int slot)
        {
            this.slot = slot;
        }

        @Override
        public String getCaption()
        {
            return Messages.getString("ACTION_MAIN_WINDOWINGVALUES_EDIT_VALUE_" + formatSlot(slot));
        }

        @Override
        public String getGroupName()
        {
            return WINDOW_LEVEL_GROUP;
        }

        @Override
        public KeyShortcut getDefaultShortcut()
        {
            // Uses the same F key as this slot's apply action with Ctrl held: for example, slot 2
            // gives Ctrl+F3.
            return new KeyShortcut(KeyEvent.VK_F1 + slot, InputEvent.CTRL_MASK);
        }

        @Override
        public String getID()
        {
            return EDIT_PREFIX + formatSlot(slot);
        }

        @Override
        public String getToolTipText()
        {
            return Messages.getString("ACTION_MAIN_WINDOWINGVALUES_EDIT_VALUE_DESCRIPTION");
        }

        @Override
        public boolean perform(Component uiComponent)
        {
            notifyActionPerformed();

            // The dialog receives the slot index, so it edits that entry.
            WindowingValuesDlg dlg = new WindowingValuesDlg(JVision2.getMainFrame(), this.slot);
            dlg.setVisible(true);

            // Values are written after setVisible returns, on every call, whether or not the
            // dialog changed anything.
            WindowingValuesManager.instance.write();

            return true;
        }
    }
}
