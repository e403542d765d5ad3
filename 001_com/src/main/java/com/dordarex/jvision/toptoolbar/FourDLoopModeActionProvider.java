/*
 * Offers one action per 4D loop mode, each tied to the 4D navigation mode configuration entry,
 * with IDs built from a shared prefix and the mode name. The current mode is read from and written
 * to that same entry as the constant's name. In the reduced product version no actions are
 * produced at all.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.ConfigValueAbstractPAction;
import com.renvorio.pacs.impaxee.config.Config;

import java.util.ArrayList;
import java.util.List;

public class FourDLoopModeActionProvider implements PActionProvider {

    private static final String ID_PREFIX = "4D_LOOP_MODE_";

    public static String getIDForMode(FourDLoopMode mode) {
        return ID_PREFIX + mode.name();
    }

    public enum FourDLoopMode {
        STOP,
        NEXT,
        LOOP;
    }

    public static FourDLoopMode getCurrentLoopMode() {
        // valueOf needs the stored text to match a constant name exactly, which is why
        // setCurrentLoopMode stores mode.name(); any other text makes valueOf throw
        // IllegalArgumentException.
        return FourDLoopMode.valueOf(Config.impaxee.jvision.NAVIGATION4D.Modus.get());
    }

    public static void setCurrentLoopMode(FourDLoopMode mode) {
        Config.impaxee.jvision.NAVIGATION4D.Modus.set(mode.name());
    }

    @Override
    public List<PAction> getActions() {
        List<PAction> actions = new ArrayList<PAction>();

        if (!Product.isReducedVersion()) {
            for (FourDLoopMode el : FourDLoopMode.values()) {
                actions.add(new FourDLoopModeAction(el));
            }
        }

        return actions;
    }

    private String getIconImpl(FourDLoopMode mode) {
        return "4d_" + mode.name() + ".svg";
    }

    private class FourDLoopModeAction extends ConfigValueAbstractPAction {

        private FourDLoopMode mode;

        public FourDLoopModeAction(FourDLoopMode mode) {
            // Passes the config key, the value this action stands for and an icon name such as
            // 4d_LOOP.svg to the base class.
            super(Config.impaxee.jvision.NAVIGATION4D.Modus.getKey(), mode.name(), FourDLoopModeActionProvider.this.getIconImpl(mode));

            this.mode = mode;
        }

        public String getCaption() {
            return getToolTipText();
        }

        @Override
        public String getName() {
            // The name and tooltip keys differ only in their final suffix.
            return Messages.getString("FixedActions.seriesNavigation4D." + this.mode.name() + ".Name");
        }

        @Override
        public String getGroupName() {
            return GENERAL_GROUP;
        }

        @Override
        public String getID() {
            // This must match the key FourDLoopModeSelectionAction looks up, for example
            // 4D_LOOP_MODE_STOP.
            return getIDForMode(this.mode);
        }

        @Override
        public String getToolTipText() {
            return Messages.getString("FixedActions.seriesNavigation4D." + this.mode.name() + ".ToolTip");
        }

    }

}
