/*
 * Builds an editor for split criteria and for display-set and image sort criteria, and turns the
 * user's choice back into a SplitAndSort. init fills an available and a used key list for each
 * section from the given decomposition and, for a conditional runtime, from tags the engine
 * derives from the first display set. It then wraps each pair in an EditSplitSortFieldPanel inside
 * a task pane tab. The preset type decides which tabs are shown and which criteria
 * getDecomposition emits, and isComplete makes it return null while an enabled section has no used
 * keys. A checkbox swaps hanging-only filters onto all three editors.
 */
package com.renvorio.pacs.impaxee.splitsort.gui;

import com.renvorio.pacs.base.swing.twolists.IFilter;
import com.renvorio.pacs.base.swing.twolists.IncludeConcreteItemsFilter;
import com.renvorio.pacs.data.shared.primitives.ArrayIntList;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortUtils;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.impaxee.splitsort.model.ManualSplitAndSortPresetsType;
import com.renvorio.pacs.impaxee.splitsort.model.xml.ConditionalSortDisplaySetsCriterion;
import com.renvorio.pacs.impaxee.splitsort.model.xml.ConditionalSortImagesCriterion;
import com.renvorio.pacs.impaxee.splitsort.model.xml.ConditionalSplitCriterion;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SortField;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitField;
import com.renvorio.pacs.impaxee.splitsort.runtime.ConditionalSplitAndSortRuntime;
import com.renvorio.pacs.impaxee.splitsort.runtime.SplitAndSortEngine;
import com.renvorio.pacs.listtext.swingx.controls.taskpane.JTaskPane;
import com.renvorio.pacs.listtext.swingx.controls.taskpane.TaskPaneTab;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The panel to edit the split and sort criteria
 * 
 */
public class SplitAndSortPanel extends JPanel {
	/**
	 * Each section keeps a pair of lists: candidate keys and the keys currently chosen;
	 * getDecomposition reads the used lists.
	 */
	private List<SplitField> listSplitKeysAvailable;
	private List<SplitField> listSplitKeysUsed;
	private List<SortField> listSortKeysSeriesAvailable;
	private List<SortField> listSortKeysSeriesUsed;
	private List<SortField> listSortKeysImagesAvailable;
	private List<SortField> listSortKeysImagesUsed;
	/**
	 * All three editors are built on every init, even for sections the type hides, so the checkbox
	 * listener can always reach them.
	 */
	private EditSplitSortFieldPanel<SplitField> twoListsSplitKeys;
	private EditSplitSortFieldPanel<SortField> twoListsSortKeysSeries;
	private EditSplitSortFieldPanel<SortField> twoListsSortKeysImages;
	private JCheckBox checkBoxTagsForHangingOnly;
    /**
     * These filters let through only the hanging keys of the matching available list, and they
     * apply only while the checkbox is selected.
     */
    private IFilter<SplitField> filterSplitKeys; 
    private IFilter<SortField> filterSortDSKeys; 
    private IFilter<SortField> filterSortImagesKeys; 

	/**
	 * Fixed for the panel's lifetime, this decides which sections are shown and which criteria are
	 * written out.
	 */
	private final ManualSplitAndSortPresetsType type;


	public SplitAndSortPanel(SplitAndSort decomposition, ISplitAndSortRuntime sasRuntime,
			ManualSplitAndSortPresetsType type) {
		this.type = type;

		init(decomposition, sasRuntime);
	}

	/**
	 * Rebuilds the panel from scratch; removeAll first drops the components of any earlier call,
	 * so calling init again replaces the layout rather than stacking a second one.
	 */
	void init(SplitAndSort decomposition, ISplitAndSortRuntime sasRuntime) {
		removeAll();
		setLayout(new BorderLayout());

		JTaskPane taskPane = ComponentFactory.instance.createTaskPane(true, false);

		// Each section's available list comes from its own call, so the two sort sections start
		// from separate lists.
		listSplitKeysAvailable = SplitAndSortUtils.getAllSplitKeyEntries();
		listSortKeysSeriesAvailable = SplitAndSortUtils.getAllSortKeyEntries();
		listSortKeysImagesAvailable = SplitAndSortUtils.getAllSortKeyEntries();

		// The filters are built from the available lists before filterSplitFields is applied to
		// those lists below.
		filterSplitKeys = new IncludeConcreteItemsFilter<>(SplitAndSortUtils.getListHangingSplitKeys(listSplitKeysAvailable)); 
		filterSortDSKeys = new IncludeConcreteItemsFilter<>(SplitAndSortUtils.getListHangingSortKeys(listSortKeysSeriesAvailable)); 
		filterSortImagesKeys = new IncludeConcreteItemsFilter<>(SplitAndSortUtils.getListHangingSortKeys(listSortKeysImagesAvailable)); 
		
		if (decomposition != null) {
			// Only the first conditional criterion of each kind (index 0) is read, and a missing
			// one yields an empty used list.
			ConditionalSplitCriterion splitCriterion = decomposition.getConditionalSplitCriterion(0);
			if (splitCriterion != null) {
				listSplitKeysUsed = new ArrayList<SplitField>(splitCriterion.splitFields());
			} else {
				listSplitKeysUsed = new ArrayList<SplitField>();
			}
			SplitAndSortUtils.filterSplitFields(listSplitKeysAvailable, listSplitKeysUsed);

			ConditionalSortDisplaySetsCriterion sortDisplaySetsCriterion = decomposition.getConditionalSortDisplaySetsCriterion(0);
			if (sortDisplaySetsCriterion != null) {
				listSortKeysSeriesUsed = new ArrayList<SortField>(sortDisplaySetsCriterion.sortFields());
			} else {
				listSortKeysSeriesUsed = new ArrayList<SortField>();
			}
			SplitAndSortUtils.filterSplitFields(listSortKeysSeriesAvailable, listSortKeysSeriesUsed);

			ConditionalSortImagesCriterion sortImagesCriterion = decomposition.getConditionalSortImagesCriterion(0);			
			if (sortImagesCriterion != null) {
				listSortKeysImagesUsed = new ArrayList<SortField>(sortImagesCriterion.sortFields());
			} else {
				listSortKeysImagesUsed = new ArrayList<SortField>();
			}
			SplitAndSortUtils.filterSplitFields(listSortKeysImagesAvailable, listSortKeysImagesUsed);
		} else {
			// Without a decomposition, every section starts with no used keys and the available
			// lists stay as fetched.
			listSplitKeysUsed = new ArrayList<SplitField>();
			listSortKeysSeriesUsed = new ArrayList<SortField>();
			listSortKeysImagesUsed = new ArrayList<SortField>();
		}
		// For a conditional runtime, the engine's split tags and sort tags for the first display
		// set are appended after any keys taken from the decomposition. This calls
		// getDisplaySetAt(0) unchecked, so the runtime must hold at least one display set.
		if (sasRuntime!=null && sasRuntime instanceof ConditionalSplitAndSortRuntime) {
			ArrayIntList splitTags = SplitAndSortEngine.getInstance().determineSplitTags(sasRuntime.getDisplaySetAt(0).getOneObject().getMainFrame().getParent());
			// Each tag becomes a new SplitField that holds only that tag.
			for (int i = 0; i < splitTags.size(); i++) {
				SplitField sf = new SplitField();
				sf.setTag(splitTags.get(i));
				listSplitKeysUsed.add(sf);
			}
			// Sort fields pass through cloneFields, so the used lists hold the objects returned by
			// SortField.clone rather than the ones the engine returned.
			List<SortField> sortFields = cloneFields(SplitAndSortEngine.getInstance().getImageSortTags(sasRuntime.getDisplaySetAt(0).getOneObject()));
			listSortKeysImagesUsed.addAll(sortFields);
			sortFields = cloneFields(SplitAndSortEngine.getInstance().getDSSortTags(sasRuntime.getDisplaySetAt(0).getOneObject()));
			listSortKeysSeriesUsed.addAll(sortFields);
		}

		TaskPaneTab tab;
		// Only the first enabled section opens expanded: with split disabled and both sorts
		// enabled, the series tab is expanded and the image tab collapsed.
		boolean isExpanded = true;
		// The split editor gets null for its criterion panel, whereas the two sort editors each
		// get an EditSortCriterionPanel.
		twoListsSplitKeys = new EditSplitSortFieldPanel<>(listSplitKeysAvailable, listSplitKeysUsed, null, "", ComponentFactory.instance);
		tab = createTaskPaneTab(Messages.getString("SPLIT_AND_SORT_DLG_SPLIT"), twoListsSplitKeys);
		if (type.isSplitEnabled()) {
			tab.setExpanded(isExpanded);
			taskPane.addTab(tab, JTaskPane.TabConstraint.MAXIMIZED);
			isExpanded = false;
		}
		twoListsSortKeysSeries = new EditSplitSortFieldPanel<>(listSortKeysSeriesAvailable, listSortKeysSeriesUsed, 
				new EditSortCriterionPanel(ComponentFactory.instance), "", ComponentFactory.instance);
		tab = createTaskPaneTab(Messages.getString("SPLIT_AND_SORT_DLG_SORTSEQ"), twoListsSortKeysSeries);
		if (type.isSeriesSortEnabled()) {
			tab.setExpanded(isExpanded);
			taskPane.addTab(tab, JTaskPane.TabConstraint.MAXIMIZED);
			isExpanded = false;
		}
		taskPane.setAutoscrolls(true);
		twoListsSortKeysImages = new EditSplitSortFieldPanel<>(listSortKeysImagesAvailable, listSortKeysImagesUsed, 
				new EditSortCriterionPanel(ComponentFactory.instance), "", ComponentFactory.instance);
		tab = createTaskPaneTab(Messages.getString("SPLIT_AND_SORT_DLG_SORTOBJ"), twoListsSortKeysImages);
		if (type.isImageSortEnabled()) {
			tab.setExpanded(isExpanded);
			taskPane.addTab(tab, JTaskPane.TabConstraint.MAXIMIZED);
		}
		add(taskPane, BorderLayout.CENTER);

		checkBoxTagsForHangingOnly = ComponentFactory.instance.createCheckBox(Messages.getString("NewSortSplitKeyDialog.ShowOnlyHangingTags"));
		checkBoxTagsForHangingOnly.setSelected(false);
		// Selecting the box installs the hanging-only filters on all three editors, and clearing
		// it passes null to remove them again.
		checkBoxTagsForHangingOnly.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (checkBoxTagsForHangingOnly.isSelected()) {
					twoListsSplitKeys.setFilter(filterSplitKeys);
					twoListsSortKeysImages.setFilter(filterSortImagesKeys);
					twoListsSortKeysSeries.setFilter(filterSortDSKeys);
				} else {
					twoListsSplitKeys.setFilter(null);
					twoListsSortKeysImages.setFilter(null);
					twoListsSortKeysSeries.setFilter(null);
				}	
			}
		});
		add(checkBoxTagsForHangingOnly,BorderLayout.SOUTH);
	}

	/**
	 * Returns a new list of the same length that holds SortField.clone of each element in order;
	 * an empty input gives an empty copy.
	 */
	private List<SortField> cloneFields(List<SortField> list) {
		List<SortField> copy = new ArrayList<>(list.size());
		for (SortField el : list) {
			copy.add(SortField.clone(el));
		}
		return copy;
	}

	/**
	 * @return the criterion for the users selection
	 */
	SplitAndSort getDecomposition() {
		// Returns null until every enabled section has a used key. Otherwise it builds one
		// criterion per enabled section from the used lists in their current order and leaves
		// disabled sections out entirely.
		if (!isComplete()) {
			return null;
		}

		SplitAndSort result = new SplitAndSort();
		if (type.isSplitEnabled()) {
			ConditionalSplitCriterion splitCriterion = new ConditionalSplitCriterion();
			for (SplitField entry : listSplitKeysUsed) {
				splitCriterion.addSplitField(entry);
			}
			result.addConditionalSplitCriterion(splitCriterion);
		}

		if (type.isSeriesSortEnabled()) {
			ConditionalSortDisplaySetsCriterion sortDisplaySetCriterion = new ConditionalSortDisplaySetsCriterion();
			for (SortField entry : listSortKeysSeriesUsed) {
				sortDisplaySetCriterion.addSortField(entry);
			}
			result.addConditionalSortDisplaySetsCriterion(sortDisplaySetCriterion);
		}
		if (type.isImageSortEnabled()) {
			ConditionalSortImagesCriterion sortImagesCriterion = new ConditionalSortImagesCriterion();
			for (SortField entry : listSortKeysImagesUsed) {
				sortImagesCriterion.addSortField(entry);
			}
			result.addConditionalSortImagesCriterion(sortImagesCriterion);
		}
		return result;
	}

	private boolean isComplete() {
		// Example: with split and image sort enabled, series sort disabled and no image keys, the
		// third clause is false, so the result is false whatever the series list holds.
		return (!type.isSplitEnabled() || !listSplitKeysUsed.isEmpty())
				&& (!type.isSeriesSortEnabled() || !listSortKeysSeriesUsed.isEmpty())
				&& (!type.isImageSortEnabled() || !listSortKeysImagesUsed .isEmpty());
	}

	/**
	 * Every section's tab gets the same two primary header colours on top of the factory tab.
	 */
	private TaskPaneTab createTaskPaneTab(String title, JComponent clientComponent) {
		TaskPaneTab tab = ComponentFactory.instance.createTaskPaneTab(title, clientComponent);
		tab.setPrimaryHeaderColor(ColorUtils.getPrimary2());
		tab.setSecondaryHeaderColor(ColorUtils.getPrimary4());
		return tab;
	}


}
