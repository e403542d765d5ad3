package com.renvorio.pacs.listtext.lta.priors;

import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.dcm4che3.data.Tag;

/**
 * The program's priors hook: priors are searched in the archive of the base study only, and a prior
 * group is relevant when it shares an imaging modality or a body part with the base group. Each
 * body part (Body Part Examined) is a group of its own.
 */
public class DefaultPriorsHook extends AbstractPriorsHook {

	/** Document modalities (key objects, presentation states, reports) say nothing about relevancy. */
	private static final Set<String> DOCUMENT_MODALITIES = new LinkedHashSet<>(Arrays.asList("KO", "PR", "SR", "DOC"));

	public DefaultPriorsHook() {
		super();
	}

	/**
	 * The body parts of the study and of its series, upper case, each once.
	 */
	@Override
	public List<String> getBodyPartGroupNames(IStudyInfo study) {
		// The set keeps the first-seen order and drops repeats, so "CHEST" on the study and on two
		// of its series gives one entry.
		Set<String> groups = new LinkedHashSet<>();
		// A null study has no body parts: the result is an empty list.
		if (study == null)
			return new ArrayList<>(groups);
		groups.addAll(getBodyPartGroupNames(study.getAttributes().getString(Tag.BodyPartExamined, null)));
		// Series are read only when they are loaded; otherwise only the study's own Body Part
		// Examined counts.
		if (study.childrenAvailable() && study.getSeries() != null) {
			for (ISeriesInfo series : study.getSeries()) {
				groups.addAll(getBodyPartGroupNames(series.getAttributes().getString(Tag.BodyPartExamined, null)));
			}
		}
		return new ArrayList<>(groups);
	}

	@Override
	public List<String> getBodyPartGroupNames(String bodypart) {
		// A null or blank value gives no group. Otherwise the value is trimmed and upper-cased, so
		// " chest " becomes "CHEST".
		if (bodypart == null || bodypart.trim().isEmpty())
			return Collections.emptyList();
		return Collections.singletonList(bodypart.trim().toUpperCase(Locale.ENGLISH));
	}

	@Override
	protected boolean isSearchInAllNodes() {
		// false: priors are searched only in the archive of the base study, not in all nodes.
		return false;
	}

	@Override
	protected IDataInfoNode getAdditionalSearchNode() {
		return null;
	}

	/**
	 * Keeps the groups (in the given order) that share an imaging modality or a body part with the
	 * base group. A base group with neither makes every group relevant.
	 */
	@Override
	protected List<IStudyInfoGroup> getRelevantPriors(IStudyInfoGroup baseStudy, List<IStudyInfoGroup> groupedStudies) {
		Set<String> baseModalities = imagingModalities(baseStudy);
		Set<String> baseBodyParts = bodyParts(baseStudy);
		List<IStudyInfoGroup> relevant = new ArrayList<>();
		for (IStudyInfoGroup group : groupedStudies) {
			// A base group with no imaging modality and no body part keeps every group. An empty
			// input list always gives an empty result.
			if (baseModalities.isEmpty() && baseBodyParts.isEmpty()) {
				relevant.add(group);
				continue;
			}
			// One shared value is enough: base {CT} keeps a group with {MR, CT}, and base {HEAD}
			// keeps a group with {HEAD, NECK}.
			if (!Collections.disjoint(baseModalities, imagingModalities(group))
					|| !Collections.disjoint(baseBodyParts, bodyParts(group))) {
				relevant.add(group);
			}
		}
		return relevant;
	}

	private static Set<String> imagingModalities(IStudyInfoGroup group) {
		Set<String> modalities = new LinkedHashSet<>();
		List<String> all = new ArrayList<>();
		if (group.getModalitiesInStudy() != null)
			all.addAll(group.getModalitiesInStudy());
		// a study found by the whole-patient search may name its modalities on its series only
		for (IStudyInfo study : group.getStudies()) {
			if (study.childrenAvailable() && study.getSeries() != null) {
				for (ISeriesInfo series : study.getSeries())
					all.add(series.getAttributes().getString(Tag.Modality, null));
			}
		}
		// Values are upper-cased before the test, so "ko" is dropped as well as "KO". Series
		// without a Modality value are skipped.
		for (String m : all) {
			if (m != null && !DOCUMENT_MODALITIES.contains(m.toUpperCase(Locale.ENGLISH)))
				modalities.add(m.toUpperCase(Locale.ENGLISH));
		}
		return modalities;
	}

	/**
	 * Not static, because it goes through the overridable getBodyPartGroupNames, so a subclass's
	 * grouping applies here too.
	 */
	private Set<String> bodyParts(IStudyInfoGroup group) {
		Set<String> parts = new LinkedHashSet<>();
		for (IStudyInfo study : group.getStudies())
			parts.addAll(getBodyPartGroupNames(study));
		return parts;
	}
}
