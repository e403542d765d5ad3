/*
 * Writes one DICOM instance to an output stream as read events arrive. dicomDataAvailable must
 * come first: it opens dicomOutputStream, writes the header dataset (optionally preceded by file
 * meta information) and sets the transfer syntax, encapsulation, bits stored and frame count that
 * later calls rely on. Each pixelDataAvailable then appends one frame, either as an item inside an
 * undefined-length PixelData element or as bytes of a single native element sized for all frames;
 * streamEncapsulatedPixelData is an alternative that copies one fragment from a stream.
 * dicomDataFinished closes the pixel data, writes the trailing dataset and flushes the stream.
 */
package com.renvorio.pacs.data.shared.data;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.pixel.DatasetImagePixel;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.PixelDataReader;
import com.renvorio.pacs.data.shared.pixel.encoder.IPixelDataEncoder;
import com.renvorio.pacs.data.shared.pixel.encoder.PixelDataEncoderFactory;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomOutputStream;

public class OutputStreamDicomDataWriter implements IDicomDataListener {

	private static final ALogger log = ALogger.getLogger(OutputStreamDicomDataWriter.class);

	private DicomOutputStream dicomOutputStream;

	/**
	 * pixelsStarted makes sure the PixelData header is written only once across all frames.
	 */
	private boolean pixelsStarted, encapsulated;
	/**
	 * numberOfFrames stays 0 when no pixel data was announced, which makes pixelDataAvailable
	 * return without writing; pixelDataLength is kept so dicomDataFinished can add the pad byte.
	 */
	private int numberOfFrames, pixelDataLength;
	private final boolean writeMetaInfo;
	private final OutputStream outputStream;
	private int bitsStored;

	private String transferSyntaxUID;

	
	public OutputStreamDicomDataWriter(OutputStream outputStream, boolean writeMetaInfo) {
		this.outputStream = outputStream;
		this.writeMetaInfo = writeMetaInfo;
		pixelsStarted = false;
		numberOfFrames = 0;
	}

	/**
	 * Takes effect only if called before dicomDataAvailable, which reads the dataset's value only
	 * while this field is still null.
	 */
	public void setTransferSyntaxUID(String transferSyntaxUID) {
		this.transferSyntaxUID = transferSyntaxUID;
	}
	
	@Override
	public void dicomDataAvailable(String instanceUID, Attributes dataset, boolean pixelDataAvailable) {
		try {
			if (transferSyntaxUID == null) {
				transferSyntaxUID = dataset.getString(Tag.TransferSyntaxUID);
				// With neither a preset value nor a TransferSyntaxUID in the dataset, Explicit VR
				// Little Endian is used.
				if (transferSyntaxUID == null)
					transferSyntaxUID = UID.ExplicitVRLittleEndian;
			}
			// Contains meta-information which belongs to the new file
			removeFileMetaInformation(dataset);

			if (writeMetaInfo) {
				// FileMetaInformation is always written in explicit VR little
				// endian; it records the data transfer syntax
				dicomOutputStream = new DicomOutputStream(outputStream, UID.ExplicitVRLittleEndian);

				// The meta information records transferSyntaxUID, the syntax of the dataset that
				// follows, not the syntax used to write the meta header itself.
				Attributes fileMetaInfo = dataset.createFileMetaInformation(transferSyntaxUID);
				dicomOutputStream.writeFileMetaInformation(fileMetaInfo);
			} else {
				dicomOutputStream = new DicomOutputStream(outputStream, transferSyntaxUID);
			}

			// Passing null writes only the dataset here; the pixel data follows from the frame
			// callbacks.
			dicomOutputStream.writeDataset(null, dataset);
			encapsulated = UIDUtilities.isTransferSyntaxType(transferSyntaxUID, UIDType.Encapsulated);
			// A missing BitsStored gives 0, which selects OB and skips byte swapping.
			bitsStored = dataset.getInt(Tag.BitsStored, 0);

			// NumberOfFrames absent, 0 or 1 all give one frame; for example, a value of 4 gives 4.
			if (pixelDataAvailable) {
				numberOfFrames = 1;
				if (dataset.contains(Tag.NumberOfFrames)) {
					int frames = dataset.getInt(Tag.NumberOfFrames, 0);
					if (frames > 1)
						numberOfFrames = frames;	
				}
			}

		} catch (IOException e) {
			log.error("DicomDataAvailable", e);
		}
	}

	/**
	 * Post-pixel attributes are written in dicomDataFinished from its postPixelDataset argument.
	 */
	@Override
	public void postPixelDicomDataAvailable(String instanceUID, Attributes postPixelDataset) {

	}

	/**
	 * Removes the group 0002 elements so they are not written again inside the dataset body.
	 */
	private void removeFileMetaInformation(Attributes dataset) {
		dataset.remove(Tag.FileMetaInformationGroupLength);
		dataset.remove(Tag.FileMetaInformationVersion);
		dataset.remove(Tag.MediaStorageSOPClassUID);
		dataset.remove(Tag.MediaStorageSOPInstanceUID);
		dataset.remove(Tag.TransferSyntaxUID);
		dataset.remove(Tag.ImplementationClassUID);
		dataset.remove(Tag.ImplementationVersionName);
		dataset.remove(Tag.PrivateInformationCreatorUID);
		dataset.remove(Tag.PrivateInformation);
		dataset.remove(Tag.SourceApplicationEntityTitle);
	}
	
	/**
	 * Writes the PixelData header, an empty first item and a single fragment read from the stream.
	 * It may run only once and only for an encapsulated syntax; otherwise it throws
	 * IllegalStateException. The sequence delimiter is written later by dicomDataFinished.
	 */
	public void streamEncapsulatedPixelData(InputStream inputStream, int dataSize) {
		if (!pixelsStarted && encapsulated) {
			try {
				dicomOutputStream.writeHeader(Tag.PixelData, VR.OB, -1);
				dicomOutputStream.writeHeader(Tag.Item, null, 0);

				pixelsStarted = true;
				// Addition binds tighter than &, so the length is rounded up to even: a dataSize
				// of 5 gives 6, and the pad byte below fills the gap.
				dicomOutputStream.writeHeader(Tag.Item, null, dataSize + 1 & ~1);
				StreamUtil.copyStream(inputStream, dicomOutputStream);

				if ((dataSize & 1) != 0)
					dicomOutputStream.write(0);
			} catch (Exception e) {
				log.error("PixelDataAvailable", e);
			}
		} else
			throw new IllegalStateException();
	}

	@Override
	public void pixelDataAvailable(String instanceUID, IPixelDataInfo pixelDataInfo, int frameNumber) {
		PixelDataReader pdr = new PixelDataReader(pixelDataInfo);
		ByteArrayContainer pixelData = null;
		try {
			// Raw bytes are used as they are; any other result is encoded for transferSyntaxUID
			// first.
			Object result = pdr.getData();
			if (result instanceof ByteArrayContainer) {
				pixelData = (ByteArrayContainer) result;
			} else {
				IPixelDataEncoder encoder = PixelDataEncoderFactory.getInstance().createPixelDataEncoder(transferSyntaxUID);
				pixelData = new ByteArrayContainer(encoder.encode(new DatasetImagePixel(pixelDataInfo.getDescription()), result));
			}
			
			if (numberOfFrames <= 0)
				return;

			if (!pixelsStarted) {
				if (encapsulated) {
					dicomOutputStream.writeHeader(Tag.PixelData, VR.OB, -1);
					dicomOutputStream.writeHeader(Tag.Item, null, 0);
				} else {
					// Single-bit segmentations deliver all frames in one block
					int pixelSize;
					// Single-bit segmentations deliver all frames in one block, so the length is
					// not multiplied by the frame count.
					if (bitsStored == 1 && UID.SegmentationStorage.equals(pixelDataInfo.getDescription().getString(Tag.SOPClassUID))) {
						
						pixelSize = pixelData.getDataLength();
					} else {
						// Example: 3 frames of 1001 bytes give 3003, declared as 3004;
						// dicomDataFinished writes the pad byte because 3003 is odd.
						pixelSize = numberOfFrames * pixelData.getDataLength();
					}

					pixelDataLength = pixelSize;
					if (bitsStored > 8) {
						dicomOutputStream.writeHeader(Tag.PixelData, VR.OW, pixelSize + 1 & ~1);
					} else {
						dicomOutputStream.writeHeader(Tag.PixelData, VR.OB, pixelSize + 1 & ~1);
					}
				}
				pixelsStarted = true;
			}

			// Each frame becomes its own item, padded to an even length.
			if (encapsulated) {
				dicomOutputStream.writeHeader(Tag.Item, null, pixelData.getDataLength() + 1 & ~1);
				dicomOutputStream.write(pixelData.getData(), pixelData.getOffset(), pixelData.getDataLength());
				if ((pixelData.getDataLength() & 1) != 0)
					dicomOutputStream.write(0);
			} else if (pixelDataInfo.getDescription().bigEndian() && bitsStored > 8) {
				byte[] copy = new byte[pixelData.getDataLength()];
				System.arraycopy(pixelData.getData(), pixelData.getOffset(), copy, 0, pixelData.getDataLength());
				swapByteArray(copy);
				dicomOutputStream.write(copy);
			} else {
				dicomOutputStream.write(pixelData.getData(), pixelData.getOffset(), pixelData.getDataLength());
			}

		} catch (Exception e) {
			log.error("PixelDataAvailable", e);
			// Unlike the other callbacks, a failure here is rethrown so the caller learns that the
			// frame was lost.
			throw new RuntimeException("Pixel data of frame " + frameNumber + " could not be written", e);
		} finally {
			// Data is released only if it was obtained.
			if (pixelData != null)
				pdr.releaseData();
			pixelData = null;
		}
	}

	@Override
	public void pixelDataError(String instanceUID, int frameNumber, String message, Throwable cause) {
		log.error("pixelDataError", cause);
	}

	/**
	 * Swaps adjacent bytes in place; an odd length is rejected because every value needs a full
	 * pair.
	 */
	private static void swapByteArray(byte[] n) {
		if (n.length % 2 == 1)
			throw new IllegalArgumentException("OW with uneven bytes");

		byte tmp;
		for (int i = 0; i < n.length; i += 2) {
			tmp = n[i + 1];
			n[i + 1] = n[i];
			n[i] = tmp;
		}
	}
	
	@Override
	public void dicomDataFinished(String instanceUID, IDicomDataListener.Status status, Attributes postPixelDataset) {
		try {
			// Encapsulated data is closed with a sequence delimiter; native data with an odd
			// length gets the pad byte that matches the even length declared in the header.
			if (pixelsStarted) {
				if (encapsulated) {
					dicomOutputStream.writeHeader(Tag.SequenceDelimitationItem, null, 0);
				} else if ((pixelDataLength & 1) != 0) {
					dicomOutputStream.write(0);
				}
			}
			if (postPixelDataset != null) {
				dicomOutputStream.writeDataset(null, postPixelDataset);
			}
			// The stream is flushed but not closed.
			dicomOutputStream.flush();
		} catch (IOException e) {
			log.error("DicomDataFinished", e);
		}
	}

	@Override
	public void dicomDataError(String instanceUID, String message, Throwable cause) {
		log.error("Dicom Data Error", cause);
		
	}

}
