package com.renvorio.pacs.listtext.print.mapper;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * What to print: the film boxes in order, the zoom ratio for true size printing and the settings
 * of the print managements.
 */
public class MapperFilmSession {

	private final List<MapperFilmBox> filmBoxes = new ArrayList<MapperFilmBox>();
	private final List<IMapperFilmSessionConfiguration> mapperConfigurations = new ArrayList<IMapperFilmSessionConfiguration>();
	/**
	 * null means no true-size zoom, which counts as 1.
	 */
	private Double zoomRatio;

	public MapperFilmSession() {
	}

	/**
	 * The live list.
	 */
	public List<MapperFilmBox> filmBoxes() {
		return filmBoxes;
	}

	/**
	 * The live list.
	 */
	public List<IMapperFilmSessionConfiguration> mapperConfigurations() {
		return mapperConfigurations;
	}

	/**
	 * The first configuration that is an instance of the class, or null.
	 */
	public IMapperFilmSessionConfiguration getMapperConfiguration(Class<? extends IMapperFilmSessionConfiguration> c) {
		// The first instance of the class wins; later ones of the same class are never returned.
		for (IMapperFilmSessionConfiguration mc : mapperConfigurations) {
			if (c.isInstance(mc))
				return mc;
		}
		return null;
	}

	/**
	 * Scale of true size printing; null means none (1).
	 */
	public Double getZoomRatio() {
		return zoomRatio;
	}

	public void setZoomRatio(Double zoomRatio) {
		this.zoomRatio = zoomRatio;
	}

	/**
	 * The objects of all image boxes, each once, in print order.
	 */
	public Collection<IObjectInfo> objects() {
		// An object shown in several boxes is listed once, at its first place: boxes showing A, B,
		// A give A, B.
		Collection<IObjectInfo> objects = new LinkedHashSet<IObjectInfo>();
		for (MapperFilmBox fb : filmBoxes) {
			for (MapperImageBox ib : fb.imageBoxes()) {
				if (ib.getObjectInfo() != null)
					objects.add(ib.getObjectInfo());
			}
		}
		return objects;
	}
}
