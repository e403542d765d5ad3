/*
 * Exposes one window center and width pair as doubles.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

public interface IWindowValue {
	double getWindowCenter();

	double getWindowWidth();
}
