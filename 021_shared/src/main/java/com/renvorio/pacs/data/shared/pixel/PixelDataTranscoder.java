package com.renvorio.pacs.data.shared.pixel;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.data.OutputStreamDicomDataWriter;
import com.renvorio.pacs.data.shared.pixel.decoder.PixelDataDecoderFactory;
import com.renvorio.pacs.data.shared.pixel.encoder.IPixelDataEncoder;
import com.renvorio.pacs.data.shared.pixel.encoder.PixelDataEncoderFactory;
import com.renvorio.pacs.logging.ALogger;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * PixelDataListener class tries to store an image in a specific transferSyntaxUID. If the
 * transferSyntaxUID differs, it will try to transcode the image to the wanted transferSyntaxUID.
 * Re-encoded data is removed from the cache after it was passed to the writer.
 * 
 */
public class PixelDataTranscoder implements IDicomDataListener {

	private static final PixelDataDecoderFactory decoder = PixelDataDecoderFactory.getInstance();

	private static final ALogger log = ALogger.getLogger(PixelDataTranscoder.class);
	private static final IDataCacheProvider cache = DataCacheProviderFactory.getCache();

	private IDicomDataListener writer;

	private String transferSyntaxUID;

	protected IPixelDataEncoder pixelDataEncoder;



	/**
	 * Call it with a PixelDataWriter as your writer and the transferSyntaxUID the image should
	 * have.
	 * 
	 * @param writer
	 * @param transferSyntaxUID
	 * @param initializeEncoderLazy
	 */
	public PixelDataTranscoder(IDicomDataListener writer, String transferSyntaxUID,
			boolean initializeEncoderLazy) {
		this.writer = writer;
		this.transferSyntaxUID = transferSyntaxUID;

		// Initialize the pixel data encoder now, unless lazy initialization is requested
		if (!initializeEncoderLazy) {
			init();
		}
	}

	/**
	 * Leaves pixelDataEncoder null when there is no target syntax or no encoder can be created;
	 * only the error is logged.
	 */
	private void init() {
		if (transferSyntaxUID != null) {
			try {
				pixelDataEncoder =
						PixelDataEncoderFactory.getInstance().createPixelDataEncoder(
								transferSyntaxUID);
			} catch (PixelDataException e) {
				log.error("Could not find Encoder", e);
			}
		}
	}

	protected String getTransferSyntaxUID() {
		return transferSyntaxUID;
	}

	@Override
	public void dicomDataAvailable(String sourceUUID, Attributes dataSet, boolean allTags) {
		String sourceTSUID = dataSet.getString(Tag.TransferSyntaxUID, null);
		if (sourceTSUID == null) {
			sourceTSUID = "1.2.840.10008.1.2"; // Assume uncompressed TS, if not set
			dataSet.setString(Tag.TransferSyntaxUID, VR.UI, sourceTSUID);
		}
		// A source syntax the decoder cannot handle replaces the wanted target, so the data is
		// passed through instead of failing to decode later.
		if (allTags && !sourceTSUID.equals(transferSyntaxUID)
				&& !PixelDataDecoderFactory.getInstance().getSupportedTransferSyntaxUIDs()
						.contains(sourceTSUID)) {
			transferSyntaxUID = sourceTSUID;
		}

		// Works on a copy so the caller's dataset keeps its original attributes; only the
		// TransferSyntaxUID default above is written into the original.
		Attributes ds = new Attributes(dataSet);
		if (allTags) {
			// Decoded YBR colour written to an uncompressed syntax (implicit or explicit little
			// endian) is declared RGB with interleaved planes, matching the pixel conversion done
			// in pixelDataAvailable.
			if (transferSyntaxUID != null
					&& !transferSyntaxUID.equals(ds.getString(Tag.TransferSyntaxUID, null))
					&& ds
							.getString(Tag.PhotometricInterpretation, PhotometricInterpretation.Monochrome.dicom())
							.startsWith("YBR")
					&& (transferSyntaxUID.equals("1.2.840.10008.1.2") || transferSyntaxUID
							.equals("1.2.840.10008.1.2.1"))) {
				ds.setString(Tag.PhotometricInterpretation, VR.CS,
						PhotometricInterpretation.RGBColor.dicom());
				ds.setInt(Tag.PlanarConfiguration, VR.US, new int[] { 0 });
			}
		}
		// The writer must learn the target syntax, possibly changed above, before it receives the
		// header.
		if (writer instanceof OutputStreamDicomDataWriter) {
			((OutputStreamDicomDataWriter) writer).setTransferSyntaxUID(transferSyntaxUID);
		}

		writer.dicomDataAvailable(sourceUUID, ds, allTags);
	}

	@Override
	public void dicomDataError(String sourceUUID, String errorMessage, Throwable t) {
		// Errors are logged and forwarded to the writer.
		log.error("DicomDataError", t);
		writer.dicomDataError(sourceUUID, errorMessage, t);
	}

	@Override
	public void pixelDataError(String sourceUUID, int frameNumber, String errorMessage, Throwable t) {
		log.error("PixelDataError", t);
		writer.pixelDataError(sourceUUID, frameNumber, errorMessage, t);
	}

	@Override
	public void postPixelDicomDataAvailable(String sourceUUID, Attributes postPixelDataDataset) {
		writer.postPixelDicomDataAvailable(sourceUUID, postPixelDataDataset);
	}

	@Override
	public void dicomDataFinished(String sourceUUID, Status status, Attributes dataset) {
		writer.dicomDataFinished(sourceUUID, status, dataset);
	}

	@Override
	public void pixelDataAvailable(String sourceUUID, IPixelDataInfo pixelDataInfo, int frameNumber) {
		String sourceTSUID = pixelDataInfo.getTransferSyntaxUID();

		if (sourceTSUID != null) {
			// Source transfer syntax known: pass it on unchanged, or
			// Decompression -> Compression
			if (sourceTSUID.equals(transferSyntaxUID)) {
				writer.pixelDataAvailable(sourceUUID, pixelDataInfo, frameNumber);
				return;
			}

			PixelDataReader streamReader = new PixelDataReader(pixelDataInfo);
			try {
				DatasetImagePixel imgPixel =
						new DatasetImagePixel(pixelDataInfo.getDescription());
				Object pixelData;
				try {
					pixelData =
							decoder.decode(imgPixel, (ByteArrayContainer)streamReader.getData(),
									sourceTSUID);
				} catch (PixelDataException e) {
					// The header already declares the target syntax, so the source data is not
					// passed on; the frame is dropped and the writer is told.
					log.error("Could not decode data", e);
					writer.pixelDataError(sourceUUID, frameNumber, "Could not decode data", e);
					return;
				}

				// Color data that is written uncompressed is stored as RGB
				if (!sourceTSUID.equals(transferSyntaxUID) && imgPixel.getSamplesPerPixel() == 3
						&& imgPixel.getPhotometricInterpretation() != PhotometricInterpretation.RGBColor
						&& transferSyntaxUID != null
						&& (transferSyntaxUID.equals("1.2.840.10008.1.2") || transferSyntaxUID
								.equals("1.2.840.10008.1.2.1"))) {
					imgPixel.setPhotometricInterpretation(PhotometricInterpretation.RGBColor);
				}
				// on to COMPRESSION...
				if (transferSyntaxUID != null) {
					if (pixelDataEncoder == null) {
						// Lazy encoder creation on first use; if init fails the encoder stays null
						// and the frame is dropped after init has logged the error; the writer is told.
						init();
						if (pixelDataEncoder == null) {
							writer.pixelDataError(sourceUUID, frameNumber, "Could not find Encoder", null);
							return;
						}
					}
					byte[] compressedData = pixelDataEncoder.encode(imgPixel, pixelData);
					IPixelDataInfo compressedPixelDataInfo =
							CachedPixelDataInfo.createPDI(transferSyntaxUID, compressedData,
									pixelDataInfo.getDescription());
					// send the recompressed data to the writer
					writer.pixelDataAvailable(sourceUUID, compressedPixelDataInfo, frameNumber);
					// The re-encoded data is removed from the cache only after the writer returns,
					// so the writer must consume it synchronously.
					cache.remove(compressedPixelDataInfo.getCacheID());
				} else {
					// With no target syntax the decoded pixels are handed on uncompressed.
					IPixelDataInfo transcodedPixelDataInfo =
							new DecodedPixelDataInfo(pixelData, pixelDataInfo.getDescription());
					writer.pixelDataAvailable(sourceUUID, transcodedPixelDataInfo, frameNumber);
				}
			} catch (PixelDataException e) {
				log.error("Could not transcode", e);
				writer.pixelDataError(sourceUUID, frameNumber, "Could not transcode", e);
			} finally {
				// The reader's data is released on every path, including the early return after a
				// decode failure.
				streamReader.releaseData();
			}

		}
		// No source transfer syntax: compress into the wanted transfer syntax, if one is set
		else {
			if (transferSyntaxUID != null) {
				PixelDataReader streamReader = new PixelDataReader(pixelDataInfo);
				try {
					DatasetImagePixel imgPixel =
							new DatasetImagePixel(pixelDataInfo.getDescription());
					// Without a source syntax the data is treated as already decoded and encoded
					// directly; unlike the branch above, the cached result is not removed here.
					Object pixelData = streamReader.getData();
					if (pixelDataEncoder == null) {
						init();
						if (pixelDataEncoder == null) {
							writer.pixelDataError(sourceUUID, frameNumber, "Could not find Encoder", null);
							return;
						}
					}
					byte[] compressedData = pixelDataEncoder.encode(imgPixel, pixelData);
					CachedPixelDataInfo compressedPixelDataInfo =
							CachedPixelDataInfo.createPDI(transferSyntaxUID, compressedData,
									pixelDataInfo.getDescription());
					writer.pixelDataAvailable(sourceUUID, compressedPixelDataInfo, frameNumber);
				} catch (PixelDataException e) {
					log.error("Could not transcode", e);
					writer.pixelDataError(sourceUUID, frameNumber, "Could not transcode", e);
				} finally {
					streamReader.releaseData();
				}
			} else {
				writer.pixelDataAvailable(sourceUUID, pixelDataInfo, frameNumber);
			}
		}
	}
}
