/*
 * Offers type-ahead completion for the text field of a MultiSelectionDisplayingComboBox. Each
 * single-character insert or removal takes the text from the start up to the edit point. It lists
 * every keyword starting with that text, ignoring case, in a popup. Text with no match turns the
 * field red. Pressing Enter or releasing the mouse on a row hands that keyword and its user prefix
 * to component.addCloseableEntry. The combo box forwards keys through processKeyEvent and can
 * close the popup with hidePopupMenu.
 */
package com.renvorio.pacs.listtext.lta.editAttribute;

import com.renvorio.pacs.base.swing.monitor.MonitorConfiguration;
import com.renvorio.pacs.listtext.swingx.controls.CaseInsensitiveComparator;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AutoCompletion implements DocumentListener {

	private static final ALogger				LOGGER			= ALogger.getLogger(AutoCompletion.class);
	private JTextField							textField;
	private Color								foregroundColor;
	private final List<Keyword>					keywordList		= new ArrayList<Keyword>();
	private JPopupMenu							popupMenu;
	private JList<Keyword>						menuList;
	private JScrollPane							scrollPane;
	private MultiSelectionDisplayingComboBox	component;
	private DefaultListModel<Keyword>			listModel;

	public AutoCompletion(List<Keyword> keywordList, MultiSelectionDisplayingComboBox component) {
		this.keywordList.addAll(keywordList);
		this.component = component;
		this.textField = component.getTextField();
		this.foregroundColor = textField.getForeground();

		popupMenu = new JPopupMenu();
		listModel = new DefaultListModel<>();
		menuList = SwingUtilities2.createList(listModel);
		menuList.setOpaque(false);
		menuList.setBorder(null);
		menuList.setBackground(popupMenu.getBackground());
		// Up to 13 matches are shown directly; more than that are wrapped in the scroll pane.
		menuList.setVisibleRowCount(13);
		menuList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		menuList.addKeyListener(new MenuKeyListener());
		menuList.addMouseListener(new MouseSelectionListener());
		menuList.addMouseMotionListener(new MouseSelectionListener());
		menuList.setCellRenderer(new KeywordCellRenderer());
		scrollPane = SwingUtilities2.createScrollPane(null, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER, true, false);
		Collections.sort(keywordList, CaseInsensitiveComparator.INSTANCE);

	}

	@Override
	public void changedUpdate(final DocumentEvent ev) {
	}

	@Override
	public void removeUpdate(final DocumentEvent docEvent) {
		checkKeywords(docEvent, false);
	}

	@Override
	public void insertUpdate(final DocumentEvent docEvent) {
		checkKeywords(docEvent, true);
	}

	/**
	 * While the popup is open, the window is raised and focus moved to the list before the key is
	 * dispatched, so arrow keys and Enter act on the list.
	 */
	void processKeyEvent(final KeyEvent keyEvent) {
		if (popupMenu != null && popupMenu.isVisible()) {
			// dispatch key Event to JList
			SwingUtilities.getWindowAncestor(menuList).toFront();
			menuList.requestFocusInWindow();
			menuList.dispatchEvent(keyEvent);
		}
	}

	void hidePopupMenu() {
		if (popupMenu != null) {
			popupMenu.setVisible(false);
		}
	}

	private void checkKeywords(final DocumentEvent docEvent, boolean insert) {
		// Only one-character edits are handled; a paste or replacement of several characters
		// leaves the popup as it was.
		if (docEvent.getLength() != 1) {
			return;
		}

		int pos = docEvent.getOffset();
		String pattern = null;
		// The pattern ends at the edit point, not at the end of the text: after inserting 'x' at
		// offset 2 of "abcd" the text is "abxcd" and the pattern is getText(0, 3) = "abx"; a
		// removal at offset 2 gives "ab".
		int length = insert ? pos + 1 : pos;
		try {
			pattern = textField.getText(0, length);
		} catch (Exception e) {
			LOGGER.error("Failed to get text from text field", e);
		}

		// An empty pattern, for example after deleting the first character, yields no matches and
		// so only hides the popup.
		List<Keyword> matches = "".equals(pattern) ? new ArrayList<Keyword>() : searchForMatchingKeywords(pattern);

		showKeywordsAsPopup(matches);
	}

	private List<Keyword> searchForMatchingKeywords(final String pattern) {
		List<Keyword> resultKeywords = new ArrayList<>();
		for (Keyword keyword : keywordList) {
			if (startsWithIgnoreCase(keyword.getKeyword(), pattern)) {
				resultKeywords.add(keyword);
			}

		}
		Collections.sort(resultKeywords, CaseInsensitiveComparator.INSTANCE);

		return resultKeywords;
	}

	private void showKeywordsAsPopup(final List<Keyword> matchingKeywords) {
		// The old popup content is discarded and hidden before each rebuild, so the list never
		// holds stale matches.
		popupMenu.removeAll();
		popupMenu.setVisible(false);
		listModel.removeAllElements();

		// An empty pattern is passed in as no match, so no popup appears for it.
		if (matchingKeywords.isEmpty()) {
			// Red marks text that matches no keyword; an empty field gets back its original
			// colour.
			if (!textField.getText().isEmpty()) {
				textField.setForeground(Color.red);
			} else {
				textField.setForeground(foregroundColor);
			}
		} else {
			textField.setForeground(foregroundColor);
			for (int i = 0; i < matchingKeywords.size(); i++) {
				Keyword keyword = matchingKeywords.get(i);
				listModel.addElement(keyword);
			}

			if (matchingKeywords.size() > menuList.getVisibleRowCount()) {
				scrollPane.setViewportView(menuList);
				popupMenu.add(scrollPane);
			} else {
				// Detaches the list from the scroll pane before it is added to the popup on its
				// own.
				scrollPane.setViewportView(null);
				popupMenu.add(menuList);
			}

			Point textFieldLocation = textField.getLocationOnScreen();
			Dimension popupDimension = popupMenu.getPreferredSize();
			Rectangle screenRectangle = MonitorConfiguration.getConfiguration().getBoundsOfScreenWithPoint(textFieldLocation);

			// If the popup would reach past the bottom of the field's screen, it is placed above
			// the field. For a screen at y=0, height 1080, a field at y=900 and a popup 300 high,
			// 1080 <= 1200 puts the popup at y=600; otherwise it opens just below the field.
			if (screenRectangle.height <= textFieldLocation.y - screenRectangle.y + popupDimension.height) {
				popupMenu.setLocation(textFieldLocation.x, textField.getLocationOnScreen().y - popupDimension.height);
				popupMenu.setVisible(true);
			} else {
				int y = (int) textField.getPreferredSize().getHeight();
				popupMenu.show(textField, 0, y);
			}

		}

		// Focus returns to the text field so typing continues while the popup stays visible.
		SwingUtilities.getWindowAncestor(textField).toFront();
		textField.requestFocusInWindow();

	}

	/**
	 * Test if the String starts with another String ignoring cases.
	 *
	 * @param str1
	 * @param str2
	 * @return true if str1 starts with str2
	 */
	private boolean startsWithIgnoreCase(final String str1, final String str2) {
		// Both strings are upper-cased with the default locale, so "Abd" matches pattern "ab".
		return str1.toUpperCase(Locale.getDefault()).startsWith(str2.toUpperCase(Locale.getDefault()));
	}

	private void addSelectedEntry() {
		Keyword value = menuList.getSelectedValue();
		// Nothing happens without a selected row; the popup then stays open.
		if (value != null) {
			component.addCloseableEntry(value.getKeyword(), value.getUserPrefix());
			popupMenu.setVisible(false);
		}
	}

	private class MenuKeyListener extends KeyAdapter {

		@Override
		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				addSelectedEntry();
			}
		}
	}

	private class MouseSelectionListener extends MouseAdapter {

		@Override
		public void mouseReleased(final MouseEvent e) {
			addSelectedEntry();
		}

		@Override
		public void mouseMoved(final MouseEvent e) {
			// Hovering selects the row under the mouse; locationToIndex gives -1 for an empty
			// list, which is ignored.
			int index = menuList.locationToIndex(e.getPoint());
			if (index > -1) {
				menuList.setSelectedIndex(index);
			}
		}
	}
}
