/*
 * Builds a resizable Swing dialog that shows DICOM tags in a table and lets the user filter them
 * with two checkboxes, search the cell text, step between matches and export the table as HTML.
 * Subclasses install the table model later through tableTags, and every data operation first
 * checks that the model is a TagsTableModel, doing nothing otherwise. Each edit of the search
 * field restarts the search at row 0, column 0. The arrow keys, Enter and the previous/next
 * buttons move the shared cursor (aktRow, aktCol) by one cell and search again from there.
 * Subclasses add an optional panel through getAdvancedComparePanel and set column widths and
 * renderers through setTableColumnModelPrefs once a model is installed.
 */
package com.renvorio.pacs.listtext.lta.base.dicominfo;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.icon.PIconFactory;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.listtext.lta.base.LTAUtil;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;
import com.renvorio.pacs.logging.ALogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Dialog displaying a list of DICOM attributes.
 * 
 */
public abstract class AbstractDicomInfoDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	protected static final ALogger log = ALogger.getLogger(AbstractDicomInfoDialog.class);

	// Constants
	private static final String EMPTY_STRING = "";

	/**
	 * Appended to export file names that do not already end with it; the check is case-sensitive,
	 * so "tags.HTM" becomes "tags.HTM.htm".
	 */
	private static final String EXTENSION_HTML = ".htm";

	/**
	 * Height given to pifSmall, whose icons go on the next, previous, export and clear buttons.
	 */
	private static final int ICON_HEIGHT_SMALL = 24;

	/**
	 * Height given to pifLarge, whose only icon is the one on the exit button.
	 */
	private static final int ICON_HEIGHT_LARGE = 82;

	/**
	 * Both factories must exist before createPanelContent runs, because the action constructors
	 * load their icons from them.
	 */
	private PIconFactory pifSmall;
	private PIconFactory pifLarge;

	// Buttons, checkboxes etc. for subsets
	private JLabel labelSubsets;
	private JButton buttonClear;
	private JButton buttonPrev;
	private JButton buttonNext;
	private JButton buttonSaveHTML;
	private JButton buttonExit;

	// Table, scrollpane etc. for DICOM tags
	protected JTable tableTags;
	private JScrollPane scrollerTags;

	// Components for search
	private JLabel labelSearch;
	private JTextField textSearchField;

	// Components for filtering
	private JCheckBox checkShowDicom;
	private JCheckBox checkShowDicomPrivate;

	/**
	 * Search field colour after a failed search; textFieldForeground holds the field's own colour
	 * and is restored after a hit.
	 */
	private Color textNotFoundForeground;
	private Color textFieldForeground;

	// Settings for subsets and interaction
	protected boolean showDicom = true;
	protected boolean showDicomPrivate = true;

	// Settings for search
	private int aktRow = 0;
	private int aktCol = 0;

	private IComponentFactory componentFactory;

	protected AbstractDicomInfoDialog(Window owner, IComponentFactory componentFactory) {
		super(owner);

		this.componentFactory = componentFactory;
		pifSmall = PIconFactory.createAutoScalingIconFactory(componentFactory, ICON_HEIGHT_SMALL);
		// The factories are created before the content pane is built because the buttons load
		// their icons while it is being built.
		pifLarge = PIconFactory.createAutoScalingIconFactory(componentFactory, ICON_HEIGHT_LARGE);

		setTitle(Messages.getString("DicomInfoDialog.Title"));
		setResizable(true);

		setContentPane(createPanelContent());

		// Closing only hides the dialog, so the same instance and its components can be shown
		// again.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}

	/**
	 * Lays out a top area (subset row and search row in a grid, with the exit button to the east)
	 * above the tag table in a scroll pane, and wires all listeners and actions.
	 */
	private JPanel createPanelContent() {
		JPanel panelContent = componentFactory.createPanel(new BorderLayout(5, 5));
		panelContent.setBorder(new EmptyBorder(5, 5, 5, 5));

		JPanel topPanel = componentFactory.createPanel(new BorderLayout(5, 5));
		JPanel panelInteract = componentFactory.createPanel(new GridBagLayout());

		JPanel panelExit = componentFactory.createPanel(new GridLayout(1, 1));
		JPanel panelChecks = componentFactory.createPanel(new GridBagLayout());
		JPanel panelSubset = componentFactory.createPanel(new BorderLayout());
		JPanel panelSearch = componentFactory.createPanel(new BorderLayout(3, 3));
		JPanel panelSearchButtons = componentFactory.createPanel(new GridLayout(1, 3, 3, 3));

		// TOP PANEL
		panelContent.add(topPanel, BorderLayout.NORTH);

		MyActionListener aListener = new MyActionListener();

		GridBagConstraints gbc = new GridBagConstraints();

		// Tag Subset Panel
		checkShowDicom = componentFactory.createCheckBox(Messages.getString("DcmInfoSetDlg.DICOM"));
		checkShowDicom.setSelected(showDicom);
		checkShowDicom.addActionListener(aListener);
		gbc.gridx = 0;
		gbc.gridy = 0;
		// The insets go through GUI.getScaledInt, so the gap between the checkboxes scales with
		// the display.
		gbc.insets = new Insets(GUI.getScaledInt(0), GUI.getScaledInt(5), GUI.getScaledInt(0),
				GUI.getScaledInt(5));

		panelChecks.add(checkShowDicom, gbc);

		checkShowDicomPrivate = componentFactory.createCheckBox(Messages
				.getString("DcmInfoSetDlg.Private"));
		checkShowDicomPrivate.setSelected(showDicomPrivate);
		checkShowDicomPrivate.addActionListener(aListener);
		gbc.gridx = 1;
		panelChecks.add(checkShowDicomPrivate, gbc);

		panelSubset.add(panelChecks, BorderLayout.BEFORE_LINE_BEGINS);

		// The optional subclass panel sits in the middle of the subset row, between the checkboxes
		// and the export button.
		JPanel advancedComparePanel = getAdvancedComparePanel();
		if (advancedComparePanel != null) {
			panelSubset.add(advancedComparePanel, BorderLayout.CENTER);
		}

		// Button for HTML Export
		buttonSaveHTML = componentFactory.createButton(new ExportHTMLAction());
		panelSubset.add(buttonSaveHTML, BorderLayout.AFTER_LINE_ENDS);

		// Components for search
		textSearchField = componentFactory.createTextField(EMPTY_STRING);
		// The document listener searches on every edit; setAction makes Enter in the field step to
		// the next match.
		textSearchField.getDocument().addDocumentListener(new MyDocumentListener());
		textSearchField.setAction(new TextSearchAction());
		textSearchField.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
				// With non-blank text, Up and Down step through the matches and Escape clears the
				// field; with blank text, Escape hides the dialog. A first Escape therefore clears
				// the field and a second one closes the dialog.
				if (!EMPTY_STRING.equals(((JTextField) e.getSource()).getText().trim())) {
					switch (e.getKeyCode()) {
					case KeyEvent.VK_UP:
						previousSearchResult();
						break;
					case KeyEvent.VK_DOWN:
						nextSearchResult();
						break;
					case KeyEvent.VK_ESCAPE:
						((JTextField) e.getSource()).setText(EMPTY_STRING);
						break;
					default:
						// nop
					}
				} else {
					switch (e.getKeyCode()) {
					case KeyEvent.VK_ESCAPE:
						AbstractDicomInfoDialog.this.setVisible(false);
						break;
					default:
						// nop
					}
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		});

		panelSearch.add(textSearchField, BorderLayout.CENTER);

		buttonClear = componentFactory.createButton(new ClearAction());
		panelSearchButtons.add(buttonClear);

		buttonPrev = componentFactory.createButton(new PreviousAction());
		panelSearchButtons.add(buttonPrev);

		buttonNext = componentFactory.createButton(new NextAction());
		panelSearchButtons.add(buttonNext);

		panelSearch.add(panelSearchButtons, BorderLayout.EAST);

		// Request focus on search field
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				// The search field gets focus on every activation, not only on the first showing.
				textSearchField.requestFocusInWindow();
			}
		});

		topPanel.add(panelInteract, BorderLayout.CENTER);

		// Arrangement of Subset, Search components
		labelSubsets = componentFactory.createLabel(Messages.getString("DcmInfoSetDlg.SubSets")
				+ ":");
		labelSubsets.setHorizontalAlignment(SwingConstants.LEFT);
		addComponent(panelInteract, 0, 0, 1, 0, labelSubsets, GridBagConstraints.NONE);
		addComponent(panelInteract, 1, 0, 1, 1, panelSubset, GridBagConstraints.HORIZONTAL);
		labelSearch = componentFactory.createLabel(Messages.getString("DcmInfoSetDlg.Search")
				+ ":");
		labelSearch.setHorizontalAlignment(SwingConstants.LEFT);
		addComponent(panelInteract, 0, 1, 1, 0, labelSearch, GridBagConstraints.NONE);
		addComponent(panelInteract, 1, 1, 1, 1, panelSearch, GridBagConstraints.HORIZONTAL);

		// Button for exiting the dialog
		buttonExit = componentFactory.createButton(new ExitAction());
		buttonExit.setBorder(new EmptyBorder(0, 0, 0, 0));
		panelExit.add(buttonExit);
		topPanel.add(panelExit, BorderLayout.EAST);

		// CENTER PANEL
		tableTags = componentFactory.createTable(null);
		tableTags.getTableHeader().setReorderingAllowed(false);
		tableTags.getColumnModel().setColumnSelectionAllowed(true);
		scrollerTags = new JScrollPane(tableTags);
		panelContent.add(scrollerTags, BorderLayout.CENTER);

		// Read here, after the field is created, so that it holds the colour the factory gave it
		// and can be restored after a failed search.
		textFieldForeground = textSearchField.getForeground();
		textNotFoundForeground = LTAUtil.isOnColorMonitor() ? ColorUtils.getError6()
				: ColorUtils.getSecondary5();

		// Deactivate search until first input
		buttonClear.setEnabled(false);
		setSearchButtonsEnabled(false);

		return panelContent;
	}

	/**
	 * Hook that returns null here. It is called from createPanelContent during this class's
	 * constructor, so it runs before any subclass field initialisers.
	 */
	protected JPanel getAdvancedComparePanel() {
		return null;
	}

	/**
	 * Shared by both checkboxes; the event source tells which filter flag to change.
	 */
	private class MyActionListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == checkShowDicom) {
				showDicomTags(checkShowDicom.isSelected());
				return;
			}
			if (e.getSource() == checkShowDicomPrivate) {
				showDicomPrivateTags(checkShowDicomPrivate.isSelected());
				return;
			}
		}
	}

	private class MyDocumentListener implements DocumentListener {

		@Override
		public void changedUpdate(DocumentEvent e) {
			// Any change restarts the search from the first cell, so the highlighted match always
			// follows the current text.
			searchTagsAndUpdateSearchField(true, false);
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			searchTagsAndUpdateSearchField(true, false);
			buttonClear.setEnabled(true);
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			searchTagsAndUpdateSearchField(true, false);
			// This check runs after the search, which always enables the buttons, so clearing the
			// field disables them again.
			if (textSearchField.getText().isEmpty()) {
				setSearchButtonsEnabled(false);
				buttonClear.setEnabled(false);
			}
		}
	}

	private class NextAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public NextAction() {
			super(null, pifSmall.loadIcon(AbstractDicomInfoDialog.class, "next_item.svg"));
			super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("DcmInfoSetDlg.NextTT"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			nextSearchResult();
		}
	}

	/**
	 * It has no name or icon, only a tooltip; Enter in the search field fires it and steps to the
	 * next match.
	 */
	private class TextSearchAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public TextSearchAction() {
			super.putValue(Action.SHORT_DESCRIPTION, Messages
					.getString("DcmInfoSetDlg.TextSearchTT"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			nextSearchResult();
		}
	}

	private class PreviousAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public PreviousAction() {
			super(null, pifSmall.loadIcon(AbstractDicomInfoDialog.class, "previous_item.svg"));
			super.putValue(Action.SHORT_DESCRIPTION, Messages
					.getString("DcmInfoSetDlg.PreviousTT"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			previousSearchResult();
		}
	}

	private class ExportHTMLAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ExportHTMLAction() {
			super(Messages.getString("DcmInfoSetDlg.Html"), pifSmall.loadIcon(
					AbstractDicomInfoDialog.class, "2052_Export2.svg"));
			super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("DcmInfoSetDlg.HtmlTT"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// accept returns true for every file, so the chooser lists all files; the filter only
			// supplies the description.
			FileFilter html_ff = new FileFilter() {

				@Override
				public boolean accept(File f) {
					return true;
				}

				@Override
				public String getDescription() {
					return Messages.getString("DcmInfoSetDlg.HTMLFiles");
				}

				@Override
				public String toString() {
					return getDescription();
				}
			};

			JFileChooser fc = new JFileChooser();
			// Turning off the accept-all filter leaves html_ff as the only choice in the chooser.
			fc.setAcceptAllFileFilterUsed(false);
			fc.setDialogTitle(Messages.getString("DcmInfoSetDlg.SaveAsHTML"));
			fc.addChoosableFileFilter(html_ff);
			fc.invalidate();
			int returnVal = fc.showSaveDialog(AbstractDicomInfoDialog.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File f = fc.getSelectedFile();
				if (f == null) {
					return;
				}
				if (!f.getName().endsWith(EXTENSION_HTML)) {
					String newFilePathName = f.getPath() + EXTENSION_HTML;
					f = new File(newFilePathName);
				}
				TableModel tm = tableTags.getModel();
				// If no TagsTableModel is installed, the chooser closes without writing anything
				// and without a message.
				if (tm instanceof TagsTableModel) {
					TagsTableModel ttm = (TagsTableModel) tm;

					log.info("Storing DICOM tags at " + f.getAbsolutePath());

					try (OutputStream fos = Files.newOutputStream(f.toPath())) {
						// bos is flushed explicitly because the try block only closes fos, which
						// would not empty bos's buffer. Write errors are only logged, not shown to
						// the user.
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						ttm.storeAsHTML(bos);

						bos.flush();
					} catch (Exception ex) {
						log.error("Error writing HTML export to file.", ex);
					}
				}
			}
		}
	}

	private class ExitAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ExitAction() {
			super(null, pifLarge.loadIcon(AbstractDicomInfoDialog.class, "2237_close-panel.svg"));
			super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("DcmInfoSetDlg.CloseTT"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			AbstractDicomInfoDialog.this.setVisible(false);
		}
	}

	private class ClearAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		public ClearAction() {
			super(null, pifSmall.loadIcon(AbstractDicomInfoDialog.class, "close.svg"));
			super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("DcmInfoSetDlg.ClearTT"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			textSearchField.setText(EMPTY_STRING);
			textSearchField.requestFocusInWindow();
		}
	}

	/**
	 * Adds one cell with weighty 0, left anchor and fixed 3-pixel insets. The labels use column 0
	 * with weightx 0, and the row panels use column 1 with weightx 1 and horizontal fill, so only
	 * the panels take extra width.
	 */
	private void addComponent(JPanel panel, int gridx, int gridy, int gridwidth, double weightx,
			Component addedComp, int fill) {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = gridx;
		gridBagConstraints.gridy = gridy;
		gridBagConstraints.fill = fill;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = weightx;
		gridBagConstraints.weighty = 0;
		gridBagConstraints.gridwidth = gridwidth;
		gridBagConstraints.insets = new Insets(3, 3, 3, 3);
		panel.add(addedComp, gridBagConstraints);
	}

	/**
	 * Repeats the search from the first cell if the field has text; used after a dialog is shown
	 * with new data.
	 */
	protected void checkSearch() {
		String searchText = textSearchField.getText();
		if ((searchText != null) && (searchText.length() > 0)) {
			searchTagsAndUpdateSearchField(true, false);
		}
	}

	/**
	 * Turns the search text colour back to normal on a hit and to the error colour on a miss. It
	 * enables the previous/next buttons in both cases.
	 */
	protected boolean searchTagsAndUpdateSearchField(boolean fromBeginning, boolean reverse) {
		boolean result = searchTags(textSearchField.getText(), fromBeginning, reverse);
		setSearchTextFieldForeground(result);
		setSearchButtonsEnabled(true);
		return result;
	}

	private void setSearchButtonsEnabled(boolean status) {
		buttonPrev.setEnabled(status);
		buttonNext.setEnabled(status);
	}

	private void setSearchTextFieldForeground(boolean hasResult) {
		textSearchField.setForeground(hasResult ? textFieldForeground : textNotFoundForeground);
	}

	/**
	 * Steps one cell back before a reverse search. With 3 columns, (2,0) becomes (1,2), and (0,0)
	 * becomes (0,2) because the row never drops below 0. If nothing is found, the cursor returns
	 * to the position getFoundLabel reported before the step.
	 */
	private void previousSearchResult() {
		if (!EMPTY_STRING.equals(textSearchField.getText().trim())) {
			TableModel tm = tableTags.getModel();
			if (tm instanceof TagsTableModel) {
				TagsTableModel.StringPos foundPos = ((TagsTableModel) tm).getFoundLabel();
				aktCol--;
				if (aktCol < 0) {
					aktCol = tm.getColumnCount() - 1;
					if (aktRow > 0) {
						aktRow--;
					}
				}
				boolean result = searchTagsAndUpdateSearchField(false, true);
				if (!result && (foundPos != null)) {
					aktRow = foundPos.getRow();
					aktCol = foundPos.getColumn();
				}
			}
			textSearchField.requestFocusInWindow();
		}
	}

	private void nextSearchResult() {
		if (!EMPTY_STRING.equals(textSearchField.getText().trim())) {
			TableModel tm = tableTags.getModel();
			if (tm instanceof TagsTableModel) {
				TagsTableModel.StringPos foundPos = ((TagsTableModel) tm).getFoundLabel();
				// Steps one cell forward, wrapping to the next row. With 3 columns, (1,2) becomes
				// (2,0). The row only grows while it is below the row count, so it can reach the
				// row count but not go past it.
				aktCol = ++aktCol % tm.getColumnCount();
				if (aktCol == 0) {
					if (tm.getRowCount() > aktRow) {
						aktRow++;
					}
				}
				boolean result = searchTagsAndUpdateSearchField(false, false);
				if (!result && (foundPos != null)) {
					aktRow = foundPos.getRow();
					aktCol = foundPos.getColumn();
				}
			}
			textSearchField.requestFocusInWindow();
		}
	}

	/**
	 * Delegates to the model's search from the cursor in the given direction. On a hit, it moves
	 * the cursor to the match and scrolls so that the match row is at the top of the view. It
	 * returns false when no TagsTableModel is installed.
	 */
	private boolean searchTags(String searchString, boolean fromBeginning, boolean reverse) {
		boolean retVal = false;
		if (fromBeginning) {
			aktCol = 0;
			aktRow = 0;
		}
		TableModel tm = tableTags.getModel();
		if (tm instanceof TagsTableModel) {
			TagsTableModel ttm = (TagsTableModel) tm;
			TagsTableModel.StringPos foundPos = ttm.search(searchString, aktRow, aktCol, reverse);
			if (foundPos != null) {
				aktRow = foundPos.getRow();
				aktCol = foundPos.getColumn();
				JViewport viewPort = scrollerTags.getViewport();
				// Only the row's y position is used; the view scrolls back to the left edge
				// whatever column matched.
				Rectangle cellRect = tableTags.getCellRect(aktRow, 0, true);
				viewPort.setViewPosition(new Point(0, cellRect.y));
				retVal = true;
			} else {
				// Search without success
				retVal = false;
			}
		}
		return retVal;
	}

	/**
	 * Needs at least two columns. Column 0 gets 40 to 140 pixels and column 1 gets 20 to 1000
	 * pixels, preferring 250. The model itself renders every column's cells.
	 */
	protected void setTableColumnModelPrefs(TagsTableModel ttm) {
		TableColumnModel tcm = tableTags.getColumnModel();
		tcm.getColumn(0).setMinWidth(40);
		tcm.getColumn(0).setPreferredWidth(140);
		tcm.getColumn(0).setMaxWidth(140);
		tcm.getColumn(1).setMinWidth(20);
		tcm.getColumn(1).setPreferredWidth(250);
		tcm.getColumn(1).setMaxWidth(1000);
		int columns = tcm.getColumnCount();
		for (int i = 0; i < columns; i++) {
			tcm.getColumn(i).setCellRenderer(ttm);
		}
	}

	private void showDicomTags(boolean show) {
		showDicom = show;
		// Setting the checkbox keeps it in step when the filter changes by a call rather than by a
		// click.
		checkShowDicom.setSelected(showDicom);
		notifyTable();
	}

	private void showDicomPrivateTags(boolean show) {
		showDicomPrivate = show;
		checkShowDicomPrivate.setSelected(showDicomPrivate);
		notifyTable();
	}

	/**
	 * Hands both flags to the model together, so the model always gets the full filter state.
	 */
	private void notifyTable() {
		TableModel tm = tableTags.getModel();
		if (tm instanceof TagsTableModel) {
			TagsTableModel ttm = (TagsTableModel) tm;
			ttm.show(showDicom, showDicomPrivate);
		}
	}
}
