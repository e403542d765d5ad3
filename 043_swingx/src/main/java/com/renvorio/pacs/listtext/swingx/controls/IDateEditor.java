package com.renvorio.pacs.listtext.swingx.controls;

import java.util.Date;

import javax.swing.JComponent;

/**
 * Contract for a date input control: it exposes the edited value and the Swing component that
 * hosts it.
 */
public interface IDateEditor {

	/**
	 * Gets the edited date.
	 * 
	 * @return the edited date. This may be null if empty inputs are allowed by
	 *         the settings.
	 */
	Date getDate();

	/**
	 * Sets the date to edit.
	 * 
	 * @param date
	 *            the date to edit.
	 */
	void setDate(Date date);

	/**
	 * Returns the component to add to a container; the editor itself need not be a component.
	 */
	JComponent getRootAWTComponent();
}
