package com.renvorio.pacs.data.shared.data.cache;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.tools.IDisposable;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Map;

import org.dcm4che3.data.Attributes;

/**
 * This class encapsulates a dicom cache containing the pixel and meta data from DICOM files.
 * 
 */
public interface IDicomCache {
	
	/**
	 * Caching state of a whole study, each with a fixed fraction reported by getPercentage.
	 */
	enum StudyState {
		/**
		 * The study cache is complete and the pixel data cache state will not change.
		 */
		COMPLETE(1),
		
		/**
		 * The study cache is complete and the pixel data cache state will not change.
		 * This state is set in light weight mode.
		 */
		LIGHTWEIGHT_COMPLETE(0.5),
		
		/**
		 * The study is still partially cached and the cache state may change.
		 */
		PARTIAL (0.5),
		
		/**
		 * The cache has no data.
		 */
		NOT(0);
		
		/**
		 * Fixed per constant: COMPLETE 1.0, LIGHTWEIGHT_COMPLETE and PARTIAL 0.5, NOT 0.0. The two
		 * 0.5 states cannot be told apart by this value alone.
		 */
		private final double percentage;
		
		private StudyState(double percentage) {
			this.percentage = percentage;
		}
		
		/**
		 * Returns the value given at declaration, not a rate computed for a study; PARTIAL reports
		 * 0.5 whatever size estimate was set.
		 */
		public double getPercentage() {
			return percentage;
		}
	}
	
	
    /** Extension point identifier (value = <code>com.renvorio.pacs.data.shared.DicomCache</code>). */
    String EXT_PT = "com.renvorio.pacs.data.shared.DicomCache";

    /**
     * Interface fields are implicitly public static final, and these are compile-time constants.
     * The compiler copies their values into every class that uses them, so a change also needs
     * those classes recompiled.
     */
    String DICOM_OBJECT_PREFIX = "D";

    byte MAGIC1 = 7;

    byte MAGIC2 = 66;

    char PIXELDATA_FRAME_SEPARATOR = 'F';

    /**
     * Check if this cache contains a dataset for the given study and instance
     * 
     * @param studyInstanceUID
     * @param sopInstanceUID
     */
    boolean hasInstance(String studyInstanceUID, String sopInstanceUID, int frame);
    
    /**
     * Check if this cache contains a dataset for the given study and instance
     * 
     * @param studyInstanceUID
     * @param sopInstanceUID
     * 
     */
    boolean hasInstance(String studyInstanceUID, String sopInstanceUID);

    /**
     * Check if this cache contains a pixeldata for the given study, instance and frame
     * 
     * @param studyInstanceUID
     * @param sopInstanceUID
     * @param frame
     */
    public boolean hasInstanceAndFrame(String studyInstanceUID, String sopInstanceUID, int frame);

    /**
     * Check if this cache contains a dicom dataset for the given study and instance
     * 
     * @param studyInstanceUID
     * @param sopInstanceUID
     * 
     */
    boolean hasDataset(String studyInstanceUID, String sopInstanceUID);
    

    /**
     * Retrieve the dataset for a given study and instance
     * 
     * @param studyInstanceUID
     * @param sopInstanceUID
     * 
     * @return the retrieved dataset or <code>null</code> if it does not exist
     */
    Attributes getDataset(String studyInstanceUID, String sopInstanceUID);
    

    /**
     * Retrieve the dataset for a given study and instance
     * 
     * @param id the id of the dataset
     * @return the retrieved dataset or <code>null</code> if it does not exist
     */
    Attributes getDataset(CacheID id);

    /**
     * Remove the dataset from this cache
     * 
     * @param studyInstanceUID
     * @param sopInstanceUID
     */
    void removeInstance(String studyInstanceUID, String sopInstanceUID, int frame);
    
    /**
     * Remove the dicom dataset from this cache. It will not remove any
     * pixeldata contained under the sopInstanceId
     * 
     * @param studyInstanceUID
     * @param sopInstanceUID
     */
    void removeDataset(String studyInstanceUID, String sopInstanceUID);

    /**
     * Retrieve the pixeldata for a given study and instance
     * 
     * @param studyInstanceUID
     * @param sopInstanceUID
     * @param frame
     * @param metaData
     * 
     * @return the retrieved pixeldata or <code>null</code> if it does not exist
     */
    IPixelDataInfo getPixelDataInfo(String studyInstanceUID, String sopInstanceUID, int frame, Attributes metaData);
    
    /**
     * Retrieve the pixeldata for a given study and instance
     * 
     * @param studyInstanceUID
     * @param sopInstanceUID
     * @param frame
     * @param metaData
     * @param defaultTransferSyntaxUID the default transfer syntax, if not included in the CacheID 
     * 
     * @return the retrieved pixeldata or <code>null</code> if it does not exist
     */
    IPixelDataInfo getPixelDataInfo(String studyInstanceUID, String sopInstanceUID, int frame, Attributes metaData, String defaultTransferSyntaxUID);

    /**
     * Put the provided dataset into the cache. 
     * 
     * @param studyInstanceUID
     * @param sopInstanceUID
     * @param data
     * @param transferSyntaxUID
     */
    void putDataset(String studyInstanceUID, String sopInstanceUID, ByteArrayContainer data, String transferSyntaxUID);
    
    /**
     * Get the timestamp of the latest operations on the cache for the given study.
     * 
     * @param studyInstanceUID
     * @return The timestamp of the latest operations on the cache for the given study.
     */
    Date getCacheTimestamp(String studyInstanceUID);

    /**
     * Overload of putDataset that takes already parsed attributes instead of encoded bytes plus a
     * transfer syntax UID.
     */
    public void putDataset(String studyInstanceUID, String sopInstanceUID, Attributes metaData);

    /**
     * Put the provided pixeldata into the cache. The method return the cache
     * result. This method might return null in case no data has been cached
     * and/or the pixelDataInfo of the source should be kept (usually
     * considered uncompressed Data, or data whose caching is not supported...)
     * 
     * @param studyInstanceUID
     * @param sopInstanceUID
     * @param frame
     * @param data
     * @return The cache result or null in case nothing has been cached.
     */
    CacheID putPixelDataInfo(String studyInstanceUID, String sopInstanceUID, int frame,
            ByteArrayContainer data);
    
    /**
     * 
     * Register a new pixel data info passed as a parameter for the provided
     * cache key. Any registered listener may complain in case the cacheKey does
     * not match the one embedded in the IPixelDataInfo.
     * 
     * @param cacheKey
     * @param frame
     *            zero based frame index
     * @param pixelDataInfo
     */
    IPixelDataInfo registerPixelData(String cacheKey, int frame, IPixelDataInfo pixelDataInfo);

    boolean cachesMetadata();

    /**
     * Register a usage of the given study. To declaim the usage of the given
     * study call the dispose method on the provided IDisposable. The
     * IDisposable is required as granted user interactions on the study (like
     * remove assistance). Note that two distinct objects registering the cache
     * of a given study may or may not require the data to be available
     * simultaneously. Having two objects that do not require the cache to be
     * available of a given study is not equivalent to having a single object
     * that does not require the cache to be available. This is why two
     * distinct IDisposable should be registered at all times (the usage should
     * be reference counted internally).
     * 
     * @param studyId
     * @param usage
     */
    void registerStudyUsage(String studyId, IDisposable usage);

    /**
     * Unregister a usage of the given study
     * 
     * @param studyId
     * @param usage
     */
    void unregisterStudyUsage(String studyId, IDisposable usage);

    /**
     * Register a usage of all the studies provided at once.
     * 
     * @param usages
     * 
     * @see #registerStudyUsage(String, IDisposable)
     */
    void registerStudyUsage(Map<String, WeakReference<IDisposable>> usages);

    /**
     * Unregister a usage of various studies at once.
     * 
     * @param usages
     */
    void unregisterStudyUsage(Map<String, WeakReference<IDisposable>> usages);
    
    
    /**
     * Get state of caching of the images within the study. If the caching state is partial
     * a percentage rate can be retrieved to estimate the number of cached images.
     * 
     * @param studyID
     * @return  The current cache state of the study or null if the study does not exist (anymore).
     */
    StudyState getCachingState(String studyID);
    
    /**
     * 
     * @param studyID
     * @param state
     */
    void setCachingState(String studyID, StudyState state);
    
    /**
     * The size estimate is used to evaluate the cache rate and the number of 
     * images cached compared to the total number of images that should be
     * loaded.
     * 
     * @param studyId
     * @param estimate
     * 
     * @see StudyState#getPercentage()
     */
    void setStudySizeEstimate(String studyId, int estimate);
    
    /**
     * Remove the study from the cache.
     * 
     * @param studyId
     */
    void flushStudy(String studyId);
}
