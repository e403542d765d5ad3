package com.renvorio.pacs.data.hw.cache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.PixelDataReader;
import com.renvorio.pacs.memcache.DataCache;

import java.io.ByteArrayOutputStream;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomOutputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The full viewer's DICOM cache as DicomCacheFactory joins it, on the memory cache (047
 * DataCache): headers and frames of an instance are kept per study, read back and removed.
 */
class DicomCacheTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?>[] FACTORIES = { com.renvorio.pacs.data.shared.data.cache.DicomCacheFactoryEclipseImpl.class };

	/**
	 * Study key used for every put and get in both tests.
	 */
	private static final String STUDY = "1.2.3.8";

	private static IDicomCache cache;

	@BeforeAll
	static void platform() throws Exception {
		PixelTestPlatform.join();
		BaseTestPlatform.extend(IDicomCache.EXT_PT, "<cache class=\"" + DicomCache.class.getName() + "\"/>");
		// Fetched after the extension is registered, so the factory returns DicomCache, as the
		// first test asserts.
		cache = DicomCacheFactory.getInstance().getDicomCache();
	}

	private static Attributes header(String iuid) {
		Attributes dataset = new Attributes();
		dataset.setString(Tag.SOPClassUID, VR.UI, UID.SecondaryCaptureImageStorage);
		dataset.setString(Tag.SOPInstanceUID, VR.UI, iuid);
		dataset.setString(Tag.StudyInstanceUID, VR.UI, STUDY);
		dataset.setString(Tag.PatientName, VR.PN, "Doe^John");
		dataset.setInt(Tag.Rows, VR.US, 2);
		dataset.setInt(Tag.Columns, VR.US, 2);
		return dataset;
	}

	@Test
	void keepsHeaderAndFramesOfAnInstanceInTheDataCache() throws Exception {
		assertInstanceOf(DicomCache.class, cache);
		assertInstanceOf(DataCache.class, DataCacheProviderFactory.getCache());
		assertTrue(cache.cachesMetadata());
		String iuid = "1.2.3.8.1";

		// the header as the loader takes it from a stream without file meta information: implicit
		// VR, with the transfer syntax given apart
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// writeDataset with null file meta writes only the dataset, encoded implicit VR little
		// endian.
		try (DicomOutputStream dos = new DicomOutputStream(bos, UID.ImplicitVRLittleEndian)) {
			dos.writeDataset(null, header(iuid));
		}
		// The bytes carry no transfer syntax of their own, so it is passed beside them.
		cache.putDataset(STUDY, iuid, new ByteArrayContainer(bos.toByteArray()), UID.ImplicitVRLittleEndian);
		byte[] frame0 = { 1, 2, 3, 4 };
		byte[] frame1 = { 5, 6, 7, 8 };
		// Clones go into the cache, so frame0 and frame1 keep their values for the comparison
		// below.
		CacheID id0 = cache.putPixelDataInfo(STUDY, iuid, 0, new ByteArrayContainer(frame0.clone()));
		assertNotNull(id0);
		// With only frame 0 stored, an instance of 2 frames is not yet whole; storing frame 1
		// makes it whole.
		assertFalse(cache.hasInstance(STUDY, iuid, 2), "frame 1 is not cached yet");
		cache.putPixelDataInfo(STUDY, iuid, 1, new ByteArrayContainer(frame1.clone()));
		assertTrue(cache.hasInstance(STUDY, iuid, 2));
		assertNotNull(cache.getCacheTimestamp(STUDY));

		Attributes dataset = cache.getDataset(STUDY, iuid);
		assertEquals("Doe^John", dataset.getString(Tag.PatientName));
		assertEquals(2, dataset.getInt(Tag.Columns, 0));
		// The header written had no TransferSyntaxUID; the returned one carries the syntax passed
		// to putDataset.
		assertEquals(UID.ImplicitVRLittleEndian, dataset.getString(Tag.TransferSyntaxUID));

		// Index 1 selects the second frame put above, {5, 6, 7, 8}; the header read back is passed
		// along with it.
		IPixelDataInfo pdi = cache.getPixelDataInfo(STUDY, iuid, 1, dataset);
		assertEquals(UID.ImplicitVRLittleEndian, pdi.getTransferSyntaxUID());
		PixelDataReader reader = new PixelDataReader(pdi);
		ByteArrayContainer data = (ByteArrayContainer) reader.getData();
		byte[] read = new byte[data.length];
		// Copies only the valid window of the container's array before releasing it.
		System.arraycopy(data.data, data.offset, read, 0, data.length);
		reader.releaseData();
		assertArrayEquals(frame1, read);

		// Removing with a frame count of 2 drops the header and both frames, so every lookup below
		// reports absence or null.
		cache.removeInstance(STUDY, iuid, 2);
		assertFalse(cache.hasDataset(STUDY, iuid));
		assertFalse(cache.hasInstance(STUDY, iuid, 2));
		assertNull(cache.getDataset(STUDY, iuid));
		assertNull(cache.getPixelDataInfo(STUDY, iuid, 0, dataset));
	}

	/**
	 * Attributes are kept encoded with their own transfer syntax, and a second put replaces the
	 * first.
	 */
	@Test
	void keepsAttributesWithTheirTransferSyntaxAndReplacesThem() {
		String iuid = "1.2.3.8.2";
		Attributes dataset = header(iuid);
		// A JPEG transfer syntax on a header without pixel data; the test only checks that it is
		// returned unchanged.
		dataset.setString(Tag.TransferSyntaxUID, VR.UI, UID.JPEGBaseline1);
		cache.putDataset(STUDY, iuid, dataset);
		assertTrue(cache.hasDataset(STUDY, iuid));
		assertEquals(UID.JPEGBaseline1, cache.getDataset(STUDY, iuid).getString(Tag.TransferSyntaxUID));

		// The same Attributes object is changed and put again under the same keys; the read shows
		// the newer name.
		dataset.setString(Tag.PatientName, VR.PN, "Doe^Jane");
		cache.putDataset(STUDY, iuid, dataset);
		assertEquals("Doe^Jane", cache.getDataset(STUDY, iuid).getString(Tag.PatientName));
	}
}
