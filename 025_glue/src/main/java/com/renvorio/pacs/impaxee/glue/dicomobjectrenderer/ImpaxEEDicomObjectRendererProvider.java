/*
 * Factory hook that wraps every request in a new ImpaxEEDicomObjectRenderer.
 */
package com.renvorio.pacs.impaxee.glue.dicomobjectrenderer;

import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.listtext.dicomobject.renderer.IDicomObjectRenderer;
import com.renvorio.pacs.listtext.dicomobject.renderer.IDicomObjectRendererProvider;

import org.dcm4che3.data.Attributes;

public class ImpaxEEDicomObjectRendererProvider implements IDicomObjectRendererProvider {

	public ImpaxEEDicomObjectRendererProvider() {
	}

	@Override
	public IDicomObjectRenderer createDicomObjectRenderer(
			Attributes dicomObject, IPixelDataFrame frame, int frameNumber,
			Object accelerationObject) {
		// The acceleration object becomes the renderer's custom object, so passing
		// IFrameObjectData skips building the data hierarchy.
		return new ImpaxEEDicomObjectRenderer(dicomObject, frame, frameNumber, accelerationObject);
	}
}
