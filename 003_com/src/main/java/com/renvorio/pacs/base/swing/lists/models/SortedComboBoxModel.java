package com.renvorio.pacs.base.swing.lists.models;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Combo box model whose items are kept in the order given by a comparator.
 */
public class SortedComboBoxModel<T> extends ExternDataComboBoxModel<T>
{
	public SortedComboBoxModel(Comparator<T> comparator)
	{
		// Starts from a new empty list owned by this model, so items from outside are added later
		// and are ordered by the comparator.
		super(new ArrayList<T>(), comparator);
	}
}
