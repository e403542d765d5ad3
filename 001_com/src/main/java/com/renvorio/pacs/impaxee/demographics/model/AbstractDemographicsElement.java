/*
 * Holds a demographics element's own font, its parent's font and the merged font computed from
 * both, and tells listeners when these change. The getters read only the merged font. Each setter
 * writes a changed value into both the merged font and the own font, then notifies font listeners
 * before definition-change listeners. remergeFonts rebuilds the merged font in place from the own
 * and parent fonts and notifies font listeners only.
 */
package com.renvorio.pacs.impaxee.demographics.model;

import com.renvorio.pacs.impaxee.utils.FontUtils;
import com.dordarex.config.mappingfonts.model.Font;
import com.dordarex.config.mappingfonts.model.enums.FontStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Basis-Klasse für Demographics-Elemente mit eigener, übergeordneter und
 * zusammengeführter Schrift
 */
abstract class AbstractDemographicsElement {

	/** Schrift für eigene EInträge */
	private Font levelFont;

	/** Schrift für übergeordneten EInträge */
	private Font parentFont;

	/** Schrift für diesenm plus sämtliche übergeordneten EInträge */
	private Font mergedFont;

	private List<IDemographicsFontListener> demographicsFontListeners = new ArrayList<>();

	private List<IDemographicsDefinitonChangeListener> demographicsDefinitonChangeListeners = new ArrayList<>();

	/** Entweder 4 oder 1 Quandrantansicht */
	private final boolean isQuadMapping;

	protected AbstractDemographicsElement(Font levelFont, Font parentFont, boolean isQuadMapping) {
		this.levelFont = levelFont;
		this.parentFont = parentFont;
		// levelFont may be null here; getLevelFont creates it through createLevelFont on the first
		// setter call.
		mergedFont = FontUtils.mergeFonts(levelFont, parentFont);
		this.isQuadMapping = isQuadMapping;
	}

	/**
	 * set font size
	 * 
	 * @param newSize
	 */
	public void setFontSize(Integer newSize) {
		Integer oldSize = mergedFont.getSize();
		// A change is null to a value, or a value to anything different, null included; null to
		// null is no change and sends no events.
		if (oldSize == null && newSize != null || oldSize != null && !oldSize.equals(newSize)) {
			mergedFont.setSize(newSize);
			getLevelFont().setSize(newSize);
			informListenersFontChanged();
			informListenersContentChanged();
		}
	}

	/**
	 * Set font color
	 * 
	 * @param color
	 */
	public void setFontColor(String color) {
		String oldColor = mergedFont.getColor();
		// Colors compare without case: setting "RED" over "red" stores nothing and notifies no
		// one.
		if (oldColor == null && color != null || oldColor != null && !oldColor.equalsIgnoreCase(color)) {
			mergedFont.setColor(color);
			getLevelFont().setColor(color);
			informListenersFontChanged();
			informListenersContentChanged();
		}
	}

	/**
	 * set font style
	 * 
	 * @param newStyle
	 */
	public void setFontStyle(FontStyle newStyle) {
		FontStyle oldStyle = mergedFont.getStyle();
		// Styles count as equal when their getType values match; clearing a style that is set
		// counts as a change.
		if (oldStyle == null && newStyle != null || oldStyle != null
				&& (newStyle == null || oldStyle.getType() != newStyle.getType())) {
			mergedFont.setStyle(newStyle);
			getLevelFont().setStyle(newStyle);
			informListenersFontChanged();
			informListenersContentChanged();
		}
	}

	public void setFontName(String newFontName) {
		String oldFontName = mergedFont.getName();
		// Names, like colors, compare without case.
		if (oldFontName == null && newFontName != null || oldFontName != null
				&& !oldFontName.equalsIgnoreCase(newFontName)) {
			mergedFont.setName(newFontName);
			getLevelFont().setName(newFontName);
			informListenersFontChanged();
			informListenersContentChanged();
		}
	}

	/**
	 * Register font listener
	 * 
	 * @param listener
	 *            not null
	 */
	public final void registerMappingFontListener(IDemographicsFontListener listener) {
		if (!demographicsFontListeners.contains(listener)) {
			demographicsFontListeners.add(listener);
		}
	}

	/**
	 * Inform listeners
	 */
	private void informListenersFontChanged() {
		for (IDemographicsFontListener listener : demographicsFontListeners)
			listener.fontChanged(this);
	}

	/**
	 * Inform listeners
	 */
	protected void informListenersContentChanged() {
		for (IDemographicsDefinitonChangeListener listener : demographicsDefinitonChangeListeners) {
			listener.mappingDefinitionChanged(this);
		}
	}

	/**
	 * remerge fonts
	 */
	protected void remergeFonts() {
		// Writes into the existing mergedFont instance instead of replacing it, so a reference
		// taken from getMergedFont stays current; content listeners are not told.
		FontUtils.mergeFonts(levelFont, parentFont, mergedFont);
		informListenersFontChanged();
	}

	public Integer getFontSize() {
		return mergedFont.getSize();
	}

	public String getFontColor() {
		return mergedFont.getColor();
	}

	public FontStyle getFontStyle() {
		return mergedFont.getStyle();
	}

	public String getFontName() {
		return mergedFont.getName();
	}

	protected Font getMergedFont() {
		return mergedFont;
	}

	private Font getLevelFont() {
		// Created once on demand, so setters never write into a null own font.
		if (levelFont == null) {
			levelFont = createLevelFont();
		}
		return levelFont;
	}

	protected abstract Font createLevelFont();

	public boolean isQuadMapping() {
		return isQuadMapping;
	}

	public void registerDemographicsDefinitonChangeListener(
			IDemographicsDefinitonChangeListener listener) {
		if (!demographicsDefinitonChangeListeners.contains(listener)) {
			demographicsDefinitonChangeListeners.add(listener);
		}
	}

	public void removeMappingFontListener(IDemographicsFontListener listener) {
		// Removal matches by equals, and a null listener is ignored.
		if (listener != null)
			demographicsFontListeners.remove(listener);
	}

	public void removeDemographicsDefinitonChangeListener(IDemographicsDefinitonChangeListener listener) {
		if (listener != null)
			demographicsDefinitonChangeListeners.remove(listener);
	}
}
