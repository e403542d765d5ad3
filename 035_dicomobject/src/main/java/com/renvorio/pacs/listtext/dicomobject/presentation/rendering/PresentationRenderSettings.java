/*
 * Read-only flags telling a renderer which presentation steps to apply.
 */
package com.renvorio.pacs.listtext.dicomobject.presentation.rendering;

public interface PresentationRenderSettings {
	boolean applyGraphicAnnotations();
	boolean applyMapping();
	boolean applyOverlays();
	boolean applyShutter();
	boolean isDisplayedAreaMapping();
	boolean isLUTsOnly();
}
