package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.renvorio.pacs.impaxee.hanging.model.IDisplayLayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.IScreenLayoutDefinition;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

public class ScreenLayout extends AbstractLayoutable implements IScreenLayoutDefinition {
	/**
	 * The flag defaults to false, and the setter maps null to false. initFrom copies the flag as
	 * given, so a null source value can make it null.
	 */
	private static final ALogger log = ALogger.getLogger(ScreenLayout.class);
	private List<DisplayLayout> displayLayouts = new ArrayList<DisplayLayout>();
	private Boolean onlyOneStudyEnabled = Boolean.FALSE;

	public ScreenLayout() {
	}

	/**
	 * Builds a deep copy. Each display layout is wrapped in a new DisplayLayout.
	 */
	public ScreenLayout(IScreenLayoutDefinition screenLayout) {
		initFrom(screenLayout);
	}

	/**
	 * @return returns a Boolean telling if for this screen layout the property OnlyOneStudyEnabled should be true
	 */
	@Override
	public Boolean getOnlyOneStudyEnabled() {
		return this.onlyOneStudyEnabled;
	}

	/**
	 * @param enable sets the flag OnlyOneStudyEnabled for this screen layout; {@code null} is treated as false
	 */
	@Override
	public void setOnlyOneStudyEnabled(Boolean enable) {
		this.onlyOneStudyEnabled = (enable != null) ? enable : Boolean.FALSE;
	}

	@Override
	public DisplayLayout getDisplayLayout(int index) {
		// Returns null for an out-of-range index.
		if (0 <= index && index < this.displayLayouts.size()) {
			return this.displayLayouts.get(index);
		}
		else {
			return null;
		}
	}

	public void addDisplayLayout(DisplayLayout displayLayout) {
		this.displayLayouts.add(displayLayout);
	}

	@Override
	public DisplayLayout[] displayLayouts() {
		// Returns a fresh array, not a live view of the list.
		return this.displayLayouts.toArray(new DisplayLayout[this.displayLayouts.size()]);
	}

	@Override
	public void clear() {
		this.displayLayouts.clear();
	}

	@Override
	public int displayLayoutCount() {
		return this.displayLayouts.size();
	}

	@Override
	public ScreenLayout createCopy() {
		ScreenLayout clone = new ScreenLayout();
		clone.initFrom(this);
		return clone;
	}

	/**
	 * Appends to the existing list, so call it only on a newly built instance.
	 */
	private void initFrom(IScreenLayoutDefinition otherScreenLayoutDefinition) {
		setHorizontalXVertical(otherScreenLayoutDefinition.getHorizontalXVertical());
		for (IDisplayLayoutDefinition displayLayout : otherScreenLayoutDefinition.displayLayouts()) {
			this.displayLayouts.add(new DisplayLayout(displayLayout));
		}
		// Written directly, bypassing the setter's null-to-false rule.
		this.onlyOneStudyEnabled = otherScreenLayoutDefinition.getOnlyOneStudyEnabled();
	}

	@Override
	public boolean removeDisplayLayout(IDisplayLayoutDefinition displayLayout) {
		// Removal uses equals, and the result is true only if an element was removed.
		return this.displayLayouts.remove(displayLayout);
	}

	/**
	 * Appends a new display layout to the list and sets the horizontal display
	 * count and the vertical display count.
	 * 
	 * @param horizontalXVertical
	 *            one of these: "1x1", "1x2", "2x1", "2x2", "1x3", "3x2", "5x4",
	 *            ...
	 * @return the created display layout definition.
	 */
	@Override
	public IDisplayLayoutDefinition appendDisplayLayout(String horizontalXVertical) {
		DisplayLayout displayLayout = new DisplayLayout(horizontalXVertical);
		addDisplayLayout(displayLayout);
		return displayLayout;
	}

	/**
	 * Appends a display layout definition to the list. The definition must be of
	 * type {@link DisplayLayout}. All other definitions are not added and an error
	 * is logged.
	 *
	 * @param displayLayoutDefinition
	 *            the definition to be appended. Must be of type {@link DisplayLayout}
	 */
	@Override
	public void appendDisplayLayout(IDisplayLayoutDefinition displayLayoutDefinition) {
		// Other types and null are rejected and logged, unlike Layout, which ignores them
		// silently.
		if (displayLayoutDefinition instanceof DisplayLayout) {
			addDisplayLayout((DisplayLayout) displayLayoutDefinition);
		}
		else {
			log.error("Cannot add a display layout definition that is not of type DisplayLayout.");
		}
	}

}
