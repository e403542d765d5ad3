/*
 * Wraps one Paragraph, inheriting the font of its parent, and exposes adding, removing and
 * swapping lines. Each edit changes the Paragraph first, then notifies this paragraph's listeners
 * with the index involved, and then reports a content change upward. Line wrappers report their
 * own changes back through this paragraph, and font changes from above trigger a re-merge here.
 */
package com.renvorio.pacs.impaxee.demographics.model;

import com.dordarex.config.mappingfonts.model.Font;
import com.dordarex.config.mappingfonts.model.Line;
import com.dordarex.config.mappingfonts.model.Paragraph;

public class DemographicsParagraph extends AbstractDemographicsContainerElement<IDemographicsParagraphListener> implements IDemographicsFontListener, IDemographicsElementListener, IDemographicsDefinitonChangeListener {

	private Paragraph paragraph;

	public DemographicsParagraph(Paragraph paragraph, Font parentFont, boolean isQuadMapping) {
		super(paragraph.getFont(), parentFont, isQuadMapping);
		this.paragraph = paragraph;
	}

	public void addDemographicsLine(DemographicsLine newLine, int index) {
		// -1 means append; with three lines, index becomes 3.
		if (index == -1) { // insert at the end
			index = lineCount();
		}


		paragraph.addLine(index, newLine.getLine());
		newLine.setParent(this);
		newLine.registerDemographicsDefinitonChangeListener(this);
		for (IDemographicsParagraphListener listener : mappingElementlisteners) {
			listener.mappingLineAdded(newLine, index);
		}
		informListenersContentChanged();
	}

	public void exchange(int index1, int index2) {
		Line line1 = paragraph.getLine(index1);
		Line line2 = paragraph.getLine(index2);
		paragraph.setLine(index1, line2);
		paragraph.setLine(index2, line1);
		for (IDemographicsParagraphListener listener : mappingElementlisteners) {
			listener.mappingLinesExchanged(index1, index2);
		}
		informListenersContentChanged();
	}

	public int getIndexOf(DemographicsLine line) {
		return paragraph.indexOf(line.getLine());
	}

	public int lineCount() {
		return paragraph.lineCount();
	}

	/**
	 * index is read before removal, so listeners get the position the line held.
	 */
	public void removeLine(DemographicsLine demographicsLine) {
		demographicsLine.registerDemographicsDefinitonChangeListener(this);
		int index = paragraph.indexOf(demographicsLine.getLine());
		paragraph.removeLine(demographicsLine.getLine());
		for (IDemographicsParagraphListener listener : mappingElementlisteners) {
			listener.mappingLineDeleted(index);
		}
		informListenersContentChanged();
	}

	/**
	 * Each call creates new line wrappers, each registered with this paragraph as a listener.
	 */
	public DemographicsLine[] createMappingLines() {
		Line[] lines = paragraph.getLines();
		DemographicsLine[] result = new DemographicsLine[lines.length];
		for (int i = 0; i < lines.length; i++) {
			result[i] = new DemographicsLine(lines[i], this);
			result[i].registerDemographicsDefinitonChangeListener(this);
		}
		return result;
	}

	@Override
	public void fontChanged(Object sender) {
		remergeFonts();
	}
	/**
	 * Installs a new Font on the Paragraph and returns it as this level's own font.
	 */
	@Override
	protected Font createLevelFont() {
		paragraph.setFont(new Font());
		return paragraph.getFont();
	}

	@Override
	public void mappingDefinitionChanged(Object sender) {
		informListenersContentChanged();
	}
}
