/*
 * Pairs a two-thumb slider with a lower and an upper spinner and keeps the three in step. Every
 * change from any of them arrives in stateChanged, which copies the new value into the other
 * widgets and then notifies this panel's own listeners. Each copy is made with this listener
 * briefly removed from its target, so it does not echo back. The bounds are read from the
 * spinners, not from the slider.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import com.renvorio.pacs.base.swing.IComponentFactory;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JIntervalSlider extends JPanel implements ChangeListener {

	private static final int LOWER_BOUND_INDEX = 0;
	private static final int UPPER_BOUND_INDEX = 1;

	private final JMultiThumbSlider slider;
	private final JSpinner lowerBoundSpinner;
	private final JSpinner upperBoundSpinner;
	private final List<ChangeListener> listeners;

	public JIntervalSlider(IComponentFactory componentFactory, int initialLowerBound, int initialUpperBound, int minimum,
			int maximum) {
		super(new BorderLayout());
		slider = new JMultiThumbSlider(componentFactory, minimum, maximum, initialLowerBound, initialUpperBound);
		lowerBoundSpinner = componentFactory.createSpinner(new SpinnerNumberModel(initialLowerBound, minimum, maximum,
				1));
		upperBoundSpinner = componentFactory.createSpinner(new SpinnerNumberModel(initialUpperBound, minimum, maximum,
				1));
		listeners = new ArrayList<ChangeListener>(2);

		slider.addChangeListener(this);
		lowerBoundSpinner.addChangeListener(this);
		upperBoundSpinner.addChangeListener(this);

		setOpaque(false);

		add(lowerBoundSpinner, BorderLayout.BEFORE_LINE_BEGINS);
		add(slider, BorderLayout.CENTER);
		add(upperBoundSpinner, BorderLayout.AFTER_LINE_ENDS);
	}

	/**
	 * Passes the opacity on to the slider so that panel and slider match.
	 */
	@Override
	public final void setOpaque(boolean isOpaque) {
		super.setOpaque(isOpaque);
		if (slider != null) { // called in super()
			slider.setOpaque(isOpaque);
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Spinner changes are pushed to the slider; any other source is the slider, whose two
		// thumb values are copied into the spinners.
		if (e.getSource() == lowerBoundSpinner) {
			stateChangedSpinner(LOWER_BOUND_INDEX, getLowerBound(), upperBoundSpinner);
		} else if (e.getSource() == upperBoundSpinner) {
			stateChangedSpinner(UPPER_BOUND_INDEX, getUpperBound(), lowerBoundSpinner);
		} else {
			setSpinnerValue(lowerBoundSpinner, slider.getModel().getValue(0));
			setSpinnerValue(upperBoundSpinner, slider.getModel().getValue(1));
		}

		fireStateChanged();
	}

	private void fireStateChanged() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : listeners) {
			l.stateChanged(e);
		}
	}

	private void stateChangedSpinner(int sliderIndex, int sliderValue, JSpinner otherSpinner) {
		// If the edit crosses the other bound, both thumbs and the other spinner move to the new
		// value, collapsing the interval: with lower 3 and upper 5, setting lower to 7 gives 7 and
		// 7.
		if (getLowerBound() > getUpperBound()) {
			IMultiThumbSliderModel m = slider.getModel();
			m.setValue(LOWER_BOUND_INDEX, sliderValue);
			m.setValue(UPPER_BOUND_INDEX, sliderValue);
			setSpinnerValue(otherSpinner, sliderValue);

		} else {
			setSliderValue(sliderIndex, sliderValue);
		}
	}

	private void setSliderValue(int index, int value) {
		// Detaching first keeps the model update from calling stateChanged again.
		slider.removeChangeListener(this);
		slider.getModel().setValue(index, value);
		slider.addChangeListener(this);
	}

	private void setSpinnerValue(JSpinner spinner, int value) {
		// The same detach and reattach as for the slider, here around the spinner's value change.
		spinner.removeChangeListener(this);
		spinner.setValue(value);
		spinner.addChangeListener(this);
	}

	public int getLowerBound() {
		return ((Integer) lowerBoundSpinner.getValue()).intValue();
	}

	public int getUpperBound() {
		return ((Integer) upperBoundSpinner.getValue()).intValue();
	}

	/**
	 * Updates all three widgets without echo and then fires exactly one change event; the model's
	 * setValues declares IllegalArgumentException.
	 */
	public void setValues(int lowerBound, int upperBound) {
		setSpinnerValue(lowerBoundSpinner, lowerBound);
		setSpinnerValue(upperBoundSpinner, upperBound);
		slider.removeChangeListener(this);
		slider.getModel().setValues(lowerBound, upperBound);
		slider.addChangeListener(this);

		fireStateChanged();
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		listeners.remove(l);
	}

}
