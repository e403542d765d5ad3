package com.renvorio.pacs.listtext.print.mapper;

import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.renvorio.pacs.listtext.print.IDisplayFormat;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * One film box to print: its display format and one image box per place of the format's layout,
 * numbered from 1.
 */
public class MapperFilmBox {

	private final IDisplayFormat displayFormat;
	private final List<MapperImageBox> imageBoxes = new ArrayList<MapperImageBox>();
	/**
	 * Lookups take the first instance of a class, so a second configuration of the same class is
	 * never returned by getMapperConfiguration.
	 */
	private final List<IMapperFilmBoxConfiguration> mapperConfigurations = new ArrayList<IMapperFilmBoxConfiguration>();

	/**
	 * @param sizeMode how the images are fitted into their boxes
	 */
	public MapperFilmBox(IDisplayFormat displayFormat, PresentationSizeMode sizeMode) {
		this.displayFormat = displayFormat;
		// Without a display format or a layout there is exactly one image box. A four-box layout
		// gives boxes numbered 1 to 4.
		int n = displayFormat != null && displayFormat.getFilmBoxLayout() != null
				? displayFormat.getFilmBoxLayout().getNumberOfImageBoxes() : 1;
		for (int i = 1; i <= n; i++)
			imageBoxes.add(new MapperImageBox(i, sizeMode));
	}

	public IDisplayFormat getDisplayFormat() {
		return displayFormat;
	}

	/**
	 * The live list, in layout order.
	 */
	public List<MapperImageBox> imageBoxes() {
		return imageBoxes;
	}

	/**
	 * The live list.
	 */
	public List<IMapperFilmBoxConfiguration> mapperConfigurations() {
		return mapperConfigurations;
	}

	/**
	 * The first configuration that is an instance of the class, or null.
	 */
	public IMapperFilmBoxConfiguration getMapperConfiguration(Class<? extends IMapperFilmBoxConfiguration> c) {
		for (IMapperFilmBoxConfiguration mc : mapperConfigurations) {
			if (c.isInstance(mc))
				return mc;
		}
		return null;
	}

	/**
	 * Makes the renderers of all image boxes with content.
	 * 
	 * @param wait whether to wait until their data is loaded
	 */
	public void prepareRendering(boolean wait) {
		// Each image box skips itself when it is empty or already prepared. With wait, boxes load
		// one after another, each with its own timeout.
		for (MapperImageBox ib : imageBoxes)
			ib.prepareRendering(wait);
	}

	/**
	 * The evaluator of the first image box that has one, or null.
	 */
	public IDicomEvaluation getDicomEvaluation() {
		for (MapperImageBox ib : imageBoxes) {
			if (ib.getEvaluator() != null)
				return ib.getEvaluator();
		}
		return null;
	}

	/**
	 * The attributes of the first image box that has an object, or null.
	 */
	public Attributes getOneDicomObject() {
		for (MapperImageBox ib : imageBoxes) {
			// Empty boxes before the first filled one are skipped.
			if (ib.getObjectInfo() != null)
				return ib.getObjectInfo().getAttributes();
		}
		return null;
	}
}
