/*
 * Feeds the read-only selection list of the reload dialog with modified entries. The constructor
 * scans all entries once to choose the state column layout. If every entry has at most one state,
 * each row shows just its own states. Otherwise every row gets one column per distinct state
 * across all entries, left empty where that row lacks the state.
 */
package com.renvorio.pacs.impaxee.glue.monitoring;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.gui.selection.ISelectionDialogListData;
import com.renvorio.pacs.impaxee.gui.selection.LoadedDataSelectionState;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstants;

import java.util.Collection;
import java.util.EnumSet;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Container for all available {@link IModifiedSeries}.
 */
class ModifiedSeriesContainer implements ISelectionDialogListData<IModifiedSeries> {

	/**
	 * Iterated in the constructor and again through getAllData, so it must allow repeated
	 * iteration.
	 */
	private final Iterable<IModifiedSeries> modifiedSeries;
	// all of the distinct states of all available modified objects; only assigned and rendered if a
	// series could potentially have multiple states
	private final Collection<ModifiedSeriesState> seriesStateColumns;

	/**
	 * @param modifiedSeries the modified objects to be displayed
	 */
	ModifiedSeriesContainer(final Iterable<IModifiedSeries> modifiedSeries) {
		this.modifiedSeries = modifiedSeries;

		// EnumSet keeps declaration order, so shared columns line up in the same order on every
		// row.
		final Collection<ModifiedSeriesState> seriesStates = EnumSet.noneOf(ModifiedSeriesState.class);
		boolean isSingleStatePerSeries = true;
		for (final IModifiedSeries series : modifiedSeries) {
			final Collection<ModifiedSeriesState> states = series.getStates();
			seriesStates.addAll(states);
			// A single entry with two states switches every row to shared columns.
			isSingleStatePerSeries &= states.size() <= 1;
		}
		if (isSingleStatePerSeries) {
			this.seriesStateColumns = null;
		} else {
			this.seriesStateColumns = seriesStates;
		}
	}

	@Override
	public IModifiedSeries getLoadedData() {
		// There is no loaded entry; the list only shows modified ones.
		return null;
	}

	public LoadedDataSelectionState getLoadedDataSelectionState() {
		return LoadedDataSelectionState.SHOWN_INLINE_SELECTED;
	}

	public Iterable<IModifiedSeries> getAllData() {
		return modifiedSeries;
	}

	@Override
	public JComponent getIcon(final IModifiedSeries series) {
		return series.getIcon();
	}

	@Override
	public JComponent getLabelPrefix(final IModifiedSeries series) {
		final double[] rows = {TableLayoutConstants.PREFERRED};
		// Starts with no columns; one fixed-width column is appended per state.
		final TableLayout layout = new TableLayout(new double[0], rows); // all columns are dynamically added
		final JPanel panel = ComponentFactory.instance.createPanel(layout);

		// Add an extra column for each of the series' state
		Iterable<ModifiedSeriesState> columns = seriesStateColumns;
		// Example: shared columns {CHANGED, REMOVED} and a row with only REMOVED give an empty
		// column 0 and the icon in column 1.
		if (columns == null) {
			columns = series.getStates();
		}
		int columnIndex = 0;
		for (final ModifiedSeriesState state : columns) {
			layout.insertColumn(layout.getNumColumn(), IModifiedSeries.ICON_SIZE);
			if (series.getStates().contains(state)) {
				panel.add(ComponentFactory.instance.createLabel(null, state.getToolTipText(), state.getIcon()),
						columnIndex + ",0");
			}
			++columnIndex;
		}

		return panel;
	}

	@Override
	public String getLabel(final IModifiedSeries series) {
		return series.getDescription();
	}
}
