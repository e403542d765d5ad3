/*
 * Row of seven labels showing the dates of the model's current period; it is hidden when there is
 * no model or the model is a Month type.
 */
package com.renvorio.pacs.listtext.swingx.controls.timetable;

import java.awt.GridLayout;
import java.text.DateFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class TimeTableHeaderPanel extends JPanel {
	private TimeTableModel model;

	public TimeTableHeaderPanel() {
		this(null);
	}

	public TimeTableHeaderPanel(TimeTableModel model) {
		super(new GridLayout(1,7));
		for(int i=0; i<7; i++) {
			add(new DayRenderer(i));
		}
		init(model);
	}

	void init(TimeTableModel model) {
		this.model = model;
		if(model==null || TimeTableModel.TimeTableType.Month.equals(model.getType()) ) {
			setVisible(false);
		} else {
			setVisible(true);
		}
	}
	
	private class DayRenderer extends JLabel {
		private final DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		private int col;
		
		public DayRenderer(int col) {
			this.col = col;
		}
		
		/**
		 * The text is computed from the model on every call, so the labels follow date and type
		 * changes without being updated; col indexes the list that getDates returns.
		 */
		@Override
		public String getText() {
			if(model!=null) {
				return dayFormat.format(model.getType().getDates(model.getDate()).get(col));	
			}
			return null;
		}
	}
}
