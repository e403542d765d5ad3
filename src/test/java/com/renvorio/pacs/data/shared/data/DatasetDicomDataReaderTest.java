/*
 * Runs DatasetDicomDataReader over datasets held in memory and checks the calls it makes on a
 * listener. Recorder keeps the header it is told about first, copies out each frame's bytes and
 * transfer syntax, and stores any error message and the final status. The class setup registers a
 * dummy data cache only if no cache extension exists yet, so a cache that another test joined
 * stays in use. The cases cover native data cut into equal frames, encapsulated data with one
 * fragment per frame or all fragments joined into one frame, native data too short for its frames,
 * and a dataset without pixel data.
 */
package com.renvorio.pacs.data.shared.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.DataCacheProviderFactoryEclipseImpl;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.PixelDataReader;
import com.renvorio.pacs.memcache.internal.DummyDataCache;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The export reads datasets held in memory frame by frame: native pixel data is cut into frames,
 * encapsulated pixel data gives a fragment per frame, and damaged pixel data ends in an error.
 */
class DatasetDicomDataReaderTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?> CACHE_FACTORY = DataCacheProviderFactoryEclipseImpl.class;

	@BeforeAll
	static void cache() throws Exception {
		if (!BaseTestPlatform.hasExtensions(IDataCacheProvider.DATA_CACHE_EXT_PT)) {
			BaseTestPlatform.extend(IDataCacheProvider.DATA_CACHE_EXT_PT,
					"<cache class=\"" + DummyDataCache.class.getName() + "\" priority=\"1\"/>");
		}
	}

	private static class Recorder extends DicomDataListenerAdapter {
		Attributes header;
		boolean pixelDataAnnounced;
		final List<byte[]> frames = new ArrayList<>();
		final List<String> tsuids = new ArrayList<>();
		String error;
		Status status;

		@Override
		public void dicomDataAvailable(String instanceUID, Attributes dataset, boolean pixelDataAvailable) {
			header = dataset;
			pixelDataAnnounced = pixelDataAvailable;
		}

		@Override
		public void pixelDataAvailable(String instanceUID, IPixelDataInfo pixelData, int frameNumber) {
			// Frame numbers must arrive in order from 0 with none skipped, because each is
			// compared with the number of frames already recorded.
			assertEquals(frames.size(), frameNumber);
			PixelDataReader reader = new PixelDataReader(pixelData);
			ByteArrayContainer data = (ByteArrayContainer) reader.getData();
			// The container can expose a slice of a larger array, so only getDataLength bytes
			// starting at getOffset are copied, and this happens before releaseData.
			byte[] bytes = new byte[data.getDataLength()];
			System.arraycopy(data.getData(), data.getOffset(), bytes, 0, bytes.length);
			reader.releaseData();
			frames.add(bytes);
			tsuids.add(pixelData.getTransferSyntaxUID());
		}

		@Override
		public void dicomDataError(String instanceUID, String message, Throwable cause) {
			error = message;
		}

		@Override
		public void dicomDataFinished(String instanceUID, Status status, Attributes postPixelDataset) {
			this.status = status;
		}
	}

	/**
	 * 2 by 2 pixels at 16 bits allocated make 8 bytes per native frame.
	 */
	private static Attributes image(int frames) {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPInstanceUID, VR.UI, "1.2.3");
		ds.setInt(Tag.Rows, VR.US, 2);
		ds.setInt(Tag.Columns, VR.US, 2);
		ds.setInt(Tag.BitsAllocated, VR.US, 16);
		ds.setInt(Tag.NumberOfFrames, VR.IS, frames);
		return ds;
	}

	@Test
	void cutsNativePixelDataIntoFrames() {
		Attributes ds = image(3);
		// 24 bytes make exactly 3 frames of 8.
		byte[] pixels = new byte[24];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = (byte) i;
		}
		ds.setBytes(Tag.PixelData, VR.OW, pixels);
		Recorder r = new Recorder();
		new DatasetDicomDataReader(ds, r).run();

		assertTrue(r.pixelDataAnnounced);
		// The header given to the listener lacks PixelData, while the caller's dataset still holds
		// it afterwards.
		assertFalse(r.header.contains(Tag.PixelData));
		assertTrue(ds.contains(Tag.PixelData));
		assertEquals(3, r.frames.size());
		// Frame 1 covers bytes 8 to 15 of the pixel data.
		assertArrayEquals(new byte[] { 8, 9, 10, 11, 12, 13, 14, 15 }, r.frames.get(1));
		// The dataset has no TransferSyntaxUID, and native frames are reported as explicit VR
		// little endian.
		assertEquals("1.2.840.10008.1.2.1", r.tsuids.get(0));
		assertEquals(IDicomDataListener.Status.Success, r.status);
	}

	@Test
	void givesOneFragmentPerFrameOrAllFragmentsForOneFrame() {
		Attributes ds = image(2);
		ds.setString(Tag.TransferSyntaxUID, VR.UI, "1.2.840.10008.1.2.4.50");
		Fragments frags = ds.newFragments(Tag.PixelData, VR.OB, 3);
		// Fragment 0 is the empty offset table, so with NumberOfFrames 2 the next two fragments
		// become frames 0 and 1.
		frags.add(new byte[0]);
		frags.add(new byte[] { 1, 2 });
		frags.add(new byte[] { 3, 4 });
		Recorder r = new Recorder();
		new DatasetDicomDataReader(ds, r).run();
		assertEquals(2, r.frames.size());
		assertArrayEquals(new byte[] { 3, 4 }, r.frames.get(1));
		assertEquals("1.2.840.10008.1.2.4.50", r.tsuids.get(1));

		// With a single frame, the fragments after the offset table are joined, giving 1, 2, 3, 4.
		ds.setInt(Tag.NumberOfFrames, VR.IS, 1);
		Recorder single = new Recorder();
		new DatasetDicomDataReader(ds, single).run();
		assertEquals(1, single.frames.size());
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, single.frames.get(0));
	}

	@Test
	void reportsPixelDataTooShortForTheFrames() {
		Attributes ds = image(3);
		// 16 bytes hold only 2 of the 3 frames of 8, and the reader reports an error without
		// delivering any frame.
		ds.setBytes(Tag.PixelData, VR.OW, new byte[16]);
		Recorder r = new Recorder();
		new DatasetDicomDataReader(ds, r).run();
		assertNotNull(r.error);
		assertTrue(r.frames.isEmpty());
		assertEquals(IDicomDataListener.Status.Failed, r.status);
	}

	@Test
	void finishesADatasetWithoutPixelData() {
		Recorder r = new Recorder();
		// Without PixelData, the announcement says no pixel data follows and the status is still
		// Success.
		new DatasetDicomDataReader(image(1), r).run();
		assertFalse(r.pixelDataAnnounced);
		assertTrue(r.frames.isEmpty());
		assertEquals(IDicomDataListener.Status.Success, r.status);
	}
}
