/*
 * Contract for producing an image by render(), then exposing it and its dataset.
 */
package com.renvorio.pacs.listtext.dicomobject.presentation.rendering;

import java.awt.Image;

import org.dcm4che3.data.Attributes;

/**
 * Interface for a rendering class
 */

public interface IRenderer {
	void render();
	
	Image getRenderedImage();
	
	Attributes getDataset();
}
