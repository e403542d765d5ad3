/*
 * Checks that PixelDataTranscoder reports a frame it cannot encode through the listener's
 * pixelDataError callback, with the frame number it was given, rather than throwing to the caller.
 * The dataset describes a 2 x 2, 8-bit, single-sample frame, and the pixel bytes passed in do not
 * fit that description.
 */
package com.renvorio.pacs.data.shared.pixel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.data.DicomDataListenerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PixelDataTranscoderTest {

	@BeforeAll
	static void platform() throws Exception {
		PixelTestPlatform.join();
	}

	@Test
	void aFrameThatCannotBeEncodedIsReportedToTheWriter() {
		List<Integer> failedFrames = new ArrayList<>();
		// The listener records only the frame numbers of errors; the target is the Explicit VR
		// Little Endian transfer syntax UID, and the last argument is false.
		PixelDataTranscoder transcoder = new PixelDataTranscoder(new DicomDataListenerAdapter() {
			@Override
			public void pixelDataError(String instanceUID, int frameNumber, String message, Throwable cause) {
				failedFrames.add(frameNumber);
			}
		}, "1.2.840.10008.1.2.1", false);
		Attributes ds = new Attributes();
		ds.setInt(Tag.Rows, VR.US, 2);
		ds.setInt(Tag.Columns, VR.US, 2);
		ds.setInt(Tag.SamplesPerPixel, VR.US, 1);
		ds.setInt(Tag.BitsAllocated, VR.US, 8);
		ds.setInt(Tag.BitsStored, VR.US, 8);
		ds.setInt(Tag.HighBit, VR.US, 7);
		ds.setInt(Tag.PixelRepresentation, VR.US, 0);
		ds.setString(Tag.PhotometricInterpretation, VR.CS, "MONOCHROME2");

		// three samples for a 2 x 2 frame
		transcoder.pixelDataAvailable("1.2.3", new DecodedPixelDataInfo(new byte[] { 1, 2, 3 }, ds), 4);

		// The frame number 4 passed in is reported unchanged, and only once.
		assertEquals(List.of(4), failedFrames);
	}
}
