package com.dordarex.jvision.main;

/**
 * One tab of a plugin's toolbar: its panel, its title and whether it is the selected tab.
 */
public class TabDefRecord {

	public final IToolBarTabPanel tabComp;

	public final String tabTitle;

	/**
	 * Starts false. This is the only part that changes after construction.
	 */
	private boolean selected;

	public TabDefRecord(IToolBarTabPanel tabComp, String tabTitle) {
		this.tabComp = tabComp;
		this.tabTitle = tabTitle;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
