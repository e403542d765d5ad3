/*
 * Holds the runtime form of a screen layout: a list of DisplayLayoutRuntime children and an
 * only-one-study flag, built from a ScreenLayout model, from another runtime, or empty. Each child
 * added through addDisplayLayout gets this object as its parent. clear and removeDisplayLayout
 * reset that link to null, which keeps the list and the children's parent links in step.
 * createCopy goes through the copy constructor, which rebuilds every child as a new
 * DisplayLayoutRuntime.
 */
package com.renvorio.pacs.impaxee.hanging.runtime;

import com.renvorio.pacs.impaxee.hanging.model.IDisplayLayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.IScreenLayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplayLayout;
import com.renvorio.pacs.impaxee.hanging.model.xml.ScreenLayout;

import java.util.ArrayList;
import java.util.List;

public class ScreenLayoutRuntime extends AbstractLayoutRuntime<ScreenLayout> implements IScreenLayoutDefinition {

	private List<DisplayLayoutRuntime> displayLayoutRuntimes = new ArrayList<>(4);
	private LayoutRuntime layoutRuntime;
	/**
	 * Defaults to FALSE, and the setter maps null back to FALSE.
	 */
	private Boolean onlyOneStudyEnabled = Boolean.FALSE;
	
	public ScreenLayoutRuntime() {
		this(new ScreenLayout());
	}
	
	public ScreenLayoutRuntime(ScreenLayout screenLayout) {
		super(screenLayout);
		// A null model leaves the runtime with no display layouts and the flag at FALSE.
		if(screenLayout != null) {
			onlyOneStudyEnabled = screenLayout.getOnlyOneStudyEnabled();
			for(DisplayLayout displayLayout : screenLayout.displayLayouts())
				addDisplayLayout(new DisplayLayoutRuntime(displayLayout));
		}
	}

	public ScreenLayoutRuntime(ScreenLayoutRuntime screenLayoutRuntime) {
		super(screenLayoutRuntime.getHorizontalXVertical());
		onlyOneStudyEnabled = screenLayoutRuntime.getOnlyOneStudyEnabled();
		// Each child is rebuilt rather than shared, so the copy's children point back to the copy,
		// not to the source.
		for(DisplayLayoutRuntime displayLayout : screenLayoutRuntime.displayLayouts())
			addDisplayLayout(new DisplayLayoutRuntime(displayLayout));
	}
	
	@Override
	public Boolean getOnlyOneStudyEnabled() {
		return onlyOneStudyEnabled;
	}

	@Override
	public void setOnlyOneStudyEnabled(Boolean enable) {
		onlyOneStudyEnabled = enable != null ? enable : Boolean.FALSE;
	}

	/**
	 * Final because the constructors call it; it appends the child and then makes this runtime its
	 * parent.
	 */
	public final void addDisplayLayout(DisplayLayoutRuntime displayLayoutRuntime) {
		displayLayoutRuntimes.add(displayLayoutRuntime);
		displayLayoutRuntime.setScreenLayoutRuntime(this);
	}
	
	
	@Override
	public void appendDisplayLayout(IDisplayLayoutDefinition displayLayoutDefinition) {
		// Other implementations of the interface are ignored without error.
		if (displayLayoutDefinition instanceof DisplayLayoutRuntime)
			addDisplayLayout((DisplayLayoutRuntime) displayLayoutDefinition);
	}

	@Override
	public IDisplayLayoutDefinition appendDisplayLayout(String horizontalXVertical) {

		DisplayLayoutRuntime displayLayoutRuntime = new DisplayLayoutRuntime(new DisplayLayout());
		displayLayoutRuntime.setHorizontalXVertical(horizontalXVertical);
		addDisplayLayout(displayLayoutRuntime);
		return displayLayoutRuntime;
	}
	
	
	@Override
	public void clear() {
		for (DisplayLayoutRuntime displayLayoutRuntime : displayLayoutRuntimes)
			displayLayoutRuntime.setScreenLayoutRuntime(null);
		
		displayLayoutRuntimes.clear();
	}

	
	@Override
	public int displayLayoutCount() {
		return displayLayoutRuntimes.size();
	}

	
	@Override
	public DisplayLayoutRuntime[] displayLayouts() {
		// Returns a new array on each call, so changing it does not alter the list.
		return displayLayoutRuntimes.toArray(new DisplayLayoutRuntime[displayLayoutRuntimes.size()]);
	}

	
	@Override
	public DisplayLayoutRuntime getDisplayLayout(int index) {
		return displayLayoutRuntimes.get(index);
	}

	public int getDisplayLayoutCount() {
		return displayLayoutRuntimes.size();
	}

	
	public LayoutRuntime getLayoutRuntime() {
		return layoutRuntime;
	}

	
	@Override
	public boolean removeDisplayLayout(IDisplayLayoutDefinition displayLayout) {

		// Non-runtime definitions give false. For runtime ones the parent link is cleared before
		// removal, and the result says whether the list held that object.
		if (displayLayout instanceof DisplayLayoutRuntime) {
			((DisplayLayoutRuntime) displayLayout).setScreenLayoutRuntime(null);
			return displayLayoutRuntimes.remove(displayLayout);
		}

		return false;
	}

	
	public void setLayoutRuntime(LayoutRuntime layoutRuntime) {
		this.layoutRuntime = layoutRuntime;
	}
	
	@Override
	public ScreenLayoutRuntime createCopy() {
		return new ScreenLayoutRuntime(this);
	}
}
