/*
 * Keeps one mutable selection model and the views registered on it, and routes every selection
 * change through selectElementAt, which updates the model and then calls selectionChanged on each
 * view. addView hands a new view the current model at once. refresh builds and fills a replacement
 * model through the subclass hook initDataModel, then inside the runnable given to
 * EventUtil.invoke gives it to every view and calls afterRefresh. The controller is also the mouse
 * listener that installPopupMenu attaches, and a popup trigger builds a menu from
 * getPopupMenuActions.
 */
package com.renvorio.pacs.impaxee.gui.mvc;

import com.renvorio.pacs.base.swing.util.EventUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.swing.JList;

/**
 *
 * Holds the data model part and the selection of the selected item.
 *
 * @param <E> the list element type
 */
public abstract class AbstractSelectionController<E> extends MouseAdapter implements ISelectionController<E>,
		INavigatableSelectionController {

	/**
	 * Views are notified in the order they were added; an ArrayList keeps duplicates, so a view
	 * added twice is notified twice.
	 */
	private final Collection<ISelectionView<E>> views = new ArrayList<ISelectionView<E>>();

	/**
	 * Replaced as a whole by refresh, so views must be given the new instance again or they keep
	 * showing the old one.
	 */
	@Nonnull
	private IMutableSelectionModel<E> listModel = new SelectionModel<E>();

	protected AbstractSelectionController() {}

	protected Iterable<ISelectionView<E>> getViews() {
		return views;
	}

	@Override
	public void addView(ISelectionView<E> view) {
		views.add(view);
		// The view gets the current model right away, so it shows data without waiting for a
		// refresh.
		view.setViewModel(listModel);
	}

	@Override
	public void removeView(ISelectionView<E> view) {
		views.remove(view);
	}

	public void removeAllViews() {
		views.clear();
	}

	@Override
	public void installPopupMenu(Component comp) {
		if (isPopupMenuEnabled()) {
			// add to each component a popup menu listener
			comp.addMouseListener(this);
			// getComponents returns only immediate children, so grandchildren get no listener.
			if (comp instanceof Container) {
				Component[] children = ((Container) comp).getComponents();
				for (Component child : children) {
					child.addMouseListener(this);
				}
			}
		}
	}

	protected abstract boolean isPopupMenuEnabled();

	protected int getElementCount() {
		return listModel.getSize();
	}

	protected E getElementAt(int position) {
		return listModel.getElementAt(position);
	}

	protected void insertElementAt(int position, E element) {
		listModel.insertElementAt(element, position);
		// Selecting the new position makes the inserted element the selection and notifies the
		// views.
		selectElementAt(position);
	}

	protected void removeElementAt(int position) {
		listModel.removeElementAt(position);
		selectElementAt(position);
	}

	protected void selectElementAt(int position) {
		selectElementAt(position, false);
	}

	protected void selectElementAt(int position, boolean isViewUpdateForced) {
		// Example: with index 3 selected, selectElementAt(3) returns without notifying anyone,
		// while selectElementAt(3, true) notifies the views again.
		if (!isViewUpdateForced && getSelectedIndex() == position) {
			return; // not changed => no or other type of update necessary
		}
		// The model is updated before the views are told, so a view that reads the model sees the
		// new index.
		listModel.setSelectedIndex(position);
		for (ISelectionView<E> view : views) {
			view.selectionChanged(position);
		}
	}

	public int getSelectedIndex() {
		return listModel.getSelectedIndex();
	}

	@Override
	public boolean isRelativeChangePossible(final int steps) {
		// Example: with index 2 selected in 5 elements, steps 2 gives 4 and true, and steps 3
		// gives 5 and false.
		final int newSelectedIndex = getSelectedIndex() + steps;
		return newSelectedIndex >= 0 && newSelectedIndex < listModel.getSize();
	}

	@Override
	public boolean setSelectedItemRelative(final int steps) {
		final int selectedIndex = getSelectedIndex();
		// Zero steps or no current selection (index -1) returns false and changes nothing.
		if (steps != 0 && selectedIndex >= 0) {
			final int newSelectedIndex = selectedIndex + steps;
			if (newSelectedIndex >= 0 && newSelectedIndex < listModel.getSize()) {
				selectElementAt(newSelectedIndex);
				return true;
			}
		}
		return false;
	}

	public E getSelectedElement() {
		return getElementAt(getSelectedIndex());
	}

	public void refresh() {
		// The new model is filled before any view is given it.
		listModel = new SelectionModel<E>();
		initDataModel(listModel);

		EventUtil.invoke(new Runnable() {
			@Override
			public void run() {
				// new model is initialized
				for (ISelectionView<E> view : views) {
					view.setViewModel(listModel);
				}
				afterRefresh();
			}
		});
	}

	protected abstract void initDataModel(IMutableSelectionModel<E> model);

	protected abstract void afterRefresh();

	@Override
	public void mousePressed(MouseEvent e) {
		checkPopup(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		checkPopup(e);
	}

	private void checkPopup(MouseEvent e) {
		// Checked on both press and release because platforms raise the popup trigger on different
		// ones of the two events.
		if (e.isPopupTrigger()) {
			final SelectionPopupMenu popupMenu = new SelectionPopupMenu();

			if (e.getComponent() instanceof JList<?>) {
				// select the list entry at the position of the click
				JList<?> list = (JList<?>) e.getComponent();
				// The row under the cursor is selected first, so the actions apply to the entry
				// that was clicked.
				list.setSelectedIndex(list.locationToIndex(e.getPoint()));
			}

			IPopupMenuAction[] actions = getPopupMenuActions();
			for (IPopupMenuAction action : actions) {
				popupMenu.addPopupMenuAction(action);
			}
			// Items are added first, but the menu is shown only if at least one action exists.
			if (actions.length > 0) {
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	protected abstract IPopupMenuAction[] getPopupMenuActions();
}
