/*
 * Root of the mapping model: a default font plus an ordered list of paragraphs. The copy
 * constructor makes a deep copy by copying the font and each paragraph, and each paragraph in turn
 * copies its lines and word groups.
 */
package com.dordarex.config.mappingfonts.model;

import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.util.ArrayList;
import java.util.List;

public class MappingConfiguration extends AbstractIntermediateXMLElement {

    private Font font;

    private List<Paragraph> paragraphs;

    public MappingConfiguration() {
        paragraphs = new ArrayList<Paragraph>();
    }

    public MappingConfiguration(MappingConfiguration otherMappingConfiguration) {
        super();

        if (otherMappingConfiguration.getFont() != null) {
            this.font = new Font(otherMappingConfiguration.getFont());
        }
        paragraphs = new ArrayList<Paragraph>();
        for (Paragraph paragraph : otherMappingConfiguration.paragraphs) {
            paragraphs.add(new Paragraph(paragraph));
        }
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Paragraph getParagraph(int i) {
        // Returns null for indexes outside 0..size-1 instead of throwing, unlike setParagraph,
        // which fails on such indexes.
        return i < paragraphs.size() && i >= 0 ? paragraphs.get(i) : null;
    }

    public void setParagraph(int i, Paragraph paragraph) {
        paragraphs.set(i, paragraph);
    }

    public Paragraph[] getParagraphs() {
        // Each call copies the list into a new array, but the Paragraph objects themselves are
        // shared.
        return paragraphs.toArray(new Paragraph[paragraphs.size()]);
    }

    public void addParagraph(Paragraph paragraph) {
        paragraphs.add(paragraph);
    }
}
