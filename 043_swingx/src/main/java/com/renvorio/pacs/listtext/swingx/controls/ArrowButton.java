package com.renvorio.pacs.listtext.swingx.controls;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * A button showing an arrow pointing in one of the directions NORTH, EAST, SOUTH or WEST. The
 * arrow is set by {@link #init(int)}, which subclasses override to show other arrow icons.
 */
@SuppressWarnings("serial")
public class ArrowButton extends JButton {

	private final int direction;

	public ArrowButton(int direction) {
		super();
		// Set before init so an override can already read getDirection().
		this.direction = direction;
		// init runs from the constructor, so an override sees its own class's fields not yet
		// initialized.
		init(direction);
	}

	public ArrowButton(Action action, int direction) {
		super(action);
		this.direction = direction;
		init(direction);
	}

	public ArrowButton(String text, int direction) {
		super(text);
		this.direction = direction;
		init(direction);
	}

	/**
	 * @return NORTH, EAST, SOUTH or WEST
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * Sets the name and the arrow icon of the direction in the foreground color; any other direction
	 * leaves the icon unset.
	 */
	protected void init(int direction) {
		setName("ArrowButton"); //$NON-NLS-1$
		switch (direction) {
			case NORTH:
				// The icon keeps the foreground color of this moment; a later setForeground does
				// not recolor it.
				setIcon(ArrowIcon.getUpArrowIcon(getForeground()));
				break;
			case EAST:
				setIcon(ArrowIcon.getRightArrowIcon(getForeground()));
				break;
			case SOUTH:
				setIcon(ArrowIcon.getDownArrowIcon(getForeground()));
				break;
			case WEST:
				setIcon(ArrowIcon.getLeftArrowIcon(getForeground()));
				break;
			default:
				break;
		}
	}
}
