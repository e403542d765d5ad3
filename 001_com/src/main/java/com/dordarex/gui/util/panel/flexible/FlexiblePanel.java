/*
 * Shows one Swing panel in one of several modes: docked in a parent container under a BorderLayout
 * constraint, as a popup opened by mouse knock or mouse click, in its own dialog window, or
 * hidden. setBehaviour is the single switch point. It records the previous mode, tears the old one
 * down in resolveOldBehaviour, builds the new one in acquireNewBehaviour, and then notifies the
 * change listeners. For popup and dialog modes, a Visualizer owns what appears on screen, and its
 * state listener reports closes back so that a closed dialog falls back to another mode.
 * dialogBounds holds the outer window bounds across mode changes, so a dialog reopens where the
 * panel last appeared.
 */
package com.dordarex.gui.util.panel.flexible;

import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.gui.util.KeyStrokeUtil;
import com.dordarex.gui.util.LocationUtil;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorPanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FlexiblePanel extends MultiMonitorPanel {

	/**
	 * MOUSE_KNOCK_POPUP behaviour means that the panel will become visible if the mouse knocks the source component,
	 * i.e. if the source component is focused, respectively, the mouse enters it, the panel pops up at the alignment
	 * border of the source component, e.g. south-east border.
	 */
	public static final int MOUSE_KNOCK_POPUP = 0x01;

	/**
	 * DOCKED behaviour has the panel placed on a fixed position inside a container.
	 */
	public static final int DOCKED = 0x02;

	/**
	 * MOUSE_CLICK_POPUP behaviour means that the panel will become visible if the mouse click occurs on the parent
	 * container, i.e. on the parent window, respectively, component.
	 */
	static final int MOUSE_CLICK_POPUP = 0x04;

	/**
	 * DIALOG behaviour means that the panel has its own window, i.e. displays whenever the panel becomes visible (whatever
	 * the reason, even if the listener of a state controlling button changes this!).
	 */
	public static final int DIALOG = 0x08;

	/**
	 * INVISIBLE behaviour means that the panel will be hidden.
	 */
	public static final int INVISIBLE = 0x10;

	/**
	 * No mode chosen yet; this is the starting value of behaviour, and both switches in
	 * setBehaviour skip it. The mode flags are distinct bits, so FlexiblePanelBuilder can OR them
	 * into an options mask.
	 */
	protected static final int UNDEF = 0x00;

	/**
	 * Frame allowance in pixels that makeDialogBounds adds to a panel's inner bounds to get the
	 * outer size of a dialog window: 28 for the title bar and 2 for each border.
	 */
	private static final int dialogTitleBarHeight = 20 + 8;
	private static final int dialogWindowBorder = 1 + 1;


	private int behaviour = UNDEF;
	private int dialogCloseBehaviour = WindowConstants.HIDE_ON_CLOSE;

	private String title;

	/**
	 * Starts as UNDEF (0), so getBehaviourAfterDialogClose sees no usable previous mode until the
	 * first real change.
	 */
	private int previousBehaviour = this.behaviour;

	/**
	 * May be null; FlexiblePassivePanel passes null here.
	 */
	private Component mouseSensor;

	private JComponent parentContainer;
	/**
	 * Null unless the four-argument constructor is used. A non-null value both enables
	 * MOUSE_KNOCK_POPUP and serves as the BorderLayout constraint when docking.
	 */
	private String alignment;

	/**
	 * Null while the panel is docked, invisible or undefined, because resolveOldBehaviour closes
	 * it and only the popup and dialog branches of acquireNewBehaviour create a new one.
	 */
	private Visualizer visualizer;

	private Rectangle dialogBounds;

	private List<ChangeListener> listeners;
	/**
	 * Source component of the last event or position that anchored a popup.
	 * isCurrentTriggerComponent compares against it so the dropdown can ignore clicks on its own
	 * opener.
	 */
	private Component currentTriggerComponent;


	/**
	 * The constructor does not choose a mode, so behaviour stays UNDEF until setBehaviour is
	 * called. Escape calls setHidden(true), which has no effect while there is no visualizer, for
	 * example when docked.
	 */
	FlexiblePanel(String title, JComponent parentContainer, Component mouseSensor) {
		super(new BorderLayout());

		setBorder(BorderFactory.createEtchedBorder());

		if (parentContainer == null)
			throw new IllegalArgumentException(
					"Parent container must not be null! A dialog needs a parent, and a popup is implemented as undecorated dialog.");

		this.title = title;
		this.parentContainer = parentContainer;
		this.mouseSensor = mouseSensor;

		Action escapeAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setHidden(true);
			}
		};

		KeyStrokeUtil.installKeyStroke(this, "hide_flexpanel", escapeAction, KeyEvent.VK_ESCAPE, 0);
	}

	FlexiblePanel(String title, JComponent parentContainer, Component mouseSensor, String borderLayoutAlignment) {
		this(title, parentContainer, mouseSensor);

		if (borderLayoutAlignment == null)
		{
			throw new IllegalArgumentException("Alignment edge of a three-behaviour-panel must not be null!");
		}

		this.alignment = borderLayoutAlignment;
	}

	/**
	 * The list is created on first use. A listener already present, by equals, is not added again,
	 * so each listener gets one event per change.
	 */
	public void addChangeListener(ChangeListener lsnr) {
		if (this.listeners == null) {
			this.listeners = new ArrayList<ChangeListener>();
		}

		if (this.listeners.indexOf(lsnr) < 0) {
			this.listeners.add(lsnr);
		}
	}

	/**
	 * Example: a panel switched from MOUSE_CLICK_POPUP to DIALOG returns to MOUSE_CLICK_POPUP when
	 * the dialog closes. A panel that started as a dialog has previous mode 0, so it gets
	 * getPopupBehaviour: knock popup if an alignment exists, otherwise click popup.
	 */
	private int getBehaviourAfterDialogClose() {
		return (getPreviousBehaviour() > 0) && (getPreviousBehaviour() != DIALOG) ? getPreviousBehaviour() : getPopupBehaviour();
	}

	protected int getPopupBehaviour() { // allows subclass customization
		return isPopupOnMouseKnock() ? MOUSE_KNOCK_POPUP : MOUSE_CLICK_POPUP;
	}

	private boolean isPopupOnMouseKnock() {
		return this.alignment != null;
	}

	public int getBehaviour() {
		return this.behaviour;
	}

	public int getPreviousBehaviour() {
		return this.previousBehaviour;
	}

	/**
	 * The asserts run only when assertions are enabled. Setting the current mode again is a no-op
	 * and fires no event. Teardown must come before setup: resolveOldBehaviour ends by closing and
	 * nulling the visualizer, and run afterwards it would discard the new one.
	 */
	public void setBehaviour(int behaviour) {
		assert behaviour == DIALOG || behaviour == DOCKED || behaviour == MOUSE_CLICK_POPUP
				|| behaviour == MOUSE_KNOCK_POPUP || behaviour == INVISIBLE : "The passed behaviour is not valid: "
				+ behaviour;

		assert this.isPopupOnMouseKnock() || behaviour != MOUSE_KNOCK_POPUP : "Must not set MOUSE_KNOCK_POPUP behaviour when no alignment was given: "
				+ this.alignment;

		if (this.getBehaviour() == behaviour)
			return;

		this.previousBehaviour = this.getBehaviour();
		this.behaviour = behaviour;

		resolveOldBehaviour(this.previousBehaviour);
		acquireNewBehaviour();

		fireChangeEvent();
	}

	/**
	 * Returns early and leaves the panel hidden when there is no preferred size to lay out.
	 * Otherwise it first anchors the popup at the event, then shows it.
	 */
	public void setVisibleOnEventSource(AWTEvent currentEvent) {
		if (AbstractVisualizer.getPreferredPanelSize(this) == null) {
			return;
		}

		setCurrentEvent(currentEvent);
		setHidden(false);
	}

	/**
	 * With no visualizer (docked, invisible or undefined), this falls back to whether the
	 * component is actually showing on screen.
	 */
	public boolean isHidden() {
		return this.visualizer != null ? this.visualizer.isHidden() : !super.isShowing();
	}

	public void setHidden(boolean hidden) {
		if (this.visualizer != null) {
			if (!hidden) {
				if (this.visualizer instanceof DialogVisualizer) {
					// Only when no bounds are remembered is the dialog refreshed, so a stored
					// position is not overwritten before showing.
					if (this.dialogBounds == null) { // pack size and location, because we might have no valid location
														// (e.g. default)
						((DialogVisualizer) this.visualizer).refresh();
					}
				}
			}

			this.visualizer.setHidden(hidden);
		}
	}

	/**
	 * Only popup visualizers use the event, and its source must be a Component. A mouse event
	 * gives the exact click point; any other event anchors at the source's bottom-left corner, for
	 * example (0, 24) for a component 24 pixels high, so the popup opens just below it.
	 */
	public void setCurrentEvent(AWTEvent event) {
		if (this.visualizer instanceof AbstractPopupVisualizer) {
			AbstractPopupVisualizer v = (AbstractPopupVisualizer) this.visualizer;

			this.currentTriggerComponent = (Component) event.getSource();

			if (event instanceof MouseEvent) {
				v.setCurrentMousePoint(this.currentTriggerComponent, ((MouseEvent) event).getPoint());
			} else {
				v.setCurrentMousePoint(this.currentTriggerComponent, new Point(0, this.currentTriggerComponent.getHeight()));
			}
		}
	}

	public void setCurrentPosition(Component comp) {
		if (this.visualizer instanceof AbstractPopupVisualizer) {
			AbstractPopupVisualizer v = (AbstractPopupVisualizer) this.visualizer;

			this.currentTriggerComponent = comp;

			v.setCurrentMousePoint(this.currentTriggerComponent, new Point(0, this.currentTriggerComponent.getHeight()));
		}
	}

	public Point getDialogLocation() {
		Rectangle r = retrieveDialogBounds();
		return r != null ? new Point(r.x, r.y) : null;
	}

	/**
	 * Only x and y change. A new rectangle starts at size 0x0, which ensureDialogSizeOnRectangle
	 * fills from the preferred size when a dialog is built.
	 */
	public void setDialogLocation(Point p) {
		if (this.dialogBounds != null) {
			this.dialogBounds.x = p.x;
			this.dialogBounds.y = p.y;
		} else {
			this.dialogBounds = new Rectangle(p.x, p.y, 0, 0);
		}

		setDialogBounds(this.dialogBounds, true);
	}

	public Rectangle getDialogBounds() {
		Rectangle r = retrieveDialogBounds();
		// Returns a copy, so callers cannot alter the stored or live rectangle.
		return r != null ? (Rectangle) r.clone() : null;
	}

	/**
	 * When locationOnly is false, the stored bounds become the size-completed, on-screen version;
	 * ensureDialogSizeOnRectangle may write width and height into the passed rectangle. When it is
	 * true, stored bounds are left as they are and the passed rectangle goes to the live dialog.
	 * Nothing is pushed unless the panel is in dialog mode.
	 */
	public void setDialogBounds(Rectangle bounds, boolean locationOnly) {
		if (!locationOnly) {
			this.dialogBounds = ensureDialogSizeOnRectangle(bounds, false);
		}

		if (this.visualizer instanceof DialogVisualizer) {
			if (this.dialogBounds != null || locationOnly) {
				Rectangle realDialogBounds = null;

				if (locationOnly) {
					realDialogBounds = bounds;
				} else {
					realDialogBounds = this.dialogBounds;
				}

				((DialogVisualizer) this.visualizer).setRealDialogBounds(realDialogBounds, locationOnly);
			}
		}
	}

	/**
	 * Removes the panel from the given parent container.
	 */
	public void uninstall() {
		this.parentContainer.remove(this);
		refreshParentContainer();
		closeVisualizer();
	}

	boolean isCurrentTriggerComponent(Component c) {
		return CompareUtils.equals(c, this.currentTriggerComponent);
	}

	public Window getRealDialog() {
		if (this.visualizer instanceof DialogVisualizer) {
			return ((DialogVisualizer) this.visualizer).getRealDialog();
		}

		return null;
	}

	/**
	 * Callers must ensure the visualizer is a DialogVisualizer. A null live rectangle keeps the
	 * previously stored bounds.
	 */
	protected void saveRealDialogBounds() {
		Rectangle r = ((DialogVisualizer) this.visualizer).getRealDialogBounds();
		if (r != null) {
			this.dialogBounds = r;
		}
	}

	private Visualizer newMouseKnockPopupVisualizer(Container panel, Container parent, String align, Component sensor) {
		return new MouseKnockPopupVisualizer(panel, parent, align, sensor);
	}

	private Visualizer newDialogVisualizer(FlexiblePanel panel, Component parent, Rectangle bounds, String titleText,
			boolean doSetVisible) {
		return new DialogVisualizer(panel, parent, bounds, titleText, doSetVisible, this.dialogCloseBehaviour);
	}

	protected Visualizer newMouseClickPopupVisualizer(Container panel, Container parent, Component sensor) {
		return new MouseClickPopupVisualizer(panel, parent, sensor, getMouseClickEventCondition());
	}

	/**
	 * Null lets MouseClickPopupVisualizer fall back to the platform's isPopupTrigger test.
	 */
	protected MouseClickPopupVisualizer.EventCondition getMouseClickEventCondition() {
		return null;
	}

	private Rectangle computeAppliedDialogBounds(Rectangle r) {
		return r;
	}

	protected boolean shouldSaveDialogBoundsOnBehaviourChanged(final int oldBehaviour, final Rectangle currentDialogBounds) {
		return true;
	}

	private void resolveOldBehaviour(int oldBehaviour) {
		switch (oldBehaviour) {
			case UNDEF :
				break;

			// Takes the docked panel's on-screen rectangle and grows it to window size, so a
			// following dialog covers the spot the panel occupied. getLocationOnScreen needs the
			// panel to be showing. The panel is then removed from its parent.
			case DOCKED :
				if (shouldSaveDialogBoundsOnBehaviourChanged(DOCKED, this.dialogBounds)) {
					this.dialogBounds = makeDialogBounds(new Rectangle(getLocationOnScreen(), LocationUtil.getSize(FlexiblePanel.this)));
				}

				this.parentContainer.remove(this);
				refreshParentContainer();
				break;

			case DIALOG :
				saveRealDialogBounds();
				break;

			// Covers both popup modes and INVISIBLE. For INVISIBLE the visualizer is null, so no
			// bounds are saved. A null result from makeDialogBounds keeps the old bounds.
			default :
				if (shouldSaveDialogBoundsOnBehaviourChanged(oldBehaviour, this.dialogBounds)) {
					if (this.visualizer instanceof AbstractPopupVisualizer) {
						Rectangle r = makeDialogBounds(((AbstractPopupVisualizer) this.visualizer).calculateActualAbsolutePopupBounds());
						if (r != null) {
							this.dialogBounds = r;
						}
					}
				}

				break;
		}

		// Runs for every old mode. For DOCKED and INVISIBLE it finds no visualizer and does
		// nothing.
		closeVisualizer();
	}

	private void acquireNewBehaviour() {
		switch (getBehaviour()) {
			case UNDEF :
				break;

			case INVISIBLE :
				// nothing to do, current visualizer has already been closed.
				break;

			case DOCKED :
				this.parentContainer.add(this, this.alignment);
				refreshParentContainer();
				break;

			case MOUSE_KNOCK_POPUP :
				this.visualizer = newMouseKnockPopupVisualizer(this, this.parentContainer, this.alignment, this.mouseSensor);
				break;

			case DIALOG :
				boolean settingVisible = true;

				Rectangle r = computeAppliedDialogBounds(this.dialogBounds);

				// Passing true makes a missing preferred size an assertion failure, since a dialog
				// cannot be shown without a size.
				r = ensureDialogSizeOnRectangle(r, settingVisible);

				this.visualizer = newDialogVisualizer(this, this.parentContainer, r, this.title, settingVisible);
				break;

			case MOUSE_CLICK_POPUP :
				this.visualizer = newMouseClickPopupVisualizer(this, this.parentContainer, this.mouseSensor);
				break;
		}

		// Every new visualizer reports closes and hides to CloseAndHideHandler; docked and
		// invisible modes have none to attach to.
		if (this.visualizer != null) {
			this.visualizer.setVisualStateListener(new CloseAndHideHandler());
		}
	}

	/**
	 * Width and height are filled in place only when one of them is zero or negative. Example:
	 * (100, 50, 0, 0) with preferred size 300x200 becomes (100, 50, 300, 200) and is then moved
	 * onto a visible screen area. A null rectangle passes through as null.
	 */
	private Rectangle ensureDialogSizeOnRectangle(Rectangle r, boolean missingSizeIsError) {
		if (r != null) {
			if ((r.width <= 0) || (r.height <= 0)) {
				Dimension d = AbstractVisualizer.getPreferredPanelSize(this);

				assert !missingSizeIsError || (d != null) : "Need a valid size for showing as dialog! Either no components are contained, or they did not layout upon pack().";

				if (d == null)
					return r;

				r.width = d.width;
				r.height = d.height;

				if (missingSizeIsError) {
					assert r.width > 0 : "Need a valid width for showing as dialog!";
					assert r.height > 0 : "Need a valid height for showing as dialog!";
				}
			}
		}

		return ensureVisibleLocation(r);
	}

	protected Rectangle ensureVisibleLocation(Rectangle r) {
		return r != null ? LocationUtil.ensureVisibleLocation(r) : r;
	}

	/**
	 * Revalidating relays out the container; the whole enclosing window is repainted, not only the
	 * container.
	 */
	public void refreshParentContainer() {
		this.parentContainer.revalidate();

		Window w = SwingUtilities.getWindowAncestor(this.parentContainer);
		if (w != null) {
			w.repaint();
		}
	}

	private void fireChangeEvent() {
		// Listeners are called in the order added, and each receives its own ChangeEvent.
		for (int i = 0; (this.listeners != null) && (i < this.listeners.size()); i++) {
			ChangeListener lsnr = this.listeners.get(i);

			lsnr.stateChanged(new ChangeEvent(this));
		}
	}

	/**
	 * Example: inner bounds (200, 300, 400, 100) become (198, 270, 404, 132). Width gains 2+2, x
	 * shifts left by 2, height gains 28+2+2, and y moves up by 28+2. A null rectangle or a
	 * non-positive size returns null, so callers keep their old bounds.
	 */
	private Rectangle makeDialogBounds(Rectangle undecoratedBounds) {
		// make bounds to fit the window size instead of the inner size
		final boolean isValidRectangle = undecoratedBounds != null && undecoratedBounds.width > 0 && undecoratedBounds.height > 0;
		if (!isValidRectangle)
			return null;

		Rectangle bounds = new Rectangle(undecoratedBounds);
		bounds.height += dialogTitleBarHeight + 2 * dialogWindowBorder;
		bounds.y -= dialogTitleBarHeight + dialogWindowBorder; // move up because of title bar
		bounds.width += 2 * dialogWindowBorder;
		bounds.x -= dialogWindowBorder;

		final Rectangle fixedBounds = LocationUtil.ensureVisibleLocation(bounds);

		return fixedBounds;
	}

	/**
	 * Prefers the live dialog's bounds and falls back to the stored field. The stored rectangle is
	 * returned without copying.
	 */
	private Rectangle retrieveDialogBounds() {
		Rectangle bounds = this.dialogBounds;

		if (this.visualizer instanceof DialogVisualizer) { // real dialog at runtime
			Rectangle r = ((DialogVisualizer) this.visualizer).getRealDialogBounds();
			if (r != null) {
				bounds = r;
			}
		}

		return bounds;
	}

	private void closeVisualizer() {
		if (this.visualizer != null) {
			this.visualizer.deinstall();
			this.visualizer = null;
		}
	}

	/**
	 * visualizerWasClosed saves the dialog's bounds through the hide path, then leaves dialog mode
	 * for the fallback mode, unless that would be DIALOG again. The resulting setBehaviour call
	 * saves the bounds again and deinstalls the closed visualizer.
	 */
	private class CloseAndHideHandler implements Visualizer.VisualStateListener {
		@Override
		public void visualizerWasClosed() {
			visualizerWasHidden();

			if (FlexiblePanel.this.getBehaviour() == DIALOG && FlexiblePanel.this.getBehaviourAfterDialogClose() != DIALOG) {
				FlexiblePanel.this.setBehaviour(FlexiblePanel.this.getBehaviourAfterDialogClose());
			}
		}

		@Override
		public void visualizerWasHidden() {
			visualizerLostFocus();

			// Saving on every hide lets a reopened dialog, or a later mode change, reuse the last
			// position and size.
			if (FlexiblePanel.this.visualizer instanceof DialogVisualizer) {
				saveRealDialogBounds();
			}
		}

		@Override
		public void visualizerGainedFocus() {
		}

		@Override
		public void visualizerLostFocus() {
		}
	}

}
