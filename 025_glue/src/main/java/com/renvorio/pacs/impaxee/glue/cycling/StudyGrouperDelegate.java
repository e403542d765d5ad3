/*
 * Groups the studies of one load request first by the value of a configured DICOM tag, then by
 * procedure code definitions from a registry. getStudiesGroupedByTag sorts the requested studies
 * into ungroupable ones and candidate lists keyed by tag value. addOptionalGroupingCandidates then
 * appends other studies of the same patient from the source archive, but only to keys that already
 * exist. groupStudies turns each list into a named group where a definition matches, and into
 * single-study groups otherwise. Additional studies can help satisfy a definition but are never
 * returned on their own.
 */
package com.renvorio.pacs.impaxee.glue.cycling;

import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.impaxee.grouping.IStudyGroupingDefinition;
import com.renvorio.pacs.impaxee.grouping.IStudyGroupingDefinitionRegistry;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.renvorio.pacs.listtext.lta.grouping.IStudyGrouper;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.renvorio.pacs.listtext.lta.grouping.IWholePatientProvider;
import com.renvorio.pacs.listtext.lta.grouping.StudyGrouping;
import com.renvorio.pacs.listtext.lta.util.ProcedureCodeExtractor;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.dcm4che3.data.Attributes;

class StudyGrouperDelegate implements IStudyGrouper {

    private final static ALogger LOGGER = ALogger.getLogger( StudyGrouperDelegate.class );

    private final ProcedureCodeExtractor extractor;
    private final IStudyGroupingDefinitionRegistry registry;
    private final int groupingTag;
    private final boolean isEnabled;

    StudyGrouperDelegate( final ProcedureCodeExtractor extractor, final IStudyGroupingDefinitionRegistry registry,
                          final int groupingTag, final boolean isEnabled ) {
        this.extractor = extractor;
        this.registry = registry;
        this.groupingTag = groupingTag;
        // Grouping is off whenever the registry has no definitions, even if configuration enables
        // it.
        this.isEnabled = isEnabled && !registry.isEmpty();
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Splits {@code studiesToGroup} into several {@link IStudyInfoGroup}s. Studies sharing the value of {@link #groupingTag} are grouped if their
     * procedure codes match a configured {@link IStudyGroupingDefinition}; all other studies form single-study groups. Additional studies of the same
     * patient at the source archive sharing that value may join such a group, but never form a group on their own.
     *
     * @param studiesToGroup
     *         the studies to group
     * @param additionalStudiesProvider
     *         provides additional studies at the source archive
     *
     * @return the groups containing {@code studiesToGroup}, or {@code null} if grouping is disabled
     */
    @Override
    public List<IStudyInfoGroup> groupStudies( final List<IStudyInfo> studiesToGroup, final IWholePatientProvider additionalStudiesProvider ) {
        if (!isEnabled()) {
            return null;
        }
        GroupingClassification groupedLists = getStudiesGroupedByTag( studiesToGroup );
        addOptionalGroupingCandidates( studiesToGroup, additionalStudiesProvider, groupedLists );
        // Ungroupable studies come first in the result, one group each. The order of the tag-value
        // lists after them follows HashMap iteration and is not fixed.
        List<IStudyInfoGroup> studyInfoGroups = StudyGrouping.getInstance().createSingletonStudyGroups( groupedLists.getUngroupableStudies() );
        for (List<GroupingCandidate> ungroupedStudies : groupedLists.getGroupingCandidates()) {
            // Every list starts with a requested study, since optional candidates are only
            // appended to existing keys. A single-entry list is therefore always a requested
            // study.
            if (ungroupedStudies.size() == 1) {
                studyInfoGroups.add( IStudyInfoGroup.create( ungroupedStudies.get( 0 ).getStudyInfo() ) );
            } else {
                LOGGER.debug( "Searching matching study grouping definition for studies: {}", ungroupedStudies );
                IStudyInfoGroup groupedStudies = null;
                final Set<String> procedureCodeValuesInUngroupedStudies = ungroupedStudies.stream()
                                                                                          .map( candidate -> extractor.getProcedureCodeValue( candidate.getStudyInfo() ) )
                                                                                          .collect( Collectors.toSet() );
                for (final IStudyGroupingDefinition definition : registry.getDefinitions()) {
                    final Set<String> groupEntries = definition.protocolCodesAsSet();
                    final List<GroupingCandidate> groupedByProcedureCode = new ArrayList<>();
                    // A definition matches only if all its codes occur among the candidates. With
                    // definition codes {A, B} and candidates coded A, B and C, the A and B studies
                    // are grouped and C stays ungrouped; codes {A, D} would not match.
                    if (procedureCodeValuesInUngroupedStudies.containsAll( groupEntries )) {
                        for (final GroupingCandidate groupingCandidate : ungroupedStudies) {
                            String code = extractor.getProcedureCodeValue( groupingCandidate.getStudyInfo() );
                            if (code != null && groupEntries.contains( code )) {
                                groupedByProcedureCode.add( groupingCandidate );
                            }
                        }
                        // A lone matching study forms no group, so the next definition is tried.
                        // This can only happen for a single-code definition, since each code of a
                        // matched definition has at least one study.
                        if (groupedByProcedureCode.size() == 1) {
                            continue;
                        }
                        // A match made only of additional studies forms no group, yet the break
                        // below still ends the search, so later definitions are not tried for this
                        // list. An empty definition likewise matches, groups nothing and ends the
                        // search.
                        if (!groupedByProcedureCode.stream().allMatch( GroupingCandidate::isAdditionalStudy )) {
                            String groupName = definition.getName();
                            LOGGER.debug( "Group studies according to the configured group: {}", groupName );
                            groupedStudies = IStudyInfoGroup.create( groupName, groupedByProcedureCode.stream().map( GroupingCandidate::getStudyInfo )
                                                                                                      .collect( Collectors.toList() ) );
                            // Grouped studies are removed from the list so they are not emitted
                            // again as single groups below.
                            ungroupedStudies.removeIf( groupedByProcedureCode::contains );
                        }
                        // only one definition may match.
                        break;
                    }
                }
                if (groupedStudies != null) {
                    studyInfoGroups.add( groupedStudies );
                }
                // Remaining requested studies become single groups; remaining additional studies
                // are dropped.
                ungroupedStudies.stream().filter( candidate -> !candidate.isAdditionalStudy() ).forEach(
                        singleStudy -> studyInfoGroups.add( IStudyInfoGroup.create( singleStudy.getStudyInfo() ) ) );
            }
        }
        return studyInfoGroups;
    }

    private GroupingClassification getStudiesGroupedByTag( final List<IStudyInfo> studiesToGroup ) {
        // The guard skips the tag dictionary lookup when debug logging is off.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug( "Group studies by: " + TagDictionary.getInstance().getDicomTag( groupingTag ) );
        }
        GroupingClassification groupedLists = new GroupingClassification();
        for (IStudyInfo studyInfo : studiesToGroup) {
            final Attributes studyAttributes = studyInfo.getAttributes();
            // Session studies and studies with no value at the grouping tag never join a group.
            // The rest are keyed by the tag's string value, so studies with equal values share a
            // list.
            if (DicomUtils.isSessionStudy( studyInfo ) ||
                    !studyAttributes.containsValue( groupingTag )) {
                groupedLists.addUngroupableStudy( studyInfo );
                continue;
            }
            String currentID = studyAttributes.getString( groupingTag );
            groupedLists.addMandatoryGroupingCandidate( currentID, studyInfo );
        }
        return groupedLists;
    }

    private void addOptionalGroupingCandidates( final List<IStudyInfo> studiesToGroup,
                                                final IWholePatientProvider additionalStudiesProvider,
                                                final GroupingClassification resultContainer ) {
        // With no candidate list, no optional study could be added, so the archive query and its
        // wait of up to 20 seconds are skipped.
        if (!resultContainer.hasGroupingCandidates()) {
            return;
        }
        final Set<String> studyInstanceUIDsOfStudiesToGroup = studiesToGroup.stream().map( IStudyInfo::getStudyInstanceUID ).collect( Collectors.toSet() );
        final List<IStudyInfo> allStudies = findWholePatient( additionalStudiesProvider );
        for (IStudyInfo study : allStudies) {
            // Studies already in the request are skipped by Study Instance UID so they are not
            // added twice. Session studies are skipped, as in the mandatory pass.
            if (studyInstanceUIDsOfStudiesToGroup.contains( study.getStudyInstanceUID() ) ||
                    DicomUtils.isSessionStudy( study )) {
                continue;
            }
            // An archive study joins a list only when its tag value equals a key already present;
            // others are ignored.
            String currentID = study.getAttributes().getString( groupingTag );
            resultContainer.addOptionalGroupingCandidate( currentID, study );
        }
    }

    /**
     * Waits up to 20 seconds for the patient's studies at the source archive. A null provider, a
     * timeout or an interrupt yields an empty list, and on interrupt the thread's flag is set
     * again so callers can see it. Other exceptions propagate.
     */
    private List<IStudyInfo> findWholePatient( final IWholePatientProvider provider ) {
        try {
            if (provider != null) {
                return provider.findWholePatientAtSourceArchive( 20L, TimeUnit.SECONDS );
            }
        } catch (InterruptedException e) {
            LOGGER.warn( "Waiting for all studies of patient interrupted" );
            Thread.currentThread().interrupt();
        } catch (TimeoutException e) {
            LOGGER.warn( "Waiting for all studies of patient timed out" );
        }
        return Collections.<IStudyInfo>emptyList();
    }

    /**
     * Holds the two outcomes of classification: candidate lists keyed by grouping tag value, and
     * studies that may only form single-study groups. getGroupingCandidates returns the live
     * lists, which groupStudies edits in place.
     */
    private static class GroupingClassification {

        private final Map<String, List<GroupingCandidate>> groupingCandidates = new HashMap<>();
        private final List<IStudyInfo> ungroupableStudies = new ArrayList<>();

        GroupingClassification() {

        }

        boolean hasGroupingCandidates() {
            return !groupingCandidates.isEmpty();
        }

        Iterable<List<GroupingCandidate>> getGroupingCandidates() {
            return groupingCandidates.values();
        }

        List<IStudyInfo> getUngroupableStudies() {
            return ungroupableStudies;
        }

        void addMandatoryGroupingCandidate( final String currentID, final IStudyInfo study ) {
            groupingCandidates.computeIfAbsent( currentID, key -> new ArrayList<>() ).add( new GroupingCandidate( study ) );
        }

        void addOptionalGroupingCandidate( final String currentID, IStudyInfo study ) {
            if (groupingCandidates.containsKey( currentID )) {
                groupingCandidates.get( currentID ).add( new GroupingCandidate( study, true ) );
            }
        }

        void addUngroupableStudy( final IStudyInfo study ) {
            ungroupableStudies.add( study );
        }
    }

    /**
     * Wraps a study with a flag that tells whether it came from the archive query rather than the
     * request; the one-argument constructor leaves the flag false. Its toString yields the Study
     * Instance UID, which is what the debug log of a candidate list prints.
     */
    private static class GroupingCandidate {

        private IStudyInfo studyInfo;
        private boolean isAdditionalStudy;

        public GroupingCandidate( final IStudyInfo studyInfo ) {
            this.studyInfo = studyInfo;
        }

        public GroupingCandidate( final IStudyInfo studyInfo, final boolean isAdditionalStudy ) {
            this.studyInfo = studyInfo;
            this.isAdditionalStudy = isAdditionalStudy;
        }

        private boolean isAdditionalStudy() {
            return isAdditionalStudy;
        }

        private IStudyInfo getStudyInfo() {
            return studyInfo;
        }

        @Override
        public String toString() {
            return studyInfo.getStudyInstanceUID();
        }
    }
}
