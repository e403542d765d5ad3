/*
 * A Swing component that draws one centred foreground image at an opacity from 0 to 255, and turns
 * mouse hover, press and on/off state into that opacity. It also reports presses, drags, releases,
 * entries and exits to registered listeners. Mouse callbacks move the region between HotRegionMode
 * values, and Swing Timers run the delayed and animated steps: a one-shot SimpleDelayTimer turns a
 * delay mode into a fade, and a repeating FadeTimer moves alpha step by step until it settles in
 * In or Out. A static field remembers the region being pressed, and every other region ignores
 * most mouse input until that press is released. Dimmed or disabled regions start no timers and
 * fire no events.
 */
package com.dordarex.gui.controls.hotregion;

import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.controls.basic.RepaintListener;
import com.dordarex.gui.util.event.DefaultMouseMoveListener;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisHRSet;
import com.dordarex.jvision.vis.VisHRTags;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.PixelGrabber;
import java.util.EnumSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.Timer;
import javax.swing.event.MouseInputListener;

/**
 * The region registers itself as its own mouse and motion listener. For press, release, click,
 * enter and exit it passes events to its other mouse listeners itself, under the conditions each
 * handler checks.
 */
public class HotRegion extends JComponent implements MouseInputListener {

	/**
	 * Tells if hot regions are painted fully transparent or with their default opacity.<br>
	 * With FULLY_TRANSPARENT only two-state hot regions are drawn visibly.
	 */
	public enum VisibilityStatus {
		FULLY_TRANSPARENT, DEFAULT
	}

	/**
	 * The three Twostate types keep an On flag that presses toggle, force on or force off; the two
	 * Normal types only light up while pressed or hovered.
	 */
	public enum HotRegionType {

		Normal(false), // As a normal button. 3 state handled: pressed & release & entered. Press color duration until mouse release.
		Normal_Dark(false), // As a normal button but behave different. 3 state handled: pressed & release & entered. Press color duration
		// until mouse release.
		Twostate(true), // As checkbox. 2 State handled On & Off. On color duration until mouse press again.
		Twostate_On(true), // As checkbox. 1 State handled. If is off is on, otherwise no action.
		Twostate_Off(true); // As checkbox. 1 State handled. If is on is off, otherwise no action.

		private boolean isTwoState;

		HotRegionType(boolean isTwoState) {
			this.isTwoState = isTwoState;
		}

		public boolean isTwoState() {
			return isTwoState;
		}
	}

	/**
	 * Describes the 'Mode' of the Hot Region to calculate the opacity. Every Mode represent a specific state during the fading status.
	 */
	public enum HotRegionMode {
		In, //Fully In
		Out, //Fully Out
		Delay_FadeIn, //Waiting before fading in
		Delay_FadeOut, //Waiting before fading out
		FadeIn, //Internal FadeIn animation to pass from Out to In State
		FadeOut, //Internal FadeOut animation to pass from In to Out State
		ShowTemporarily; //Special mode used to show without delay a Hot directly.
	}

	/**
	 * All these flags live in the one EnumSet properties. A new region starts as Enabled, Visible,
	 * VisibleOnPress and MouseEnteredHandled, with On, Dimmed, InAction, SendEvents and Clickable
	 * absent.
	 */
	private enum State {

		Enabled, Visible, Dimmed, InAction, On, VisibleOnPress, MouseEnteredHandled, SendEvents, Clickable
	}

	/**
	 * dragRel is the move since the previous drag event and dragAbs is the sum since the press.
	 * Example: a press at (10,10) then drags to (14,12) and (15,9) give rel (4,2) then (1,-3), and
	 * abs (5,-1).
	 */
	private static class DragInfo {

		private int lastDragX;
		private int lastDragY;
		private int dragRelX;
		private int dragRelY;
		private int dragAbsX;
		private int dragAbsY;

		public DragInfo(MouseEvent me) {
			lastDragX = me.getX();
			lastDragY = me.getY();
		}

		public void dragTo(MouseEvent me) {
			dragRelX = me.getX() - lastDragX;
			dragRelY = me.getY() - lastDragY;

			dragAbsX += dragRelX;
			dragAbsY += dragRelY;

			lastDragX = me.getX();
			lastDragY = me.getY();
		}
	}

	private static final ALogger LOGGER = ALogger.getLogger(HotRegion.class);

	/**
	 * Shared by all instances. mousePressed sets it, and both mouseReleased and setEnabled(false)
	 * on any region clear it; while it points at another region, this one ignores its mouse
	 * events.
	 */
	private static HotRegion theOneInAction = null;
	protected List<HotRegionListener> listeners = new Vector<HotRegionListener>(2);

	private HotRegionType type = HotRegionType.Normal;
	private HotRegionMode mode = HotRegionMode.Out;

	/**
	 * Current state flags. Most setters return early when the flag already has the requested
	 * value, so repeated calls cause no repaint.
	 */
	private EnumSet<State> properties = EnumSet.of(State.Enabled, State.Visible, State.VisibleOnPress, State.MouseEnteredHandled);

	/**
	 * The running delay or fade timer. Callers call stopThread before starting a new one, so the
	 * field refers to at most one live timer.
	 */
	private Timer timer = null;
	private DragInfo dragInfo;

	protected int grabOffsetX;
	protected int grabOffsetY;

	/**
	 * Current opacity in the range 0 to 255.
	 */
	private float alpha = -1.0f;

	/**
	 * Opacity used in the Out mode. Defaults to {@link VisHRSet#alphaOut}.
	 */
	private float alphaOut = VisHRSet.alphaOut;

	/**
	 * The rectangle the last paint drew the image into, or null when paint returned early.
	 * wasImageDirectlyPressed hit-tests against it.
	 */
	private Rectangle imagePosition;

	/**
	 * Active foreground icon.
	 */
	private HotRegionImage frontImg;
	private RepaintListener repaintListener;

	public HotRegion() {
		this(VisHRSet.alphaOut);
	}

	/**
	 * Package protected constructor with a specific out opacity.
	 *
	 * @param alphaOut opacity used in the Out mode
	 */
	HotRegion(float alphaOut) {
		// setEnabled removes and re-adds these registrations. Since a region starts Enabled,
		// setEnabled(true) returns early and cannot register the listeners twice.
		this.addMouseListener(this);
		this.addMouseMotionListener(this);
		this.setCursor(new Cursor(Cursor.HAND_CURSOR));

		this.alphaOut = alphaOut;
		// alpha starts at -1, so this first setAlpha always stores the value.
		this.setAlpha(alphaOut);
	}

	public void setRepaintListener(RepaintListener l) {
		this.repaintListener = l;
	}

	/**
	 * Stops any pending delay or fade, so no timer callback changes this region afterwards.
	 */
	public void destruct() {
		this.stopThread();
	}

	/**
	 * Sets mode and alpha straight from type and On without touching a running timer: Normal types
	 * go to Out, and two-state types go to In at action opacity when On, otherwise Out.
	 */
	public void reset() {
		switch (type) {
			case Normal:
			case Normal_Dark:
				mode = HotRegionMode.Out;
				setAlpha(this.getAlphaOut());
				break;

			case Twostate:
			case Twostate_On:
			case Twostate_Off:
				if (properties.contains(State.On)) {
					mode = HotRegionMode.In;
					setAlpha(this.getAlphaAction());
				} else {
					mode = HotRegionMode.Out;
					setAlpha(this.getAlphaOut());
				}
				break;
		}
	}

	/**
	 * Calculates on all painted pixels of the scaled image if the given point is within.
	 *
	 * @param e the mouse event holding the point
	 * @return True if the image was directly clicked
	 */
	public boolean wasImageDirectlyPressed(MouseEvent e) {
		Point location = e.getPoint();
		// Only DEFAULT visibility can report a hit; under FULLY_TRANSPARENT this always returns
		// false.
		if (VisHRSet.visibilityStatus == VisibilityStatus.DEFAULT) {
			if (!(imagePosition == null)) {
				if (imagePosition.contains(location)) {
					// The image is rescaled to the size it was drawn at, so pixel coordinates
					// match what is on screen.
					Image lastPaintedImage = frontImg.getImage().getScaledInstance(imagePosition.width, imagePosition.height,
							Image.SCALE_DEFAULT);
					int[] pixels = new int[1];
					// Reads just the one pixel under the point, relative to the image origin.
					// Example: with imagePosition (20,10,40,40), a click at (35,25) reads image
					// pixel (15,15).
					PixelGrabber pg = new PixelGrabber(
						lastPaintedImage,
						location.x - imagePosition.x,
						location.y - imagePosition.y,
						1,
						1,
						pixels,
						0,
						1);
					try {
						if (!pg.grabPixels())
							return false;
						// Any non-zero ARGB value counts as a hit, so only a pixel with every
						// channel at zero is a miss.
						return pixels[0] != 0;
					} catch (InterruptedException e1) {
						// An interrupted grab is logged and the method returns false.
						LOGGER.error("Interrupted", e1);
					}
				}
			} else
				return false;
		}
		return false;
	}

	public void addListener(HotRegionListener l) {
		this.listeners.add(l);
	}

	void removeListener(HotRegionListener l) {
		listeners.remove(l);
	}

	public HotRegionImage getImage() {
		return frontImg;
	}

	public void setImage(PIcon icon) {
		setImage(new HotRegionImage(icon));
	}

	/**
	 * A null image is ignored and the previous image stays. Nothing is repainted here.
	 */
	public void setImage(HotRegionImage img) {
		if (img == null) {
			return;
		}
		frontImg = img;
	}

	public void setBackImage(Image img) {
	}

	public void setGrabOffset(int x, int y) {
		grabOffsetX = x;
		grabOffsetY = y;
	}

	public HotRegionType getType() {
		return type;
	}

	public void setType(HotRegionType type) {
		this.type = type;
	}

	public boolean isOn() {
		return properties.contains(State.On);
	}

	public boolean isClickable() {
		return properties.contains(State.Clickable);
	}

	@Override
	public void setName(String name) {
		super.setName(name);
		// Clickable is only ever added, here, so renaming the region to a name not in the list
		// does not clear it.
		if (VisHRTags.CLICKABLE_HOT_REGIONS.contains(name)) {
			properties.add(State.Clickable);
		}
	}

	public void setOn(boolean b) {
		// The timer is stopped even when the state does not change. Listeners get no event from
		// this call.
		stopThread();

		if (properties.contains(State.On) == b) {
			return;
		}

		if (b) {
			properties.add(State.On);
			mode = HotRegionMode.In;
			setAlpha(this.getAlphaAction());
			repaint();
		} else {
			properties.remove(State.On);
			mode = HotRegionMode.Out;
			setAlpha(this.getAlphaOut());
			repaint();
		}
	}

	public HotRegionMode getMode() {
		return mode;
	}

	public void setAlphaOut(float value) {
		alphaOut = value;
	}

	public float getAlphaOut() {
        return this.alphaOut;
    }

    /**
     * These opacity getters are protected and read shared VisHRSet values, so subclasses can
     * supply their own levels; the fades and paint all go through them.
     */
    protected float getAlphaIn() {
        return VisHRSet.alphaIn;
    }
    
    protected float getAlphaAction() {
        return VisHRSet.alphaAction;
    }
    protected float getAlphaDisabled() {
        return VisHRSet.alphaDisabled;
    }


    private void setModeIn() {
        mode = HotRegionMode.In;
        setAlpha(this.getAlphaIn());
    }

    void setModeOut() {
        mode = HotRegionMode.Out;
        setAlpha(this.getAlphaOut());
    }

    public boolean isDimmed() {
		return properties.contains(State.Dimmed);
	}
        
        /**
         * Only sets the SendEvents flag; nothing in this class clears it.
         */
        public void sendEvents(){
                properties.add(State.SendEvents);
        }

        public boolean isSendingEvents(){
                return properties.contains(State.SendEvents);
        }

	/**
	 * Dimming just hides the region in paint and blocks events and timers. Undimming calls reset
	 * to bring mode and alpha back in line with type and On.
	 */
	public void setDimmed(boolean b) {
		if (properties.contains(State.Dimmed) == b) {
			return;
		}
		if (b) {
			properties.add(State.Dimmed);
		} else {
			properties.remove(State.Dimmed);
			reset();
		}
		repaint();
	}

	@Override
	public boolean isEnabled() {
		return properties.contains(State.Enabled);
	}

	@Override
	public void setEnabled(boolean enable) {
		// Disabling always stops the timer and frees the shared in-action slot, even when that
		// slot belongs to another region and even when this region is already disabled.
		if (!enable) {
			stopThread();

			if (theOneInAction != null) {
				theOneInAction.properties.remove(State.InAction);
				theOneInAction = null;
			}
		}

		if (properties.contains(State.Enabled) == enable) {
			return;
		}

		if (enable) {
			properties.add(State.Enabled);
			// On enable, two-state regions get action opacity back when On and Out opacity
			// otherwise. Normal regions always return to Out opacity, but their mode is left as it
			// was.
			if (type.isTwoState()) {
				if (properties.contains(State.On)) {
					setAlpha(this.getAlphaAction());
				} else {
					setAlpha(this.getAlphaOut());
				}
			} else {
				setAlpha(this.getAlphaOut());
			}
			this.addMouseListener(this);
			this.addMouseMotionListener(this);
		} else {
			properties.remove(State.Enabled);
			if (type.isTwoState()) {
				if (properties.contains(State.On)) {
					// A disabled region that is On is drawn a little more opaque than an Off one
					// and capped at 255. Example: with a disabled opacity of 240, 240+30=270 is
					// capped to 255.
					float a = this.getAlphaDisabled() + 30.0f;
					if (a > 255f) {
						a = 255f;
					}
					setAlpha(a);
				} else {
					setAlpha(this.getAlphaDisabled());
				}
			} else {
				setAlpha(this.getAlphaDisabled());
				mode = HotRegionMode.Out;
			}
			// With the listeners removed, a disabled region receives no mouse events at all, not
			// just filtered ones.
			this.removeMouseListener(this);
			this.removeMouseMotionListener(this);
		}
		repaint();
	}

	@Override
	public boolean isVisible() {
		return properties.contains(State.Visible);
	}

	private void setProperty(State state, boolean value) {
		if (value) {
			properties.add(state);
		} else {
			properties.remove(state);
		}
	}

	@Override
	public void setVisible(boolean b) {
		// Component visibility is always updated first; the flag and the repaint follow only on a
		// real change.
		super.setVisible(b);
		if (properties.contains(State.Visible) == b) {
			return;
		}
		setProperty(State.Visible, b);
		repaint();
	}

	public boolean isInAction() {
		return properties.contains(State.InAction);
	}

	/**
	 * Only stores the value. Callers call repaint themselves, and FadeTimer also writes alpha
	 * directly.
	 */
	public final void setAlpha(float a) {
		if (alpha == a) {
			return;
		}
		alpha = a;
	}

	/**
	 * Shows at In opacity at once, then starts a one-shot timer whose SimpleDelayTimer calls
	 * startFadeOut after DURATION_SHOW_TEMPORARILY.
	 */
	void showTemporarily() {
		if (doNotFireAction()) {
			return;
		}
		stopThread();
		setModeIn();
		repaint();
		startThread(HotRegionMode.ShowTemporarily);
	}

	private void startDelayFadeIn() {
		if (doNotFireAction()) {
			return;
		}
		stopThread();
		startThread(HotRegionMode.Delay_FadeIn);
	}

	private void startDelayFadeOut() {
		if (doNotFireAction()) {
			return;
		}
		stopThread();
		startThread(HotRegionMode.Delay_FadeOut);
	}

	/**
	 * From FadeOut the fade reverses from the current alpha. In does nothing. Delay_FadeOut,
	 * FadeIn and ShowTemporarily fall through every case, so the timer is only stopped and the
	 * mode stays as it is.
	 */
	private void startFadeIn() {
		if (doNotFireAction()) {
			return;
		}
		stopThread();
		switch (mode) {
			case Delay_FadeIn:
				startThread(HotRegionMode.FadeIn);
				break;
			case FadeOut:
				startThread(HotRegionMode.FadeIn, alpha);
				break;
			case Out:
				startThread(HotRegionMode.FadeIn);
				break;
			case In:
				break;
		}
	}

	/**
	 * The mirror of startFadeIn: from FadeIn the fade reverses at the current alpha. For Out,
	 * Delay_FadeIn and FadeOut the timer is only stopped.
	 */
	private void startFadeOut() {
		if (doNotFireAction()) {
			return;
		}
		stopThread();
		switch (mode) {
			case Delay_FadeOut:
				startThread(HotRegionMode.FadeOut);
				break;
			case FadeIn:
				startThread(HotRegionMode.FadeOut, alpha);
				break;
			case In:
				startThread(HotRegionMode.FadeOut);
				break;
			case ShowTemporarily:
				startThread(HotRegionMode.FadeOut);
				break;
		}
	}

	private void startThread(HotRegionMode newMode) {
		if (doNotFireAction()) {
			return;
		}
		// The mode must be set before the timer is built, because createTimer and the FadeTimer
		// constructor both read getMode.
		mode = newMode;
		// -1 tells FadeTimer to start from the mode's own start opacity rather than resume.
		timer = createTimer(-1.0f);
	}

	/**
	 * Delay modes get a single-shot timer. FadeIn and FadeOut get a 20 ms repeating, coalescing
	 * timer, so late ticks merge instead of piling up. Each timer starts before it is returned.
	 */
	private Timer createTimer(float fromAlpha) {
		Timer result = null;
		switch (this.getMode()) {
			case Delay_FadeIn:
				result =
					new Timer(VisHRSet.delayFadeIn, new SimpleDelayTimer());
				result.setRepeats(false);
				break;
			case Delay_FadeOut:
				result =
					new Timer(VisHRSet.delayFadeOut, new SimpleDelayTimer());
				result.setRepeats(false);
				break;
			case ShowTemporarily:
				result =
					new Timer(
						VisHRSet.DURATION_SHOW_TEMPORARILY,
						new SimpleDelayTimer());
				result.setRepeats(false);
				break;
			default:
				result = new Timer(20, new FadeTimer(fromAlpha));
				result.setCoalesce(true);
		}
		result.start();
		return result;
	}

	/**
	 * Delay_FadeIn continues into startFadeIn. Every other mode that reaches here, Delay_FadeOut
	 * or ShowTemporarily, continues into startFadeOut.
	 */
	private class SimpleDelayTimer implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			if (HotRegion.this.getMode() == HotRegionMode.Delay_FadeIn) {
				HotRegion.this.startFadeIn();
			} else {
				HotRegion.this.startFadeOut();
			}
		}
	}

	private class FadeTimer implements ActionListener {

		private float startAlpha = 0.0f;
		private float endAlpha = 0.0f;
		private long totalTime = 0;
		private long passedTime = 0;
		private long startTime;

		/**
		 * Inverse of the linear fade. Example: fading out from 200 to 50 over 300 ms, a current
		 * alpha of 125 gives t=(125-200)/(50-200)=0.5, so 150 ms count as already passed.
		 */
		private long passedTimeFromAlpha(float alpha, float startAlpha, float endAlpha, long totalTime) {
			float t = (alpha - startAlpha) / (endAlpha - startAlpha);
			return Math.round(totalTime * t);
		}

		private FadeTimer(float fromAlpha) {
			if (HotRegion.this.getMode() == HotRegionMode.FadeIn) {
				startAlpha = HotRegion.this.getAlphaOut();
				endAlpha = HotRegion.this.getAlphaIn();
				totalTime = VisHRSet.timeFadeIn;
			} else {
				if (HotRegion.this.getMode() == HotRegionMode.FadeOut) {
					startAlpha = HotRegion.this.getAlphaIn();
					endAlpha = HotRegion.this.getAlphaOut();
					totalTime = VisHRSet.timeFadeOut;
				}
			}

			// Writes the field directly instead of calling setAlpha. A fromAlpha of 0 or below
			// counts as a fresh start at startAlpha.
			HotRegion.this.alpha = startAlpha;
			if (fromAlpha > 0) {
				HotRegion.this.alpha = fromAlpha;
				passedTime = passedTimeFromAlpha(fromAlpha, startAlpha, endAlpha, totalTime);
			}
			// Continue the fade from the already passed part
			startTime = System.currentTimeMillis() - passedTime;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Elapsed time is measured from startTime, so a resumed fade continues at the matching
			// point. t can pass 1 on a late tick, which is why the end value is clamped below.
			passedTime = System.currentTimeMillis() - startTime;
			float t = (float) passedTime / (float) totalTime;

			HotRegion.this.alpha = startAlpha + (endAlpha - startAlpha) * t;
			if (passedTime >= totalTime) {
				HotRegion.this.alpha = endAlpha;
			}
			HotRegion.this.setAlpha(HotRegion.this.alpha);

			// Fade finished?
			if (passedTime >= totalTime) {
				if (HotRegion.this.getMode() == HotRegionMode.FadeIn) {
					HotRegion.this.setModeIn();
				} else {
					if (HotRegion.this.getMode() == HotRegionMode.FadeOut) {
						HotRegion.this.setModeOut();
					}
				}

				Object source = e.getSource();
				if (source instanceof Timer) {
					((Timer) source).stop();
				}
			}

			HotRegion.this.repaint();
		}
	}

	private void startThread(HotRegionMode newMode, float fromAlpha) {
		if (doNotFireAction()) {
			return;
		}
		mode = newMode;
		timer = createTimer(fromAlpha);
	}

	private void stopThread() {
		if (this.timer != null) {
			this.timer.stop();
			this.timer = null;
		}
	}

	private int getAlignedImgX(int imgW) {
		int w = this.getWidth();
		// Integer division centres the image. Example: a width of 100 and an image width of 41
		// give 50-20=30.
		return w / 2 - imgW / 2;
	}

	private int getAlignedImgY(int imgH) {
		int h = this.getHeight();
		return h / 2 - imgH / 2;
	}

	/**
	 * With no image the size is 0x0, so the rectangle is empty and no hit test can succeed.
	 */
	private Dimension calculateImageDimension() {
		if (frontImg == null) {
			return new Dimension();
		}
		return frontImg.calculateImageDimension(this.getBounds());
	}

	public Rectangle calculateImageRectangle() {
		Dimension d = calculateImageDimension();
		int alignedX = getAlignedImgX(d.width);
		int alignedY = getAlignedImgY(d.height);
		return new Rectangle(alignedX, alignedY, d.width, d.height);
	}

	/**
	 * Tells if the hot region contains 4D content, like a cineloop.<br>
	 * If this returns true, the handling of visibility states is different
	 * to avoid fact that e.g. a cineloop panel is invisible for mouse actions
	 * but the HotRegionPanel itself.
	 *
	 * @return true, if the HotRegion delegates mouse events to the 4D content
	 */
	boolean is4DHotRegion() {
		// Always false here. The checks in paint, mousePressed and mouseReleased only behave
		// differently for an override that returns true.
		return false;
	}

	@Override
	public void paint(Graphics g1) {
		// Cleared first so an early return leaves no stale rectangle for hit testing.
		imagePosition = null;
		if (alpha <= 0f && !is4DHotRegion()) {
			return;
		}

		if (!properties.contains(State.Visible)) {
			return;
		}

		if (properties.contains(State.Dimmed)) {
			return;
		}

		Component p = this.getParent();
		// Stops at the first Dialog or Frame. Any hidden container between here and the window
		// suppresses drawing.
		while (p != null && !(p instanceof Dialog) && !(p instanceof Frame)) {
			if (!p.isVisible()) {
				return;
			}
			p = p.getParent();
		}

		// Image Position.
		imagePosition = calculateImageRectangle();
		float alphaMy = alpha;

		// Under FULLY_TRANSPARENT, non-two-state regions are drawn at zero opacity, but
		// imagePosition is still set for them.
		if (VisHRSet.visibilityStatus == VisibilityStatus.FULLY_TRANSPARENT && !type.isTwoState()) {
			alphaMy = 0;
		}

		Graphics2D g = (Graphics2D) g1;
		// Maps 0–255 to the 0–1 range of AlphaComposite. Example: alpha 128 gives about 0.502.
		g.setComposite(
			AlphaComposite.getInstance(
				AlphaComposite.SRC_ATOP,
				(float) (alphaMy / 255.0)));

		if (frontImg != null) {
			g.drawImage(
				frontImg.getImage(),
				imagePosition.x,
				imagePosition.y,
				imagePosition.width,
				imagePosition.height,
				null);
		}

		// Children are painted with the same Graphics and composite, so they take on the region's
		// opacity.
		this.paintChildren(g1);
	}

	private void fireEnteredAction(MouseEvent e) {
		// Only entries with no button involved reach listeners, and only listeners that implement
		// HotRegionListenerExtension.
		if (e.getButton() == 0) {
			if (doNotFireAction()) {
				return;
			}

			for (int i = 0; i < listeners.size(); i++) {
				Object o = listeners.get(i);
				if (o instanceof HotRegionListenerExtension) {
					((HotRegionListenerExtension) o).hotRegionEntered(this, e);
				}
			}
		}
	}

	private void fireExitedAction(MouseEvent e) {
		if (doNotFireAction()) {
			return;
		}

		for (int i = 0; i < listeners.size(); i++) {
			Object o = listeners.get(i);
			if (o instanceof HotRegionListenerExtension) {
				((HotRegionListenerExtension) o).hotRegionExited(this, e);
			}
		}
	}

	private void firePressAction(MouseEvent e) {
		if (doNotFireAction()) {
			return;
		}

		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).hotRegionPressed(this, e);
		}
	}

	private void fireDragAction(MouseEvent e) {
		if (doNotFireAction()) {
			return;
		}

		// dragInfo exists only between a handled press and its release, so drags that started
		// elsewhere fire nothing.
		if (dragInfo != null) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).hotRegionDragged(
					this,
					e,
					dragInfo.dragAbsX,
					dragInfo.dragAbsY,
					dragInfo.dragRelX,
					dragInfo.dragRelY);
			}
		}
	}

	private void fireReleaseAction(MouseEvent e) {
		if (doNotFireAction()) {
			return;
		}

		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).hotRegionReleased(this, e);
		}
	}

	private boolean isOtherInAction() {
		return theOneInAction != null && theOneInAction != this;
	}

	/**
	 * Besides gating listener events, this also stops every start* and startThread method, so
	 * dimmed or disabled regions never begin a fade.
	 */
	boolean doNotFireAction() {
		return isDimmed() || !isEnabled();
	}

	private boolean ignoreMouseEvent() {
		return doNotFireAction() || this.isOtherInAction();
	}

	private boolean ignoreMouseEventOrInAction() {
		return this.ignoreMouseEvent() || this.isInAction();
	}

	// Also called from mouseMoved when the enter was not handled yet
	@Override
	public void mouseEntered(MouseEvent e) {
		// While any VisDisplay2 navigation drag is active, entries are ignored completely,
		// including the forwarding.
		if (VisDisplay2.isAnyNavigDragActive()) {
			return;
		}

		// Forwards the event to other registered mouse listeners that Swing has not already
		// notified, before the region decides whether to react to it itself.
		MouseListener[] mla = this.getMouseListeners();
		for (int i = 0; i < mla.length; i++) {
			// A real MOUSE_ENTERED from this component has already reached the other listeners
			// through Swing. A moved event passed in from mouseMoved has not, so it is forwarded.
			if (mla[i] != this && (e.getSource() != this || e.getID() != MouseEvent.MOUSE_ENTERED)) {
				mla[i].mouseEntered(e);
			}
		}
		// Marked before the ignore checks, so mouseMoved does not call this again for an entry
		// that was ignored.
		properties.add(State.MouseEnteredHandled);

		if (ignoreMouseEventOrInAction()) {
			return;
		}

		// An Off Twostate_Off region has nothing a press could do, so it does not light up on
		// hover.
		if (type == HotRegionType.Twostate_Off && !properties.contains(State.On)) {
			return;
		}

		switch (mode) {
			case Delay_FadeOut:
			// Cancels a pending fade-out and keeps the region In without changing alpha.
			case ShowTemporarily:
				this.stopThread();
				mode = HotRegionMode.In;
				break;

			case FadeOut:
				startFadeIn();
				break;

			case Out:
				startDelayFadeIn();
				break;
			default:
				break;
		}

		properties.add(State.MouseEnteredHandled);
		fireEnteredAction(e);
	}

	@Override
	public void mouseExited(MouseEvent e) {
		MouseListener[] mla = this.getMouseListeners();
		for (int i = 0; i < mla.length; i++) {
			// Events are forwarded only when they come from another component.
			// DefaultMouseMoveListener instances get a copy that has this region as its source.
			if (mla[i] != this && e.getSource() != this) {
				if (mla[i] instanceof DefaultMouseMoveListener
					&& e.getSource() != this) {
					// Re-send the event with this component as source
					MouseEvent fixedEvent = new MouseEvent(this, e.getID(),
							e.getWhen(), e.getModifiers(), e.getX(), e.getY(),
							e.getClickCount(), e.isPopupTrigger());
					mla[i].mouseExited(fixedEvent);
				} else {
					mla[i].mouseExited(e);
				}
			}
		}

		// Cleared even when the exit is ignored, so the next move inside calls mouseEntered again.
		properties.remove(State.MouseEnteredHandled);

		if (ignoreMouseEventOrInAction()) {
			return;
		}

		switch (mode) {
			case Delay_FadeIn:
				this.stopThread();
				mode = HotRegionMode.Out;
				break;

			case FadeIn:
				startFadeOut();
				break;

			case In:
				// Normal regions always fade out after the delay. Two-state regions that are On
				// stay lit.
				if (type == HotRegionType.Normal
					|| type == HotRegionType.Normal_Dark
					|| !properties.contains(State.On)) {
					startDelayFadeOut();
				}
				break;
			default:
				break;
		}

		fireExitedAction(e);
	}

	@Override
	public void mouseMoved(MouseEvent e) {
		if (ignoreMouseEvent()) {
			return;
		}

		// Catches up on an entry that was missed, for example one skipped during a navigation drag
		// or while another region was in action.
		if (!properties.contains(State.MouseEnteredHandled)) {
			this.mouseEntered(e);
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		if (ignoreMouseEvent()) {
			return;
		}

		if (this.dragInfo != null) {
			this.dragInfo.dragTo(e);
		}

		// Only Normal types report drags; two-state regions still update the deltas but fire
		// nothing.
		if (type == HotRegionType.Normal || type == HotRegionType.Normal_Dark) {
			this.fireDragAction(e);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
		MouseListener[] mla = this.getMouseListeners();
		for (int i = 0; i < mla.length; i++) {
			if (mla[i] != this && e.getSource() != this) {
				mla[i].mousePressed(e);
			}
		}

		if (ignoreMouseEvent()) {
			return;
		}

		this.stopThread();

		// Saves the visibility at the moment of the press, so mouseReleased can restore it after
		// Normal_Dark hides the region.
		setProperty(State.VisibleOnPress, properties.contains(State.Visible));

		dragInfo = new DragInfo(e);
		properties.add(State.InAction);

		boolean doFire = false;
		switch (type) {
			case Normal:
				mode = HotRegionMode.In;
				setAlpha(this.getAlphaAction());
				repaint();
				doFire = true;
				break;

			case Normal_Dark:
				mode = HotRegionMode.In;
				if (!is4DHotRegion()) {
					// A Normal_Dark region hides itself while pressed, so paint skips it until the
					// release.
					this.setVisible(false);
				} else {
					// The hot region has just handle 4D. So it has the visible -> invisible change
					// on press and return to visible on release.
					setVisible(isVisible());
				}
				doFire = true;
				break;

			case Twostate:
				setProperty(State.On, !properties.contains(State.On));
				if (properties.contains(State.On)) {
					mode = HotRegionMode.In;
					setAlpha(this.getAlphaAction());
					repaint();
				} else {
					mode = HotRegionMode.Out;
					setAlpha(this.getAlphaOut());
					repaint();
				}
				doFire = true;
				break;

			// Twostate_On and Twostate_Off fire only when the press actually changes On. The
			// region still becomes the one in action either way.
			case Twostate_On:
				if (!properties.contains(State.On)) {
					properties.add(State.On);
					mode = HotRegionMode.In;
					setAlpha(this.getAlphaAction());
					repaint();
					doFire = true;
				}
				break;

			case Twostate_Off:
				if (properties.contains(State.On)) {
					properties.remove(State.On);
					mode = HotRegionMode.Out;
					setAlpha(this.getAlphaOut());
					repaint();
					doFire = true;
				}
				break;
		}

		theOneInAction = this;

		if (doFire) {
			firePressAction(e);
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		MouseListener[] mla = this.getMouseListeners();
		for (int i = 0; i < mla.length; i++) {
			if (mla[i] != this && e.getSource() != this) {
				mla[i].mouseReleased(e);
			}
		}

		// The in-action state is cleared before the ignore checks, so every release frees the
		// shared slot, even on a dimmed or disabled region.
		properties.remove(State.InAction);
		theOneInAction = null;
		if (ignoreMouseEvent()) {
			return;
		}

		// Decides between hover opacity and Out opacity for Normal types. It tests the event point
		// against getBounds().
		boolean isMouseIn = this.getBounds().contains(e.getX(), e.getY());
		boolean doFire = false;
		switch (type) {
			case Normal:
			case Normal_Dark:
				if (isMouseIn) {
					mode = HotRegionMode.In;
					setAlpha(this.getAlphaIn());
				} else {
					if (!is4DHotRegion()) {
						mode = HotRegionMode.Out;
						setAlpha(this.getAlphaOut());
					}
				}
				repaint();
				doFire = true;
				break;

			case Twostate:
			case Twostate_On:
			case Twostate_Off:
				if (properties.contains(State.On)) {
					mode = HotRegionMode.In;
					setAlpha(this.getAlphaAction());
					repaint();
				} else {
					mode = HotRegionMode.Out;
					setAlpha(this.getAlphaOut());
					repaint();
				}
				// A release event is fired for two-state types even when their press changed
				// nothing and fired nothing.
				doFire = true;
				break;
		}

		if (doFire) {
			fireReleaseAction(e);
		}

		this.dragInfo = null;
		// Restores the visibility saved at press time, undoing the Normal_Dark hide.
		setVisible(properties.contains(State.VisibleOnPress));
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Clicks are only logged and forwarded; no HotRegionListener method is called for them.
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Hot region clicked: {}", this.getName());
		}
		MouseListener[] mla = this.getMouseListeners();
		for (int i = 0; i < mla.length; i++) {
			if (mla[i] != this && e.getSource() != this) {
				mla[i].mouseClicked(e);
			}
		}
	}

	@Override
	public void repaint() {
		// A repaint listener that returns true takes over the repaint completely, and the default
		// Swing repaint is skipped.
		if (repaintListener != null && repaintListener.handleComponentRepaint(this)) {
			return;
		}

		super.repaint();
	}

	public void updateVisibilityStatus() {
		// Reapplies reset so mode and alpha match the type and On flag. It does not repaint by
		// itself.
		this.reset();
	}

	@Override
	public String toString() {
		// Uses the tooltip text that JComponent stores under this client property key, when one is
		// set.
		String t = (String) getClientProperty("ToolTipText");
		return t != null ? t : super.toString();
	}
}
