/*
 * Turns mouse drags, synchronization events and preset or inversion requests into window
 * center/width changes for one view's grayscale transfer function. Each handler owns a live
 * WindowDef shared with its WindowTransferFunction, plus an original window and transfer function
 * that reset returns to. A press anchors the static click position and the normalized center and
 * width. Each drag passes the pixel offset to the subclass's mWindow, and release ends the
 * interaction; every step is broadcast as a TF_SPEC event that other handlers apply in
 * handleTEvent. The anchor and the started flag are static, so all instances share one interaction
 * at a time. The getInstance factories choose the subclass by image class and by whether a VOI LUT
 * is present.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gsts.GrayScaleTransformationSequence;
import com.renvorio.pacs.impaxee.gsts.IWindowPreset;
import com.renvorio.pacs.impaxee.gsts.WindowLevelPreset;
import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogram;
import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogramProvider;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IWindowValue;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.RescaleType;
import com.renvorio.pacs.listtext.dicomobject.module.ps.VOILUT;
import com.renvorio.pacs.listtext.dicomobject.presentation.ILUTContainer;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.Histogram;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.ITransferFunctionDefinition;
import com.dordarex.base.data.RawDataContainer;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.main.VisInfoManager;
import com.dordarex.jvision.renderer.IRDCRenderer;
import com.dordarex.jvision.toptoolbar.SyncOptionsActionProvider;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.ref.WeakReference;
import java.net.URL;

import org.apache.commons.lang3.ArrayUtils;

public abstract class WindowHandlerBase implements ViewEventHandler {

	protected static final ALogger log = ALogger.getLogger(WindowHandlerBase.class);

	/**
	 * Cursor shown on press when an active VOI LUT blocks windowing; it is loaded once in the
	 * static block below.
	 */
	private static final Cursor voiLUTCursor;

	/**
	 * -1 when configuration inverts the center direction; multiplies the vertical mouse offset in
	 * getNormalizedWindowFromMousePosition.
	 */
	protected static final int wcSign = Config.impaxee.jvision.DISPLAY.InvertWindowCenter.get() ? -1 : +1;

	/**
	 * -1 when configuration inverts the width direction; multiplies the horizontal mouse offset.
	 */
	protected static final int wwSign = Config.impaxee.jvision.DISPLAY.InvertWindowWidth.get() ? -1 : +1;

	/**
	 * Normalized center is clamped to [0, 1] during dragging; width is only bounded below, with no
	 * upper clamp.
	 */
	private static final double MINIMUM_NORMALIZED_WINDOW_CENTER = 0.0;
	private static final double MAXIMUM_NORMALIZED_WINDOW_CENTER = 1.0;
	private static final double MINIMUM_NORMALIZED_WINDOW_WIDTH = 0.0;

	/**
	 * Instructs to change window/level values proportional to the current window width and level on the screen and
	 * slightly less accurate
	 */
	public static final int SMALL_CHANGES_WINDOW_FLAG = 1;

	/** Instructs to directly change window/level values, more global changes */
	public static final int ABSOLUTE_CHANGES_WINDOW_FLAG = 2;

	static {
		// The image is resolved from the class path, and the cursor hotspot is placed at pixel
		// (12, 12).
		URL url = WindowHandlerBase.class.getClassLoader().getResource("icons/voilutCursor.gif");
		Image image = Toolkit.getDefaultToolkit().createImage(url);
		voiLUTCursor = Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(12, 12), "voiLutWindowing");
	}

	/**
	 * Static so a cursor replaced on press in one handler can be restored on release by whichever
	 * handler receives it.
	 */
	private static Cursor nonWindowingCursor = null;

	/** Current window settings. */
	protected WindowDef window;

	/** ID of the node, this window handler is attached to. */
	private int myNodeID;

	/** The transfer function the window belongs to. */
	protected WindowTransferFunction tf;

	/** Original window settings as transfered to the constructor. */
	protected WindowDef origWindowDef;

	/** 'original' transfer function to reset to */
	private WindowTransferFunction origtf;

	/** Original inversion value */
	private boolean origInversion;

	/** The view that is manipulated by this handler. */
	private View view;

	/**
	 * If true, the difference of the windows is multiplied by the current
	 * window to create small changes
	 */
	protected boolean performRelativeWindowing = true;

	/**
	 * When true, broadcastWindowValue delivers events only to this handler's own view instead of
	 * dispatching them to synchronized views.
	 */
	private boolean localEffect;

	/**
	 * The histogram that is needed to compute the mouse to window mapping for the first mouse down
	 */
	private WeakReference<IHistogramProvider> dataRef;

	/**
	 * True if a mouse press was not yet handled by the windowing algorithm.
	 */
	private boolean firstMousePress = true;

	/**
	 * Set by drags and cleared on press, so a click without movement triggers no repaint on
	 * release.
	 */
	private boolean repaintRequiredAtRelease = false;

	/**
	 * When false, incoming ACTION_PROGRESS TF_SPEC events are acknowledged but not applied, and
	 * only ACTION_END updates this window.
	 */
	private boolean isProgressEventHandlingEnabled;

	/**
	 * Divisor from pixel offset to normalized change: with 1200, a 120-pixel drag changes the
	 * normalized value by 0.1, so larger values mean finer control.
	 */
	protected float mouseWindowSens;
	/**
	 * Normalized center/width and pixel position captured at press; static, so shared by every
	 * handler instance.
	 */
	static float clickCenter, clickWidth;
	static int clickPosX, clickPosY;
	/**
	 * Guards against re-anchoring while a drag is in progress; set in mousePressed and cleared in
	 * mouseReleased.
	 */
	private static boolean winStarted;

	// ////////////// Constructors ////////////// //

	protected WindowHandlerBase(final IImageInformation imageInfo, final ILUTContainer lutc, final boolean inverse,
	        final boolean signed, final WindowDef wd) {
		// Reads the configuration for applying other views' window changes while they are still
		// being dragged.
		this.isProgressEventHandlingEnabled = Config.impaxee.jvision.SYNCHRONIZE.SynchronizeWindowLevelDuringInteraction.get();
		this.mouseWindowSens = 1200f; // default value

		tf = new WindowTransferFunction(lutc, imageInfo.getHighBit(), imageInfo.getBitsStored(), inverse, signed);
		// The caller's WindowDef is shared with the transfer function, while origWindowDef is a
		// separate copy so later drags do not move the reset target; this constructor leaves
		// performRelativeWindowing at its default true.
		this.window = wd;
		this.tf.setWindow(this.window);
		this.origWindowDef = new WindowDef(wd);
		initWindowSens(imageInfo);
	}

	/**
	 * Relative windowing is disabled for CT images and for any modality LUT rescaled to Hounsfield
	 * units, and enabled otherwise.
	 */
	private void decideRelativeWindowing(final IImageInformation imageInfo) {
		performRelativeWindowing = true;

		if (imageInfo.getImageClass() == IImageInformation.ImageClass.CT) {
			performRelativeWindowing = false;
		}
		else if (imageInfo.getModalityLUT() != null) {
			ModalityLUT mLut = imageInfo.getModalityLUT();
			if (mLut.getRescaleType() == RescaleType.HounsfieldUnits) {
				performRelativeWindowing = false;
			}
		}
	}

	/**
	 * Variant where the transfer function derives the window from the image's GSTS, with an
	 * optional histogram for first-press sensitivity.
	 */
	protected WindowHandlerBase(final IImageInformation imageInfo, final ILUTContainer lutc, final boolean inverse, final boolean signed,
	        final IHistogramProvider histogram) {
		this.isProgressEventHandlingEnabled = Config.impaxee.jvision.SYNCHRONIZE.SynchronizeWindowLevelDuringInteraction.get();
		this.mouseWindowSens = 1200f; // default value

		tf = new WindowTransferFunction(lutc, imageInfo, inverse, signed, histogram);
		window = tf.getGSTS().getWindowDef();
		origWindowDef = new WindowDef(window);
		// Held weakly so the handler does not keep the histogram alive; if it is collected before
		// the first press, the default sensitivity stays.
		if (histogram != null) dataRef = new WeakReference<>(histogram);
		decideRelativeWindowing(imageInfo);
		initWindowSens(imageInfo);
	}

	/**
	 * Copy constructor: the transfer function is cloned, while origtf is the same object as the
	 * source's; node ID and local-effect flag start at their defaults.
	 */
	protected WindowHandlerBase(final WindowHandlerBase wh) {
		final WindowTransferFunction wtf = wh.getTransferFunction();

		performRelativeWindowing = wh.performRelativeWindowing;
		isProgressEventHandlingEnabled = wh.isProgressEventHandlingEnabled;

		try {
			origtf = wh.origtf;
			tf = wtf.getClone();
		} catch (final Exception e) {
			log.error("WindowHandlerBase", e);
		}

		// Without a GSTS the source's WindowDef object itself is reused; otherwise the clone's own
		// window is used.
		if (tf.getGSTS() == null) {
			window = wh.getWindow();
		}
		else {
			window = tf.getGSTS().getWindowDef();
		}
		origWindowDef = new WindowDef(wh.origWindowDef);
		mouseWindowSens = wh.mouseWindowSens;
		if (wh.dataRef != null) {
			final IHistogramProvider provider = wh.dataRef.get();
			if (provider != null) this.dataRef = new WeakReference<>(provider);
		}
	}

	/**
	 * CT sensitivity scales with gray count, e.g. 4096 grays give 600 and 65536 grays give 9600;
	 * other classes keep 1200.
	 */
	protected void initWindowSens(final IImageInformation imageInformation) {
		if (imageInformation.getImageClass() == IImageInformation.ImageClass.CT) {
			mouseWindowSens = tf.getGrays() * 600.0f / 4096f;
		}
	}

	public void setNodeID(final int id) {
		myNodeID = id;
	}

	// ////////////// Methods ////////////// //

	public GrayScaleTransformationSequence getGSTS() {
		return tf.getGSTS();
	}

	public void setLocalEffect(final boolean e) {
		localEffect = e;
	}

	public void setProgressEventHandlingEnabled(final boolean isProgressEventHandlingEnabled) {
		this.isProgressEventHandlingEnabled = isProgressEventHandlingEnabled;
	}

	public void autoMouseRange(final IImageInformation ii, final Histogram hist, final TEvent te, final Object o) {
		// Only the first windowing press on MR, NM or PT images sets sensitivity from the
		// histogram's value range; the MouseEvent cast runs only after the event id matched.
		if (firstMousePress && te.id == TEvent.EVENTID_VISUAL_WINDOW && ((MouseEvent) o).getID() == MouseEvent.MOUSE_PRESSED) if (ii.getImageClass() == IImageInformation.ImageClass.MR || ii.getImageClass() == IImageInformation.ImageClass.NM || ii.getImageClass() == IImageInformation.ImageClass.PT) {
			setMouseSensitivity(hist);
			firstMousePress = false;
		}
	}

	// for clients, that know, what they are doing
	public void setTransferFunction(final WindowTransferFunction wtf) {
		setTransferFunction(wtf, false);
	}

	/**
	 * Update IDs are raised above both old and new values: old 5 and new 3 set the new one to 6,
	 * then, since tf is now the same object, to 7.
	 */
	private void setTransferFunction(final WindowTransferFunction wtf, final boolean isWindowLevelUpdateEnabled) {
		if (wtf != null) {
			wtf.setUpdateID(Math.max(wtf.getUpdateID(), tf.getUpdateID()) + 1);
			tf = wtf;
			// The new function becomes the reset target, so a later reset returns here rather than
			// to the constructor's state.
			origtf = tf.getClone();
			origWindowDef = new WindowDef(tf.getWindowDef());
			tf.setUpdateID(Math.max(tf.getUpdateID(), wtf.getUpdateID()) + 1);

			if (tf.getGSTS() != null) {
				final WindowDef newWindow = tf.getGSTS().getWindowDef();
				// Center/width carry over only when requested; the one-argument public overload
				// passes false, so the new GSTS window wins.
				if (isWindowLevelUpdateEnabled) {
					newWindow.setCenter(window.getCenter());
					newWindow.setWidth(window.getWidth());
				}
				// Rescale intercept, slope and unit always come from the current window so values
				// keep their units.
				newWindow.setIntercept(window.getIntercept());
				newWindow.setSlope(window.getSlope());
				newWindow.setUnit(window.getUnit());
				window = newWindow;
				tf.setWindow(newWindow);
			}
		}
	}

	public IVOILUT getVOILUTForPresentationState(final boolean isTemporary) {
		// No VOI LUT is produced when the GSTS already carries one; otherwise presets are
		// exported, or a single center/width entry.
		if (getGSTS() != null && getGSTS().hasVOILUT())
			return null;

		IVOILUT result = getWindowLevelPresetsForPresentationStateImpl();
		if (result == null) {
			result = VOILUT.create(getCenter(), getWidth(), getGSTS() == null ? null : getGSTS().getVOILUTFunction());
		}
		return result;
	}

	protected IVOILUT getWindowLevelPresetsForPresentationStateImpl() {
		GrayScaleTransformationSequence gsts = getGSTS();

		if (gsts != null) {
			WindowLevelPreset[] presets = gsts.getWindowLevelPresets();

			if (presets != null && presets.length > 0) {
				int presetCount = presets.length;
				double[] center = new double[presetCount];
				double[] width = new double[presetCount];
				String[] explanation = new String[presetCount];

				// The current preset goes first with the live center/width, which may differ from
				// its stored values after dragging, and the rest follow in order; e.g. presets A,
				// B, C with B current give B(live), A, C.
				IWindowPreset currentWindowPreset = gsts.getCurrentWindowPreset();

				int index = 0;
				if (ArrayUtils.contains(presets, currentWindowPreset)) {
					center[index] = getCenter();
					width[index] = getWidth();
					explanation[index] = currentWindowPreset.getDescription();
					index++;
				}

				for (WindowLevelPreset preset : presets) {
					if (!CompareUtils.equals(preset, currentWindowPreset)) {
						center[index] = preset.getWindowCenter();
						width[index] = preset.getWindowWidth();
						explanation[index] = preset.getDescription();
						index++;
					}
				}

				return VOILUT.create(center, width, explanation, gsts.getVOILUTFunction());
			}
		}

		return null;
	}

	public WindowTransferFunction getTransferFunction() {
		return tf;
	}

	public WindowDef getWindow() {
		return window;
	}

	public double dataToLogical(final double v) {
		return window.dataToLogical(v);
	}

	public double getCenter() {
		return window.getCenter();
	}

	public int getDataCenter() {
		return window.getDataCenter();
	}

	public int getDataWidth() {
		return window.getDataWidth();
	}

	public int getGrays() {
		return window.getGrays();
	}

	public boolean canPerformLocalWindowing() {
		// Local windowing is allowed without a GSTS, or when its VOI LUT is disabled.
		return getGSTS() != null ? !getGSTS().isVOILUTEnabled() : true;
	}

	protected boolean canWindowVOILUT() {
		// Subclasses can return true to let dragging proceed while a VOI LUT is active.
		return false;
	}

	public double getNormalizedCenter() {
		return window.getNormalizedCenter();
	}

	public double getNormalizedWidth() {
		return window.getNormalizedWidth();
	}

	public String getUnit() {
		return window.getUnit();
	}

	public double getWidth() {
		return window.getWidth();
	}

	String formatWindowValue(final double value) {
		return window.formatWindowValue(value);
	}

	public void setCenter(final double c) {
		window.setCenter(c);
	}

	public void setWidth(final double w) {
		window.setWidth(w);
	}

	public void setDataCenter(final double c) {
		window.setDataCenter(c);
	}

	public void setDataWidth(final double w) {
		window.setDataWidth(w);
	}

	public double logicalToData(final double v) {
		return window.logicalToData(v);
	}

	public abstract String getWindowDescription();

	// ////////////// New TEvent-Handling ////////////// //

	private void setMouseSensitivity(final IHistogram hist) {
		// A zero value range leaves sensitivity unchanged; otherwise, e.g., 4096 grays over a
		// range of 2048 give 1200.
		if ((hist.getMax() - hist.getMin()) != 0) {
			mouseWindowSens = window.getGrays() * 600f / (float) (hist.getMax() - hist.getMin());
		}
	}

	public void lowerMouseSensitivity(final int value) {
		// Raises the divisor to at least the given value, which lowers how far each pixel moves
		// the window.
		if (mouseWindowSens < value) mouseWindowSens = value;
	}

	@Override
	public boolean handleTEvent(final TEvent e, final Object o, final int flags, final View v) {
		// Set the view
		view = v;
		switch (e.id) {

		case TEvent.EVENTID_VISUAL_INVERT_DEFAULT:
			// The default inversion is recorded for reset and then applied like a normal
			// inversion.
			origInversion = ((Boolean) o).booleanValue();
			// fall through: apply the inversion
		case TEvent.EVENTID_VISUAL_INVERT:
			handleInversion(o);
			return true;

		case TEvent.EVENTID_VISUAL_WINDOW:
			final MouseEvent me = (MouseEvent) o;
			if (me.getID() == MouseEvent.MOUSE_PRESSED) {
				repaintRequiredAtRelease = false;
				// Compute the mouseWindowSens if auto-setting is enabled
				if (firstMousePress) {
					if (dataRef != null) {
						final IHistogramProvider provider = dataRef.get();
						if (provider != null) {
							final IHistogram hist = provider.getHistogram();
							dataRef = null; // delete this reference: do not
							// update auto-range anymore
							setMouseSensitivity(hist);
						}
					}
					firstMousePress = false;
				}

				// Do nothing here when the copy/paste of the c/w does not
				// copy the WindowTransferFunction
				if (getGSTS() != null && getGSTS().isVOILUTEnabled() && !canWindowVOILUT()) {
					nonWindowingCursor = me.getComponent().getCursor();

					me.getComponent().setCursor(voiLUTCursor);
					return false;
				}

				// Flag bit 1 (SMALL_CHANGES_WINDOW_FLAG) selects small steps; bit 2
				// (ABSOLUTE_CHANGES_WINDOW_FLAG) selects absolute windowing.
				mousePressed(me.getX(), me.getY(), (flags & 1) == 1, (flags & 2) == 2, v);
				VisInfoManager.setVisInfoText(getWindowDescription());
				broadcastWindowValue(TEvent.ACTION_START, v, null);
			}
			else if (me.getID() == MouseEvent.MOUSE_DRAGGED) {
				repaintRequiredAtRelease = true;

				// Do nothing here when the copy/paste of the c/w does not
				// copy the WindowTransferFunction
				if (getGSTS() != null && getGSTS().isVOILUTEnabled() && !canWindowVOILUT()) return false;

				// The subclass result, possibly null, is broadcast as progress; null makes the
				// live window the payload.
				WindowValue relativeWindowing = mouseDragged(me.getX(), me.getY(), (flags & 1) == 1, (flags & 2) == 2, v);
				VisInfoManager.setVisInfoText(getWindowDescription());
				broadcastWindowValue(TEvent.ACTION_PROGRESS, v, relativeWindowing);
				handleRepaint(v);
			}
			else if (me.getID() == MouseEvent.MOUSE_RELEASED) {
				// Releasing the mouse on VOILUT windowing images restores the previous cursor
				if (getGSTS() != null && getGSTS().isVOILUTEnabled() && !canWindowVOILUT()) {
					if (nonWindowingCursor != null) {
						me.getComponent().setCursor(nonWindowingCursor);
						nonWindowingCursor = null;
					}
					else me.getComponent().setCursor(Cursor.getDefaultCursor());
					return true;
				}
				VisInfoManager.setVisInfoText("");

				WindowValue relativeWindowing = mouseReleased(me.getX(), me.getY(), (flags & 1) == 1, (flags & 2) == 2, v);
				broadcastWindowValue(TEvent.ACTION_END, v, relativeWindowing);
				// Repaint only after an actual drag; with a node ID set, the repaint is broadcast
				// rather than done locally.
				if (repaintRequiredAtRelease) {
					if (myNodeID != 0) {
						// Repaint necessary because the dimensions could have
						// changed. If there was a change that did not
						// generate an event, then we will not update the view
						// properly.
						if (v != null) v.delayedRepaintBroadcast();
					}
					else {
						if (v != null) {
							v.invalidate();
							v.repaint();
						}
					}
				}
			}
			return true;
		case TEvent.EVENTID_VISUAL_TF_SPEC:
			// Events this view sent are ignored, start events are acknowledged without change,
			// progress is applied only if enabled, and any modifier other than end is rejected.
			if (e.source == v && v != null)
				return false;
			else if (e.interactionModifier == TEvent.ACTION_START)
				return true;
			else if (e.interactionModifier == TEvent.ACTION_PROGRESS) { // progress
				if (!isProgressEventHandlingEnabled)
					return true;
			}
			else if (e.interactionModifier != TEvent.ACTION_END) // not end
				return false;
			// A payload that is this handler's own window object, as sent by broadcastWindowValue,
			// needs no update.
			if (window == null || window == o)
				return true;
			// The payload must be a WindowDef, WindowValue, transfer function definition or
			// TransferFunction; any other type fails the cast below.
			if (o instanceof WindowDef) {
				window.setCW((WindowDef) o);
				tf.setWindow(window);
			}
			else if (o instanceof WindowValue) {
				handleBroadCastedWindowValue((WindowValue) o);
			}
			else {
				// Keep the original tf and window settings across the update
				WindowTransferFunction original = origtf;
				WindowDef originalWindowDef = origWindowDef;

				if (o instanceof ITransferFunctionDefinition) {
					handleTransferFunctionUpdate((ITransferFunctionDefinition) o);
				}
				else if (o instanceof com.dordarex.jvision.tf.function.TransferFunction) {
					handleTransferFunctionUpdate((com.dordarex.jvision.tf.function.TransferFunction) o);
				}
				else {
					tf.set((TransferFunction) o);
				}

				origtf = original;
				origWindowDef = originalWindowDef;
			}

			if (e.interactionModifier == TEvent.ACTION_END) onEndWindowing(v);

			if (v != null) {
				// Destination node 0 or a view that asks for it forces invalidate and delayed
				// repaint.
				if (e.destinationNodeID == 0 || v.repaintViewAfterEachWindowingEvent()) {
					v.invalidate();
					v.delayedRepaint();
				}
			}
			return true;
		case TEvent.EVENTID_VISUAL_WINDOW_PRESET:
			GrayScaleTransformationSequence gsts = getGSTS();
			if (gsts != null) {
				// The payload is the preset name passed to the GSTS.
				gsts.activateWindowPreset((String) o);
				handleRepaint(v);
			}
			return true;

		default:
			return false;
		}
	}

	/**
	 * Handle the inversion event in the <code>WindowHandler</code>. If the
	 * payload is a <code>Boolean</code> it defines the new inversion,
	 * otherwise the current inversion is toggled.
	 *
	 * @param o
	 *            The Object that was the payload of the TEvent.
	 */
	private void handleInversion(final Object o) {
		// Without a GSTS nothing is toggled, but the transfer function is still recalculated.
		GrayScaleTransformationSequence gsts = getGSTS();
		if (gsts != null) {
			boolean isInverted;
			if (o instanceof Boolean) {
				isInverted = ((Boolean) o).booleanValue();
			}
			else {
				// "Normal" inversion event
				isInverted = !gsts.getInversion();
			}
			// update gsts
			gsts.setInversion(isInverted);
		}
		// now update tf
		tf.recalc();
	}

	/**
	 * Update the current window with the given parameters relative to the
	 * original window.
	 *
	 * @param val
	 *            The broadcast window value.
	 */
	protected void handleBroadCastedWindowValue(final WindowValue val) {

		// Relative values scale the original window, not the current one, so repeated progress
		// events do not compound.
		if (val.isRelative()) {
			// Signed example: original normalized center 0.7 with factor 2 gives (0.7 − 0.5)·2 +
			// 0.5 = 0.9; unsigned gives 0.7·2 = 1.4. Width 0.3 with factor 2 gives 0.6.
			if (origWindowDef.isSigned()) {
				// for signed values: use 0.5 (medium gray) as offset in order to adjust only the contrast
				window.setNormalizedCenter((origWindowDef.getNormalizedCenter() - 0.5) * val.getWindowCenter() + 0.5);
			}
			else {
				window.setNormalizedCenter(origWindowDef.getNormalizedCenter() * val.getWindowCenter());
			}
			window.setNormalizedWidth(origWindowDef.getNormalizedWidth() * val.getWindowWidth());
		}
		else {
			window.setCenter(val.getWindowCenter());
			window.setWidth(val.getWindowWidth());
		}
		tf.setWindow(window);

	}

	/**
	 * Handle an interactive update of the transfer function as supplied by the active view.
	 *
	 * @param tfDefinition
	 *            The new transfer function definition.
	 */
	private void handleTransferFunctionUpdate(final ITransferFunctionDefinition tfDefinition) {
		// Builds a general transfer function from the last view's image information; center/width
		// carry over except for 3D data.
		IImageInformation ii = view.getImageInformation();
		GeneralWindowTransferFunction wintf = new GeneralWindowTransferFunction(ii, tfDefinition, ii.getHighBit(), ii.isInverse(), ii.isSigned(), ii.is3D());
		// Add SOP Instance UID as cachekey
		wintf.setSOPInstanceUID(tfDefinition.getSOPInstanceUID());
		setTransferFunction(wintf, !ii.is3D());
	}

	/**
	 * Handle an interactive update of the transfer function as supplied by the active view.
	 *
	 * @param payload
	 *            The new transfer function.
	 */
	private void handleTransferFunctionUpdate(final com.dordarex.jvision.tf.function.TransferFunction payload) {
		// The payload is cloned before use; a general transfer function is edited in place and
		// rescaled, otherwise it is replaced.
		com.dordarex.jvision.tf.function.TransferFunction clone = payload.clone();
		if (tf instanceof GeneralWindowTransferFunction) {
			GeneralWindowTransferFunction gwtf = (GeneralWindowTransferFunction) tf;
			gwtf.set(clone);
			gwtf.scaleToCurrentWindow();
		}
		else {
			IImageInformation ii = view.getImageInformation();
			setTransferFunction(new GeneralWindowTransferFunction(clone, ii, ii.getHighBit(), ii.isSigned()), !ii.is3D());
		}
	}

	/**
	 * With a node ID set, only a delayed repaint is requested; otherwise the view is invalidated
	 * and repainted immediately.
	 */
	private void handleRepaint(final View v) {
		if (v != null) {
			if (myNodeID != 0) {
				// Repaint necessary because the dimensions could have
				// changed. If there was a change that did not
				// generate an event, then we will not update the view
				// properly.
				v.delayedRepaint();
			}
			else {
				v.invalidate();
				v.repaint();
			}
		}
	}

	public void setWindow(final IWindowSettings w) {
		// Rescale values are copied before center/width, then the result is pushed into the
		// transfer function.
		window.setIntercept(w.getIntercept());
		window.setSlope(w.getSlope());

		window.setCW(w);
		tf.setWindow(window);
	}

	private void broadcastWindowValue(final int mod, final View v, final WindowValue relativeWindowing) {
		// Send the event to the sync windowers.
		boolean allowsBroadcastOfWindowLevel = v == null || v.allowsBroadcastOfWindowLevel();

		if (allowsBroadcastOfWindowLevel) {
			final TEvent te = new TEvent();
			te.id = TEvent.EVENTID_VISUAL_TF_SPEC;
			te.interactionModifier = mod;
			te.source = v;
			te.destinationNodeID = 0;
			if (!localEffect) {
				// The payload is the relative value when given, else the live window object; the
				// last argument follows the window/level sync option.
				TEventDispatch.sendEvent(te, relativeWindowing == null ? window : relativeWindowing,
				        SyncOptionsActionProvider.SyncOption.WINDOW_LEVEL.isSelected());
			}
			else {
				// Local effect routes the event to the stored view only, bypassing the dispatcher.
				view.handleTEvent(te, relativeWindowing == null ? window : relativeWindowing, mod);
			}
		}
	}

	// MOUSE HANDLING ROUTINES

	protected abstract WindowValue mWindow(int x, int y, boolean littleStep, boolean absoluteWindowing);

	/**
	 * Example: sensitivity 1200, anchor center 0.5, drag 60 pixels down with sign +1 gives center
	 * 0.55; small steps divide by the gray count instead, and GSTS inversion flips the vertical
	 * direction.
	 */
	protected WindowValue getNormalizedWindowFromMousePosition(final int x, final int y, final boolean littleStep) {
		double f;
		double c, w;

		f = mouseWindowSens;
		if (littleStep) f = window.getGrays();
		int localYSign = wcSign;
		if (tf != null && tf.getGSTS() != null && tf.getGSTS().getInversion()) {
			localYSign = -localYSign;
		}
		c = clickCenter + (localYSign * (y - clickPosY)) / f;
		w = clickWidth + (wwSign * (x - clickPosX)) / f;

		// Clamp the values and move the click position so that the mouse stays in sync
		if (c < MINIMUM_NORMALIZED_WINDOW_CENTER) {
			c = MINIMUM_NORMALIZED_WINDOW_CENTER;
			clickPosY = (int) (y - localYSign * f * (c - clickCenter));
		}
		if (c > MAXIMUM_NORMALIZED_WINDOW_CENTER) {
			c = MAXIMUM_NORMALIZED_WINDOW_CENTER;
			clickPosY = (int) (y - localYSign * f * (c - clickCenter));
		}
		if (w < MINIMUM_NORMALIZED_WINDOW_WIDTH) {
			w = MINIMUM_NORMALIZED_WINDOW_WIDTH;
			clickPosX = (int) (x - wwSign * f * (w - clickWidth));
		}
		return new WindowValue(c, w);
	}

	/**
	 * Only the first press anchors. The subclass is notified before the normalized values are
	 * snapshotted, and mWindow at the press point, with zero offset, initializes it.
	 */
	private void mousePressed(final int x, final int y, final boolean littleStep, final boolean absoluteWindowing, final View v) {
		if (!winStarted) {
			clickPosX = x;
			clickPosY = y;

			onStartWindowing(v);

			clickWidth = (float) window.getNormalizedWidth();
			clickCenter = (float) window.getNormalizedCenter();
			mWindow(x, y, littleStep, absoluteWindowing); // used as init
			winStarted = true;
		}
	}

	/**
	 * Drags without a started interaction return null and change nothing.
	 */
	private WindowValue mouseDragged(final int x, final int y, final boolean littleStep, final boolean absoluteWindowing, final View v) {
		if (winStarted) {
			return mWindow(x, y, littleStep, absoluteWindowing);
		}
		return null;
	}

	/**
	 * Release computes a final value only if windowing started, but always clears the flag and
	 * notifies the end.
	 */
	private WindowValue mouseReleased(final int x, final int y, final boolean littleStep, final boolean absoluteWindowing, final View v) {
		WindowValue relativeWindowing = null;
		if (winStarted) {
			relativeWindowing = mWindow(x, y, littleStep, absoluteWindowing); // finish windowing
		}
		winStarted = false;

		onEndWindowing(v);
		return relativeWindowing;
	}

	/**
	 * Normalized update for subclasses, pushed into the transfer function.
	 */
	protected void updateWindow(final double c, final double w) {
		window.setNormalizedCenter(c);
		window.setNormalizedWidth(w);
		tf.setWindow(window);
	}

	public void setDataWindow(final double c, final double w) {
		setDataWindow(c, w, true);
	}

	/**
	 * Both window edges are converted from data to logical values separately, and center/width are
	 * rebuilt from them; a broadcast is sent as ACTION_END through the last stored view.
	 */
	public void setDataWindow(final double c, final double w, final boolean broadcast) {
		double lower = dataToLogical(c - (w / 2d));
		double upper = dataToLogical(c + (w / 2d));
		window.setCenter((upper + lower) / 2d);
		window.setWidth(upper - lower);
		tf.setWindow(window);

		if (broadcast) {
			broadcastWindowValue(TEvent.ACTION_END, view, null);
		}
	}

	private void onStartWindowing(final View v) {
		// Start is always reported to the view, but end only when no node ID is set.
		if (v != null) v.actionStarted(this);
	}

	private void onEndWindowing(final View v) {
		if (myNodeID == 0 && v != null) {
			v.actionFinished(this);
		}
	}

	/**
	 * Changes the reset target in logical units and keeps origtf's window in step.
	 */
	public void setDefaultWindowLevel(final IWindowValue window) {
		origWindowDef.setCenter(window.getWindowCenter());
		origWindowDef.setWidth(window.getWindowWidth());
		if (origtf != null) origtf.setWindow(origWindowDef);
	}

	/**
	 * Same as setDefaultWindowLevel but in data units.
	 */
	public void setDefaultDataWindowLevel(final IWindowValue window) {
		origWindowDef.setDataCenter(window.getWindowCenter());
		origWindowDef.setDataWidth(window.getWindowWidth());
		if (origtf != null) origtf.setWindow(origWindowDef);
	}

	/**
	 * Prefers a clone of the original transfer function; otherwise resets the GSTS, which must
	 * then exist, and copies the original window.
	 */
	private void resetLegacy() {
		if (origtf != null) {
			tf = origtf.getClone();
			window = tf.getWindowDef();
		}
		else {
			// No original transfer function: reset the GSTS and restore the original window
			tf.getGSTS().reset(null);
			window = new WindowDef(origWindowDef);
		}
	}

	public void reset(ILUTContainer lutc) {
		// Segmented palette color LUTs ignore the container and always reset the legacy way.
		if (origtf instanceof SegmentedPaletteColorLUT) {
			lutc = null;
		}

		if (lutc != null) {

			// Missing rescale values default to intercept 0 and slope 1.
			double intercept = 0;
			double slope = 1;
			if (lutc.getModalityLUT() != null) {
				if (lutc.getModalityLUT().getRescaleIntercept() != null) intercept = lutc.getModalityLUT().getRescaleIntercept();
				if (lutc.getModalityLUT().getRescaleSlope() != null) slope = lutc.getModalityLUT().getRescaleSlope();
			}
			window.setIntercept(intercept);
			window.setSlope(slope);

			IVOILUT vLUT = lutc.getVOILUT();
			// A windowed VOI LUT in the container supplies center/width; otherwise the original
			// transfer function or window is restored.
			if (vLUT != null && vLUT.hasWindow()) {
				window.setCenter(vLUT.getWindowCenter());
				window.setWidth(vLUT.getWindowWidth());
			}
			else {
				resetLegacy();
			}
		}
		else {
			resetLegacy();
		}
		tf.setWindow(window);

		// Recover the user inversion
		GrayScaleTransformationSequence gsts = tf.getGSTS();
		if (gsts != null) gsts.setUserInversion(origInversion);

		// If the inversion still differs from the original one,
		// recover the original by sending a TEvent for inversion again
		if (tf.isInverted() != origInversion && tf instanceof GeneralWindowTransferFunction) {
			((GeneralWindowTransferFunction) tf).setInverted(origInversion);
			TEvent invertEvent = new TEvent();
			invertEvent.id = TEvent.EVENTID_VISUAL_INVERT;
			TEventDispatch.sendEvent(invertEvent, origInversion, TEventDispatch.REGISTERED_LISTENERS);
		}
	}

	// ////////////// Creation ////////////// //

	public static WindowHandlerBase getInstance(final IImageInformation ii) {
		// NM and PT images get the nuclear handler; all others get the default handler, replaced
		// by the VOI LUT handler when the GSTS has a VOI LUT.
		IImageInformation.ImageClass ic = ii.getImageClass();
		if (ic == IImageInformation.ImageClass.NM || ic == IImageInformation.ImageClass.PT) return new WindowHandlerNuk(ii);
		WindowHandler wh = new WindowHandler(ii);
		return checkVOILUTWindowing(wh);
	}

	public static WindowHandlerBase getInstance(final IImageInformation dio, final ILUTContainer lutc, final boolean inverse, final boolean signed,
	        final IRDCRenderer renderer) {
		IImageInformation.ImageClass ic = dio.getImageClass();
		RawDataContainer rdc = null;
		WindowHandlerBase wh;
		if (renderer != null) rdc = renderer.getRawDataContainer();
		if (ic == IImageInformation.ImageClass.NM || ic == IImageInformation.ImageClass.PT) wh = new WindowHandlerNuk(dio, lutc, inverse, signed, rdc);
		else {
			wh = new WindowHandler(dio, lutc, inverse, signed, rdc);
			wh = checkVOILUTWindowing((WindowHandler) wh);
		}
		return wh;
	}

	/**
	 * Requires a GSTS; wraps the handler only when that GSTS carries a VOI LUT.
	 */
	private static WindowHandlerBase checkVOILUTWindowing(final WindowHandler wh) {
		if (!wh.getGSTS().hasVOILUT()) return wh;
		return new WindowHandlerVOILUT(wh);
	}

	public static WindowHandlerBase getInstance(final WindowHandlerBase wh) {
		// Copies keep the source's subclass, checked as nuclear, then VOI LUT, then default.
		if (wh instanceof WindowHandlerNuk) return new WindowHandlerNuk(wh);
		if (wh instanceof WindowHandlerVOILUT) return new WindowHandlerVOILUT(wh);
		return new WindowHandler(wh);
	}
}
