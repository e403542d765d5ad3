/*
 * Builds a DateBox from a formatted date field in the center and a calendar button on the east,
 * with a DateChooser that the button shows in a PopupWindow. installUI creates the parts, then the
 * listeners, attaches them, copies the box's date and enabled state, and lays the parts out;
 * uninstallUI undoes layout, listeners and defaults. Three property listeners keep the box, field
 * and chooser in step. Before calling a setter on another part, each listener detaches that part's
 * listener and attaches it again afterwards, so a change is not echoed back. Integer and range
 * values pass only between box and field; the chooser receives only dates.
 */
package com.renvorio.pacs.listtext.swingx.controls.plaf.basic;

import com.renvorio.pacs.listtext.swingx.controls.DateBox;
import com.renvorio.pacs.listtext.swingx.controls.DateChooser;
import com.renvorio.pacs.listtext.swingx.controls.DateFormattedField;
import com.renvorio.pacs.listtext.swingx.controls.IDateValue;
import com.renvorio.pacs.listtext.swingx.controls.MyDateRange;
import com.renvorio.pacs.listtext.swingx.controls.PopupWindow;
import com.renvorio.pacs.listtext.swingx.controls.plaf.DateBoxUI;
import com.renvorio.pacs.listtext.swingx.icon.StandardIcon;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;

public class BasicDateBoxUI extends DateBoxUI {

	protected DateBox							dateBox		= null;

	protected DateFormattedField				dateField;
	protected DateChooser						dateChooser;
	protected JButton							arrowBtn;

	private DateFieldListener					dateFieldListener;
	private DateChooserListener					dateChooserListener;
	private DateBoxListener						dateBoxListener;
	private DateButtonListener					dateButtonListener;

	/**
	 * A new delegate is made for each component, since each instance holds that component and its
	 * parts.
	 */
	public static ComponentUI createUI(final JComponent c) {

		return new BasicDateBoxUI();
	}

	/**
	 * The parts must exist before the listeners are made and attached; initComponents runs after
	 * that, so any events its setters fire already reach the listeners.
	 */
	public void installUI(final JComponent c) {

		this.dateBox = (DateBox) c;

		installDefaults();
		createComponents();
		createListeners();

		installListeners();
		initComponents();
		installLayout();
	}

	public void uninstallUI(final JComponent c) {

		uninstallUI();
	}

	/**
	 * Undoes installUI in reverse and clears dateBox last, because the earlier steps still use it;
	 * the created parts themselves are kept.
	 */
	public void uninstallUI() {

		uninstallLayout();
		uninstallListeners();
		uninstallDefaults();

		this.dateBox = null;
	}

	protected void installDefaults() {

	}

	protected void uninstallDefaults() {

	}

	protected void createComponents() {

		this.arrowBtn = createDateButton();
		// Reads the flags from the box's value, so dateBox must already be set and its value
		// non-null.
		this.dateField = createDateFormattedField(this.dateBox.isDateFormatEnabled(),
			this.dateBox.isTimeFormatEnabled(),
			this.dateBox.getValue().isEmptyInputAllowed(),
			this.dateBox.getValue().isIntValueAllowed(),
			this.dateBox.getValue().isRangeValueAllowed());
		this.dateChooser = createDateChooser();
	}

	protected void createListeners() {

		this.dateBoxListener = new DateBoxListener();
		this.dateFieldListener = new DateFieldListener();
		this.dateChooserListener = new DateChooserListener();
		this.dateButtonListener = new DateButtonListener();
	}

	protected void installListeners() {

		this.dateBox.addPropertyChangeListener(this.dateBoxListener);
		this.dateField.addPropertyChangeListener(this.dateFieldListener);
		this.dateChooser.addPropertyChangeListener(this.dateChooserListener);
		this.arrowBtn.addActionListener(this.dateButtonListener);
	}

	protected void uninstallListeners() {

		this.dateBox.removePropertyChangeListener(this.dateBoxListener);
		this.dateField.removePropertyChangeListener(this.dateFieldListener);
		this.dateChooser.removePropertyChangeListener(this.dateChooserListener);
		this.arrowBtn.removeActionListener(this.dateButtonListener);
	}

	/**
	 * The field and the chooser start from the same box date; the enabled state is copied once
	 * here and is not tracked later by the listeners.
	 */
	protected void initComponents() {

		this.dateField.setDate(this.dateBox.getDate());
		this.dateChooser.setDate(this.dateBox.getDate());

		this.dateField.getRootAWTComponent().setEnabled(this.dateBox.isEnabled());
		this.arrowBtn.setEnabled(this.dateBox.isEnabled());
	}

	protected void installLayout() {

		this.dateBox.setLayout(new BorderLayout());
		this.dateBox.add(dateField.getRootAWTComponent(), BorderLayout.CENTER);
		this.dateBox.add(arrowBtn, BorderLayout.EAST);
	}

	/**
	 * Removes every child of the box, including any that were added outside this delegate.
	 */
	protected void uninstallLayout() {

		this.dateBox.removeAll();
	}

	@Override
	public JComponent getEditorComponent() {

		return this.dateField.getRootAWTComponent();
	}

	protected JButton createDateButton() {

		final JButton btn = SwingUtilities2.createButton(null, null, StandardIcon.CALENDAR.getLTAIcon(), null);
		final Dimension dim = btn.getPreferredSize();
		// Pins the preferred size to the value computed with the calendar icon, so
		// getPreferredSize returns that value from now on.
		btn.setPreferredSize(dim);

		return btn;
	}

	protected DateFormattedField createDateFormattedField(boolean formatDate,
			boolean formatTime,
			boolean allowEmptyInput,
			boolean allowIntInput,
			boolean allowRangeInput) {

		// Starts the field at the current time; initComponents then sets the box's date.
		return new DateFormattedField(new Date(),
			formatDate,
			formatTime,
			allowEmptyInput,
			allowIntInput,
			allowRangeInput);
	}

	protected DateChooser createDateChooser() {

		return new DateChooser();
	}

	/**
	 * Pushes value changes from the box into the field, and plain dates into the chooser as well,
	 * detaching each target's listener around its setter so the update does not come back to the
	 * box; background changes are copied to the field.
	 */
	private class DateBoxListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent e) {

			if ("VALUE_CHANGED".equals(e.getPropertyName())) {

				final Object newValue = e.getNewValue();

				// stop propagation!
				BasicDateBoxUI.this.dateField.removePropertyChangeListener(BasicDateBoxUI.this.dateFieldListener);

				// The value's class picks the setter: Integer and MyDateRange go to the field
				// only, and anything else, including null, is cast to Date.
				if (newValue instanceof Integer) {
					// update int value of dateField
					BasicDateBoxUI.this.dateField.setIntValue((Integer) newValue);
				} else if (newValue instanceof MyDateRange) {
					// update date range of dateField
					BasicDateBoxUI.this.dateField.setRangeValue((MyDateRange) newValue);
				} else {
					// update date of dateField
					BasicDateBoxUI.this.dateField.setDate((Date) newValue);

					// stop propagation!
					BasicDateBoxUI.this.dateChooser.removePropertyChangeListener(BasicDateBoxUI.this.dateChooserListener);

					// update date of dateChooser
					BasicDateBoxUI.this.dateChooser.setDate((Date) newValue);

					// start propagation!
					BasicDateBoxUI.this.dateChooser.addPropertyChangeListener(BasicDateBoxUI.this.dateChooserListener);
				}

				// start progagation!
				BasicDateBoxUI.this.dateField.addPropertyChangeListener(BasicDateBoxUI.this.dateFieldListener);
			} else if ("background".equals(e.getPropertyName())) {

				BasicDateBoxUI.this.dateField.setBackground(BasicDateBoxUI.this.dateBox.getBackground());
			}
		}
	}

	/**
	 * Edits in the field flow to the box, and for DATE-typed fields also to the chooser; the box
	 * listener is detached around the box setter so the box does not write back into the field.
	 */
	private class DateFieldListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent e) {

			if ("VALUE_CHANGED".equals(e.getPropertyName())) {

				// stop propagation!
				BasicDateBoxUI.this.dateBox.removePropertyChangeListener(BasicDateBoxUI.this.dateBoxListener);

				// The branch follows the field's type, not the value's class, so each cast assumes
				// the two match, for example INTEGER with an Integer value.
				switch (BasicDateBoxUI.this.dateField.getType()) {
					case INTEGER:
						BasicDateBoxUI.this.dateBox.setIntValue((Integer) e.getNewValue());
						break;
					case RANGE:
						BasicDateBoxUI.this.dateBox.setRangeValue((MyDateRange) e.getNewValue());
						break;
					default:
						BasicDateBoxUI.this.dateBox.setDate((Date) e.getNewValue());
						break;
				}

				// start progagation!
				BasicDateBoxUI.this.dateBox.addPropertyChangeListener(BasicDateBoxUI.this.dateBoxListener);

				if (BasicDateBoxUI.this.dateField.getType() == IDateValue.Types.DATE) {

					// stop propagation!
					BasicDateBoxUI.this.dateChooser
							.removePropertyChangeListener(BasicDateBoxUI.this.dateChooserListener);

					BasicDateBoxUI.this.dateChooser.setDate((Date) e.getNewValue());

					// start propagation!
					BasicDateBoxUI.this.dateChooser.addPropertyChangeListener(BasicDateBoxUI.this.dateChooserListener);
				}
			} else if ("INPUT_CHANGED".equals(e.getPropertyName())) {

				final Object newValue = e.getNewValue();
				// Input values that are not strings reach the box as null.
				BasicDateBoxUI.this.dateBox.inputChanged(newValue instanceof String ? (String) newValue : null);
			}

		}
	}

	/**
	 * A date picked in the chooser is written to both the box and the field, each with its
	 * listener detached, so neither echoes back into the chooser or into the other.
	 */
	private class DateChooserListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent e) {

			if ("DATE_CHANGED".equals(e.getPropertyName())) {

				// stop propagation!
				BasicDateBoxUI.this.dateBox.removePropertyChangeListener(BasicDateBoxUI.this.dateBoxListener);

				BasicDateBoxUI.this.dateBox.setDate((Date) e.getNewValue());

				// start progagation!
				BasicDateBoxUI.this.dateBox.addPropertyChangeListener(BasicDateBoxUI.this.dateBoxListener);

				// stop propagation!
				BasicDateBoxUI.this.dateField.removePropertyChangeListener(BasicDateBoxUI.this.dateFieldListener);

				BasicDateBoxUI.this.dateField.setDate((Date) e.getNewValue());

				// start progagation!
				BasicDateBoxUI.this.dateField.addPropertyChangeListener(BasicDateBoxUI.this.dateFieldListener);
			}
		}
	}

	/**
	 * Each click builds a new popup owned by the box's window and moves the shared chooser into
	 * it, since adding a component to a container removes it from its previous parent.
	 */
	private class DateButtonListener implements ActionListener {

		public void actionPerformed(ActionEvent aE) {

			// update UI
			BasicDateBoxUI.this.dateChooser.firePropertyChange("UPDATE_UI", false, true);

			// Create a popup window
			final PopupWindow popup = new PopupWindow(SwingUtilities.windowForComponent(BasicDateBoxUI.this.dateBox));
			// The popup sits right below the box, at its left edge and at its height, sized to the
			// chooser's preferred size and kept on screen; the default closing callback disposes
			// of it once the pointer has been outside it.
			popup.setAdjustPopupLocationToFitScreen(true);
			popup.getContentPane().add(BasicDateBoxUI.this.dateChooser);

			// Show date chooser
			popup.show(BasicDateBoxUI.this.dateBox,
				0,
				BasicDateBoxUI.this.dateBox.getHeight(),
				(int) BasicDateBoxUI.this.dateChooser.getPreferredSize().getWidth(),
				(int) BasicDateBoxUI.this.dateChooser.getPreferredSize().getHeight());
		}
	}
}
