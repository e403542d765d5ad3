package com.dordarex.jvision.image;

import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.impaxee.gsts.GrayScaleTransformationSequence;
import com.renvorio.pacs.impaxee.gsts.ILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.VOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.VOILookupTable;
import com.renvorio.pacs.listtext.dicomobject.presentation.ILUTContainer;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.event.TEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The WindowHandlerVOILUT allows the use and manipulation of VOI Lookup Tables.
 * <p>
 * When an image is windowed with this window handler, a new VOI LUT is created
 * by taking the original VOI LUT and by sampling it between the selected minimum
 * and maximum values. These new values are set as actual VOI LUT.
 */
class WindowHandlerVOILUT extends WindowHandlerBase {

	/**
	 * Minimum and maximum values in the unscaled original VOI LUT.
	 */
	private int minValue, maxValue;

	/**
	 * The borders of the original VOI LUT, i.e. the first index after the
	 * leading run of minimum values and the last index before the trailing
	 * run of maximum values.
	 */
	private int minBorder, maxBorder;

	/**
	 * The length of the original VOI LUT.
	 */
	private int len;
	
	/**
	 * Creates a new window handler of this type. The window handler information
	 * is taken from an old window handler.
	 * 
	 * @param wh	a WindowHandlerBase instance that is used to get
	 * 				information shared by all window handlers.
	 */
	protected WindowHandlerVOILUT(WindowHandlerBase wh) {
		super(wh);

		// A previous VOI LUT handler already holds the detected borders, so they are copied
		// instead of scanning the LUT again. Any other handler needs a VOI LUT before init can
		// read its data.
		if (wh instanceof WindowHandlerVOILUT) {
			WindowHandlerVOILUT oldWh = (WindowHandlerVOILUT) wh;

			minBorder = oldWh.minBorder;
			maxBorder = oldWh.maxBorder;
			minValue = oldWh.minValue;
			maxValue = oldWh.maxValue;
			len = oldWh.len;
			// The window is rebuilt from the copied borders rather than taken from the old
			// handler.
			initWindow();
		}
		else if (wh.getGSTS().getVOILUT() != null) {
			init();
		}
	}

	/**
	 * Initializes the window settings from the detected borders of the VOI LUT.
	 */
	private void initWindow() {
		performRelativeWindowing = true; // WindowHandlerVOILUT operates with relative windowing values.
		// Integer division happens before the cast, so the midpoint index is truncated. With
		// minBorder 10 and maxBorder 245 over len 256, (255 / 2) = 127 gives a center of 127/256 ≈
		// 0.496.
		double center = (double) ((maxBorder + minBorder) / 2) / len;
		// The width counts both border entries, so borders 10 and 245 over len 256 give 236/256 ≈
		// 0.922.
		double width = (double) (maxBorder - minBorder + 1) / len;
		window.setNormalizedCenter(center);
		window.setNormalizedWidth(width);
	}

	/**
	 * Initializes this window handler. The initialization consists in detecting
	 * the minimum and maximum values in the VOI LUT, detecting the minimum and
	 * maximum boundaries in the VOI LUT and setting up an initial window.
	 */
	private void init() {
		detectBorders();
		initWindow();
	}

	/**
	 * Detects the borders in the current VOI LUT.
	 */
	private void detectBorders() {

		short[] data = getGSTS().getVOILUT().getData();

		// The LUT is treated as running from its first entry to its last, so the first entry is
		// taken as the minimum and the last as the maximum. This only holds for a monotonous LUT,
		// which canWindowVOILUT requires.
		minValue = data[0] & 0xFFFF; // signed to unsigned
		maxValue = data[data.length - 1] & 0xFFFF; // signed to unsigned
		minBorder = 0;
		maxBorder = data.length - 1;

		// minBorder ends on the last index of the leading run of values equal to the first entry.
		// For data {0,0,0,5,...} it becomes 2.
		for (int i = 0; i < data.length; i++) {
			int y = data[i] & 0xFFFF; // signed to unsigned
			if (minValue != y) {
				break;
			}
			minBorder = i;
		}

		// maxBorder ends on the first index of the trailing run of values equal to the last entry.
		// A constant LUT gives minBorder = len-1 and maxBorder = 0.
		for (int i = data.length - 1; i >= 0; i--) {
			int y = data[i] & 0xFFFF; // signed to unsigned
			if (maxValue != y) {
				break;
			}
			maxBorder = i;
		}
		len = data.length;
	}

	/**
	 * Returns a string with the current window levels. This string may be directly shown to
	 * the user.
	 * 
	 * @return	Displayable string describing window.
	 */
	@Override
	public String getWindowDescription() {
		if (WindowHandler.reverseValues) {
			return "WC = " + formatWindowValue(window.getWidth()) //$NON-NLS-1$
					+ " / " + formatWindowValue(window.getCenter()); //$NON-NLS-1$
		}
		else {
			return "CW = " + formatWindowValue(window.getCenter()) //$NON-NLS-1$
					+ " / " + formatWindowValue(window.getWidth()); //$NON-NLS-1$
		}
	}

	/**
	 * A non-monotonous VOI LUT may not be windowed this way.
	 * 
	 * @return	True if the active original VOI LUT is monotonous.
	 */
	@Override
	protected boolean canWindowVOILUT() {
		return getGSTS().getActiveOriginalVOILUT().isMonotoneous();
	}
	
	/**
	 * Performs the windowing by resampling the VOI LUT for the window
	 * derived from the mouse position.
	 * 
	 * @param	x Mouse position x coordinate.
	 * @param	y Mouse position y coordinate.
	 * @param	littleStep true if we want only little steps.
	 * @param	absoluteWindowing not used by this handler.
	 * 
	 * @return	A WindowValue with window scaling factors.
	 */
	@Override
	protected WindowValue mWindow(int x, int y, boolean littleStep, boolean absoluteWindowing) {
		WindowValue normalizedWindow = getNormalizedWindowFromMousePosition(x, y, littleStep);
		windowVOILUT(normalizedWindow.getWindowCenter(), normalizedWindow.getWindowWidth());
		// The returned value is relative to the original window, so handleBroadCastedWindowValue
		// can multiply it back onto origWindowDef.
		return new WindowValue(
				window.getNormalizedCenter() / origWindowDef.getNormalizedCenter(),
				window.getNormalizedWidth() / origWindowDef.getNormalizedWidth(),
				true);
	}

	/**
	 * Handles an incoming TEvent. For event id 64 the current VOI LUT is checked
	 * and used to initialize this window handler again.
	 * 
	 * @param e			The TEvent to handle.
	 * @param source	The source that sent the TEvent (may be null).
	 * @param position	Additional event information passed on to the base handler.
	 * @param layer		The view in the display which produced the TEvent.
	 * @return	The result of the base handler.
	 */
	@Override
	public boolean handleTEvent(TEvent e, Object source, int position, View layer) {

		boolean b = super.handleTEvent(e, source, position, layer);

		// Event 64 is what ApplyWindowPresetAction sends when a preset or VOI LUT is chosen.
		// Borders are detected again because the active LUT may have changed.
		if (e.id == TEvent.EVENTID_VISUAL_WINDOW_PRESET) {
			if (getGSTS().getVOILUT() != null)
				init();
		}
		return b;
	}

	/**
	 * Resets the window to a new window. A relative window is applied relative to the
	 * original window; an absolute window is handled by the base handler.
	 * 
	 * @param val	New window values.
	 */
	@Override
	protected void handleBroadCastedWindowValue(WindowValue val) {
		if (val.isRelative()) {
			windowVOILUT(origWindowDef.getNormalizedCenter() * val.getWindowCenter(),
					origWindowDef.getNormalizedWidth() * val.getWindowWidth());
		} else {
			super.handleBroadCastedWindowValue(val);
		}
	}

	/**
	 * Windows the VOI LUTs with the passed window values.
	 * 
	 * @param	center	Normalized center value.
	 * @param	width		Normalized width value.
	 */
	private void windowVOILUT(double center, double width) {

		GrayScaleTransformationSequence gsts = getGSTS();

		// With the VOI LUT disabled, only the window values are stored and no LUT is resampled.
		if (!gsts.isVOILUTEnabled()) {
			window.setNormalizedCenter(center);
			window.setNormalizedWidth(width);
			return;
		}

		short[] data = gsts.getActiveOriginalVOILUT().getData();
		short[] ndata = DataCacheProviderFactory.getMemoryPool().allocShorts(len);

		// The window is mapped from normalized units onto LUT indices. With center 0.5, width 0.25
		// and len 256 this gives lborder 96 and uborder 160.
		int lborder = (int)Math.round((center-width/2) * len);
		int uborder = (int)Math.round((center+width/2) * len);
		// nlen is taken before clamping, so the slope of the resampling stays that of the full
		// window even when it runs past the LUT ends.
		int nlen = uborder - lborder;

		// The unclamped lower border is kept so that indices inside the LUT still map to the right
		// place in the original LUT when the window starts below zero.
		int lborder1 = lborder;
		if (lborder<0) lborder=0;
		if (lborder>=len) lborder=len-1;
		if (uborder<0) uborder=0;
		if (uborder>=len) uborder=len-1;

		// Entries below the window keep the minimum and entries above it keep the maximum, just as
		// the original LUT's flat runs do.
		for (int i = 0; i < lborder; i++)
			ndata[i] = (short) minValue;

		for (int i = len-1; i > uborder; i--)
			ndata[i] = (short) maxValue;

		int olen = maxBorder - minBorder;
		for (int i = lborder; i <= uborder; i++) {

			try {
				// Index i is mapped linearly from the window onto the original span from minBorder
				// to maxBorder. For the example above, i = 128 gives j = 32/64 * olen + minBorder.
				float j = (float) (i - lborder1) / nlen * olen + minBorder;
				int intj = (int) j;

				// The nlen==0 check follows the division, so a zero-width window yields an
				// infinite or NaN j first. The intj checks then decide the entry before the
				// midpoint case is reached.
				if (intj < 0)
					ndata[i] = (short) minValue;

				else if (intj >= len - 1)
					ndata[i] = (short) maxValue;

				else if (nlen==0)
					ndata[i] = (short) ((minValue + maxValue) / 2);

				else
					// linear interpolation between neighbouring entries of the original LUT
					ndata[i] = (short) Math.round(
							(data[intj] & 0xFFFF) * (intj + 1 - j)
							+ (data[intj + 1] & 0xFFFF) * (j - intj));
			}

			catch (RuntimeException e) {log.info("EEE");}
		}

		// ndata is handed to the GSTS before being returned to the pool, so it must not be used
		// after free.
		gsts.windowVOILUT(ndata);

		window.setNormalizedCenter(center);
		window.setNormalizedWidth(width);
		DataCacheProviderFactory.getMemoryPool().free(ndata);
	}

	/**
	 * Creates the new VOI LUTs and window settings. Is used when saving
	 * presentation states.
	 * 
	 * @param	createAlways	Define if a VOILUT should be created; if false, null is returned.
	 * @return	A module containing the new VOI LUTs and the window settings.
	 */
	@Override
	public IVOILUT getVOILUTForPresentationState(boolean createAlways) {

		// Unless createAlways is set, this handler contributes no VOI LUT module.
		if (! createAlways) return null;
		GrayScaleTransformationSequence gsts = getGSTS();

		ILUT voiLUT = gsts.getVOILUT();
		if (voiLUT == null || voiLUT.getData() == null) {
			return null;
		}

		VOILUT vl = VOILUT.createEmpty();
		// The active LUT is stored first, followed by the original LUTs that are not the active
		// preset.
		vl.voiLookupTables().add(createVOILookupTable(voiLUT));

		// Add the original VOI LUTs which are not active
		for ( ILUT lut : gsts.getOriginalVOILUTs()) {
			if (!gsts.isWindowPresetActive(lut.getDescription())) {
				vl.voiLookupTables().add(createVOILookupTable(lut));
			}
		}

		// Add window level presets
		vl.setWindowLevelPresets(getWindowLevelPresetsForPresentationStateImpl());
		vl.setVoiLutFunction(gsts.getVOILUTFunction());
		return vl;
	}

	/**
	 * Creates a new VOILookupTable from an ILUT.
	 * 
	 * @param voiLUT	Input VOILUT
	 * @return	The lookup table with descriptor, little endian data and explanation.
	 */
	private VOILookupTable createVOILookupTable(ILUT voiLUT) {
		VOILookupTable table = new VOILookupTable();
		// Entry count, first mapped value from the source descriptor, and 16 bits per entry.
		short[] lutData = voiLUT.getData();
		int lutLen = lutData.length;
		table.setLUTDescriptor(new int[] { lutLen == 0 ? 0 : lutLen, voiLUT.getLUTDescriptor()[1], 16 });
		// The buffer is sized from the table's own data, so each LUT keeps its own length.
		ByteBuffer buffer = ByteBuffer.allocate(lutLen * 2);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		buffer.asShortBuffer().put(lutData);
		table.setLUTData(buffer.array());
		table.setLUTExplanation(voiLUT.getDescription());
		return table;
	}

	/**
	 * Sets the transfer function. Is not used by this handler.
	 * 
	 * @param	wtf WindowTransferFunction where the window handler can operate on.
	 */
	@Override
	public void setTransferFunction(WindowTransferFunction wtf) {
	}

	/**
	 * Resets this window handler, removing all modifications and returning VOI
	 * LUTs to their original state.
	 * <p>
	 * When image information is passed, a new transfer function is created from it.
	 * 
	 * @param lutc	the LUT container to reset to, or null
	 */
	@Override
	public void reset(ILUTContainer lutc) {

		// A null container resets the GSTS and detects the borders again from its VOI LUT.
		if ( lutc == null )
		{
			GrayScaleTransformationSequence gsts = getGSTS();
			gsts.reset( null );
			if (gsts.getVOILUT() != null)
				init();
		}
		else if (lutc instanceof IImageInformation) {
			IImageInformation imageInformation = (IImageInformation) lutc;
			tf = new WindowTransferFunction(lutc, imageInformation, imageInformation.isInverse(), imageInformation.isSigned(), null);
			// The window is taken from the new transfer function's GSTS, so later windowing acts
			// on that GSTS's WindowDef.
			window = tf.getGSTS().getWindowDef();
			if (getGSTS().getVOILUT() != null)
				init();
		}
		else {
			super.reset(lutc);
		}
	}
}
