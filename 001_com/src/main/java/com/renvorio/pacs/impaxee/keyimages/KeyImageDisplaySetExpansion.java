/*
 * Applies the key image collapse/expand toggle to a single display set, using the container
 * runtime and study that DisplaySetUtils resolve for it. getInstance exposes one shared instance.
 * Before toggling, it checks that the move away from the current state is allowed, then passes
 * that state to the base class.
 */
package com.renvorio.pacs.impaxee.keyimages;

import com.renvorio.pacs.impaxee.actions.PAsynchronousActionListener;
import com.renvorio.pacs.impaxee.hanging.DisplaySetUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.splitsort.runtime.IDisplaySetContainerRuntime;
import com.dordarex.base.data.IStudyData;

public class KeyImageDisplaySetExpansion extends AbstractKeyImageExpansion<IDisplaySet> {
	private static final KeyImageDisplaySetExpansion INSTANCE = new KeyImageDisplaySetExpansion();

	private KeyImageDisplaySetExpansion() {
	}

	public static KeyImageDisplaySetExpansion getInstance() {
		return INSTANCE;
	}

	@Override
	IDisplaySetContainerRuntime getDisplaySetContainerRuntime(IDisplaySet displaySet) {
		return DisplaySetUtils.getDisplaySetContainerRuntime(displaySet);
	}

	@Override
	IStudyData getImageContainer(IDisplaySet displaySet) {
		return DisplaySetUtils.getStudy(displaySet);
	}

	@Override
	public boolean isCollapsableOrExpandable(IDisplaySet displaySet) {
		IDisplaySetContainerRuntime dscRuntime = getDisplaySetContainerRuntime(displaySet);
		// True if the runtime allows either transition, whatever the current state.
		return (dscRuntime != null)
				&& (dscRuntime.isDisplaySetCollapsable(displaySet) || dscRuntime.isDisplaySetExpandable(displaySet));
	}

	@Override
	public void toggleExpansionState(IDisplaySet displaySet, PAsynchronousActionListener listener) {
		IDisplaySetContainerRuntime dscRuntime = getDisplaySetContainerRuntime(displaySet);
		if (dscRuntime != null) {
			boolean isCollapsed = dscRuntime.isDisplaySetCollapsed(displaySet);
			boolean isCollapsableOrExpandable;
			if (isCollapsed) {
				// Only the move away from the current state counts: a collapsed set must be
				// expandable and an expanded one collapsable; otherwise the call does nothing.
				isCollapsableOrExpandable = dscRuntime.isDisplaySetExpandable(displaySet);
			} else {
				isCollapsableOrExpandable = dscRuntime.isDisplaySetCollapsable(displaySet);
			}
			if (isCollapsableOrExpandable) {
				// The predicate ignores its argument and returns the state captured here, so the
				// base class collapses when that state was false.
				toggleExpansionState(displaySet, ignored -> isCollapsed, listener);
			}
		}
	}

	@Override
	void setCollapsed(IDisplaySet displaySet, boolean collapse, IDisplaySetContainerRuntime dscRuntime) {
		if (collapse) {
			dscRuntime.setDisplaySetCollapsed(displaySet);
		} else {
			dscRuntime.setDisplaySetExpanded(displaySet);
		}
	}

}
