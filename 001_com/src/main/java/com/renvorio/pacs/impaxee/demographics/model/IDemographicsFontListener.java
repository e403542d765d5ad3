/*
 * Callback for objects that react when a sender's font settings change.
 */
package com.renvorio.pacs.impaxee.demographics.model;

public interface IDemographicsFontListener {

	void fontChanged(Object sender);
}
