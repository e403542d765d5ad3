/*
 * Extends the worklist chooser panel with a deselect-all button and with saving a hanging session
 * into the worklist contexts the user has ticked. Two static maps are shared by every instance.
 * One keeps, per hanging session, a selection that was not saved yet, so a later save without a
 * fresh selection can fall back to it. The other keeps worklist ids with their scheduled dates
 * from the last save, so a new panel can preselect them when remembering is on. Callers can
 * confirm first with checkSavingIntoWorklists; the save methods then read the selection through
 * getUpdatedWorklistContexts, which first writes the chosen dates into scheduled contexts.
 */
package com.renvorio.pacs.impaxee.sessions.gui;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.data.shared.worklist.IWorklistContext;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.impaxee.save.ISaveManager;
import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;
import com.renvorio.pacs.listtext.swingx.impl.WorklistChooserPanel;
import com.dordarex.gui.dialog.DialogUtils;
import com.dordarex.gui.dialog.GUIMessageHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.TableRowSorter;

import org.apache.commons.collections4.CollectionUtils;

/**
 * A variant of the WorklistChooserPanel specifically adapted for the (new-session) image area use-case.
 */
public class ImageAreaWorklistChooserPanel extends WorklistChooserPanel {

    /**
     * Filled by saveUnsavedHangings and emptied for a session only when a save for it reports
     * success; being static, it outlives each panel.
     */
    private static final Map<IHangingSession, Collection<IWorklistContext>> unsavedHangingsMap = new HashMap<>();

    private static final String SCHEDULED = "SCHEDULED"; //$NON-NLS-1$

    /**
     * Maps a worklist id to the scheduled date stored at the last save, with null for contexts
     * without a date. It stays null until the first save with remembering on, and the deselect
     * action clears it.
     */
    private static Map<Integer, Date> lastUsedWorklists;

    private ISaveManager saveManager;
    private IHangingSession hangingSession;
    private boolean rememberLastUsedWorklists;
    private ClearSelectionAction clearSelectionAction;

    /**
     * @param hangingSession
     *            If null, don't write into hanging session.
     */
    public ImageAreaWorklistChooserPanel(List<IWorklistContext> worklistContexts,
                                         IHangingSession hangingSession) {
        // Remembering is off here, so the constructor preselects nothing and saves leave the
        // remembered ids untouched.
        this(worklistContexts, hangingSession, false);
    }

    public ImageAreaWorklistChooserPanel(List<IWorklistContext> worklistContexts,
                                         IHangingSession hangingSession,
                                         boolean rememberLastUsedWorklists) {
        super(ComponentFactory.instance, worklistContexts);

        JPanel panel = ComponentFactory.instance.createPanel(new FlowLayout(FlowLayout.LEFT));
        this.clearSelectionAction = new ClearSelectionAction();
        panel.add(ComponentFactory.instance.createButton(this.clearSelectionAction));

        add(panel, BorderLayout.SOUTH);

        this.hangingSession = hangingSession;
        // Stays disabled until the table selection listener sees at least one selected row.
        this.clearSelectionAction.setEnabled(false);

        if (rememberLastUsedWorklists) {
            this.rememberLastUsedWorklists = true;

            // Only contexts of the given list whose id was remembered are preselected. A null
            // remembered date selects the context without a date. A dated entry is kept only if
            // the context is schedulable on that date, so a remembered date the context rejects
            // drops that context.
            if (lastUsedWorklists != null) {
                Map<IWorklistContext, Date> toSelect = new HashMap<>(lastUsedWorklists.size());

                for (IWorklistContext context : worklistContexts) {
                    if (lastUsedWorklists.containsKey(context.getId())) {
                        Date date = lastUsedWorklists.get(context.getId());

                        if (date == null) {
                            toSelect.put(context, null);
                            continue;
                        }else if (context.isSchedulableOn(date)) {
                            toSelect.put(context, date);
                        }
                    }
                }

                // When nothing matched, the base panel's selection is left untouched.
                if (!toSelect.isEmpty()) {
                    setSelectedWorklistContexts(toSelect);
                }
            }
        }
    }

    /**
     * Read-only view of the shared map, so it reflects later puts and removals rather than a copy.
     */
    public static Map<IHangingSession, Collection<IWorklistContext>> getUnsavedHangings() {
        return Collections.unmodifiableMap(unsavedHangingsMap);
    }

    /**
     * Returns true without asking when the collection is null or empty or the confirmation is
     * switched off in the configuration. Otherwise it lists each context title between the prefix
     * and suffix texts, adding the medium-format scheduled date for contexts of type SCHEDULED,
     * and it returns false only when the user picks the no option.
     */
    public boolean checkSavingIntoWorklists(Collection<IWorklistContext> worklistContexts) {
        if (worklistContexts == null || worklistContexts.isEmpty()
                || !Config.impaxee.jvision.DIALOGS.StoreSessionIntoWorklist.get()) {
            return true;
        }

        StringWriter writer = new StringWriter();
        writer.append(Messages.getString("SaveSessionIntoWorklistDlg.Msg.Prefix")); //$NON-NLS-1$
        writer.append("\n\n"); //$NON-NLS-1$

        for (IWorklistContext ctx : worklistContexts) {
            writer.append(ctx.getTitle());
            if (SCHEDULED.equals(ctx.getType())) {
                writer.append(' ').append('(').append(DateFormat.getDateInstance(DateFormat.MEDIUM).format(ctx.getScheduledDate())).append(')');
            }

            writer.append('\n');
        }

        writer.append('\n');
        writer.append(Messages.getString("SaveSessionIntoWorklistDlg.Msg.Suffix")); //$NON-NLS-1$

        MessageDialog dlg = MessageDialog.createMessageDialog(GUIMessageHandler.getParentWindow(),
                Messages.getString("SaveSessionIntoWorklistDlg.Title"), //$NON-NLS-1$
                writer.toString(),
                true, 0, "YES_NO_OPTION", false, ComponentFactory.instance); //$NON-NLS-1$

        DialogUtils.centerSizedWindow(dlg);
        dlg.setVisible(true);

        if ("NO_OPTION" == dlg.getSelectedOption()) { //$NON-NLS-1$
            return false;
        }

        return true;
    }

    public boolean saveReplacementDataAndSession() {
        return this.save(IHangingSession::saveReplacementDataAndSession, false);
    }

    public boolean saveSessionOnly(boolean ignoreSelectedWorklists) {
        return this.save(IHangingSession::saveSessionOnly, ignoreSelectedWorklists);
    }

    /**
     * Unless told to ignore the table, takes the updated selection and, with remembering on,
     * replaces the remembered ids with it. A null or empty result falls back to the contexts
     * stored for this session by saveUnsavedHangings, which may themselves be absent. The stored
     * entry is removed only after a successful save, so after a failed save it is still there for
     * the next attempt.
     */
    private boolean save(SessionSaver saver, boolean ignoreSelectedWorklists) {
        assert this.hangingSession != null : "hangingSession has to be supplied";

        Collection<IWorklistContext> selectedWorklistContexts = Collections.emptyList();
        if (!ignoreSelectedWorklists) {
            selectedWorklistContexts = this.getUpdatedWorklistContexts();

            if (this.rememberLastUsedWorklists) {
                // Cleared before the null check, so a save with no selection map still forgets the
                // previously remembered worklists.
                if (lastUsedWorklists != null) lastUsedWorklists.clear();

                if (selectedWorklistContexts != null) {
                    if (lastUsedWorklists == null) lastUsedWorklists = new HashMap<>(2);

                    for (IWorklistContext context : selectedWorklistContexts) {
                        lastUsedWorklists.put(context.getId(), context.getScheduledDate());
                    }
                }
            }
        }

        if (CollectionUtils.isEmpty(selectedWorklistContexts)) {
            selectedWorklistContexts = unsavedHangingsMap.get(this.hangingSession);
        }

        boolean saved = saver.save(this.hangingSession, selectedWorklistContexts);
        if (saved) {
            unsavedHangingsMap.remove(this.hangingSession);
        }

        return saved;
    }

    /**
     * Returns null when the base panel gives no selection map. Otherwise it copies each non-null
     * chosen date into its context if that context is scheduled, then returns the map's key set,
     * so callers see the dates picked in the table.
     */
    public Collection<IWorklistContext> getUpdatedWorklistContexts() {
        Map<IWorklistContext, Date> selectedWorklistContexts = this.getSelectedWorklistContexts();

        // update the scheduled date for all scheduled worklist contexts (if some date selected)
        if (selectedWorklistContexts != null) {
            for (Map.Entry<IWorklistContext, Date> me : selectedWorklistContexts.entrySet()) {
                IWorklistContext context = me.getKey();

                if (context.isScheduled() && me.getValue() != null) {
                    context.setScheduledDate(me.getValue());
                }
            }

            return selectedWorklistContexts.keySet();
        }

        return null;
    }

    /**
     * Stores the current selection under this panel's session for a later save; a null selection
     * leaves any earlier entry in place.
     */
    public void saveUnsavedHangings() {
        Collection<IWorklistContext> selectedWorklistContexts = this.getUpdatedWorklistContexts();

        if (selectedWorklistContexts != null) {
            unsavedHangingsMap.put(this.hangingSession, selectedWorklistContexts);
        }
    }

    public void setSaveManager(ISaveManager saveManager) {
        this.saveManager = saveManager;
    }

    /**
     * The added listener enables deselect-all whenever at least one row is selected and, once a
     * save manager has been set, asks it to refresh its items.
     */
    @Override
    protected JTable createTable(IComponentFactory factory) {
        final JTable table = super.createTable(factory);

        table.getSelectionModel()
             .addListSelectionListener(new ListSelectionListener() {
                 @Override
                 public void valueChanged(ListSelectionEvent e) {
                     ImageAreaWorklistChooserPanel.this.clearSelectionAction.setEnabled(table.getSelectedRows().length > 0);

                     if (ImageAreaWorklistChooserPanel.this.saveManager != null)
                         ImageAreaWorklistChooserPanel.this.updateSaveableStatus();
                 }
             });

        return table;
    }

    /**
     * Starts sorting on the column and order stored in the configuration and writes the first sort
     * key back on each sorter change, so the next panel opens with the same sort. The stored order
     * must be a SortOrder constant name, because valueOf rejects any other string.
     */
    @Override
    protected TableRowSorter<?> createRowSorter(final JTable table) {
        TableRowSorter<?> sorter = super.createRowSorter(table);
        sorter.setSortKeys(Arrays.asList(new RowSorter.SortKey((int) Config.impaxee.jvision.Worklists.WorklistChooser.SortedColumn.get(),
                                                               SortOrder.valueOf(Config.impaxee.jvision.Worklists.WorklistChooser.SortedKey.get()))));
        sorter.addRowSorterListener(new RowSorterListener() {
            @Override
            public void sorterChanged(RowSorterEvent e) {
                Config.impaxee.jvision.Worklists.WorklistChooser.SortedColumn.set(((RowSorter.SortKey) e.getSource().getSortKeys().get(0)).getColumn());
                Config.impaxee.jvision.Worklists.WorklistChooser.SortedKey.set(((RowSorter.SortKey) e.getSource().getSortKeys().get(0)).getSortOrder().name());
            }
        });

        return sorter;
    }

    private void updateSaveableStatus() {
        this.saveManager.updateItems();
    }

    /**
     * Lets save run one path for both IHangingSession save calls; the two public methods pass
     * method references that match this signature.
     */
    @FunctionalInterface
    private interface SessionSaver {
        boolean save(IHangingSession session, Collection<IWorklistContext> worklistContexts);
    }

    private class ClearSelectionAction extends AbstractAction {
        public ClearSelectionAction() {
            super(Messages.getString("WorklistChooser.DeselectAll.Text"));
        }

        @Override
        public void actionPerformed(ActionEvent aE) {
            // Also clears the remembered worklists, so a panel opened later preselects nothing
            // until a save stores a new set.
            if (lastUsedWorklists != null) lastUsedWorklists.clear();

            ImageAreaWorklistChooserPanel.this.setSelectedWorklistContexts((Collection<IWorklistContext>) null);
        }
    }
}
