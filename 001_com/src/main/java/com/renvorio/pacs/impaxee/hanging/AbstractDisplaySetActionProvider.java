/*
 * Supplies actions that act on a display set, reaching the display set through a small provider
 * interface rather than taking it directly. The no-argument getActions hands subclasses the shared
 * provider, which looks at whatever display is current each time it is asked. A fixed provider
 * instead pins one display set. Each action keeps its provider, so the lookup happens when the
 * action asks for the display set, not when the action is built.
 */
package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.vis.VisDisplay2;

import java.util.List;

/**
 * An {@link PActionProvider} that works on an {@link IDisplaySet}
 */
public abstract class AbstractDisplaySetActionProvider implements PActionProvider {

    @Override
    public List<PAction> getActions() {
        return getActions(LastModifiedDisplaySetProvider.INSTANCE);
    }

    protected abstract List<PAction> getActions(IDisplaySetProvider displaySetProvider);

    protected interface IDisplaySetProvider {
        IDisplaySet getDisplaySet();
    }

    protected static class FixedDisplaySetProvider implements IDisplaySetProvider {
        private final IDisplaySet displaySet;

        public FixedDisplaySetProvider(IDisplaySet displaySet) {
            this.displaySet = displaySet;
        }

        @Override
        public IDisplaySet getDisplaySet() {
            return displaySet;
        }
    }

    protected static enum LastModifiedDisplaySetProvider implements IDisplaySetProvider {
        INSTANCE;

        @Override
        public IDisplaySet getDisplaySet() {
            VisDisplay2 display = AbstractPDataAction.getCurrentDisplay();
            // Null when there is no current display or the display has no data loaded, so callers
            // must handle a missing display set.
            return display != null && display.hasData() ? display.getData().getDisplaySet() : null;
        }
    }

    protected abstract static class AbstractDisplaySetPAction extends AbstractPAction {

        protected final IDisplaySetProvider provider;

        protected AbstractDisplaySetPAction(IDisplaySetProvider provider) {
            this.provider = provider;
        }

        @Override
        public String getToolTipText() {
            return getCaption();
        }
    }
}
