package com.renvorio.pacs.impaxee.actions.ui.config;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.listtext.swingx.controls.CaseInsensitiveComparator;

import java.util.Comparator;

/**
 * Provides {@link Comparator}s for items of this package.
 */
public class ActionConfigItemComparatorUtils {


	@SuppressWarnings("unchecked")
	private static final Comparator<Object> CASE_INSENSITIVE_COMPARATOR = new CaseInsensitiveComparator();


	private static final Comparator<PAction> ACTION_COMPARATOR = new PActionComparator();


	private static final Comparator<IActionConfigItem> ACTION_CONFIG_ITEM_COMPARATOR = new ActionConfigItemComparator();


	/**
	 * @return a case insensitive {@link Comparator} for an {@link PAction}.
	 */
	public static Comparator<PAction> getActionComparator() {
		return ACTION_COMPARATOR;
	}


	/**
	 * @return a case insensitive {@link Comparator} for an {@link IActionConfigItem}.
	 */
	public static Comparator<IActionConfigItem> getActionConfigItemComparator() {
		return ACTION_CONFIG_ITEM_COMPARATOR;
	}


	private static class ActionConfigItemComparator implements Comparator<IActionConfigItem> {

		public int compare(IActionConfigItem o1, IActionConfigItem o2) {
			return ACTION_COMPARATOR.compare(o1.getAction(), o2.getAction());
		}

	}

	/**
	 * Sorting of list elements should compare items by text ignoring case, and
	 * supports sorting with ignoring case.
	 */
	private static class PActionComparator implements Comparator<PAction> {

		@SuppressWarnings("unchecked")
		public int compare(PAction action1, PAction action2) {
			boolean isSpecialAction1 = isSpecialAction(action1);
			boolean isSpecialAction2 = isSpecialAction(action2);
			
			// Arguments are swapped so a separator sorts before any other action.
			int result = Boolean.compare(isSpecialAction2, isSpecialAction1);
			if (result != 0) {
				return result;
			}

			String text1 = ActionUIUtilities.getActionConfigText(action1);
			String text2 = ActionUIUtilities.getActionConfigText(action2);

			// Actions with text sort before those without; two without text are equal.
			if (text1 != null && text2 != null) {
				return CASE_INSENSITIVE_COMPARATOR.compare(text1, text2);
			}
			else if (text1 != null) {
				return -1;
			}
			else if (text2 != null) {
				return 1;
			}
			return 0;
		}
		
		private boolean isSpecialAction(PAction action) {
			// Only the ID "SEPARATOR" counts as special; a null action throws here.
			return "SEPARATOR".equals(action.getID());
		}
	}
}
