/*
 * Holds the studies shown together as an optional base group, a list of relevant prior groups and
 * any other displayed studies, plus the active study found by key. The constructor merges these
 * into one key-ordered map: base studies first, then priors, then each remaining displayed study
 * whose key is not yet present. The map's values become the full collection, and the leftover
 * additions become the other studies. cloneAndCut rebuilds an equivalent instance from
 * series-level cut clones through the same constructor.
 */
package com.renvorio.pacs.impaxee.glue.cycling;

import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.cycling.IDisplayedStudies;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.renvorio.pacs.listtext.lta.util.IStudyList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Implementation of a {@link IDisplayedStudies}.
 * <p>
 * <em>Note:</em> Instances of this class are serializable.
 */
class DisplayedStudies implements IStudyList, IDisplayedStudies {

  private static final long serialVersionUID = 2L;

  private final IStudyInfo activeStudy;
  /**
   * Can be {@code null}.
   */
  private final IStudyInfoGroup baseStudy;
  /**
   * Can be {@code null}.
   */
  private final String firstBaseStudyKey;
  private final List<IStudyInfoGroup> relevantPriors;
  private final List<IStudyInfo> otherStudies;
  private final Collection<IStudyInfo> allStudies;

  /**
   * Insertion order decides the result: with base {A}, priors {B} and displayed [A, B, C], other
   * studies are [C] and all studies are [A, B, C] in that order. A prior reusing a base key
   * replaces the value but keeps its first position. The active study is null when its key is in
   * none of the three sources.
   */
  DisplayedStudies(String activeStudyKey, IStudyInfoGroup baseStudy,
      String firstBaseStudyKey, List<IStudyInfoGroup> relevantPriors,
      Collection<IStudyInfo> displayedStudies) {
    this.baseStudy = baseStudy;
    this.firstBaseStudyKey = firstBaseStudyKey;
    // Read-only view of the caller's list; the groups themselves are stored as given.
    this.relevantPriors = Collections.unmodifiableList(relevantPriors);

    Map<String, IStudyInfo> studiesByKeys = new LinkedHashMap<>(displayedStudies.size());
    if (baseStudy != null) {
      for (IStudyInfo study : baseStudy.getStudies()) {
        studiesByKeys.put(study.getKey(), study);
      }
    }
    for (IStudyInfoGroup prior : relevantPriors) {
      for (IStudyInfo study : prior.getStudies()) {
        studiesByKeys.put(study.getKey(), study);
      }
    }
    List<IStudyInfo> other = new ArrayList<>(displayedStudies.size());
    for (IStudyInfo study : displayedStudies) {
      if (!studiesByKeys.containsKey(study.getKey())) {
        studiesByKeys.put(study.getKey(), study);
        other.add(study);
      }
    }
    this.otherStudies = Collections.unmodifiableList(other);
    this.allStudies = Collections.unmodifiableCollection(studiesByKeys.values());
    this.activeStudy = studiesByKeys.get(activeStudyKey);
  }

  @Override
  public IPatientInfo getPatient() {
    // Patient comes from the first entry, which is the first base study when a base group exists;
    // null when nothing is displayed.
    if (allStudies.isEmpty()) {
      return null;
    }
    return allStudies.iterator().next().getPatient();
  }

  @Override
  public IStudyInfo getActiveStudy() {
    return activeStudy;
  }

  @Override
  public IStudyInfo getBaseStudy() {
    if (baseStudy == null || firstBaseStudyKey == null) {
      return null;
    }
    List<IStudyInfo> baseStudies = baseStudy.getStudies();
    if (baseStudies.isEmpty()) {
      return null;
    }
    // Picks the base study matching firstBaseStudyKey, falling back to the group's first study
    // when no key matches.
    return baseStudies.stream().filter(study -> firstBaseStudyKey.equals(study.getKey())).findAny()
        .orElse(baseStudies.get(0));
  }

  @Override
  public List<IStudyInfoGroup> getBaseStudies() {
    // At most one base group is ever reported.
    return baseStudy == null ? Collections.emptyList() : Collections.singletonList(baseStudy);
  }

  @Override
  public List<IStudyInfoGroup> getRelevantPriors() {
    return this.relevantPriors;
  }

  @Override
  public List<IStudyInfo> getOtherStudies() {
    return this.otherStudies;
  }

  @Override
  public Collection<IStudyInfo> getAllStudies() {
    return this.allStudies;
  }

  /**
   * Only the other studies go in as the displayed collection because base and priors are passed
   * separately; the constructor re-derives all studies and re-finds the active study by its key
   * among the cut clones.
   */
  DisplayedStudies cloneAndCut() {
    return new DisplayedStudies(
        activeStudy == null ? null : activeStudy.getKey(),
        baseStudy == null ? null : cloneAndCut(baseStudy),
        firstBaseStudyKey,
        relevantPriors.stream().map(this::cloneAndCut).collect(
            Collectors.toList()),
        cloneAndCut(otherStudies));
  }

  private IStudyInfoGroup cloneAndCut(IStudyInfoGroup study) {
    return IStudyInfoGroup.create(study.getGroupName(), cloneAndCut(study.getStudies()));
  }

  /**
   * Does a clone with cut of the given objects by using the {@linkplain DataInfoUtilities#cloneAndCutBelow(Collection) SERIES} level as the lowest
   * unit. The cut clones will be devoid of most heavy-weight properties ((possibly all) properties below the lowest level on more levels than the lowest
   * level).
   */
  private List<IStudyInfo> cloneAndCut(Collection<IStudyInfo> studies) {
    // Goes down to series level, clones with everything below series cut away, then climbs back to
    // the study level of those clones.
    List<ISeriesInfo> series = DataInfoUtilities.getLevel(studies, ISeriesInfo.class);
    return DataInfoUtilities.getLevel(DataInfoUtilities.cloneAndCutBelow(series), IStudyInfo.class);
  }
}
