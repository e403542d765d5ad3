package com.renvorio.pacs.listtext.dicomobject.renderer;

import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.presentation.rendering.PresentationRenderContext;

/**
 * Renders one frame of a DICOM object, with a presentation state applied, into a render context.
 */
public interface IDicomObjectRenderer {

	int getWidth();

	int getHeight();

	int getBitsPerPixel();

	boolean isRGB();

	/**
	 * DicomObjectRendererUtils calls this before renderTo, and only when a state is given.
	 */
	void setPresentationState(IFramePresentationState fps);

	/**
	 * Each method reads the first array and writes the converted point into the second.
	 */
	void screenToImage(double[] screen, double[] image);

	void imageToScreen(double[] image, double[] screen);

	void renderTo(PresentationRenderContext prc);
}
