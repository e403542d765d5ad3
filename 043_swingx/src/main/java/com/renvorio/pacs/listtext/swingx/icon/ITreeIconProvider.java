/*
 * Supplies the four expand and collapse tree icons, normal and rollover. The factory method and
 * the two constants differ only in how the StandardIcon default height gets scaled.
 */
package com.renvorio.pacs.listtext.swingx.icon;

import com.renvorio.pacs.base.swing.IComponentFactory;

import javax.swing.Icon;

/**
 * Provides standard icons for JTrees.
 *
 */
public interface ITreeIconProvider {

	public static ITreeIconProvider create( IComponentFactory componentFactory ) {
		return new StandardTreeIconProvider( icon -> icon.getIcon( componentFactory ) );
	}

	ITreeIconProvider LTA = new StandardTreeIconProvider( StandardIcon::getLTAIcon );
	ITreeIconProvider IMAGE_AREA = new StandardTreeIconProvider( StandardIcon::getImageAreaIcon );

	Icon getCollapsedIcon();

	Icon getCollapsedRolloverIcon();

	Icon getExpandedIcon();

	Icon getExpandedRolloverIcon();

}
