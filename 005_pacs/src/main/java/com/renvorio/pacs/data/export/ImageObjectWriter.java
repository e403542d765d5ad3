/*
 * Serializes one ImageObject to a stream by replaying its content through an
 * OutputStreamDicomDataWriter in listener order: the dataset first, then each frame by index, then
 * the finish signal carrying the post-pixel dataset.
 */
package com.renvorio.pacs.data.export;

import com.renvorio.pacs.data.shared.data.FileMetaInformationUtils;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.data.OutputStreamDicomDataWriter;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;

import java.io.InputStream;
import java.io.OutputStream;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ImageObjectWriter {

	/**
	 * processing property for the length of the stream that provides encapsulated pixel data.
	 */
	public static final String STREAM_LENGTH = "STREAM_LENGTH";

	private final ImageObject imageObject;

	private final boolean writeMetaInfo;

	public ImageObjectWriter(ImageObject imageObject, boolean writeMetaInfo) {
		this.imageObject = imageObject;
		this.writeMetaInfo = writeMetaInfo;
	}

	public void writeTo(final OutputStream outputStream) {
		Attributes dataset = imageObject.getDataset();

		// The transfer syntax is read before the file meta information is removed from the
		// dataset.
		final String transferSyntaxUID = FileMetaInformationUtils.getTransferSyntaxUID(dataset);

		FileMetaInformationUtils.removeFileMetaInformation(dataset);

		OutputStreamDicomDataWriter writer = new OutputStreamDicomDataWriter(outputStream, writeMetaInfo);
		writer.setTransferSyntaxUID(transferSyntaxUID);

		String instanceUID = dataset.getString(Tag.SOPInstanceUID);

		// The last argument is true only when the object holds frames, telling the writer that
		// pixel data follows.
		writer.dicomDataAvailable(instanceUID, dataset, imageObject.getFrameCount() > 0);

		for (int i = 0; i< imageObject.getFrameCount(); i++) {
			IPixelDataInfo pdi = imageObject.getFrame(i);
			// Frames supplied as an InputStream are streamed as encapsulated pixel data, with the
			// length taken from STREAM_LENGTH (0 when unset) and narrowed to int.
			if (pdi.getDataClass() == InputStream.class) {
				long length = (Long) pdi.getDescription().getProperty(STREAM_LENGTH, 0l);
				writer.streamEncapsulatedPixelData((InputStream) pdi.getData(), (int) length);
			} else {
				// All other frames go through the normal pixel callback with their index.
				writer.pixelDataAvailable(instanceUID, imageObject.getFrame(i), i);
			}
		}

		writer.dicomDataFinished(instanceUID, IDicomDataListener.Status.Success, imageObject.getPostPixelDataset());
	}
}
