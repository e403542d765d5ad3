/*
 * Holds one image frame's pixel data by cache ID and decodes compressed data lazily, once, on
 * first use. A frame built with a transfer syntax UID keeps only the encoded data ID; initialize
 * decodes it under double-checked locking and, when permanent caching is chosen, stores the
 * decoded array persistently under a fresh pixel ID. Every getData must be paired with
 * releaseData: persistent arrays are referenced and released in the cache, while non-persistent
 * data is counted per user under the image pixel's lock and handed back to the content cache when
 * the last user releases. Subclasses receive decoded data through initFields, and the inner
 * accessor does the getData/releaseData pairing.
 */
package com.renvorio.pacs.data.pixeldata.frame;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.data.shared.pixel.CacheStorageDecisionFactory;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;
import com.renvorio.pacs.data.shared.pixel.PixelDataException;
import com.renvorio.pacs.data.shared.pixel.decoder.PixelDataDecoderFactory;
import com.renvorio.pacs.logging.ALogger;

/**
 * Wraps pixel data of an image as well as meta data.
 * 
 */
public abstract class AbstractPixelDataFrame<U> implements
		IPixelDataFrame<U> {
	private static final ALogger log = ALogger.getLogger(AbstractPixelDataFrame.class);
	/**
	 * One cache instance is shared by every frame; all data lookups below go through it by
	 * CacheID.
	 */
	protected static final IDataCacheProvider cache = DataCacheProviderFactory.getCache();
	protected static final PixelDataDecoderFactory decoder = PixelDataDecoderFactory.getInstance();

	protected final IImagePixel imagePixel;
	protected CacheID encodedDataID; // if null, then not compressed
	/**
	 * Volatile because decodeData reads it without a lock while initialize assigns it inside one.
	 */
	protected volatile CacheID pixelDataID;
	protected PhotometricInterpretation photometricInterpretation;
	protected String transferSyntaxUID; // if null, then not compressed

	/**
	 * Volatile so that the unlocked first check in initialize sees a write made by another thread
	 * inside the lock.
	 */
	protected volatile boolean initialized = false;
	/**
	 * Frames built with null transfer syntax never run initialize, so they keep true and getData
	 * references their arrays as persistent.
	 */
	protected boolean isPersistant = true;
	/**
	 * temporaryData and temporaryUsers are only touched while holding the imagePixel monitor.
	 */
	private U temporaryData = null;
	private int temporaryUsers = 0;
	private AbstractPixelDataFrame<U> sharedFrom = null; // frame whose pixelDataID this copy shares

	/**
	 * Takes the photometric interpretation from the image pixel; the copy constructor overwrites
	 * it with the original frame's value.
	 */
	private AbstractPixelDataFrame(IImagePixel ip) {
		this.imagePixel = ip;
		this.photometricInterpretation = imagePixel.getPhotometricInterpretation();
	}

	public AbstractPixelDataFrame(IImagePixel ip, CacheID cid, String transferSyntaxUID) {
		this(ip);
		this.transferSyntaxUID = transferSyntaxUID;
		// A null transfer syntax means cid already names decoded pixels, so the frame is ready at
		// once; otherwise cid names encoded bytes decoded later.
		if (transferSyntaxUID != null)
			encodedDataID = cid;
		else {
			initialized = true;
			pixelDataID = cid;
		}
	}

	/**
	 * Copy Constructor; initializes the original frame and shares its decoded
	 * pixel data.
	 * 
	 * @param pdf
	 *            the original {@link AbstractPixelDataFrame}
	 */
	public AbstractPixelDataFrame(AbstractPixelDataFrame<U> pdf) {
		this(pdf.getImagePixel());
		this.photometricInterpretation = pdf.getPhotometricInterpretation();
		// Initializing the original first guarantees its pixelDataID is assigned before the copy
		// takes it.
		pdf.initialize();
		this.pixelDataID = pdf.pixelDataID;
		this.isPersistant = pdf.isPersistant;
		this.sharedFrom = pdf;
		this.initialized = true;
	}

	/**
	 * called with freshly decoded data
	 */
	protected abstract void initFields(U decodedData);

	protected boolean isPermanentCaching() {
		return CacheStorageDecisionFactory.getInstance().cacheDecompressedImages(imagePixel);
	}

	/**
	 * Returns null when nothing is encoded; otherwise decodes, lets the subclass read the result
	 * via initFields, and returns the array.
	 */
	private U decodeDataImpl() throws PixelDataException {
		if (encodedDataID == null)
			return null;

		ByteArrayContainer encodedData = (ByteArrayContainer) cache.referencePersistentObject(encodedDataID,
				ByteArrayContainer.class);
		try {
			U decodedData = (U) decoder.decode(imagePixel, encodedData, transferSyntaxUID);
			if (decodedData == null)
				throw new IllegalArgumentException("Unable to decode data");
			initFields(decodedData);
			return decodedData;
		} finally {
			// The encoded bytes' reference is released even when decode throws, but only if one
			// was obtained.
			if (encodedData != null)
				cache.releaseReference(encodedDataID);
		}
	}

	protected final void initialize() {
		if (!initialized) {
			synchronized (this) {
				if (!initialized) {
					try {
						// An ID is created even for non-persistent frames, because releaseData
						// later stores their decoded content under it.
						pixelDataID = cache.createID();
						isPersistant = isPermanentCaching();
						// When not persistent nothing is decoded here; getData decodes on demand
						// instead.
						if (isPersistant) {
							U decodedData = decodeDataImpl();
							if (decodedData instanceof short[])
								cache.addPersistentShorts((short[]) decodedData, pixelDataID);
							else if (decodedData instanceof byte[])
								cache.addPersistentBytes((byte[]) decodedData, pixelDataID);
							else if (decodedData instanceof int[])
								cache.addPersistentInts((int[]) decodedData, pixelDataID);
						}
					} catch (PixelDataException e) {
						log.error("Could not decode data", e);
					}
					// Set even after a logged PixelDataException, so later calls do not retry
					// decoding.
					initialized = true;
				}
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// A copy keeps sharedFrom pointing at the original, so the original stays reachable and
		// cannot remove the shared ID while any copy lives.
		if (pixelDataID != null && sharedFrom == null)
			cache.remove(pixelDataID);
		super.finalize();
	}

	/**
	 * @return True if width, height, Bits Stored and Bits High are equal
	 */
	public final boolean hasSameMetrics(IPixelDataFrame<?> pdf) {
		if (pdf.getWidth() != this.getWidth())
			return false;
		if (pdf.getHeight() != this.getHeight())
			return false;
		if (pdf.getBitsPerPixel() != this.getBitsPerPixel())
			return false;
		if (pdf.getHighBit() != this.getHighBit())
			return false;
		return true;
	}

	public final IImagePixel getImagePixel() {
		return this.imagePixel;
	}

	@Override
	public final int getWidth() {
		return this.imagePixel.getColumns();
	}

	@Override
	public final int getHeight() {
		return this.imagePixel.getRows();
	}

	public final int getNumPixels() {
		return this.getWidth() * this.getHeight();
	}

	@Override
	public final int getBitsPerPixel() {
		return this.imagePixel.getBitsStored();
	}

	public final PhotometricInterpretation getPhotometricInterpretation() {
		return photometricInterpretation;
	}

	public final void setPhotometricInterpretation(PhotometricInterpretation photometricInterpretation) {
		this.photometricInterpretation = photometricInterpretation;
	}

	@Override
	public final int getHighBit() {
		return this.imagePixel.getHighBit();
	}

	/**
	 * For example, high bit 11 gives 1 << 11 = 2048, the mask of the sign bit.
	 */
	protected final int getSignBitTest() {
		return 1 << this.getHighBit();
	}

	/**
	 * With high bit 11 this is ~2047, i.e. bits 11 and up set; OR-ing it into a value whose bit 11
	 * is set sign-extends it.
	 */
	protected final int getSignBitExtend() {
		return ~((1 << this.getHighBit()) - 1);
	}

	/**
	 * Signed data masks by bits allocated, unsigned by bits stored: 16 allocated gives 0xFFFF, 12
	 * stored gives 0xFFF.
	 */
	protected final int getMask() {
		if (this.isSigned())
			return (1 << this.imagePixel.getBitsAllocated()) - 1;
		return (1 << this.imagePixel.getBitsStored()) - 1;
	}

	public void decodeData() {
		// Uncompressed frames get their pixelDataID in the constructor, so for them this is a
		// no-op.
		if (pixelDataID == null)
			initialize();
	}

	protected U getData() {
		if (!initialized)
			initialize();

		// Each branch takes a cache reference that the caller must give back through releaseData.
		if (isPersistant) {
			if (getPixelDataClass() == short[].class)
				return (U) cache.referencePersistentShorts(pixelDataID);
			if (getPixelDataClass() == byte[].class)
				return (U) cache.referencePersistentBytes(pixelDataID);
			if (getPixelDataClass() == int[].class)
				return (U) cache.referencePersistentInts(pixelDataID);
		} else
			synchronized (imagePixel) {
				temporaryUsers++;
				// First try content a previous releaseData put back, which avoids decoding again.
				if (temporaryData == null) {
					if (getPixelDataClass() == short[].class)
						temporaryData = (U) cache.getContentShorts(pixelDataID);
					else if (getPixelDataClass() == byte[].class)
						temporaryData = (U) cache.getContentBytes(pixelDataID);
					else if (getPixelDataClass() == int[].class)
						temporaryData = (U) cache.getContentInts(pixelDataID);
				}

				// Falls back to decoding; on failure null is returned, yet the user count was
				// already raised, so releaseData must still be called.
				if (temporaryData == null)
					try {
						temporaryData = decodeDataImpl();
					} catch (PixelDataException e) {
						log.error("Could not get decoded pixel data:" + encodedDataID.getID());
					}

				return temporaryData;
			}

		// Reached only for a persistent frame whose array class matches none of the three types.
		return null;
	}

	/**
	 * Non-persistent data is put back into the content cache under pixelDataID, once its last user
	 * releases it, so the next getData can skip decoding.
	 */
	protected void releaseData() {
		if (isPersistant)
			cache.releaseReference(pixelDataID);
		else {
			synchronized (imagePixel) {
				// With two users, the first release drops the count to 1 and returns; only the
				// second stores the data.
				if (--temporaryUsers > 0)
					return;
				if (temporaryData instanceof short[])
					cache.putContentShorts((short[]) temporaryData, pixelDataID);
				else if (temporaryData instanceof byte[])
					cache.putContentBytes((byte[]) temporaryData, pixelDataID);
				else if (temporaryData instanceof int[])
					cache.putContentInts((int[]) temporaryData, pixelDataID);
				// Clearing it makes the next getData fetch from the content cache or decode again.
				temporaryData = null;
			}
		}
	}

	/**
	 * For encoded frames each call decodes a fresh copy without calling initFields; pair it with
	 * releaseOriginalData.
	 */
	public U getOriginalData() {
		if (encodedDataID != null) {
			ByteArrayContainer encodedData = (ByteArrayContainer) cache.referencePersistentObject(encodedDataID,
					ByteArrayContainer.class);
			try {
				return (U) decoder.decode(imagePixel, encodedData, transferSyntaxUID);
			} catch (PixelDataException e) {
				log.error("Decoding problem", e);
				return null;
			} finally {
				if (encodedData != null)
					cache.releaseReference(encodedDataID);
			}
		}

		if (getPixelDataClass() == short[].class)
			return (U) cache.referencePersistentShorts(pixelDataID);
		if (getPixelDataClass() == byte[].class)
			return (U) cache.referencePersistentBytes(pixelDataID);
		if (getPixelDataClass() == int[].class)
			return (U) cache.referencePersistentInts(pixelDataID);

		return null;
	}

	public void releaseOriginalData(Object data) {
		// Encoded frames free the decoded copy; uncompressed ones drop the reference taken in
		// getOriginalData.
		if (encodedDataID != null) {
			if (getPixelDataClass() == short[].class)
				cache.free((short[]) data);
			else if (getPixelDataClass() == byte[].class)
				cache.free((byte[]) data);
			else if (getPixelDataClass() == int[].class)
				cache.free((int[]) data);
		} else
			cache.releaseReference(pixelDataID);
	}

	/**
	 * Base {@link IPixelAccessor} implementation; holds the frame's decoded
	 * data until released
	 * 
	 */
	protected abstract class AbstractPixelAccessor implements IPixelAccessor<U> {
		protected U data;
		private volatile boolean released = false;

		public AbstractPixelAccessor() {
			// The accessor takes its data at construction, so each accessor counts as one user
			// until released.
			data = AbstractPixelDataFrame.this.getData();
		}

		protected abstract void freeData();

		public final synchronized void release() {
			if (released)
				return;
			// Set before releasing so a repeated release or close never decrements the user count
			// twice.
			released = true;
			AbstractPixelDataFrame.this.releaseData();
			data = null;
		}

		public void close() {
			release();
		}

		public final U getData() {
			return data;
		}

		public int getMask() {
			return AbstractPixelDataFrame.this.getMask();
		}
	}

	/**
	 * @return The CacheID of the encoded pixel data or null, if not encoded.
	 */
	public CacheID getEncodedDataCacheID() {
		return this.encodedDataID;
	}

	/**
	 * @return The transfer syntax UID used in encoding the pixel data
	 */
	public String getEncodedDataTransferSyntaxUID() {
		return this.transferSyntaxUID;
	}

	public boolean isInMemory() {
		// Compressed frames report on their encoded bytes, uncompressed ones on their pixel data.
		return cache.isInMemory(transferSyntaxUID != null ? encodedDataID : pixelDataID);
	}

}
