/*
 * Adds to the font-aware demographics element base a list of typed element listeners that
 * subclasses can notify.
 */
package com.renvorio.pacs.impaxee.demographics.model;

import com.dordarex.config.mappingfonts.model.Font;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstrakte Basisklasse für Demographics-Elemente mit Element-Listenern
 */
public abstract class AbstractDemographicsContainerElement<T extends IDemographicsElementListener>
		extends AbstractDemographicsElement {

	protected List<T> mappingElementlisteners = new ArrayList<>();

	public AbstractDemographicsContainerElement(Font levelFont, Font parentFont,
			boolean isQuadMapping) {
		super(levelFont, parentFont, isQuadMapping);
	}

	public void registerMappingElementListener(T listener) {
		// A listener already present by equals is not added again, so each is held once, in
		// registration order.
		if (!mappingElementlisteners.contains(listener)) {
			mappingElementlisteners.add(listener);
		}
	}
}
