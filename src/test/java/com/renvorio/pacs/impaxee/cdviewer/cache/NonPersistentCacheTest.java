package com.renvorio.pacs.impaxee.cdviewer.cache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.pixeldata.frame.impl.DefaultCaching;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactoryEclipseImpl;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.pixel.CacheStorageDecisionFactory;
import com.renvorio.pacs.data.shared.pixel.DatasetImagePixel;
import com.renvorio.pacs.data.shared.pixel.ICacheStorageDecision;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.impaxee.cdviewer.decoder.NativeDicomPixelDataDecoder;
import com.renvorio.pacs.impaxee.cdviewer.retriever.CDDiskPixelDataInfo;
import com.renvorio.pacs.tools.Trilean;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The media viewer keeps nothing on disk: the pixel data of an image on the medium is registered
 * with its place in the file and read from the medium whenever it is referenced (byte swapped for
 * big endian files), and decoded images are never kept in the cache.
 */
class NonPersistentCacheTest {

	/**
	 * The same four words as the OW pixel data in the dump. 0x8000 is 32768, which is above
	 * Short.MAX_VALUE, so the cast stores it as -32768.
	 */
	private static final short[] SAMPLES = { 1, 0x0FFF, 0x1234, (short) 0x8000 };

	/**
	 * Static so the static helpers can reach it; all tests of the class share the directory.
	 */
	@TempDir
	static Path dir;

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?> DICOM_CACHE_FACTORY = DicomCacheFactoryEclipseImpl.class;

	@BeforeAll
	static void platform() throws Exception {
		PixelTestPlatform.join();
		// the byte swapping of the DICOM reader; no DICOM cache is needed here
		BaseTestPlatform.declare(IDicomCache.EXT_PT);
	}

	/** a 2x2 16-bit image made with dcmtk; the pixel data is the last element of the file */
	private static File makeImage(String name, String xferOption) throws Exception {
		// The pixel data is the last element of the dump, so its 8 bytes (2x2 samples of 2 bytes)
		// are the last 8 bytes of the file.
		String dump = "(0002,0001) OB 00\\01\n(0002,0002) UI =SecondaryCaptureImageStorage\n(0002,0003) UI 1.2.3.6.1\n"
				+ "(0008,0016) UI =SecondaryCaptureImageStorage\n(0008,0018) UI 1.2.3.6.1\n(0010,0020) LO PID1\n"
				+ "(0020,000d) UI 1.2.3.6\n(0028,0002) US 1\n(0028,0004) CS MONOCHROME2\n(0028,0010) US 2\n"
				+ "(0028,0011) US 2\n(0028,0100) US 16\n(0028,0101) US 16\n(0028,0102) US 15\n(0028,0103) US 0\n"
				+ "(7fe0,0010) OW 0001\\0fff\\1234\\8000\n";
		Path dumpFile = dir.resolve(name + ".dump");
		Files.write(dumpFile, dump.getBytes(StandardCharsets.US_ASCII));
		// Needs dcmtk's dump2dcm on the PATH. "+te" writes explicit little endian and "+tb" writes
		// explicit big endian.
		Process p = new ProcessBuilder("dump2dcm", "--write-file", xferOption, dumpFile.toString(), name)
				.directory(dir.toFile()).redirectErrorStream(true).start();
		// The output is read before waitFor, so a full pipe cannot stall the tool; it becomes the
		// exception message on failure.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0) {
			throw new IllegalStateException(out);
		}
		return dir.resolve(name).toFile();
	}

	private static short[] readThroughCache(File file, String tsUID, boolean swap) throws Exception {
		// The decoder takes its image layout from this description, not from the file, so it must
		// match the dump.
		Attributes description = new Attributes();
		description.setString(Tag.TransferSyntaxUID, VR.UI, tsUID);
		description.setInt(Tag.Rows, VR.US, 2);
		description.setInt(Tag.Columns, VR.US, 2);
		description.setInt(Tag.SamplesPerPixel, VR.US, 1);
		description.setInt(Tag.BitsAllocated, VR.US, 16);
		description.setInt(Tag.BitsStored, VR.US, 16);
		description.setInt(Tag.HighBit, VR.US, 15);
		description.setInt(Tag.PixelRepresentation, VR.US, 0);
		description.setString(Tag.PhotometricInterpretation, VR.CS, "MONOCHROME2");

		NonPersistentCache cache = new NonPersistentCache();
		// Offset file.length() - 8 and length 8 cover exactly the trailing pixel data; swap marks
		// a big endian file.
		CDDiskPixelDataInfo onMedium = new CDDiskPixelDataInfo(file.toURI().toURL(), file.length() - 8, 8, description, swap);
		cache.registerPixels(onMedium, "1.2.3.6.1", 0);

		// The lookup uses the study and instance UIDs of the dump. Only frame 0 was registered, so
		// frame 1 gives null.
		IPixelDataInfo info = cache.getPixelDataInfo("1.2.3.6", "1.2.3.6.1", 0, null);
		assertSame(onMedium, info);
		assertNull(cache.getPixelDataInfo("1.2.3.6", "1.2.3.6.1", 1, null));
		CacheID id = info.getCacheID();
		// the bytes are read from the medium on every reference and are never stored
		ByteArrayContainer bytes = (ByteArrayContainer) cache.referencePersistentObject(id, ByteArrayContainer.class);
		assertFalse(cache.exists(byte[].class, id));

		short[] decoded = (short[]) new NativeDicomPixelDataDecoder().decode(new DatasetImagePixel(description), bytes,
				info.getTransferSyntaxUID());
		// Only the four samples of the 2x2 image are compared.
		return Arrays.copyOf(decoded, 4);
	}

	@Test
	void pixelsOfTheMediumAreReadWhenReferenced() throws Exception {
		assertArrayEquals(SAMPLES, readThroughCache(makeImage("LE", "+te"), "1.2.840.10008.1.2.1", false));
	}

	@Test
	void bigEndianWordsAreSwappedOnReading() throws Exception {
		// Without the swap, the big endian words would decode as 0x0100, 0xFF0F and so on.
		assertArrayEquals(SAMPLES, readThroughCache(makeImage("BE", "+tb"), "1.2.840.10008.1.2.2", true));
	}

	@Test
	void decodedImagesAreNeverCachedWhateverTheDefault() {
		// DefaultCaching alone answers TRUE for this image (asserted below), so a false from the
		// pair can only come from CacheStrategy.
		CacheStorageDecisionFactory decisions = new CacheStorageDecisionFactory() {
			@Override
			protected List<ICacheStorageDecision> getDecisions() {
				return List.of(new CacheStrategy(), new DefaultCaching());
			}
		};
		// a large grey image, which the full viewer keeps decoded
		Attributes ds = new Attributes();
		ds.setInt(Tag.Rows, VR.US, 2048);
		ds.setInt(Tag.Columns, VR.US, 2048);
		ds.setInt(Tag.SamplesPerPixel, VR.US, 1);
		DatasetImagePixel large = new DatasetImagePixel(ds);
		assertEquals(Trilean.TRUE, new DefaultCaching().cacheDecompressedImages(large));

		assertFalse(decisions.cacheDecompressedImages(large));
	}
}
