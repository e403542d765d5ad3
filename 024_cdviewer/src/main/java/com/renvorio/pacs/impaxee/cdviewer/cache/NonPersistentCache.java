/*
 * Holds viewer data in memory for the session in two synchronized maps. pixelDatas maps an
 * instanceUID_frame key to the disk-backed CDDiskPixelDataInfo registered for that frame.
 * directCache maps a CacheID's string ID to an array or object stored through the addPersistent
 * methods. registerPixels must run before a frame can be found by getPixelDataInfo or read by
 * referencePersistentBytes, which reads disk-tagged IDs from their file and otherwise falls back
 * to directCache.
 */
package com.renvorio.pacs.impaxee.cdviewer.cache;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.impaxee.cdviewer.retriever.CDDiskPixelDataInfo;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.memcache.DataCache;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

import org.dcm4che3.data.Attributes;

public class NonPersistentCache extends DataCache {
	private static final ALogger log = ALogger.getLogger(NonPersistentCache.class);
	
	
    /**
     * Type code stamped on the CacheIDs made in registerPixels; referencePersistentBytes checks it
     * to decide whether to read the bytes from disk.
     */
    private final static int PERSISTANCE_DISK = 3;
    
    private Map<String, CDDiskPixelDataInfo> pixelDatas;
    private Map<String, Object> directCache;
    private int objCounter = 0;
    private long arraySize = 0;

    @SuppressWarnings("deprecation")
	public NonPersistentCache() {
        // Hashtable rejects null keys and values, so storing null data under any ID throws
        // NullPointerException.
        pixelDatas = Collections.synchronizedMap(new Hashtable<String, CDDiskPixelDataInfo>());
        directCache = Collections.synchronizedMap(new Hashtable<String, Object>());
    }


	public IPixelDataInfo getPixelDataInfo(String studyUID, String instanceUID, int frame, Attributes description) {
		return pixelDatas.get(this.getKey(instanceUID, frame));
	}
	
    /**
     * For instance 1.2.3 and frame 0 the key is 1.2.3_0; registerPixels and getPixelDataInfo must
     * build keys the same way to match.
     */
    private String getKey(String instanceUID, int frame) {
    	return instanceUID + "_" +Integer.toString(frame);
    }

	public void registerPixels(CDDiskPixelDataInfo pixData, String instanceUID, int frame) {
		CacheID id = new CacheID(this.getKey(instanceUID, frame), PERSISTANCE_DISK);
		// The descriptor carries the same key in its CacheID, so later reads with that ID resolve
		// back to it.
		pixData.setCacheID(id);
		pixelDatas.put(id.getID(),pixData);
	}


	public void addPersistentBytes(byte[] data, CacheID id) {
		// A repeated ID is only logged; the new array still replaces the old one.
		if(directCache.containsKey(id.getID())){
			log.info("Data already in");
		}
		directCache.put(id.getID(), data);
	}


	public void addPersistentInts(int[] data, CacheID id) {
		directCache.put(id.getID(), data);
		
	}


	public void addPersistentShorts(short[] data, CacheID id) {
		directCache.put(id.getID(), data);
	}


	public void addPersistentObject(Object data, CacheID id) {
		directCache.put(id.getID(), data);
	}


	/**
	 * The type is ignored and entries are keyed by ID alone; exists likewise ignores its type.
	 */
	public void addPersistentObject(Object data, Class<?> type, CacheID id) {
		directCache.put(id.getID(), data);
	}


	public boolean exists(Class<?> type, CacheID id) {
		return directCache.containsKey(id.getID());
	}


	/**
	 * Reports true for any ID, including IDs never stored.
	 */
	public boolean isInMemory(CacheID id) {
		return true;
	}


	public byte[] referencePersistentBytes(CacheID id) {

		if(id.getType() == PERSISTANCE_DISK){
			CDDiskPixelDataInfo pdi = pixelDatas.get(id.getID());
			if(pdi != null){
				return pdi.readFromDisk();
			}
		}
		// Non-disk IDs, and disk IDs without a registered descriptor, come from directCache: the
		// result is null if absent, and the cast throws ClassCastException if the entry is not a
		// byte[].
		return (byte[]) directCache.get(id.getID());

	}


	public int[] referencePersistentInts(CacheID id) {
		return (int[]) directCache.get(id.getID());
	}


	public Object referencePersistentObject(CacheID id, Class<?> type) {
		Object result = directCache.get(id.getID());
		// When a ByteArrayContainer is requested but something else is stored, such as a raw
		// byte[] or nothing, the bytes are fetched through referencePersistentBytes and wrapped,
		// which also covers disk-backed frames.
		if(type == ByteArrayContainer.class && !(result instanceof ByteArrayContainer)) {
			result = new ByteArrayContainer(referencePersistentBytes(id));					
		}
		
		return result;
	}


	public short[] referencePersistentShorts(CacheID id) {
		return (short[]) directCache.get(id.getID());
	}


	/**
	 * No reference method pins anything, so release has nothing to undo; the two modified variants
	 * delegate here.
	 */
	public void releaseReference(CacheID id) {

	}


	public void releaseModifiedReference(CacheID id) {
		this.releaseReference(id);

	}


	public void releaseModifiedArrayReference(CacheID id, long[] modOffsets, long[] modLengths) {
		this.releaseReference(id);

	}


	public void remove(CacheID id) {
		Object old = directCache.remove(id.getID());
		if(old != null){
			if(old instanceof byte[]){
				// arraySize is counted in bytes: removing a short[100] subtracts 200 and removing
				// an int[100] subtracts 400, while any non-array entry lowers objCounter instead.
				arraySize-=((byte[])old).length;
			}
			else if(old instanceof short[]){
				arraySize-=((short[])old).length*2;
			}
			else if(old instanceof int[]){
				arraySize-=((int[])old).length*4;
			}
			else{
				objCounter--;
			}
			log.info("Occupied :"+arraySize +" and objects:"+objCounter);
		}
	}

}
