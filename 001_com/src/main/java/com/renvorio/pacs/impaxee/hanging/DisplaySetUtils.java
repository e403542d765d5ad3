/*
 * Static helpers around display sets. They provide null-tolerant lookup of a display set's study
 * and study group, first-seen ordering of study UIDs or study group identifiers across a list of
 * display sets, lookup of the owning patient's container runtime, and a lazy view of the DICOM
 * attributes behind every frame. The study and study group lookups log and swallow exceptions and
 * return null, so callers only need a null check.
 */
package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.impaxee.splitsort.runtime.IDisplaySetContainerRuntime;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.util.TwoDArrayIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import org.apache.commons.collections4.IteratorUtils;
import org.dcm4che3.data.Attributes;

public class DisplaySetUtils {

    private final static ALogger log = ALogger.getLogger(DisplaySetUtils.class);

    private DisplaySetUtils() {
    }

    public static IStudyDataGroup getStudyDataGroup(IDisplaySet displaySet) {
        if(displaySet == null) {
            return null;
        }
        try {
            return displaySet.getStudyGroup();
        } catch (Exception e) {
            log.error("Could not determine StudyDataGroup object from display set.", e);
            return null;
        }
    }

    public static IStudyData getStudy(IDisplaySet displaySet) {
        if(displaySet == null) {
            return null;
        }
        try {
            return displaySet.getStudy();
        } catch (Exception e) {
            log.error("Could not determine StudyData object from display set.", e);
            return null;
        }
    }

    public static List<String> getStudyOrdering(final List<? extends IDisplaySet> displaySets) {
        return getTypeOrdering(displaySets, IDisplaySet::getStudyUID);
    }

    public static List<String> getStudyGroupOrdering(final List<? extends IDisplaySet> displaySets) {
        return getTypeOrdering(displaySets, displaySet -> displaySet.getStudyGroup().getIdentifier());
    }

    /**
     * Keeps each type once, in the order it first appears; the lastType check skips consecutive
     * repeats cheaply before the list scan. Example: types A, A, B, A, C give [A, B, C].
     */
    private static List<String> getTypeOrdering(final List<? extends IDisplaySet> displaySets, final Function<IDisplaySet, String> typeProvider) {
        final List<String> orderedTypes = new ArrayList<>();
        String lastType = "";

        for (final IDisplaySet displaySet : displaySets) {
            final String thisType = typeProvider.apply(displaySet);
            if (!lastType.equals(thisType) && !orderedTypes.contains(thisType)) {
                lastType = thisType;
                orderedTypes.add(lastType);
            }
        }

        return orderedTypes;
    }

    public static IDisplaySetContainerRuntime getDisplaySetContainerRuntime(final IDisplaySet displaySet) {
        // Goes from the study to its parent's key, then to the DataManager's patient
        // representation, then to its decomposition runtime. Returns null if any step is missing
        // or if the runtime is not a container runtime.
        final IStudyData study = getStudy(displaySet);
        if (study != null) {
            IPatientRepresentation prep = DataManager.getInstance().getPatientRepresentation(study.getParent().getKey());
            if (prep != null) {
                ISplitAndSortRuntime sasRuntime = prep.getDecompositionRuntime();
                if (sasRuntime instanceof IDisplaySetContainerRuntime) {
                    return (IDisplaySetContainerRuntime) sasRuntime;
                }
            }
        }
        return null;
    }

    public static Iterable<Attributes> getAttributes(final IDisplaySet displaySet) {
        // Nothing is read here; the frames are fetched each time iterator() is called.
        return new DisplaySetAttributesIterable(displaySet);
    }

    private static class DisplaySetAttributesIterable implements Iterable<Attributes> {

        private final IDisplaySet displaySet;

        DisplaySetAttributesIterable(final IDisplaySet displaySet) {
            this.displaySet = displaySet;
        }

        /**
         * Walks the 2D frame array through TwoDArrayIterator and maps each frame to its DICOM
         * object on demand. Every frame must be an IDataObject, or the cast fails during
         * iteration.
         */
        @Override
        public Iterator<Attributes> iterator() {
            // transforms an Iterator<IFrameObjectData> to an Iterator<Attributes>
            return IteratorUtils.transformedIterator(new TwoDArrayIterator<>(displaySet.getFrames()), frameObject -> ((IDataObject) frameObject).getDicomObject());
        }
    }
}
