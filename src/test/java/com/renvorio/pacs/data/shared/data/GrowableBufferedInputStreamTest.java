/*
 * Checks that GrowableBufferedInputStream, placed under a dcm4che DicomInputStream, can hand back
 * the bytes it has consumed while the rest of the stream still reads. encode turns a small dataset
 * into bare bytes in one transfer syntax. readTakingHeader parses those bytes and grabs the buffer
 * the moment the top-level Pixel Data value is about to be read. The first test compares that
 * buffer with a fresh encoding of the dataset minus Pixel Data. The second checks that mark, reset
 * and a buffer request leave later reads intact.
 */
package com.renvorio.pacs.data.shared.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.renvorio.pacs.cache.ByteArrayContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputHandler;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomOutputStream;
import org.junit.jupiter.api.Test;

/**
 * The header cache of the DICOM readers: the bytes read up to the pixel data are taken as they
 * were read, without the Pixel Data element header, while the rest of the stream still reads.
 */
class GrowableBufferedInputStreamTest {

	private static byte[] encode(Attributes dataset, String tsuid) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the DicomOutputStream in try-with-resources flushes every byte before
		// toByteArray copies them.
		try (DicomOutputStream dos = new DicomOutputStream(out, tsuid)) {
			// A null file meta information argument writes only the dataset, with no preamble or
			// meta group, which is the form a DicomInputStream opened with an explicit transfer
			// syntax expects.
			dos.writeDataset(null, dataset);
		}
		return out.toByteArray();
	}

	private static Attributes dataset(int pixelBytes) {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPInstanceUID, VR.UI, "1.2.3");
		ds.setString(Tag.PatientName, VR.PN, "Doe^John");
		ds.setInt(Tag.Rows, VR.US, 2);
		// The pixel value is all zeros and its size comes from the caller, so it can reach far
		// past the header bytes that come before it.
		ds.setBytes(Tag.PixelData, VR.OB, new byte[pixelBytes]);
		return ds;
	}

	/** takes the header when the Pixel Data element is reached, as the DICOM readers do */
	private static ByteArrayContainer[] readTakingHeader(byte[] encoded, String tsuid) throws IOException {
		GrowableBufferedInputStream in = new GrowableBufferedInputStream(new ByteArrayInputStream(encoded));
		DicomInputStream dis = new DicomInputStream(in, tsuid);
		// A one-element array lets the anonymous handler store the result in a variable that stays
		// effectively final.
		ByteArrayContainer[] header = new ByteArrayContainer[1];
		dis.setDicomInputHandler(new DicomInputHandler() {
			@Override
			public void readValue(DicomInputStream d, Attributes attrs) throws IOException {
				// Checking level() == 0 takes only the dataset's own Pixel Data, not one nested in
				// a sequence item; the element header has already been read when this runs, and
				// true asks for the buffer without it, with the stream's byte order passed along.
				if (d.tag() == Tag.PixelData && d.level() == 0) {
					header[0] = in.getCurrentBuffer(true, d.bigEndian());
				}
				// Delegating still reads the value into attrs, so parsing continues past Pixel
				// Data and the value is present afterwards.
				d.readValue(d, attrs);
			}

			@Override
			public void readValue(DicomInputStream d, Sequence seq) throws IOException {
				d.readValue(d, seq);
			}

			@Override
			public void readValue(DicomInputStream d, Fragments frags) throws IOException {
				d.readValue(d, frags);
			}

			@Override
			public void startDataset(DicomInputStream d) throws IOException {
			}

			@Override
			public void endDataset(DicomInputStream d) throws IOException {
			}
		});
		// The arguments -1, -1 read to the end of the stream with no stop tag.
		Attributes read = dis.readDataset(-1, -1);
		assertNotNull(read.getBytes(Tag.PixelData));
		return header;
	}

	@Test
	void keepsTheHeaderWithoutThePixelDataElement() throws IOException {
		// Both syntaxes are run because their element headers differ: explicit VR OB has 12 bytes
		// (tag 4, VR 2, reserved 2, length 4), implicit VR has 8, so stripping the header must use
		// the right length.
		for (String tsuid : new String[] { UID.ExplicitVRLittleEndian, UID.ImplicitVRLittleEndian }) {
			Attributes ds = dataset(100_000);
			byte[] encoded = encode(ds, tsuid);
			ByteArrayContainer header = readTakingHeader(encoded, tsuid)[0];
			assertNotNull(header, tsuid);

			byte[] bytes = new byte[header.getDataLength()];
			// The container can be a slice of a larger array, so its offset and length select the
			// header bytes.
			System.arraycopy(header.getData(), header.getOffset(), bytes, 0, bytes.length);
			// A copy keeps the three non-pixel elements in their order while Pixel Data is removed
			// from it.
			Attributes expected = new Attributes(ds);
			expected.remove(Tag.PixelData);
			// the header is exactly the encoding of the attributes before Pixel Data
			assertArrayEquals(encode(expected, tsuid), bytes, tsuid);
			// Parsing the header bytes again shows they form a complete dataset on their own.
			Attributes parsed = new DicomInputStream(new ByteArrayInputStream(bytes), tsuid).readDataset(-1, -1);
			assertFalse(parsed.contains(Tag.PixelData));
			assertEquals("Doe^John", parsed.getString(Tag.PatientName));
		}
	}

	@Test
	void supportsMarkAndResetAcrossTheBuffer() throws IOException {
		byte[] data = new byte[100_000];
		for (int i = 0; i < data.length; i++) {
			// The cast keeps the low 8 bits of the index, so the byte at position 10 reads back as
			// 10.
			data[i] = (byte) i;
		}
		GrowableBufferedInputStream in = new GrowableBufferedInputStream(new ByteArrayInputStream(data));
		in.skip(10);
		in.mark(4);
		assertEquals(10, in.read());
		// After skip(10) and one read, reset returns to position 10, the marked point.
		in.reset();
		in.getCurrentBuffer(false, false);
		byte[] rest = in.readAllBytes();
		// Even after getCurrentBuffer, readAllBytes starts at position 10: 100000 - 10 = 99990
		// bytes, up to the last byte of the source.
		assertEquals(data.length - 10, rest.length);
		assertEquals(10, rest[0]);
		assertEquals((byte) (data.length - 1), rest[rest.length - 1]);
	}
}
