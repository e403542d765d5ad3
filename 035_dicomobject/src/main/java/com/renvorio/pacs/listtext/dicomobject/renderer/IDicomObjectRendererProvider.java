package com.renvorio.pacs.listtext.dicomobject.renderer;

import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;

import org.dcm4che3.data.Attributes;

/**
 * Makes renderers; contributed through the extension point {@link #EXTENSION_POINT}.
 */
public interface IDicomObjectRendererProvider {

	public static final String EXTENSION_POINT = "com.renvorio.pacs.listtext.dicomobject.renderer.DicomObjectRendererProvider";

	/**
	 * @param frameNumber 0-based frame of the object.
	 * @param accelerationObject data the provider may reuse (for example the frame's object data),
	 *            or null.
	 */
	IDicomObjectRenderer createDicomObjectRenderer(Attributes dicomObject, IPixelDataFrame frame, int frameNumber,
			Object accelerationObject);
}
