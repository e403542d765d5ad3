/*
 * A Swing panel for picking several keywords, shown as removable chips in a wrapping, scrollable
 * text area, with a free-text field after the chips and an arrow button that opens a drop-down of
 * all keywords. Typed text is matched against the keywords through KeywordUtils, and
 * AutoCompletion follows every edit of the field. A match confirmed with Enter or Space, a choice
 * in the drop-down, or a call to setText all end in addCloseableEntry. Each entry is kept in
 * allClosableEntries, but only visible ones are placed in textPanel and in visibleClosableEntries,
 * and their widths drive the panel height and the text field width. getText turns all entries back
 * into one space-separated string, and right-clicking a chip opens a one-item menu that removes
 * it.
 */
package com.renvorio.pacs.listtext.lta.editAttribute;

import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.base.swing.icon.PIconFactory;
import com.renvorio.pacs.base.swing.monitor.MonitorConfiguration;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.listtext.lta.base.LTAComponentFactory;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.swingx.controls.ArrowIcon;
import com.renvorio.pacs.listtext.swingx.controls.CaseInsensitiveComparator;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

public class MultiSelectionDisplayingComboBox extends JPanel {

	private static final PIconFactory ICON_FACTORY = LTAComponentFactory.instance.createIconFactory(14);

	private static final PIcon REMOVE_ICON = ICON_FACTORY.loadIcon(MultiSelectionDisplayingComboBox.class,
			"CloseEntry.svg");

	private static final Icon ARROW_ICON = ArrowIcon.getDownArrowIcon(Color.white);

	/**
	 * Scaled width of every row of the text panel; it is both the wrap threshold in
	 * setTextPanelSize and the base for the text field width.
	 */
	private static final int LINE_WIDTH = GUI.getScaledInt(400);

	/**
	 * Minimum number of rows the text panel reserves, even with no entries.
	 */
	private static final short DEFAULT_LINES = 3;

	private static final int LEFT_PIXELS = 3;

	/**
	 * Sorted in place by createComponents, so the caller's list is reordered too; the same list
	 * object is handed to AutoCompletion.
	 */
	private List<Keyword> keywordList;

	/**
	 * Height of one row: the text field's preferred height plus a scaled 4.
	 */
	private int lineHeight;

	private Color textColor;

	private JPopupMenu popupMenu;

	private JList<Keyword> menuList;

	private JScrollPane popupScrollPane;

	private JPanel textPanel;

	private JTextField textField;

	/**
	 * Holds only the entries placed in textPanel; setTextPanelSize counts only these when working
	 * out wrapping.
	 */
	private List<ClosableEntry> visibleClosableEntries;

	/**
	 * Holds every entry, hidden ones included, so getText also returns keywords carrying another
	 * user's prefix.
	 */
	private List<ClosableEntry> allClosableEntries;

	private AutoCompletion autoCompletion;

	/**
	 * Its width grows or shrinks by each entry's width in resetSizes; its height is always
	 * lineHeight.
	 */
	private Dimension selectionPanelDimension = new Dimension(0, 0);

	private Dimension defaultTfDimension;

	/**
	 * Starts at 1; setTextFieldSize enlarges the text panel from it only when it exceeds
	 * DEFAULT_LINES.
	 */
	private int textFieldLines = 1;

	/**
	 * Width taken by entries on the current row; setTextFieldSize gives the text field the rest of
	 * that row.
	 */
	private int accumulatedEntryWidth = 0;

	/**
	 * One shared context menu for all chips; EntryMouseListener rebinds its listener to the chip
	 * that was clicked.
	 */
	private JPopupMenu contextMenu;
	private JList<String> contextMenuList;
	private String cmRemoveEntry;

	public MultiSelectionDisplayingComboBox(List<Keyword> keywordList) {
		this.keywordList = keywordList;
		createComponents();
	}

	/**
	 * The order matters: lineHeight comes from the text field, and ArrowButtonActionListener reads
	 * the preferred sizes of textPanel and menuList, so both must exist before it is created.
	 */
	private void createComponents() {
		removeAll();
		Collections.sort(keywordList, CaseInsensitiveComparator.INSTANCE);
		visibleClosableEntries = new ArrayList<>();
		allClosableEntries = new ArrayList<>();

		textField = SwingUtilities2.createTextField(null, null, null);
		textField.addKeyListener(new EntryKeyListener());
		Dimension preferredTfDimension = textField.getPreferredSize();
		// For example, a field 20 high gives rows of 24 at unscaled size, and the text panel
		// starts at 3 × 24 = 72.
		lineHeight = (int) (preferredTfDimension.getHeight() + GUI.getScaledDiagnosticInt(4));
		defaultTfDimension = new Dimension(LINE_WIDTH, lineHeight);
		textField.setPreferredSize(defaultTfDimension);
		textField.setBorder(BorderFactory.createEmptyBorder(0, GUI.getScaledInt(5), 0, GUI.getScaledInt(5)));
		// The field's starting foreground is stored so that reset and newly added entries can
		// restore it.
		textColor = new Color(textField.getForeground().getRGB());

		textPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		textPanel.setBackground(new Color(textField.getBackground().getRGB()));
		textPanel.add(textField);
		Dimension textPanelDimension = new Dimension(LINE_WIDTH, lineHeight * DEFAULT_LINES);
		textPanel.setPreferredSize(textPanelDimension);
		JScrollPane textScrollPane = SwingUtilities2.createScrollPane(textPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER, true, true);
		// Room for DEFAULT_LINES rows plus padding: with lineHeight 24 unscaled this is (24 + 2) ×
		// 3 + 6 = 84.
		textScrollPane.setPreferredSize(new Dimension(LINE_WIDTH,
				(lineHeight + GUI.getScaledInt(2)) * DEFAULT_LINES + GUI.getScaledInt(3 * 2)));
		textScrollPane.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(0, GUI.getScaledInt(3), 0, 0),
				BorderFactory.createLineBorder(ColorUtils.getTextFieldBorderColor())));

		DefaultListModel<Keyword> listModel = new DefaultListModel<>();
		for (Keyword keyword : keywordList) {
			listModel.addElement(keyword);
		}

		popupMenu = new JPopupMenu();
		menuList = SwingUtilities2.createList(listModel);
		menuList.setOpaque(false);
		menuList.setBorder(null);
		menuList.setBackground(popupMenu.getBackground());
		menuList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		menuList.setCellRenderer(new KeywordCellRenderer());
		// With an empty keyword list, the drop-down gets no mouse or key handling at all.
		if (!listModel.isEmpty()) {
			menuList.addMouseListener(new MouseSelectionListener());
			// A second MouseSelectionListener instance is registered for motion, so hovering
			// selects the row under the pointer.
			menuList.addMouseMotionListener(new MouseSelectionListener());
			menuList.addKeyListener(new MenuKeyListener());
		}
		popupScrollPane = SwingUtilities2.createScrollPane(null, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER, true, false);
		popupScrollPane.setViewportView(menuList);
		popupMenu.add(popupScrollPane);

		JButton arrowBtn = new JButton(ARROW_ICON);

		autoCompletion = new AutoCompletion(keywordList, this);
		// Every insert or removal in the field reaches AutoCompletion through the document.
		textField.getDocument().addDocumentListener(autoCompletion);

		initContextMenuComponents();

		setLayout(new BorderLayout());
		add(textScrollPane, BorderLayout.CENTER);
		add(arrowBtn, BorderLayout.AFTER_LINE_ENDS);
		setBorder(BorderFactory.createEmptyBorder(0, GUI.getScaledInt(-3), 0, GUI.getScaledDiagnosticInt(-1)));

		// The listener fixes its popup size when it is constructed, so it must come after
		// textPanel and menuList are set up.
		arrowBtn.addActionListener(new ArrowButtonActionListener(arrowBtn));
		textField.requestFocusInWindow();
	}

	/**
	 * 
	 * @return a string containing all the entered keywords and prefixes separated by white space
	 */
	public String getText() {
		// Builds "prefix|keyword" for each entry that has a non-blank prefix and the bare keyword
		// otherwise, all joined by spaces. For example, an entry alpha with no prefix followed by
		// beta with prefix P gives "alpha P|beta".
		StringBuilder builder = new StringBuilder();
		// Sorts the stored list itself, so the order of allClosableEntries changes on each call.
		Collections.sort(allClosableEntries, CaseInsensitiveComparator.INSTANCE);
		for (ClosableEntry entry : allClosableEntries) {
			String userPrefix = entry.getUserPrefix();
			if (StringUtils.isNotBlank(userPrefix)) {
				builder.append(userPrefix);
				builder.append('|');
			}
			builder.append(entry.getText());
			builder.append(' ');
		}
		// Text still in the field is included when it matches a keyword, even though it has not
		// become an entry yet; the trailing space after the last entry is then removed by trim.
		Keyword matchingKeyword = KeywordUtils.getMatchingKeyword(textField.getText().trim(), true);
		if (matchingKeyword != null) {
			if (StringUtils.isNotBlank(matchingKeyword.getUserPrefix())) {
				builder.append(matchingKeyword.getUserPrefix());
				builder.append('|');
			}
			builder.append(matchingKeyword.getKeyword());
		}
		String text = builder.toString();
		if (text.isEmpty()) {
			return "";
		}
		return text.trim();
	}

	/**
	 * Adds to the existing entries rather than replacing them. The text is split on single spaces,
	 * and empty pieces from repeated spaces are skipped. An entry whose prefix differs from the
	 * current encoded user id is stored but kept hidden.
	 */
	void setText(String text) {
		String currentUserId = KeywordUtils.getEncodedUserId();
		String[] keywords = text.split(" ");
		for (int i = 0; i < keywords.length; i++) {
			final String fullKeyword = keywords[i].trim();
			if (!fullKeyword.isEmpty()) {
				String userPrefix = KeywordUtils.getKeywordUserPrefix(fullKeyword);
				String keyword = KeywordUtils.getKeyword(fullKeyword);
				boolean isVisible = true;
				if (userPrefix != null && !userPrefix.isEmpty()) {
					if (!currentUserId.equals(userPrefix)) {
						isVisible = false;
					}
				}
				addCloseableEntry(keyword, userPrefix, isVisible);
			}
		}
		// Hides the autocompletion popup once all pieces have been added.
		autoCompletion.hidePopupMenu();
	}

	JTextField getTextField() {
		return textField;
	}

	/**
	 * The single localized remove item sits in a JList, so ContextMenuListener reads the choice
	 * through getSelectedValue.
	 */
	private void initContextMenuComponents() {
		contextMenu = new JPopupMenu();
		cmRemoveEntry = Messages.getString("EditAttributeDialog.Remove"); //$NON-NLS-1$
		DefaultListModel<String> contextMenuListModel = new DefaultListModel<>();
		contextMenuListModel.addElement(cmRemoveEntry);
		contextMenuList = new JList<String>(contextMenuListModel);
		contextMenuList.setBackground(contextMenu.getBackground());
		contextMenuList.setBorder(null);
		contextMenu.add(contextMenuList);
	}

	/**
	 * Adds the entry's width when enlarge is true and subtracts it otherwise, then recomputes the
	 * panel height. For example, a width of 100 plus an entry of 60 gives 160, and removing that
	 * entry gives 100 again.
	 */
	private void resetSizes(ClosableEntry entry, boolean enlarge) {
		Dimension entryDimension = entry.getPreferredSize();
		int entryWidth = (int) entryDimension.getWidth();
		short auxiliaryValue = 1;
		if (!enlarge) {
			auxiliaryValue = -1;
		}
		Dimension dim = new Dimension((int) selectionPanelDimension.getWidth() + entryWidth * auxiliaryValue,
				lineHeight);
		selectionPanelDimension.setSize(dim);
		setTextPanelSize();
	}

	/**
	 * Works out row wrapping by summing the text field width and then each visible entry's width;
	 * once the sum passes LINE_WIDTH a new row starts with that entry. For example, a field of 400
	 * plus a first entry of 60 gives 460 > 400, so that entry opens row 2. The height used is the
	 * larger of that row count and DEFAULT_LINES, times lineHeight.
	 */
	private void setTextPanelSize() {
		int numberOfLines = 1;
		int width = (int) textField.getPreferredSize().getWidth();
		for (ClosableEntry closableEntry : visibleClosableEntries) {
			width += closableEntry.getPreferredSize().getWidth();
			if (width > LINE_WIDTH) {
				numberOfLines++;
				width = closableEntry.getPreferredSize().width;
			}
		}

		int lines = numberOfLines > DEFAULT_LINES ? numberOfLines : DEFAULT_LINES;
		Dimension textPanelDimension = new Dimension(LINE_WIDTH, lineHeight * lines);
		textPanel.setPreferredSize(textPanelDimension);
	}

	/**
	 * Sizes the text field to fill what is left of the current row. With LINE_WIDTH 400 and 150
	 * used, the field becomes 250 wide. With 350 used, the 50 left is not over 80, so the field
	 * goes back to full width, which wraps it to a new row, and the count restarts at 0.
	 */
	private void setTextFieldSize(ClosableEntry entry) {
		int remainingSpace = LINE_WIDTH - accumulatedEntryWidth;
		if (textFieldLines > DEFAULT_LINES) {
			Dimension textPanelDimension = new Dimension(LINE_WIDTH, lineHeight * textFieldLines);
			textPanel.setPreferredSize(textPanelDimension);
		}
		if (remainingSpace <= 0) {
			// The entry no longer fits on the row, so it starts a new one and only its own width
			// counts.
			accumulatedEntryWidth = (int) entry.getPreferredSize().getWidth();
			remainingSpace = LINE_WIDTH - accumulatedEntryWidth;
		}
		if (remainingSpace > 80) {
			textField.setPreferredSize(new Dimension(remainingSpace, (int) textField.getPreferredSize().getHeight()));
		} else {
			textField.setPreferredSize(defaultTfDimension);
			accumulatedEntryWidth = 0;
		}
	}

	private void addCloseableEntry(String text, String userPrefix, boolean isVisible) {
		ClosableEntry entry = new ClosableEntry(text, userPrefix, isVisible);
		allClosableEntries.add(entry);

		// Hidden entries stop here: they are stored for getText but never laid out.
		if (entry.isEntryVisible()) {
			visibleClosableEntries.add(entry);
			resetSizes(entry, true);
			// Added before setTextFieldSize so that the remaining space already excludes the new
			// entry.
			accumulatedEntryWidth += entry.getPreferredSize().getWidth();
			setTextFieldSize(entry);
			// The text field is taken out and added again so that it stays last in the flow, after
			// the new chip.
			textPanel.remove(textField);
			textPanel.add(entry);
			textPanel.add(textField);
			textField.setText("");
			textField.setForeground(textColor);
			textField.requestFocus();
			revalidate();
			repaint();
		}
	}

	/**
	 * Adds an entry that is always visible; the drop-down listeners and the Enter/Space handler
	 * use this overload.
	 */
	void addCloseableEntry(String text, String userPrefix) {
		addCloseableEntry(text, userPrefix, true);
	}

	/**
	 * The width is subtracted and clamped at zero before the text field is resized, and the panel
	 * height is recomputed last.
	 */
	private void removeClosableEntry(ClosableEntry entry) {
		textPanel.remove(entry);
		visibleClosableEntries.remove(entry);
		allClosableEntries.remove(entry);
		accumulatedEntryWidth -= entry.getPreferredSize().getWidth();
		if (accumulatedEntryWidth < 0) {
			accumulatedEntryWidth = 0;
		}
		setTextFieldSize(entry);
		resetSizes(entry, false);
		textField.requestFocus();
		revalidate();
		repaint();
	}

	/**
	 * On a right-button release it shows the context menu at the click point and brings its window
	 * to the front. It then removes any ContextMenuListener left on the list and adds a new one
	 * bound to this entry, so only one chip can be targeted at a time.
	 */
	private class EntryMouseListener extends MouseAdapter {

		private ClosableEntry entry;

		public EntryMouseListener(ClosableEntry entry) {
			this.entry = entry;
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (SwingUtilities.isRightMouseButton(e)) {
				contextMenu.show(entry, e.getX(), e.getY());
				SwingUtilities.getWindowAncestor(contextMenuList).toFront();
				contextMenuList.requestFocusInWindow();
				for (KeyListener listener : contextMenuList.getKeyListeners()) {
					if (listener instanceof ContextMenuListener) {
						contextMenuList.removeKeyListener(listener);
					}
				}
				for (MouseListener listener : contextMenuList.getMouseListeners()) {
					if (listener instanceof ContextMenuListener) {
						contextMenuList.removeMouseListener(listener);
					}
				}
				ContextMenuListener contextMenuListener = new ContextMenuListener(entry);
				contextMenuList.addKeyListener(contextMenuListener);
				contextMenuList.addMouseListener(contextMenuListener);
			}
		}
	}

	/**
	 * A chip made of a label and a borderless remove button whose size is based on ARROW_ICON plus
	 * a scaled 4. isVisible is fixed at construction and decides whether the chip is laid out.
	 */
	private class ClosableEntry extends JPanel {

		private String text;
		private String userPrefix;
		private boolean isVisible;

		public ClosableEntry(String text, String userPrefix, boolean isVisible) {
			this.text = text;
			this.userPrefix = userPrefix;
			this.isVisible = isVisible;

			JLabel textLabel = SwingUtilities2.createLabel(text, null, null, null);
			textLabel.setForeground(textColor);
			JButton removeTextBtn = SwingUtilities2.createButton(REMOVE_ICON);
			removeTextBtn.setBorderPainted(false);
			removeTextBtn.setContentAreaFilled(false);
			removeTextBtn.setFocusPainted(false);
			removeTextBtn.setOpaque(false);
			removeTextBtn
					.setPreferredSize(new Dimension(ARROW_ICON.getIconWidth() + GUI.getScaledInt(4), ARROW_ICON.getIconHeight() + GUI.getScaledInt(4)));

			setOpaque(false);
			add(textLabel);
			add(removeTextBtn);
			setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(GUI.getScaledInt(1), GUI.getScaledInt(1), GUI.getScaledInt(1), GUI.getScaledInt(1)),
					BorderFactory.createLineBorder(new Color(170, 170, 170))));

			// The remove button deletes the chip directly, without going through the context menu.
			removeTextBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					removeClosableEntry(ClosableEntry.this);
				}
			});

			addMouseListener(new EntryMouseListener(this));
		}

		@Override
		public String toString() {
			return text;
		}

		/**
		 * @return the entry without any user prefix or other attributes
		 */
		String getText() {
			return text;
		}

		String getUserPrefix() {
			return userPrefix;
		}

		boolean isEntryVisible() {
			return isVisible;
		}
	}

	/**
	 * The popup size is computed once: the text panel width minus a scaled 3 plus the button
	 * width, and the full preferred height of the keyword list.
	 */
	private class ArrowButtonActionListener implements ActionListener {

		private JButton button;

		private Dimension popupDimension;

		public ArrowButtonActionListener(JButton button) {
			this.button = button;

			Dimension selectionFieldDimension = textPanel.getPreferredSize();
			popupDimension = new Dimension(selectionFieldDimension.width - GUI.getScaledDiagnosticInt(3)
					+ (int) button.getPreferredSize().getWidth(), menuList.getPreferredSize().height);
			popupMenu.setPreferredSize(popupDimension);
			popupScrollPane.setPreferredSize(popupDimension);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Hides the popup first so that every click shows it again with a freshly computed
			// height.
			popupMenu.setVisible(false);
			Point buttonLocation = button.getLocationOnScreen();
			Rectangle screenRectangle = MonitorConfiguration.getConfiguration()
					.getBoundsOfScreenWithPoint(buttonLocation);
			// Distance from the top of the screen to the bottom of the text panel; delta is the
			// room left below it. For example, a screen 1080 high, a button at y 900 and a panel
			// 84 high leave delta 96, so a 300-high popup is cut to 96 − 9 = 87 at unscaled size.
			int yBottom = buttonLocation.y - screenRectangle.y
					+ (int) textPanel.getPreferredSize().getHeight();
			int delta = screenRectangle.height - yBottom;
			if (delta < popupDimension.height) {
				popupScrollPane
						.setPreferredSize(new Dimension(popupDimension.width, delta - GUI.getScaledInt(9)));
			} else {
				popupScrollPane.setPreferredSize(popupDimension);
			}
			popupMenu.show(MultiSelectionDisplayingComboBox.this, 1,
					(int) MultiSelectionDisplayingComboBox.this.getPreferredSize().getHeight());
		}
	}

	/**
	 * A release of Enter or of the left mouse button in the context list acts only when the
	 * selected item is the remove string. It then hides the menu and detaches itself.
	 */
	private class ContextMenuListener extends MouseAdapter implements KeyListener {

		private ClosableEntry entry;

		public ContextMenuListener(ClosableEntry entry) {
			this.entry = entry;
		}

		@Override
		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				removeEntry();
			}
		}

		@Override
		public void keyTyped(KeyEvent e) {
		}

		@Override
		public void keyPressed(KeyEvent e) {
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e)) {
				removeEntry();
			}
		}

		private void removeEntry() {
			String value = contextMenuList.getSelectedValue();
			if (value != null && value.equals(cmRemoveEntry)) {
				removeClosableEntry(entry);
			}
			contextMenu.setVisible(false);
			// remove this input listener to prevent "old" listeners from fulfilling the requested task
			contextMenuList.removeKeyListener(this);
			contextMenuList.removeMouseListener(this);
		}

	}

	/**
	 * mouseMoved selects the row under the pointer, ignoring the -1 that locationToIndex returns
	 * outside any cell. The release then adds the selected keyword and closes the drop-down.
	 */
	private class MouseSelectionListener extends MouseAdapter {
		@Override
		public void mouseReleased(MouseEvent e) {
			Keyword value = menuList.getSelectedValue();
			if (value != null) {
				addCloseableEntry(value.getKeyword(), value.getUserPrefix());
				popupMenu.setVisible(false);
			}
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			int index = menuList.locationToIndex(e.getPoint());
			if (index > -1) {
				menuList.setSelectedIndex(index);
			}
		}
	}

	/**
	 * A typed '|' is swallowed because getText uses '|' to separate a user prefix from its
	 * keyword.
	 */
	private class EntryKeyListener implements KeyListener {

		@Override
		public void keyTyped(KeyEvent e) {
			if (e.getKeyChar() == '|') {
				e.consume();
			} else if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
				reset(e);
			}
		}

		@Override
		public void keyPressed(KeyEvent e) {
			// Enter or Space turns the field's text into an entry only if KeywordUtils finds a
			// matching keyword; if not, the text stays until keyReleased.
			if ((e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE)
					&& !textField.getText().isEmpty()) {
				String text = textField.getText().trim();
				if (!text.isEmpty()) {
					Keyword matchingKeyword = KeywordUtils.getMatchingKeyword(text, true);
					if (matchingKeyword != null) {
						addCloseableEntry(matchingKeyword.getKeyword(), matchingKeyword.getUserPrefix());
						autoCompletion.hidePopupMenu();
						reset(e);
					}
				}
			} else if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP) {
				// Up and Down are passed on to AutoCompletion, which handles its own popup.
				if (autoCompletion != null) {
					autoCompletion.processKeyEvent(e);
				}
			}
		}

		@Override
		public void keyReleased(KeyEvent e) {
			// Clears the field on every Enter or Space release, so text that matched no keyword is
			// discarded.
			if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
				reset(e);
			}
		}

		/**
		 * Consumes the event so the key is not inserted, then empties the field and restores its
		 * original colour.
		 */
		private void reset(KeyEvent e) {
			e.consume();
			textField.setText("");
			textField.setForeground(textColor);
		}
	}

	/**
	 * Enter released in the drop-down adds the selected keyword, in the same way as a mouse click.
	 */
	private class MenuKeyListener extends KeyAdapter {
		@Override
		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				Keyword value = menuList.getSelectedValue();
				if (value != null) {
					addCloseableEntry(value.getKeyword(), value.getUserPrefix());
					popupMenu.setVisible(false);
				}
			}
		}
	}

}
