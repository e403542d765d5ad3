/*
 * Gives lazy, process-wide access to the registered data actions through one reflectively created
 * subclass. The subclass name comes from FactorySelector, and getInstance creates it on first use
 * under the class lock. The public methods delegate to the subclass's abstract hooks on the stored
 * implementation, not on the receiver; getActions also copies and sorts the result.
 */
package com.renvorio.pacs.base.data.action;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public abstract class DataActionFactory {
	
	private static DataActionFactory implementation;
	
	public static synchronized DataActionFactory getInstance() {
		// The field is set only when construction succeeds, so after a failure a later call tries
		// again.
		if (implementation == null) {
			initialize();
		}
		return implementation;
		}
	
	public Collection<IDataAction> getActions() {
		// Copies the implementation's collection so that sorting never touches its backing map.
		ArrayList<IDataAction> col = new ArrayList<IDataAction>(implementation.getActionsInt());
		Collections.sort(col, new ActionComp());
		return col;
		}
	
	private static class ActionComp implements Comparator<IDataAction> {

		@Override
		public int compare(IDataAction o1, IDataAction o2) {
			// Ascending priority, e.g. priorities 5 and 2 give the action with 2 first.
			return o1.getPriority()-o2.getPriority();
		}
	}

	public Collection<String> getActionCodes() {
		return implementation.getActionCodesInt();
		}

	public IDataAction getActionForCode(String code) {
		return implementation.getActionForCodeInt(code);
		}

	protected abstract Collection<IDataAction> getActionsInt();

	protected abstract Collection<String> getActionCodesInt();

	protected abstract IDataAction getActionForCodeInt(String code);

	private static synchronized void initialize() {
		Class<?> clazz = null;
		Exception ex = null;
		try {
			// createFactory is handed this class's name and must return a loadable class name with
			// a public no-argument constructor.
			clazz = Class
					.forName(FactorySelector.createFactory(DataActionFactory.class.getName()));
			implementation = (DataActionFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException
				| SecurityException e) {
			ex = e;
			}
		if (ex != null) {
			// Any reflective failure is rethrown unchecked with its cause, and implementation is
			// left null.
			throw new RuntimeException("failed to create factory " + DataActionFactory.class.getName(),
					ex);
			}
		}
	
}
