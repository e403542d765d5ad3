package com.renvorio.pacs.data.hw.cache;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.pixel.CachedPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.data.shared.util.ByteArrayOutputStreamNonCopying;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.IDisposable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomOutputStream;

/**
 * The full viewer's DICOM cache. The header of each instance (the encoded attributes before the
 * pixel data) and its pixel data frames are kept in the program's data cache, one group per study:
 * the header as item {@link #DICOM_OBJECT_PREFIX} + SOP instance UID, frame n as SOP instance UID +
 * {@link #PIXELDATA_FRAME_SEPARATOR} + n. A header is stored behind a short prefix ({@link #MAGIC1},
 * {@link #MAGIC2}, the length and the characters of the transfer syntax UID given with it, if any),
 * which no DICOM stream starts with.
 */
public class DicomCache implements IDicomCache {
	private static final ALogger log = ALogger.getLogger(DicomCache.class);

	/**
	 * The data cache is taken once, when this object is created.
	 */
	private final IDataCacheProvider cache = DataCacheProviderFactory.getCache();

	/** time of the latest put or remove per study, in this session */
	private final Map<String, Date> studyTimestamps = new ConcurrentHashMap<>();

	/**
	 * registered usages per study, weakly held; a usage may be null and is counted all the same
	 */
	private final Map<String, List<WeakReference<IDisposable>>> studyUsages = new HashMap<>();

	/**
	 * The group is the study UID, so all entries of a study share one group.
	 */
	@SuppressWarnings("deprecation")
	private CacheID getDatasetID(String studyInstanceUID, String sopInstanceUID) {
		return cache.createID(studyInstanceUID, DICOM_OBJECT_PREFIX + sopInstanceUID,
				IDataCacheProvider.PERSISTENCE_PERMANENT);
	}

	@SuppressWarnings("deprecation")
	private CacheID getFrameID(String studyInstanceUID, String sopInstanceUID, int frame) {
		return cache.createID(studyInstanceUID, sopInstanceUID + PIXELDATA_FRAME_SEPARATOR + frame,
				IDataCacheProvider.PERSISTENCE_PERMANENT);
	}

	/**
	 * Null is skipped because ConcurrentHashMap rejects null keys.
	 */
	private void touchStudy(String studyInstanceUID) {
		if (studyInstanceUID != null) {
			studyTimestamps.put(studyInstanceUID, new Date());
		}
	}

	/**
	 * True when the header and the frames 0 to frame - 1 are cached.
	 */
	@Override
	public boolean hasInstance(String studyInstanceUID, String sopInstanceUID, int frame) {
		if (!hasDataset(studyInstanceUID, sopInstanceUID)) {
			return false;
		}
		// frame is a count here: frame 3 checks frames 0, 1 and 2, and frame 0 checks the header
		// alone.
		for (int f = 0; f < frame; f++) {
			if (!cache.exists(ByteArrayContainer.class, getFrameID(studyInstanceUID, sopInstanceUID, f))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean hasInstance(String studyInstanceUID, String sopInstanceUID) {
		return false;
	}

	@Override
	public boolean hasInstanceAndFrame(String studyInstanceUID, String sopInstanceUID, int frame) {
		return false;
	}

	@Override
	public boolean hasDataset(String studyInstanceUID, String sopInstanceUID) {
		return cache.exists(ByteArrayContainer.class, getDatasetID(studyInstanceUID, sopInstanceUID));
	}

	/**
	 * The cached header with (0002,0010) set to the transfer syntax stored with it, else to the one
	 * of its file meta information or of its encoding.
	 */
	@Override
	public Attributes getDataset(String studyInstanceUID, String sopInstanceUID) {
		CacheID id = getDatasetID(studyInstanceUID, sopInstanceUID);
		if (!cache.exists(ByteArrayContainer.class, id)) {
			return null;
		}
		// Every reference taken here is released in the finally block, on success and on failure.
		ByteArrayContainer bac = (ByteArrayContainer) cache.referencePersistentObject(id, ByteArrayContainer.class);
		try {
			byte[] data = bac.data;
			int start = bac.offset;
			int end = bac.offset + bac.length;
			String transferSyntaxUID = null;
			// An entry without the prefix is read as a plain DICOM stream from its first byte.
			if (bac.length >= 3 && data[start] == MAGIC1 && data[start + 1] == MAGIC2) {
				// The length byte is unsigned, 0 to 255. With tsLength 19, the DICOM stream starts
				// 22 bytes after offset.
				int tsLength = data[start + 2] & 0xFF;
				if (tsLength > 0) {
					transferSyntaxUID = new String(data, start + 3, tsLength, StandardCharsets.US_ASCII);
				}
				start += 3 + tsLength;
			}
			try (DicomInputStream dis = new DicomInputStream(new ByteArrayInputStream(data, start, end - start))) {
				Attributes fmi = dis.readFileMetaInformation();
				// Reads to the end of the entry, which is the header alone.
				Attributes dataset = dis.readDataset(-1, -1);
				// Precedence: stored transfer syntax, then file meta information, then the
				// encoding the stream was read with.
				if (transferSyntaxUID == null) {
					transferSyntaxUID = fmi != null ? fmi.getString(Tag.TransferSyntaxUID) : null;
				}
				if (transferSyntaxUID == null) {
					transferSyntaxUID = dis.getTransferSyntax();
				}
				// Overwrites any transfer syntax already in the header.
				dataset.setString(Tag.TransferSyntaxUID, VR.UI, transferSyntaxUID);
				return dataset;
			}
		} catch (IOException e) {
			log.error("Cannot read cached dataset " + sopInstanceUID, e);
			return null;
		} finally {
			cache.releaseReference(id);
		}
	}

	@Override
	public Attributes getDataset(CacheID id) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Removes the header and the frames 0 to frame - 1.
	 */
	@Override
	public void removeInstance(String studyInstanceUID, String sopInstanceUID, int frame) {
		removeDataset(studyInstanceUID, sopInstanceUID);
		// Same count as hasInstance: frame 2 removes frames 0 and 1.
		for (int f = 0; f < frame; f++) {
			cache.remove(getFrameID(studyInstanceUID, sopInstanceUID, f));
		}
	}

	@Override
	public void removeDataset(String studyInstanceUID, String sopInstanceUID) {
		cache.remove(getDatasetID(studyInstanceUID, sopInstanceUID));
		touchStudy(studyInstanceUID);
	}

	/**
	 * The cached frame, described by metaData and in its transfer syntax, or null when it is not
	 * cached.
	 */
	@Override
	public IPixelDataInfo getPixelDataInfo(String studyInstanceUID, String sopInstanceUID, int frame,
			Attributes metaData) {
		CacheID id = getFrameID(studyInstanceUID, sopInstanceUID, frame);
		if (!cache.exists(ByteArrayContainer.class, id)) {
			return null;
		}
		// The transfer syntax comes from metaData, so metaData must be non-null and should be the
		// header from getDataset, which sets it.
		return new CachedPixelDataInfo(metaData.getString(Tag.TransferSyntaxUID), id, metaData);
	}

	@Override
	public IPixelDataInfo getPixelDataInfo(String studyInstanceUID, String sopInstanceUID, int frame,
			Attributes metaData, String defaultTransferSyntaxUID) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Stores the encoded header; transferSyntaxUID (may be null) is the one of the object when the
	 * data carries no file meta information with it.
	 */
	@Override
	public void putDataset(String studyInstanceUID, String sopInstanceUID, ByteArrayContainer data,
			String transferSyntaxUID) {
		// Layout: MAGIC1, MAGIC2, length, UID characters, then the data. A 19-character UID with
		// 1000 data bytes gives 1022 bytes.
		byte[] ts = transferSyntaxUID == null ? new byte[0] : transferSyntaxUID.getBytes(StandardCharsets.US_ASCII);
		byte[] entry = new byte[3 + ts.length + data.length];
		entry[0] = MAGIC1;
		entry[1] = MAGIC2;
		// One byte holds the length, so the UID may have at most 255 characters.
		entry[2] = (byte) ts.length;
		System.arraycopy(ts, 0, entry, 3, ts.length);
		// Only the container's range offset to offset + length is copied; the rest of its array is
		// not stored.
		System.arraycopy(data.data, data.offset, entry, 3 + ts.length, data.length);

		CacheID id = getDatasetID(studyInstanceUID, sopInstanceUID);
		// An existing entry is removed first, so the new one replaces it.
		if (cache.exists(ByteArrayContainer.class, id)) {
			cache.remove(id);
		}
		cache.addPersistentObject(new ByteArrayContainer(entry), ByteArrayContainer.class, id);
		touchStudy(studyInstanceUID);
	}

	@Override
	public Date getCacheTimestamp(String studyInstanceUID) {
		return studyTimestamps.get(studyInstanceUID);
	}

	/**
	 * Stores the attributes encoded in Explicit VR Little Endian, with their transfer syntax.
	 */
	@Override
	public void putDataset(String studyInstanceUID, String sopInstanceUID, Attributes metaData) {
		try (ByteArrayOutputStreamNonCopying bos = new ByteArrayOutputStreamNonCopying(32 * 1024);
				DicomOutputStream dos = new DicomOutputStream(bos, UID.ExplicitVRLittleEndian)) {
			// No file meta information is written, so the object's own transfer syntax travels
			// only in the prefix. The header itself is always encoded in Explicit VR Little
			// Endian.
			dos.writeDataset(null, metaData);
			putDataset(studyInstanceUID, sopInstanceUID, bos.toByteContainerAndClose(),
					metaData.getString(Tag.TransferSyntaxUID));
		} catch (IOException e) {
			log.error("Cannot cache dataset " + sopInstanceUID, e);
		}
	}

	/**
	 * Hands the frame's data over to the data cache.
	 */
	@Override
	public CacheID putPixelDataInfo(String studyInstanceUID, String sopInstanceUID, int frame,
			ByteArrayContainer data) {
		CacheID id = getFrameID(studyInstanceUID, sopInstanceUID, frame);
		// As in putDataset, an existing frame is removed so the new data replaces it.
		if (cache.exists(ByteArrayContainer.class, id)) {
			cache.remove(id);
		}
		cache.addPersistentObject(data, ByteArrayContainer.class, id);
		touchStudy(studyInstanceUID);
		return id;
	}

	@Override
	public IPixelDataInfo registerPixelData(String cacheKey, int frame, IPixelDataInfo pixelDataInfo) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean cachesMetadata() {
		return true;
	}

	@Override
	public void registerStudyUsage(String studyId, IDisposable usage) {
		// studyUsages is a plain HashMap; every access to it holds this lock.
		synchronized (studyUsages) {
			// A null usage is wrapped as well and counts as one registration.
			studyUsages.computeIfAbsent(studyId, k -> new ArrayList<>()).add(new WeakReference<>(usage));
		}
	}

	/**
	 * Drops the given usage, or one usage of the study when it was not registered (a null usage).
	 */
	@Override
	public void unregisterStudyUsage(String studyId, IDisposable usage) {
		synchronized (studyUsages) {
			List<WeakReference<IDisposable>> usages = studyUsages.get(studyId);
			if (usages == null) {
				return;
			}
			// When nothing matches, the last registration is dropped. The list is never empty
			// here, since empty lists are taken out of the map.
			int index = usages.size() - 1;
			for (int i = 0; i < usages.size(); i++) {
				// A null usage also matches the first reference registered as null or already
				// cleared by the garbage collector.
				if (usages.get(i).get() == usage) {
					index = i;
					break;
				}
			}
			usages.remove(index);
			if (usages.isEmpty()) {
				studyUsages.remove(studyId);
			}
		}
	}

	@Override
	public void registerStudyUsage(Map<String, WeakReference<IDisposable>> usages) {
		for (Map.Entry<String, WeakReference<IDisposable>> usage : usages.entrySet()) {
			// A null or cleared reference registers a null usage, which still counts.
			registerStudyUsage(usage.getKey(), usage.getValue() == null ? null : usage.getValue().get());
		}
	}

	@Override
	public void unregisterStudyUsage(Map<String, WeakReference<IDisposable>> usages) {
		for (Map.Entry<String, WeakReference<IDisposable>> usage : usages.entrySet()) {
			unregisterStudyUsage(usage.getKey(), usage.getValue() == null ? null : usage.getValue().get());
		}
	}

	@Override
	public StudyState getCachingState(String studyID) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setCachingState(String studyID, StudyState state) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setStudySizeEstimate(String studyId, int estimate) {
	}

	@Override
	public void flushStudy(String studyId) {
	}
}
