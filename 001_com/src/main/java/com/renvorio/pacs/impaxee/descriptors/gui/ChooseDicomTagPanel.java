/*
 * Builds a searchable list of DICOM tags and reports the one the user selects. The tags come from
 * one of two sources: the attribute filter registry's C-FIND tags, copied into a new list, or the
 * complete tag dictionary. The constructors chain down to init, which wraps the tags in one model
 * that is shared by the JList and by a search panel placed above it. A selection listener keeps
 * the chosen row scrolled into view. getDicomTag reads the current selection.
 */
package com.renvorio.pacs.impaxee.descriptors.gui;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.lists.models.AbstractMutableListModel;
import com.renvorio.pacs.base.swing.listsearch.ListSearchPanel;
import com.renvorio.pacs.impaxee.attributefilter.AttributeFilterRegistry;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.DicomTag;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagListModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ChooseDicomTagPanel extends JPanel
{
	private JList listField;
	private AbstractMutableListModel<DicomTag> listModelDicomTags;
	private ListSearchPanel listSearchPanel;

	/**
	 * Construct with generic component factory.
	 * @param componentFactory
	 */
	public ChooseDicomTagPanel(IComponentFactory componentFactory)
	{
		this(componentFactory, false);
	}

	/**
	 * Construct with generic component factory.
	 * @param componentFactory
	 * @param restrictTags
	 */
	public ChooseDicomTagPanel(IComponentFactory componentFactory, boolean restrictTags)
	{
		// true narrows the offer to the registry's C-FIND tags, false offers every dictionary tag.
		this(componentFactory, getDicomTags(restrictTags));
	}

	/**
	 * Construct with generic component factory.
	 * @param componentFactory
	 * @param dicomTags only offer that list
	 */
	public ChooseDicomTagPanel(IComponentFactory componentFactory, List<DicomTag> dicomTags)
	{
		init(componentFactory, dicomTags);
	}

	/**
	 * Get list of DICOM tags.
	 * @param restrictTags true if needed list should be reduced
	 * @return list
	 */
	private static List<DicomTag> getDicomTags(boolean restrictTags)
	{
		List<DicomTag> dicomTags;

		if (restrictTags)
		{
			// Copying into a new ArrayList keeps the model from holding the registry's own
			// collection.
			dicomTags = new ArrayList<DicomTag>(AttributeFilterRegistry.getInstance().getCFindTags());
		}
		else
		{
			dicomTags = TagDictionary.getInstance().getAllTagsAsList();
		}
		return dicomTags;
	}

	private void init(IComponentFactory componentFactory, List<DicomTag> dicomTags)
	{
		listModelDicomTags = (AbstractMutableListModel<DicomTag>) new TagListModel(dicomTags);

		listField = componentFactory.createList();
		listField.setModel(listModelDicomTags);

		// keep the element selected (e.g. by the search panel) scrolled into view
		listField.getSelectionModel().addListSelectionListener(
				new ListSelectionListener()
				{
					public void valueChanged(ListSelectionEvent e)
					{
						listField.ensureIndexIsVisible(listField.getSelectedIndex());
					}
				});

		// The search panel drives the list's own selection model, so a match it picks becomes the
		// list selection and fires the listener above.
		listSearchPanel = new ListSearchPanel(listField.getModel(), listField
				.getSelectionModel(), false, componentFactory);

		GridBagLayout gridBagPanel = new GridBagLayout();
		setLayout(gridBagPanel);

		// Row 0 has zero weights and only stretches horizontally; row 1 has weight 1.0 both ways,
		// so the scrolled list takes all extra space.
		add(listSearchPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 5, 5), 0, 0));

		add(new JScrollPane(listField), new GridBagConstraints(0, 1, 1, 1, 1.0,
				1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH,
				new Insets(5, 5, 5, 5), 0, 0));
	}

	public DicomTag getDicomTag()
	{
		Object obj = listField.getSelectedValue();
		// Returns null when nothing is selected or the selected element is not a DicomTag.
		if (obj != null && obj instanceof DicomTag)
		{
			return (DicomTag) obj;
		}
		return null;
	}
}
