/*
 * Wraps a MappingConfiguration as the root of the demographics font and change-notification tree.
 * The constructor first adds any missing corner paragraphs: top-left always, and all four for quad
 * mapping. It then wraps each paragraph in a DemographicsParagraph that inherits this level's
 * merged font and is registered for font changes from here. Content changes reported by a
 * paragraph are forwarded to this object's own listeners.
 */
package com.renvorio.pacs.impaxee.demographics.model;

import com.dordarex.config.mappingfonts.model.Font;
import com.dordarex.config.mappingfonts.model.MappingConfiguration;
import com.dordarex.config.mappingfonts.model.Paragraph;
import com.dordarex.config.mappingfonts.model.enums.ParagraphLocation;

public class DemographicsDefinition extends AbstractDemographicsElement implements IDemographicsDefinitonChangeListener {

	private MappingConfiguration mappingConfiguration;
	private DemographicsParagraph[] demographicsParagraphs;

	public DemographicsDefinition(Font parentFont, MappingConfiguration mappingConfiguration, boolean isQuadMapping) {
		super(mappingConfiguration.getFont(), parentFont, isQuadMapping);
		this.mappingConfiguration = mappingConfiguration;
		ensureParagraphs(mappingConfiguration);
		// The wrapper array is built once here, so paragraphs added to the configuration later
		// have no wrapper in it.
		Paragraph[] paragraphs = mappingConfiguration.getParagraphs();
		demographicsParagraphs = new DemographicsParagraph[paragraphs.length];
		for (int i = 0; i < paragraphs.length; i++) {
			demographicsParagraphs[i] = new DemographicsParagraph(paragraphs[i], getMergedFont(), isQuadMapping);
			registerMappingFontListener(demographicsParagraphs[i]); // make sure to get notifications if font is changed
			demographicsParagraphs[i].registerDemographicsDefinitonChangeListener(this);// make sure to get notifications if content within paragraphs is changed
		}
	}

	/**
	 * When several paragraphs share a location, the last one is kept in the local variable;
	 * duplicates stay in the configuration. For example, a non-quad configuration with only a
	 * bottom-right paragraph gains a top-left one and keeps the bottom-right.
	 */
	private void ensureParagraphs(MappingConfiguration configuration) {
		Paragraph tLParagraph = null;
		Paragraph tRParagraph = null;
		Paragraph bLParagraph = null;
		Paragraph bRParagraph = null;

		for (Paragraph paragraph : configuration.getParagraphs()) {
			if (paragraph.getLocation() == ParagraphLocation.TOPLEFT) {
				tLParagraph = paragraph;
			} else if (paragraph.getLocation() == ParagraphLocation.TOPRIGHT) {
				tRParagraph = paragraph;
			} else if (paragraph.getLocation() == ParagraphLocation.BOTTOMLEFT) {
				bLParagraph = paragraph;
			} else if (paragraph.getLocation() == ParagraphLocation.BOTTOMRIGHT) {
				bRParagraph = paragraph;
			}
		}

		if (tLParagraph == null) {
			addParagraph(configuration, ParagraphLocation.TOPLEFT);
		}

		if (isQuadMapping()) {
			if (tRParagraph == null) {
				addParagraph(configuration, ParagraphLocation.TOPRIGHT);
			}
			if (bLParagraph == null) {
				addParagraph(configuration, ParagraphLocation.BOTTOMLEFT);
			}
			if (bRParagraph == null) {
				addParagraph(configuration, ParagraphLocation.BOTTOMRIGHT);
			}
		}
	}

	/**
	 * Adds an empty paragraph with only its location set.
	 */
	private void addParagraph(MappingConfiguration configuration, ParagraphLocation paragraphLocation) {
		Paragraph paragraph = new Paragraph();
		paragraph.setLocation(paragraphLocation);
		configuration.addParagraph(paragraph);
	}

	public void mappingFontChanged() {
		remergeFonts();
	}

	public MappingConfiguration getMappingConfiguration() {
		return mappingConfiguration;
	}

	public DemographicsParagraph[] getMappingParagraphs() {
		return demographicsParagraphs;
	}

	/**
	 * Installs a new Font on the configuration and returns it, giving this level its own font
	 * object to edit.
	 */
	@Override
	protected Font createLevelFont() {
		mappingConfiguration.setFont(new Font());
		return mappingConfiguration.getFont();
	}

	/**
	 * A change from any paragraph is passed up unchanged to this definition's listeners.
	 */
	@Override
	public void mappingDefinitionChanged(Object sender) {
		informListenersContentChanged();
	}
}
