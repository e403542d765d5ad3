/*
 * An arrow button whose init sets a white arrow icon from StandardIcon to match its NORTH, EAST,
 * SOUTH or WEST direction; the constructors hand their arguments to ArrowButton.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import com.renvorio.pacs.listtext.swingx.icon.StandardIcon;

import javax.swing.Action;

/**
 * An arrow button that shows a white arrow icon for its direction.
 * 
 */

public class WhiteArrowButton extends ArrowButton {

	public WhiteArrowButton(int direction) {

		super(direction);
	}

	public WhiteArrowButton(Action action, int direction) {

		super(action, direction);
	}

	public WhiteArrowButton(String text, int direction) {

		super(text, direction);
	}

	@Override
	protected void init(int direction) {

		setName("ArrowButton"); //$NON-NLS-1$

		// Any other direction leaves the icon unchanged, since the switch has no default case.
		switch (direction) {
			case NORTH: {
				setIcon(StandardIcon.ARROW_NORTH_WHITE.getLTAIcon());
				break;
			}

			case EAST: {
				setIcon(StandardIcon.ARROW_EAST_WHITE.getLTAIcon());
				break;
			}

			case SOUTH: {
				setIcon(StandardIcon.ARROW_SOUTH_WHITE.getLTAIcon());
				break;
			}

			case WEST: {
				setIcon(StandardIcon.ARROW_WEST_WHITE.getLTAIcon());
				break;
			}
		}
	}
}
