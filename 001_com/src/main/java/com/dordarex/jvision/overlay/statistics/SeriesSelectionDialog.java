/*
 * Lets the user pick which compatible series of the current view's display get overlay statistics.
 * Construction closes any open statistics dialog and builds a table model from the display sets
 * that pass the optional filter and match the current image. It then lays out a checkbox table
 * with select-all, deselect-all and create buttons. The create button takes sync-enabled
 * presentation objects of the view off their sync list, hands the checked display sets to
 * OverlayStatisticsManager and disposes the dialog. When no series matches, the dialog gets no
 * content and isEmpty reports true, for callers to check before showing it.
 */
package com.dordarex.jvision.overlay.statistics;

import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.DisplaySetCalculationData;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IDisplaySetFilter;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.gui.dialog.DialogUtils;
import com.dordarex.gui.dialog.ImageAreaDialog;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.SyncablePresentationObject;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.dcm4che3.data.Tag;

class SeriesSelectionDialog extends ImageAreaDialog {
	/**
	 * Field initializers run after the super constructor, so view is already set when createDialog
	 * builds the table model from it; it holds the view of the image current at construction time.
	 */
	private View view = AbstractPDataAction.getCurrentImage().getView();
	private SeriesTableModel tableModel;
	private final static Icon displayedIcon = IAIconFactory.DEFAULT_FACTORY.loadIcon("displayed.svg");
	private final static Icon notDisplayedIcon = IAIconFactory.DEFAULT_FACTORY.loadIcon("notDisplayed.svg");

	private JButton createChartBtn, selectAllBtn, selectNoneBtn;

	/**
	 * Centering runs after createDialog has fixed the final size, and also runs when createDialog
	 * returned early for an empty model.
	 */
	SeriesSelectionDialog(IDisplaySetFilter filter) {
		super(Messages.getString("SeriesSelectionDialog.Title"), true);
			
		//create dialog
		createDialog(filter);
		
		// center dialog
		DialogUtils.centerSizedWindow(this);
	}
	
	private void createDialog(IDisplaySetFilter filter){
		//close all opened overlaystatistics dialogs
		OverlayStatisticsManager.INSTANCE.closeDialog();
		
		tableModel = new SeriesTableModel(filter);
		// Returning here leaves the dialog without panel or buttons, but tableModel is already
		// set, so isEmpty still works.
		if (tableModel.isEmpty()) {
			// no series available. Don't show dialog
			return;
		}

		JTable table = ComponentFactory.instance.createTable(tableModel);
		table.setCellSelectionEnabled(false);
		table.getTableHeader().addMouseMotionListener(new HeaderTooltips());

		// JTable's default Boolean renderer is a JCheckBox; it must be scaled before
		// TableColumnResizer runs, because the row height is measured from the renderer of cell
		// (0,0), which is this checkbox column.
		TableCellRenderer renderer = table.getDefaultRenderer(Boolean.class);
		if (renderer instanceof JCheckBox) {
			JCheckBox cb = (JCheckBox) renderer;
			ComponentFactory.instance.scaleCheckBox(cb);
		}

		TableColumnResizer.resize(table);

		JScrollPane scrollPane = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		createChartBtn = ComponentFactory.instance.createButton(Messages.getString("PresentationObject.CreateStatisticsGraph")); //$NON-NLS-1$
		selectAllBtn = ComponentFactory.instance.createButton(Messages.getString("SelectAll")); //$NON-NLS-1$
		selectNoneBtn = ComponentFactory.instance.createButton(Messages.getString("DeselectAll")); //$NON-NLS-1$
		// The listeners use the buttons and tableModel, so this call comes after both exist.
		addListeners();

		JPanel mainPanel = ComponentFactory.instance.createPanel(new GridBagLayout());
		mainPanel.setBorder(SwingUtilities2.createEmptyBorder(20));

		GridBagConstraints gbc = new GridBagConstraints();

		// first row with selection buttons
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		mainPanel.add(selectAllBtn, gbc);

		gbc.gridx = 1;
		mainPanel.add(selectNoneBtn, gbc);

		// table row
		gbc.gridx = 0;
		gbc.gridy = 1;
		// Only the table row takes extra space when the dialog grows; the button rows above and
		// below keep their preferred height.
		gbc.weightx = 1.0f;
		gbc.weighty = 1.0f;
		// Spanning both grid columns puts the table under both selection buttons; gridwidth stays
		// 2 for the last row, so the create button centers across the full width.
		gbc.gridwidth = 2;

		gbc.fill = GridBagConstraints.BOTH;
		mainPanel.add(scrollPane, gbc);

		// last row with create button
		gbc.gridy = 2;
		gbc.weightx = 0;
		gbc.weighty = 0;

		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		mainPanel.add(createChartBtn, gbc);

		add(mainPanel);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		pack();
		setModal(true);

		// The packed size becomes the minimum only when it is non-zero, and the scaled 500x350
		// minimum set below replaces it anyway.
		if (getSize().height > 0 && getSize().width > 0) {
			setMinimumSize(getSize());
		}
		SwingUtilities2.centerOnWindow(getOwner(), this);
		setSize(GUI.getScaledDiagnosticDimension(700, 400));
		setMinimumSize(GUI.getScaledDiagnosticDimension(500, 350));
	}
	
	/* Returns true if the TableModel is empty. */
	boolean isEmpty(){
		return tableModel.isEmpty();
	}
	
	void createStatistics() {
		try {
			// The finally block resets the cursor and disposes the dialog even when statistics
			// creation throws, so the dialog closes either way.
			CursorUtil.setWaitCursor(this);
			
			//remove all existing syncPresObjects from view
			removeOverlays();

			// The original series is always among the selected data, because its checkbox can
			// never be cleared.
			OverlayStatisticsManager.INSTANCE.createStatistics(view, tableModel.getSelectedData());
		} finally {
			CursorUtil.resetWaitCursor(this);
			dispose();
		}
	}	

	private void addListeners() {
		createChartBtn.addActionListener(e -> {
				createStatistics();
			}
		);

		selectAllBtn.addActionListener(e -> tableModel.selectAll(true)
		);

		selectNoneBtn.addActionListener(e -> tableModel.selectAll(false)
		);
	}
	
	/**
	 * Only overlays that are SyncablePresentationObjects with synchronization enabled are taken
	 * off their sync list; other overlays are left untouched.
	 */
	private void removeOverlays(){
		List<Overlay> overlays = view.getOverlays();
		for (Overlay overlay : overlays) {
			if(overlay instanceof SyncablePresentationObject){
				SyncablePresentationObject syncPresObj = (SyncablePresentationObject) overlay;
				if(syncPresObj.isSynchronizationEnabled()){
					syncPresObj.removeFromSynclist();
				}
			}
		}
	}

	/**
	 * Holds one row per compatible display set, with rowData[i] and displaySets.get(i) describing
	 * the same series, which getSelectedData relies on. rowData stays null when nothing matches,
	 * and the count methods index into it, so they only work once isEmpty is false.
	 */
	private class SeriesTableModel extends AbstractTableModel {
		private Object[][] rowData;
		private String[] columnNames = {
				"", //$NON-NLS-1$
				Messages.getString("SeriesSelectionDialog.AcquisitionTime"), //$NON-NLS-1$
				Messages.getString("SeriesSelectionDialog.SeriesNo"), //$NON-NLS-1$
				Messages.getString("ConditionPanel.SeriesDescription"), //$NON-NLS-1$
				Messages.getString("SeriesSelectionDialog.Frames"), //$NON-NLS-1$
	    Messages.getString("SeriesSelectionDialog.Displayed") }; //$NON-NLS-1$ 

		private List<IDisplaySet> displaySets;

		/**
		 * Row of the display set shown in the view, found by identity; it stays -1 when that set
		 * is not in the list, and then every checkbox is editable.
		 */
		private int originalSeriesRow = -1;

		SeriesTableModel(IDisplaySetFilter filter) {
			List<IDisplaySet> allDisplaySets = new DisplaySetCalculationData(view.getDisplay()).getAllDisplaySets();
			if(filter != null){
				// A null filter keeps all display sets of the display.
				allDisplaySets = allDisplaySets.stream().filter(filter).collect(Collectors.toList());
			}
			displaySets = OverlayStatisticsUtils.searchForCompatibleSeries(view.getVis().getImageInformation(), allDisplaySets);
			
			if (displaySets == null || displaySets.isEmpty()) {
				return;
			}

			IDisplaySet originalDisplaySet = view.getDisplayData().getDisplaySet();

			// Six cells per row, matching the six column names.
			rowData = new Object[displaySets.size()][6];
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			for (int i = 0; i < displaySets.size(); i++) {
				IImageInformation imageInfo = displaySets.get(i).getOneObject().getImageInformation();
				// Only the time of day is shown, formatted in the default time zone; a missing
				// acquisition date leaves the cell empty.
				String acquisitionTime = imageInfo.getAcquisitionDateTime() != null ? sdf.format(imageInfo
						.getAcquisitionDateTimeMillis()) : "";

				// Every row starts checked, so by default statistics cover all compatible series.
				rowData[i][0] = Boolean.TRUE;
				rowData[i][1] = acquisitionTime;
				// (0020,0011) Series Number
				rowData[i][2] = imageInfo.getDataset().getString(Tag.SeriesNumber);
				// (0008,103E) Series Description
				rowData[i][3] = imageInfo.getDataset().getString(Tag.SeriesDescription);
				rowData[i][4] = displaySets.get(i).getTotalFrameCount();
				rowData[i][5] = displaySets.get(i).isDisplayedInImageArea() ? displayedIcon : notDisplayedIcon;

				if (displaySets.get(i) == originalDisplaySet) {
					originalSeriesRow = i;
				}
			}
		}

		protected boolean isEmpty() {
			return rowData == null;
		}

		@Override
		public int getRowCount() {
			return rowData.length;
		}

		@Override
		public int getColumnCount() {
			// Uses the first row's width, six; a non-null rowData always has at least one row,
			// because the constructor returns before allocating it for an empty list.
			return rowData[0].length;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			// Indices past the end yield null instead of an exception; only the upper bounds are
			// checked.
			if (rowData.length > rowIndex && rowData[0].length > columnIndex) {
				return rowData[rowIndex][columnIndex];
			} else {
				return null;
			}
		}

		@SuppressWarnings({ "rawtypes", "unchecked", })
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Boolean gives column 0 a checkbox renderer and editor, and Icon lets column 5 draw
			// its icon; other columns take the class of their first-row value, or Object when that
			// value is null, as when the series number or description is absent.
			if (columnIndex == 0) {
				return Boolean.class;
			}
			if (columnIndex == 5) {
				return Icon.class;
			} else {
				Object value = getValueAt(0, columnIndex);
				return (value == null) ? Object.class : value.getClass();
			}
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			if (col == 0) {
				// The original series' checkbox is read-only, so it cannot be unchecked in the
				// table.
				return row != originalSeriesRow;
			} else {
				return false;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			// The same guard applies to selectAll: with three rows and the original at row 1,
			// deselect-all leaves only row 1 checked.
			if (row != originalSeriesRow) {
				rowData[row][col] = value;
				this.fireTableCellUpdated(row, col);
			}
		}

		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}

		protected List<IDisplaySet> getSelectedData() {
			List<IDisplaySet> selectedData = new ArrayList<IDisplaySet>();
			for (int i = 0; i < rowData.length; i++) {
				// The instanceof check also skips null cells.
				if (getValueAt(i, 0) instanceof Boolean) {
					Boolean selected = (Boolean) getValueAt(i, 0);
					if (selected) {
						selectedData.add(displaySets.get(i));
					}
				}
			}
			return selectedData;
		}

		private void selectAll(boolean selectAll) {
			for (int i = 0; i < rowData.length; i++) {
				setValueAt(selectAll, i, 0);
			}
		}
	}

	/**
	 * Shows the header text of the column under the mouse as a tooltip. curCol caches that column,
	 * so the text is only reset when the pointer moves into another column; a position outside
	 * every column gives index -1 and changes nothing.
	 */
	private static class HeaderTooltips extends MouseMotionAdapter {
		private TableColumn curCol = null;

		@Override
		public void mouseMoved(MouseEvent e) {
			TableColumn col = null;
			JTableHeader header = (JTableHeader) e.getSource();
			TableColumnModel colModel = header.getTable().getColumnModel();
			int vColIndex = colModel.getColumnIndexAtX(e.getX());

			if (vColIndex >= 0) {
				col = colModel.getColumn(vColIndex);
			}
			if ((col != null) && (col != curCol)) {
				// JTable builds header values from the model's column names, which are all strings
				// here, so the cast holds.
				header.setToolTipText((String) col.getHeaderValue());
				curCol = col;
			}
		}
	}

	private static class TableColumnResizer {
		/**
		 * Sets the row height from the first cell and the preferred width of each
		 * column to fit its header and its widest value.
		 */
		public static void resize(JTable table) {
			TableColumnModel colModel = table.getColumnModel();

			// set height
			int height = 17; // default height
			// Row height is the preferred height of the cell (0,0) renderer plus the vertical
			// intercell spacing plus 4, never below 17; e.g. 20 + 1 + 4 = 25.
			if (table.getRowCount() > 0) {
				height = Math.max(
						table.getCellRenderer(0, 0).getTableCellRendererComponent(table, table.getValueAt(0, 0), false, false, 0,
								0).getPreferredSize().height
								+ table.getIntercellSpacing().height + 4, height);
			}
			table.setRowHeight(height);

			// set width
			for (int i = 0; i < table.getColumnCount(); i++) {
				TableColumn column = colModel.getColumn(i);
				column.setPreferredWidth(getMaxColWidth(table, i));
			}
		}

		/**
		 * Get the width needed by a given column's header and cell values.
		 */
		private static int getMaxColWidth(JTable table, int colNo) {
			// maxWidth carries over between rows, so the result is the largest of the header width
			// and each non-null cell's renderer width plus horizontal spacing. E.g. header 60,
			// cells 40 and 80, spacing 1: after row 0 it is max(41, 60) = 60, after row 1 max(81,
			// 60) = 81. With no non-null cell it stays 5.
			int maxWidth = 5;
			int columnWidth = 5;
			int columnNameWidth = 5;

			// columnname
			String colName = table.getModel().getColumnName(colNo);
			// The header text is measured with the font of a fresh label from ComponentFactory,
			// not with the header renderer's font.
			JLabel label = ComponentFactory.instance.createLabel(colName);
			Font font = label.getFont();
			FontMetrics fontMetrics = label.getFontMetrics(font);
			columnNameWidth = SwingUtilities.computeStringWidth(fontMetrics, colName);

			for (int i = 0; i < table.getRowCount(); ++i) {
				Object cellValue = table.getValueAt(i, colNo);
				if (cellValue != null) {
					columnWidth = Math.max(table.getCellRenderer(i, colNo)
							.getTableCellRendererComponent(table, cellValue, false, false, i, colNo).getPreferredSize().width
							+ table.getIntercellSpacing().width, maxWidth);
					maxWidth = Math.max(columnWidth, columnNameWidth);
				}
			}
			return maxWidth;
		}
	}
}
