package com.renvorio.pacs.listtext.lta.base.tagdictionary;

import com.renvorio.pacs.base.swing.lists.models.GenericDataMutableListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Model for a list of {@link DicomTag}s sorted by their description
 * </p>
 * 
 */
public class TagListModel extends GenericDataMutableListModel<DicomTag> {

	/**
	 * <p>
	 * Create a list model with a empty tag list.
	 * </p>
	 */
	public TagListModel() {
		// The list is kept ordered by description using the shared comparator.
		super(new ArrayList<DicomTag>(), TagDescriptionComparator.getInstance());
	}

	public TagListModel(List<DicomTag> data) {
		super(data, TagDescriptionComparator.getInstance());
	}

	/**
	 * Notifies the component that a element has changed.
	 * Method must be called if any Element inside the list has changed which might lead to a position change in list
	 * while sorting
	 * 
	 * @param pos
	 * @return the new position of the element
	 */
	public int elementChanged(int pos) {
		// Removing and re-adding the element lets the sorted model place it correctly after its
		// description has changed.
		DicomTag changedElement = removeElementAt(pos);
		return addElement(changedElement);
	}

	/**
	 * <p>
	 * Find tag in {@link TagListModel}
	 * </p>
	 * 
	 * @param tag to look for
	 * @return index in {@link TagListModel}, or -1 if not found
	 */
	public int findTagEntry(int tag) {
		for (int i = 0; i < getSize(); i++) {
			// getNumber is compared by unboxing to an int. Each call is a linear scan, and the
			// first match wins.
			if (getElementAt(i).getNumber() == tag) {
				return i;
			}
		}
		return -1;
	}
}
