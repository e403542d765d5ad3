/*
 * Value-mapping properties backed by a renderer. The image information is taken from the renderer
 * once, at construction, while the modality LUT is read from its window handler on each call.
 */
package com.renvorio.pacs.impaxee.valuemapping;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.hap.pacs.data.valuemapping.InvalidValueMapping;
import com.dordarex.jvision.image.WindowHandlerBase;
import com.dordarex.jvision.renderer.IWindowableRenderer;

public class ValueMappingProperties extends AbstractValueMappingProperties {

	private final IWindowableRenderer renderer;

	/**
	 * Constructor.
	 *
	 * @param renderer the backing renderer to retrieve infos from
	 */
	public ValueMappingProperties(IWindowableRenderer renderer) {
		super(renderer.getImageInformation());
		this.renderer = renderer;
	}

	/**
	 * Falls back to the shared invalid mapping when the renderer has no window handler.
	 */
	public IValueMapping getModalityLUT() {
		WindowHandlerBase windowHandler = renderer.getWindowHandler();
		if (windowHandler == null) {
			return InvalidValueMapping.INSTANCE;
		}
		return windowHandler.getWindow();
	}

}
