/*
 * Shows one month of the date as a grid of buttons, and lets the user move between months and pick
 * a day. The date and the shown month are kept apart: the "<" and ">" buttons change only the
 * calendar of the shown month. Both setDate and the "UPDATE_UI" listener move the shown month back
 * to the month of the date. Every change to the view goes through updateDays, which rebuilds the
 * whole grid. A picked day goes through setDate, which fires the event, and after that the popup
 * window is hidden.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Month calendar to pick a day: the month with buttons to the previous and next month, and a
 * button per day. Picking a day keeps the time of day of the date, fires "DATE_CHANGED" with old
 * and new date and closes the popup window the chooser is shown in. The property "UPDATE_UI" makes
 * it show the month of its date again.
 */
@SuppressWarnings("serial")
public class DateChooser extends JPanel {

	public static final String DATE_CHANGED_EVENT = "DATE_CHANGED"; //$NON-NLS-1$

	/**
	 * The listener only runs when a property change of this name reaches it, and
	 * firePropertyChange sends nothing when the old and new values are equal and not null.
	 */
	private static final String UPDATE_UI_EVENT = "UPDATE_UI"; //$NON-NLS-1$

	/**
	 * May be null: the current month is then shown, no day is marked, and a picked day takes the
	 * current time of day.
	 */
	private Date date;

	/** first day of the shown month */
	private final Calendar month = Calendar.getInstance();

	private final JLabel monthLabel = new JLabel("", SwingConstants.CENTER); //$NON-NLS-1$

	/**
	 * Seven columns, with rows added as needed: one row of weekday names, then blank cells up to
	 * the first day, then one button per day.
	 */
	private final JPanel dayPanel = new JPanel(new GridLayout(0, 7, 1, 1));

	public DateChooser() {
		this(new Date());
	}

	public DateChooser(Date date) {
		super(new BorderLayout(2, 2));
		this.date = date;

		JButton previous = new JButton("<"); //$NON-NLS-1$
		previous.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				month.add(Calendar.MONTH, -1);
				updateDays();
			}
		});
		JButton next = new JButton(">"); //$NON-NLS-1$
		next.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				month.add(Calendar.MONTH, 1);
				updateDays();
			}
		});
		JPanel header = new JPanel(new BorderLayout());
		header.add(previous, BorderLayout.WEST);
		header.add(monthLabel, BorderLayout.CENTER);
		header.add(next, BorderLayout.EAST);
		add(header, BorderLayout.NORTH);
		add(dayPanel, BorderLayout.CENTER);

		addPropertyChangeListener(UPDATE_UI_EVENT, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				showMonthOfDate();
			}
		});
		// Fills the grid for the first time; until this runs the label and day panel are empty.
		showMonthOfDate();
	}

	public Date getDate() {
		return date;
	}

	/**
	 * Sets the date and shows its month; fires "DATE_CHANGED".
	 */
	public void setDate(Date date) {
		Date oldDate = this.date;
		this.date = date;
		showMonthOfDate();
		// Dates compare by instant, so picking the day already set, at the same time, fires no
		// event.
		firePropertyChange(DATE_CHANGED_EVENT, oldDate, date);
	}

	private void showMonthOfDate() {
		// The time of day stays in the calendar, but only its year and month are read. For
		// example, 17 March 14:30 becomes 1 March 14:30.
		month.setTime(date != null ? date : new Date());
		month.set(Calendar.DAY_OF_MONTH, 1);
		updateDays();
	}

	private void updateDays() {
		monthLabel.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime())); //$NON-NLS-1$
		dayPanel.removeAll();

		// Indexed by the Calendar constants SUNDAY=1 to SATURDAY=7. With Monday (2) as the first
		// day, i=6 gives (2-1+6)%7+1 = 1, which is Sunday.
		String[] weekdays = new DateFormatSymbols().getShortWeekdays();
		int firstDayOfWeek = month.getFirstDayOfWeek();
		for (int i = 0; i < 7; i++) {
			int weekday = (firstDayOfWeek - 1 + i) % 7 + 1;
			dayPanel.add(new JLabel(weekdays[weekday], SwingConstants.CENTER));
		}
		// For a month starting on Wednesday (4) with Monday (2) as the first day, (4-2+7)%7 = 2
		// blank cells are added.
		int leading = (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
		for (int i = 0; i < leading; i++) {
			dayPanel.add(new JLabel());
		}

		Calendar selected = Calendar.getInstance();
		if (date != null) {
			selected.setTime(date);
		}
		// This is 28 to 31, depending on the shown month and year.
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++) {
			final int dayOfMonth = day;
			JButton button = new JButton(Integer.toString(day));
			button.setMargin(new java.awt.Insets(1, 1, 1, 1));
			if (date != null && selected.get(Calendar.YEAR) == month.get(Calendar.YEAR)
					&& selected.get(Calendar.MONTH) == month.get(Calendar.MONTH)
					&& selected.get(Calendar.DAY_OF_MONTH) == day) {
				button.setSelected(true);
				button.setFont(button.getFont().deriveFont(java.awt.Font.BOLD));
			}
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					dayPicked(dayOfMonth);
				}
			});
			dayPanel.add(button);
		}
		// The panel's children changed after layout, so it must be laid out and painted again.
		dayPanel.revalidate();
		dayPanel.repaint();
	}

	private void dayPicked(int dayOfMonth) {
		// Starting from the date keeps its time of day. There is no get between the set calls, so
		// the fields are resolved together: a date of 31 January with February shown and day 28
		// picked gives 28 February, not a day in March.
		Calendar picked = Calendar.getInstance();
		if (date != null) {
			picked.setTime(date);
		}
		picked.set(Calendar.YEAR, month.get(Calendar.YEAR));
		picked.set(Calendar.MONTH, month.get(Calendar.MONTH));
		picked.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		setDate(picked.getTime());

		// Only a PopupWindow ancestor is hidden; in any other window the chooser stays open after
		// a pick.
		Window window = SwingUtilities.getWindowAncestor(this);
		if (window instanceof PopupWindow) {
			window.setVisible(false);
		}
	}
}
