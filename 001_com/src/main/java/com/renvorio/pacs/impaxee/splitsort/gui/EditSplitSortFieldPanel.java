package com.renvorio.pacs.impaxee.splitsort.gui;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.lists.models.GenericDataMutableListModel;
import com.renvorio.pacs.base.swing.twolists.IFilter;
import com.renvorio.pacs.base.swing.twolists.IListItemEditor;
import com.renvorio.pacs.base.swing.twolists.TwoLists;
import com.renvorio.pacs.impaxee.splitsort.model.xml.AbstractSplitSortField;
import com.renvorio.pacs.listtext.lta.util.StringRepresentationComparator;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * Wraps a TwoLists editor: the available list is kept sorted by string representation, while the
 * used list keeps the given order because that order matters for split or sort.
 */
public class EditSplitSortFieldPanel<T extends AbstractSplitSortField> extends JPanel {
	
	private TwoLists<T> twoLists;

	/**
	 * Creates a panel containing a {@link TwoLists} component for editing split fields
	 * or sort fields.
	 * 
	 * @param listAvailable
	 *            List of available split or sort fields.
	 * @param listUsed
	 *            List of split or sort fields that have already been set up.
	 * @param destListItemEditor
	 *            An implementation of {@link IListItemEditor} for the editing
	 *            of single items inside the selected items list.
	 * @param title
	 *            The title of the displayed {@link TitledBorder}.
	 */
	public EditSplitSortFieldPanel(List<T> listAvailable, List<T> listUsed,
			IListItemEditor<T> destListItemEditor, String title, IComponentFactory componentFactory) {

		super();
		
		GenericDataMutableListModel<T> listModelAvailable = new GenericDataMutableListModel<T>(
				listAvailable, StringRepresentationComparator.INSTANCE);
		GenericDataMutableListModel<T> listModelUsed = new GenericDataMutableListModel<T>(
				listUsed);

		setLayout(new BorderLayout());

		// No editor is given for the available list; only items in the used list can be edited.
		twoLists = new TwoLists<T>(listModelAvailable, listModelUsed, null, destListItemEditor, componentFactory);

		add(twoLists, BorderLayout.CENTER);

		if (title != null) {
			setBorder(new TitledBorder(title));
		}
	}
	
	/**
	 * Passes the filter straight to the underlying TwoLists component.
	 */
	public void setFilter(IFilter<T> filter) {
		twoLists.setFilter(filter);
	}

}
