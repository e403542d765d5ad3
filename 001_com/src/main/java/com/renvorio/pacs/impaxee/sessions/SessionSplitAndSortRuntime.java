/*
 * Keeps the ordered display sets of an open session, together with the study groups and study
 * instance UIDs they use. Groups can be seeded from a SessionStudyOrdering with
 * initializeStudyGroups, or created on demand by findOrCreateStudyGroupForStudyInstanceUID.
 * Display sets arrive singly from DATA_LOAD notifications or readDisplaySet, or in batches through
 * addDisplaySets, which replaces related display sets that have fewer frames and re-sorts the list
 * with CrossStudyDisplaySetComparator. removeStudyGroup undoes a group's entries in all three
 * collections and reports the removed display sets to DataManager. Study and group orderings are
 * derived from the current order of the display-set list.
 */
package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.pacs.data.shared.lw.IStudy;
import com.renvorio.pacs.data.shared.primitives.IntHashMap;
import com.renvorio.pacs.data.shared.primitives.IntHashSet;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.DisplaySetUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.impl.StudyGroupSessionRepresentation;
import com.renvorio.pacs.impaxee.splitsort.CrossStudyDisplaySetComparator;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeSet;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.renvorio.pacs.impaxee.splitsort.model.ISessionSplitAndSortRuntime;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.renvorio.pacs.impaxee.splitsort.runtime.AbstractSplitAndSortRuntime;
import com.dordarex.base.data.ISeriesData;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class SessionSplitAndSortRuntime extends AbstractSplitAndSortRuntime implements ISessionSplitAndSortRuntime {
    
    /**
     * Display sets in session order; addDisplaySets re-sorts it, while addDisplaySetImpl and
     * readDisplaySet append at the end without checking for duplicates.
     */
    private final List<ISessionDisplaySet> displaySets;
    
    /**
     * Groups keyed by getIdentifier; the LinkedHashMap keeps first-insertion order, so a later put
     * with the same identifier replaces the group but keeps its position, and lookups scan in that
     * order.
     */
    private final Map<String,IStudyDataGroup> usedStudyGroups;
    
    /**
     * Filled only by addDisplaySetImpl, so groups seeded through initializeStudyGroup add nothing
     * here; only removeStudyGroup takes entries out again.
     */
    private final Set<String> usedStudyInstanceUIDs;

    SessionSplitAndSortRuntime(IPatientRepresentation patientRepresentation) {
        super(patientRepresentation);
        this.usedStudyGroups = new LinkedHashMap<>();
        this.usedStudyInstanceUIDs = new HashSet<>();
        this.displaySets = new ArrayList<>();
    }
    
    @Override
    public void addDisplaySet(IDisplaySet displaySet, SplitAndSortChangeType type) {
        // Other change types are ignored; a display set that is not yet an ISessionDisplaySet is
        // captured before it is stored.
        if (type == SplitAndSortChangeType.DATA_LOAD) {
            addDisplaySetImpl(convertToSessionDisplaySet(displaySet));
        }
    }
    
    void initializeStudyGroups(SessionStudyOrdering studyOrdering) {
        // Groups are registered in the iteration order of studyOrdering, and that order is kept by
        // usedStudyGroups.
        for (StudyGroupSessionRepresentation studyGroupSessionRepresentation : studyOrdering) {
            initializeStudyGroup(studyGroupSessionRepresentation);
        }
    }
    
    private IStudyDataGroup initializeStudyGroup(StudyGroupSessionRepresentation studyGroupSessionRepresentation) {
        IStudyDataGroup group = studyGroupSessionRepresentation.toStudyGroup();
        // toStudyGroup may yield null, in which case nothing is registered and null goes back to
        // the caller.
        if (group != null) {
            this.usedStudyGroups.put(group.getIdentifier(), group);
        }
        return group;
    }

    @Override
    public IStudyDataGroup findOrCreateStudyGroupForStudyInstanceUID(String studyInstanceUID) {
        // An existing group wins; otherwise a single-study representation is built and registered,
        // and the result can still be null if toStudyGroup returns null.
        IStudyDataGroup group = findStudyGroupForStudyInstanceUID(studyInstanceUID);
        if (group == null) {
            group = initializeStudyGroup(StudyGroupSessionRepresentation.create(studyInstanceUID));
        }
        return group;
    }

    @Override
    public IStudyDataGroup findStudyGroupForStudyInstanceUID(String studyInstanceUID) {
        // Linear scan in insertion order; the first group that contains the UID is returned, or
        // null when none does.
        for (IStudyDataGroup group : getStudyGroups()) {
            if (group.containsStudyWithStudyInstanceUID(studyInstanceUID)) {
                return group;
            }
        }
        return null;
    }

    @Override
    public void splitAndSortSingleStudy(IStudyDataGroup baseGroup, SplitAndSort splitAndSort) {
    }
    
    @Override
    public SplitAndSortChangeSet addSeries(Collection<ISeriesData> seriesData) {
        return null;
    }

    IStudyDataGroup findStudyGroupByIdentifier(String groupIdentifier) {
        return this.usedStudyGroups.get(groupIdentifier);
    }
    
    Collection<IStudyDataGroup> getStudyGroups() {
        // Live view of the map values, so later registrations and removals show through it.
        return this.usedStudyGroups.values();
    }
    
    boolean hasStudyGroupWithIdentifier(String groupIdentifier) {
        return this.usedStudyGroups.containsKey(groupIdentifier);
    }
    
    boolean hasStudyWithStudyInstanceUID(String studyInstanceUID) {
        return this.usedStudyInstanceUIDs.contains(studyInstanceUID);
    }
    
    private void addDisplaySetImpl(ISessionDisplaySet displaySet) {
        IStudyDataGroup group = displaySet.getStudyGroup();
        // A display set without a group still has its study UID recorded and is still appended.
        if (group != null) {
            this.usedStudyGroups.put(group.getIdentifier(), group);
        }
        this.usedStudyInstanceUIDs.add(displaySet.getStudyUID());
        this.displaySets.add(displaySet);
    }

    @Override
    public ISessionDisplaySet getDisplaySetAt(int index) {
        // An out-of-range index yields null instead of throwing.
        if (index >= 0 && index < displaySets.size()) {
            return displaySets.get(index);
        } else {
            return null;
        }
    }

    @Override
    public ISessionDisplaySet getDisplaySetByID(int id) {
        // Linear search; the first display set with a matching getID wins.
        for (ISessionDisplaySet el : displaySets) {
            if (id == el.getID()) {
                return el;
            }
        }
        return null;
    }

    @Override
    public IDisplaySet getKeyImageDisplaySet(IStudyDataGroup studyDataGroup) {
        return null; // not supported when session is open
    }

    @Override
    public int getDisplaySetPosition(IDisplaySet displaySet) {
        // Uses equals through List.indexOf and returns -1 when the display set is absent.
        return displaySets.indexOf(displaySet);
    }

    @Override
    public int getDisplaySetCount() {
        return displaySets.size();
    }

    @Override
    public ISessionDisplaySet[] getDisplaySets() {
        // Returns a fresh array, so changes to it do not touch the list.
        return displaySets.toArray(new ISessionDisplaySet[displaySets.size()]);
    }

    @Override
    public Stream<ISessionDisplaySet> streamDisplaySets() {
        return displaySets.stream();
    }
    
    boolean addDisplaySetsOfNewStudies(IDisplaySet[] otherDS) {
        final List<IDisplaySet> newDisplaySets = new ArrayList<>();
        // Candidates without a group are dropped, as are those whose group identifier is already
        // registered here.
        for (IDisplaySet ds : otherDS) {
            IStudyDataGroup group = ds.getStudyGroup();
            if (group != null && !usedStudyGroups.containsKey(group.getIdentifier())) {
                newDisplaySets.add(ds);
            }
        }
        return addDisplaySets(newDisplaySets);
    }
    
    final boolean addDisplaySetsOfStudies(Set<String> studyInstanceUIDs, IDisplaySet[] allDisplaySets) {
        final List<IDisplaySet> newDisplaySets = new ArrayList<>();
        for (IDisplaySet displaySet : allDisplaySets) {
            // A candidate needs a non-null getOneObject and a study UID in the given set.
            if ((displaySet.getOneObject() != null) && studyInstanceUIDs.contains(displaySet.getStudyUID())) {
                newDisplaySets.add(displaySet);
            }
        }
        return addDisplaySets(newDisplaySets);
    }
    
    boolean addDisplaySets(List<IDisplaySet> newDisplaySets) {
        // IDs of the display sets present before this call; an empty candidate or one whose ID is
        // already present is skipped.
        final IntHashSet containedIDs = new IntHashSet(32);
        for (IDisplaySet containedDisplaySet : displaySets) {
            containedIDs.add(containedDisplaySet.getID());
        }
        final List<IDisplaySet> oldDisplaySets = new ArrayList<>(newDisplaySets.size());
        boolean isChanged = false;
        for (IDisplaySet newDisplaySet : newDisplaySets) {
            if (!newDisplaySet.isEmpty() && !containedIDs.contains(newDisplaySet.getID())) {
                // A candidate is added only if it has more frames than its related display sets
                // together. For example, related sets of 10 and 5 frames sum to 15, so a 15-frame
                // candidate is skipped, while a 16-frame one is added and both old sets are queued
                // for removal.
                List<IDisplaySet> relatedOldDisplaySets =
                        streamRelatedDisplaySets(newDisplaySet).collect(Collectors.toList());
                int oldTotalFrameCount = relatedOldDisplaySets.stream().mapToInt(IDisplaySet::getTotalFrameCount).sum();
                if (oldTotalFrameCount >= newDisplaySet.getTotalFrameCount()) {
                    continue;
                }
                oldDisplaySets.addAll(relatedOldDisplaySets);
                addDisplaySetImpl(convertToSessionDisplaySet(newDisplaySet));
                isChanged = true;
            }
        }
        // The replaced display sets are removed only after all candidates have been handled, using
        // equals through removeAll.
        if (!oldDisplaySets.isEmpty()) {
            displaySets.removeAll(oldDisplaySets);
        }
        // oldDisplaySets is only filled when a candidate is added, so the list is re-sorted
        // whenever it changed.
        if (isChanged) {
            Collections.sort(displaySets, new CrossStudyDisplaySetComparator());
        }
        return isChanged;
    }
    
    boolean removeDisplaySets(IDisplaySet... displaySetsToRemove) {
        // Matches by ID instead of by object identity, so any IDisplaySet with the ID of a
        // contained display set removes that stored instance; IDs not present are ignored.
        final IntHashMap<ISessionDisplaySet> containedDisplaySetsByID = new IntHashMap<>(displaySets.size());
        for (ISessionDisplaySet containedDisplaySet : displaySets) {
            containedDisplaySetsByID.put(containedDisplaySet.getID(), containedDisplaySet);
        }
        boolean isChanged = false;
        for (IDisplaySet displaySetToRemove : displaySetsToRemove) {
            ISessionDisplaySet sessionDisplaySet = containedDisplaySetsByID.get(displaySetToRemove.getID());
            if (sessionDisplaySet != null) {
                // Only the display-set list shrinks; usedStudyGroups and usedStudyInstanceUIDs
                // keep their entries.
                isChanged |= displaySets.remove(sessionDisplaySet);
            }
        }
        return isChanged;
    }

    @Override
    public void removeDisplaySet(IDisplaySet displaySet, SplitAndSortChangeType type) {
        // Removes only for INVALIDATION and matches with equals, unlike the ID matching in
        // removeDisplaySets.
        if (type == SplitAndSortChangeType.INVALIDATION) {
            displaySets.remove(displaySet);
        }
    }

    void readDisplaySet(DataInputStream in, Map<String,Session4DInfo> fourDBoundaries) throws IOException {
        // The display set is always read from the stream, but one that turns out empty is not
        // added.
        ISessionDisplaySet sessionDisplaySet = SessionDisplaySetFactory.read(in, this, fourDBoundaries);
        if (sessionDisplaySet.isNotEmpty()) {
            addDisplaySetImpl(sessionDisplaySet);
        }
    }
    
    void removeStudyGroup(IStudyDataGroup group) {
        // An unregistered group identifier makes this a no-op.
        if (usedStudyGroups.containsKey(group.getIdentifier())) {
            // Collects the UIDs of all studies in the group; every display set of those studies is
            // removed, whichever group it points to.
            Set<String> removedStudyInstanceUIDs =
                    group.getStudies().stream().map(IStudy::getStudyInstanceUID).collect(Collectors.toSet());
            usedStudyInstanceUIDs.removeAll(removedStudyInstanceUIDs);
            ArrayList<IDisplaySet> removedDisplaySets = new ArrayList<>();
            // Removal goes through the iterator so the list can shrink while it is being walked.
            Iterator<ISessionDisplaySet> iter = displaySets.iterator();
            while(iter.hasNext()) {
                IDisplaySet displaySet = iter.next();
                if (removedStudyInstanceUIDs.contains(displaySet.getStudyUID())) {
                    removedDisplaySets.add(displaySet);
                    iter.remove();
                }
            }
            // DataManager is told of the removed display sets as a MANUAL_REMOVAL, even when the
            // array is empty; the group entry itself is dropped only afterwards.
            DataManager.getInstance().removeDisplaySet(removedDisplaySets.toArray(new IDisplaySet[removedDisplaySets.size()]), SplitAndSortChangeType.MANUAL_REMOVAL, true, false);
            usedStudyGroups.remove(group.getIdentifier());
        }
    }

    @Override
    public List<String> getStudyOrdering() {
        // Derived from the current display-set order, not from usedStudyGroups.
        return DisplaySetUtils.getStudyOrdering(displaySets);
    }

    @Override
    public List<String> getStudyGroupOrdering() {
        return DisplaySetUtils.getStudyGroupOrdering(displaySets);
    }

    private ISessionDisplaySet convertToSessionDisplaySet(IDisplaySet displaySet) {
        ISessionDisplaySet sessionDisplaySet;
        // Session display sets pass through unchanged; any other display set is captured by the
        // factory and bound to this runtime.
        if (displaySet instanceof ISessionDisplaySet) {
            sessionDisplaySet = (ISessionDisplaySet)displaySet;
        } else {
            sessionDisplaySet = SessionDisplaySetFactory.capture(displaySet, this);
        }
        return sessionDisplaySet;
    }

}
