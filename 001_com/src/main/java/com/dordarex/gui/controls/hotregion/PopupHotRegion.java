package com.dordarex.gui.controls.hotregion;

import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.listtext.swingx.icon.IconUtil;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.dordarex.gui.dialog.GUIMessageHandler;
import com.dordarex.gui.util.LocationUtil;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseEvent;

/**
 * A HotRegion representing a whole group of other HotRegions,
 * which are shown in a popup window.
 * 
 * Popup Triggers
 * --------------
 * This HotRegion has different Popup Trigger behaviours and appearances.
 * This is configured by the PopupHotRegionType specified in setPopupTriggerType()
 * 
 * Normal	type:Twostate; the popup closes when a HotRegion in the popup is clicked.
 * 
 * Normal_NoClose	type:Twostate; the popup stays open when a HotRegion in the popup is clicked.
 * 
 * Hotregion	type:Normal; trigger region in the lower left corner, the popup opens in the set direction.
 * Hotregion_Dark	type:Normal_Dark; see Hotregion.
 */

public class PopupHotRegion extends ToolbarHotRegion implements HotRegionListener
{
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;
	
	/**
	 * Upper bounds in pixels for the popup's width (horizontal) and height (vertical); when
	 * exceeded, showPopup wraps the entries into extra rows or columns.
	 */
	private static int maxSizeHorizontal = 999999;
	private static int maxSizeVertical = 999999;
	
	/**
	 * Applies to every PopupHotRegion. A value smaller than one entry's image size makes the wrap
	 * count zero, and the later division by that count then fails.
	 */
	public static void setGlobalMaxSize(int maxWidth, int maxHeight)
	{
		PopupHotRegion.maxSizeHorizontal = maxWidth;
		PopupHotRegion.maxSizeVertical = maxHeight;
	}
	
	
	private static PIcon imgTriggerLB = new IAIconFactory(15)
		.loadIcon("hotpopuplb.gif");

	int popupDirection = HORIZONTAL;
	
	public static enum PopupHotRegionType
	{
		Normal(true),
		Normal_NoClose(true),
		Hotregion(false),
		Hotregion_Dark(false);
		
		private boolean normal;
		
		PopupHotRegionType(boolean isNormal)
		{
			this.normal = isNormal;
		}
		
		public boolean isHotregion()
		{
			return !normal;
		}
		
		public boolean isNormal()
		{
			return normal;
		}
	}
	
	private PopupHotRegionType popupTriggerType;

	private HotRegionPopup popup;
	
	/** Only used for "Hotregion" popup trigger types.
	 * A hotregion on the bottom/left of this hotregion.
	 * That is the actual trigger for the popup. */
	private HotRegion popupTriggerHR;

	private boolean didMouseEnterWhilePopupWasOpen = false;

	private HotRegion activeHR;

	private Dimension popupImageSize; // in pixel
	
	int cols;
	int rows;

	public PopupHotRegion()
	{
		// The popup and trigger are created before setPopupTriggerType, which removes and re-adds
		// both of them and relies on them being non-null.
		this.popup = new HotRegionPopup(this);
		this.popupTriggerHR = new ToolbarHotRegion();
		setPopupTriggerType(PopupHotRegionType.Normal);
		setPopupTriggerFrontImage(imgTriggerLB);
		
		// Until an entry is chosen, this region acts as the active one, so showPopup can size the
		// popup from its own image.
		activeHR = this;
	}
	
	@Override
	public void destruct()
	{
		this.popupTriggerHR.destruct();
		super.destruct();
	}
	
	/** Searches a HotRegion from the Popup whose name is specified. */
	public HotRegion getHotRegionByName(String name)
	{
		for (int i = 0, count = popup.getHotRegionCount(); i < count; i++)
		{
			HotRegion hr = popup.getHotRegion(i);
			String hrName = hr.getName();
			// Every entry must have a non-null name; a null entry name throws here. Returns the
			// first match, or null when nothing matches.
			if (hrName.equals(name))
				return hr;
		}
		return null;
	}

	@Override
	public void setName(String name)
	{
		super.setName(name);
		if (popup != null)
			popup.setName(name + "Popup");
	}

	public void setPopupDirection(int dir)
	{
		this.popupDirection = dir;
	}

	@Override
	public void setBackImage(Image img)
	{
		super.setBackImage(img);
		popupTriggerHR.setBackImage(img);

		// The trigger's grab offset follows this region's bounds plus its own offset, so the
		// shared back image stays aligned under the trigger.
		popupTriggerHR.setGrabOffset(getBounds().x + grabOffsetX, getBounds().y + grabOffsetY);
	}
	
	@Override
	public void setGrabOffset(int x, int y)
	{
		super.setGrabOffset(x, y);
		popupTriggerHR.setGrabOffset(getBounds().x + grabOffsetX, getBounds().y + grabOffsetY);
	}

	/** Adds a HotRegion to the popup window and listens to its events. */
	public void addToPopup(HotRegion hr)
	{
		// Normal entries are forced to Twostate_On. Normal_NoClose entries are added with the flag
		// false; the other types use the popup's default add.
		if (popupTriggerType == PopupHotRegionType.Normal_NoClose)
			popup.add(hr, false);
		else if (popupTriggerType == PopupHotRegionType.Normal)
		{
			hr.setType(HotRegion.HotRegionType.Twostate_On);
			popup.add(hr);
		}
		else
			popup.add(hr);
		
		hr.addListener(this);

	}

	/**
	Removes a action from the Popup Window of the PopupHotRegion.
	 */
	public void removeFromPopup(HotRegion hr)
	{
		popup.remove(hr);
		hr.removeListener(this);
	}

	/** Removes all actions from the Popup Window of the PopupHotRegion.	 */
	public void removeAllFromPopup()
	{
		// Listeners are detached before removeAll, while the entries can still be read from the
		// popup.
		for (int i = 0; i < popup.getHotRegionCount(); i++)
		{
			HotRegion hr = popup.getHotRegion(i);
			hr.removeListener(this);
		}
		popup.removeAll();
	}

	public void setDimmed(boolean b)
	{
		super.setDimmed(b);
		this.popupTriggerHR.setDimmed(b);
		if (!b)
			this.hidePopup();
	}

	public void setEnabled(boolean b)
	{
		super.setEnabled(b);
		this.popupTriggerHR.setEnabled(b);
		if (!b)
			this.hidePopup();
	}
	
	public void setVisible(boolean b)
	{
		super.setVisible(b);
		this.popupTriggerHR.setVisible(b);
		if (!b)
			hidePopup();
	}
	
	/** Sets the front image of the popup trigger hotregion.
	 * This image is inlayed on the preview image of the PopupHotRegion. 
	 * This method is used only by HotRegionTypes of "Hotregion".
	 * It does not apply to normal popup trigger types.
	 * This can for example be a small circle with a dot inside. */
	public void setPopupTriggerFrontImage(PIcon icon)
	{
		this.popupTriggerHR.setImage(icon);
	}

	/** Returns the HotRegion in the popup that is active. */
	public HotRegion getActiveHotRegion()
	{
		return activeHR;
	}

	public void setActiveHotRegion(HotRegion hr)
	{
		this.activeHR = hr;
		this.popup.setActiveHotRegion(hr);
		if (hr != null)
		{
			hr.setOn(true);
			setScaledImage(hr.getImage());
		}
		
		repaint();
	}
	
	private void setScaledImage(HotRegionImage hrImg)
	{
		HotRegionImage scaledImg;
		Image img = hrImg.getImage();
		int currWidth = img.getWidth(null);
		
		int prefWidth = calculateImageRectangle().width;
		// Scales only when the image is wider than the available width, and keeps the aspect ratio
		// (height -1). A zero or negative width leaves the image as is.
		if (prefWidth > 0 && prefWidth < currWidth)
			scaledImg = new HotRegionImage(IconUtil.scaleImage(img, prefWidth, -1), true);
		else 
			scaledImg = hrImg;
		
		setImage(scaledImg);
	}

	/** Defines the popup behaviour and appearance.
	This can be:
	Normal	type:Twostate; the popup closes when a HotRegion in the popup is clicked.
	Normal_NoClose	type:Twostate; the popup stays open when a HotRegion in the popup is clicked.
	Hotregion	type:Normal; trigger region in the lower left corner, the popup opens in the set direction.
	Hotregion_Dark	type:Normal_Dark; see Hotregion.
	
	 */
	public void setPopupTriggerType(PopupHotRegionType type)
	{
		// Setting the same type again does nothing. Otherwise every existing listener and child
		// link is undone first, so a region is never registered twice.
		if (popupTriggerType == type)
			return;

		popupTriggerType = type;

		// delete trigger
		this.remove(popupTriggerHR);
		this.removeListener(this);
		popupTriggerHR.removeListener(this);
		// The popup listens to its own focus; it is removed and re-added so a repeated type switch
		// leaves exactly one such registration.
		popup.removeFocusListener(popup);
		
		switch (popupTriggerType)
		{
			case Normal:
				setType(HotRegion.HotRegionType.Twostate);
				addListener(this);
				break;
			case Normal_NoClose:
				setType(HotRegion.HotRegionType.Twostate);
				addListener(this);
				break;
			case Hotregion:
				setType(HotRegion.HotRegionType.Normal);
				addPopupTriggerHR();
				break;
			case Hotregion_Dark:
				setType(HotRegion.HotRegionType.Normal_Dark);
				addPopupTriggerHR();
				break;
		}
		
		popup.addFocusListener(popup);	
		
		relayout();
	}
	
	private void addPopupTriggerHR()
	{
		add(popupTriggerHR);
		this.popupTriggerHR.addListener(this);
	}
	
	/** Defines the preferred size of the action icons in the Popup. 
	The PopupWindow is then resized according to the number of Actions to be fit in.
		 */
	public void setPopupImageSize(int w, int h)
	{
		if (popup == null)
			return;

		// -1 for both values clears the size, so showPopup takes it again from the active region's
		// image.
		if (w == -1 && h == -1)
			popupImageSize = null;
		else
			popupImageSize = new Dimension(w, h);
	}
		
	/** Shows the PopupHotRegion window at the correct location. */
	public void showPopup()
	{
		if (popup == null)
			return;

		int h = getBounds().height;
		int pw = 0;
		int ph = 0;
		int sx = getLocationOnScreen().x;
		int sy = getLocationOnScreen().y;
		int px = sx;
		int py = sy;

		if (popupImageSize == null)
		{
			// With no size set, the size is taken from the active region's image, or 0x0 without
			// an image. A 0 size in a dimension that then wraps makes the division throw.
			HotRegionImage image = activeHR.getImage();
			if (image == null)
				setPopupImageSize(0, 0);
			else
			{
				setPopupImageSize(image.getImageMaxWidth(), image.getImageMaxHeight());
			}
		}

		rows = 1;
		cols = 1;
		
		
		if (popupDirection == HORIZONTAL)
		{
			
			// The +2 leaves a one-pixel border on each side. Example: 5 entries of 32 px give
			// 5*32+2 = 162.
			pw = popup.getHotRegionCount() * popupImageSize.width + 2;
			ph = popupImageSize.height + 2;
		
			
			cols = popup.getHotRegionCount();
			if (pw > maxSizeHorizontal )
			{
				// Wrap: with a 100 px limit and 32 px entries, cnt = 3, so 5 entries give 3
				// columns and ceil(5/3) = 2 rows.
				int cnt = maxSizeHorizontal /popupImageSize.width;
				cols = cnt;
				rows = (int) Math.ceil((float) popup.getHotRegionCount() / cnt);
				pw = cnt * popupImageSize.width + 2;
				ph += (rows - 1) * popupImageSize.height ;
			}
			

		}
		else
		{
			pw = popupImageSize.width + 2;
			ph = popup.getHotRegionCount() * popupImageSize.height + 2;
			
			rows = popup.getHotRegionCount();

			if (ph > maxSizeVertical)
			{
				int cnt = maxSizeVertical /popupImageSize.height;
				rows = cnt;
				cols = (int) Math.ceil((float) popup.getHotRegionCount() / cnt);
				ph = cnt * popupImageSize.height + 2;
				pw += (cols - 1) * popupImageSize.width;
			}
			
		}
		
		// Keeps the popup size within 0..999999 whatever the arithmetic produced.
		if (pw < 0) pw = 0;
		if (ph < 0) ph = 0;
		if (pw > 999999) pw = 999999;
		if (ph > 999999) ph = 999999;	
		
		if (popupDirection == HORIZONTAL)
		{
			// Horizontal popups open to the left of this region with their bottom edges aligned;
			// vertical popups open directly below it.
			py = sy + (h - ph);
			px = sx - pw;
		}
		else
		{
			px = sx;
			py = sy + h;
		}

		popup.setBounds(px, py, pw, ph);
		// Moves the popup back inside the parent window if the computed place falls outside it.
		LocationUtil.ensureVisibleLocationOverParent(popup, GUIMessageHandler.getParentWindow());
		popup.setVisible(true);		
	}

	/** Hides the PopupHotRegion window. */
	public void hidePopup()
	{
		if (popup == null)
			return;

		popup.setVisible(false);
	}

	public void popupClosed()
	{
		// Clears the pressed look on whichever region opened the popup: the corner trigger, or
		// this region itself.
		if (popupTriggerType.isHotregion())
		{
			popupTriggerHR.setModeOut();
			popupTriggerHR.repaint();
		}
		else
		{
			setOn(false);
			setModeOut();
			repaint();
		}
	}

	public void setSize(int w, int h)
	{
		super.setSize(w, h);
		relayout();
	}

	public void setBounds(int x, int y, int w, int h)
	{
		super.setBounds(x, y, w, h);
		if (getImage() != null)
			setScaledImage(getImage());
		relayout();
	}

	public void relayout()
	{
		int w = getBounds().width;
		int h = getBounds().height;

		if (popupTriggerType.isHotregion())
		{
			int phx = 0;
			int phy = 0;
			int phw = 0;
			int phh = 0;
			int ms = 0;

			// The trigger square is one fifth of the shorter side, at least 9 px, and sits in the
			// lower left corner. Example: 40x60 gives 8, raised to 9.
			if (w < h)
				ms = w / 5;
			else
				ms = h / 5;
			if (ms < 9)
				ms = 9;

			phw = ms;
			phh = ms;
			phy = h - phh;
			this.popupTriggerHR.setBounds(phx, phy, phw, phh);
		}
	}

	public void mouseEntered(MouseEvent e)
	{
		// Records whether the popup was already open when the mouse arrived, so the next press in
		// normal mode only dismisses instead of toggling.
		didMouseEnterWhilePopupWasOpen = popup.isVisible();
		super.mouseEntered(e);
	}
	
	public void mouseExited(MouseEvent e)
	{
		didMouseEnterWhilePopupWasOpen = false;
		super.mouseExited(e);
	}

	public void mousePressed(MouseEvent e)
	{
		this.requestFocus();

		// That press is swallowed once and the flag is reset.
		if (popupTriggerType.isNormal() && didMouseEnterWhilePopupWasOpen)
		{
			didMouseEnterWhilePopupWasOpen = false;
			return;
		}
		
		super.mousePressed(e);
	}
	
	private void fireReleaseActionExceptThis(MouseEvent e, HotRegion hr)
	{
		// Forwards a chosen entry to outside listeners. Skipping this region itself avoids
		// re-entering hotRegionReleased.
		if (doNotFireAction())
			return;
		
		// forward the release to all listeners except this one
		for (int i=0; i<listeners.size(); i++)
		{
			HotRegionListener l = listeners.get(i);
			if (l != this)
				l.hotRegionReleased(hr, e);
		}
	}
	
	@Override
	public void hotRegionReleased(HotRegion hr, MouseEvent e)
	{
		// In normal mode, releasing this region toggles the popup by its Twostate on state.
		if (hr == this && popupTriggerType.isNormal())
		{
			didMouseEnterWhilePopupWasOpen = true;
			
			if (isOn())
				showPopup();
			else
				hidePopup();
		}
		else if (hr == popupTriggerHR)
		{
			showPopup();
		}
		else if (popupTriggerType != PopupHotRegionType.Normal_NoClose)
		{
			// a HotRegion in the popup was clicked
			setActiveHotRegion(hr);
			hidePopup();
			// Only Twostate (normal) types need to be switched off again after a selection.
			if (popupTriggerType != PopupHotRegionType.Hotregion
				&& popupTriggerType != PopupHotRegionType.Hotregion_Dark)
			{
				setOn(false);
			}
			repaint();
			
			fireReleaseActionExceptThis(e, hr);
		}
	}
	
	@Override
	public void hotRegionPressed(HotRegion hr, MouseEvent e) {}

	@Override
	public void hotRegionDragged(HotRegion hr, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel) {}
}
