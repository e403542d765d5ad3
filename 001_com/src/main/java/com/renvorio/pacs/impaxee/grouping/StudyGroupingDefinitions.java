/*
 * Ordered list of study groups that maps to and from XML, serving both as the loaded configuration
 * and as the editable copy. loadFromConfig parses and validates the stored XML, saveToConfig
 * marshals the list back under the same configuration key, and the index operations back the
 * editing collection. Out-of-range indices are tolerated instead of raising exceptions.
 */
package com.renvorio.pacs.impaxee.grouping;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.config.ConfigUtils;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;
import com.dordarex.config.xml.minijaxb.MarshalException;
import com.dordarex.config.xml.minijaxb.XmlLoader;
import com.dordarex.config.xml.minijaxb.XmlSaver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class StudyGroupingDefinitions extends AbstractIntermediateXMLElement implements Iterable<StudyGroupingDefinition> {
	
	private static final ALogger LOGGER = ALogger.getLogger(StudyGroupingDefinitions.class);
	
	private final List<StudyGroupingDefinition> definitions;
	
	public StudyGroupingDefinitions() {
		this.definitions = new ArrayList<>();
	}
	
	StudyGroupingDefinitions(final StudyGroupingDefinitions toCopy) {
		this.definitions = new ArrayList<>(toCopy.definitions);
	}
	
	/**
	 * Returns null for any index outside 0..size-1, which moveGroup relies on to detect a bad
	 * source.
	 */
	public StudyGroupingDefinition getGroup(final int index) {
		if (index < 0 || index >= definitions.size()) {
			return null;
		}
		return definitions.get(index);
	}
	
	public void addGroup(final StudyGroupingDefinition newGroup) {
		definitions.add(newGroup);
	}
	
	/**
	 * An out-of-range index is silently ignored.
	 */
	void removeGroup(final int index) {
		if (index >= 0 && index < definitions.size()) {
			definitions.remove(index);
		}
	}
	
	/**
	 * Moves one group by indexChange positions, clamping the target into the list, and returns
	 * where it landed; a zero change or a bad source index returns sourceIndex unchanged.
	 */
	int moveGroup(final int sourceIndex, final int indexChange) {
		if (indexChange == 0) {
			return sourceIndex;
		}
		
		final StudyGroupingDefinition target = getGroup(sourceIndex);
		if (target == null) {
			return sourceIndex;
		}
		
		int targetIndex = sourceIndex + indexChange;
		
		if (targetIndex < 0) {
			targetIndex = 0;
		} else {
			final int elementCount = size();
			if (targetIndex >= elementCount) {
				targetIndex = elementCount - 1;
			}
		}
		
		// copy indices between targetIndex and sourceIndex one position
		final int step = indexChange < 0 ? -1 : 1;
		// Each slot from the source toward the target takes its neighbour's element, e.g.
		// [A,B,C,D] with moveGroup(0, 2) becomes [B,C,C,D] and then [B,C,A,D], returning 2;
		// moveGroup(3, -10) clamps to 0 and gives [D,A,B,C].
		for (int index = sourceIndex; index != targetIndex; index += step) {
			definitions.set(index, definitions.get(index + step));
		}
		
		definitions.set(targetIndex, target);
		return targetIndex;
	}
	
	void clear() {
		definitions.clear();
	}
	
	boolean isEmpty() {
		return definitions.isEmpty();
	}
	
	int size() {
		return definitions.size();
	}
	
	private String toXML() throws MarshalException, IOException {
		return new XmlSaver(this).toXmlString();
	}

	/**
	 * Any parse failure or invalid group is logged and replaced by an empty list, so one bad group
	 * discards every definition.
	 */
	static StudyGroupingDefinitions loadFromConfig() {
		try {
			return load(Config.impaxee.jvision.LOADING.StudyGrouping.groupingDefinitions.get());
		} catch (MarshalException | InvalidStudyGroupingDefinitionException e) {
			LOGGER.error("Loading study grouping definitions from config failed", e);
			return new StudyGroupingDefinitions();
		}
	}
	
	private static StudyGroupingDefinitions load(final String xmlDefinition) throws MarshalException, InvalidStudyGroupingDefinitionException {
		final StudyGroupingDefinitions result = (StudyGroupingDefinitions) new XmlLoader().load(xmlDefinition, StudyGroupingDefinitions.class);
		// Every group must have a name and at least one protocol code; the first group that fails
		// aborts the whole load.
		for (final StudyGroupingDefinition definition : result) {
			final String groupName = definition.getName();
			if (groupName == null) {
				throw new InvalidStudyGroupingDefinitionException("Not all study groups have a name defined");
			}
			if (CollectionUtils.isEmpty(definition.protocolCodesAsSet())) {
				throw new InvalidStudyGroupingDefinitionException("Study group '" + groupName + "' has no protocol codes defined");
			}
		}
		return result;
	}
	
	void saveToConfig() {
		try {
			// Writes at enterprise level; a marshalling or I/O failure is only logged, so callers
			// cannot tell that the save failed.
			ConfigUtils.getEnterpriseLevelConfiguration().setString(Config.impaxee.jvision.LOADING.StudyGrouping.groupingDefinitions.getKey(), toXML());
		} catch (MarshalException | IOException e) {
			LOGGER.error("Saving study grouping definitions to config failed", e);
		}
	}
	
	@Override
	public Iterator<StudyGroupingDefinition> iterator() {
		return definitions.iterator();
	}
	
	@Override
	public String toString() {
		return definitions.toString();
	}
	
	private static class InvalidStudyGroupingDefinitionException extends Exception {

		InvalidStudyGroupingDefinitionException(final String message) {
			super(message);
		}
	}
}
