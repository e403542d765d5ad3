/*
 * Builds a one-row toolbar that drives a TimeTableModel: a Today button, month, week and day
 * backward buttons, a DateBox, the matching forward buttons, a separator and a sort combo box.
 * Each navigation action reads the model's date, shifts it with its own Calendar, writes it back
 * and then re-syncs the date box from the model. Edits in the date box reach the model through a
 * property-change listener, and sort choices reach it through SortAction. init may be called again
 * to attach another model or none. From the model's type it decides which buttons show and which
 * arrow labels they carry, and with no model it disables all navigation buttons.
 */
package com.renvorio.pacs.listtext.swingx.controls.timetable;

import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.listtext.swingx.controls.DateBox;
import com.renvorio.pacs.listtext.swingx.controls.Messages;
import com.renvorio.pacs.listtext.swingx.controls.timetable.TimeTableModel.TimeTableSort;
import com.renvorio.pacs.listtext.swingx.controls.timetable.TimeTableModel.TimeTableType;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

class TimeTableToolPanel extends JPanel {


	/**
	 * May be null; the day, week and month actions read it without a null check and rely on init
	 * disabling their buttons in that case.
	 */
	private TimeTableModel model;
		
	private DateBox dateBox;
	private JComboBox<TimeTableSort> sortBox;
	
	private JButton dayForwardBtn;
	private JButton dayBackwardBtn;
	private JButton weekForwardBtn;
	private JButton weekBackwardBtn;
	private JButton monthForwardBtn;
	private JButton monthBackwardBtn;
	
	private Action dayForwardAction;
	private Action dayBackwardAction;
	private Action weekForwardAction;
	private Action weekBackwardAction;
	private Action monthForwardAction;
	private Action monthBackwardAction;
	
	/**
	 * Starts with no model, so the navigation buttons stay disabled until init is called with one.
	 */
	TimeTableToolPanel() {
		this(null);
	}
		
	TimeTableToolPanel(final TimeTableModel model) {
		super();
		
		// No columns at first and a single row of scaled height; addToLayout appends one
		// preferred-width column per component, so the order of the calls below is the
		// left-to-right order.
		TableLayout layout = new TableLayout(
				new double[] {}, 
				new double[] { GUI.getScaledInt(25) } );
		layout.setHGap(GUI.getScaledInt(2));
		super.setLayout(layout);
		
		// Must run before the addToLayout calls, because it fills the button and box fields that
		// they add.
		createComponents();
		
		// The Today button is kept in no field, so init never hides or disables it.
		addToLayout(layout, createButton(new TodayAction()));
		
		addToLayout(layout, monthBackwardBtn);
		addToLayout(layout, weekBackwardBtn);
		addToLayout(layout, dayBackwardBtn);
		addToLayout(layout, dateBox);
		addToLayout(layout, dayForwardBtn);
		addToLayout(layout, weekForwardBtn);
		addToLayout(layout, monthForwardBtn);
		addToLayout(layout, new JSeparator(SwingConstants.VERTICAL));
		addToLayout(layout, sortBox);
		
		// add a prefix for the "Sorted by" label
		final ListCellRenderer<? super TimeTableSort> renderer = sortBox.getRenderer();
		sortBox.setRenderer(new ListCellRenderer<TimeTableSort>() {
			
			final String displayPrefix = Messages.getString("TimeTable.SortedBy.DisplayPrefix");

			@Override
			public Component getListCellRendererComponent(JList list, TimeTableSort value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel label = (JLabel)renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// A negative index means the combo's closed display area, which gets the localized
				// prefix plus the symbol string; popup rows keep the wrapped renderer's text.
				if (index < 0 && value != null) {
					label.setText(displayPrefix + " " + value.toSymbolString());
				}
				return label;
			}
		});
		
		// Runs last because it sets labels, visibility and selection on components created above.
		init(model);
	}
	
	private void createComponents() {
		monthBackwardAction = new MonthBackwardAction();
		monthBackwardBtn = createButton(monthBackwardAction);
		
		weekBackwardAction = new WeekBackwardAction();
		weekBackwardBtn = createButton(weekBackwardAction);
		
		dayBackwardAction = new DayBackwardAction();
		dayBackwardBtn = createButton(dayBackwardAction);
		
		dateBox = createDateBox();
		
		dayForwardAction = new DayForwardAction();
		dayForwardBtn = createButton(dayForwardAction);
		
		weekForwardAction = new WeekForwardAction();
		weekForwardBtn = createButton(weekForwardAction);
		
		monthForwardAction = new MonthForwardAction();
		monthForwardBtn = createButton(monthForwardAction);
		
		sortBox = createComboBox(TimeTableSort.values(), new SortAction());
	}
	
	
	void init(TimeTableModel aModel) {
		model = aModel;
		
		// With no model the sort selection is cleared, and every arrow gets its default label and
		// is disabled but left visible.
		if( model == null ) {
			sortBox.setSelectedItem(null);
			
			dayForwardAction.putValue(Action.NAME, ">");
			dayBackwardAction.putValue(Action.NAME, "<");
			weekForwardAction.putValue(Action.NAME, ">>");
			weekBackwardAction.putValue(Action.NAME, "<<");
			monthForwardAction.putValue(Action.NAME, ">>>");
			monthBackwardAction.putValue(Action.NAME, "<<<");
			
			dayForwardBtn.setEnabled(false);
			dayBackwardBtn.setEnabled(false);
			weekForwardBtn.setEnabled(false);
			weekBackwardBtn.setEnabled(false);
			monthForwardBtn.setEnabled(false);
			monthBackwardBtn.setEnabled(false);
			
			dayForwardBtn.setVisible(true);
			dayBackwardBtn.setVisible(true);
			weekForwardBtn.setVisible(true);
			weekBackwardBtn.setVisible(true);
			monthForwardBtn.setVisible(true);
			monthBackwardBtn.setVisible(true);
			
		} else {
		    dayForwardBtn.setEnabled(true);
			dayBackwardBtn.setEnabled(true);
			weekForwardBtn.setEnabled(true);
			weekBackwardBtn.setEnabled(true);
			monthForwardBtn.setEnabled(true);
			monthBackwardBtn.setEnabled(true);
						
			sortBox.setSelectedItem(model.getSort());
			updateDateBox();
			
			// For Days7, day buttons get single arrows, week buttons get double arrows and month
			// buttons are hidden. Week and Month each show only their own pair, labelled with
			// single arrows. Any other type keeps the labels and visibility left by the previous
			// call.
			TimeTableType t = model.getType();
			if( t.equals(TimeTableType.Days7) ) {
				dayForwardAction.putValue(Action.NAME, ">");
				dayBackwardAction.putValue(Action.NAME, "<");
				weekForwardAction.putValue(Action.NAME, ">>");
				weekBackwardAction.putValue(Action.NAME, "<<");
				
				dayForwardBtn.setVisible(true);
				dayBackwardBtn.setVisible(true);
				weekForwardBtn.setVisible(true);
				weekBackwardBtn.setVisible(true);
				monthForwardBtn.setVisible(false);
				monthBackwardBtn.setVisible(false);
				
			} else if( t.equals(TimeTableType.Week) ) {
				weekForwardAction.putValue(Action.NAME, ">");
				weekBackwardAction.putValue(Action.NAME, "<");

				dayForwardBtn.setVisible(false);
				dayBackwardBtn.setVisible(false);
				weekForwardBtn.setVisible(true);
				weekBackwardBtn.setVisible(true);
				monthForwardBtn.setVisible(false);
				monthBackwardBtn.setVisible(false);
				
			} else if( t.equals(TimeTableType.Month) ) { 
				monthForwardAction.putValue(Action.NAME, ">");
				monthBackwardAction.putValue(Action.NAME, "<");

				dayForwardBtn.setVisible(false);
				dayBackwardBtn.setVisible(false);
				weekForwardBtn.setVisible(false);
				weekBackwardBtn.setVisible(false);
				monthForwardBtn.setVisible(true);
				monthBackwardBtn.setVisible(true);
			}
		}
		
		// Visibility changed above, so the layout must be recomputed to close or reopen the hidden
		// columns.
		revalidate();
		repaint();
	}
	
	private JButton createButton(Action a) {
		return SwingUtilities2.createButton(a);
	}
	
	private <T> JComboBox<T> createComboBox(T[] values, Action theAction) {
		JComboBox<T> box = new JComboBox<T>(values);
		// Only a non-null action is installed; once set, selecting an entry fires it.
		if( theAction != null )
			box.setAction(theAction);
		
		return box;
	}
	
	/**
	 * Called from createComponents while the model field is still unset, so the initial date is
	 * the current date; init later syncs it through updateDateBox.
	 */
	private DateBox createDateBox() {
		DateBox box = SwingUtilities2.createDateBox(
				(model != null ? model.getDate() : new Date()), // initial date
				true,
				false);
		box.addPropertyChangeListener(new DateBoxListener());
		
		return box;
	}
	
	/**
	 * Requires a non-null model with a non-null date; the box is left untouched when it already
	 * shows that date.
	 */
	private void updateDateBox() {
		// pass the model's date to the box if it differs
		Date d = model.getDate();
		if( !d.equals(dateBox.getDate()) )
			dateBox.setDate(d);
	}
	
	private void addToLayout(TableLayout layout, Component c) {
		// The current column count is the index of the next free column. For example, the first
		// call sees 0 columns and places the component at "0,0", and the tenth call places it at
		// "9,0".
		int column = layout.getNumColumn();
		layout.insertColumn(column, TableLayout.PREFERRED);
		add(c, column + ",0");
	}
	
	private class DateBoxListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Only this property name is handled; every other property change from the box is
			// ignored, and the new value is expected to be a Date.
			if( "DATE_VALUE_CHANGED".equals(evt.getPropertyName()) ) {
				if( model != null )
					model.setDate((Date)evt.getNewValue());
			}
		}
	}
	
	
	class SortAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// The wait cursor goes on the combo box and is reset in the finally block even if
				// setSort throws.
				CursorUtil.setWaitCursor((Component)e.getSource());
				
				if( model != null )
					model.setSort((TimeTableSort)((JComboBox<?>)e.getSource())
						.getSelectedItem());
			} finally {
				CursorUtil.resetWaitCursor((Component)e.getSource());
			}
		}
	}
	
	
	class TodayAction extends AbstractAction {
		
		public TodayAction() {
			super(Messages.getString("TimeTable.Today.Text")); //$NON-NLS-1$
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// The finally block always puts the cursor back and, when a model is set, syncs
				// the date box with it, even when setDate throws.
				CursorUtil.setWaitCursor((Component)e.getSource());
				
				if( model != null )
					model.setDate(new Date());
				
			} finally { 
				CursorUtil.resetWaitCursor((Component)e.getSource());
				if( model != null )
					updateDateBox();
			}				
		}
	}
	
	
	class DayForwardAction extends AbstractAction {
		/**
		 * Each action keeps its own Calendar, reused on every click, in the default time zone and
		 * locale.
		 */
		private Calendar cal = Calendar.getInstance();
		
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				CursorUtil.setWaitCursor((Component)e.getSource());
				
				// No null check here; the button is only enabled when init received a model.
				cal.setTime(model.getDate());
				cal.add(Calendar.DAY_OF_MONTH, 1);
				model.setDate(cal.getTime());
				
			} finally {
				CursorUtil.resetWaitCursor((Component)e.getSource());
				// In the finally block, so the box shows the model's date even when setDate
				// throws.
				updateDateBox();
			}
		}
	}
	
	
	class DayBackwardAction extends AbstractAction {
		private Calendar cal = Calendar.getInstance();
		
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				CursorUtil.setWaitCursor((Component)e.getSource());
				
				cal.setTime(model.getDate());
				cal.add(Calendar.DAY_OF_MONTH, -1);
				model.setDate(cal.getTime());
				
			} finally {
				CursorUtil.resetWaitCursor((Component)e.getSource());
				updateDateBox();
			}				
		}
	}
	
	
	class WeekForwardAction extends AbstractAction {
		private Calendar cal = Calendar.getInstance();
		
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				CursorUtil.setWaitCursor((Component)e.getSource());
				
				cal.setTime(model.getDate());
				// For a Gregorian calendar the maximum day of the week is 7, so this moves one
				// week. For example, Wednesday the 10th becomes Wednesday the 17th.
				cal.add(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_WEEK));
				model.setDate(cal.getTime());
				
			} finally {
				CursorUtil.resetWaitCursor((Component)e.getSource());
				updateDateBox();
			}	
		}
	}
	
	
	class WeekBackwardAction extends AbstractAction {
		private Calendar cal = Calendar.getInstance();
		
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				CursorUtil.setWaitCursor((Component)e.getSource());
				
				cal.setTime(model.getDate());
				// Same week length as the forward step, subtracted; Wednesday the 17th becomes
				// Wednesday the 10th.
				cal.add(Calendar.DAY_OF_MONTH, -cal.getActualMaximum(Calendar.DAY_OF_WEEK));
				model.setDate(cal.getTime());
				
			} finally {
				CursorUtil.resetWaitCursor((Component)e.getSource());
				updateDateBox();
			}
		}
	}
	
	
	class MonthForwardAction extends AbstractAction {
		private Calendar cal = Calendar.getInstance();
		
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				CursorUtil.setWaitCursor((Component)e.getSource());
				
				cal.setTime(model.getDate());
				// Calendar.add clamps the day to the target month's length, so January 31 becomes
				// the last day of February.
				cal.add(Calendar.MONTH, 1);
				model.setDate(cal.getTime());
				
			} finally {
				CursorUtil.resetWaitCursor((Component)e.getSource());
				updateDateBox();
			}	
		}
	}
	
	
	class MonthBackwardAction extends AbstractAction {
		private Calendar cal = Calendar.getInstance();
		
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				CursorUtil.setWaitCursor((Component)e.getSource());
				
				cal.setTime(model.getDate());
				// Clamps as going forward does; March 31 becomes February 28 or 29.
				cal.add(Calendar.MONTH, -1);
				model.setDate(cal.getTime());
				
			} finally {
				CursorUtil.resetWaitCursor((Component)e.getSource());
				updateDateBox();
			}
		}
	}
}
