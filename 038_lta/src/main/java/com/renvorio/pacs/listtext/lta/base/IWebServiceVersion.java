/*
 * Declares two yes-or-no checks of a version against minimum and recommended levels.
 */
package com.renvorio.pacs.listtext.lta.base;

public interface IWebServiceVersion {
	boolean isBelowMinimumVersion();
	boolean isBelowRecommendedVersion();
}
