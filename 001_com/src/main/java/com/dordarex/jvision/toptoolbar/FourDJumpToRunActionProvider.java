/*
 * Registers six 4D run actions: fixed jumps to runs 0 to 3, followed by NEXT and PREVIOUS
 * stepping.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;

import java.util.ArrayList;
import java.util.List;

public class FourDJumpToRunActionProvider implements PActionProvider {
	private static final int NUMBER_OF_ACTIONS = 4;

	@Override
	public List<PAction> getActions() {
		// The initial capacity covers only the four fixed actions; the list grows to take the two
		// direction actions.
		List<PAction> result = new ArrayList<PAction>(NUMBER_OF_ACTIONS);
		for (int i = 0; i < NUMBER_OF_ACTIONS; i++) {
			result.add(FourDJumpToRunAction.getAction(i));
		}
		result.add(FourDJumpToRunAction.getAction(FourDJumpToRunAction.FOUR_D_RUN.NEXT));
		result.add(FourDJumpToRunAction.getAction(FourDJumpToRunAction.FOUR_D_RUN.PREVIOUS));
		return result;
	}

}
