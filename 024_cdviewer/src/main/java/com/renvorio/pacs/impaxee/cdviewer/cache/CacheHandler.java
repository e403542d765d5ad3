/*
 * Serves the viewer's DICOM cache interface while keeping almost nothing. Pixel-data-info lookup
 * by instance and frame is handed to the shared NonPersistentCache. Dataset reads and
 * caching-state calls throw UnsupportedOperationException, while writes, removals and usage
 * registrations do nothing. The presence checks answer false, so callers see pixel info only for
 * frames registered directly in the NonPersistentCache.
 */
package com.renvorio.pacs.impaxee.cdviewer.cache;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.tools.IDisposable;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;

import org.dcm4che3.data.Attributes;

/**
 * Disable the cache.
 */
public class CacheHandler implements IDicomCache {

    /**
     * Resolved once per instance from the factory; the cast throws ClassCastException at
     * construction if the factory's cache is not a NonPersistentCache.
     */
    private NonPersistentCache  cache = (NonPersistentCache) DataCacheProviderFactory.getCache();

    @Override
    public Attributes getDataset(String studyInstanceUID, String instanceUID) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Attributes getDataset(CacheID datasetCacheID) {
        throw new UnsupportedOperationException();
    }

    @Override
    public IPixelDataInfo getPixelDataInfo(String studyUID, String instanceUID, int frame, Attributes description) {
        // Only this overload is served: the lookup ignores studyUID and description, keys on
        // instanceUID and frame, and returns null for frames never registered.
        return cache.getPixelDataInfo(studyUID, instanceUID, frame, description);
    }

    @Override
    public IPixelDataInfo getPixelDataInfo(String studyKey, String instanceUID, int frame, Attributes description,
            String defaultTransferSyntax) {
        // The overload with a default transfer syntax is not supported, unlike the four-argument
        // one above.
        throw new UnsupportedOperationException();
    }

    /**
     * Datasets handed in are dropped, so later has-checks still answer false.
     */
    @Override
    public void putDataset(String studyInstanceUID, String instanceUID, ByteArrayContainer datasetAsBytes,
            String transferSyntaxUID) {
    }

    @Override
    public void putDataset(String studyInstanceUID, String instanceUID, Attributes dataset) {
    }

    /**
     * No pixel data is stored, so callers receive null instead of a CacheID.
     */
    @Override
    public CacheID putPixelDataInfo(String studyInstanceUID, String instanceUID, int frame, ByteArrayContainer pixelData) {
        return null;
    }

    @Override
    public boolean hasInstance(String studyInstanceUID, String instanceUID, int numberOfFrames) {
        return false;
    }

    @Override
    public boolean hasInstance(String studyInstanceUID, String instanceUID) {
        return false;
    }

    @Override
    public boolean hasInstanceAndFrame(String studyInstanceUID, String instanceUID, int frameIndex) {
        return false;
    }

    @Override
    public boolean hasDataset(String studyKey, String instanceUID) {
        return false;
    }

    /**
     * Reports that metadata is not cached, which agrees with the dataset getters throwing.
     */
    @Override
    public boolean cachesMetadata() {
        return false;
    }

    /**
     * Usage tracking is a no-op in all four register and unregister overloads, so the IDisposable
     * arguments are neither held nor released here.
     */
    @Override
    public void registerStudyUsage(String studyKey, IDisposable disposable) {
    }

    @Override
    public void unregisterStudyUsage(String studyKey, IDisposable disposable) {
    }

    @Override
    public void registerStudyUsage(Map<String, WeakReference<IDisposable>> studyKeys) {
    }

    @Override
    public void unregisterStudyUsage(Map<String, WeakReference<IDisposable>> studyKeys) {
    }

    /**
     * With nothing stored, the current time is returned for any instance.
     */
    @Override
    public Date getCacheTimestamp(String instanceUID) {
        return new Date();
    }

    @Override
    public void removeDataset(String studyKey, String instanceUID) {
    }

    @Override
    public void removeInstance(String studyKey, String instanceUID, int frameNumber) {
    }

    @Override
    public IPixelDataInfo registerPixelData(String instanceUID, int frame, IPixelDataInfo pixelDataInfo) {
        throw new UnsupportedOperationException();
    }

    /**
     * Caching state can be neither read nor set; both calls throw.
     */
    @Override
    public StudyState getCachingState(String studyKey) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCachingState(String studyKey, StudyState state) {
        throw new UnsupportedOperationException();
    }

    /**
     * Size estimates and flushes are ignored because nothing is kept per study.
     */
    @Override
    public void setStudySizeEstimate(String studyKey, int numberOfItemsToCache) {
    }

    @Override
    public void flushStudy(String studyKey) {
    }

}
