package com.renvorio.pacs.base.data.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.listtext.lta.base.worklists.NormalizedAddToWorklistAction;
import com.renvorio.pacs.listtext.lta.print.action.PrintAction;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Data actions looked up by code as the menus and the data-perform manager do, from the
 * base.DataAction contributions (the print action shown in menus, the add-to-worklist action only
 * for direct calls); the menu list is ordered by priority.
 */
class DataActionFactoryTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?> FACTORY = DataActionFactoryEclipseImpl.class;

	/**
	 * Every contribution is registered once, before any test, on a platform that all test classes
	 * share.
	 */
	@BeforeAll
	static void platform() throws Exception {
		BaseTestPlatform.extend(IDataAction.EXT_PT,
				"<action class=\"" + PrintAction.class.getName() + "\" includeDefault=\"true\"/>"
						+ "<action class=\"" + NormalizedAddToWorklistAction.class.getName() + "\"/>");
		// A separate contribution, so the menu list has to merge the includeDefault actions of
		// more than one contribution.
		BaseTestPlatform.extend(IDataAction.EXT_PT,
				"<action class=\"" + Low.class.getName() + "\" includeDefault=\"true\"/>");
	}

	/** A menu action with a lower priority value than printing. */
	public static class Low implements IDataAction {
		public boolean isAllowed() {
			return true;
		}

		public String getActionCode() {
			return IDataAction.OPEN_IMAGES_ACTION;
		}

		public int getPriority() {
			return 10;
		}

		public int perform(IActionContext ctx, List<? extends com.renvorio.pacs.data.shared.lw.IDataInfo> data) {
			return 0;
		}
	}

	@Test
	void findsActionsByCodeAndListsTheMenuOnesByPriority() {
		DataActionFactory factory = DataActionFactory.getInstance();
		assertInstanceOf(PrintAction.class, factory.getActionForCode(IDataAction.PRINT_ACTION));
		assertInstanceOf(NormalizedAddToWorklistAction.class, factory.getActionForCode(IDataAction.ADD_TO_WORKLIST_ACTION));
		// No contribution holds this code, so the lookup gives null rather than throwing.
		assertNull(factory.getActionForCode(IDataAction.EXPORT_ORIGINAL_ACTION));

		// Only includeDefault actions are menu codes, so add-to-worklist is missing here. The
		// order of the codes is not checked.
		assertEquals(Set.of(IDataAction.PRINT_ACTION, IDataAction.OPEN_IMAGES_ACTION), Set.copyOf(factory.getActionCodes()));
		// Ascending priority value: Low's 10 comes before printing.
		assertEquals(List.of(IDataAction.OPEN_IMAGES_ACTION, IDataAction.PRINT_ACTION),
				factory.getActions().stream().map(IDataAction::getActionCode).collect(Collectors.toList()));
	}
}
