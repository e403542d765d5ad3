/*
 * Shows a time table as a week grid in a JTable: each column is one date from a TimeTableModel,
 * and each row holds at most one item per date. The inner table model flattens the source items
 * into rows, reusing a row for items with equal caption and hour bin while that row is free on the
 * item's date. The header renderer turns each column name, a millisecond timestamp, back into a
 * weekday and date caption, and the item renderer paints each item as a framed two-line box. A
 * mouse handler tracks the hovered item for highlighting, toggles selection on a click or on a
 * drag released over its starting item, and passes popup requests to the popup listener. Call init
 * after the source model changes so that rows and columns are rebuilt.
 */
package com.renvorio.pacs.listtext.swingx.controls.timetable;

import com.renvorio.pacs.tools.DateUtilities;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class TimeTableWeekTable extends JTable implements TimeTable.ITimeTableContent {

	/**
	 * Item under the pointer, written by mouseMoved and compared by identity in the item renderer
	 * to choose hover colors; null when the pointer is over no item.
	 */
	private ITimeTableItem hoveredItem;
	/**
	 * Receives popup requests for items; while null, popup gestures do nothing.
	 */
	private ITimeTablePopupListener popupListener;
	/**
	 * The drag fields are static, so every TimeTableWeekTable instance shares them; this flag is
	 * set when the first left drag event starts over an item, and it tells mouseReleased to try a
	 * selection toggle.
	 */
	private static boolean isDraggedOnWorklist = false;
	/**
	 * Stays true until the first drag event of a gesture, so only the drag start position picks
	 * itemToSelect; each left release sets it back to true.
	 */
	private static boolean isFirstDrag = true;
	/**
	 * Item under the pointer at drag start; on release it is toggled only if the pointer is still
	 * over this same object.
	 */
	private static ITimeTableItem itemToSelect;

	/**
	 * With no source model the table starts with zero rows and zero columns until init is called.
	 */
	TimeTableWeekTable() {
		this(null);
	}

	TimeTableWeekTable(TimeTableModel model) {
		super(new TimeTableWeekTableModel(model));
		setBackground(ColorUtils.getBlack());
		
		// The header renderer is constructed before it is installed, so its constructor captures
		// the look-and-feel renderer it wraps rather than itself.
		getTableHeader().setDefaultRenderer(new DefaultHeaderRenderer(this));
		getTableHeader().setPreferredSize(GUI.getScaledDimension(10, 40));
		getTableHeader().setReorderingAllowed(false);
		setRowHeight(GUI.getScaledInt(50));
		
		// The model reports ITimeTableItem as the class of every column, so the renderer
		// registered for that class draws every cell.
		setItemRenderer(new DefaultTimeTableItemRenderer());
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		setColumnSelectionAllowed(false);
		setRowSelectionAllowed(false);
		setShowHorizontalLines(false);
		setFillsViewportHeight(true);
		
		MouseHandler mouseHandler = new MouseHandler();
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.swingx.controls.timetable.TimeTable.ITimeTableContent#getItemRenderer()
	 */
	@Override
	public TableCellRenderer getItemRenderer() {
		return getDefaultRenderer(ITimeTableItem.class);
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.swingx.controls.timetable.TimeTable.ITimeTableContent#setItemRenderer(javax.swing.table.TableCellRenderer)
	 */
	@Override
	public void setItemRenderer(TableCellRenderer renderer) {
		setDefaultRenderer(ITimeTableItem.class, renderer);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.JTable#getModel()
	 */
	@Override
	public TimeTableWeekTableModel getModel() {
		return (TimeTableWeekTableModel) super.getModel();
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.swingx.controls.timetable.TimeTable.ITimeTableContent#getContentComponent()
	 */
	@Override
	public JTable getContentComponent() {
		return this;
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.swingx.controls.timetable.TimeTable.ITimeTableContent#init(com.renvorio.pacs.listtext.swingx.controls.timetable.TimeTableModel)
	 */
	@Override
	public void init(TimeTableModel model) {
		// Rebuilding the model fires only a data-changed event, which does not recreate columns,
		// so createDefaultColumnsFromModel is needed for the column count and header values to
		// follow the new date list.
		getModel().init(model);
		createDefaultColumnsFromModel();
	}

	public ITimeTablePopupListener getPopupListener() {
		return popupListener;
	}

	public void setPopupListener(ITimeTablePopupListener listener) {
		this.popupListener = listener;
	}

	/**
	 * Tests the column date's weekday in the default Calendar time zone and returns false for any
	 * other JTable; reordering is disabled in the constructor, so the view column index passed in
	 * matches the model index used here.
	 */
	private static boolean isWeekend (JTable table, int colIndex){
		
		if (table instanceof TimeTableWeekTable) {
			TimeTableWeekTableModel model = ((TimeTableWeekTable)table).getModel();
			Date date = model.dateForColumn(colIndex);
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			return ((cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) || (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY));
		}
		return false;
	}

	/**
	 * Compares the column date with the current date after both pass through
	 * DateUtilities.resetTime; any other JTable yields false.
	 */
	private static boolean isToday (JTable table, int colIndex){
		if (table instanceof TimeTableWeekTable) {
			TimeTableWeekTableModel model = ((TimeTableWeekTable)table).getModel();
			Date date = model.dateForColumn(colIndex);
			Date today = DateUtilities.resetTime(new java.util.Date());
			return today.equals(DateUtilities.resetTime(date));
		}
		return false;
	}

	private ITimeTableItem itemAtPoint(Point p) {
		// If the point lies outside all columns, columnAtPoint returns -1. A valid row together
		// with that column must not reach getValueAt, so no item is returned there.
		int column = convertColumnIndexToModel(columnAtPoint(p));
		int row = convertRowIndexToModel(rowAtPoint(p));
		if (row >= 0 && column >= 0) {
			Object value = getValueAt(row, column);
			if (value instanceof ITimeTableItem) {
				return (ITimeTableItem) value;
			}
		}
		return null;
	}

	/**
	 * DateFormat keeps mutable state while formatting, so each thread gets its own instance
	 * through ThreadLocal.
	 */
	private static class LocalDateFormat extends ThreadLocal<DateFormat> {

		@Override
		protected DateFormat initialValue() {
			return DateFormat.getDateInstance(DateFormat.MEDIUM);
		}

	}

	/**
	 * The pattern "EEE" gives the abbreviated weekday name in the default locale.
	 */
	private static class LocalDayFormat extends ThreadLocal<DateFormat> {

		@Override
		protected DateFormat initialValue() {
			return new SimpleDateFormat("EEE");
		}

	}

	/* default header renderer: shows weekday and date */
	public static class DefaultHeaderRenderer implements TableCellRenderer {

		private static final ThreadLocal<DateFormat> dayFormat = new LocalDayFormat();
		private static final ThreadLocal<DateFormat> dateFormat = new LocalDateFormat();
		/**
		 * Header renderer that was installed before this one; it still builds the component, and
		 * this class only changes text and colors.
		 */
		private TableCellRenderer installedRenderer;

		public DefaultHeaderRenderer(JTable table) {
			installedRenderer = table.getTableHeader().getDefaultRenderer();
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {

			Component c = installedRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			c.setBackground(ColorUtils.getSecondary2());
			if (value != null) {
				try {
					// Column names are date timestamps in milliseconds written by the model's
					// getColumnName and are parsed back here; on any failure, for example a
					// non-numeric name, the component stays as the wrapped renderer returned it,
					// apart from the background set above.
					Date date = new Date(Long.valueOf(value.toString()));
					if (c instanceof JLabel) {
						((JLabel) c).setText(toCaption(date));
					}
					// Today wins over weekend: a Saturday that is today gets the highlight color,
					// not the darkened one.
					if (isToday(table, column)){

						Color fg = ColorUtils.getSelection3();
						if (fg == null ){
							fg = Color.ORANGE;
						}
						c.setForeground(fg);
					} else if (isWeekend(table, column)){
						c.setForeground(c.getForeground().darker());
					}
				} catch (Exception e) {
					// leave unchanged
				}
			}

			return c;
		}

		/**
		 * Builds a two-line HTML caption, bold weekday above the medium-format date; a null date
		 * gives an empty string.
		 */
		private static String toCaption(Date date) {
			StringBuilder caption = new StringBuilder();
			if (date != null) {
				caption.append("<html>");
				caption.append("<b>").append(dayFormat.get().format(date)).append("</b>");
				caption.append("<br/>");
				caption.append(dateFormat.get().format(date));
				caption.append("</html>");
			}
			return caption.toString();
		}

	}

	/**
	 * Short time style, used for item start times in the cell and in the tooltip.
	 */
	private static class LocalTimeFormat extends ThreadLocal<DateFormat> {

		@Override
		protected DateFormat initialValue() {
			return DateFormat.getTimeInstance(DateFormat.SHORT);
		}

	}

	/* default item renderer: shows caption and time */
	public static class DefaultTimeTableItemRenderer extends JPanel implements TableCellRenderer {

		private static final ThreadLocal<DateFormat> timeFormat = new LocalTimeFormat();

		/**
		 * These client property keys carry the computed item colors from
		 * getTableCellRendererComponent to paintComponent, because one panel is reused to draw
		 * every cell.
		 */
		private static final String PROP_ITEM_BACKGROUND_COLOR = "item.background.color"; //$NON-NLS-1$
		private static final String PROP_ITEM_FOREGROUND_COLOR = "item.foreground.color"; //$NON-NLS-1$

		/**
		 * Inset in scaled pixels, used both as label padding and as the margin around the frame
		 * drawn in paintComponent.
		 */
		private static final int BORDER = GUI.getScaledInt(2);

		private JLabel line1, line2;
		private Border lineBorder;
		/**
		 * Background for weekday cells; weekend columns get the secondary color with alpha 196 of
		 * 255 instead.
		 */
		private Color bgDefault = ColorUtils.getSecondary1();

		
		public DefaultTimeTableItemRenderer() {
			super();
			setLayout(new GridLayout(2, 1));
			line1 = new JLabel();
			add(line1);
			line2 = new JLabel();
			add(line2);
			lineBorder = BorderFactory.createEmptyBorder(0, BORDER, 0, BORDER);
			line1.setBorder(lineBorder);
			line2.setBorder(lineBorder);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, final boolean isSelected,
				final boolean hasFocus, final int row, final int column) {

			// Cell values of this table's model are ITimeTableItem or null; the later cast to
			// TimeTableWeekTable means non-empty cells can only be rendered for this table class.
			ITimeTableItem item = (ITimeTableItem) value;

			setBackground(isWeekend(table, column) ? ColorUtils.applyAlpha(ColorUtils.getSecondary2(), 196) : bgDefault);

			line1.setHorizontalAlignment(SwingConstants.CENTER);
			line1.setVerticalAlignment(SwingConstants.BOTTOM);
			line2.setHorizontalAlignment(SwingConstants.CENTER);
			line2.setVerticalAlignment(SwingConstants.TOP);
			
			// Empty cells clear the stored colors so paintComponent draws no box, and reset the
			// text and tooltip left over from the previous cell this shared panel drew.
			if (item == null) {
				putClientProperty(PROP_ITEM_BACKGROUND_COLOR, null);
				putClientProperty(PROP_ITEM_FOREGROUND_COLOR, null);
				line1.setForeground(table.getForeground());
				line1.setFont(table.getFont());
				setToolTipText(null);
				line1.setText(null);
				line2.setText(null);
			} else {
				boolean isMouseOver = item == ((TimeTableWeekTable) table).hoveredItem;
				Color bg = getItemBackground(table, item, isMouseOver);
				Color fg = getItemForeground(table, item, isMouseOver);
				Font font = getItemFont(table, item, isMouseOver);
				putClientProperty(PROP_ITEM_BACKGROUND_COLOR, bg);
				putClientProperty(PROP_ITEM_FOREGROUND_COLOR, fg);
				setToolTipText(toCaption(item));
				line1.setForeground(fg);
				line1.setFont(font);
				line1.setText(item.getCaption());
				line2.setForeground(fg);
				line2.setFont(font);
				// The second line shows the item's start date-time in short time style.
				line2.setText(timeFormat.get().format(item.getStartDateTime()));
			}

			return this;
		}

		@Override
		public void paintComponent(Graphics g) {
			// The superclass paints the cell background first; then the item box is filled and
			// outlined in a brighter color inside a BORDER-wide margin. With BORDER 2 and width
			// 100, the box starts at x 2 and is 95 wide, so drawRect covers x 2 to 97 and leaves 2
			// pixels free on each side.
			super.paintComponent(g);
			Color bg = (Color) getClientProperty(PROP_ITEM_BACKGROUND_COLOR);
			if (bg != null) {
				Color tmp = g.getColor();
				g.setColor(bg);
				g.fillRect(BORDER, BORDER, getWidth() - 2 * BORDER - 1, getHeight() - 2 * BORDER - 1);
				g.setColor(bg.brighter());
				g.drawRect(BORDER, BORDER, getWidth() - 2 * BORDER - 1, getHeight() - 2 * BORDER - 1);
				g.setColor(tmp);
			}
		}

		/**
		 * Selection beats hover: a selected item keeps the selection color even under the pointer.
		 */
		protected Color getItemBackground(JTable table, ITimeTableItem item, boolean isMouseOver) {
			
			if (item.isSelected()){
				return ColorUtils.getSelection1();
			}
			return isMouseOver ? ColorUtils.getPrimary1() : ColorUtils.getPrimary2();
		}

		/**
		 * Selected items use the look-and-feel selection foreground; others use the table
		 * foreground, made brighter under the pointer.
		 */
		protected Color getItemForeground(JTable table, ITimeTableItem item, boolean isMouseOver) {
			Color c = null;
			if (item.isSelected()){
				return UIManager.getColor("Table.selectionForeground");
			} 
			c = table.getForeground();

			if (isMouseOver) {
				c = c.brighter();
			}
			return c;
		}

		/**
		 * Prefers the look-and-feel header font and falls back to the table font when none is
		 * defined; the item and hover arguments do not change the result here, but subclasses can
		 * use them.
		 */
		protected Font getItemFont(JTable table, ITimeTableItem item, boolean isMouseOver) {
			Font font = UIManager.getFont("TableHeader.font");
			if (font == null) {
				font = table.getFont();
			}
			return font;
		}

		/**
		 * HTML tooltip text: the caption over the italic start time; a null item gives an empty
		 * string.
		 */
		static String toCaption(ITimeTableItem item) {
			StringBuilder caption = new StringBuilder();
			if (item != null) {
				caption.append("<html><p align='center'>");
				caption.append(item.getCaption());
				caption.append("<br/>").append("<i>").append(timeFormat.get().format(item.getStartDateTime())).append(
						"</i>");
				caption.append("</p></html>");
			}
			return caption.toString();
		}

	}

	private static class TimeTableWeekTableModel extends AbstractTableModel {

		/**
		 * One hour in milliseconds, the width of a time bin in snapItem.
		 */
		private static final long TIME_RESOLUTION_MSEC = 3600000L;

		/**
		 * One date per column, in the order the source model returns them.
		 */
		private List<Date> dates = new ArrayList<Date>(7);
		/**
		 * Rows built by init; each maps a date to at most one item.
		 */
		private List<Row> rows = new ArrayList<Row>();

		TimeTableWeekTableModel(TimeTableModel model) {
			super();
			init(model);
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		@Override
		public int getRowCount() {
			return rows.size();
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		@Override
		public int getColumnCount() {
			return dates.size();
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnClass(int)
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			return ITimeTableItem.class;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName(int columnIndex) {
			// An index out of range gives null instead of an exception.
			if (columnIndex >= 0 && columnIndex < dates.size()) {
				return Long.toString(dates.get(columnIndex).getTime());
			}
			return null;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			Row row = rows.get(rowIndex);
			if (row != null) {
				// Items are looked up by the column's Date, so an item shows only if the date it
				// was stored under in init equals this column's date to the millisecond.
				return row.getItem(dates.get(columnIndex));
			}
			return null;
		}

		/**
		 * Re-Initializes this model with the given source.
		 * <p>
		 * Items are grouped by caption and time bin (sorted by the model's sort order). Each group fills one or more
		 * rows, with at most one item per date column in a row.
		 */
		public void init(TimeTableModel model) {
			// Clearing first means a null model leaves an empty table; the change event at the end
			// is fired in both cases.
			dates.clear();
			rows.clear();

			if (model != null) {
				dates.addAll(model.getDates());

				final Map<Date, SortedSet<? extends ITimeTableItem>> items = model.getItems();
				// The TreeMap orders keys with the comparator for the model's sort, so the
				// row-building loop below visits items in that order; each key's set orders its
				// items by date and time.
				final Map<TimeTableItemKey, Set<ITimeTableItem>> keysToItems = new TreeMap<TimeTableItemKey, Set<ITimeTableItem>>(
						TimeTableItemKey.getComparator(model.getSort()));

				// Assign item caption and starting date to one row key in order to get unique rows
				for (SortedSet<? extends ITimeTableItem> set : items.values()) {
					for (ITimeTableItem item : set) {
						TimeTableItemKey key = TimeTableItemKey.get((item));
						Set<ITimeTableItem> snappedItems = keysToItems.get(key);
						if (snappedItems == null) {
							// items of one key are sorted by date and time
							snappedItems = new TreeSet<ITimeTableItem>(TimeTableItemComparator.getDateTimeComparator());
							keysToItems.put(key, snappedItems);
						}
						snappedItems.add(item);
					}
				}

				// Preferred rows are found through TimeTableItemKey's equals and hashCode, so
				// items with equal caption and time bin share one entry. Example with one key,
				// items processed in the order A Monday, B Tuesday, C Monday, D Wednesday: A opens
				// row 1, which becomes preferred; B joins row 1; C finds Monday taken and opens
				// row 2; D goes back to row 1, because the preferred row is never moved to row 2.
				final Map<TimeTableItemKey, Row> keysToPreferredRows = new HashMap<TimeTableItemKey, Row>();
				for (Set<ITimeTableItem> snappedItems : keysToItems.values()) {
					for (ITimeTableItem item : snappedItems) {
						// use beginning of day here ...
						final Date date = TimeTableUtils.startDate(item);
						final TimeTableItemKey key = TimeTableItemKey.get(item);

						Row row = null;
						Row preferredRow = keysToPreferredRows.get(key);
						if (preferredRow != null && !preferredRow.hasItem(date)) {
							// If there's already a row for the same item (caption + time), use this row
							row = preferredRow;
						}
						if (row == null) {
							row = new Row();
							rows.add(row);
							if (!keysToPreferredRows.containsKey(key)) {
								// No previous preferred row
								keysToPreferredRows.put(key, row);
							}
						}
						// Both branches above yield a row with no item at this date, so setItem
						// never overwrites an item.
						row.setItem(date, item);
					}
				}
			}
			fireTableDataChanged();
		}

		/**
		 * colIndex must be a valid column; otherwise the list lookup throws
		 * IndexOutOfBoundsException.
		 */
		Date dateForColumn( int colIndex){
			return dates.get(colIndex);
		}

		/**
		 * Unique identification of a TimeTable item within a row.
		 */
		private static final class TimeTableItemKey {

			private final String caption;
			// Note: startTime is only used for sorting; equals() and hashCode() use caption and timeBin, so
			// different values of startTime that map to the same timeBin are considered equal (*).
			private final Date startTime;
			/**
			 * Hour bin from snapItem; together with caption it decides equals and hashCode.
			 */
			private final long timeBin;

			/**
			 * Comparators cached per sort order, filled lazily inside the synchronized
			 * getComparator.
			 */
			private static Map<TimeTableModel.TimeTableSort, Comparator<TimeTableItemKey>> comparators = new EnumMap<TimeTableModel.TimeTableSort, Comparator<TimeTableItemKey>>(
					TimeTableModel.TimeTableSort.class);

			private TimeTableItemKey(String caption, Date startTime, long timeBin) {
				this.caption = caption;
				this.startTime = startTime;
				this.timeBin = timeBin;
			}

			public static TimeTableItemKey get(ITimeTableItem item) {
				return new TimeTableItemKey(item.getCaption(), TimeTableUtils.startTime(item), snapItem(item));
			}

			/**
			 * sort must not be null: EnumMap.get(null) returns null and the switch then throws
			 * NullPointerException. The default branch covers every constant except the three
			 * named ones and sorts by descending start time.
			 */
			public static synchronized Comparator<TimeTableItemKey> getComparator(TimeTableModel.TimeTableSort sort) {
				if (comparators.get(sort) == null) {
					switch (sort) {
					case NAME_ASCENDING:
						comparators.put(sort, nameComparator(true));
						break;
					case NAME_DESCENDING:
						comparators.put(sort, nameComparator(false));
						break;
					case TIME_ASCENDING:
						comparators.put(sort, timeComparator(true));
						break;
					default:
						comparators.put(sort, timeComparator(false));
						break;
					}
				}
				return comparators.get(sort);
			}

			@Override
			public boolean equals(Object o) {
				if (o instanceof TimeTableItemKey) {
					return hashCode() == o.hashCode(); // *
				}
				return super.equals(o);
			}

			@Override
			public int hashCode() {
				// Equal caption and equal bin give equal hash codes, whatever startTime holds.
				return new HashCodeBuilder().append(caption).append(timeBin).build(); // *
			}

			/**
			 * Unique identification of item within a bin <b>after</b> snapping the item to the given bin
			 * specification.
			 * 
			 * @return bin index
			 */
			private static long snapItem(ITimeTableItem item) {
				// Shifts by half an hour before dividing, so bins are centred on whole hours.
				// Example: 5,400,000 ms minus 1,800,000 is 3,600,000, bin 1; 5,399,999 ms gives
				// bin 0; any value under 1,800,000 is clamped to 0, also bin 0.
				return Math.max(0, TimeTableUtils.millis(item) - TIME_RESOLUTION_MSEC / 2) / TIME_RESOLUTION_MSEC;
			}

			private static Comparator<TimeTableItemKey> timeComparator(final boolean ascending) {
				return new Comparator<TimeTableItemKey>() {

					@Override
					public int compare(TimeTableItemKey key1, TimeTableItemKey key2) {
						// Orders by startTime; the descending variant swaps the operands instead
						// of negating the result.
						int result = ascending ? key1.startTime.compareTo(key2.startTime) : key2.startTime
								.compareTo(key1.startTime);
						return result == 0 ? -1 : result;
					}
				};
			}

			private static Comparator<TimeTableItemKey> nameComparator(final boolean ascending) {
				return new Comparator<TimeTableItemKey>() {

					@Override
					public int compare(TimeTableItemKey key1, TimeTableItemKey key2) {
						// Orders by String.compareTo on the caption, so the order is
						// case-sensitive.
						int result = ascending ? key1.caption.compareTo(key2.caption) : key2.caption
								.compareTo(key1.caption);
						return result == 0 ? -1 : result;
					}
				};
			}

		}

		private static final class Row {

			/**
			 * Keyed by the date from TimeTableUtils.startDate; at most one item per date.
			 */
			private final Map<Date, ITimeTableItem> items = new HashMap<Date, ITimeTableItem>(7);

			public boolean hasItem(Date date) {
				return items.get(date) != null;
			}

			public ITimeTableItem getItem(Date date) {
				return items.get(date);
			}

			public void setItem(Date date, ITimeTableItem item) {
				items.put(date, item);
			}

		}

	}
	
	/**
	 * Each table creates its own handler, which resolves the table from the event source; the drag
	 * fields it uses are the outer class's static ones.
	 */
	private static class MouseHandler extends MouseInputAdapter {
		
		@Override
		public void mousePressed(MouseEvent mouseEvent) {
			// Platforms signal the popup trigger on press or on release, so both handlers check
			// it.
			if (mouseEvent.isPopupTrigger()) {
				handlePopupRequest(mouseEvent);
			}
		}
		
		@Override
		public void mouseReleased(MouseEvent mouseEvent) {
			if (mouseEvent.isPopupTrigger()) {
				handlePopupRequest(mouseEvent);
			} else if (SwingUtilities.isLeftMouseButton(mouseEvent)){
				if(TimeTableWeekTable.isDraggedOnWorklist){
					Component c = mouseEvent.getComponent();
					if (c instanceof TimeTableWeekTable) {
						TimeTableWeekTable table = (TimeTableWeekTable) c;
						ITimeTableItem item = table.itemAtPoint(mouseEvent.getPoint());
						selectWorklist(mouseEvent, item);
					} 
				}
				isDraggedOnWorklist = false;
				isFirstDrag = true;
				itemToSelect = null;
			}
		}
		
		@Override
		public void mouseClicked(MouseEvent mouseEvent) {
			// A left click toggles the item under the pointer, and revalidate plus repaint redraw
			// cells with the new selection colors; a right click also asks for a popup.
			if (SwingUtilities.isLeftMouseButton(mouseEvent)) {
				Component c = mouseEvent.getComponent();
				if (c instanceof TimeTableWeekTable) {
					TimeTableWeekTable table = (TimeTableWeekTable) c;
					ITimeTableItem item = table.itemAtPoint(mouseEvent.getPoint());
					if (item != null) {
						item.setSelected(!item.isSelected());
						table.revalidate();
						table.repaint();
					}
				}
			} else if (SwingUtilities.isRightMouseButton(mouseEvent)) {
				handlePopupRequest(mouseEvent);
			}
		}
		
		@Override
		public void mouseDragged(MouseEvent mouseEvent) {
			
			// Only the first left drag event of a gesture records the item under the pointer;
			// later drag events are ignored until a release resets isFirstDrag.
			if(SwingUtilities.isLeftMouseButton(mouseEvent)){
				if(isFirstDrag){
					isFirstDrag = false;
					Component c = mouseEvent.getComponent();
					if (c instanceof TimeTableWeekTable) {
						TimeTableWeekTable table = (TimeTableWeekTable) c;
						ITimeTableItem item = table.itemAtPoint(mouseEvent.getPoint());
						if(item != null){
							isDraggedOnWorklist = true;
							itemToSelect = item;
						}
					} 
				}
			}
		}
		
		@Override
		public void mouseMoved(MouseEvent mouseEvent) {
			Component c = mouseEvent.getComponent();
			if (c instanceof TimeTableWeekTable) {
				TimeTableWeekTable table = (TimeTableWeekTable) c;
				ITimeTableItem item = table.itemAtPoint(mouseEvent.getPoint());
				// Repainting only when the hovered item changes avoids a full repaint on every
				// motion event; a null item clears the hover.
				if (item != table.hoveredItem) {
					table.hoveredItem = item;
					table.repaint();
				}
			}
		}
		
		/**
		 * Toggles only when the release lands on the same item object captured at drag start; a
		 * drag from one item to another changes nothing.
		 */
		private void selectWorklist(MouseEvent mouseEvent, ITimeTableItem item) {
			Component c = mouseEvent.getComponent();
			if (c instanceof TimeTableWeekTable) {
				TimeTableWeekTable table = (TimeTableWeekTable) c;
				if (item != null  &&  item == itemToSelect) {
					item.setSelected(!item.isSelected());
					table.revalidate();
					table.repaint();
					isDraggedOnWorklist = false;
					isFirstDrag = true;
				}
			}
		}
		
		/**
		 * Does nothing without a listener or when the pointer is over no item; the listener gets
		 * the raw event together with the item.
		 */
		private void handlePopupRequest(MouseEvent mouseEvent) {
			Component c = mouseEvent.getComponent();
			if (c instanceof TimeTableWeekTable) {
				TimeTableWeekTable table = (TimeTableWeekTable) c;
				ITimeTablePopupListener handler = table.getPopupListener();
				if (handler != null) {
					ITimeTableItem item = table.itemAtPoint(mouseEvent.getPoint());
					if (item != null) {
						handler.handlePopupRequest(mouseEvent, item);
					}
				}
			}
		}
	}
}
