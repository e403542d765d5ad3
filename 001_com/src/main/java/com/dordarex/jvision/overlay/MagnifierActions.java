/*
 * Supplies the magnifier menu actions: an auto-window toggle, a settings submenu that groups that
 * toggle with six fixed sizes, and two step actions that grow or shrink the lens by 100 pixels.
 * Each action reads its state from the display config and, on perform, applies the change to the
 * active overlay from MagnifierAction if there is one, or else writes only the config, so a
 * magnifier opened later starts with the chosen values.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.jvision.toptoolbar.MagnifierAction;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

public class MagnifierActions implements PActionProvider {
   public static final String AUTO_WINDOW          = "MAGNIFIER_AUTO_WINDOW";
   public static final String MAGNIFIER_SUBMENU    = "MAGNIFIER_SETTINGS";
   private static final String MAGNIFIER_SIZE_PREFIX = "MAGNIFIER_SIZE_";
   private static final String MAGNIFIER_SIZE_LARGER = "MAGNIFIER_SIZE_LARGER";
   private static final String MAGNIFIER_SIZE_SMALLER = "MAGNIFIER_SIZE_SMALLER";
   
   public MagnifierActions() {
   }

   @Override
   public List<PAction> getActions() {
      List<PAction> actions = new ArrayList<PAction>();
      List<PAction> group = new ArrayList<PAction>();
      // The same auto-window instance goes both into the top-level list and into the submenu
      // group.
      PAction action = new AutoWindowMagnifierAction();
      actions.add(action);
      group.add(action);
      // Each size becomes a selectable entry whose extent is both its ID suffix and the value
      // compared with the config, e.g. 300 gives ID MAGNIFIER_SIZE_300.
      group.add(new MagnifierSizeSelection(new SizeInfo("200 x 200", 200)));
      group.add(new MagnifierSizeSelection(new SizeInfo("300 x 300", 300)));
      group.add(new MagnifierSizeSelection(new SizeInfo("400 x 400", 400)));
      group.add(new MagnifierSizeSelection(new SizeInfo("500 x 500", 500)));
      group.add(new MagnifierSizeSelection(new SizeInfo("600 x 600", 600)));
      group.add(new MagnifierSizeSelection(new SizeInfo("700 x 700", 700)));
      actions.add(new MagnifierGroupAction(group));
      actions.add(new MagnifierSizeChange(true));
      actions.add(new MagnifierSizeChange(false));
      return actions;
   }
   
   /**
    * Submenu wrapping the auto-window toggle and the size choices; it is enabled only while
    * MagnifierAction reports the magnifier enabled.
    */
   private static class MagnifierGroupAction extends CompoundAbstractPAction {
      public MagnifierGroupAction(List<PAction> group) {
         init(group);
      }
      
      public String getCaption() {
         return Messages.getString("MagnifierOverlay.MagnifierSettings"); //$NON-NLS-1$
      }
      
      public String getGroupName() {
         return PAction.MARKUPS_GROUP;
      }

      public String getID() {
         return MagnifierActions.MAGNIFIER_SUBMENU;
      }

      protected boolean isEnabledImpl() {
         return MagnifierAction.isMagnifierEnabled();
      }

      public boolean isUpdatingListeners() {
         return false;
      }
   }
   
   /**
    * Null when no magnifier is active; each perform method checks for this and then writes the
    * config directly.
    */
   private MagnifierOverlay getOverlay() {
      return MagnifierAction.getActiveMagnifier();
   }
   
   private class MagnifierSizeSelection extends SelectablePAction {
      private SizeInfo sizeInfo;
      
      public MagnifierSizeSelection(SizeInfo sizeInfo) {
         this.sizeInfo = sizeInfo;
      }
      
      /**
       * Selected when the configured size equals this entry's extent; a size of 800, reachable
       * only through the step actions, selects no entry.
       */
      public boolean isSelected() {
         return Config.impaxee.jvision.DISPLAY.MagnifyingGlassSize.get() == sizeInfo.extend;
      }

      public boolean isUpdatingListeners() {
         return false;
      }

      public String getCaption() {
         return sizeInfo.name;
      }

      public String getGroupName() {
         return PAction.IMAGE_DISPLAY_GROUP;
      }

      public String getID() {
         return MAGNIFIER_SIZE_PREFIX + sizeInfo.extend;
      }

      public String getToolTipText() {
         return null;
      }

      /**
       * setExtent on the overlay also stores the extent in the config, so both branches leave the
       * config at the chosen size.
       */
      public boolean perform(Component uiComponent) {
         notifyActionPerformed();
         
         MagnifierOverlay mo = getOverlay();
         if (mo != null) {
            mo.setExtent(sizeInfo.extend);
         } else {
            MagnifierOverlay.configureExtent(sizeInfo.extend);
         }
         return true;
      }
   }
   
   /**
    * Steps the size by 100 from the configured value, not from the overlay's own size field.
    */
   private class MagnifierSizeChange extends AbstractPAction {
      private boolean larger;

      public MagnifierSizeChange(boolean larger) {
         this.larger = larger;
      }

      public boolean isUpdatingListeners() {
         return false;
      }

      public String getCaption() {
         if (larger) {
            return Messages.getString("MagnifierActions.EnlargeMagnifier"); //$NON-NLS-1$
         } else {
            return Messages.getString("MagnifierActions.ReduceMagnifier"); //$NON-NLS-1$
         }
      }

      public String getGroupName() {
         return MARKUPS_GROUP;
      }

      public KeyShortcut getDefaultShortcut() {
         if (larger) {
            return new KeyShortcut(KeyEvent.VK_MULTIPLY);
         } else {
            return new KeyShortcut(KeyEvent.VK_DIVIDE);
         }
      }

      public String getID() {
         if (larger) {
            return MAGNIFIER_SIZE_LARGER;
         } else {
            return MAGNIFIER_SIZE_SMALLER;
         }
      }

      public String getToolTipText() {
         return null;
      }

      public boolean perform(Component uiComponent) {
         notifyActionPerformed();
         MagnifierOverlay mo = getOverlay();
         // Example: a configured 700 enlarged gives 800, which is accepted; enlarging again gives
         // 900, which falls outside 200 to 800 and returns false with nothing changed, as does
         // reducing 200 to 100.
         int size = (int) Config.impaxee.jvision.DISPLAY.MagnifyingGlassSize.get();
         size += (larger?1:-1)*100;
         if (size < 200 || size > 800) {
            // do nothing if size is smaller than 200 or larger than 800
            return false;
         } else {
            if (mo != null) {
               mo.setExtent(size);
               // Only this step action repaints the view; the size selection entries do not.
               mo.getView().repaint();
            } else {
               MagnifierOverlay.configureExtent(size);
            }
            return true;
         }
      }

      
   }
   
   /**
    * Pairs a caption with the lens extent in pixels, held in the field named extend.
    */
   private static class SizeInfo {
      public SizeInfo(String name, int factor) {
         super();
         this.name = name;
         this.extend = factor;
      }
      
      private String name;
      private int extend;
   }
   
   private class AutoWindowMagnifierAction extends SelectablePAction {

      public String getCaption() {
         return Messages.getString("MagnifierOverlay.AutoWindow"); //$NON-NLS-1$
      }

      protected boolean isEnabledImpl() {
         return MagnifierAction.isMagnifierEnabled();
      }

      public boolean isSelected() {
         return Config.impaxee.jvision.DISPLAY.MagnifyingGlassAutoWindow.get();
      }

      public boolean isUpdatingListeners() {
         return false;
      }

      public String getGroupName() {
         return PAction.MARKUPS_GROUP;
      }

      public String getID() {
         return MagnifierActions.AUTO_WINDOW;
      }

      public String getToolTipText() {
         return null;
      }

      /**
       * The new value is the negation of isSelected, which reads the config; with an overlay,
       * setAutoWindow also writes the config and, when turning auto-windowing off, pushes the
       * displayed image's window to the lens.
       */
      public boolean perform(Component uiComponent) {
         notifyActionPerformed();
         MagnifierOverlay overlay = getOverlay();
         if (overlay == null) {
            MagnifierOverlay.configureAutoWindow(!isSelected());
         } else {
            overlay.setAutoWindow(!isSelected());
         }
         return true;
      }
   }
   
}
