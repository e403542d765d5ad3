/*
 * Declares a Swing list model of action configuration items that also supports lookup by item or
 * by PAction, creating an item for a PAction, and replacing, inserting, removing and moving items.
 */
package com.renvorio.pacs.impaxee.actions.ui.config;

import com.renvorio.pacs.impaxee.actions.PAction;

import java.util.Collection;

import javax.swing.ListModel;

/**
 * Extends the {@link ListModel} interface by methods for managing action configuration items.
 */
public interface IActionConfigListModel<T extends IActionConfigItem> extends ListModel<T> {

	public boolean hasElement(T element);

	public boolean hasAction(PAction action);

	public T createElement(PAction action);

	public T getElement(PAction action);

	public void setElements(Collection<T> elements);

	public void insertElementAt(T element, int index);

	public void removeElement(T element);

	public void removeAllElements();

	public void moveElement(T element, int index);
}
