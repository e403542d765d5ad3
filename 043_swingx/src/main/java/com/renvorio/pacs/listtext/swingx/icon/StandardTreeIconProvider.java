/*
 * Maps each tree state to its StandardIcon constant and leaves sizing to the supplied function, so
 * one class serves every scaling variant.
 */
package com.renvorio.pacs.listtext.swingx.icon;

import java.util.function.Function;

import javax.swing.Icon;

class StandardTreeIconProvider implements ITreeIconProvider {

	/**
	 * Invoked on every getter call, so each call returns whatever the function produces then.
	 */
	private final Function<StandardIcon, ? extends Icon> iconProvider;

	StandardTreeIconProvider( Function<StandardIcon, ? extends Icon> iconProvider ) {
		this.iconProvider = iconProvider;
	}

	@Override
	public Icon getCollapsedIcon() {
		return iconProvider.apply( StandardIcon.TREE_COLLAPSED );
	}

	@Override
	public Icon getCollapsedRolloverIcon() {
		return iconProvider.apply( StandardIcon.TREE_COLLAPSED_ROLLOVER );
	}

	@Override
	public Icon getExpandedIcon() {
		return iconProvider.apply( StandardIcon.TREE_EXPANDED );
	}

	@Override
	public Icon getExpandedRolloverIcon() {
		return iconProvider.apply( StandardIcon.TREE_EXPANDED_ROLLOVER );
	}
}
