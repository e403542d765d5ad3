package com.renvorio.pacs.listtext.swingx.controls;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.MutableComboBoxModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.PopupMenuListener;

/**
 * The two-argument list constructor installs no MyEditor, so typing in that variant does not
 * filter the list.
 */
public class EditableComboBox<T> extends JComboBox<T>
{
	public static enum StringFilterTypeEnum
	{
		/** Accepts every element that starts with the user input */
		STARTS_WITH,
		
		/** Accepts every element that contains the user input */
		CONTAINS,
	}
	
	/**
	 * Constructor for combobox with no predefined values
	 * 
	 * @param stringFilterType mode of filtering used for the combobox
	 * @param sortEntries <code>true</code> to sort the entries (otherwise they are in order of insert/removal)
	 */
	public EditableComboBox(
			StringFilterTypeEnum stringFilterType,
			boolean sortEntries) {
		this(Collections.<T>emptyList(), stringFilterType, sortEntries);
	}
	
	public EditableComboBox(List<T> predefinedValues, StringFilterTypeEnum stringFilterType, boolean sortEntries) {
		setModel(new FilterableComboBoxModel<>(predefinedValues, sortEntries));
		setEditor(new MyEditor(stringFilterType));
		setEditable(true);
	}
	
	public EditableComboBox(List<T> predefinedValues, boolean sortEntries)
	{
		setModel(new FilterableComboBoxModel<T>(predefinedValues, sortEntries));
		setEditable(true);
	}

	
	@SuppressWarnings("serial")
	public static class FilterableComboBoxModel<U> extends AbstractListModel<U> implements
			MutableComboBoxModel<U>
	{
		/**
		 * A copy of the items that should be in the entire list.
		 */
		private List<U> 	 items;
		private boolean 	 sortEntries;
		
		/**
		 * The current filter and a copy of all items it accepts (all items if the filter is <code>null</code>).
		 * Whenever items are removed, added or filtered, listeners are notified via the corresponding ListDataEvent(s).
		 */
		private Filter 		 filter;
		private List<U> 	 filteredItems;
		
		private Object 		 selectedItem;

		public FilterableComboBoxModel(List<U> items, boolean sortEntries) {
			// The given list is copied, so later changes to it do not change the model.
			this.items = new ArrayList<>(items);
			this.sortEntries = sortEntries;
			this.filteredItems = new ArrayList<>(items.size());
			this.updateFilteredItems();
		}

		@Override
		public void addElement(U obj) {
			this.items.add(obj);
			this.updateFilteredItems();
		}

		@Override
		public void removeElement(Object obj) {
			this.items.remove(obj);
			this.updateFilteredItems();
		}
		
		public void clear() {
			this.items.clear();
			this.updateFilteredItems();
		}

		@Override
		public void removeElementAt(int index) {
			this.items.remove(this.filteredItems.get(index));
			this.updateFilteredItems();
		}

		@Override
		public void insertElementAt(Object obj, int index) {
			// A fixed index means nothing because entries may be sorted and filtered, so index
			// inserts are refused.
			throw new UnsupportedOperationException();
		}

		/**
		 * Set the filter that should be used by this implementation.
		 * Only elements that match the given predicate will be accessible through the specific method.
		 * @param filter the filter predicate. The user of this implementation must ensure that this predicate is an appropriate
		 * 				 representation for query that should be performed.
		 */
		public void setFilter(Filter filter) {
			this.filter = filter;
			this.updateFilteredItems();
		}
		
		protected void updateFilteredItems()
		{
			// Listeners are told that every visible row was removed and the new rows added,
			// instead of getting fine-grained events. With 3 rows before and 5 after, this sends
			// removed(0,3) and then added(0,5).
			this.fireIntervalRemoved(this, 0, this.filteredItems.size());
			this.filteredItems.clear();
			
			if(sortEntries)
				Collections.sort(items, CaseInsensitiveComparator.INSTANCE);
			if (this.filter == null)
				this.filteredItems.addAll(this.items);
			else {
				for (U item : this.items) {
					if (this.filter.accept(item))
						this.filteredItems.add(item);
				}
			}
			
			this.fireIntervalAdded(this, 0, filteredItems.size());
		}

		@Override
		public int getSize() {
			return this.filteredItems.size();
		}

		@Override
		public U getElementAt(int index) {
			return this.filteredItems.get(index);
		}
		
		public Object getElementWithName(String name) {
			if (name == null)
				return null;
			
			// Only entries accepted by the current filter are searched, and the match is exact and
			// case-sensitive.
			for (Object item : this.filteredItems)
				if (item.toString().equals(name))
					return item;
			return null;
		}

		@Override
		public Object getSelectedItem() {
			return this.selectedItem;
		}

		@Override
		public void setSelectedItem(Object val) {
			// Nothing is fired when the selection does not change, null included.
			if (this.selectedItem == null && val == null)
				return;

			if (this.selectedItem != null && Objects.equals(this.selectedItem, val))
				return;

			this.selectedItem = val;
			// Index -1 means the selection changed, not the contents.
			this.fireContentsChanged(this, -1, -1);
		}

		public void setElements(List<U> objects)
		{
			this.items.clear();
			this.items.addAll(objects);
			this.updateFilteredItems();
		}
	}
	
	public static interface Filter {
		boolean accept(Object o);
	}
	
	public static class ContainsFilter implements Filter {

		private String prefix;
		
		/**
		 * Creates a filter that accepts every item that
		 * contains the given text.
		 * @param prefix the text the accepted items should contain
		 */
		public ContainsFilter(String prefix) {
			this.prefix = prefix;
		}
		
		public boolean accept(Object o) {
			// Both sides are lower-cased with the default locale, so the match ignores case the
			// same way as that locale.
			return o.toString().toLowerCase(Locale.getDefault())
					.contains(prefix.toLowerCase(Locale.getDefault()));
		}
	}
	
	public static class StartsWithFilter implements Filter {
		
		private String prefix;
		
		/**
		 * Creates a filter that accepts every item that
		 * starts with the given prefix.
		 * @param prefix the prefix of the items that should be accepted
		 */
		public StartsWithFilter(String prefix) {
			this.prefix = prefix;
		}
		
		@Override
		public boolean accept(Object o) {
			return o.toString().toLowerCase(Locale.getDefault())
					.startsWith(prefix.toLowerCase(Locale.getDefault()));
		}
		
	}
	
	@SuppressWarnings("unchecked")
	public class MyEditor implements ComboBoxEditor, DocumentListener, FocusListener {
		private StringFilterTypeEnum stringFilterType;
		private JTextField textField;
		private volatile boolean filtering;
		private volatile boolean setting;
		private boolean init;
		
		public MyEditor(StringFilterTypeEnum stringFilterType) {
			this.filtering = this.setting = false;
			this.init = true;
			
			this.stringFilterType = stringFilterType;
			this.textField = new JTextField(15);
			this.textField.setName("ComboBox.textField");
			this.textField.getDocument().addDocumentListener(this);
			this.textField.addFocusListener(this);
		}
		
		@Override
		public Component getEditorComponent() {
			return this.textField;
		}

		@Override
		public void setItem(Object item) {
			// While filtering, the combo box may push items back into the editor; ignoring them
			// keeps what the user typed.
			if (this.filtering)
				return;

			// The flag stops the document events raised by this setText from starting a new
			// filter.
			this.setting = true;
			String newText = (item == null ? "" : item.toString());
			this.textField.setText(newText);
			this.setting = false;
		}

		@Override
		public Object getItem() {
			// The raw text is returned, not the matching model element.
			return this.textField.getText();
		}

		@Override
		public void selectAll() {
			this.textField.selectAll();
		}

		@Override
		public void focusGained(FocusEvent e) {
			this.textField.selectAll();
		}

		@Override
		public void focusLost(FocusEvent e) {
		}

		@Override
		public void addActionListener(ActionListener l) {
			this.textField.addActionListener(l);
		}

		@Override
		public void removeActionListener(ActionListener l) {
			this.textField.removeActionListener(l);
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			this.handleChange();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			this.handleChange();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			// ignore
		}

		protected void handleChange() {
			if(setting)
				return;
			
			if (init)
				init = false;

			this.filtering = true;

			Filter filter = null;
			String text = this.textField.getText();
			// Empty text sets no filter, so every entry is shown.
			if(text.length() > 0)
				switch (stringFilterType) {
					case CONTAINS : filter =  new ContainsFilter(text); break;
					case STARTS_WITH : filter = new StartsWithFilter(text); break;
					default : break;
				}

			// detach popup listeners while filtering
			PopupMenuListener[] listeners = this.removePopupListeners();

			((FilterableComboBoxModel<T>)EditableComboBox.this.getModel()).setFilter(filter);
			
			if (((FilterableComboBoxModel<T>) EditableComboBox.this.getModel())
					.getSize() > 0) {
				// Hiding and then showing the popup makes it resize to the new number of rows.
				EditableComboBox.this.setPopupVisible(false);
				EditableComboBox.this.setPopupVisible(true);
			} else
				EditableComboBox.this.setPopupVisible(false);

			this.filtering = false;

			// reset listener
			this.addPopupMenuListeners(listeners);
		}
		
		private PopupMenuListener[] removePopupListeners() {
			// remove listeners
			PopupMenuListener[] listeners = EditableComboBox.this.getPopupMenuListeners();
			for (PopupMenuListener listener : listeners)
				EditableComboBox.this.removePopupMenuListener(listener);
			return listeners;
		}
		
		private void addPopupMenuListeners(PopupMenuListener[] listeners) {
			// reset listener
			for (PopupMenuListener listener : listeners)
				EditableComboBox.this.addPopupMenuListener(listener);
		}
	}
}
