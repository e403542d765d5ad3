package com.dordarex.gui.workarounds.multimonitor;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * One label instance paints every cell, so each call must reset every property it changes.
 */
public abstract class MultiMonitorCellRenderer<E> extends MultiMonitorLabel implements ListCellRenderer<E> {
	
	/** Background color of a selected item. */
	protected final Color selectionBackgroundColor;
	/** Foreground color of a selected item. */
	protected final Color selectionForegroundColor;
	/** Default foreground color. */
	protected final Color defaultForegroundColor;
	/** Default background color. */
	protected final Color defaultBackgroundColor;
	
	/**
	 * Creates the cell renderer with a border of 2 vertical and 4 horizontal pixels.
	 */
	public MultiMonitorCellRenderer() {
		this(2, 4);
	}

	/**
	 * Creates the cell renderer with the given border.
	 * 
	 * @param borderTopBottom	vertical border size in pixels.
	 * @param borderLeftRight	horizontal border size in pixels.
	 */
	public MultiMonitorCellRenderer(int borderTopBottom, int borderLeftRight) {
		// A throwaway list supplies the default colours when no list is given.
		this(new MultiMonitorList(), borderTopBottom, borderLeftRight);
	}

	/**
	 * Creates the cell renderer with the given border.
	 * 
	 * @param list				the list containing this renderer.
	 * @param borderTopBottom	vertical border size in pixels.
	 * @param borderLeftRight	horizontal border size in pixels.
	 */
	public MultiMonitorCellRenderer(JList<E> list, int borderTopBottom, int borderLeftRight) {
		// Transparent by default; getListCellRendererComponent makes it opaque only for selected
		// cells, so only their selection background is painted.
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(borderTopBottom, borderLeftRight, borderTopBottom, borderLeftRight));
		
		this.defaultForegroundColor = list.getForeground();
		this.defaultBackgroundColor = list.getBackground();
		this.selectionBackgroundColor = list.getSelectionBackground();
		this.selectionForegroundColor = list.getSelectionForeground();
	}
	
	/**
	 * Sets whether this item is selected.
	 * 
	 * @param isSelected 	Whether this item is selected.
	 */
	public void setSelected(boolean isSelected) {
		setBackground(isSelected ? selectionBackgroundColor : defaultBackgroundColor);
		setForeground(isSelected ? selectionForegroundColor : defaultForegroundColor);
	}
	
	@Override
	public MultiMonitorCellRenderer<E> getListCellRendererComponent(JList<? extends E> list, E value, int index, boolean isSelected, boolean cellHasFocus) {
		setSelected(isSelected);
		setFont(list.getFont());
		// A null value gives empty text and no tooltip, and the abstract methods are never called
		// with null.
		setText(value == null ? null : getText(value));
		// The tooltip builder receives the text just set, so it can reuse it.
		setToolTipText(value == null ? null : getToolTipText(value, getText()));
		setOpaque(isSelected);
		
		return this;
	}
	
	/**
	 * Returns a string representation for the given value.
	 * 
	 * @param value		the value to render.
	 * @return			a string representation for the given value.
	 */
	protected abstract String getText(E value);
	
	/**
	 * Returns the tooltip text for the given value.
	 * 
	 * @param value		the value to render.
	 * @param text		the text to display.
	 * @return			the tooltip text for the given value.
	 */
	protected abstract String getToolTipText(E value, String text);

}
