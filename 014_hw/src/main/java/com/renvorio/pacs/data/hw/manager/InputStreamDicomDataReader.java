/*
 * Parses one DICOM instance from an input stream through dcm4che's element callbacks. It hands the
 * header dataset and each pixel frame to a listener and stores headers and frames in a shared
 * DICOM cache. parse() wraps the stream, reads the file meta information, then reads the dataset.
 * readValue intercepts the top-level Pixel Data element, reports the header, and splits native or
 * encapsulated pixel data into frames through the read helpers, each ending in
 * handlePixelDataAvailable. These callbacks share the frame counter, frame count, fragment offset,
 * transfer syntax and study key, so a reader serves a single stream; an optional extender takes
 * over header and pixel caching.
 */
package com.renvorio.pacs.data.hw.manager;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IMemoryPool;
import com.renvorio.pacs.data.shared.data.GrowableBufferedInputStream;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.data.IDicomDataListener.Status;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.dicom.AgfaDicomInputStream;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.hw.IDicomParser;
import com.renvorio.pacs.data.shared.hw.IDicomParserExtender;
import com.renvorio.pacs.data.shared.pixel.CachedPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.data.shared.util.ByteArrayOutputStreamNonCopying;
import com.renvorio.pacs.data.shared.util.OverlayUtils;
import com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactory;
import com.renvorio.pacs.logging.ALogger;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputHandler;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomOutputStream;

public class InputStreamDicomDataReader implements DicomInputHandler, IDicomParser {
	protected static final ALogger log = ALogger.getLogger(InputStreamDicomDataReader.class);
	
	/**
	 * Pooled byte arrays for frame buffers; arrays taken for temporary copies are handed back with
	 * free.
	 */
	protected static final IMemoryPool memPool = DataCacheProviderFactory.getMemoryPool();
	/**
	 * Shared cache holding header bytes and per-frame pixel data, keyed by study key, instance UID
	 * and frame index.
	 */
	protected static final IDicomCache dicomCache = DicomCacheFactory.getInstance().getDicomCache();

	/**
	 * The constructor copies this into filterPrivateData; when true, readValue strips top-level
	 * private elements not listed in requiredPrivateTags.
	 */
	private static final boolean FILTER_ALL_PRIVATE_TAGS = false;
	private static final int MINIMAL_BUFFER_SIZE = 16384;
	/**
	 * Prefix test in readFragmentedPixelData: any transfer syntax starting with it has all frames
	 * counted as read after its first data item.
	 */
	private static final String MPEG2_BASE = "1.2.840.10008.1.2.4.10";
	/**
	 * Compared against tag & 0xffff0000; elements of this group or the next one are kept when the
	 * creator element at group | 0x10 reads "DORDAREX".
	 */
	private static final int DORDAREX_TAG_GROUP = 0x00290000;
	private static final int DORDAREX_TAG_GROUP1 = 0x00710000;
	/**
	 * Shared by every reader, null until the first tag is added.
	 */
	private static int[] requiredPrivateTags = null;
	private static final int INITIAL_CAPACITY = 128;

	
	/**
	 * Set PrivateTag in form: 0x00110010 ( group and tag like 11,10 -> 0x00110010).
	 */
	public static synchronized void addRequiredPrivateTag(int tag) {
		addRequiredPrivateTagImpl(tag);
	}

	/**
	 * A tag already present is ignored, so adding 0x00110010 twice leaves one entry; otherwise the
	 * array is copied one slot longer with the new tag last.
	 */
	private static synchronized void addRequiredPrivateTagImpl(int tag) {
		if (requiredPrivateTags == null) {
			requiredPrivateTags = new int[] { tag };
		} else {
			for (int i = 0; i < requiredPrivateTags.length; i++) {
				if (requiredPrivateTags[i] == tag) {
					return;
				}
			}
			int[] newArray = Arrays.copyOf(requiredPrivateTags, requiredPrivateTags.length + 1);
			newArray[newArray.length - 1] = tag;
			requiredPrivateTags = newArray;
		}
	}


	
	
	/**
	 * Keeps the basic offset table from the first encapsulated item and gathers fragment bytes for
	 * the current frame; readMultiframe delivers and replaces the collector when currentOffset
	 * reaches the next frame's table offset.
	 */
	protected static class FragmentedPixelData {
		public final int[] offsetTable;
		private ByteArrayOutputStream dataCollector = new ByteArrayOutputStream(MINIMAL_BUFFER_SIZE);

		private FragmentedPixelData(int[] offsetTable) {
			super();
			this.offsetTable = offsetTable;
		}

	}

	
	/**
	 * When true, parse wraps the stream in a GrowableBufferedInputStream so the header bytes read
	 * so far can be cached; setExtender and a FrameExtractionSequence turn it off.
	 */
	protected boolean cacheHeaderData = true;
	/**
	 * Set by setMissingTransferSyntaxUID; the supplied UID is then stored with cache entries and
	 * used when re-encoding the dataset.
	 */
	private boolean missingTransferSyntax = false;
	private boolean filterPrivateData = false;
	/**
	 * True until readFileMetaInformation returns, so meta elements take the stream's default
	 * handling.
	 */
	private boolean readingFMI = true;
	/**
	 * Set when an element is read after at least one frame has been delivered.
	 */
	private boolean hasPostPixelData = false;
	/**
	 * Number of frames delivered so far; also indexes the offset table in readMultiframe.
	 */
	protected int frame = 0;
	/**
	 * NumberOfFrames, forced to at least 1 once Pixel Data is met; it stays 0 without pixel data,
	 * which parse uses to detect that case.
	 */
	private int frameNumber;
	/**
	 * Bytes consumed in the encapsulated item stream after the offset table, compared with the
	 * offset table entries.
	 */
	private int currentOffset;
	protected FragmentedPixelData fragmentedData = null;
	protected String instanceUID;
	private String studyKey;
	protected String transferSyntaxUID;
	protected IDicomDataListener listener;
	/**
	 * CalculatedFrameList from the FrameExtractionSequence; its first and third values map a local
	 * frame to a source frame index.
	 */
	private int[] frameSelection = null;
	private IDicomParserExtender extender = null;
	
	private InputStream inputStream;


	public InputStreamDicomDataReader(InputStream inputStream, String instanceUID, IDicomDataListener listener, boolean filterPrivateTag) {
		super();
		this.inputStream = inputStream;
		this.currentOffset = 0;
		this.listener = listener;
		this.instanceUID = instanceUID;
		this.filterPrivateData = FILTER_ALL_PRIVATE_TAGS;
	}
	
	/**
	 * Call before parse, since parse chooses the stream wrapper from cacheHeaderData, which this
	 * clears.
	 */
	public void setExtender(IDicomParserExtender extender) {
		this.extender = extender;
		this.cacheHeaderData = false;
	}


	@Override
	public long parse() {

		try {
			if(cacheHeaderData) {
				// The growable buffer keeps every header byte read so far for
				// handleDicomDataAvailable to cache; otherwise a plain 32 KiB buffer is used.
				this.inputStream = new GrowableBufferedInputStream(inputStream);
			}
			else {
				this.inputStream = new BufferedInputStream(inputStream, 32 * 1024);
			}
			AgfaDicomInputStream stream;
			// A UID given through setMissingTransferSyntaxUID is forced on the stream rather than
			// detected.
			if(transferSyntaxUID == null) {
				stream = new AgfaDicomInputStream(inputStream);
			}
			else {
				stream = new AgfaDicomInputStream(inputStream, transferSyntaxUID);
			}
			// Routes every element through this handler's readValue callbacks.
			stream.setDicomInputHandler(this);
			stream.readFileMetaInformation();

			readingFMI = false;
			Attributes dataset = new Attributes(stream.bigEndian(), INITIAL_CAPACITY);
			// Reads to the end of the stream; Pixel Data and all frames are handled inside
			// readValue during this call.
			stream.readAttributes(dataset, -1, -1);
			dataset.trimToSize();

			// Both counters at zero mean no top-level Pixel Data was met, so the header is
			// reported here with listenForPixel false; an image SOP class in that state is logged
			// as an error.
			if(frame == 0 && frameNumber == 0) {
				correctTransferSyntax(dataset, stream);
				String sopClassUID = dataset.getString(Tag.SOPClassUID);
				if(UIDUtilities.getBaseType(sopClassUID) == UIDType.Image) {
					log.error("Image without Pixel Data:" + instanceUID);
				}
				handleDicomDataAvailable(dataset, stream, false);
				listener.dicomDataFinished(instanceUID, Status.Success, null);
			}
			else if(hasPostPixelData) {
				// TransferSyntaxUID is kept out of the encoded dataset and put back afterwards so
				// the listener's dataset still carries it.
				String tsUID = (String) dataset.remove(Tag.TransferSyntaxUID);
				try(ByteArrayOutputStreamNonCopying bos = new ByteArrayOutputStreamNonCopying(1 << 20);
						DicomOutputStream dos = new DicomOutputStream(bos, getTransferSyntaxUID(tsUID))) {
					dos.writeDataset(null, dataset);
					if(tsUID != null) {
						dataset.setString(Tag.TransferSyntaxUID, VR.UI, tsUID);
					}
					final ByteArrayContainer bac = bos.toByteContainerAndClose();
					dicomCache.removeDataset(studyKey, instanceUID);
					cacheDicomData(bac);
				}
				Attributes postPixel = new Attributes();
				// Tags come in ascending order, so the first tag above PixelData starts the
				// trailing run, copied from index i to the end in one addSelected call.
				int[] tags = dataset.tags();
				for (int i = 0; i < tags.length; i++) {
					if(tags[i] > Tag.PixelData) {
						postPixel.addSelected(dataset, tags, i, tags.length);
						break;
					}
				}
				if(postPixel.isEmpty()) {
					postPixel = null;
				}
				listener.dicomDataFinished(instanceUID, Status.Success, postPixel);
			}
			else {
				listener.dicomDataFinished(instanceUID, Status.Success, null);
			}
			// Stream position after the dataset; the catch below reports failure and returns -1.
			return stream.getPosition();
		} catch (Exception e) {
			ExceptionHandlerFactory.getInstance().handleException(e);
			listener.dicomDataError(instanceUID, "DicomInputStream problem", e);
			listener.dicomDataFinished(instanceUID, Status.Failed, null);
			return -1;
		}
	}
	
	/**
	 * The supplied UID wins when missingTransferSyntax is set, else the dataset's; null from both
	 * gives implicit VR little endian.
	 */
	private String getTransferSyntaxUID(String transferSyntaxUIDFromDataset) {
		String result;
		if(missingTransferSyntax) {
			result = transferSyntaxUID;
		} else {
			result = transferSyntaxUIDFromDataset;
		}
		if(result == null) {
			result = UID.ImplicitVRLittleEndian;
		}
		return result;
	}



	/**
	 * An empty dataset is reported as a failure and the data listener is skipped; otherwise the
	 * extender or this class caches the header, and then dicomDataAvailable is called.
	 */
	protected void handleDicomDataAvailable(Attributes dataset, DicomInputStream dis, boolean listenForPixel) {
		if(dataset.isEmpty()) {
			listener.dicomDataError(instanceUID, "Network problem", null);
			listener.dicomDataFinished(instanceUID, Status.Failed, null);
			return;
		}
		else if(extender != null) {
			extender.handleDicomDataAvailable(instanceUID, dataset, dis, listenForPixel);
		}
		else {
			// Stored for every later cache call in this instance.
			studyKey = dataset.getString(Tag.StudyInstanceUID);
			OverlayUtils.extractBitmapOverlays(dataset);
			
			if(cacheHeaderData) {
				// Header bytes buffered so far become the cached header; this cast relies on parse
				// having used the growable wrapper, which cacheHeaderData guarantees.
				ByteArrayContainer headers = ((GrowableBufferedInputStream)inputStream).getCurrentBuffer(listenForPixel, dis.bigEndian());
				
				cacheDicomData(headers);
			}
		}		
		listener.dicomDataAvailable(instanceUID, dataset, listenForPixel);
	}


	private void cacheDicomData(ByteArrayContainer headers) {
		if(missingTransferSyntax) {
			dicomCache.putDataset(studyKey, instanceUID, headers, transferSyntaxUID);
		}
		else {
			dicomCache.putDataset(studyKey, instanceUID, headers, null);
		}
	}

	/**
	 * Both arguments null produce an empty placeholder frame. With a frame selection, local frame
	 * 2 and selection {5, 20, 3} give 2 * 3 + 5 - 1 = 11, the index used for caching and the
	 * listener. Errors are logged and frame still advances so later frames keep their indices.
	 */
	protected void handlePixelDataAvailable(ByteArrayContainer bac, byte[] data, Attributes dataset) {
		try { // protect against caching errors
			int frameIndex = frame;
			IPixelDataInfo pdi;
			if(bac == null && data == null) {
				pdi = new DummyPixelDataInfo(dataset);
			}
			else {
				CacheID cacheID = null;
				if(extender == null) {				
					if(bac == null) {
						bac = new ByteArrayContainer(data);
					}
	
					if(frameSelection != null) {
						frameIndex = frame * frameSelection[2] + frameSelection[0] - 1;
					}
					cacheID = dicomCache.putPixelDataInfo(studyKey, instanceUID, frameIndex, bac);
				}
				else {
					cacheID = extender.handlePixelDataAvailable(instanceUID, frame, bac, data, dataset);			
				}
				pdi = new CachedPixelDataInfo(transferSyntaxUID, cacheID, dataset);
			}
			listener.pixelDataAvailable(instanceUID, pdi, frameIndex);
			frame++;
		} catch (Exception e) {
			log.error("ERROR cannot add pixeldata " + instanceUID + " " + frame, e);
			frame++;
		}
	}


	/**
	 * The pooled array is sized to the rounded length and may be longer than requested, but the
	 * container's length stays the requested one; a short pool array is replaced by a fresh one.
	 */
	protected ByteArrayContainer getContainer(int length) {
		int rounded = ByteArrayContainer.roundUpSize(length);
		byte[] data = memPool.allocBytes(rounded);
		if(data.length < rounded) {
			log.error("Wrong size:" + data.length + "/" + rounded);
			data = new byte[rounded];
		}
		return new ByteArrayContainer(data, 0, length);
	}

	protected boolean performHeaderCaching() {
		return cacheHeaderData;
	}

	/**
	 * Meta elements and other elements use default reading; only top-level Pixel Data is
	 * intercepted to report the header and split frames.
	 */
	public void readValue(DicomInputStream in, Attributes ds) throws IOException {

		if(readingFMI) {
			in.readValue(in, ds);
		}
		else if(in.tag() == Tag.PixelData && in.level() == 0) {
			
			// The dataset's SOP instance UID, when present, replaces the one given to the
			// constructor.
			String uid = ds.getString(Tag.SOPInstanceUID);
			
			if(uid != null) {
				instanceUID = uid;
			}
			
			// Frame extraction results are keyed by the source multi-frame instance, and header
			// caching is turned off for them.
			if(ds.contains(Tag.FrameExtractionSequence)) {
				cacheHeaderData = false;
				Attributes seq = ds.getNestedDataset(Tag.FrameExtractionSequence);
				uid = seq.getString(Tag.MultiFrameSourceSOPInstanceUID);
				frameSelection = seq.getInts(Tag.CalculatedFrameList);
				if(uid != null) {
					instanceUID = uid;
					ds.setString(Tag.SOPInstanceUID, VR.CS, instanceUID); // used for finishing up :-(
				}
			}
			
			correctTransferSyntax(ds, in);
			
			handleDicomDataAvailable(ds, in, true);
			
			try {
				// A NumberOfFrames that fails to parse is ignored, and a missing or zero count
				// becomes 1.
				if(ds.containsValue(Tag.NumberOfFrames)) {
					frameNumber = ds.getInt(Tag.NumberOfFrames,0);
				}
			} catch (Exception e) {			
			}
			frameNumber = (frameNumber == 0) ? 1 : frameNumber;
			// Undefined length (-1) marks encapsulated data made of items.
			if(in.length() == -1 ) { // encapsulated/fragmented pixeldata
				readFragmentedPixelData(in, ds);
				return;
			}

			// Explicit-length pixel data under an encapsulated transfer syntax still goes through
			// the item reader.
			String ts = ds.getString(Tag.TransferSyntaxUID);
			if(ts != null && UIDUtilities.isTransferSyntaxType(ts, UIDType.Encapsulated)) {
				readFragmentedPixelData(in, ds);
				return;				
			}

			int width = ds.getInt(Tag.Columns,0);
			int height = ds.getInt(Tag.Rows,0);			
			int bitsAllocated = ds.getInt(Tag.BitsAllocated,0);
			int samplesPerPixel = ds.getInt(Tag.SamplesPerPixel,0);

			String pi = ds.getString(Tag.PhotometricInterpretation);
			// For example 512 x 512, 16 bits, 1 sample gives 524288 bytes; 10 x 10 at 1 bit gives
			// ceil(100 / 8) = 13; the two 4:2:2 cases give 2 bytes per pixel.
			long frameSize = -1;
			// 4:2:2 subsampled data takes two bytes per pixel
			if("YBR_FULL_422".equals(pi)) {
				frameSize = (long) width * height * 2;
			}
			else if("YBR_PARTIAL_422".equals(pi)) {
				frameSize = (long) width * height * 2;
			}
			else {
				frameSize = (long)Math.ceil( ((double)width) * height * bitsAllocated * samplesPerPixel / 8.0 );
			}

			int totalLength = in.length();
			// A negative size or one larger than the element value is rejected before any frame is
			// read.
			if(frameSize < 0 || frameSize > totalLength) {
				throw new IOException("Pixel data size does not match image attributes:" + instanceUID);
			}
			int size = (int) frameSize;

			if(frameNumber > 1) {
				// Big-endian OW frames need byte swapping, done in readOWMultiframe.
				if(in.vr() == VR.OW && ds.bigEndian()) {
					if((long) size * frameNumber > totalLength) {
						throw new IOException("Pixel data shorter than expected:" + instanceUID);
					}
					readOWMultiframe(in, ds, size);
					totalLength -= (size * frameNumber);				}
				else {
					// One-bit segmentation data is read as a single block and delivered as the
					// first frame, followed by frameNumber - 1 empty placeholders.
					if((bitsAllocated == 1) && (UID.SegmentationStorage.equals(ds.getString(Tag.SOPClassUID)))) {
						readMultiframe(in, ds, totalLength);
						for (int f = 1; f < frameNumber; f++) {
							handlePixelDataAvailable(null, null, ds);							
						}
						totalLength = 0;
					}
					else {
						for (int f = 0; f < frameNumber; f++) {
							if(size > totalLength) {
								throw new EOFException("Pixel data shorter than expected:" + instanceUID);
							}
							readMultiframe(in, ds, size);
							totalLength -= size;
						}
					}
				}
			}
			else {
				readSingleFrame(in, ds, size, false);
				totalLength -= size;
			}
			// Leftover bytes are skipped so the stream lands on the next element; a single spare
			// byte draws no warning.
			if(totalLength > 0) {
				for (int i = 0; i < totalLength; i++) {
					in.read();
				}
				if(totalLength > 1) {
					log.warn("Contains longer pixel data as expected:" + instanceUID);
				}
			}
		}
		else {
			// Any element after a delivered frame marks the dataset as needing re-encoding in
			// parse.
			if(frame > 0) {
				hasPostPixelData = true;
			}
			in.readValue(in, ds);
			
			// Odd group numbers set bit 0x00010000, which marks private tags.
			if(filterPrivateData && in.level() == 0) {
				int tag = in.tag();
				if((tag & 0x00010000) != 0) {
					int group = tag & 0xffff0000;
					if(group == DORDAREX_TAG_GROUP || group == DORDAREX_TAG_GROUP1) {
						String creator = ds.getString(group | 0x10);
						if("DORDAREX".equals(creator)) {
							return;
						}
					}
					boolean found = false;
					if(requiredPrivateTags != null) {
						for (int i = 0; i < requiredPrivateTags.length; i++) {
							if (requiredPrivateTags[i] == tag) {
								found = true;
								break;
							}
						}
					}
					if(!found) {					
						ds.remove(tag);
					}
				}
			}			
		}
	}

	/**
	 * Fills transferSyntaxUID from the file meta information or falls back to implicit VR little
	 * endian, then writes it into the dataset so cached pixel info reports it.
	 */
	private void correctTransferSyntax(Attributes ds, DicomInputStream in) throws IOException {
		if(transferSyntaxUID == null) {
			Attributes fmi = in.readFileMetaInformation();
			if(fmi != null) {
				transferSyntaxUID = fmi.getString(Tag.TransferSyntaxUID);
			}
			if(transferSyntaxUID == null) {
				transferSyntaxUID = UID.ImplicitVRLittleEndian;
			}			
		}
		ds.setString(Tag.TransferSyntaxUID, VR.UI, transferSyntaxUID);
	}

	/**
	 * The first item is the offset table; later items are frames or fragments, read until all
	 * frames are delivered or a sequence delimiter is met.
	 */
	private void readFragmentedPixelData(DicomInputStream in, Attributes ds)
			throws IOException {
		boolean readOffsetTable = true;
		while(true) {
			in.readHeader();
			if(in.tag() == Tag.Item) {
				int itemLength = itemLength(in);
				if(readOffsetTable) {
					readOffsetTable(in, itemLength);
					readOffsetTable = false;
				}
				else {
					if(frameNumber > 1) {
						readMultiframe(in, ds, itemLength);
						// MPEG2 transfer syntaxes: all frames are taken as read after the first item
						if(transferSyntaxUID.startsWith(MPEG2_BASE)) {
							frame = frameNumber;
						}
						// Once every frame is out, the sequence delimiter header is consumed so
						// the stream continues after Pixel Data.
						if(frame >= frameNumber) {
							in.readHeader(); // SEQ_DELIM
							return;
						}
					}
					else {
						readSingleFrame(in, ds, itemLength, true);
						return;
					}
				}
			}
			else if(fragmentedData != null && fragmentedData.dataCollector != null
					&& frame + 1 == frameNumber) {
				// handle streams which contain less actual tiles than number of frames
				handlePixelDataAvailable(null, fragmentedData.dataCollector.toByteArray(), ds);
				return;
			}
			else if(in.tag() == Tag.SequenceDelimitationItem) {
				return;
			}
		}
	}

	/**
	 * For an even frame size each frame is swapped alone. An odd size, for example 3, makes byte
	 * pairs straddle frames, so the whole value is swapped first and then cut into frames.
	 */
	protected void readOWMultiframe(DicomInputStream in, Attributes ds, int frameSize) throws IOException {
		if(frameSize % 2 == 0) {
			for (int i = 0; i < frameNumber; i++) {
				ByteArrayContainer frameData = getContainer(frameSize);
				in.readFully(frameData.data, 0, frameSize);
				swapByteArray(frameData);
				handlePixelDataAvailable(frameData, null, ds);
			}
		}
		else {
			int length = in.length();
			byte[] allData = memPool.allocBytes(length);
			in.readFully(allData, 0, length);
			swapByteArray(new ByteArrayContainer(allData, 0, length));
			
			for (int i = 0; i < frameNumber; i++) {
				ByteArrayContainer frameData = getContainer(frameSize);
				System.arraycopy(allData, i*frameSize, frameData.data, 0, frameSize);
				handlePixelDataAvailable(frameData, null, ds);
			}
			memPool.free(allData);
		}
	}


	/**
	 * Negative lengths, including undefined length, are rejected as corrupt items.
	 */
	private int itemLength(DicomInputStream in) throws IOException {
		int length = in.length();
		if(length < 0) {
			throw new IOException("Invalid item length " + length + ":" + instanceUID);
		}
		return length;
	}

	/**
	 * Entries are 32-bit little-endian offsets, so 8 bytes give two entries; an empty table leaves
	 * fragmentedData null and each item is then taken as one frame.
	 */
	private void readOffsetTable(DicomInputStream in, int length) throws IOException {
		if(length == 0) {
			return;
		}

		@SuppressWarnings("resource")
		ByteArrayOutputStream collector = new ByteArrayOutputStream(Math.min(length, MINIMAL_BUFFER_SIZE));
		// A short read is logged and the table is built from the bytes that arrived.
		long done = IOUtils.copyLarge(in, collector, 0, length, new byte[MINIMAL_BUFFER_SIZE]);
		if(done != length) {
			log.error("Error reading offset table");
		}
		byte[] data = collector.toByteArray();
		ByteBuffer bb = ByteBuffer.wrap(data);
		bb.order(ByteOrder.LITTLE_ENDIAN);
		int len = bb.limit() / 4;
		int[] offsetTable = new int[len];
		for (int i = 0; i < len; i++) {
			offsetTable[i] = bb.getInt(i * 4);
		}
		fragmentedData = new FragmentedPixelData(offsetTable);
	}

	/**
	 * With offset table {0, 1000}, a first fragment of 992 bytes moves currentOffset to 1000; the
	 * next call sees offsetTable[1] equal it, delivers frame 0 and starts a new collector.
	 */
	protected void readMultiframe(DicomInputStream in, Attributes ds, int length) throws IOException {
		if(fragmentedData != null) {
			if(frame + 1 < fragmentedData.offsetTable.length  &&  currentOffset == fragmentedData.offsetTable[frame + 1]) {
				if(fragmentedData.dataCollector != null) {
					handlePixelDataAvailable(null, fragmentedData.dataCollector.toByteArray(), ds);
				}
				fragmentedData.dataCollector = new ByteArrayOutputStream(MINIMAL_BUFFER_SIZE);
			}
			byte[] buffer = memPool.allocBytes(Math.min(length, MINIMAL_BUFFER_SIZE));
			try {
				long copied = IOUtils.copyLarge(in, fragmentedData.dataCollector, 0, length, buffer);
				if(copied != length) {
					throw new EOFException("Pixel data fragment truncated:" + instanceUID);
				}
			} finally {
				memPool.free(buffer);
			}
			// Plus 8 for the item header: 4 tag bytes and 4 length bytes.
			currentOffset += length + 8;
		}
		else {	
			ByteArrayContainer data = getContainer(length);
			in.readFully(data.data, 0, length);
			handlePixelDataAvailable(data, null, ds);
		}
	}

	/**
	 * Reads the first item; when fragmentation is possible and further items follow, all are
	 * joined into one frame. A truncated stream at the next header ends with the data read so far.
	 */
	protected void readSingleFrame(DicomInputStream in, Attributes ds, int length, boolean canBeFragmented) throws IOException {
		ByteArrayContainer firstFragment = getContainer(length);
		in.readFully(firstFragment.data, 0, length);
		if(ds.bigEndian()) {
			if(in.vr() == VR.OW) {
				swapByteArray(firstFragment);
			}
		}
		if(canBeFragmented) {
			int inTag;
			try {
				in.readHeader();
				inTag = in.tag();
			} catch (EOFException truncatedImage) {
				inTag = 0;
				log.error("instance stream damaged:" + instanceUID, truncatedImage);
			}
			if(inTag == Tag.Item) {
				int fragmentLength = itemLength(in);
				@SuppressWarnings("resource")
				ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.max(length, MINIMAL_BUFFER_SIZE));
				bos.write(firstFragment.data, 0, firstFragment.length);
				// The first fragment is copied into the joined buffer, so its pooled array goes
				// back at once.
				memPool.free(firstFragment.data); firstFragment = null;
				byte[] buf = new byte[MINIMAL_BUFFER_SIZE];
				do {
					fragmentLength = itemLength(in);
					
					IOUtils.copyLarge(in, bos, 0, fragmentLength, buf);
					in.readHeader();
				} while(in.tag() == Tag.Item);
				bos.close();
				handlePixelDataAvailable(null, bos.toByteArray(), ds);
				bos = null; buf = null;
				return;
			}
		}
		handlePixelDataAvailable(firstFragment, null, ds);
	}	

	/**
	 * Swaps each byte pair in place, so {1, 2, 3, 4} becomes {2, 1, 4, 3}; an odd length throws.
	 */
	public static void swapByteArray(byte[] data) {
		if((data.length & 1) == 1) {
			throw new IllegalArgumentException("OW with uneven bytes");
		}
		byte t;
		for (int i = 0; i < data.length; i+=2) {
			t = data[i + 1];
			data[i + 1 ] = data[i];
			data[i] = t;
		}		
	}	

	/**
	 * Swaps only the first length bytes, since a pooled backing array may be longer.
	 */
	private static void swapByteArray(ByteArrayContainer bac) {
		final byte[] data = bac.data;
		if((bac.length & 1) == 1) {
			throw new IllegalArgumentException("OW with uneven bytes");
		}
		byte t;
		for (int i = 0; i < bac.length; i+=2) {
			t = data[i + 1];
			data[i + 1 ] = data[i];
			data[i] = t;
		}		
	}	
	
	
	/**
	 * Call before parse so the stream is opened with this syntax and cache entries record it.
	 */
	public void setMissingTransferSyntaxUID(String tsUID) {
		this.transferSyntaxUID = tsUID;
		this.missingTransferSyntax = true;
	}

	
	/**
	 * Sequences and fragments take default reading; only the Attributes callback intercepts Pixel
	 * Data.
	 */
	public void readValue(DicomInputStream dis, Sequence seq) throws IOException {
		dis.readValue(dis, seq);	
	}

	public void readValue(DicomInputStream dis, Fragments frags)
			throws IOException {
		dis.readValue(dis, frags);	
	}
	


	public void startDataset(DicomInputStream dis) throws IOException {
	}

	public void endDataset(DicomInputStream dis) throws IOException {
	}


	/**
	 * Placeholder frame with an empty byte array and no cache ID; its transfer syntax comes from
	 * the dataset.
	 */
	private static class DummyPixelDataInfo implements IPixelDataInfo {
		private Attributes attr;
		private byte[] dummyData;

		public DummyPixelDataInfo(Attributes attr) {
			this.attr = attr;
			this.dummyData = new byte[0];
		}

		@Override
		public String getTransferSyntaxUID() {
			return attr.getString(Tag.TransferSyntaxUID);
		}

		@Override
		public Attributes getDescription() {
			return attr;
		}

		@Override
		public Class<?> getDataClass() {
			return byte[].class;
		}

		@Override
		public CacheID getCacheID() {
			return null;
		}
		
		@Override
		public Object getData() {
			return dummyData;
		}

		@Override
		public boolean isLossless() {
			return false;
		}
		
		
	}
}
