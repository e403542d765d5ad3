/*
 * A panel holding one editor for a value, chosen by tag. Tag 3293184 gets a keyword
 * multi-selection box when KeywordUtils.useKeywords() is true, and a text field otherwise. Tag
 * 1179762 gets a combo box of the clinical-trial series description selection items. Any other tag
 * gets a text field prefilled with value.toString(). The text, caret and focus methods check the
 * editor's actual type and act only on types they support. reset rebuilds the editor in place.
 */
package com.renvorio.pacs.listtext.lta.editAttribute;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.listtext.lta.filter.FilterSelectionSets;
import com.renvorio.pacs.listtext.lta.filter.IFilterSelectionSetItem;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

public class EditValueComponent extends JPanel {

	/**
	 * Fixed panel width, scaled for the display.
	 */
	private static final int	COMPONENT_WIDTH	= GUI.getScaledInt(200);

	private int tag;
	private Object value;
	private JComponent	valueComponent;

	public EditValueComponent(int tag, Object value) {
		this.tag = tag;
		this.value = value;
		this.valueComponent = createEditValueComponent();
		setLayout(new BorderLayout());
		add(valueComponent, BorderLayout.NORTH);
	}

	@Override
	public boolean requestFocusInWindow() {
		JComponent focusedComponent = valueComponent;
		
		// For the multi-selection box, focus goes to its inner text field rather than the box
		// itself.
		if (focusedComponent instanceof MultiSelectionDisplayingComboBox) {
			focusedComponent = ((MultiSelectionDisplayingComboBox) valueComponent).getTextField();
		}
		
		if (focusedComponent != null) {
			SwingUtilities.getWindowAncestor(focusedComponent).toFront();
			return focusedComponent.requestFocusInWindow();
		} else {
			return super.requestFocusInWindow();
		}
	}
	
	void setCaretPosition(int caretPosition) {
		if (valueComponent instanceof JTextField) {
			((JTextField) valueComponent).setCaretPosition(caretPosition);
		}
	}
	
	void selectAll() {
		if (valueComponent instanceof JTextField) {
			((JTextField) valueComponent).selectAll();
		}
	}
	
	void setText(String text) {
		if (valueComponent instanceof JTextField) {
			((JTextField) valueComponent).setText(text);
		} else if (valueComponent instanceof MultiSelectionDisplayingComboBox) {
			((MultiSelectionDisplayingComboBox) valueComponent).setText(text);
		}
	}
	
	String getText() {
		if (valueComponent instanceof JTextField) {
			return ((JTextField) valueComponent).getText();
		} else if (valueComponent instanceof JComboBox) {
			// The combo box's selected item is read as an IFilterSelectionSetItem and its value
			// returned.
			return ((IFilterSelectionSetItem) ((JComboBox) valueComponent).getSelectedItem()).getValue();
		} else if (valueComponent instanceof MultiSelectionDisplayingComboBox) {
			return ((MultiSelectionDisplayingComboBox) valueComponent).getText();
		}
		
		// Returned for any editor type not handled above.
		return null;
	}

	private JComponent createEditValueComponent() {
		if (3293184 == tag) {
			return getStudyCommentsComponent();
		} else if (1179762 == tag) {
			return getComboBox();
		}

		return getTextField();
	}

	private JComponent getStudyCommentsComponent() {
		if (KeywordUtils.useKeywords()) {
			MultiSelectionDisplayingComboBox fancyComboBox = new MultiSelectionDisplayingComboBox(KeywordUtils.getAllConfiguredKeywords());
			// During reset the previous editor is still stored here, so its non-empty text is
			// copied into the new box; in the constructor this is still null.
			if (valueComponent != null) {
				String text = ((MultiSelectionDisplayingComboBox) valueComponent).getText();
				if (StringUtils.isNotEmpty(text)) {
					fancyComboBox.setText(text);
				}
			}
			return fancyComboBox;
		}

		return getTextField();
	}

	private JComponent getTextField() {
		JComponent textField = SwingUtilities2.createTextField(value != null ? value.toString() : null, null, null);
		// Sets the panel's own preferred size: the fixed width with the text field's height.
		setPreferredSize(new Dimension(COMPONENT_WIDTH, textField.getPreferredSize().height));

		return textField;
	}

	private JComponent getComboBox() {
		JComponent comboBox = SwingUtilities2.createComboBox(FilterSelectionSets.CLINICAL_TRIAL_SERIES_DECRIPTION_SELECTION_SET.getSelectionItems(), null);
		setPreferredSize(new Dimension(COMPONENT_WIDTH, comboBox.getPreferredSize().height));

		return comboBox;
	}

	/**
	 * Must be called while the panel has a parent, which is revalidated and repainted to show the
	 * new editor.
	 */
	void reset() {
		remove(valueComponent);
		valueComponent = createEditValueComponent();
		add(valueComponent, BorderLayout.NORTH);
		getParent().revalidate();
		getParent().repaint();
	}
}
