package com.renvorio.pacs.data.shared.data;

import com.renvorio.pacs.data.shared.pixel.CachedPixelDataInfo;
import com.renvorio.pacs.logging.ALogger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.BulkData;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;

/**
 * Hands a dataset held in memory to an {@link IDicomDataListener} the way the readers of DICOM
 * streams do: the attributes without Pixel Data first, then every frame, then the end.
 * <p>
 * Native pixel data is cut into frames of Rows x Columns x Samples per Pixel x Bits Allocated
 * bits; encapsulated pixel data gives one fragment per frame, or all fragments joined for a
 * single frame. Each frame is handed on in the transfer syntax of the dataset.
 */
public class DatasetDicomDataReader implements Runnable {

	private static final ALogger log = ALogger.getLogger(DatasetDicomDataReader.class);

	private final Attributes dataset;
	private final IDicomDataListener listener;

	public DatasetDicomDataReader(Attributes dataset, IDicomDataListener listener) {
		this.dataset = dataset;
		this.listener = listener;
	}

	@Override
	public void run() {
		String instanceUID = dataset.getString(Tag.SOPInstanceUID, null);
		try {
			boolean hasPixelData = dataset.contains(Tag.PixelData);
			// The copy lets Pixel Data be removed from header while dataset keeps it for reading
			// the frames below.
			Attributes header = new Attributes(dataset);
			// The removed value tells the cases apart: Fragments for encapsulated data, anything
			// else is read as native bytes.
			Object pixelData = header.remove(Tag.PixelData);
			listener.dicomDataAvailable(instanceUID, header, hasPixelData);
			if (hasPixelData) {
				String tsuid = dataset.getString(Tag.TransferSyntaxUID, null);
				List<byte[]> frames;
				if (pixelData instanceof Fragments) {
					if (tsuid == null) {
						throw new IOException("Encapsulated pixel data without transfer syntax");
					}
					frames = fragmentFrames((Fragments) pixelData, numberOfFrames());
				} else {
					if (tsuid == null) {
						// Native data without a Transfer Syntax UID is described by the dataset's
						// own byte order.
						tsuid = dataset.bigEndian() ? UID.ExplicitVRBigEndian : UID.ExplicitVRLittleEndian;
					}
					frames = nativeFrames(dataset.getBytes(Tag.PixelData));
				}
				for (int i = 0; i < frames.size(); i++) {
					// Frame numbers handed on start at 0.
					listener.pixelDataAvailable(instanceUID, CachedPixelDataInfo.createPDI(tsuid, frames.get(i), header), i);
				}
			}
			listener.dicomDataFinished(instanceUID, IDicomDataListener.Status.Success, null);
		} catch (Exception e) {
			log.error("Could not read dataset " + instanceUID, e);
			// dicomDataFinished follows every error, so a listener waiting for the end is released
			// on failure too.
			listener.dicomDataError(instanceUID, "Dataset problem", e);
			listener.dicomDataFinished(instanceUID, IDicomDataListener.Status.Failed, null);
		}
	}

	private int numberOfFrames() {
		// A missing, zero or negative Number of Frames counts as 1.
		return Math.max(dataset.getInt(Tag.NumberOfFrames, 1), 1);
	}

	private List<byte[]> nativeFrames(byte[] data) throws IOException {
		if (data == null) {
			throw new IOException("Pixel data without value");
		}
		int frameCount = numberOfFrames();
		// Multiplied as long so large frames do not overflow int: 512 x 512 x 1 x 16 = 4194304
		// bits, 524288 bytes.
		long frameBits = (long) dataset.getInt(Tag.Rows, 0) * dataset.getInt(Tag.Columns, 0)
				* dataset.getInt(Tag.SamplesPerPixel, 1) * dataset.getInt(Tag.BitsAllocated, 8);
		// Rounded up to whole bytes: 10 x 10 x 1 x 1 = 100 bits gives 13 bytes.
		int frameLength = (int) ((frameBits + 7) / 8);
		// Missing Rows or Columns give length 0 and fail here; bytes after the last full frame are
		// dropped.
		if (frameLength <= 0 || (long) frameLength * frameCount > data.length) {
			throw new IOException("Pixel data of " + data.length + " bytes is too short for " + frameCount
					+ " frames of " + frameLength + " bytes");
		}
		if (frameCount == 1) {
			// A single frame that fills the whole value is passed on without a copy.
			return Arrays.asList(frameLength == data.length ? data : Arrays.copyOf(data, frameLength));
		}
		List<byte[]> frames = new ArrayList<>(frameCount);
		for (int i = 0; i < frameCount; i++) {
			frames.add(Arrays.copyOfRange(data, i * frameLength, (i + 1) * frameLength));
		}
		return frames;
	}

	/**
	 * The first fragment is the basic offset table and is skipped.
	 */
	private static List<byte[]> fragmentFrames(Fragments fragments, int frameCount) throws IOException {
		List<byte[]> items = new ArrayList<>(fragments.size());
		for (int i = 1; i < fragments.size(); i++) {
			items.add(fragmentBytes(fragments.get(i)));
		}
		// One fragment per frame: each fragment is taken as a whole frame.
		if (items.size() == frameCount) {
			return items;
		}
		// A single frame may be split over several fragments, which are joined in order.
		if (frameCount == 1) {
			ByteArrayOutputStream joined = new ByteArrayOutputStream();
			for (byte[] item : items) {
				joined.write(item);
			}
			return Arrays.asList(joined.toByteArray());
		}
		throw new IOException(items.size() + " fragments do not match " + frameCount + " frames");
	}

	private static byte[] fragmentBytes(Object fragment) throws IOException {
		if (fragment instanceof byte[]) {
			return (byte[]) fragment;
		}
		if (fragment instanceof BulkData) {
			BulkData bulkData = (BulkData) fragment;
			byte[] bytes = new byte[bulkData.length()];
			try (DataInputStream in = new DataInputStream(bulkData.openStream())) {
				in.readFully(bytes);
			}
			return bytes;
		}
		// Any other fragment value gives an empty frame.
		return new byte[0];
	}
}
