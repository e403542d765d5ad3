/*
 * Runtime form of a layout: a main layout type and an ordered list of screen layout runtimes,
 * built either from an XML Layout or as a deep copy of another LayoutRuntime. Each screen layout
 * added through addScreenLayoutRuntime gets a back reference to this layout. A link to the owning
 * snapshot is kept separately and is set only through setHangingSnapshot.
 */
package com.renvorio.pacs.impaxee.hanging.runtime;

import com.renvorio.pacs.impaxee.hanging.model.HangingProtocolSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.model.ILayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.IScreenLayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.xml.Layout;
import com.renvorio.pacs.impaxee.hanging.model.xml.ScreenLayout;

import java.util.ArrayList;
import java.util.List;

public class LayoutRuntime implements ILayoutDefinition {

	private MainLayoutType mainLayoutType;
	private List<ScreenLayoutRuntime> screenLayoutRuntimes = new ArrayList<ScreenLayoutRuntime>(2);

	private HangingProtocolSnapshotRuntime hangingProtocolSnapshotRuntime;

	/**
	 * A null layout gives a null type and no screen layouts.
	 */
	public LayoutRuntime(final Layout layout) {
		if (layout != null)
		{
			mainLayoutType = layout.getType();
			for (ScreenLayout screenLayout: layout.screenLayouts()) {
				addScreenLayoutRuntime(new ScreenLayoutRuntime(screenLayout));
			}
		}
	}

	/**
	 * Each screen layout is copied through its own copy constructor; the snapshot link is not
	 * carried over and stays null until setHangingSnapshot is called.
	 */
	public LayoutRuntime(final LayoutRuntime layoutRuntime) {
		mainLayoutType = layoutRuntime.getType();
		for (ScreenLayoutRuntime screenLayoutRuntime: layoutRuntime.screenLayouts()) {
			addScreenLayoutRuntime(new ScreenLayoutRuntime(screenLayoutRuntime));
		}
	}

	public final void addScreenLayoutRuntime(final ScreenLayoutRuntime screenLayoutRuntime) {
		// Null is ignored and duplicates are not checked, so the same screen layout can be listed
		// twice.
		if (screenLayoutRuntime != null) {
			this.screenLayoutRuntimes.add(screenLayoutRuntime);
			screenLayoutRuntime.setLayoutRuntime(this);
		}
	}

	@Override
	public void appendScreenLayout(final IScreenLayoutDefinition screenLayoutDefinition) {
		// Any other implementation of the interface is ignored.
		if (screenLayoutDefinition instanceof ScreenLayoutRuntime) {
			addScreenLayoutRuntime((ScreenLayoutRuntime)screenLayoutDefinition);
		}
	}

	@Override
	public IScreenLayoutDefinition appendScreenLayout(final String horizontalXVertical) {
		// Backed by a fresh, empty XML ScreenLayout, which then receives the grid string.
		ScreenLayoutRuntime screenLayoutRuntime = new ScreenLayoutRuntime(new ScreenLayout());
		screenLayoutRuntime.setHorizontalXVertical(horizontalXVertical);
		addScreenLayoutRuntime(screenLayoutRuntime);
		return screenLayoutRuntime;
	}

	public HangingProtocolSnapshotRuntime getHangingSnapshot() {
		return hangingProtocolSnapshotRuntime;
	}

	@Override
	public MainLayoutType getType() {
		return mainLayoutType;
	}

	@Override
	public boolean removeScreenLayout(final IScreenLayoutDefinition screenLayoutDefinition) {
		// Only the list entry is removed; the screen layout keeps its back reference to this
		// layout.
		return screenLayoutRuntimes.remove(screenLayoutDefinition);
	}

	@Override
	public ScreenLayoutRuntime[] screenLayouts() {
		// Returns a new array, so changes to it do not affect the list.
		return this.screenLayoutRuntimes.toArray(new ScreenLayoutRuntime[this.screenLayoutRuntimes.size()]);
	}

	public void setHangingSnapshot(HangingProtocolSnapshotRuntime hangingProtocolSnapshotRuntime) {
		this.hangingProtocolSnapshotRuntime = hangingProtocolSnapshotRuntime;
	}

	@Override
	public void setType(final MainLayoutType mainLayoutType) {
		this.mainLayoutType = mainLayoutType;
	}

}
