/*
 * Chooses how a study is expanded to its objects. Large CT, MR or PT studies can go through an
 * external find cache when configuration enables it; everything else, and any cache failure, goes
 * through DataInfoUtilities. It also checks whether a held study still matches what its source
 * reports. The switch, the size threshold and the modality set are fixed when the class loads.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.filter.FilterHelper;
import com.renvorio.pacs.listtext.lta.filter.FilterUtilities;
import com.renvorio.pacs.listtext.lta.filter.IPersistantFilter;
import com.renvorio.pacs.listtext.lta.findcache.IFindCache;
import com.renvorio.pacs.listtext.lta.findcache.WadoRSFindCache;
import com.renvorio.pacs.logging.ALogger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.apache.commons.lang3.concurrent.ConcurrentInitializer;
import org.apache.commons.lang3.concurrent.LazyInitializer;
import org.dcm4che3.data.IDWithIssuer;
import org.dcm4che3.data.Tag;

public class PerformanceUtils {
    private static final ALogger LOGGER = ALogger.getLogger(PerformanceUtils.class);

    final private static boolean useExternalCache = ConfigurationProviderFactory.getConfig()
            .getBoolean("listtext.useExternalCache");
    final private static int MINIMUM_STUDY_SIZE_FOR_PREFETCHING = (int) ConfigurationProviderFactory.getConfig()
            .getLong("listtext.minimalCachingSize");
    final private static Set<String> MODALITIES_FOR_CACHING = new HashSet<>(Arrays.asList("CT", "MR", "PT"));

    /**
     * Built lazily on the first get and only once, even under concurrent calls, so no cache exists
     * until a qualifying study is expanded.
     */
    private static ConcurrentInitializer<IFindCache> findCache = new LazyInitializer<IFindCache>() {
        @Override
        protected IFindCache initialize() throws ConcurrentException {
            return new WadoRSFindCache();
        }
    };

    public static boolean isValid(IStudyInfo study) {
        // Re-queries the study's source synchronously by study UID. Any result other than exactly
        // one study counts as invalid.
        IPersistantFilter filter = FilterUtilities.getStudyForUID(study.getStudyUID());
        List<IStudyInfo> newStudies = DataInfoUtilities
                .getLevel(FilterHelper.performSyncSearch(filter, study.getSource()), IStudyInfo.class);

        if (newStudies.size() != 1) {
            return false;
        }

        return isValid(study, newStudies.get(0));
    }

    public static boolean isValid(IStudyInfo oldStudy, IStudyInfo newStudy) {
        // Instance counts must match exactly. Then at least one patient identifier, compared
        // together with its issuer, must be shared: old {A} against new {A, B} is valid. Two
        // studies without identifiers are not valid, because containsAny on empty sets is false.
        int oldCount = oldStudy.getInt(Tag.NumberOfStudyRelatedInstances);
        int newCount = newStudy.getInt(Tag.NumberOfStudyRelatedInstances);

        if (newCount != oldCount) {
            LOGGER.info("Mismatch on object count {} vs {}", oldCount, newCount);
            return false;
        }

        // also examine PIDs
        Set<IDWithIssuer> oldPids = IDWithIssuer.pidsOf(oldStudy.getTreeParent().getAttributes());
        Set<IDWithIssuer> newPids = IDWithIssuer.pidsOf(newStudy.getTreeParent().getAttributes());

        return CollectionUtils.containsAny(oldPids, newPids);
    }

    public static List<IObjectInfo> getObjectLevel(IStudyInfo study) {

        if (useExternalCache) {
            // A study counts as expanded when its first child already has its own children loaded;
            // such studies skip the cache.
            boolean alreadyExpanded = study.childrenAvailable()
                    && ((IDataInfo) study.children().get(0)).childrenAvailable();
            if (!alreadyExpanded) {
                final int instances = study.getInt(Tag.NumberOfStudyRelatedInstances);
                final int series = study.getInt(Tag.NumberOfStudyRelatedSeries);

                // Works on a copy, so retainAll does not narrow the study's own modality
                // collection.
                Set<String> modalities = new HashSet<>(study.getModalitiesInStudy());
                modalities.retainAll(MODALITIES_FOR_CACHING);

                // Prefetches only when three things hold: the instance count is strictly above the
                // threshold, the study has CT, MR or PT, and any loaded series match the series
                // count. With a threshold of 500, a CT study of 800 instances qualifies, but one
                // of exactly 500 does not.
                if (instances > MINIMUM_STUDY_SIZE_FOR_PREFETCHING
                        && !modalities.isEmpty()
                        && (!study.childrenAvailable() || series == study.children().size())) {
                    try {
                        List<IObjectInfo> objects = findCache.get().expandStudy(study);
                        // A null result, or any Throwable from the cache, falls through to the
                        // regular expansion below.
                        if (objects != null) {
                            return objects;
                        }

                    } catch (Throwable e) {
                        LOGGER.error("Find Cache problem", e);
                    }
                }
            }
        }

        return DataInfoUtilities.getObjectLevel(study);
    }
}
