package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class DropDownButton extends MultiMonitorButton {

	/**
	 * The enumeration of possible popup orientations towards the drop-down button.
	 */
	public static enum Orientation {
		/**
		 * Places the popup menu at the top of the button.
		 */ 
		top, 
		
		/**
		 * Places the popup menu at the left of the button.
		 */
		left, 
		
		/**
		 * Places the popup menu at the bottom of the button.
		 */
		bottom, 
		
		/**
		 * Places the popup menu at the right of the button.
		 */
		right
	};
	
	/**
	 * The JPopupMenu instance which will be shown.
	 */
	private JPopupMenu popupMenu;
	
	/**
	 * The current popup menu orientation.
	 */
	private Orientation orientation;
	
	/**
	 * The current icon.
	 */
	private Icon icon;
	
	/**
	 * The current disabled icon.
	 */
	private Icon disabledIcon;
	
	/**
	 * The current icon for the rollover.
	 */
	private Icon rolloverIcon;
	
	/**
	 * The current icon for the selected button in rollover.
	 */
	private Icon rolloverSelectedIcon;
	
	/**
	 * The current icon crossfade state.
	 */
	private boolean crossfaded;
	
	/** The gap between image and arrow */
	private int iconGap;
	
	/**
	 * Constructor taking a text, an image and the popup menu as well as the orientation of the menu.
	 */
	public DropDownButton(String text, Icon icon, JPopupMenu pm, Orientation orientation) {
		// These fields must be set before updateIcons() below, because the composite icons are
		// built from them, and createArrowIcon reads the orientation.
		this.popupMenu = pm;
		this.orientation = orientation;
		this.iconGap = 1;
		
		this.icon = icon;
		
		setName("ImageAreaButton");
		
		setHorizontalTextPosition(SwingConstants.LEFT);
		
		setText(text);
		
		updateIcons();
		
		addActionListener(new PopupHandler());
		// Every resize rebuilds all four composite icons and repaints.
		addComponentListener(new ComponentAdapter() {
			
			@Override
			public void componentResized(ComponentEvent cE) {
				updateIcons();
				repaint();
			}
			
		});
		
	}
	
	/**
	 * @see #DropDownButton(String, Icon, JPopupMenu, Orientation)
	 */
	public DropDownButton(String text, Icon icon) {
		this(text, icon, null, Orientation.bottom);
	}
	
	/**
	 * @see #DropDownButton(String, Icon, JPopupMenu, Orientation)
	 */
	public DropDownButton() {
		this(null, null, null, Orientation.bottom);
	}
	
	@Override
	public void setIcon(Icon icon) {
		// Reference comparison: an equal but distinct icon still rebuilds all composites, while
		// the same instance does nothing.
		if (this.icon != icon) { // NOPMD
			this.icon = icon;
			updateIcons();
			repaint();
		}
	}
	
	@Override
	public void setDisabledIcon(Icon icon) {
		if (disabledIcon != icon) { // NOPMD
			disabledIcon = icon;
			updateIcons();
			repaint();
		}
	}
	
	@Override
	public void setRolloverIcon(Icon icon) {
		if (rolloverIcon != icon) { // NOPMD
			rolloverIcon = icon;
			updateIcons();
			repaint();
		}
	}
	
	@Override
	public void setRolloverSelectedIcon(Icon icon) {
		if (rolloverSelectedIcon != icon) { // NOPMD
			rolloverSelectedIcon = icon;
			updateIcons();
			repaint();
		}
	}
	
	/**
	 * The {@link JPopupMenu} which is shown as dropdown menu.
	 */
	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}
	
	/**
	 * Sets the popup menu.
	 */
	public void setPopupMenu(JPopupMenu pm) {
		this.popupMenu = pm;
	}
	
	/**
	 * The orientation of the popup towards the button.
	 */
	public Orientation getOrientation() {
		return orientation;
	}
	
	/**
	 * Sets the orientation of the popup menu.
	 */
	@SuppressWarnings("hiding")
	public void setOrientation(Orientation orientation) {
		if (this.orientation != orientation) {
			this.orientation = orientation;
			updateIcons();
			repaint();
		}
	}
	
	/**
	 * Indicates whether the image is superimposed on the arrow (<em>true</em>) or the arrow besides the image (<em>false</em>).
	 */
	public boolean isCrossfaded() {
		return crossfaded;
	}
	
	/**
	 * Sets whether the image shall be be superimposed with the arrow (<em>true</em>) or the arrow besides the image (<em>false</em>). Default is <em>false</em>.
	 */
	public void setCrossfaded(boolean crossfaded) {
		if (this.crossfaded != crossfaded) {
			this.crossfaded = crossfaded;
			updateIcons();
			repaint();
		}
	}
	
	/**
	 * Shows the popup menu on the side of the button given by the orientation, using the button width as minimum width of the popup menu.
	 */
	private void showPopupMenu() {
		
		// Pack first so the preferred size reflects the current menu items before it is compared
		// with the button width.
		popupMenu.setPreferredSize(null);
		popupMenu.pack();
		
		Dimension btnSize = getSize();
		Dimension menuSize = popupMenu.getPreferredSize();
		
		// The menu is never narrower than the button, e.g. an 80 px menu under a 120 px button
		// gets a preferred width of 120. The position below uses the widened size.
		if (menuSize.width < btnSize.width) {
			menuSize = new Dimension(btnSize.width, menuSize.height);
			popupMenu.setPreferredSize(menuSize);
		}
		
		Point p = new Point(0, btnSize.height);
		
		if (Orientation.left.equals(orientation)) {
			p.x = 0 - menuSize.width;
			// Centred vertically on the button, e.g. button height 30 and menu height 100 give y =
			// 15 - 50 = -35.
			p.y = getHeight() / 2 - menuSize.height / 2;
		} else if (Orientation.top.equals(orientation)) {
			p.y = 0 - menuSize.height;
		}
		else if (Orientation.bottom.equals(orientation)) {
			// bottom is the default position set above
		}
		else if (Orientation.right.equals(orientation)) {
			p.x = btnSize.width;
			p.y = btnSize.height / 2 - menuSize.height / 2;
		}
		
		// Popup coordinates are relative to the invoker, so the point computed in this button's
		// space is converted when another invoker is already set.
		Component invoker = popupMenu.getInvoker() != null ? popupMenu.getInvoker() : this;
		
		Point pInvoker = SwingUtilities.convertPoint(this, p, invoker);
		
		popupMenu.show(invoker, pInvoker.x, pInvoker.y);
		// Packs again after showing so the popup takes on a preferred size that was changed above.
		popupMenu.pack();
	}
	
	/**
	 * Updates and adjusts the icons dependent on size and current image settings.
	 */
	private void updateIcons() {
		
		// The super setters receive the composite icons with the arrow, while the fields keep the
		// caller's originals, so getIcon() and the other getters return the composite, not what
		// was passed in.
		super.setIcon(createIcon());
		super.setDisabledIcon(createDisabledIcon());
		super.setRolloverIcon(createRolloverIcon());
		super.setRolloverSelectedIcon(createRolloverSelectedIcon());
	}
	
	/**
	 * Returns null when no base icon is set, so the button then shows no icon for this state.
	 */
	private Icon createIcon() {
		if (icon != null) {
			Color arrowColor = getArrowColor(false, false);
			return crossfaded ? createCrossfadedArrowIcon(icon, arrowColor) : createMergedArrowIcon(icon, arrowColor);
		}
		return null;
	}
	
	private Icon createDisabledIcon() {
		if (disabledIcon != null) {
			Color arrowColor = getArrowColor(false, true);
			return crossfaded ? createCrossfadedArrowIcon(disabledIcon, arrowColor) : createMergedArrowIcon(
				disabledIcon, arrowColor);
		}
		return null;
	}
	
	private Icon createRolloverIcon() {
		if (rolloverIcon != null) {
			Color arrowColor = getArrowColor(true, false);
			return crossfaded ? createCrossfadedArrowIcon(rolloverIcon, arrowColor) : createMergedArrowIcon(
				rolloverIcon, arrowColor);
		}
		return null;
	}
	
	private Icon createRolloverSelectedIcon() {
		if (rolloverSelectedIcon != null) {
			// The rollover-selected arrow uses the same colour as the plain rollover arrow.
			Color arrowColor = getArrowColor(true, false);
			return crossfaded ? createCrossfadedArrowIcon(rolloverSelectedIcon, arrowColor)
				: createMergedArrowIcon(rolloverSelectedIcon, arrowColor);
		}
		return null;
	}

	/**
	 * Any orientation other than left, right or top, including null, yields a down arrow.
	 */
	private Icon createArrowIcon(Color color) {
		int arrowIconWidth = getArrowIconWidth(this.orientation);
		int arrowIconHeight = getArrowIconHeight(this.orientation);
		
		if (Orientation.left.equals(this.orientation)) {
			return new LeftArrowIcon(color, arrowIconWidth, arrowIconHeight);
		}
		if (Orientation.right.equals(this.orientation)) {
			return new RightArrowIcon(color, arrowIconWidth, arrowIconHeight);
		}
		if (Orientation.top.equals(this.orientation)) {
			return new UpArrowIcon(color, arrowIconWidth, arrowIconHeight);
		}
		// EVERYTHING ELSE -> DOWN
		return new DownArrowIcon(color, arrowIconWidth, arrowIconHeight);
	}

	/**
	 * The arrow colour is derived from the background, darkened when the background is bright and
	 * brightened when it is dark, so it contrasts in either case.
	 */
	private Color getArrowColor(boolean isRollover, boolean isDisabled) {
		Color bg = getBackground();
		boolean bgBright = ColorUtils.isBright(bg);
		
		if (isDisabled) {
			// On a bright background the disabled and rollover arrows share the same darkening
			// factor. Only on a dark background do they differ, by brightening 0.5 versus 0.2.
			return bgBright ? ColorUtils.darker(bg, .9f) : ColorUtils.brighter(bg, .5f);
		}
		if (isRollover) {
			return bgBright ? ColorUtils.darker(bg, .9f) : ColorUtils.brighter(bg, .2f);
		}
		return bgBright ? ColorUtils.darker(bg, .75f) : ColorUtils.brighter(bg, .275f);
	}

	/**
	 * Draws the arrow over the image instead of beside it, keeping the image's size.
	 */
	private ImageIcon createCrossfadedArrowIcon(Icon icon, Color arrowColor) {
		return crossfadeIcons(icon, createArrowIcon(arrowColor));
	}

	private ImageIcon createMergedArrowIcon(Icon icon, Color arrowColor) {
		Icon arrowIcon = createArrowIcon(arrowColor);
		
		// For the left orientation the arrow goes before the image, so it points towards the popup
		// side.
		if (Orientation.left.equals(orientation)) {
			return mergeIcons(arrowIcon, icon);
		}
		return mergeIcons(icon, arrowIcon);
	}

	/**
	 * Places the two icons side by side, separated by the icon gap and vertically centered.
	 */
	private ImageIcon mergeIcons(Icon leftIcon, Icon rightIcon) {
		// ImageIcon images are used directly. Any other icon is painted into an ARGB buffer, and
		// an icon with a zero or negative size is treated as absent.
		Image leftIconImage = leftIcon instanceof ImageIcon ? ((ImageIcon) leftIcon).getImage() //NOPMD
			: null;
		Image rightIconImage = rightIcon instanceof ImageIcon ? ((ImageIcon) rightIcon).getImage() //NOPMD
			: null;
		
		// Convert icon to image if necessary
		if (leftIcon != null && leftIconImage == null
			&& leftIcon.getIconWidth() > 0 && leftIcon.getIconHeight() > 0) {
			leftIconImage = new BufferedImage(leftIcon.getIconWidth(), leftIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			leftIcon.paintIcon(this, leftIconImage.getGraphics(), 0, 0);
		}
		
		// Same with "right" icon
		if (rightIcon != null && rightIconImage == null //NOPMD
			&& rightIcon.getIconWidth() > 0 && rightIcon.getIconHeight() > 0) {
			rightIconImage = new BufferedImage(rightIcon.getIconWidth(),
				rightIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			rightIcon.paintIcon(this, rightIconImage.getGraphics(), 0, 0);
		}
		
		if (leftIconImage == null && rightIconImage == null) {
			// Returns an empty ImageIcon when neither side yields an image.
			return new ImageIcon();
		}
		if (leftIconImage == null) {
			return new ImageIcon(rightIconImage);
		}
		if (rightIconImage == null) {//NOPMD
			return new ImageIcon(leftIconImage);
		}
		
		// Width is both widths plus the gap, and height is the larger height. For example, a 16x16
		// image and an 8x4 arrow with gap 1 give 25x16, with the arrow drawn at x = 17, y = 6.
		BufferedImage mergedIconImage = new BufferedImage(leftIconImage.getWidth(null)
			+ rightIconImage.getWidth(null) + iconGap, Math.max(leftIconImage.getHeight(null),
			rightIconImage.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
		mergedIconImage
			.getGraphics()
			.drawImage(leftIconImage, 0,
				mergedIconImage.getHeight() / 2 - leftIconImage.getHeight(null) / 2, null);
		mergedIconImage
			.getGraphics()
			.drawImage(rightIconImage,
				leftIconImage.getWidth(null) + iconGap,
				mergedIconImage.getHeight() / 2 - rightIconImage.getHeight(null) / 2, null);
		
		return new ImageIcon(mergedIconImage);
		
	}
	
	/**
	 * Crossfades the image icon with the arrow "icon".
	 */
	private ImageIcon crossfadeIcons(Icon baseIcon, Icon arrowIcon) {
		Image arrowIconImage = arrowIcon instanceof ImageIcon ? ((ImageIcon) arrowIcon).getImage() //NOPMD
			: null;
		Image baseIconImage = baseIcon instanceof ImageIcon ? ((ImageIcon) baseIcon).getImage() //NOPMD
			: null;
		
		// Convert icon to image if necessary
		if (arrowIcon != null && arrowIconImage == null
			&& arrowIcon.getIconWidth() > 0 && arrowIcon.getIconHeight() > 0) {
			arrowIconImage = new BufferedImage(arrowIcon.getIconWidth(),arrowIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			arrowIcon.paintIcon(this, arrowIconImage.getGraphics(), 0, 0);
		}
		
		// Same with "base" icon
		if (baseIcon != null && baseIconImage == null //NOPMD
			&& baseIcon.getIconWidth() > 0 && baseIcon.getIconHeight() > 0) {
			baseIconImage = new BufferedImage(baseIcon.getIconWidth(),baseIcon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			baseIcon.paintIcon(this, baseIconImage.getGraphics(), 0, 0);
		}
		
		if (arrowIconImage == null && baseIconImage == null) {
			return new ImageIcon();
		}
		if (arrowIconImage == null) {
			return new ImageIcon(baseIconImage);
		}
		if (baseIconImage == null) {//NOPMD
			return new ImageIcon(arrowIconImage);
		}
		
		// The result always has the base image's size, so an arrow larger than the base is
		// clipped.
		BufferedImage image = new BufferedImage(baseIconImage.getWidth(null),
			baseIconImage.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		image.getGraphics().drawImage(baseIconImage, 0, 0, null);
		if (Orientation.left.equals(this.orientation)) {
			image.getGraphics().drawImage(arrowIconImage, 0, 0, null);
		} else {
			// The arrow sits in the top-right corner, e.g. a 16 px base and an 8 px arrow put it
			// at x = 8. For the left orientation it sits in the top-left corner instead.
			image.getGraphics().drawImage(arrowIconImage, image.getWidth() - arrowIconImage.getWidth(null), 0, null);
		}
		
		return new ImageIcon(image);
	}

	/**
	 * Returns the current arrow icon width for the respective orientation. By default this will vary in a range of ~8-4px width and heigth depending on the
	 * orientation of the popup menu.
	 */
	protected int getArrowIconWidth(Orientation orientation) {
		// Arrows pointing sideways are 4 px wide and 8 px high; up and down arrows are 8 x 4.
		// Subclasses may override both methods.
		return Orientation.left.equals(orientation) || Orientation.right.equals(orientation) ? 4 : 8;
	}

	/**
	 * Returns the current arrow icon height for the respective orientation. By default this will vary in a range of ~8-4px width and heigth depending on the
	 * orientation of the popup menu.
	 */
	protected int getArrowIconHeight(Orientation orientation) {
		return Orientation.left.equals(orientation) || Orientation.right.equals(orientation) ? 8 : 4;
	}
	
	private int getMaxIconHeight() {
		int maxHeight = 0;
		
		if (icon != null) {
			maxHeight = Math.max(maxHeight, icon.getIconHeight());
		}
		if (disabledIcon != null) {
			maxHeight = Math.max(maxHeight, disabledIcon.getIconHeight());
		}
		if (rolloverIcon != null) {
			maxHeight = Math.max(maxHeight, rolloverIcon.getIconHeight());
		}
		if (rolloverSelectedIcon != null) {
			maxHeight = Math.max(maxHeight, rolloverSelectedIcon.getIconHeight());
		}
		
		return maxHeight;
	}
	
	private int getMaxIconWidth() {
		int maxWidth = 0;
		
		if (icon != null) {
			maxWidth = Math.max(maxWidth, icon.getIconWidth());
		}
		if (disabledIcon != null) {
			maxWidth = Math.max(maxWidth, disabledIcon.getIconWidth());
		}
		if (rolloverIcon != null) {
			maxWidth = Math.max(maxWidth, rolloverIcon.getIconWidth());
		}
		if (rolloverSelectedIcon != null) {
			maxWidth = Math.max(maxWidth, rolloverSelectedIcon.getIconWidth());
		}
		
		return maxWidth;
	}
	
	//----------------------------------------------------------------------
	// Painting classes
	//----------------------------------------------------------------------
	private abstract static class AbstractArrowIcon implements Icon {
		/** The icon color. */
		protected Color c;
		
		/** The icon width. */
		private int width;
		
		/** The icon height. */
		private int height;
		
		/** Creates the arrow icon for the given parameters. */
		public AbstractArrowIcon(Color c, int width, int height) {
			this.c = c;
			this.width = width;
			this.height = height;
		}
		
		@Override
		public int getIconWidth() {
			return width;
		}
		
		@Override
		public int getIconHeight() {
			return height;
		}
	}
	
	private static class DownArrowIcon extends AbstractArrowIcon {
		public DownArrowIcon(Color c, int width, int height) {
			super(c, width, height);
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// The graphics colour is saved so the shared Graphics is left as it was found.
			Color oldColor = g.getColor();

			int width = this.getIconWidth();
			int height = this.getIconHeight();
			
			g.setColor(this.c);
			// Filled triangle with its apex centred at the bottom; width 8 puts the apex at x + 4.
			g.fillPolygon(new int[] { x, x + width / 2, x + width },
				new int[] { y, y + height, y }, 3);

			// A darker edge along one side gives the arrow a shaded look. The caller's colour is
			// restored afterwards.
			g.setColor(ColorUtils.darker(this.c, .75f));
			g.drawLine(x + width, y, x + width / 2, y + height);
			
			g.setColor(oldColor);
		}
	}
	
	private static class UpArrowIcon extends AbstractArrowIcon {
		public UpArrowIcon(Color c, int width, int height) {
			super(c, width, height);
		}
		
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color oldColor = g.getColor();

			int width = this.getIconWidth();
			int height = this.getIconHeight();
			
			x += getIconWidth() - width;
			y += getIconHeight() - height;
			
			g.setColor(this.c);
			g.fillPolygon(new int[] { x, x + width / 2, x + width },
				new int[] { y + height, y, y + height }, 3);
			
			g.setColor(ColorUtils.darker(this.c, .75f));
			g.drawLine(x + width / 2, y, x + width, y + height);
			
			g.setColor(oldColor);
			
		}
	}
	
	private static class LeftArrowIcon extends AbstractArrowIcon {
		public LeftArrowIcon(Color c, int width, int height) {
			super(c, width, height);
		}
		
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color oldColor = g.getColor();

			int width = this.getIconWidth();
			int height = this.getIconHeight();
			
			x += getIconWidth() - width;
			y += getIconHeight() - height;
			g.setColor(this.c);
			g.fillPolygon(new int[] { x, x + width, x + width },
				new int[] { y + height / 2, y, y + height }, 3);
			
			g.setColor(ColorUtils.darker(this.c, .75f));
			g.drawLine(x, y + height / 2, x + width, y + height);
			
			g.setColor(oldColor);
			
		}
	}

	private static class RightArrowIcon extends AbstractArrowIcon {
		public RightArrowIcon(Color c, int width, int height) {
			super(c, width, height);
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color oldColor = g.getColor();

			int width = getIconWidth();
			int height = getIconHeight();
			
			x += getIconWidth() - width;
			y += getIconHeight() - height;
			
			g.setColor(this.c);
			g.fillPolygon(new int[] { x, x + width, x },
				new int[] { y, y + height / 2, y + height }, 3);
			
			g.setColor(ColorUtils.darker(this.c, .75f));
			g.drawLine(x + width, y + height / 2, x, y + height);
			
			g.setColor(oldColor);
		}
	}
	//----------------------------------------------------------------------
	// Internal classes
	//----------------------------------------------------------------------
	/**
	 * Local class handling the action listener for displaying the popup menu.
	 */
	private class PopupHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent aE) {
			// Clicking does nothing without a popup menu or while the button is disabled.
			if (popupMenu != null && isEnabled()) {
				showPopupMenu();
			}
		}
	}
}
