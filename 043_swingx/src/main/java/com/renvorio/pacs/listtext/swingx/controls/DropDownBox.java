/*
 * Combines a main item button (a plain or toggle button) with an arrow button that opens a popup
 * menu. The arrow sits to the west for the left orientation and to the east for every other one,
 * and the menu opens on the side the orientation names. Icons set through this class may be
 * wrapped in ScaledIconWrapper while icon scaling is on, and the getters unwrap them, so callers
 * always get back the icon they passed in. Action listeners receive only item-button clicks; arrow
 * clicks only open the menu.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import com.renvorio.pacs.listtext.swingx.util.ScaledIconWrapper;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * The layout is fixed to BorderLayout: the item button is always CENTER and the arrow is WEST or
 * EAST, so setOrientation can swap sides by re-adding both.
 */
public class DropDownBox extends JComponent {

	public enum Orientation {
		top, left, bottom, right
	}
	
	private JPopupMenu		popupMenu;
	
	private AbstractButton itemButton;
	private JButton arrowButton;

	private Orientation		orientation;
	private boolean			iconScalingEnabled;
	private String			selectedActionID;

	/**
	 * The orientation must be stored before createArrowButton runs, because updateArrowIcons reads
	 * the field to pick the arrow direction. The menu may be null; PopupHandler then ignores arrow
	 * clicks.
	 */
	public DropDownBox(String text, Icon icon, JPopupMenu menu,
			Orientation orientation, boolean toggle) {

		this.popupMenu = menu;
		this.orientation = orientation;
		this.iconScalingEnabled = false;

		// Both factory methods are protected and are called from this constructor, so an
		// overriding subclass method runs before that subclass's own fields are initialised.
		this.itemButton = (toggle ? createItemToggleButton() : createItemButton());
		this.arrowButton = createArrowButton();
		this.arrowButton.addActionListener(new PopupHandler());

		// initialize
		this.itemButton.setText(text);
		this.itemButton.setIcon(icon);

		// The setLayout override allows this call because the argument is a BorderLayout; any
		// other manager is rejected, which keeps the cast in getLayout valid.
		this.setLayout(new BorderLayout(0, 0));
		this.add(this.arrowButton, Orientation.left.equals(orientation) ? BorderLayout.WEST : BorderLayout.EAST);
		this.add(this.itemButton, BorderLayout.CENTER);
	}
	
	public DropDownBox(String text, Icon icon)
	{
		this(text, icon, null, Orientation.bottom, false);
	}
	
	public DropDownBox()
	{
		this(null, null, null, Orientation.bottom, false);
	}
	
	@Override
	public final BorderLayout getLayout() {
		return (BorderLayout)super.getLayout();
	}
	
	@Override
	public final void setLayout(LayoutManager layout) {
		if (!(layout instanceof BorderLayout))
			throw new UnsupportedOperationException("Setting a custom layout is not supported!");
		super.setLayout(layout);
	}

	public String getText() {
		return this.itemButton.getText();
	}
	
	@Override
	public String getToolTipText() {
		return itemButton.getToolTipText();
	}

	public Icon getIcon() {
		Icon icon = this.itemButton.getIcon();
		if (icon != null && icon instanceof ScaledIconWrapper)
			icon = ((ScaledIconWrapper) icon).getWrappedIcon();
		return icon;
	}

	public Icon getDisabledIcon() {
		Icon icon = this.itemButton.getDisabledIcon();
		if (icon != null && icon instanceof ScaledIconWrapper)
			icon = ((ScaledIconWrapper) icon).getWrappedIcon();
		return icon;
	}

	public Icon getRolloverIcon() {
		Icon icon = this.itemButton.getRolloverIcon();
		if (icon != null && icon instanceof ScaledIconWrapper)
			icon = ((ScaledIconWrapper) icon).getWrappedIcon();
		return icon;
	}

	public Icon getRolloverSelectedIcon() {
		Icon icon = this.itemButton.getRolloverSelectedIcon();
		if (icon != null && icon instanceof ScaledIconWrapper)
			icon = ((ScaledIconWrapper) icon).getWrappedIcon();
		return icon;
	}

	public String getSelectedActionID() {
		return selectedActionID;
	}

	public boolean isSelected() {
		return this.itemButton.isSelected(); 
	}
	
	public void setSelected(boolean selected) {
		if (this.isSelected() != selected)
			this.itemButton.setSelected(selected);
	}

	public boolean isIconScalingEnabled() {
		return iconScalingEnabled;
	}

	/**
	 * The flag has to change before the setters run, because they read it. Turning scaling on:
	 * getIcon returns the raw icon and setIcon wraps it. Turning it off: getIcon unwraps it and
	 * setIcon stores the raw icon.
	 */
	public void setIconScalingEnabled(boolean enabled) {
		if (this.iconScalingEnabled != enabled) {
			this.iconScalingEnabled = enabled;
			this.setIcon(getIcon());
			this.setDisabledIcon(getDisabledIcon());
			this.setRolloverIcon(getRolloverIcon());
			this.setRolloverSelectedIcon(getRolloverSelectedIcon());
			this.repaint();
		}
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	public Orientation getOrientation() {
		return orientation;
	}

	/**
	 * The field is assigned first because updateArrowIcons reads it. The buttons are removed and
	 * added again because a BorderLayout constraint is only applied when a child is added.
	 */
	public void setOrientation(Orientation orientation) {
		if (this.orientation != orientation) {
			this.orientation = orientation;
			this.updateArrowIcons(this.arrowButton);
			this.removeAll();
			this.add(arrowButton, Orientation.left.equals(orientation) ? BorderLayout.WEST : BorderLayout.EAST);
			this.add(itemButton, BorderLayout.CENTER);
			this.revalidate();
			this.repaint();
		}
	}
	
	public void setText(String text) {
		itemButton.setText(text);
	}
	
	@Override
	public void setToolTipText(String text) {
		itemButton.setToolTipText(text);
	}

	/**
	 * Already wrapped icons are stored as they are, which prevents a second wrapper when
	 * setIconScalingEnabled passes icons back through here.
	 */
	public void setIcon(Icon icon) {
		if (icon != null && this.iconScalingEnabled && !(icon instanceof ScaledIconWrapper))
			itemButton.setIcon(new ScaledIconWrapper(icon, itemButton));
		else
			itemButton.setIcon(icon);
	}

	public void setDisabledIcon(Icon icon) {
		if (icon != null && this.iconScalingEnabled && !(icon instanceof ScaledIconWrapper))
			itemButton.setDisabledIcon(new ScaledIconWrapper(icon, itemButton));
		else
			itemButton.setDisabledIcon(icon);
	}
	
	public void setRolloverIcon(Icon icon) {
		if (icon != null && this.iconScalingEnabled && !(icon instanceof ScaledIconWrapper))
			itemButton.setRolloverIcon(new ScaledIconWrapper(icon, itemButton));
		else
			itemButton.setRolloverIcon(icon);
	}

	public void setRolloverSelectedIcon(Icon icon) {
		if (icon != null && this.iconScalingEnabled && !(icon instanceof ScaledIconWrapper))
			itemButton.setRolloverSelectedIcon(new ScaledIconWrapper(icon, itemButton));
		else
			itemButton.setRolloverSelectedIcon(icon);
	}

	public void setSelectedActionID(String actionID) {
		this.selectedActionID = actionID;
	}

	public void setPopupMenu(JPopupMenu menu) {
		this.popupMenu = menu;
	}

	/**
	 * Passes the state to both child buttons, so the item and the arrow are enabled or disabled
	 * together.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.itemButton.setEnabled(enabled);
		this.arrowButton.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	/**
	 * Enables the box and the arrow but leaves the item button's state alone, so the menu can be
	 * used while the main action stays disabled. With false, only the arrow is disabled and the
	 * box's own state is unchanged.
	 */
	public void setDropDownEnabled() {
		super.setEnabled(true);
		this.arrowButton.setEnabled(true);
	}

	public void setDropDownEnabled(boolean enable) {
		if (enable)
			setDropDownEnabled();
		else
			this.arrowButton.setEnabled(false);
	}

	public void addActionListener(ActionListener l) {
		itemButton.addActionListener(l);
	}

	public void removeActionListener(ActionListener l) {
		itemButton.removeActionListener(l);
	}

	protected JButton createItemButton() {
		JButton btn = new JButton();
		btn.setBorderPainted(false);
		btn.setFocusable(false);
		btn.setRolloverEnabled(true);
		return btn;
	}

	protected JToggleButton createItemToggleButton()
	{
		JToggleButton btn = new JToggleButton();
		btn.setBorderPainted(false);
		btn.setFocusable(false);
		btn.setRolloverEnabled(true);
		btn.setSelected(false);
		return btn;
	}
	
	protected JButton createArrowButton() {
		JButton btn = new JButton();
		btn.setFocusable(false);
		btn.setRolloverEnabled(true);
		btn.setBorderPainted(false);
		btn.setContentAreaFilled(false);
		updateArrowIcons(btn);
		return btn;
	}

	/**
	 * Shades are derived from the arrow button's background: ColorUtils.darker when isBright
	 * reports true, otherwise ColorUtils.brighter. On a bright background the disabled and
	 * rollover icons both use the 0.9 shade. The arrow icons are always wrapped, whatever
	 * iconScalingEnabled says.
	 */
	private void updateArrowIcons(JButton arrowBtn) {
		Color bg = arrowBtn.getBackground();
		boolean bgBright = ColorUtils.isBright(bg);
		Icon icon = createArrowIcon(orientation, bgBright ? ColorUtils.darker(
				bg, 0.75F) : ColorUtils.brighter(bg, 0.275F));
		Icon disabledIcon = createArrowIcon(orientation, bgBright ? ColorUtils
				.darker(bg, 0.9F) : ColorUtils.brighter(bg, 0.5F));
		Icon rolloverIcon = createArrowIcon(orientation, bgBright ? ColorUtils
				.darker(bg, 0.9F) : ColorUtils.brighter(bg, 0.2F));

		arrowBtn.setIcon(new ScaledIconWrapper(icon, arrowBtn));
		arrowBtn.setDisabledIcon(new ScaledIconWrapper(disabledIcon, arrowBtn));
		arrowBtn.setRolloverIcon(new ScaledIconWrapper(rolloverIcon, arrowBtn));
	}

	/**
	 * Bottom, and any value not matched above (including null), gives a down arrow.
	 */
	private Icon createArrowIcon(Orientation orientation, Color c) {
		if (Orientation.left.equals(orientation))
			return ArrowIcon.getLeftArrowIcon(c);
		if (Orientation.right.equals(orientation))
			return ArrowIcon.getRightArrowIcon(c);
		if (Orientation.top.equals(orientation))
			return ArrowIcon.getUpArrowIcon(c);
		return ArrowIcon.getDownArrowIcon(c);
	}

	/**
	 * Callers must ensure popupMenu is non-null. pack() runs first so the size values read below
	 * are current. The menu is widened to at least the box width: with a 120-pixel box, a menu
	 * that prefers 80 is set to 120, while one that prefers 150 keeps 150.
	 */
	private void showPopupMenu() {
		popupMenu.pack();

		// adapt width if necessary
		int btnWidth = this.getWidth();
		int menuWidth = popupMenu.getPreferredSize().width;
		if (menuWidth < btnWidth)
			popupMenu.setPreferredSize(new Dimension(btnWidth, popupMenu
					.getPreferredSize().height));

		// calculate position
		Point p = new Point(0, getHeight());
		if (Orientation.left.equals(orientation)) {
			p.x = 0 - popupMenu.getPreferredSize().width;
			// The menu is centred vertically on the box using its packed height: with a 24-pixel
			// box and a 100-pixel menu, y = 12 - 50 = -38.
			p.y = getHeight() / 2 - popupMenu.getHeight() / 2;
		} else if (Orientation.top.equals(orientation))
			p.y = 0 - popupMenu.getPreferredSize().height;
		else if (Orientation.bottom.equals(orientation)) {
			// bottom keeps the default position below the box
		} else if (Orientation.right.equals(orientation)) {
			p.x = getWidth();
			p.y = getHeight() / 2 - popupMenu.getHeight() / 2;
		}

		// The position is worked out in this box's coordinates and converted, because show() takes
		// coordinates relative to the invoker, which may be a component set on the menu.
		Component invoker = popupMenu.getInvoker() != null ? popupMenu
				.getInvoker() : this;
		Point pInvoker = SwingUtilities.convertPoint(this, p, invoker);
		popupMenu.show(invoker, pInvoker.x, pInvoker.y);
	}

	/**
	 * Opens the menu only when one is set and the arrow is enabled.
	 */
	private class PopupHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent aE) {
			if (popupMenu != null && DropDownBox.this.arrowButton.isEnabled())
				showPopupMenu();
		}
	}
}
