/*
 * Wraps one Line and the paragraph that holds it, and exposes word-group edits. Each edit changes
 * the underlying Line first, then tells this line's listeners which index was involved, and then
 * reports a content change upward. Word-group wrappers created or added here report their own
 * changes back through this line.
 */
package com.renvorio.pacs.impaxee.demographics.model;

import com.dordarex.config.mappingfonts.model.Font;
import com.dordarex.config.mappingfonts.model.Line;
import com.dordarex.config.mappingfonts.model.Wordgroup;

public class DemographicsLine extends AbstractDemographicsContainerElement<IDemographicsLineListener> implements IDemographicsElementListener, IDemographicsDefinitonChangeListener {
	private Line line;
	private DemographicsParagraph parent;

	public DemographicsLine(Line line, DemographicsParagraph parent) {
		// The parent's merged font at construction time is the inherited font for this line.
		super(line.getFont(), parent.getMergedFont(), parent.isQuadMapping());
		this.line = line;
		setParent(parent);
	}

	/**
	 * Each call creates new wrapper objects, each registered with this line as a listener.
	 */
	public DemographicsWordGroup[] createMappingWordGroups() {
		DemographicsWordGroup[] result = new DemographicsWordGroup[line.wordgroupCount()];
		for (int i = 0; i < result.length; i++) {
			result[i] = new DemographicsWordGroup(line.getWordgroup(i), this);
			result[i].registerDemographicsDefinitonChangeListener(this);
		}
		return result;
	}
	public DemographicsParagraph getParent() {
		return parent;
	}

	/**
	 * Does nothing if the word group is not in this line. pos is read before removal, so listeners
	 * receive the index the group held.
	 */
	public void removeWordgroup(DemographicsWordGroup demographicsWordGroup) {
		int pos = line.indexOf(demographicsWordGroup.getWordgroup());
		if (pos >= 0) {
			demographicsWordGroup.removeDemographicsDefinitonChangeListener(this);
			line.removeWordgroup(demographicsWordGroup.getWordgroup());
			for (IDemographicsLineListener listener : mappingElementlisteners) {
				listener.wordGroupDeleted(pos);
			}
			informListenersContentChanged();
		}
	}

	/**
	 * The group's listener and parent are set before it is inserted at index, so it reports to
	 * this line from the start.
	 */
	public void addWordgroup(int index, DemographicsWordGroup demographicsWordGroup) {
		demographicsWordGroup.registerDemographicsDefinitonChangeListener(this);
		demographicsWordGroup.setParent(this);
		line.addWordgroup(index, demographicsWordGroup.getWordgroup());
		for (IDemographicsLineListener listener : mappingElementlisteners) {
			listener.wordGroupAdded(demographicsWordGroup, index);
		}
		informListenersContentChanged();
	}

	public int wordgroupCount() {
		return line.wordgroupCount();
	}

	Line getLine() {
		return line;
	}

	@Override
	public String toString() {
		return line.toString();
	}

	public int getIndexOf(DemographicsWordGroup demographicsWordGroup) {
		return line.indexOf(demographicsWordGroup.getWordgroup());
	}
	/**
	 * Swaps the two word groups in place; with equal indexes the line is unchanged but listeners
	 * are still notified.
	 */
	public void exchange(int currentIndex, int newIndex) {
		Wordgroup mappingWordGroup1 = line.getWordgroup(currentIndex);
		Wordgroup mappingWordGroup2 = line.getWordgroup(newIndex);
		line.setWordgroup(currentIndex, mappingWordGroup2);
		line.setWordgroup(newIndex, mappingWordGroup1);
		for (IDemographicsLineListener listener : mappingElementlisteners) {
			listener.wordGroupsExchanged(currentIndex, newIndex);
		}
		informListenersContentChanged();
	}
	/**
	 * Installs a new Font on the Line and returns it as this level's own font.
	 */
	@Override
	protected Font createLevelFont() {
		line.setFont(new Font());
		return line.getFont();
	}
	@Override
	public void mappingDefinitionChanged(Object sender) {
		informListenersContentChanged();
	}
	public void setParent(DemographicsParagraph parent) {
		this.parent = parent;
	}
}
