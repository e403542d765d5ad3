package com.renvorio.pacs.data.export;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.export.ProcessingException;
import com.renvorio.pacs.data.shared.export.ProcessingProperty;
import com.renvorio.pacs.data.shared.pixel.CachedPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.DatasetImagePixel;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;
import com.renvorio.pacs.data.shared.pixel.PixelDataException;
import com.renvorio.pacs.data.shared.pixel.PixelDataReader;
import com.renvorio.pacs.data.shared.pixel.decoder.PixelDataDecoderFactory;
import com.renvorio.pacs.data.shared.pixel.encoder.IPixelDataEncoder;
import com.renvorio.pacs.data.shared.pixel.encoder.PixelDataEncoderFactory;
import com.renvorio.pacs.logging.ALogger;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;

/**
 * The "Transcode" step of the export and store pipelines: brings each {@link ImageObject} into a
 * transfer syntax the next step may write. The allowed transfer syntaxes are the
 * ALLOWED_TRANSFER_SYNTAXES property (a collection of UIDs), else those of the object's SOP class
 * in the UID_MAP property (which the store step fills with what the target accepts). An object
 * already in an allowed syntax, or for which nothing is allowed, passes unchanged; otherwise its
 * frames are decoded and written uncompressed (little endian) or encoded again. An object that
 * cannot be decoded also passes unchanged.
 */
public class TranscodeProcessor implements IProcessingElement {

	private static final ALogger log = ALogger.getLogger(TranscodeProcessor.class);

	private static final IDataCacheProvider cache = DataCacheProviderFactory.getCache();

	/**
	 * Collection of the transfer syntax UIDs the output may have.
	 */
	public static final String ALLOWED_TRANSFER_SYNTAXES = "ALLOWED_TRANSFER_SYNTAXES";

	/**
	 * Uncompressed transfer syntaxes written by this step, in order of preference.
	 */
	private static final List<String> NATIVE_TRANSFER_SYNTAXES = Arrays.asList(UID.ExplicitVRLittleEndian,
			UID.ImplicitVRLittleEndian);

	private Collection<String> allowedTransferSyntaxes;

	private UIDMap uidMap;

	@Override
	@SuppressWarnings("unchecked")
	public void prepareProcessing(Properties properties, List<? extends Object> objects) {
		// Null when the property is unset; then the UID map decides per SOP class.
		allowedTransferSyntaxes = (Collection<String>) properties.get(ALLOWED_TRANSFER_SYNTAXES);
		// The store step narrows this map to what the target accepts in its own preparation, so it
		// is read only when the objects are processed.
		uidMap = (UIDMap) properties.get("UID_MAP");
	}

	@Override
	public void finishProcessing() {
	}

	@Override
	public void cleanUp() {
		// Drops both settings so nothing is carried over into the next run.
		allowedTransferSyntaxes = null;
		uidMap = null;
	}

	@Override
	public Object process(Object element) throws ProcessingException {
		// Thrown as IllegalArgumentException, not as ProcessingException.
		if (!(element instanceof ImageObject)) {
			throw new IllegalArgumentException("Wrong input type");
		}
		ImageObject image = (ImageObject) element;
		Attributes dataset = image.getDataset();
		String sourceTS = sourceTransferSyntax(image);
		Collection<String> allowed = allowedTransferSyntaxes;
		// The explicit list wins over the map even when it is empty, and an empty list means the
		// object passes unchanged.
		if (allowed == null && uidMap != null) {
			allowed = uidMap.getTransferSyntaxUIDs(dataset.getString(Tag.SOPClassUID));
		}
		// With no restriction known, or already allowed, the same object goes on, not a copy.
		if (allowed == null || allowed.isEmpty() || allowed.contains(sourceTS)) {
			return image;
		}

		String targetTS = selectTargetTransferSyntax(allowed);
		// Only compressed syntaxes are allowed and none of them has an encoder.
		if (targetTS == null) {
			log.warn("No transfer syntax of {} can be written, {} stays in {}", allowed,
					dataset.getString(Tag.SOPInstanceUID), sourceTS);
			return image;
		}

		try {
			return transcode(image, sourceTS, targetTS);
		} catch (PixelDataException e) {
			log.warn("Could not transcode " + dataset.getString(Tag.SOPInstanceUID) + " to " + targetTS, e);
			return image;
		}
	}

	private static String sourceTransferSyntax(ImageObject image) {
		String ts = image.getDataset().getString(Tag.TransferSyntaxUID);
		// Without a dataset value the first frame's syntax stands for the object; with no frames
		// either, implicit VR little endian, the DICOM default, is assumed.
		if (ts == null && image.getFrameCount() > 0 && image.getFrame(0) != null) {
			ts = image.getFrame(0).getTransferSyntaxUID();
		}
		return ts != null ? ts : UID.ImplicitVRLittleEndian;
	}

	/**
	 * The first allowed uncompressed syntax, else the first allowed one an encoder exists for.
	 */
	private static String selectTargetTransferSyntax(Collection<String> allowed) {
		// Uncompressed targets are tried first and in this list's order, explicit before implicit
		// VR, whatever order the allowed collection has.
		for (String ts : NATIVE_TRANSFER_SYNTAXES) {
			if (allowed.contains(ts)) {
				return ts;
			}
		}
		Collection<String> encodable = PixelDataEncoderFactory.getInstance().getSupportedTransferSyntaxUIDs();
		// Among compressed syntaxes the allowed collection's own iteration order decides.
		for (String ts : allowed) {
			if (encodable.contains(ts)) {
				return ts;
			}
		}
		return null;
	}

	private static ImageObject transcode(ImageObject image, String sourceTS, String targetTS) throws PixelDataException {
		boolean targetNative = NATIVE_TRANSFER_SYNTAXES.contains(targetTS);
		// Big endian and deflated sources count as uncompressed, although they are never chosen as
		// targets.
		boolean sourceNative = isNative(sourceTS);
		ImageObject result = new ImageObject();
		result.setObjectInfo(image.getObjectInfo());
		// The result gets its own copy of the dataset, so the new transfer syntax and colour
		// settings leave the source's dataset unchanged.
		Attributes dataset = new Attributes(image.getDataset());
		dataset.setString(Tag.TransferSyntaxUID, VR.UI, targetTS);

		int frameCount = image.getFrameCount();
		IPixelDataInfo[] frames = new IPixelDataInfo[frameCount];
		byte[][] nativeFrames = new byte[frameCount][];
		// One encoder serves all frames; none is needed for an uncompressed target.
		IPixelDataEncoder encoder = targetNative ? null : PixelDataEncoderFactory.getInstance().createPixelDataEncoder(targetTS);
		for (int i = 0; i < frameCount; i++) {
			IPixelDataInfo frame = image.getFrame(i);
			if (sourceNative && targetNative) {
				// little and big endian frames are written in the target byte order by the writer
				frames[i] = frame;
				continue;
			}
			// A frame may carry its own syntax and description; otherwise the object's apply.
			String frameTS = frame.getTransferSyntaxUID() != null ? frame.getTransferSyntaxUID() : sourceTS;
			Attributes description = frame.getDescription() != null ? frame.getDescription() : image.getDataset();
			DatasetImagePixel imagePixel = new DatasetImagePixel(description);
			Object decoded = decode(frame, imagePixel, frameTS);
			if (targetNative) {
				// Uncompressed frames are only collected here and cached after the loop, once the
				// dataset describes the decoded layout.
				nativeFrames[i] = toNativeBytes(decoded, imagePixel);
			} else {
				// Encoded frames keep their own description and are cached at once.
				frames[i] = cachedFrame(targetTS, encoder.encode(imagePixel, decoded), description, dataset, i);
			}
		}

		// Runs only when frames were decoded to uncompressed data; passed-through frames keep
		// their layout.
		if (targetNative && !sourceNative && frameCount > 0) {
			// decoded colour pixels are interleaved RGB
			if (new DatasetImagePixel(dataset).getSamplesPerPixel() == 3) {
				dataset.setString(Tag.PhotometricInterpretation, VR.CS, PhotometricInterpretation.RGBColor.dicom());
				dataset.setInt(Tag.PlanarConfiguration, VR.US, 0);
			}
			for (int i = 0; i < frameCount; i++) {
				// Each frame is described by the updated dataset, so readers see RGB with
				// interleaved samples.
				frames[i] = cachedFrame(targetTS, nativeFrames[i], dataset, dataset, i);
			}
		}
		result.setDataset(dataset);
		result.setNumberOfFrames(frameCount);
		for (int i = 0; i < frameCount; i++) {
			result.setFrame(frames[i], i);
		}
		result.setPostPixelDataset(image.getPostPixelDataset());
		result.finished();
		return result;
	}

	/**
	 * Puts the frame into the cache as the loader does (grouped by study, named by instance and
	 * frame number), so later steps read it like a loaded frame.
	 */
	private static IPixelDataInfo cachedFrame(String ts, byte[] data, Attributes description, Attributes dataset,
			int frame) {
		CacheID cacheID = cache.createID(dataset.getString(Tag.StudyInstanceUID),
				dataset.getString(Tag.SOPInstanceUID) + 'T' + frame, 0);
		cache.addPersistentObject(new ByteArrayContainer(data), ByteArrayContainer.class, cacheID);
		return new CachedPixelDataInfo(ts, cacheID, description);
	}

	private static boolean isNative(String ts) {
		return NATIVE_TRANSFER_SYNTAXES.contains(ts) || UID.ExplicitVRBigEndian.equals(ts)
				|| UID.DeflatedExplicitVRLittleEndian.equals(ts);
	}

	private static Object decode(IPixelDataInfo frame, DatasetImagePixel imagePixel, String ts) throws PixelDataException {
		PixelDataReader reader = new PixelDataReader(frame);
		try {
			Object data = reader.getData();
			Object decoded;
			// Data that is not a byte container is taken as already decoded.
			if (data instanceof ByteArrayContainer) {
				decoded = PixelDataDecoderFactory.getInstance().decode(imagePixel, (ByteArrayContainer) data, ts);
			} else {
				decoded = data;
			}
			// A decoder without a result counts as a failure, so the object passes unchanged.
			if (decoded == null) {
				throw new PixelDataException("could not decode " + ts);
			}
			return decoded;
		} finally {
			// The reader's data is released even when decoding fails.
			reader.releaseData();
		}
	}

	/**
	 * Lays decoded pixels out as uncompressed little endian pixel data: 8-bit samples as they
	 * are, 16-bit samples as two bytes, packed RGB as three interleaved bytes.
	 */
	private static byte[] toNativeBytes(Object decoded, DatasetImagePixel imagePixel) throws PixelDataException {
		int pixels = imagePixel.getRows() * imagePixel.getColumns();
		if (decoded instanceof byte[]) {
			// Bytes past rows times columns times samples are cut off: 512 by 512 with one sample
			// keeps 262144 bytes.
			int length = pixels * imagePixel.getSamplesPerPixel();
			return Arrays.copyOf((byte[]) decoded, Math.min(length, ((byte[]) decoded).length));
		}
		if (decoded instanceof short[]) {
			short[] samples = (short[]) decoded;
			// Only the first rows times columns samples are written, low byte first: 0x1234
			// becomes 0x34, 0x12.
			byte[] out = new byte[2 * Math.min(pixels, samples.length)];
			for (int i = 0; i < out.length / 2; i++) {
				out[2 * i] = (byte) samples[i];
				out[2 * i + 1] = (byte) (samples[i] >> 8);
			}
			return out;
		}
		if (decoded instanceof int[]) {
			int[] rgb = (int[]) decoded;
			// Each int holds red, green and blue in its low three bytes: 0x102030 becomes 0x10,
			// 0x20, 0x30.
			byte[] out = new byte[3 * Math.min(pixels, rgb.length)];
			for (int i = 0; i < out.length / 3; i++) {
				out[3 * i] = (byte) (rgb[i] >> 16);
				out[3 * i + 1] = (byte) (rgb[i] >> 8);
				out[3 * i + 2] = (byte) rgb[i];
			}
			return out;
		}
		// Decoded data is never null here, because decode throws instead of returning null.
		throw new PixelDataException("unknown decoded pixel data: " + decoded.getClass());
	}

	@Override
	public ProcessingProperty[] queryProperties() {
		return new ProcessingProperty[] { new ProcessingProperty(ALLOWED_TRANSFER_SYNTAXES, Collection.class, null) };
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public boolean supportsConcurrentProcessing() {
		// Fields are set only in preparation and clean-up; processing an object only reads them.
		return true;
	}
}
