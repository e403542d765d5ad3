/*
 * A Swing panel lists worklist contexts in a two-column table of title and scheduled date, lets
 * the user select several of them, and lets the user pick a date from a drop-down for scheduled
 * ones. The constructor filters the contexts and sorts them by title; that list is the table
 * model's row order. Each scheduled context's possible dates are built as a ScheduledDateList,
 * cached in a map on first use by ensureScheduleDates, and shared by the model, the renderer, the
 * editor and the selection getters and setters. The editor shows dates as formatted strings and
 * parses the chosen string back into the Date that setValueAt stores as the list's selection.
 */
package com.renvorio.pacs.listtext.swingx.impl;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.data.shared.store.StoreProviderFactory;
import com.renvorio.pacs.data.shared.worklist.IWorklistContext;
import com.renvorio.pacs.listtext.swingx.controls.Messages;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.logging.ALogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class WorklistChooserPanel extends JPanel {
        
    private static final ALogger log = ALogger.getLogger(WorklistChooserPanel.class);
    
    /**
     * Caps how far past the start day dates are offered: the end day is found by passing the last
     * scheduled date, or start plus this many weeks, together with start plus this many weeks, to
     * DateTimeUtils.older.
     */
    private static final int POSSIBLE_SCHEDULEDATE_WEEKS_FORWARD = 4; 
    
    private final JTable table;
    /**
     * Filtered and sorted by title in the constructor and never changed afterwards, so an index
     * into this list is a model row index.
     */
    private final List<IWorklistContext> worklistContexts;
    /**
     * Stays null until ensureScheduleDates first runs. Contexts that are not scheduled, or that
     * have no first scheduled date, map to null because buildPossibleScheduleDateList returns null
     * for them.
     */
    private Map<IWorklistContext, ScheduledDateList> possibleScheduleDates;
    
    
    /**
     * Uses the given worklists to build a new panel.
     * @param factory
     * @param worklistContexts
     */
    public WorklistChooserPanel(IComponentFactory factory, List<IWorklistContext> worklistContexts) {
        super(new BorderLayout());
        // Assigned before createTable because the anonymous model reads this list for its row
        // count and values.
        this.worklistContexts = filterWorklistContexts(worklistContexts);
        
        this.table = createTable(factory);
        // The model reports List.class for the date column, so these registrations make that
        // column use the date renderer and the combo box editor.
        this.table.setDefaultRenderer(List.class, new ListCellRenderer(factory));
        this.table.setDefaultEditor(List.class, new ListCellEditor(factory));
        TableRowSorter<?> rowSorter = createRowSorter(this.table);
        if (rowSorter!=null) {
            SwingUtilities2.enableTableRowSorting(factory, this.table, rowSorter);
            // Re-sorts once so any sort state set up by enableTableRowSorting is applied to the
            // current rows.
            this.table.getRowSorter().allRowsChanged();  // refresh the sorting
        }
        
        this.add(factory.createScrollPane(this.table, 
                Integer.valueOf(20), 
                Integer.valueOf(30), 
                Boolean.valueOf(true), 
                Boolean.valueOf(true)), BorderLayout.CENTER);
    }

    /**
     * Uses the "available worklists" to build a new panel, see {@link #getAvailableWorklists()}. 
     * @param factory
     */
    public WorklistChooserPanel(IComponentFactory factory) {
        this(factory, getAvailableWorklists());
    }
    

    /**
     * @return The selected {@link IWorklistContext}s, each mapped to its selected schedule date
     * (<code>null</code> if it has none)
     */
    public Map<IWorklistContext, Date> getSelectedWorklistContexts() {
        
        int[] rows = this.table.getSelectedRows();
        Map<IWorklistContext, Date> contexts = new HashMap<IWorklistContext, Date>(); 
        
        for (int row : rows) {
            if (row>=0) {
                // find the date
                Date date = null;
                // Reads the view cell, so the value is the row's ScheduledDateList, or null for a
                // non-scheduled worklist, which then maps to a null date.
                Object o = this.table.getValueAt(row, 1);
                if (o instanceof ScheduledDateList) {
                    date = ((ScheduledDateList) o).getSelectedDate();
                    if (date == null && !((ScheduledDateList) o).isEmpty())
                        date = ((ScheduledDateList) o).get(0);
                } 
                                
                // Selected rows are view indices, but worklistContexts is in model order, so the
                // row must be converted through the sorter first.
                contexts.put(this.worklistContexts.get(
                        this.table.convertRowIndexToModel(row)), date);
            }
        }
        return contexts;
    }

    
    /**
     * Selects the rows of the given contexts that are present in the panel, ignores the others,
     * and for scheduled ones presets the context's current scheduled date as the list's selection.
     * Any exception ends the loop; rows selected so far stay selected and the error is only
     * logged.
     */
    public void setSelectedWorklistContexts(Collection<IWorklistContext> contexts) {
        try {
            this.table.clearSelection();
        
            if (contexts!=null) {
                for (IWorklistContext ctx : contexts) {
                    // indexOf gives a model index, which is turned into a view index because the
                    // sorter may have reordered the rows.
                    int row = this.worklistContexts.indexOf(ctx);
                    
                    if (row>=0) {
                        int viewIndex = this.table.convertRowIndexToView(row);
                        this.table.getSelectionModel().addSelectionInterval(viewIndex, viewIndex);
                        
                        if (ctx.isScheduled()) {
                            // set the currently scheduled date
                            ensureScheduleDates();
                            this.possibleScheduleDates.get(ctx).setSelectedDate(ctx.getScheduledDate());                            
                        }
                    }
                }
            }
        } catch(Exception e) {
            log.error(null, e);
        }
    }
    
    /**
     * Like the Collection variant, but each scheduled context's selected date comes from the map
     * value. A null value clears the explicit selection, so getSelectedDate then falls back to the
     * list's first date.
     */
    public void setSelectedWorklistContexts(Map <IWorklistContext, Date> map) {
        try {
            this.table.clearSelection();
    
        
            if (map!=null) {
                for (Map.Entry<IWorklistContext, Date> me : map.entrySet()) {
                    IWorklistContext ctx = me.getKey();
                    int row = this.worklistContexts.indexOf(me.getKey());
                    
                    if (row>=0) {
                        int viewIndex = this.table.convertRowIndexToView(row);
                        this.table.getSelectionModel().addSelectionInterval(viewIndex, viewIndex);
                        
                        if (ctx.isScheduled()) {
                            // set the currently scheduled date
                            ensureScheduleDates();
                            this.possibleScheduleDates.get(ctx).setSelectedDate(me.getValue());                            
                        }
                    }
                }
            }
        } catch(Exception e) {
            log.error(null, e);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Guards against calls made before the table field is assigned.
        if (this.table!=null) {
            // Clearing the selection on disable makes getSelectedWorklistContexts return an empty
            // map and notifies the selection listeners.
            if (!enabled)
                this.table.getSelectionModel().clearSelection();
            this.table.setEnabled(enabled);
        }
    }

    public void addWorklistSelectionListener(ListSelectionListener l) {
        this.table.getSelectionModel().addListSelectionListener(l);
    }
    
    public void removeWorklistSelectionListener(ListSelectionListener l) {
        this.table.getSelectionModel().removeListSelectionListener(l);
    }
    
    private static String dateToString(Date date) {
        // Uses a MEDIUM date and SHORT time in the default locale; ListCellEditor parses with the
        // same format, so both must stay identical for chosen combo entries to parse back.
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }
    
    /**
     * @return the USER and SCHEDULED {@link IWorklistContext}s available from the store provider.
     */
    public static List<IWorklistContext> getAvailableWorklists() {
        // Keeps only contexts whose type is exactly "USER" or "SCHEDULED", in the provider's
        // order; the constructor sorts them afterwards.
        Collection<IWorklistContext> availableWorklistContexts = StoreProviderFactory.getInstance().getStoreProvider().getAvailableWorklistContexts();
        
        List<IWorklistContext> worklistContexts = new ArrayList<IWorklistContext>();
        for (IWorklistContext worklist : availableWorklistContexts) {
            if ("USER".equals(worklist.getType()) || "SCHEDULED".equals(worklist.getType()))
                worklistContexts.add(worklist);
        }
        
        return worklistContexts;
    }
    
    /**
     * Creates the table showing the worklist titles and their schedule dates.
     * @param factory
     */
    protected JTable createTable(IComponentFactory factory) {
        // All row indices this model receives are model indices, so they index worklistContexts
        // directly.
        JTable createdTable = factory.createTable(new AbstractTableModel() {
        	
        	private static final int TITLE_COLUMN = 0;
        	private static final int SCHEDULEDATE_COLUMN = 1;

			@Override
			public int getColumnCount() {
				return 2;			// We have a "title" and a "schedule date" column 
			}

			@Override
			public int getRowCount() {
				return WorklistChooserPanel.this.worklistContexts.size();
			}
			
	        @Override
	        public String getColumnName(int column) {
	        	
	        	assert (column==TITLE_COLUMN || column==SCHEDULEDATE_COLUMN) : "Please implement column name!";
	        	
	            // Any column other than 0 or 1 gets a null name when assertions are disabled.
	            return 	column == TITLE_COLUMN ? Messages.getString("WorklistChooserPanel.Worklist") :
	            		column == SCHEDULEDATE_COLUMN ? Messages.getString("WorklistChooserPanel.ScheduledOn") :
	            				null;
	        }
	        
	        @Override
	        public Class<?> getColumnClass(int column) {
	        	return 	column == TITLE_COLUMN ? String.class :
	            		column == SCHEDULEDATE_COLUMN ? List.class :
	            				super.getColumnClass(column);
	        }
			
			@Override
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				// only scheduled worklists can get the scheduled date column editable
				return WorklistChooserPanel.this.worklistContexts.get(rowIndex).isScheduled() ? columnIndex == SCHEDULEDATE_COLUMN : false;
			}
			
			@Override
			public Object getValueAt(int rowIndex, int columnIndex) {
			    
			    // Building the cache here means the first paint of the table triggers the schedule
			    // computation; later calls find the map already set.
			    ensureScheduleDates();
			    
			    if (rowIndex>=0) {
					IWorklistContext context = WorklistChooserPanel.this.worklistContexts.get(rowIndex);

					if (context != null) {
						// Any column index other than the title column is answered with the date
						// list, which is null for non-scheduled contexts.
						if (columnIndex == TITLE_COLUMN)
							return context.getTitle();
						else 
							return WorklistChooserPanel.this.possibleScheduleDates.get(context);
					}
			    }
					
				return null;
			}
			
			@Override
			public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
				
				// aValue is what ListCellEditor.getCellEditorValue returns: a parsed Date, or null
				// if parsing failed.
				assert columnIndex == SCHEDULEDATE_COLUMN : "Please implement setValue for column " + columnIndex;
				ensureScheduleDates();
				
				IWorklistContext context = WorklistChooserPanel.this.worklistContexts.get(rowIndex);
				if (context != null) {
					ScheduledDateList list = WorklistChooserPanel.this.possibleScheduleDates.get(context);
					// Only the selection changes; the offered dates themselves are never modified,
					// and rows without dates ignore the edit.
					if (list != null && !list.isEmpty())
					    list.setSelectedDate((Date)aValue);
				}
			}
        });
        
        createdTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        createdTable.setRowHeight(factory.scaleInt(24));
        return createdTable;
    }
    
    private void ensureScheduleDates() {
        if (this.possibleScheduleDates == null) {
            // Sized and iterated by the table's row count, which equals worklistContexts.size()
            // because the sorter sets no row filter.
            this.possibleScheduleDates = new HashMap<IWorklistContext, WorklistChooserPanel.ScheduledDateList>(this.table.getRowCount());
                
            // lazy evaluation of all the possible schedules
            for (int i=0; i<this.table.getRowCount(); i++) {
                IWorklistContext context = worklistContexts.get(i);

                if (context!=null) {
                    ScheduledDateList scheduledDates = buildPossibleScheduleDateList(worklistContexts.get(i));
                    this.possibleScheduleDates.put(context, scheduledDates);
                }
            }
        }
    }
    
    protected TableRowSorter<?> createRowSorter(JTable tableToSort) {
        // provide a special comparator for date sortings
        TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(tableToSort.getModel()); 
        // Orders date cells by their selected date, which falls back to the first date. Null or
        // empty lists count as having no date and sort before every dated row; for example, a
        // non-scheduled row against a row dated on the 3rd gives -1.
        sorter.setComparator(1, new Comparator<List<Date>>() {
            @Override
            public int compare(List<Date> l1, List<Date> l2) {
                
                Date d1 = null;
                Date d2 = null;
                
                if (l1!=null && !l1.isEmpty()) {
                    if (l1 instanceof ScheduledDateList)
                        d1 = ((ScheduledDateList) l1).getSelectedDate();
                    else 
                        d1 = l1.get(0);
                }
                
                if (l2!=null && !l2.isEmpty()) {
                    if (l2 instanceof ScheduledDateList)
                        d2 = ((ScheduledDateList) l2).getSelectedDate();
                    else 
                        d2 = l2.get(0);
                }
                
                if (d1==null && d2==null) 
                    return 0;
                if (d1==null)
                    return -1;
                if (d2==null)
                    return 1;
                
                return d1.compareTo(d2);
            }
        });
        return sorter;
    }

    private List<IWorklistContext> filterWorklistContexts(List<IWorklistContext> contexts) {
        // A scheduled context is kept only if at least one bookable date exists in the window that
        // buildPossibleScheduleDateList covers; other contexts are always kept.
        List<IWorklistContext> filteredContexts = new ArrayList<IWorklistContext>();
        
        // only the ones that still have a schedule available
        for (IWorklistContext context : contexts) {
            if (context.isScheduled()) {
                List<Date> scheduledDates = buildPossibleScheduleDateList(context);
                if (scheduledDates!=null && !scheduledDates.isEmpty())
                    filteredContexts.add(context);
            } else {
                // simply add a non-schedulable worklist
                filteredContexts.add(context);
            }
        }
        
        // order by title by default
        Collections.sort(filteredContexts, new Comparator<IWorklistContext>() {
            @Override
            public int compare(IWorklistContext context1, IWorklistContext context2) {
                // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
                return context1.getTitle().compareTo(context2.getTitle());
            }
        });
        
        return filteredContexts;
    }

    private ScheduledDateList buildPossibleScheduleDateList(IWorklistContext worklistContext) {
        
        // Returns null, not an empty list, when the context is not scheduled or has no first
        // scheduled date; callers treat null as having no dates.
        if (worklistContext.isScheduled() && worklistContext.getFirstScheduledDate()!=null) {
            
            Date now = DateTimeUtils.now();
            Date firstScheduledDate = worklistContext.getFirstScheduledDate();
            Date scheduledTime = new Date(worklistContext.getScheduledTime().getTime());

            // start either now or at the first scheduled date
            Date start = DateTimeUtils.youngerByDateOnly(now, firstScheduledDate) ? now : firstScheduledDate; 
            
            // When set, the second collected date becomes the default selection instead of the
            // first.
            boolean showAlreadyNextDay = false;

            // show the next day already when we are very close to the schedule time
            scheduledTime = DateTimeUtils.addMinutes(scheduledTime, 30); // give it some margin
            // The check uses the scheduled time plus a 30-minute margin, and it also requires the
            // context to be schedulable on the start day.
            if (DateTimeUtils.youngerByTimeOnly(now, scheduledTime) && worklistContext.isSchedulableOn(start))
                showAlreadyNextDay = true;
           
            // remove the margin again
            scheduledTime = DateTimeUtils.addMinutes(scheduledTime, -30);

            // calculate the last day that is allowed for scheduling
            Date saveEnd = DateTimeUtils.addWeeks(start, POSSIBLE_SCHEDULEDATE_WEEKS_FORWARD); 
            // A context without a last scheduled date uses start plus four weeks on its own.
            Date end = worklistContext.getLastScheduledDate()!=null ? worklistContext.getLastScheduledDate() : saveEnd;
            end = DateTimeUtils.older(end, saveEnd);
            // the end date gets the scheduled time of day
            end = DateTimeUtils.setTimeFrom(end, scheduledTime);
            // the start date gets the scheduled time of day as well
            start = DateTimeUtils.setTimeFrom(start, scheduledTime);
            // Start and end both carry the scheduled time of day, so adding whole days to start
            // lands exactly on end, and the loop includes the last day.
            ScheduledDateList possibleDates = new ScheduledDateList();
            
            // now iterate day by day 
            Date d = start;
            // Counts collected dates across all days, not days, so if the first day yields two
            // times, i==1 is the second time on that same day. Example: Mon 08:00 then Tue 08:00
            // with showAlreadyNextDay set selects Tue 08:00.
            int i = 0;
            while (d.getTime()<= end.getTime()) {
                // A day with no schedule gives null and is skipped; its times are added in the
                // order returned.
                List<Date> scheduledTimes = worklistContext.getScheduledOnDay(d);
                if (scheduledTimes !=null) {
                    for (Date scheduled : scheduledTimes) {
                        // automatically take the first as the selected date
                        if (possibleDates.getSelectedDate()==null ) {
                            // Only the very first date reaches this branch, since getSelectedDate
                            // returns null only while the list is still empty and nothing has been
                            // selected.
                            possibleDates.setSelectedDate(scheduled);
                        } else if (showAlreadyNextDay && i==1) {
                            // or select the next if neccessary
                            possibleDates.setSelectedDate(scheduled); 
                        }
                        possibleDates.add(scheduled);
                        i++;
                    }
                }
                d = DateTimeUtils.addDays(d, 1);
            }
            return possibleDates;
        }
        return null;
    }
    
    
    private static class ListCellRenderer extends DefaultTableCellRenderer {
        public ListCellRenderer(IComponentFactory factory) {
            // Scales this label's font through the factory so the text matches the scaled row
            // height.
            factory.scaleFont(this);
        }
        
        @Override
        protected void setValue(Object value) {
            // Shows the explicit selection or the first date; non-scheduled rows (null value) and
            // empty lists render as an empty cell.
            if (value instanceof ScheduledDateList && ((ScheduledDateList) value).getSelectedDate()!=null) {
                String s = dateToString(((ScheduledDateList) value).getSelectedDate());
                super.setValue(s);
            } else {
                super.setValue("");                
            }
        }
    }
    
    private static class ListCellEditor extends DefaultCellEditor {
        /**
         * Holds formatted date strings rather than Date objects, which is why getCellEditorValue
         * has to parse.
         */
        private JComboBox combo;
        private JLabel label; 
        
        public ListCellEditor(IComponentFactory factory) {
            super(factory.createComboBox());
            this.label = factory.createLabel("");
            this.combo = ((JComboBox) this.editorComponent);
            // Shows at most seven dates before the drop-down scrolls, and a single click starts
            // editing.
            this.combo.setMaximumRowCount(7);
            setClickCountToStart(1);
        }
        
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean selected,
                int row, int column) {
            
            // The shared combo is refilled on every edit because each row has its own list of
            // dates.
            this.combo.removeAllItems();
            
            if (value instanceof List<?> && ((List<?>) value).size()>0) {
                for (Iterator<?> it = ((List<?>) value).iterator();it!=null && it.hasNext();) {
                    this.combo.addItem(dateToString((Date) it.next()));
                }
                if (value instanceof ScheduledDateList && ((ScheduledDateList) value).getSelectedDate()!=null)
                    this.combo.setSelectedItem(dateToString(((ScheduledDateList) value).getSelectedDate()));
                this.combo.setBackground(table.getBackground());
                this.combo.setForeground(table.getForeground());
                this.combo.setFont(table.getFont());
                return this.combo;
            } else {
                
                // A row without dates is shown as an empty label in the table's normal or
                // selection colours with the focus border, so it looks like an ordinary focused
                // cell.
                label.setText("");
                label.setFont(table.getFont());
                label.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
                label.setForeground(selected 
                        ? table.getSelectionForeground()
                        : table.getForeground());
                label.setBackground(selected 
                        ? table.getSelectionBackground()
                        : table.getBackground());
                return this.label;
            }
        }
        
        @Override
        public Object getCellEditorValue() {
            // For a combo box editor, the superclass returns the combo's selected item, which here
            // is a formatted date string.
            String s = (String) super.getCellEditorValue();
            try {
                // Parses with the same format that dateToString produced; on failure the error is
                // logged and null is returned, and setValueAt then stores null as the selection.
                return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).parse(s);
            } catch (ParseException e) {
                log.error("Cell editor value could not be parsed: "+s+", message was " + e.getMessage(),e);
            }
            return null;
        }
    }

    /**
     * A {@link List} that is aware of a selectedDate that can be set to get
     * the default selection and returned via the {@link #getSelectedDate()}.
     */
    private static class ScheduledDateList extends ArrayList<Date> {
        
        /**
         * Kept apart from the list contents and never checked against them; null means the first
         * element is used instead.
         */
        private Date selectedDate;
        
        public ScheduledDateList() {
            super();
        }
        
        public Date getSelectedDate() {
            // Returns the explicit selection if one is set, otherwise the first date, or null for
            // an empty list.
            if (this.selectedDate!=null)
                return this.selectedDate;
            if (!isEmpty())
                return get(0);
            return null;
        }
        
        public void setSelectedDate(Date date) {
            this.selectedDate = date;
        }
    }

}
