/*
 * Shows two lists side by side, available items on the left and selected ones on the right, and
 * moves items between them with buttons. Each side has a search panel on top and, if its model can
 * swap elements, up/down buttons that move the lead selected item. Optional item editors sit below
 * a list: selecting an item loads it into the editor, and an editor change is written back by
 * removing and reinserting the item at its index. A filter can hide items from both lists and
 * hands them back to the source list on the next setFilter call.
 */
package com.renvorio.pacs.base.swing.twolists;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.Messages;
import com.renvorio.pacs.base.swing.listsearch.ListSearchPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TwoLists<T> extends JPanel {
	private JList listSource;
	private JList listDest;
	private IMutableListModel<T> listModelSource;
	private IMutableListModel<T> listModelDestination;
	private ListSearchPanel listSearchPanelDest;
	private ListSearchPanel listSearchPanelSource;
	/**
	 * The up/down actions are kept in fields so setListModelSource/Destination can point them at a
	 * new model; they stay null when the model cannot swap.
	 */
	private UpAction sourceUpAction;
	private UpAction destUpAction;
	private DownAction sourceDownAction;
	private DownAction destDownAction;
	private IListItemEditor<T> listItemEditorSource;
	private IListItemEditor<T> listItemEditorDestination;

	/**
	 * Items removed by the last setFilter call, or null before the first call; the next call puts
	 * them into the source list, whichever list they came from.
	 */
	private List<T> excludedItems;

	/**
	 * Decides whether the four transfer buttons are built; without them items can only be
	 * reordered or edited.
	 */
	private boolean manualEditPossible;

	private class UpAction extends AbstractAction implements ListSelectionListener {

		IMutableListModel<T> listModel;
		ListSelectionModel selectionModel;

		public UpAction(IMutableListModel<T> listModel, ListSelectionModel selectionModel) {
			super("\u25b2");
			this.listModel = listModel;
			this.selectionModel = selectionModel;
			// Registers itself on the selection model so its enabled state follows selection
			// changes.
			selectionModel.addListSelectionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int selIndex = selectionModel.getLeadSelectionIndex();
                        // The model returns the element's new index, which is then selected so
                        // repeated clicks keep moving the same item.
                        int newIndex = listModel.decreaseIndexOfElementAt(selIndex);
			selectionModel.setSelectionInterval(newIndex, newIndex);
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			int firstIndex = e.getFirstIndex();
			int lastIndex = e.getFirstIndex();
			if (firstIndex >= 0 && lastIndex == firstIndex) {
				setEnabled(true);
			} else {
				setEnabled(false);
			}
		}

		/**
		 * Only the model is replaced; the selection model stays the one given in the constructor,
		 * which the JList keeps when its model changes.
		 */
		public void setListModel(IMutableListModel<T> listModel) {
			this.listModel = listModel;
		}
	}

	private class DownAction extends AbstractAction implements ListSelectionListener {

		IMutableListModel<T> listModel;
		ListSelectionModel selectionModel;

		public DownAction(IMutableListModel<T> listModel, ListSelectionModel selectionModel) {
			super("\u25bc");
			this.listModel = listModel;
			this.selectionModel = selectionModel;
			selectionModel.addListSelectionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int selIndex = selectionModel.getLeadSelectionIndex();
                        int newIndex = listModel.increaseIndexOfElementAt(selIndex);
			selectionModel.setSelectionInterval(newIndex, newIndex);
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			int firstIndex = e.getFirstIndex();
			int lastIndex = e.getFirstIndex();
			if (firstIndex >= 0 && lastIndex == firstIndex) {
				setEnabled(true);
			} else {
				setEnabled(false);
			}
		}

		public void setListModel(IMutableListModel<T> listModel) {
			this.listModel = listModel;
		}
	}

	private class AllToLeftAction extends AbstractAction {
		public AllToLeftAction() {
			super("<<");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Selection is cleared before the items leave, then all items are copied to the source
			// before the destination is emptied.
			listDest.removeSelectionInterval(0, listModelDestination.getSize() - 1);
			listModelSource.addAll(listModelDestination.getAll());
			listModelDestination.removeAll();
		}
	}

	private class AllToRightAction extends AbstractAction {
		public AllToRightAction() {
			super(">>");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			listSource.removeSelectionInterval(0, listModelSource.getSize() - 1);
			listModelDestination.addAll(listModelSource.getAll());
			listModelSource.removeAll();
		}
	}

	private class ToLeftAction extends AbstractAction {
		public ToLeftAction() {
			super("<");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int[] indices = listDest.getSelectedIndices();

			// remove last to first element
			for (int i = indices.length - 1; i >= 0; i--) {
				listDest.removeSelectionInterval(indices[i], indices[i]);
				T obj = listModelDestination.removeElementAt(indices[i]);
				// addElement lets the source model decide where the item lands.
				listModelSource.addElement(obj);
			}
		}
	}

	private class ToRightAction extends AbstractAction {
		public ToRightAction() {
			super(">");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			int[] indices = listSource.getSelectedIndices();

			// Remove last to first element
			for (int i = indices.length - 1; i >= 0; i--) {
				listSource.removeSelectionInterval(indices[i], indices[i]);
				T obj = listModelSource.removeElementAt(indices[i]);
				listModelDestination.addElement(obj);
			}
		}
	}

	/**
	 * No editors and no transfer buttons; only ordering (if the models allow it) and search are
	 * offered.
	 */
	public TwoLists(IMutableListModel<T> listModelSource, IMutableListModel<T> listModelDestination, IComponentFactory componentFactory) {
		this(listModelSource, listModelDestination, null, null, componentFactory, false);
	}

	public TwoLists(IMutableListModel<T> listModelSource, IMutableListModel<T> listModelDestination,
                IListItemEditor<T> listItemEditorSource, IListItemEditor<T> listItemEditorDestination, IComponentFactory componentFactory) {
            // With editors given, the transfer buttons are enabled.
            this(listModelSource, listModelDestination, listItemEditorSource, listItemEditorDestination, componentFactory, true);
        }
	
	/**
	 * Both models are required, while either editor may be null and then gets no editor panel.
	 */
	public TwoLists(IMutableListModel<T> listModelSource, IMutableListModel<T> listModelDestination,
			IListItemEditor<T> listItemEditorSource, IListItemEditor<T> listItemEditorDestination, IComponentFactory componentFactory, boolean manualEditPossible) {
		super();

		if (listModelSource == null) {
			throw new IllegalArgumentException("Source list model must not be null.");
		}
		if (listModelDestination == null) {
			throw new IllegalArgumentException("Destination list model must not be null.");
		}

		this.listModelSource = listModelSource;
		this.listModelDestination = listModelDestination;
		this.listItemEditorSource = listItemEditorSource;
		this.listItemEditorDestination = listItemEditorDestination;
		this.manualEditPossible = manualEditPossible;
		init(componentFactory);
	}

	public IMutableListModel<T> getListModelDestination() {
		return listModelDestination;
	}

	public IMutableListModel<T> getListModelSource() {
		return listModelSource;
	}

	/**
	 * Called from init only when a source editor exists; the listeners read the listModelSource
	 * field at event time, so they follow a later setListModelSource.
	 */
	void initEditSource(JPanel panelListSource) {
		// Add a list item selection listener for the list items list
		addSourceListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int selIndex = listSource.getSelectedIndex();
				// The range check sends null to the editor when nothing is selected (index -1) or
				// the index no longer fits the model.
				if (selIndex >= 0 && selIndex < listModelSource.getSize()) {
					T selItem = listModelSource.getElementAt(selIndex);
					listItemEditorSource.setItem(selItem);
				} else {
					listItemEditorSource.setItem(null);
				}
			}
		});

		panelListSource.add(listItemEditorSource.getEditorComponent(), BorderLayout.SOUTH);

		// Add a change listener to the editor
		listItemEditorSource.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// If the item in the editor has changed, try to find it in the list
				// and update the model
				if (e.getSource() != null
				        && e.getSource() == listItemEditorSource.getItem()) {
					T itemToBeReinserted = listItemEditorSource.getItem();
					int index = listModelSource.getIndexOf(itemToBeReinserted);
					if (index >= 0) {
						// If it exists inform the model about the change
						listModelSource.removeElementAt(index);
						listModelSource.addElement(index, itemToBeReinserted);
					}
				}
			}
		});
	}

	/**
	 * Same as initEditSource for the right list, but after writing the change back it also selects
	 * and scrolls to the edited item.
	 */
	void initEditorDestination(JPanel panelListDest) {
		// Add a list item selection listener for the list items list
		addDestinationListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int selIndex = listDest.getSelectedIndex();
				if (selIndex >= 0 && selIndex < listModelDestination.getSize()) {
					T selItem = listModelDestination.getElementAt(selIndex);
					listItemEditorDestination.setItem(selItem);
				} else {
					listItemEditorDestination.setItem(null);
				}
			}
		});

		panelListDest.add(listItemEditorDestination.getEditorComponent(), BorderLayout.SOUTH);

		// Add a change listener to the editor
		listItemEditorDestination.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// If the item in the editor has changed, try to find it in the list
				// and update the model
				if (e.getSource() != null
				        && e.getSource() == listItemEditorDestination.getItem()) {
					T itemToBeReinserted = listItemEditorDestination.getItem();
					int index = listModelDestination.getIndexOf(listItemEditorDestination.getItem());
					if (index >= 0) {
						// If it exists inform the model about the change
						listModelDestination.removeElementAt(index);
						listModelDestination.addElement(index, itemToBeReinserted);
					}

					// Runs even if the item was not found in the model; setSelectedValue then has
					// no matching entry to select.
					listDest.setSelectedValue(itemToBeReinserted, true);
				}
			}
		});
	}

	/**
	 * Builds the whole panel: a one-row, two-column grid holds both list panels and a bottom panel
	 * holds the transfer buttons. The lists are created first because the actions, search panels
	 * and editor hooks all use listSource and listDest.
	 */
	private void init(IComponentFactory componentFactory) {

		JPanel panelLists = createPanel(new GridLayout(1, 2));
		JPanel panelListSource = createPanel(new BorderLayout());
		JPanel panelListDest = createPanel(new BorderLayout());
		JPanel panelBottom = createPanel(new FlowLayout(FlowLayout.CENTER));
		JPanel panelButtons = createPanel(new GridLayout());
		JPanel panelListSourceButtons = createPanel();
		JPanel panelListDestButtons = createPanel();

		setLayout(new BorderLayout());
		setOpaque(false);
		// BoxLayout needs its target panel, so these two panels are created with the default
		// layout and given their layout here.
		panelListSourceButtons.setLayout(new BoxLayout(panelListSourceButtons, BoxLayout.Y_AXIS));
		panelListDestButtons.setLayout(new BoxLayout(panelListDestButtons, BoxLayout.Y_AXIS));

		// Create the lists
		listSource = componentFactory.createList(listModelSource);
		listDest = componentFactory.createList(listModelDestination);

		// Ensure, that selected items are always visible (non-scrolled)
		listSource.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				listSource.ensureIndexIsVisible(listSource.getSelectedIndex());
			}
		});

		listDest.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				listDest.ensureIndexIsVisible(listDest.getSelectedIndex());
			}
		});

		JScrollPane scrollPaneSource = componentFactory.createScrollPane(listSource);
		JScrollPane scrollPaneDest = componentFactory.createScrollPane(listDest);

		// Adjust the preferred size of the source list
		Dimension dim = scrollPaneSource.getPreferredSize();
		// Sets the width to 100 and the height to at least 100: a preferred size of 80x60 becomes
		// 100x100, and 250x300 becomes 100x300.
		dim.setSize(100, Math.max(dim.height, 100));
		scrollPaneSource.setPreferredSize(dim);

		// Set the titles of the panels
		panelListSource.setBorder(componentFactory.createTitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
		        Messages.getString("TwoLists.Available"))); //$NON-NLS-1$
		panelListDest.setBorder(componentFactory.createTitledBorder(new EtchedBorder(EtchedBorder.LOWERED),
			Messages.getString("TwoLists.Selected"))); //$NON-NLS-1$

		// Add the two lists
		panelListSource.add(scrollPaneSource, BorderLayout.CENTER);
		listSearchPanelSource = new ListSearchPanel(listSource.getModel(), listSource.getSelectionModel(), false, componentFactory);
		panelListSource.add(listSearchPanelSource, BorderLayout.NORTH);

		panelListDest.add(scrollPaneDest, BorderLayout.CENTER);
		listSearchPanelDest = new ListSearchPanel(listDest.getModel(), listDest.getSelectionModel(), false, componentFactory);
		panelListDest.add(listSearchPanelDest, BorderLayout.NORTH);

		// Create the buttons

		if (manualEditPossible) {
			panelButtons.add(componentFactory.createButton(new AllToLeftAction()));
			panelButtons.add(componentFactory.createButton(new ToLeftAction()));
			panelButtons.add(componentFactory.createButton(new ToRightAction()));
			panelButtons.add(componentFactory.createButton(new AllToRightAction()));
		}

		// Add buttons for changing the order
		if (listModelSource.canHandleSwap()) {
			sourceUpAction = new UpAction(listModelSource, listSource.getSelectionModel());
			sourceDownAction = new DownAction(listModelSource, listSource.getSelectionModel());

			panelListSourceButtons.add(componentFactory.createButton(sourceUpAction));
			panelListSourceButtons.add(componentFactory.createButton(sourceDownAction));

			// Add west panel and west buttons
			panelListSource.add(panelListSourceButtons, BorderLayout.WEST);
		}
		if (listModelDestination.canHandleSwap()) {
			destUpAction = new UpAction(listModelDestination, listDest.getSelectionModel());
			destDownAction = new DownAction(listModelDestination, listDest.getSelectionModel());

			panelListDestButtons.add(componentFactory.createButton(destUpAction));
			panelListDestButtons.add(componentFactory.createButton(destDownAction));

			// Add east panel and east buttons
			panelListDest.add(panelListDestButtons, BorderLayout.EAST);
		}

		// Add an edit panel
		if (listItemEditorSource != null) {
			initEditSource(panelListSource);
		}

		// Add an edit panel
		if (listItemEditorDestination != null) {
			initEditorDestination(panelListDest);
		}

		panelLists.add(panelListSource);
		panelLists.add(panelListDest);
		// The bottom panel is still added when empty so the layout has the same regions either
		// way.
		if (manualEditPossible) {
			panelBottom.add(panelButtons);
		}

		// Add the component(s) to the main panel
		add(panelLists, BorderLayout.CENTER);
		add(panelBottom, BorderLayout.SOUTH);
	}

	/**
	 * Rewires the JList, the search panel and, if they exist, the up/down actions to the new
	 * model; the button panels built in init are left as they are.
	 */
	public void setListModelDestination(IMutableListModel<T> listModelDestination) {
		if (listModelDestination == null) {
			throw new IllegalArgumentException("Destination list model must not be null.");
		}
		this.listModelDestination = listModelDestination;
		listDest.setModel(listModelDestination);
		listSearchPanelDest.setListModel(listModelDestination);
		if (destUpAction != null) {
			destUpAction.setListModel(listModelDestination);
		}
		if (destDownAction != null) {
			destDownAction.setListModel(listModelDestination);
		}
	}

	public void setListModelSource(IMutableListModel<T> listModelSource) {
		if (listModelSource == null) {
			throw new IllegalArgumentException("Source list model must not be null.");
		}

		this.listModelSource = listModelSource;
		listSource.setModel(listModelSource);
		listSearchPanelSource.setListModel(listModelSource);
		if (sourceUpAction != null) {
			sourceUpAction.setListModel(listModelSource);
		}
		if (sourceDownAction != null) {
			sourceDownAction.setListModel(listModelSource);
		}
	}

	/**
	 * Excludes the items that are not accepted by <code>filter</code> from the lists.
	 */
	public void setFilter(IFilter<T> filter) {
		// First add the filtered objects that have been removed to the source list
		if (excludedItems != null) {
			listModelSource.addAll(excludedItems);
		}

		// A null filter just restores everything and leaves this list empty.
		excludedItems = new ArrayList<T>();

		if (filter != null) {
			// Iterate over source and remove items that should be filtered out
			for (int i = listModelSource.getSize() - 1; i >= 0; i--) {
				if (!filter.include(listModelSource.getElementAt(i))) {
					T item = listModelSource.removeElementAt(i);
					// A null returned by removeElementAt is not recorded, so nothing null is later
					// added back.
					if (item != null) {
						excludedItems.add(item);
					}
				}
			}

			// Iterate over destination and remove items that should be filtered out
			for (int i = listModelDestination.getSize() - 1; i >= 0; i--) {
				if (!filter.include(listModelDestination.getElementAt(i))) {
					T item = listModelDestination.removeElementAt(i);
					if (item != null) {
						excludedItems.add(item);
					}
				}
			}
		}
	}

	private void addSourceListSelectionListener(ListSelectionListener listener) {
		listSource.addListSelectionListener(listener);
	}

	private void addDestinationListSelectionListener(ListSelectionListener listener) {
		listDest.addListSelectionListener(listener);
	}

	private JPanel createPanel(LayoutManager layout) {
		JPanel panel = new JPanel();
		// With a null layout the panel keeps JPanel's default FlowLayout.
		if (layout != null) {
			panel.setLayout(layout);
		}
		// Every panel is transparent, so the background of the panel that holds them shows
		// through.
		panel.setOpaque(false);
		return panel;
	}

	private JPanel createPanel() {
		return createPanel(null);
	}
}
