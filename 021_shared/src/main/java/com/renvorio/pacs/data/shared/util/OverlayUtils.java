/*
 * Moves DICOM overlay bitmaps out of datasets into the persistent data cache and back again.
 * Extraction caches each non-empty overlay data element of the even groups 6000 to 601E under a
 * key built from the study and SOP instance UIDs plus the group offset, then empties the element;
 * restoring looks up the same key and puts the bytes back, so both directions need both UIDs.
 */
package com.renvorio.pacs.data.shared.util;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class OverlayUtils {
	
	private static final ALogger LOGGER = ALogger.getLogger(OverlayUtils.class);
	
	private static final IDataCacheProvider cache = DataCacheProviderFactory.getCache();

	// Overlay groups are the even groups 6000..601E, given as offsets to group 6000
	private static final int g_first = 0;
	private static final int g_last = 0x1E;
	private static final int g_incr = 2;
	
	/**
	 * Moves the overlay data of the dataset into the data cache.
	 * 
	 * @param dataset
	 *            dataset to be extracted
	 */
	public static void extractBitmapOverlays(final Attributes dataset) {
		// Fast check: Leave, if we don't have any overlays
		if (!dataset.containsTagInRange(Tag.OverlayData, Tag.OverlayData+(g_last<<16))) {
			return;
		}
		// The range check above also spans odd groups and unrelated elements, so each of the 16
		// candidate tags is tested here; g = 2 gives groupTag 0x20000 and tag 0x60023000.
		for (int g = g_first; g <= g_last; g += g_incr) {
			int groupTag = g << 16;
			int tag = Tag.OverlayData + groupTag;
			if (dataset.contains(tag)) {
				byte[] byteData;
				try {
					byteData = dataset.getBytes(tag);
				} catch (IOException e) {
					LOGGER.error("Bulk data error", e);
					// A bulk data read error ends the whole extraction, leaving later groups
					// untouched.
					return;
				}
				if (byteData == null) {
					continue;
				}
				
				CacheID key = getOverlayCacheID(dataset, groupTag);
				// An empty value is neither cached nor cleared.
				if (byteData.length != 0) {
					if (!isAlreadyInCache(dataset, groupTag, key)){
						VR vr = dataset.getVR(tag);
						// OW data in a big-endian dataset is swapped to little-endian before
						// caching; OB bytes are stored as read.
						if (vr == VR.OW && dataset.bigEndian()) {
							byteData = changeByteOrderToLittleEndian(byteData);
						}
						cache.addPersistentObject(new ByteArrayContainer(byteData), key);
						byteData = null;
					}
					// The element is kept but its value emptied, which is what
					// addCachedOverlayData looks for when restoring; this happens even when the
					// key was already cached.
					dataset.setNull(tag, VR.OB);
				}
			}
		}
	}

	private static boolean isAlreadyInCache(final Attributes dataset, int groupTag, CacheID key) {
		return cache.exists(ByteArrayContainer.class, key);
	}

	private static byte[] changeByteOrderToLittleEndian(byte[] inData) {
		ByteBuffer bb = ByteBuffer.allocate(inData.length); 
		bb.order(ByteOrder.LITTLE_ENDIAN); 
		ShortBuffer ib = bb.asShortBuffer(); 

		short tmp = 0;
		// Each even-indexed byte becomes the high half and the next the low half of a short, which
		// the little-endian view writes back swapped: 0x12 0x34 becomes 0x34 0x12. With an odd
		// length the last byte stays zero.
		for (int i=0;i < inData.length;i++) { 
			if ((i % 2) != 0) { 
				tmp |= (inData[i] & 0xFF); 
				ib.put(tmp); 
			} else { 
				tmp = (short)(inData[i] << 8); 
			} 
		} 
		return bb.array();
	}

	
	public static CacheID getOverlayCacheID(String studyUID, String sopInstanceUID, final int group) {
		// The group is appended as a decimal int; both extract and restore pass groupTag, e.g.
		// 131072 for group 6002.
		return cache.createID(studyUID, sopInstanceUID + 'o' + group, 1);
	}
	
	private static CacheID getOverlayCacheID(final Attributes dataset, final int groupTag) {
		final String uid = dataset.getString(Tag.SOPInstanceUID);
		final String studyUID = dataset.getString(Tag.StudyInstanceUID);
		if (studyUID == null) {
			throw new IllegalArgumentException("Study Instance UID must not be null"); //$NON-NLS-1$
		}
		if (uid == null) {
			throw new IllegalArgumentException("UID must not be null"); //$NON-NLS-1$
		}
		
		return getOverlayCacheID(studyUID, uid, groupTag);
	}

	/**
	 * Checks whether the object contains an overlay bit position in any overlay group.
	 * @param sourceObject
	 * @return
	 */
	public static boolean containsBitmapOverlays(Attributes sourceObject) {
		return sourceObject.containsTagInRange(Tag.OverlayBitPosition, Tag.OverlayBitPosition+(g_last<<16));
	}
	
    /**
     * Re-combines the overlays from the cache with the rest of the dataset.
     *
     */
public static void addCachedOverlayData(Attributes dicomObject) {
        if (!dicomObject.containsTagInRange(Tag.OverlayType, Tag.OverlayType+(g_last<<16))) {
            return;
        }
        for (int g = g_first; g <= g_last; g += g_incr) {
            int groupTag = g << 16;
            if (dicomObject.contains(Tag.OverlayType + groupTag)
                    && !dicomObject.containsValue(Tag.OverlayData + groupTag)) {

                /*
                 * Only overlays with bit position 0 are restored from the cache.
                 * */
                int overlayPosition = dicomObject.getInt(Tag.OverlayBitPosition + groupTag, 0);
                if (overlayPosition == 0) {
                    final CacheID key = getOverlayCacheID(dicomObject, groupTag);
                    ByteArrayContainer overlayData = null;
                    if (cache.exists(ByteArrayContainer.class, key)){
                        overlayData = (ByteArrayContainer) cache.referencePersistentObject(key, ByteArrayContainer.class);
                    }
                    if (overlayData != null) {
                        try {
                            // Only the container's slice from offset for length bytes is copied,
                            // and the reference taken above is released in finally even if
                            // setBytes throws.
                            dicomObject.setBytes(Tag.OverlayData + groupTag, VR.OB, Arrays.copyOfRange(overlayData.data, overlayData.offset,
                                    overlayData.length + overlayData.offset));
                            overlayData = null;
                        } finally {
                            cache.releaseReference(key);
                        }
                    } else {
                        LOGGER.error("Overlay bitplane '{}' for '{} / {} / {}' not found in cache.", groupTag, dicomObject.getString(Tag.StudyInstanceUID, null), dicomObject.getString(Tag.SeriesInstanceUID, null), dicomObject.getString(Tag.SOPInstanceUID, null));
                    }
                }
            }
        }
    }
	
	public static ByteArrayContainer getBitmapOverlay(CacheID id) {
		String group = id.getGroup();
		// A key with a group is stored as a ByteArrayContainer object and one without as raw
		// bytes; putBitmapOverlay branches the same way, so a get matches a put only for the same
		// kind of key.
		if (group != null) {
			return (ByteArrayContainer) cache.referencePersistentObject(id, ByteArrayContainer.class); 
		} else {
			return new ByteArrayContainer(cache.referencePersistentBytes(id));
		}
	}
	
	public static void putBitmapOverlay(CacheID id, byte[] data) {
		String group = id.getGroup();
		if (group != null) {
			cache.addPersistentObject(new ByteArrayContainer(data), id);
		} else {
			cache.addPersistentBytes(data, id);
		}
	}
}
