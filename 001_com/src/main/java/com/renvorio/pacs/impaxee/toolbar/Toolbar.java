/*
 * Shows the actions of a ToolbarModel as action-UI components in a Swing panel laid out by
 * ToolbarLayout. A listener on the model keeps an ordered map of toolbar actions to their UIs and
 * child components in step: single adds and removes are applied one at a time, while reorders and
 * bulk changes rebuild everything. The reported insets are widened to reserve room for a drag
 * thumb on the left and, on the right, for a resize thumb while editing or for a "more" button
 * when the children overflow. These decorations are painted, not added as children. Clicking the
 * more button opens a popup of the actions the layout left at zero size, and their UIs are
 * released when it closes.
 */
package com.renvorio.pacs.impaxee.toolbar;

import com.renvorio.pacs.base.swing.util.ComponentUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.ActionNotFoundException;
import com.renvorio.pacs.impaxee.actions.ui.ActionComponentFactory;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIFactory;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIScope;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.impaxee.actions.ui.IActionUI;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.MouseInfo;
import java.awt.Paint;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class Toolbar extends JPanel {

	private static final ALogger log = ALogger.getLogger(Toolbar.class);

	/**
	 * Passed to the layout and also added between components in canAccommodateAllComponents, so
	 * the overflow check and the layout measure the same spacing.
	 */
	public static final int HORZ_GAP = GUI.getScaledDiagnosticInt(2);
	public static final int MORE_BUTTON_WIDTH = GUI.getScaledDiagnosticInt(16);
	private static final int MORE_BUTTON_INSET = GUI.getScaledDiagnosticInt(2);

	/**
	 * When the model is relocatable, the left inset grows by this width plus twice
	 * DRAG_THUMB_INSET even outside editing; the thumb itself is painted only while editing.
	 */
	public static final int DRAG_THUMB_WIDTH = GUI.getScaledDiagnosticInt(5);
	private static final int DRAG_THUMB_INSET = GUI.getScaledDiagnosticInt(2);

	private static final int RESIZE_THUMB_WIDTH = GUI.getScaledDiagnosticInt(16);
	private static final int RESIZE_THUMB_INSET = GUI.getScaledDiagnosticInt(2);

	/**
	 * Passed to ToolbarAction.resolveAction for every action, so the same model can resolve to
	 * different actions per monitor.
	 */
	private int monitorNumber;

	private ToolbarModel model;

	/**
	 * Iteration order is insertion order. It holds only actions that resolved and got a UI, so it
	 * can have fewer entries than the model has actions.
	 */
	private LinkedHashMap<ToolbarAction, IActionUI> actionMap;

	/**
	 * Never added as a child: it is only painted into the toolbar, and its area is hit-tested by
	 * MoreMenuHandler.
	 */
	private JButton moreButton;
	private Icon resizeIcon;
	private Icon resizeRolloverIcon;

	private ToolbarModelHandler modelHandler;
	private boolean editing;

	/**
	 * The layout's resizeable flag is taken from this first model, and setModel does not replace
	 * the layout. Fields are assigned before initActionUIMap because it reads actionMap and
	 * monitorNumber.
	 */
	public Toolbar(int monitorNumber, ToolbarModel model) {
		super(new ToolbarLayout(model.isResizeable(), HORZ_GAP));

		this.monitorNumber = monitorNumber;
		this.model = model;
		this.actionMap = new LinkedHashMap<ToolbarAction, IActionUI>();
		this.modelHandler = new ToolbarModelHandler();
		this.moreButton = new MoreButton();
		this.moreButton.setName("ImageAreaButton");
		// The icon colours come from the background at construction time, so a later background
		// change does not recolour them.
		this.resizeIcon = createResizeThumbIcon(false);
		this.resizeRolloverIcon = createResizeThumbIcon(true);
		this.editing = false;

		setName(model.getName());
		initActionUIMap();

		this.getModel().addModelListener(this.modelHandler);

		// The more button is painted and reserved only for resizeable models, so its click handler
		// is registered only for them.
		if (model.isResizeable()) {
			this.addMouseListener(new MoreMenuHandler());
		}

		// Rollover states are read from the global pointer position during painting, so any
		// pointer movement over the toolbar triggers a repaint to refresh them.
		ToolbarHoverHandler hoverHandler = new ToolbarHoverHandler();
		addMouseListener(hoverHandler);
		addMouseMotionListener(hoverHandler);
	}

	public final ToolbarModel getModel() {
		return model;
	}

	/**
	 * The listener is detached from the old model before the rebuild, so its events can no longer
	 * change this toolbar. initActionUIMap then reads actions from the new model.
	 */
	public final void setModel(ToolbarModel model) {
		ToolbarModel oldModel = getModel();
		if (oldModel != null) {
			oldModel.removeModelListener(this.modelHandler);
		}

		this.model = model;
		initActionUIMap();

		if (model != null) {
			model.addModelListener(this.modelHandler);
		}
	}

	@Override
	public final ToolbarLayout getLayout() {
		return (ToolbarLayout) super.getLayout();
	}

	@Override
	public final void setLayout(LayoutManager layout) {
		if (!(layout instanceof ToolbarLayout)) {
			throw new UnsupportedOperationException("layout is not supported!");
		}
		super.setLayout(layout);
	}

	public boolean isEditing() {
		return editing;
	}

	/**
	 * Entering editing disables each action component and its whole hierarchy. Leaving it does not
	 * re-enable them directly: each UI is released and bound again. Revalidation is needed because
	 * the right inset switches between the resize thumb and the more button.
	 */
	public void setEditing(boolean editing) {
		this.editing = editing;

		for (IActionUI actionUI : this.actionMap.values()) {
			if (this.editing) {
				JComponent c = actionUI.getComponent();
				c.setEnabled(false);
				SwingUtilities2.setComponentHierarchyEnabled(c, false, new Component[] {});
			} else {
				actionUI.release();
				actionUI.bind();
			}
		}

		revalidate();
		repaint();
	}

	public boolean isInDragArea(Point p) {
		if (isEditing() && model.isRelocatable()) {
			return getDragThumbShape().contains(p);
		}
		return false;
	}

	/**
	 * Tests only the fixed button region, not whether the button is currently shown
	 * (canAccommodateAllComponents).
	 */
	public boolean isInMoreBtnArea(Point p) {
		if (!isEditing()) {
			return getMoreButtonShape().contains(p);
		}
		return false;
	}

	/**
	 * With a scale of 1, the 16-wide thumb gets a hit rectangle 21 wide, extending past the thumb
	 * into the right border area.
	 */
	public boolean isInResizeArea(Point p) {
		if (isEditing() && model.isResizeable()) {
			Shape shape = getResizeThumbShape();
			Rectangle bounds = shape.getBounds();
			// widen the hit area slightly to the right
			bounds.width += GUI.getScaledDiagnosticInt(5);
			return bounds.contains(p);
		}
		return false;
	}

	@Override
	public Insets getInsets() {
		// Both getInsets variants add the decoration space, so the layout places children only
		// between the thumbs and the more button.
		Insets insets = super.getInsets();
		updateInsets(insets);
		return insets;
	}

	@Override
	public Insets getInsets(Insets insets) {
		Insets usedInsets = super.getInsets(insets);
		updateInsets(usedInsets);
		return usedInsets;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (model.isRelocatable() && isEditing()) {
			paintDragThumb(g);
		}

		if (model.isResizeable()) {
			if (isEditing()) {
				paintResizeThumb(g);
			} else if (!canAccommodateAllComponents()) {
				Shape moreShape = getMoreButtonShape();
				moreButton.setBounds(moreShape.getBounds());
				SwingUtilities.paintComponent(g, moreButton, this, moreShape.getBounds());
			}
		}
	}

	private void actionChanged(ToolbarAction action) {
		// nothing to do at the moment
	}

	/**
	 * Ignored if the action is already mapped. If the action does not resolve or no UI can be
	 * created, nothing is added. The component's position comes from the action's layout
	 * constraint, not from the order in the map.
	 */
	private void actionAdded(ToolbarAction action) {
		if (!actionMap.containsKey(action)) {
			try {
				PAction a = resolveAction(action);
				IActionUI actionUI;
				if (a != null && (actionUI = ActionUIFactory.createUI(a, ActionUIScope.TopToolbar)) != null) {
					actionMap.put(action, actionUI);
					addToContainer(actionUI.getComponent(), action);
					revalidate();
					repaint();
				}
			} catch (Exception e) {
				log.error("Creating action-ui failed!", e);
			}
		}
	}

	/**
	 * The component is removed from the container before its UI is released.
	 */
	private void actionRemoved(ToolbarAction action) {
		if (actionMap.containsKey(action)) {
			IActionUI a = actionMap.get(action);
			removeFromContainer(a.getComponent());
			revalidate();
			repaint();
			actionMap.remove(action);
			a.release();
		}
	}

	/**
	 * Every old UI is released and all children are removed before the map is rebuilt in model
	 * order. A failure for one action is logged and skipped, so the remaining actions still
	 * appear. Only revalidate is called, not repaint.
	 */
	private void initActionUIMap() {
		// free actions
		for (IActionUI a : actionMap.values()) {
			a.release();
		}
		actionMap.clear();
		removeAll();

		// create new action ui's
		Collection<ToolbarAction> actions = getModel().getActions();
		for (ToolbarAction action : actions) {
			try {
				PAction a = resolveAction(action);
				IActionUI actionUI;
				if (a != null && (actionUI = ActionUIFactory.createUI(a, ActionUIScope.TopToolbar)) != null) {
					actionMap.put(action, actionUI);
					addToContainer(actionUI.getComponent(), action);
				}
			} catch (Exception e) {
				log.error("Creating action-ui for action '" + action.getActionId()
						+ "' failed! Action won't be visible in toolbar...", e);
			}
		}
		revalidate();
	}

	/**
	 * Only ActionNotFoundException is caught here, giving null; any other exception reaches the
	 * caller's catch block.
	 */
	private PAction resolveAction(ToolbarAction action) {
		try {
			return action.resolveAction(monitorNumber);
		} catch (ActionNotFoundException e) {
			log.warn("Resolving action with id '" + action.getActionId() + "' failed! Action is skipped...");
		}
		return null;
	}

	private void addToContainer(Component c, ToolbarAction action) {
		add(c, action.toLayoutConstraint());
	}

	private void removeFromContainer(Component c) {
		remove(c);
	}

	// checks whether all visible components fit side by side at their
	// preferred width; decides when the more button is shown
	private boolean canAccommodateAllComponents() {
		if (model.isResizeable() && getComponentCount() > 0) {
			Insets insets = super.getInsets();

			if (model.isRelocatable()) {
				insets.left += DRAG_THUMB_WIDTH;
				insets.left += DRAG_THUMB_INSET * 2;
			}

			int rightmost = getWidth() - insets.right;
			int x = insets.left;

			for (Component c : getComponents()) {
				if (c.isVisible()) {
					int width = getLayout().getPreferredWidth(this, c);
					if (x + width > rightmost) {
						return false;
					}

					x += width + HORZ_GAP;
				}
			}
		}

		return true;
	}

	/**
	 * Changes the given Insets in place. With a scale of 1: relocatable adds 9 on the left;
	 * editing adds 16+4=20 on the right; otherwise overflow adds 16+2=18.
	 */
	private void updateInsets(Insets insets) {
		if (model.isRelocatable()) {
			insets.left += DRAG_THUMB_WIDTH;
			insets.left += DRAG_THUMB_INSET * 2;
		}

		if (model.isResizeable()) {
			if (isEditing()) {
				insets.right += RESIZE_THUMB_WIDTH;
				insets.right += RESIZE_THUMB_INSET * 2;
			} else if (!canAccommodateAllComponents()) {
				insets.right += MORE_BUTTON_WIDTH;
				insets.right += MORE_BUTTON_INSET;
			}
		}
	}

	/**
	 * Draws a vertical column of sunken squares centred in the thumb. With rectSize 4 and gap 2, a
	 * 30-pixel-high thumb holds 30/6=5 squares. The rollover colour is brightened less (0.1
	 * against 0.4). The original colour is restored at the end.
	 */
	private void paintDragThumb(Graphics g) {
		Shape shape = getDragThumbShape();
		Rectangle bounds = shape.getBounds();

		Color c = g.getColor();

		// paint thumb image
		int rectSize = GUI.getScaledDiagnosticInt(4);
		int rectGap = rectSize / 2;
		int nrect = bounds.height / (rectSize + rectGap);

		int x = bounds.x + (bounds.width / 2) - (rectSize / 2);
		int y = bounds.y + (rectSize / 2);

		g.setColor(ColorUtils.brighter(getBackground(), isDragThumbRollover() ? 0.1f : 0.40f));
		for (int i = 0; i < nrect; i++) {
			g.fill3DRect(x, y, rectSize, rectSize, false);
			y += rectSize;
			y += rectGap;
		}

		g.setColor(c);
	}

	/**
	 * The horizontal gradient runs from the background colour to a brightened one and is painted
	 * only when the Graphics is a Graphics2D. The icon is centred and shifted 2 pixels right.
	 */
	private void paintResizeThumb(Graphics g) {
		Shape shape = getResizeThumbShape();
		Rectangle bounds = shape.getBounds();

		boolean rollover = isResizeThumbRollover();

		// paint gradient
		if (g instanceof Graphics2D) {
			Graphics2D g2D = (Graphics2D) g;
			Paint oldPaint = g2D.getPaint();

			GradientPaint gradient = new GradientPaint(bounds.x, 0, getBackground(),
					bounds.x + bounds.width, 0,
					ColorUtils.brighter(getBackground(), rollover ? 0.25f : 0.4f));

			g2D.setPaint(gradient);
			g2D.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
			g2D.setPaint(oldPaint);
		}

		// paint thumb image
		if (rollover) {
			resizeRolloverIcon.paintIcon(this, g, bounds.x + bounds.width / 2 - resizeRolloverIcon.getIconWidth() / 2 + 2,
					bounds.y + bounds.height / 2 - resizeRolloverIcon.getIconHeight() / 2);
		} else {
			resizeIcon.paintIcon(this, g, bounds.x + bounds.width / 2 - resizeIcon.getIconWidth() / 2 + 2,
					bounds.y + bounds.height / 2 - resizeIcon.getIconHeight() / 2);
		}
	}

	/**
	 * All three rollover checks read the global pointer position and convert it to toolbar
	 * coordinates; with no pointer info they return false.
	 */
	private boolean isMoreMenuRollover() {
		PointerInfo pointerInfo = MouseInfo.getPointerInfo();
		if (pointerInfo != null) {
			Point p = pointerInfo.getLocation();
			Shape btnShape = getMoreButtonShape();
			SwingUtilities.convertPointFromScreen(p, this);
			return btnShape.contains(p);
		}
		return false;
	}

	private boolean isDragThumbRollover() {
		PointerInfo pointerInfo = MouseInfo.getPointerInfo();
		if (pointerInfo != null) {
			Point p = pointerInfo.getLocation();
			Shape btnShape = getDragThumbShape();
			SwingUtilities.convertPointFromScreen(p, this);
			return btnShape.contains(p);
		}
		return false;
	}

	private boolean isResizeThumbRollover() {
		PointerInfo pointerInfo = MouseInfo.getPointerInfo();
		if (pointerInfo != null) {
			Point p = pointerInfo.getLocation();
			Shape btnShape = getResizeThumbShape();
			SwingUtilities.convertPointFromScreen(p, this);
			return btnShape.contains(p);
		}
		return false;
	}

	@Override
	protected void processMouseEvent(MouseEvent mE) {
		// Forward all mouse events except MOUSE_EXITED to the underlying
		// toolbar container.
		if (getParent() instanceof ToolbarContainer && mE.getID() != MouseEvent.MOUSE_EXITED) {
			getParent().dispatchEvent(mE);
		}
		super.processMouseEvent(mE);
	}

	@Override
	protected void processMouseMotionEvent(MouseEvent mE) {
		// See #processMouseEvent
		if (getParent() instanceof ToolbarContainer) {
			getParent().dispatchEvent(mE);
		}
		super.processMouseMotionEvent(mE);
	}

	/**
	 * The shape helpers use the raw border insets, placing the decorations in the space that
	 * getInsets adds inside the border. The drag thumb starts DRAG_THUMB_INSET in from the
	 * top-left corner and spans the inner height minus twice that inset.
	 */
	private Shape getDragThumbShape() {
		Insets insets = super.getInsets();
		Rectangle bounds = new Rectangle();
		bounds.x = insets.left + DRAG_THUMB_INSET;
		bounds.y = insets.top + DRAG_THUMB_INSET;
		bounds.width = DRAG_THUMB_WIDTH;
		bounds.height = getHeight() - insets.top - insets.bottom - 2 * DRAG_THUMB_INSET;
		return bounds;
	}

	private Shape getResizeThumbShape() {
		Insets insets = super.getInsets();
		Rectangle bounds = new Rectangle();
		bounds.x = getWidth() - insets.right - RESIZE_THUMB_WIDTH - RESIZE_THUMB_INSET;
		bounds.y = insets.top + RESIZE_THUMB_INSET;
		bounds.width = RESIZE_THUMB_WIDTH;
		bounds.height = getHeight() - insets.top - insets.bottom - (2 * RESIZE_THUMB_INSET);
		return bounds;
	}

	/**
	 * The more button sits flush against the right border with no horizontal gap, inset only
	 * vertically.
	 */
	private Shape getMoreButtonShape() {
		Insets insets = super.getInsets();
		Rectangle bounds = new Rectangle();
		bounds.x = getWidth() - insets.right - MORE_BUTTON_WIDTH;
		bounds.y = insets.top + MORE_BUTTON_INSET;
		bounds.width = MORE_BUTTON_WIDTH;
		bounds.height = getHeight() - insets.top - insets.bottom - 2 * MORE_BUTTON_INSET;
		return bounds;
	}

	/**
	 * With a scale of 1, the triangle width is (int)(16*0.25+0.5)=4 and the gap between the two
	 * triangles is 3.
	 */
	private Icon createResizeThumbIcon(boolean rollover) {
		return new ResizeThumbIcon(
				ColorUtils.brighter(getBackground(), rollover ? 0.10f : 0.25f), // color
				(int) (RESIZE_THUMB_WIDTH * 0.25 + 0.5d), // width
				3); // gap
	}

	/**
	 * Component IDs of the zero-size children are matched to toolbar action IDs to collect their
	 * PActions. Menu components are then split into icon-button and menu-item actions, which get
	 * UIs in different scopes. Those UIs live only while the popup is open.
	 */
	private JPopupMenu createMoreMenu() throws Exception {
		Collection<Component> components = findMoreMenuComponents();
		Collection<PAction> actions = new ArrayList<PAction>();

		for (Component c : components) {
			String actionID = ComponentUtil.getComponentID(c);
			ToolbarAction tbAction = findToolbarActionForId(actionID);
			if (tbAction != null) {
				actions.add(actionMap.get(tbAction).getAction());
			}
		}

		JPopupMenu menu = ActionComponentFactory.createPopupMenu(actions, ActionUIScope.TopToolbar);

		// bind action-uis to the menu components so that action state
		// updates are handled
		Map<Component, PAction> allActionsMap = ActionUIUtilities.createComponentActionMap(menu, actions);
		// partition actions in those which supports an icon button and those
		// with menu item
		Map<Component, PAction> iconActionsMap = new HashMap<Component, PAction>();
		Map<Component, PAction> itemActionsMap = new HashMap<Component, PAction>();
		for (Map.Entry<Component, PAction> me : allActionsMap.entrySet()) {
			if (ActionUIUtilities.isIconButtonAction(me.getValue())) {
				iconActionsMap.put(me.getKey(), me.getValue());
			} else {
				itemActionsMap.put(me.getKey(), me.getValue());
			}
		}

		final IActionUI[] iconActionUIs = ActionUIFactory.createUIs(iconActionsMap, ActionUIScope.TopToolbar);
		final IActionUI[] itemActionUIs = ActionUIFactory.createUIs(itemActionsMap, ActionUIScope.VisMenu);

		// register a listener to release the action ui's when the popup menu
		// closes
		menu.addPopupMenuListener(new PopupMenuListener() {

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				cleanup((JPopupMenu) e.getSource());
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				cleanup((JPopupMenu) e.getSource());
			}

			private void cleanup(final JPopupMenu popupMenu) {
				// The release and repaint are queued on the event thread and run after the
				// listener callback returns.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						for (IActionUI actionUI : iconActionUIs) {
							actionUI.release();
						}
						for (IActionUI actionUI : itemActionUIs) {
							actionUI.release();
						}

						// update toolbar look
						repaint();
					}
				});
			}

		});

		return menu;
	}

	/**
	 * Collects, in child order, visible children whose size is 0x0; these are taken to be the ones
	 * the layout could not place.
	 */
	private Collection<Component> findMoreMenuComponents() {
		Collection<Component> components = new ArrayList<Component>();

		int count = getComponentCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				Component c = getComponent(i);
				if (c.isVisible()) {
					Dimension dim = c.getSize();
					if (dim.width == 0 && dim.height == 0) {
						components.add(c);
					}
				}
			}
		}

		return components;
	}

	/**
	 * Linear search over the mapped actions, returning the first with an equal ID; a null ID gives
	 * null.
	 */
	private ToolbarAction findToolbarActionForId(String actionId) {
		if (actionId != null) {
			for (ToolbarAction action : actionMap.keySet()) {
				if (action.getActionId().equals(actionId)) {
					return action;
				}
			}
		}
		return null;
	}

	/**
	 * Reorders and bulk changes rebuild the whole map, single adds and removes are applied one at
	 * a time, and action or constraint changes are ignored.
	 */
	private class ToolbarModelHandler implements ToolbarModel.IToolbarModelListener {

		@Override
		public void actionsChanged(ToolbarModel toolbarModel, Collection<ToolbarAction> actions) {
			initActionUIMap();
		}

		@Override
		public void actionChanged(ToolbarAction action, ToolbarModel toolbarModel) {
			Toolbar.this.actionChanged(action);
		}

		@Override
		public void actionAdded(ToolbarModel toolbarModel, ToolbarAction action) {
			Toolbar.this.actionAdded(action);
		}

		@Override
		public void actionRemoved(ToolbarModel toolbarModel, ToolbarAction action) {
			Toolbar.this.actionRemoved(action);
		}

		@Override
		public void actionMoved(ToolbarModel toolbarModel, ToolbarAction action, int index) {
			initActionUIMap();
		}

		@Override
		public void layoutConstraintChanged(ToolbarModel toolbarModel) {
			// nothing to do
		}
	}

	private class MoreButton extends JButton {
		/**
		 * With a scale of 1, both arrow icons are (int)(16*0.4+0.5)=6 pixels square. Their colours
		 * come from the button's background at construction.
		 */
		public MoreButton() {
			setIcon(new MoreArrowIcon(
					getMoreArrowColor(false, false),
					(int) (MORE_BUTTON_WIDTH * 0.4 + 0.5d),
					(int) (MORE_BUTTON_WIDTH * 0.4 + 0.5d)));

			setRolloverIcon(new MoreArrowIcon(
					getMoreArrowColor(true, false),
					(int) (MORE_BUTTON_WIDTH * 0.4 + 0.5d),
					(int) (MORE_BUTTON_WIDTH * 0.4 + 0.5d)));

			setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		}

		@Override
		public void paintComponent(Graphics g) {
			super.paintComponent(g);

			boolean rollover = isMoreMenuRollover();
			Insets insets = super.getInsets();
			Icon icon = rollover ? getRolloverIcon() : getIcon();

			if (icon != null) {
				icon.paintIcon(this, g,
						getWidth() - insets.right - MORE_BUTTON_WIDTH / 2 - icon.getIconWidth() / 2 + 2,
						getHeight() - insets.bottom - icon.getIconHeight() - 2);
			}
		}

		/**
		 * On a bright background the arrow is darkened; on a dark one it is brightened. The
		 * rollover colour differs more strongly from the background than the normal one.
		 */
		private Color getMoreArrowColor(boolean isRollover, boolean isDisabled) {
			Color bg = getBackground();
			boolean bgBright = ColorUtils.isBright(bg);

			return isDisabled ? (bgBright ? ColorUtils.darker(bg, 0.90f) : ColorUtils.brighter(bg, 0.5f))
					: isRollover ? (bgBright ? ColorUtils.darker(bg, 0.90f) : ColorUtils.brighter(bg, 0.2f))
							: (bgBright ? ColorUtils.darker(bg, 0.75f) : ColorUtils.brighter(bg, 0.275f));
		}
	}

	/**
	 * Two triangles drawn in the same colour, separated by the gap: the upper one points left and
	 * the lower one points right.
	 */
	private static class ResizeThumbIcon implements Icon {

		protected Color c;
		private int width, gap;

		public ResizeThumbIcon(Color c, int width, int gap) {
			this.c = c;
			this.width = width;
			this.gap = gap;
		}

		@Override
		public int getIconWidth() {
			return width;
		}

		@Override
		public int getIconHeight() {
			return 3 * width + gap;
		}

		// paints a left pointing triangle above a right pointing one
		@Override
		public void paintIcon(Component comp, Graphics g, int x, int y) {
			Color oldColor = g.getColor();
			int iconWidth = getIconWidth();

			g.setColor(c);
			g.fillPolygon(
					new int[] { x, x + iconWidth, x + iconWidth },
					new int[] { y + iconWidth, y, y + iconWidth * 2 },
					3);

			y += iconWidth + gap;

			g.fillPolygon(
					new int[] { x, x + iconWidth, x },
					new int[] { y, y + iconWidth, y + iconWidth * 2 },
					3);

			g.setColor(oldColor);
		}
	}

	/**
	 * A bar with a downward arrow beneath it.
	 */
	private static class MoreArrowIcon implements Icon {

		protected Color c;
		private int width, height;

		public MoreArrowIcon(Color c, int width, int height) {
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

		// paints a bar with a downward pointing arrow below it, aligned to
		// the bottom of the component
		@Override
		public void paintIcon(Component comp, Graphics g, int x, int y) {
			Color oldColor = g.getColor();

			int iconWidth = getIconWidth();
			int iconHeight = getIconHeight();
			Insets insets = (comp instanceof JComponent) ? ((JComponent) comp).getInsets() : null;

			// The y passed in is ignored and recomputed so that the icon sits 2 pixels above the
			// component's bottom inset.
			y = comp.getHeight() - iconHeight - (insets != null ? insets.bottom : 0) - 2;

			g.setColor(c);
			// Example: height 6 gives a bar thickness of (int)(1.8+0.5)=2 and a gap of
			// (int)(1.2+0.5)=1, leaving 3 pixels for the arrow.
			int thickness = (int) ((iconHeight * 0.3) + 0.5d);
			g.fillRect(x, y, iconWidth, thickness);

			// calculate arrow, gap is 20% of total height
			int gap = (int) ((iconHeight * 0.2) + 0.5d);
			y += thickness + gap;
			iconHeight -= (thickness + gap);

			g.fillPolygon(
					new int[] { x, x + iconWidth / 2, x + iconWidth },
					new int[] { y, y + iconHeight, y },
					3);

			g.setColor(oldColor);
		}
	}

	/**
	 * Acts only when the children overflow and the click lands in the more button region. The
	 * popup opens at the button's x, one button height down, in toolbar coordinates.
	 */
	private class MoreMenuHandler extends MouseAdapter {
		@Override
		public void mouseClicked(MouseEvent mE) {
			if (!canAccommodateAllComponents()) {
				Shape btnShape = getMoreButtonShape();
				if (btnShape.contains(mE.getPoint())) {
					try {
						JPopupMenu menu = createMoreMenu();
						menu.pack();
						Point p = new Point(btnShape.getBounds().x, btnShape.getBounds().height);
						SwingUtilities.convertPointToScreen(p, mE.getComponent());
						menu.show(Toolbar.this, btnShape.getBounds().x, btnShape.getBounds().height);
					} catch (Exception e) {
						log.error(null, e);
					}
				}
			}
		}
	}

	/**
	 * Repaints on enter, exit and move so the pointer-based rollover painting stays current.
	 */
	private class ToolbarHoverHandler extends MouseAdapter {
		@Override
		public void mouseEntered(MouseEvent mE) {
			repaint();
		}

		@Override
		public void mouseExited(MouseEvent mE) {
			repaint();
		}

		@Override
		public void mouseMoved(MouseEvent mE) {
			repaint();
		}
	}
}
