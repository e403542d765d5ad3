/*
 * Converts study groups to and from session datasets, each holding an identifier, an optional
 * group name and the study instance UIDs. The factories build one from a stored dataset, from a
 * single UID or from a live group. toDataset writes the name into a private element and the UIDs
 * into the study instance UID element. toStudyGroup looks the UIDs up through the DataManager and
 * builds a singleton or multi-study group. Equality and hashing use the name and the UIDs, not the
 * identifier.
 */
package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.data.shared.data.DatasetSource;
import com.renvorio.pacs.data.shared.lw.IStudy;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.listtext.lta.grouping.IStudyGroup;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IStudyData;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Internal helper class that represents {@link IStudyGroup study groups} in 
 * stored datasets from the session-database
 */
public class StudyGroupSessionRepresentation implements DatasetSource {

	private static final ALogger LOGGER = ALogger.getLogger(StudyGroupSessionRepresentation.class);
	
	private final String identifier;
	private final String groupName;
	private final String[] studyInstanceUIDs;

	private StudyGroupSessionRepresentation(String identifier, String groupName, String[] studyInstanceUIDs) {
		this.identifier = identifier;
		this.groupName = groupName;
		this.studyInstanceUIDs = studyInstanceUIDs;
	}

	public static StudyGroupSessionRepresentation[] create(List<Attributes> datasets) {
		// Maps the datasets in list order, so the array has the same length and order as the list.
		return datasets.stream().map(StudyGroupSessionRepresentation::create).toArray(StudyGroupSessionRepresentation[]::new);
	}

	private static StudyGroupSessionRepresentation create(Attributes dataset) {
		String[] studyInstanceUIDs = dataset.getStrings(Tag.StudyInstanceUID);
		// The identifier is recomputed from the stored UIDs rather than read from the dataset, and
		// the name is null when the private element is absent.
		return new StudyGroupSessionRepresentation(IStudyGroup.compileStudyGroupIdentifier(studyInstanceUIDs), dataset.getString("DORDAREX", 0x00290064), studyInstanceUIDs);
	}

	public static StudyGroupSessionRepresentation create(String studyInstanceUID) {
		// The UID itself serves as the identifier, and there is no group name.
		return new StudyGroupSessionRepresentation(studyInstanceUID, null, new String[] { studyInstanceUID });
	}

	public static <T extends IStudy> StudyGroupSessionRepresentation create(IStudyGroup<T> group) {
		// Copies the group's identifier and name, and its studies' UIDs in the group's order.
		return new StudyGroupSessionRepresentation(group.getIdentifier(), group.getGroupName(), group.getStudies().stream().map(IStudy::getStudyInstanceUID).toArray(String[]::new));
	}

	public String getIdentifier() {
		return identifier;
	}

	public IStudyDataGroup toStudyGroup() {
		// A single UID gives a SingletonStudyDataGroup. Several UIDs give a StudyDataGroup, but
		// only if each one resolves: for example, three UIDs with one unknown leave two studies,
		// the sizes differ, and null is returned.
		if (studyInstanceUIDs.length == 1) {
			return createSingletonStudyGroup(studyInstanceUIDs[0]);
		} else {
			LOGGER.debug("Restoring session study group '{}'...", groupName);
			List<IStudyData> studies =
				Arrays.stream(studyInstanceUIDs)
					.map(StudyGroupSessionRepresentation::findStudyByStudyInstanceUID)
					.filter(Objects::nonNull)
					.collect(Collectors.toList());
			if (studyInstanceUIDs.length != studies.size()) {
				LOGGER.warn("Restoring session study group '{}' failed", groupName);
				return null;
			} else {
				return new StudyDataGroup(groupName, studies);
			}
		}
	}

	/**
	 * Returns null when the DataManager does not know the study; findStudyByStudyInstanceUID has
	 * already logged a warning in that case.
	 */
	private static IStudyDataGroup createSingletonStudyGroup(String studyInstanceUID) {
		IStudyData study = findStudyByStudyInstanceUID(studyInstanceUID);
		if (study == null) {
			return null;
		} else {
			return new SingletonStudyDataGroup(study);
		}
	}

	private static IStudyData findStudyByStudyInstanceUID(String studyInstanceUID) {
		IStudyData study = DataManager.getInstance().getStudyByStudyInstanceUID(studyInstanceUID);
		if (study == null) {
			LOGGER.warn("Study not found: {}", studyInstanceUID);
		}
		return study;
	}

	@Override
	public Attributes toDataset() {
		Attributes dataset = new Attributes();
		// The name element is written only when a name exists; create reads it back as null when
		// it is missing.
		if (groupName != null) {
			dataset.setString("DORDAREX", 0x00290064, VR.LO, groupName);
		}
		dataset.setString(Tag.StudyInstanceUID, VR.UI, studyInstanceUIDs);
		return dataset;
	}

	@Override
	public int hashCode() {
		// HashCodeBuilder hashes the array by its elements, which matches the element-wise,
		// order-sensitive Arrays.equals in equals. As a result, two representations with the same
		// name and UIDs in the same order are equal.
		return new HashCodeBuilder()
			.append(groupName)
			.append(studyInstanceUIDs)
			.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		} else {
			StudyGroupSessionRepresentation other = (StudyGroupSessionRepresentation) obj;
			return Objects.equals(groupName, other.groupName) && Arrays.equals(studyInstanceUIDs, other.studyInstanceUIDs);
		}
	}
	
	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
			.append("groupName", groupName)
			.append("studyInstanceUIDs", studyInstanceUIDs)
			.toString();
	}
}
