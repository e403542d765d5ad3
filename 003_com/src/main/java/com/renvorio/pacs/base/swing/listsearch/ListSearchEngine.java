/*
 * Finds list items whose text contains a search string and selects the match, moving forward or
 * backward from the last hit. setSearchString restarts the search from the top, while the two
 * actions from getActions step to the next or previous match from currentItem. List model changes
 * that touch or come before currentItem reset it to -1, so the next search starts again from the
 * first item.
 */
package com.renvorio.pacs.base.swing.listsearch;

import com.renvorio.pacs.base.swing.Messages;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/* package */class ListSearchEngine implements ListDataListener {

	private ListModel listModel;

	private ListSelectionModel selectionModel;

	private boolean caseSensitive;

	/**
	 * Index of the last match, or -1 after reset, so that findNext begins at index 0.
	 */
	private int currentItem;

	private String searchString;

	ListSearchEngine(ListModel listModel, ListSelectionModel selectionModel,
			boolean caseSensitive) {
		this.selectionModel = selectionModel;
		this.caseSensitive = caseSensitive;
		setListModel(listModel);
	}

	/**
	 * Scans forward from the item after currentItem to the end without wrapping; if nothing
	 * matches, currentItem and the selection stay unchanged. With an empty search string indexOf
	 * returns 0 for every item, so the next item is selected.
	 */
	private void findNext() {

		String searchFor;

		if (searchString == null)
			searchString = "";

		if (!caseSensitive)
			searchFor = searchString.toUpperCase(Locale.getDefault());
		else
			searchFor = searchString;

		for (int i = currentItem + 1; i < listModel.getSize(); i++) {

			String searchIn;

			if (!caseSensitive)
				searchIn = listModel.getElementAt(i).toString().toUpperCase(
						Locale.getDefault());
			else
				searchIn = listModel.getElementAt(i).toString();

			int index = searchIn.indexOf(searchFor);
			if (index > -1) {
				currentItem = i;
				if (selectionModel != null)
					selectionModel.setSelectionInterval(i, i);
				return;
			}

		}

	}

	private void findPrevious() {

		String searchFor;

		if (searchString == null)
			searchString = "";

		if (!caseSensitive)
			searchFor = searchString.toUpperCase(Locale.getDefault());
		else
			searchFor = searchString;

		for (int i = currentItem - 1; i >= 0; i--) {

			String searchIn;

			if (!caseSensitive)
				searchIn = listModel.getElementAt(i).toString().toUpperCase(
						Locale.getDefault());
			else
				searchIn = listModel.getElementAt(i).toString();

			int index = searchIn.indexOf(searchFor);
			if (index > -1) {
				currentItem = i;
				if (selectionModel != null)
					selectionModel.setSelectionInterval(i, i);
				return;
			}

		}

	}

	/**
	 * Only a change whose range covers the current match resets the search; e.g. with currentItem
	 * 4 a change of 2..6 resets, a change of 5..6 does not.
	 */
	public void contentsChanged(ListDataEvent e) {
		if (e.getIndex0() <= currentItem && e.getIndex1() >= currentItem)
			reset();
	}

	public void intervalAdded(ListDataEvent e) {
		if (e.getIndex0() <= currentItem) {
			reset();
		}
	}

	public void intervalRemoved(ListDataEvent e) {
		if (e.getIndex0() <= currentItem)
			reset();
	}

	public String getSearchString() {
		return searchString;
	}

	/**
	 * A string equal to the current one (ignoring case when the search is case-insensitive) is
	 * ignored, so the position is kept; any other value restarts at index 0 and selects its first
	 * match.
	 */
	public void setSearchString(String searchString) {
		if (this.searchString != null) {
			if (caseSensitive) {
				if (this.searchString.equals(searchString))
					return;
				this.searchString = searchString;
			} else {
				if (this.searchString.equalsIgnoreCase(searchString))
					return;
				this.searchString = searchString;
			}
		} else
			this.searchString = searchString;
		reset();
		findNext();
	}

	public Action[] getActions() {

		Action[] result = new Action[2];

		result[0] = new FindPreviousAction();
		result[1] = new FindNextAction();

		return result;

	}

	private void reset() {
		currentItem = -1;
	}

	@SuppressWarnings("serial")
	private class FindNextAction extends AbstractAction {

		public FindNextAction() {
			super(Messages.getString("ListSearchEngine.Next")); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			findNext();
		}

	}

	@SuppressWarnings("serial")
	private class FindPreviousAction extends AbstractAction {

		public FindPreviousAction() {
			super(Messages.getString("ListSearchEngine.Previous")); //$NON-NLS-1$
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			findPrevious();
		}

	}

	public void setListModel(ListModel listModel) {
		if (listModel == null)
			throw new IllegalArgumentException("List model must not be null."); //$NON-NLS-1$
		// Detaches from the previous model so its events no longer reset this search.
		if (this.listModel != null)
			this.listModel.removeListDataListener(this);
		this.listModel = listModel;
		listModel.addListDataListener(this);
		reset();
	}

}
