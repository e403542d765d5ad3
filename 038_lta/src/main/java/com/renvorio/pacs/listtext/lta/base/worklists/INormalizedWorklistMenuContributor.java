/*
 * Lets extensions add actions to a worklist menu: a contributor returns menu actions for a
 * worklist and its selected items, and each menu action adds display data such as name, icon,
 * priority, separators, menu path and active state to the basic action contract. MenuPathItem
 * names one menu level together with a priority. AbstractNormalizedWorklistMenuAction stores id,
 * name, icon, priority and menu path and gives fixed answers to most queries. Its final execute
 * checks isExecutable and logs failures, and subclasses do the work in executeImpl.
 */
package com.renvorio.pacs.listtext.lta.base.worklists;

import com.renvorio.pacs.logging.ALogger;

import java.util.List;

import javax.swing.Icon;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public interface INormalizedWorklistMenuContributor {
	
	public static final String EXT_PT = "com.renvorio.pacs.listtext.lta.base.NormalizedWorklistMenuContributor";

	public interface INormalizedWorklistMenuAction extends INormalizedWorklistAction {
		
		/**
		 * One level of a menu path; two items are equal when both name and priority match, and the
		 * priority defaults to -1 when none is given.
		 */
		static class MenuPathItem {
			private String name;
			private int priority;

			public MenuPathItem(String name) {
				this(name, -1);
			}

			public MenuPathItem(String name, int priority) {
				this.name = name;
				this.priority = priority;
			}

			public final String getName() {
				return name;
			}

			public final int getPriority() {
				return priority;
			}
			
			public boolean insertSeparatorBefore() {
				return false;
			}
			
			public boolean insertSeparatorAfter() {
				return false;
			}

			@Override
			public final int hashCode() {
				// Uses the same two fields that equals compares, so equal items get equal hash
				// codes.
				return new HashCodeBuilder().append(this.name).append(this.priority).toHashCode();
			}

			@Override
			public final boolean equals(Object o) {
				if (o instanceof MenuPathItem &&
						((MenuPathItem) o).name.equals(this.name) &&
						((MenuPathItem) o).priority == this.priority) {
					return true;
				} else {
					// For any other object this falls back to Object's identity comparison.
					return super.equals(o);
				}
			}
		}
		
		String getName();
		
		Icon getIcon(INormalizedWorklist worklist,
					 List<? extends INormalizedWorklistItem> items);
		
		int getPriority();
		
		boolean isAvailable(INormalizedWorklist worklist,
							List<? extends INormalizedWorklistItem> items);
		
		boolean insertSeparatorBefore();
		
		boolean insertSeparatorAfter();
		
		MenuPathItem[] getMenuPath();
		
		boolean hasInternalState();
		
		boolean isActive(INormalizedWorklist worklist, 
						 List<? extends INormalizedWorklistItem> items);
	}
	
	public abstract class AbstractNormalizedWorklistMenuAction implements INormalizedWorklistMenuAction {
		
		private static final ALogger log = ALogger.getLogger(AbstractNormalizedWorklistMenuAction.class);
		
		private String id;
		private String name;
		private Icon icon;
		private int priority;
		private MenuPathItem[] menuPath;
		
		/**
		 * The shorter constructors default the icon to null and the priority to 0, not the -1 that
		 * MenuPathItem uses.
		 */
		public AbstractNormalizedWorklistMenuAction(String id,
				 									String name,
				 									MenuPathItem... menuPath) {
			this(id, name, null, 0, menuPath);
		}
		
		public AbstractNormalizedWorklistMenuAction(String id,
				 									String name,
				 									int priority,
				 									MenuPathItem... menuPath) {
			this(id, name, null, priority, menuPath);
		}
		
		public AbstractNormalizedWorklistMenuAction(String id,
				 									String name,
				 									Icon icon,
				 									MenuPathItem... menuPath) {
			this(id, name, icon, 0, menuPath);
		}

		public AbstractNormalizedWorklistMenuAction(String id,
				 									String name,
				 									Icon icon,
				 									int priority,
				 									MenuPathItem... menuPath) {
			this.id = id;
			this.name = name;
			this.icon = icon;
			this.priority = priority;
			// The varargs array is stored as passed and returned as-is by getMenuPath; a call with
			// no path items stores an empty array.
			this.menuPath = menuPath;
		}
		
		@Override
		public final String getID() {
			return this.id;
		}

		@Override
		public final String getName() {
			return this.name;
		}

		@Override
		public Icon getIcon(INormalizedWorklist worklist, List<? extends INormalizedWorklistItem> items) {
			return this.icon;
		}
		
		@Override
		public final MenuPathItem[] getMenuPath() {
			return this.menuPath;
		}
		
		@Override
		public boolean insertSeparatorBefore() {
			return false;
		}

		@Override
		public boolean insertSeparatorAfter() {
			return false;
		}

		@Override
		public int getPriority() {
			return this.priority;
		}

		@Override
		public boolean hasInternalState() {
			return false;
		}

		@Override
		public boolean isActive(INormalizedWorklist worklist, List<? extends INormalizedWorklistItem> items) {
			return false;
		}

		@Override
		public boolean isAvailable(INormalizedWorklist worklist,
								   List<? extends INormalizedWorklistItem> items) {
			return true;
		}
		
		@Override
		public boolean isExecutable(
				INormalizedWorklist worklist,
				List<? extends INormalizedWorklistItem> items) {
			return true;
		}
		
		/**
		 * Being final, this makes every subclass pass through the isExecutable check. A
		 * non-executable call logs a warning and returns false without calling executeImpl, and an
		 * exception from the check or from executeImpl is logged and rethrown unchanged.
		 */
		@Override
		public final boolean execute(INormalizedWorklist worklist,
									 List<? extends INormalizedWorklistItem> items) throws Exception {
			try {
				if (this.isExecutable(worklist, items)) {
					return this.executeImpl(worklist, items);
				} else {
					log.warn("Executing action (" + getID() + ") discarded: Action is not executable for the specified worklist and items !");
					return false;
				}
			} catch (Exception e) {
				log.error("Failed to execute action (" + getID() + ")", e);
				throw e;
			}
		}
		
		/**
		 * Does the action's work; execute calls it only after isExecutable returned true for the
		 * same worklist and items.
		 */
		protected abstract boolean executeImpl(INormalizedWorklist worklist,
											   List<? extends INormalizedWorklistItem> items) throws Exception;
	}
	
	
	/**
	 * Returns the actions this contributor offers for the given worklist and item selection.
	 */
	List<INormalizedWorklistMenuAction> getMenuActions(INormalizedWorklist worklist,
													   List<? extends INormalizedWorklistItem> items);
}
