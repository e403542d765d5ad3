/*
 * Holds one paragraph of the layout: a location, an optional font and an ordered list of lines.
 * Copying a paragraph keeps the same location value and copies the font. It also copies every line
 * through Line's copy constructor, which copies each of that line's word groups in turn.
 */
package com.dordarex.config.mappingfonts.model;

import com.dordarex.config.mappingfonts.model.enums.ParagraphLocation;
import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.util.ArrayList;
import java.util.List;

public class Paragraph extends AbstractIntermediateXMLElement {

    private ParagraphLocation location;

    private Font font;

    private final List<Line> lines;

    public Paragraph() {
        lines = new ArrayList<Line>();
    }

    public Paragraph(Paragraph otherParagraph) {
        super();

        this.location = otherParagraph.location;
        if (otherParagraph.font != null) {
            this.font = new Font(otherParagraph.font);
        }
        lines = new ArrayList<Line>();
        for (Line line : otherParagraph.lines) {
            lines.add(new Line(line));
        }
    }

    public ParagraphLocation getLocation() {
        return location;
    }

    public void setLocation(ParagraphLocation location) {
        this.location = location;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Line getLine(int i) {
        // Out-of-range indexes return null; setLine and addLine(int, Line) instead throw
        // IndexOutOfBoundsException, though addLine accepts size() to append at the end.
        return i < lines.size() && i >= 0 ? lines.get(i) : null;
    }

    public Line[] getLines() {
        return lines.toArray(new Line[lines.size()]);
    }

    public void setLine(int i, Line line) {
        lines.set(i, line);
    }

    public void addLine(Line line) {
        lines.add(line);
    }

    public void addLine(int i, Line line) {
        lines.add(i, line);
    }

    public void removeLine(Line line) {
        // Matches by equals and removes only the first such line; a line not in the list leaves it
        // unchanged.
        lines.remove(line);
    }

    public void clearLines() {
        lines.clear();
    }

    public int lineCount() {
        return lines.size();
    }

    public int indexOf(Line line) {
        // Returns -1 when the line is absent, using the same equals match as removeLine.
        return lines.indexOf(line);
    }

}
