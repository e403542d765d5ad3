/*
 * Describes one screen as a tiled layout holding per-display layouts, which can be read by index,
 * appended by id or instance, removed, counted or cleared.
 */
package com.renvorio.pacs.impaxee.hanging.model;

public interface IScreenLayoutDefinition extends ITiledLayoutDefinition {

	public IDisplayLayoutDefinition getDisplayLayout(int displayIndex);

	public IDisplayLayoutDefinition[] displayLayouts();

	public void clear();

	public int displayLayoutCount();

	public boolean removeDisplayLayout(IDisplayLayoutDefinition dl);

	public IDisplayLayoutDefinition appendDisplayLayout(String id);

	public void appendDisplayLayout(IDisplayLayoutDefinition dl);

	public Boolean getOnlyOneStudyEnabled();

	public void setOnlyOneStudyEnabled(Boolean onlyOneStudyEnabled);

	/**
	 * Returns a new screen layout, so the copy can be edited apart from the original.
	 */
	public IScreenLayoutDefinition createCopy();

}
