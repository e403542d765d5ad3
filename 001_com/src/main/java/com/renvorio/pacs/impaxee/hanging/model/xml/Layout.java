package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.renvorio.pacs.impaxee.hanging.model.ILayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.IScreenLayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The model of a xml layout.
 */
public class Layout extends AbstractIntermediateXMLElement implements ILayoutDefinition {
	/**
	 * The layout type defaults to variable until it is set or copied from another definition.
	 */
	public MainLayoutType type = MainLayoutType.variable;
	public List<ScreenLayout> screenLayouts = new ArrayList<ScreenLayout>();

	public Layout() {
	}

	public Layout(ILayoutDefinition layout) {
		initFrom(layout);
	}

	@Override
	public MainLayoutType getType() {
		return type;
	}

	@Override
	public void setType(MainLayoutType type) {
		this.type = type;
	}

	/**
	 * An index outside the range returns null instead of throwing.
	 */
	public ScreenLayout getScreenLayout(int index) {
		if (0 <= index && index < screenLayouts.size()) {
			return screenLayouts.get(index);
		} else {
			return null;
		}
	}

	public void addScreenLayout(ScreenLayout screenLayout) {
		screenLayouts.add(screenLayout);
	}

	public int typeId() {
		return type.getIntID();
	}

	@Override
	public ScreenLayout[] screenLayouts() {
		// Returns a fresh array, so resizing it leaves the internal list untouched.
		return screenLayouts.toArray(new ScreenLayout[screenLayouts.size()]);
	}

	public void clear() {
		screenLayouts.clear();
	}

	@Override
	public boolean removeScreenLayout(IScreenLayoutDefinition screenLayoutDefinition) {
		// Removal uses equals on the list elements, and the result is true only when an element
		// was removed.
		return screenLayouts.remove(screenLayoutDefinition);
	}

	public int screenLayoutCount() {
		return screenLayouts.size();
	}
	
	@Override
	public Layout clone() {
		// The copy is deep: each screen layout is rebuilt through the ScreenLayout copy
		// constructor.
		Layout clone = new Layout();
		clone.initFrom(this);
		return clone;
	}
	
	/**
	 * Appends a new screen layout to the list and sets the horizontal screen count
	 * and the vertical screen count.
	 * 
	 * @param horizontalXVertical
	 *            one of these: "1x1", "1x2", "2x1", "2x2", "1x3", "3x2", "5x4",
	 *            ...
	 * @return the created screen layout definition.
	 */
	@Override
	public IScreenLayoutDefinition appendScreenLayout(String horizontalXVertical) {
		ScreenLayout screenLayout = new ScreenLayout();
		screenLayout.setHorizontalXVertical(horizontalXVertical);
		addScreenLayout(screenLayout);
		return screenLayout;
	}

	/**
	 * Appends a screen layout definition to the list. The definition must be of type {@link ScreenLayout}.
	 * All other definitions are ignored.
	 * 
	 * @param screenLayoutDefinition the definition to be appended. Must be of type {@link ScreenLayout}.
	 */
	@Override
	public void appendScreenLayout(IScreenLayoutDefinition screenLayoutDefinition) {
		// Definitions of any other type, and null, are dropped with no error and no log entry.
		if(screenLayoutDefinition instanceof ScreenLayout) {
			addScreenLayout((ScreenLayout) screenLayoutDefinition);
		}
	}

	/**
	 * Appends to the existing list without clearing it first, so call it only on an empty layout.
	 */
	private void initFrom(ILayoutDefinition otherLayoutDefinition) {
		type = otherLayoutDefinition.getType();
		for (IScreenLayoutDefinition screenLayout : otherLayoutDefinition.screenLayouts()) {
			screenLayouts.add(new ScreenLayout(screenLayout));
		}
	}

}
