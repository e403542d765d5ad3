package com.dordarex.gui.controls.basic;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorProgressBar;

/**
 * Like a Swing JProgressBar, but with less options and a progress string showing the percentage.
 */
public class TProgressBar extends MultiMonitorProgressBar {
	protected int min = 0;
	protected int max = 100;
	protected int val = 0;
	/**
	 * Fraction of the range reached, from 0 to 1; both setters keep it in step with val.
	 */
	float t = 0f;
	String progressText = null;

	public TProgressBar() {
		super(0, 100);
		setVal(0);

		// Scale font for HiDPI
		ComponentFactory.instance.scaleFont(this);
	}

	/** To show/hide progress string (text with percentage). */
	public void setShowProgressText(boolean b) {
		setStringPainted(b);
		repaint();
	}

	public void setProgressText(String prText) {
		progressText = prText;
	}

	public float getFloatVal() {
		return t;
	}

	private String getValStr() {
		if (progressText == null)
			return Math.round(t * 100) + " %";
		else
			return progressText + " " + Math.round(t * 100) + " %";
	}

	/**
	 * Sets the current value. At the same time, the corresponding percentage value is updated.
	 */
	public void setVal(int v) {
		if (v < min)
			v = min;
		if (v > max)
			v = max;

		val = v;
		// Maps the clamped value onto 0..1, e.g. min 0, max 200, v 50 gives 0.25, shown as "25 %".
		// Equal min and max divide by zero.
		t = (float) (v - min) / (max - min);
		setValue(v);
		setString(getValStr());
		repaint();
	}

	/**
	 * Sets the percentage of progress. At the same time, the corresponding value is updated.
	 */
	public void setPercentage(float v) {
		if (v < 0f)
			v = 0f;
		if (v > 1f)
			v = 1f;

		t = v;
		// Inverse of setVal: min 10, max 110 and 0.333 give val 43.
		val = Math.round(min + (max - min) * t);
		setValue(val);
		setString(getValStr());
		repaint();
	}

	/** For *overwritten method* of Swing JProgressBar. */
	@Override
	public void setMaximum(int n) {
		// The local copy is kept in step so setVal and setPercentage clamp to the same range as
		// the Swing model.
		super.setMaximum(n);
		max = n;
	}

	/** For *overwritten method* of Swing JProgressBar. */
	@Override
	public void setMinimum(int n) {
		super.setMinimum(n);
		min = n;
	}

}
