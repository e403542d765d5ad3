/*
 * Builds per-file instance attributes from series attributes prepared in advance for each file.
 * Files that map to the same prepared Attributes object share one ActualSeries. That object splits
 * them into one real series per modality, each with its own series number and instance counter.
 * The series number counter is shared by every prepared series. provideAttributes is synchronized
 * because each call can change that counter and both levels of maps.
 */
package com.renvorio.pacs.data.dicomize.impl;

import com.renvorio.pacs.data.dicomize.IImportObject;
import com.renvorio.pacs.data.dicomize.ISeriesAttributesProvider;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.UIDUtils;

public class PreparedSeriesAttributesProvider implements ISeriesAttributesProvider {

    private final Map<IImportObject, Attributes> file2series;
    /**
     * Keys are matched by identity, so two prepared series with equal contents still become
     * separate series.
     */
    private final Map<Attributes, ActualSeries> preparedSeries2actualSeries = new IdentityHashMap<Attributes, ActualSeries>();

    /**
     * This counter grows across all prepared series and modalities in first-request order. For
     * example, two prepared series that each get CT then SR are numbered 1 to 4.
     */
    private int seriesNumber = 1;

    public PreparedSeriesAttributesProvider(Map<IImportObject, Attributes> file2series) {
        this.file2series = file2series;
    }

    @Override
    public synchronized Attributes provideAttributes(IImportObject file, String modality) {
        Attributes preparedSeries = this.file2series.get(file);
        if (preparedSeries == null) {
            throw new IllegalArgumentException("No prepared series attributes for file " + file.getName());
        }
        ActualSeries actualSeries = preparedSeries2actualSeries.get(preparedSeries);
        if (actualSeries == null) {
            preparedSeries2actualSeries.put(preparedSeries, actualSeries = new ActualSeries(preparedSeries));
        }
        return actualSeries.provideActualSeriesForModality(modality);
    }

    private class ActualSeries {

        private final Attributes preparedSeries;
        private final Map<String, Attributes> actualSeries = new HashMap<String, Attributes>();
        private final Map<String, Integer> instanceNumbers = new HashMap<String, Integer>();

        public ActualSeries(Attributes preparedSeries) {
            this.preparedSeries = preparedSeries;
        }

        public Attributes provideActualSeriesForModality(String modality) {
            Attributes attributes = this.actualSeries.get(modality);
            if (attributes == null) {
                // The prepared attributes are copied so the caller's prepared objects are not
                // modified.
                attributes = new Attributes(this.preparedSeries);
                attributes.setString(Tag.Modality, VR.CS, modality);
                attributes.setInt(Tag.SeriesNumber, VR.IS, new int[] {seriesNumber});
                seriesNumber++;
                // Only the first modality of a prepared series keeps a prepared Series Instance
                // UID. A later modality, or a first one without a UID, gets a fresh UID, so the
                // modalities of one prepared series do not share a UID.
                if (!actualSeries.isEmpty() || !attributes.contains(Tag.SeriesInstanceUID)) {
                    attributes.setString(Tag.SeriesInstanceUID, VR.UI, UIDUtils.createUID());
                }
                actualSeries.put(modality, attributes);
                instanceNumbers.put(modality, 0);
            }
            // Each call returns a new copy so callers cannot alter the cached template. Numbering
            // starts at 1 per modality, so the third SR file gets 3.
            Attributes newAttrs = new Attributes(attributes);
            int instanceNumber = instanceNumbers.get(modality) + 1;
            instanceNumbers.put(modality, instanceNumber);
            newAttrs.setInt(Tag.InstanceNumber, VR.IS, new int[] {instanceNumber});
            return newAttrs;
        }

    }
}
