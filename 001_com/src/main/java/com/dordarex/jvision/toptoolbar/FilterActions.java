/*
 * Builds one data action per FilterType, each bound to the current display, and keeps at most one
 * filter action on a display marked as selected. FilterType maps names to filters with a fallback
 * to None, and FilterApplicability carries an allow or deny result with a localized reason.
 * Performing a filter action first moves the selection marks on the display, then checks every
 * selected view's applicability, and only if all of them allow it sends a visual filter event.
 * None goes to all visuals, while other types go only to the selected ones. The static ID helper
 * lets the filter group action look up the same actions.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataAction;
import com.renvorio.pacs.impaxee.actions.PDataActionProvider;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.PSelectableAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.impl.ActionNotFoundException;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.renderer.filter.ImageFilterOperator;
import com.dordarex.jvision.renderer.filter.ImageFilterOperatorFactory;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class FilterActions implements PDataActionProvider
{
    /**
     * The prefix is joined with the enum constant name, so Sharpen gives FILTER_Sharpen; getID and
     * getFilterActionID must keep producing the same string.
     */
    public static final String FILTER_ID = "FILTER_";

    public List<PDataAction> getDataActions()
    {
        List<PDataAction> actions = new ArrayList<PDataAction>();
        // One action per constant, in declaration order, with None first.
        for (FilterType type : FilterType.values())
        {
            actions.add(new FilterDataAction(type));
        }
        return actions;
    }

    public static enum FilterType
    {
        None, AngioSharpenLow, AngioSharpen, AngioSharpenHigh, Edge, Shadow, Sharpen, Smooth;

        /**
         * A null name, an unknown name or a name in different case all fall back to None, because
         * valueOf matches only the exact constant name and its exception is swallowed; "sharpen"
         * therefore gives None.
         */
        static public FilterType parse(String filterName)
        {
            try
            {
                if (filterName != null)
                {
                    return valueOf(filterName);
                }
            }
            catch (Exception e)
            {
                // Fall through to default
            }
            return None;
        }

        @Override
        public String toString()
        {
            // Returns localized text rather than the constant name, so code that needs the name
            // for IDs or lookups uses name().
            return Messages.getString("FilterType." + name());
        }
    }

    public static final class FilterApplicability
    {
        /**
         * One shared instance serves every allowed result, while each denial creates a new
         * instance that carries its own reason.
         */
        private static final FilterApplicability ALLOWED = new FilterApplicability(true, "ALLOWED");

        private boolean isAllowed;
        private String description;

        private FilterApplicability(boolean isAllowed, String description)
        {
            this.isAllowed = isAllowed;
            this.description = description;
        }
        
        public final static FilterApplicability allow()
        {
            return ALLOWED;
        }
        
        public final static FilterApplicability deny(String localizedReason)
        {
            return new FilterApplicability(false, localizedReason);
        }
        
        public final static FilterApplicability denyForPlugin(IPlugin plugin)
        {
           // The plugin's description is inserted into the localized denial template.
           return deny(MessageFormat.format(Messages.getString("FilterApplicability.DeniedForPlugin"), plugin.getDescription()));
        }
        
        public boolean isAllowed()
        {
            return isAllowed;
        }
        
        public String toString()
        {
            // Returns the reason text that informUser hands to the message dialog; for an allowed
            // result it is "ALLOWED".
            return description;
        }
    }

    private static class FilterDataAction extends AbstractPDataAction
    {
        private FilterType type;

        public FilterDataAction(FilterType type)
        {
            super(true);
            if (type == null)
            {
                throw new IllegalArgumentException("Missing type");
            }
            this.type = type;
            init();
        }

        @Override
        protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider)
        {
            // Throws when neither a scope nor a provider is given, because perform needs one of
            // them to find the displays.
            if ((scope == null) && (dataProvider == null))
                throw new ActionNotFoundException(getID());
            return new FilterAction(type, scope, dataProvider);
        }

        protected String getIcon()
        {
            // None uses a fixed icon; every other type takes its icon path from the filter
            // operator registered under its constant name, for example Edge.
            if (type == FilterType.None)
            {
                return "/icons/hotdisplayfilternone.gif";
            }
            else
            {
                ImageFilterOperator operator = (ImageFilterOperator) ImageFilterOperatorFactory.getInstance().getComponent(type.name());
                return operator.getIconPath();
            }
        }

        @Override
        public PDataScope[] getAvailableScopes()
        {
            return new PDataScope[] { PDataScope.CurrentDisplay };
        }

        public String getID()
        {
            return FILTER_ID + type.name();
        }
        
        private class FilterAction extends AbstractPDataAction.SelectableInnerPAction implements PSelectableAction
        {
            private boolean isSelected;

            public FilterAction(FilterType type, PDataScope scope, PDataProvider provider)
            {
                super(FilterDataAction.this.getIcon(), scope, provider);

                // Only a provider-backed None action starts selected, so a fresh display shows no
                // filter as active; scope-backed actions start unselected.
                if (provider != null)
                {
                    if (type == FilterType.None)
                    {
                        isSelected = true;
                    }
                }
            }
            

            public String getCaption()
            {
                return getToolTipText();
            }

            public String getGroupName()
            {
                return FILTER_GROUP;
            }

            public String getToolTipText()
            {
                return Messages.getString("CustomActions1.displayFilters.filter" + type.name() + ".ToolTip");
            }

            public void setSelected(boolean isSelected)
            {
                // Scope-backed instances ignore selection changes; only provider-backed ones keep
                // a state and fire change notifications.
                if (provider != null)
                {
                    this.isSelected = isSelected;
                    fireSelectionChanged();
                }
            }

            @Override
            protected boolean isSelectedImpl()
            {
                return isSelected;
            }

            public boolean perform(Component uiComponent)
            {
                // Choosing the filter that is already active does nothing and reports false.
                if (isSelected())
                {
                    return false;
                }

                List<VisDisplay2> displays = null;
                // When both are present, the scope takes precedence over the provider.
                if (scope != null)
                {
                    displays = getVisDisplays(scope);
                }
                else
                {
                    displays = provider.getVisDisplays();
                }

                if (displays.isEmpty())
                {
                    return false;
                }

                // Only the first display in the list is filtered.
                return performFilter(displays.get(0));
            }

            private boolean performFilter(VisDisplay2 display)
            {
                // Update selection state of the filter actions on the display
                updateSelectionState(display, type);
                // The selection marks move before the data check, so the chosen filter shows as
                // active even on a display without data, where false is then returned.
                setSelected(true);

                if (!display.hasData())
                {
                    return false;
                }

                notifyActionPerformed();

                // Check whether the filter may be applied to the selected views
                for (VisData i : display.getVis())
                {
                    if (i.isSelected())
                    {
                        FilterApplicability applicability = i.getView().getFilterApplicability();
                        if (!applicability.isAllowed())
                        {
                            informUser(applicability);
                            return false;
                        }
                    }
                }

                // Send filter change event
                TEvent te = new TEvent();
                te.id = TEvent.EVENTID_VISUAL_FILTER;
                int flags = TEventDispatch.SELECTED_VISUALS;
                // None clears filtering on every visual of the display, while any other type goes
                // only to the selected visuals.
                if (type == FilterType.None)
                {
                    flags = TEventDispatch.ALL_VISUALS;
                }

                TEventDispatch.sendEventToVis(display, te, type, flags);
                
                return true;
            }

            private void informUser(FilterApplicability applicability)
            {
                // No message is shown when None is refused; otherwise the dialog is queued on the
                // Swing event thread.
                if (type != FilterType.None)
                {
                    SwingUtilities.invokeLater(() -> {
                        Message.info(Messages.getString("INFO"), applicability);
                    });
                }
            }
        }
    }

    public static String getFilterActionID(FilterType type)
    {
        if (type == null)
        {
            throw new IllegalArgumentException();
        }
        return FilterActions.FILTER_ID + type.name();
    }

    public static void updateSelectionState(VisDisplay2 display, FilterType selectedFilter)
    {
        // Walks every type and marks only the matching action as selected, so at most one filter
        // action on the display stays selected; types with no action on the display are skipped.
        for (FilterType el : FilterType.values())
        {
            String id = getFilterActionID(el);
            if (display.hasAction(id))
            {
                PSelectableAction action = (PSelectableAction) display.getAction(id);
                action.setSelected(el == selectedFilter);
            }
        }
    }

}
