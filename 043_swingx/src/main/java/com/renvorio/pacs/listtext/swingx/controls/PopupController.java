/*
 * Moves one content component between three presentations: docked into a parent container at a
 * BorderLayout edge, hidden behind a thin indicator strip that opens a borderless popup window
 * when the pointer rests on it, or shown in a separate dialog. Each public setter first undoes the
 * pieces of the current state and then installs those of the target state, recording the result in
 * currentState. The two inner controllers own the popup and floating windows and are dropped when
 * their state is left. The caller's component is wrapped once in a panel, and that same panel is
 * moved between the parent, the popup window and the dialog. Subclasses can replace the window and
 * indicator factories and veto closing through canClosePopup.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;
import com.renvorio.pacs.logging.ALogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MouseInfo;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;

/**
 * Controller for showing a docked control in a popup window when needed.
 *
 */
public class PopupController {
	/**
	 * currentState holds one of these values, or null until a first state has been installed.
	 */
	public static enum State {
		Docked, Popup, Floating
	}

	public static enum Alignment {
		Top, Left, Bottom, Right;

		/**
		 * Maps the edge to the BorderLayout constraint that both the docked panel and the popup
		 * indicator are added with; Right and any value not matched above give EAST.
		 */
		public String toBorderLayoutConstraint() {
			if (Top.equals(this)) {
				return BorderLayout.NORTH;
			}
			if (Left.equals(this)) {
				return BorderLayout.WEST;
			}
			if (Bottom.equals(this)) {
				return BorderLayout.SOUTH;
			}
			return BorderLayout.EAST;
		}
	}

	private static final ALogger log = ALogger.getLogger(PopupController.class);
	/**
	 * Receives the docked content panel or the popup indicator, and is the reference for owner
	 * window and screen position of both windows.
	 */
	private Container parent;
	/**
	 * The wrapper built in the constructor; the single component that every state moves around.
	 */
	private JComponent contentPanel;
	private Alignment alignment;
	private String title = null;
	private State currentState;
	/**
	 * Null means the indicator gradient starts from the look-and-feel "control" color.
	 */
	private Color indicatorBg = null;
	private Color popupBg = null;
	/**
	 * Milliseconds the pointer must stay over the indicator before the popup opens.
	 */
	private int openPopupDelay = 0;
	/**
	 * Non-null only while in Popup state; floatingController likewise only while Floating.
	 */
	private PopupWindowController popupController;
	private FloatingWindowController floatingController;

	public PopupController(Container popupContainer, JComponent popupComponent, Alignment alignment, State initialState,
			String title) {
		this(popupContainer, popupComponent, alignment, initialState, title, 0);
	}

	/**
	 * With a null initialState no state is installed and currentState stays null; the first setter
	 * call then installs its state without uninstalling anything.
	 */
	public PopupController(Container popupContainer, JComponent popupComponent, Alignment alignment, State initialState,
			String title, int openPopupDelay) {
		this.parent = popupContainer;
		this.contentPanel = createContentPanel(popupComponent);
		this.alignment = alignment;
		this.title = title;
		this.openPopupDelay = openPopupDelay;
		if (initialState != null) {
			installInitialState(initialState);
		}
	}

	public State getState() {
		return this.currentState;
	}

	/**
	 * Activates the state provided as parameter.
	 *
	 * @param state
	 *            the new state
	 * @throws Exception
	 *             thrown if transition from current state to new state fails
	 * @see #setDocked()
	 * @see #setPopup()
	 * @see #setFloating()
	 */
	public void setState(State state) throws Exception {
		// A null state matches no branch and leaves the controller unchanged.
		if (State.Docked.equals(state)) {
			setDocked();
		} else if (State.Popup.equals(state)) {
			setPopup();
		} else if (State.Floating.equals(state)) {
			setFloating();
		}
	}

	public boolean isDocked() {
		return State.Docked.equals(this.currentState);
	}

	public boolean isPopup() {
		return State.Popup.equals(this.currentState);
	}

	public boolean isFloating() {
		return State.Floating.equals(this.currentState);
	}

	/**
	 * Activates the docked state.
	 *
	 * @throws Exception
	 *             thrown if transition from current state to docked state fails
	 */
	public void setDocked() throws Exception {
		// All three setters follow the same pattern: return if already in the target state, remove
		// the current state's pieces, then install the target; from the null state nothing is
		// removed.
		if (this.isDocked()) {
			return;
		}
		if (this.isPopup()) {
			this.uninstallPopupState();
		} else if (this.isFloating()) {
			this.uninstallFloatingState();
		}
		this.installDockedState();
	}

	/**
	 * Activates the popup state.
	 *
	 * @throws Exception
	 *             thrown if transition from current state to popup state fails
	 */
	public void setPopup() throws Exception {
		if (this.isPopup()) {
			return;
		}
		if (this.isDocked()) {
			this.uninstallDockedState();
		} else if (this.isFloating()) {
			this.uninstallFloatingState();
		}
		this.installPopupState();
	}

	/**
	 * Activates the popup state. If <code>openPopupWindow</code> is set to
	 * <b>true</b>, the popup is opened initially otherwise the popup stays
	 * closed.
	 *
	 * @param openPopupWindow
	 *            flag to immediately open the popup window when state changes.
	 * @throws Exception
	 *             <code>setPopup</code> invokation throws an exception
	 * @see #setPopup
	 */
	public void setPopup(boolean openPopupWindow) throws Exception {
		// When already in Popup state only the open step runs; openPopup returns early if the
		// window is already showing.
		if (!this.isPopup()) {
			this.setPopup();
		}
		if (openPopupWindow) {
			this.popupController.openPopup();
		}
	}

	/**
	 * Activates the floating state.
	 *
	 * @throws Exception
	 *             thrown if transition from current state to floating state
	 *             fails
	 * @see #createFloatingWindow()
	 */
	public void setFloating() throws Exception {
		if (this.isFloating()) {
			return;
		}
		if (this.isDocked()) {
			this.uninstallDockedState();
		} else if (this.isPopup()) {
			this.uninstallPopupState();
		}
		this.installFloatingState();
	}

	public Color getPopupIndicatorBackground() {
		return this.indicatorBg;
	}

	public void setPopupIndicatorBackground(Color c) {
		this.indicatorBg = c;
	}

	public Color getPopupWindowBackground() {
		return this.popupBg;
	}

	public void setPopupWindowBackground(Color c) {
		this.popupBg = c;
	}

	/**
	 * @return <code>true</code> if popup can be closed or <code>false</code>
	 *         otherwise. Default returns <b>true</b> (allow closing)
	 */
	protected boolean canClosePopup() {
		// Checked by the close timer on each tick; returning false keeps the popup open even after
		// the pointer has left it.
		return true;
	}

	private void uninstallDockedState() throws Exception {
		this.parent.remove(this.contentPanel);
		// Re-lays out the parent so the space taken by the removed panel is given back to its
		// other children.
		this.parent.invalidate();
		this.parent.validate();
	}

	private void uninstallPopupState() throws Exception {
		this.popupController.uninstall();
		this.popupController = null;
	}

	private void uninstallFloatingState() throws Exception {
		this.floatingController.uninstall();
		this.floatingController = null;
	}

	/**
	 * Used only for the initial state, so it installs without undoing a previous one.
	 */
	private void installState(State state) throws Exception {
		if (State.Docked.equals(state)) {
			this.installDockedState();
		} else if (State.Popup.equals(state)) {
			this.installPopupState();
		} else if (State.Floating.equals(state)) {
			this.installFloatingState();
		}
	}

	private void installDockedState() throws Exception {
		// Docking needs edge constraints, so any other layout on the parent is replaced by a fresh
		// BorderLayout.
		if (!(this.parent.getLayout() instanceof BorderLayout)) {
			this.parent.setLayout(new BorderLayout());
		}
		this.parent.add(this.contentPanel, this.alignment.toBorderLayoutConstraint());
		this.parent.invalidate();
		this.parent.validate();
		this.currentState = State.Docked;
	}

	private void installPopupState() throws Exception {
		// A new indicator and controller are built on every entry into Popup state; the previous
		// ones were discarded by uninstallPopupState.
		this.popupController = new PopupWindowController(this.createPopupIndicator());
		this.popupController.install();
		this.currentState = State.Popup;
	}

	private void installFloatingState() throws Exception {
		// A new window is created on every entry into Floating state, since the previous one was
		// disposed on uninstall.
		Window w = this.createFloatingWindow();
		this.floatingController = new FloatingWindowController(w);
		this.floatingController.install();
		this.currentState = State.Floating;
	}

	/**
	 * The wrapper lets the content be added to and removed from different containers as one unit,
	 * with the caller's component always in its CENTER.
	 */
	private static JComponent createContentPanel(JComponent popupComponent) {
		JPanel contentPanel = SwingUtilities2.createPanel(false, null);
		contentPanel.setLayout(new BorderLayout());
		contentPanel.add(popupComponent, BorderLayout.CENTER);
		return contentPanel;
	}

	protected Window createFloatingWindow() {
		JDialog dlg;
		// The dialog is owned by the window that contains the parent, so it stays associated with
		// that window.
		dlg = new JDialog(SwingUtilities.windowForComponent(this.parent), this.title);
		dlg.getContentPane().setLayout(new BorderLayout());
		dlg.getContentPane().add(this.contentPanel, BorderLayout.CENTER);
		// The real size is set later by FloatingWindowController.install, which packs the dialog
		// and then sizes it to the parent's height.
		dlg.setSize(0, 0);
		if (this.popupBg != null) {
			dlg.getContentPane().setBackground(this.popupBg);
			dlg.setBackground(this.popupBg);
		}
		return dlg;
	}

	protected JWindow createPopupWindow() {
		// Adding contentPanel here takes it out of whatever container held it before, as AWT
		// allows a component only one parent.
		JWindow w = new JWindow(SwingUtilities.windowForComponent(this.parent));
		w.getContentPane().setLayout(new BorderLayout());
		w.getContentPane().add(this.contentPanel, BorderLayout.CENTER);
		if (this.popupBg != null) {
			w.getContentPane().setBackground(this.popupBg);
			w.setBackground(this.popupBg);
		}
		return w;
	}

	protected JComponent createPopupIndicator() {
		DefaultPopupIndicator indicator = new DefaultPopupIndicator();
		if (Alignment.Left.equals(this.alignment) || Alignment.Right.equals(this.alignment)) {
			// Inside a BorderLayout, WEST/EAST children keep their preferred width and NORTH/SOUTH
			// their preferred height, so the indicator becomes a strip 10 scaled pixels thick
			// along the chosen edge.
			indicator.setPreferredSize(GUI.getScaledDimension(10, 100));
		} else {
			indicator.setPreferredSize(GUI.getScaledDimension(100, 10));
		}
		return indicator;
	}

	private void installInitialState(final State initialState) {
		// Popup and floating states need the parent's screen location and size, so when the parent
		// is not yet laid out their install waits for the first resize; a docked state can be
		// installed at once.
		if (!this.parent.isValid() && !State.Docked.equals(initialState)) {
			// install initial "Popup" or "Floating" state when parent gets resized
			this.parent.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					// The listener stays registered, so the null check makes the deferred install
					// happen only once and never after a state was set by a call to a setter.
					if (PopupController.this.currentState == null && PopupController.this.parent.isValid()) {
						try {
							PopupController.this.installState(initialState);
						} catch (Exception e1) {
							// Failures are logged, not thrown, because this runs inside an event
							// callback.
							log.error("Installing initial state failed!", e1);
						}
					}
				}
			});
		} else {
			try {
				this.installState(initialState);
			} catch (Exception e) {
				log.error("Installing initial state failed!", e);
			}
		}
	}

	/**
	 * Shows the content in a window laid over the parent's own area, at the chosen edge and as
	 * tall as the parent's free inner height.
	 */
	private class FloatingWindowController {
		private Window window;

		public FloatingWindowController(Window w) {
			this.window = w;
		}

		public void install() {
			// A window that is already showing keeps its current size and position.
			if (this.window.isVisible()) {
				return;
			}

			// Packing gives the preferred width used below; the height is then overridden.
			this.window.pack();
			Point p;
			int parentWidth = PopupController.this.parent.getWidth();
			int parentHeight = PopupController.this.parent.getHeight();
			int parentX = PopupController.this.parent.getLocationOnScreen().x;
			// The window's top edge starts below the parent's top inset.
			int parentY = PopupController.this.parent.getLocationOnScreen().y + PopupController.this.parent.getInsets().top;
			int parentYOffset = 0;
			Dimension windowSize = new Dimension();
			windowSize.width = this.window.getPreferredSize().width;
			windowSize.height = parentHeight - PopupController.this.parent.getInsets().top
					- PopupController.this.parent.getInsets().bottom;

			// Only a BorderLayout (set by a docked install) has NORTH and SOUTH children; a parent
			// with another layout keeps its full inner height.
			if (PopupController.this.parent.getLayout() instanceof BorderLayout) {
				// Example: parent height 600, top inset 20, bottom inset 0, a NORTH child 50 high
				// and vgap 5 give a height of 600-20-50-5 = 525 and a parentYOffset of 55, so the
				// window starts just below the north child.
				int vgap = ((BorderLayout) PopupController.this.parent.getLayout()).getVgap();
				for (Component c : PopupController.this.parent.getComponents()) {
					String constraint = (String) ((BorderLayout) PopupController.this.parent.getLayout())
							.getConstraints(c);
					if (BorderLayout.NORTH.equals(constraint) || BorderLayout.SOUTH.equals(constraint)) {
						windowSize.height -= c.getSize().height;
						windowSize.height -= vgap;
						if (BorderLayout.NORTH.equals(constraint)) {
							// Only a north child pushes the window down; a south child only
							// shortens it.
							parentYOffset = c.getSize().height + vgap;
						}
					}
				}
			}
			this.window.setSize(windowSize);

			// Top and Bottom center the window horizontally, for example parent width 800 and
			// window width 200 give x = parentX + 300; Left sits flush with the parent's left edge
			// and Right flush with its right edge, while every case uses the same y.
			p = new Point(0, 0);
			if (Alignment.Top.equals(PopupController.this.alignment)) {
				p.x = parentX + parentWidth / 2 - windowSize.width / 2;
				p.y = parentY + parentYOffset;
			} else if (Alignment.Bottom.equals(PopupController.this.alignment)) {
				p.x = parentX + parentWidth / 2 - windowSize.width / 2;
				p.y = parentY + parentYOffset;
			} else if (Alignment.Left.equals(PopupController.this.alignment)) {
				p.x = parentX;
				p.y = parentY + parentYOffset;
			} else if (Alignment.Right.equals(PopupController.this.alignment)) {
				p.x = parentX + parentWidth - windowSize.width;
				p.y = parentY + parentYOffset;
			}
			// The location is computed in screen coordinates, which setLocation of a window takes.
			// The parent must be on screen at this point, because getLocationOnScreen throws
			// otherwise.
			this.window.setLocation(p);
			this.window.setVisible(true);
		}

		public void uninstall() {
			// The disposed window is not reused; the next floating install creates a new one.
			this.window.setVisible(false);
			this.window.dispose();
			this.window = null;
		}
	}

	/**
	 * Wires the indicator strip to a lazily created popup window through two timers: one that
	 * delays opening and one that polls for closing.
	 */
	private class PopupWindowController {
		private JComponent indicator;
		private JWindow popup;
		private MouseAdapter showPopupListener;
		private ActionListener closePopupListener;
		private ActionListener openPopupListener;
		private Timer closePopupTimer;
		private Timer openPopupTimer;

		public PopupWindowController(JComponent indicator) {
			this.indicator = indicator;
			// Entering or dragging over the indicator only restarts the one-shot open timer;
			// whether the popup really opens is decided when the timer fires.
			this.showPopupListener = new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					PopupWindowController.this.openPopupTimer.restart();
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					PopupWindowController.this.openPopupTimer.restart();
				}
			};

			this.closePopupListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Polls every 100 ms while the popup is shown. The popup's screen bounds are
					// widened by 5 scaled pixels across the strip's axis, so for Left/Right a
					// popup at x=100 with width 200 counts as covering x from 95 to just under
					// 305.
					if (PopupWindowController.this.popup != null && PopupWindowController.this.popup.isVisible()) {
						Point p = MouseInfo.getPointerInfo().getLocation();
						Point loc = PopupWindowController.this.popup.getLocationOnScreen();
						Rectangle bounds = new Rectangle(loc.x, loc.y, PopupWindowController.this.popup.getWidth(),
								PopupWindowController.this.popup.getHeight());
						int tolerance = GUI.getScaledInt(5);
						if (Alignment.Left.equals(PopupController.this.alignment)
								|| Alignment.Right.equals(PopupController.this.alignment)) {
							bounds.x -= tolerance;
							bounds.width += tolerance * 2;
						} else if (Alignment.Top.equals(PopupController.this.alignment)
								|| Alignment.Bottom.equals(PopupController.this.alignment)) {
							bounds.y -= tolerance;
							bounds.height += tolerance * 2;
						}

						// Closing needs both the pointer outside the widened bounds and the
						// subclass hook to agree.
						if (!bounds.contains(p) && PopupController.this.canClosePopup()) {
							PopupWindowController.this.closePopup();
						}
					}
				}
			};

			this.openPopupListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					boolean shouldOpenPopup = false;
					// Opens only when the popup is not already showing and the pointer is still
					// inside the indicator's screen bounds when the delay ends, so a quick pass
					// over the strip does nothing.
					if (PopupWindowController.this.popup == null || !PopupWindowController.this.popup.isVisible()) {
						if (indicator.isVisible()) {
							final Point mouseLocationOnScreen = MouseInfo.getPointerInfo().getLocation();
							final Point indicatorLocationOnScreen = indicator.getLocationOnScreen();

							final Rectangle indicatorBoundsOnScreen = new Rectangle(indicatorLocationOnScreen.x,
									indicatorLocationOnScreen.y, indicator.getWidth(), indicator.getHeight());

							if (indicatorBoundsOnScreen.contains(mouseLocationOnScreen)) {
								shouldOpenPopup = true;
							}
						}
					}

					if (shouldOpenPopup) {
						PopupWindowController.this.openPopup();
					}
				}
			};

			// The close timer repeats by default, running from openPopup until closePopup stops
			// it; the open timer fires once per restart, after openPopupDelay milliseconds.
			this.closePopupTimer = new Timer(100, this.closePopupListener);
			this.openPopupTimer = new Timer(PopupController.this.openPopupDelay, this.openPopupListener);
			this.openPopupTimer.setRepeats(false);
		}

		public void install() {
			this.indicator.addMouseListener(this.showPopupListener);
			this.indicator.addMouseMotionListener(this.showPopupListener);
			// The indicator takes the same edge slot that the docked content would use.
			PopupController.this.parent.add(this.indicator, PopupController.this.alignment.toBorderLayoutConstraint());
			PopupController.this.parent.invalidate();
			PopupController.this.parent.validate();
		}

		/**
		 * After this the controller holds no indicator or popup and is not used again;
		 * PopupController drops its reference right after.
		 */
		public void uninstall() {
			this.indicator.removeMouseListener(this.showPopupListener);
			this.indicator.removeMouseMotionListener(this.showPopupListener);
			PopupController.this.parent.remove(this.indicator);
			PopupController.this.parent.invalidate();
			PopupController.this.parent.validate();

			if (this.popup != null) {
				this.popup.setVisible(false);
				this.popup.dispose();
			}

			this.indicator = null;
			this.popup = null;
		}

		private void openPopup() {
			// The popup window is created on the first open and kept, only hidden, between later
			// opens.
			if (this.popup == null) {
				this.popup = PopupController.this.createPopupWindow();
			}

			if (this.popup.isVisible()) {
				return;
			}

			// The popup's top-left corner is placed on the indicator's top-left corner. For
			// Left/Right the width comes from the content's preferred width and the height from
			// the strip. For example an indicator at (1190, 40), 10 wide and 600 tall, with
			// content preferred width 250 gives a popup at (1190, 40) sized 250 by 600.
			Point p = this.indicator.getLocationOnScreen();
			java.awt.Dimension dim = new Dimension(100, 100);
			if (Alignment.Left.equals(PopupController.this.alignment)
					|| Alignment.Right.equals(PopupController.this.alignment)) {
				dim.width = PopupController.this.contentPanel.getPreferredSize().width;
				dim.height = this.indicator.getHeight();
			} else {
				dim.width = this.indicator.getWidth();
				dim.height = PopupController.this.contentPanel.getPreferredSize().height;
			}
			this.popup.setBounds(p.x, p.y, dim.width, dim.height);
			this.popup.setVisible(true);

			// Starts the polling that hides the popup once the pointer leaves it.
			this.closePopupTimer.restart();
		}

		private void closePopup() {
			// Stopping the timer first ends polling; the window stays allocated for the next open.
			this.closePopupTimer.stop();
			this.popup.setVisible(false);
		}
	}

	/**
	 * Paints the strip as a gradient shape with a light arrow, both oriented by the controller's
	 * alignment.
	 */
	private class DefaultPopupIndicator extends JComponent {

		@Override
		public void paint(Graphics g) {
			super.paint(g);

			// The shape has rounded corners only on the side facing away from the parent's edge;
			// the other side is squared off by an added rectangle.
			Area area = this.createPopupIndicatorArea();

			// draw background of indicator
			if (g instanceof Graphics2D) {
				((Graphics2D) g).setPaint(this.createAreaPaint(area));
				((Graphics2D) g).fill(area);
			}

			// draw arrow of indicator
			Polygon p = null;
			// Arrow size comes from the width in every alignment: width 10 gives length 2 and cx
			// 4. With height 100, a Left arrow has corners (2,46), (6,50) and (2,54), pointing
			// away from the edge.
			int length = (int) ((this.getWidth() * 0.2) + 0.5);
			int cx = (int) ((this.getWidth() / 2f) * 0.95);
			int cy = this.getHeight() / 2;
			if (Alignment.Left.equals(PopupController.this.alignment)) {
				p = new Polygon(new int[] { cx - length, cx + length, cx - length },
						new int[] { cy - length * 2, cy, cy + length * 2 }, 3);
			} else if (Alignment.Right.equals(PopupController.this.alignment)) {
				p = new Polygon(new int[] { cx + length, cx - length, cx + length },
						new int[] { cy - length * 2, cy, cy + length * 2 }, 3);
			} else if (Alignment.Top.equals(PopupController.this.alignment)) {
				p = new Polygon(new int[] { cx - length * 2, cx, cx + length * 2 },
						new int[] { cy - length, cy + length, cy - length }, 3);
			} else if (Alignment.Bottom.equals(PopupController.this.alignment)) {
				p = new Polygon(new int[] { cx - length * 2, cx, cx + length * 2 },
						new int[] { cy + length, cy - length, cy + length }, 3);
			}

			if (p != null) {
				// The arrow uses a fixed opaque light gray, whatever indicatorBg is.
				g.setColor(new Color(204, 204, 204, 255));
				g.fillPolygon(p);
			}
		}

		private Area createPopupIndicatorArea() {
			final int arc = GUI.getScaledInt(15);
			Area area = new Area();
			if (Alignment.Left.equals(PopupController.this.alignment)
					|| Alignment.Right.equals(PopupController.this.alignment)) {
				float width = this.getWidth();
				float height = this.getHeight();
				if (Alignment.Left.equals(PopupController.this.alignment)) {
					area.add(new Area(new RoundRectangle2D.Float(0.f, 0f, width, height, arc, arc)));
					// For Left the rectangle covers up to width minus half the arc (7 pixels with
					// an arc of 15 from integer division), so the left corners become square and
					// the right ones stay rounded.
					area.add(new Area(new Rectangle2D.Float(0f, 0f, width - (arc / 2), height)));
				} else {
					area.add(new Area(new RoundRectangle2D.Float(0.f, 0f, width, height, arc, arc)));
					area.add(new Area(new Rectangle2D.Float(arc / 2, 0f, width - (arc / 2), height)));
				}
			} else {
				float width = this.getWidth();
				float height = this.getHeight();
				if (Alignment.Top.equals(PopupController.this.alignment)) {
					area.add(new Area(new RoundRectangle2D.Float(0.f, 0f, width, height, arc, arc)));
					// For Top the rectangle covers all but the bottom arc band, leaving only the
					// bottom corners rounded; the Bottom branch mirrors this.
					area.add(new Area(new Rectangle2D.Float(0f, 0f, width, height - (arc))));
				} else {
					area.add(new Area(new RoundRectangle2D.Float(0.f, 0f, width, height, arc, arc)));
					area.add(new Area(new Rectangle2D.Float(0f, arc, width, height - (arc))));
				}
			}
			return area;
		}

		private Paint createAreaPaint(Area area) {

			final Rectangle bounds = area.getBounds();
			// The gradient runs across the strip's thickness. Left and Top hold c1 up to 40% and
			// then blend through c2 to c3; Right and Bottom use mirrored stops, so the base color
			// always sits at the parent's edge.
			Color c1 = PopupController.this.indicatorBg != null ? PopupController.this.indicatorBg
					: UIManager.getColor("control");
			Color c2 = ColorUtils.brighter(c1, 0.75f);
			Color c3 = ColorUtils.brighter(c1, 0.25f);

			if (Alignment.Left.equals(PopupController.this.alignment)) {
				return new LinearGradientPaint(bounds.x, (float) (bounds.getCenterY()), bounds.x + bounds.width,
						(float) (bounds.getCenterY()), new float[] { 0.0f, 0.4f, 0.9f, 1.0f },
						new Color[] { c1, c1, c2, c3 });
			} else if (Alignment.Right.equals(PopupController.this.alignment)) {
				return new LinearGradientPaint(bounds.x, (float) (bounds.getCenterY()), bounds.x + bounds.width,
						(float) (bounds.getCenterY()), new float[] { 0.0f, 0.1f, 0.6f, 1.0f },
						new Color[] { c3, c2, c1, c1 });
			} else if (Alignment.Top.equals(PopupController.this.alignment)) {
				return new LinearGradientPaint((float) (bounds.getCenterX()), bounds.y, (float) (bounds.getCenterX()),
						bounds.y + bounds.height, new float[] { 0.0f, 0.4f, 0.9f, 1.0f },
						new Color[] { c1, c1, c2, c3 });
			} else if (Alignment.Bottom.equals(PopupController.this.alignment)) {
				return new LinearGradientPaint((float) (bounds.getCenterX()), bounds.y, (float) (bounds.getCenterX()),
						bounds.y + bounds.height, new float[] { 0.0f, 0.1f, 0.6f, 1.0f },
						new Color[] { c3, c2, c1, c1 });
			}
			return null;
		}
	}
}
