package com.renvorio.pacs.data.hw.cache;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.config.ShippedConfigurationSource;
import com.renvorio.pacs.data.hw.manager.DicomDataManager4;
import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.data.DicomDataListenerAdapter;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomRetrieverProvider;
import com.renvorio.pacs.data.shared.instanceinfo.impl.DicomCacheInstanceInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.PixelDataReader;

import java.lang.reflect.Proxy;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * In the full viewer: a load request for an instance that the DICOM cache (on the memory
 * cache, 047 DataCache) holds whole is served by the cache retriever; one whose archive timestamp
 * (0043,xx16 of "dcm4che/archive") is newer than the study's cache timestamp is dropped from the
 * cache.
 */
class DicomCacheDicomRetrieverTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?>[] FACTORIES = { com.renvorio.pacs.data.shared.hw.DicomDataRequesterEclipseImpl.class,
			com.renvorio.pacs.data.shared.hw.DicomRetrieverProviderFactoryEclipseImpl.class,
			com.renvorio.pacs.data.shared.data.cache.DicomCacheFactoryEclipseImpl.class,
			com.renvorio.pacs.exceptionhandler.ExceptionHandlerFactoryEclipseImpl.class };

	/**
	 * Set once in platform() and used by every test and by cachedObject to seed and inspect
	 * entries.
	 */
	private static IDicomCache cache;

	@BeforeAll
	static void platform() throws Exception {
		PixelTestPlatform.join();
		ShippedConfigurationSource.register();
		// The retriever provider registered below serves objects from this cache, so both point at
		// the same DicomCache class.
		BaseTestPlatform.extend(IDicomCache.EXT_PT, "<cache class=\"" + DicomCache.class.getName() + "\"/>");
		BaseTestPlatform.extend(IDicomDataRequester.EXT_PT, "<requester class=\"" + DicomDataManager4.class.getName() + "\"/>");
		BaseTestPlatform.extend(IDicomRetrieverProvider.EXT_PT,
				"<provider class=\"" + DicomCacheDicomRetrieverProvider.class.getName() + "\" priority=\"10\"/>");
		// Fetched only after the cache extension above is registered, so the factory has
		// DicomCache to hand out.
		cache = DicomCacheFactory.getInstance().getDicomCache();
	}

	/**
	 * an image object of study 1.2.3.9, known to be in the DICOM cache, whose header and single
	 * frame are put into the cache
	 */
	private static IObjectInfo cachedObject(String iuid, Attributes queried) {
		Attributes header = new Attributes();
		header.setString(Tag.SOPClassUID, VR.UI, UID.SecondaryCaptureImageStorage);
		header.setString(Tag.SOPInstanceUID, VR.UI, iuid);
		header.setString(Tag.StudyInstanceUID, VR.UI, "1.2.3.9");
		header.setInt(Tag.Rows, VR.US, 2);
		header.setInt(Tag.Columns, VR.US, 2);
		header.setString(Tag.TransferSyntaxUID, VR.UI, UID.ExplicitVRLittleEndian);
		// Header and frame are keyed by study and instance UID. Frame 0 alone makes the instance
		// whole for a one-frame check such as hasInstance(..., 1).
		cache.putDataset("1.2.3.9", iuid, header);
		cache.putPixelDataInfo("1.2.3.9", iuid, 0, new ByteArrayContainer(new byte[] { 1, 2, 3, 4 }));

		// The tree is built by hand, each child added to its parent right after creation, so the
		// object can reach its study and patient as a loaded object would.
		IDataInfoFactory factory = new DataInfoFactory();
		Attributes st = new Attributes();
		st.setString(Tag.StudyInstanceUID, VR.UI, "1.2.3.9");
		Attributes pt = new Attributes();
		// The patient name lives only in the tree, not in the cached header; the first test uses
		// this to show the delivered header is completed from the tree.
		pt.setString(Tag.PatientName, VR.PN, "Doe^John");
		IPatientInfo patient = factory.createPatientInfo(null, pt, "PID9");
		IStudyInfo study = factory.createStudyInfo(patient, st, "1.2.3.9");
		patient.addChild(study);
		ISeriesInfo series = factory.createSeriesInfo(study, new Attributes(), "1.2.3.9.1");
		study.addChild(series);
		// The caller keeps the queried Attributes; the third test writes archive timestamp
		// attributes into it after caching.
		queried.setString(Tag.SOPClassUID, VR.UI, UID.SecondaryCaptureImageStorage);
		IObjectInfo object = factory.createObjectInfo(series, queried, iuid);
		series.addChild(object);
		DicomCacheDataProviderIdentifier identifier = new DicomCacheDataProviderIdentifier("CACHE");
		// The source is a proxy that answers only getIdentifier, with the cache provider
		// identifier. Any other call throws UnsupportedOperationException naming the method, so
		// the test fails if the load path asks the source for more.
		object.setSource((IDataInfoSource) Proxy.newProxyInstance(DicomCacheDicomRetrieverTest.class.getClassLoader(),
				new Class<?>[] { IDataInfoSource.class }, (proxy, method, args) -> {
					if (method.getName().equals("getIdentifier")) {
						return identifier;
					}
					throw new UnsupportedOperationException(method.getName());
				}));
		object.setInstanceInfo(new DicomCacheInstanceInfo());
		return object;
	}

	@Test
	void servesAWholeCachedInstanceFromTheCache() throws Exception {
		IObjectInfo object = cachedObject("1.2.3.9.1.1", new Attributes());

		Recorder recorder = new Recorder();
		// waitUntilFinished gets a 20000 ms limit and must report that the request finished within
		// it.
		assertTrue(recorder.request(object).waitUntilFinished(20000));

		assertEquals(List.of(), recorder.errors);
		assertEquals(List.of(IDicomDataListener.Status.Success), recorder.finished);
		assertEquals(1, recorder.headers.size());
		// Columns comes from the cached header (2), while the patient name comes from the object
		// tree, which the cached header lacks.
		assertEquals(2, recorder.headers.get(0).getInt(Tag.Columns, 0));
		assertEquals("Doe^John", recorder.headers.get(0).getString(Tag.PatientName));
		assertEquals(UID.ExplicitVRLittleEndian, recorder.frames.get(0).getTransferSyntaxUID());
		PixelDataReader reader = new PixelDataReader(recorder.frames.get(0));
		ByteArrayContainer data = (ByteArrayContainer) reader.getData();
		// Only the window from offset over length is compared, since the container may hold a
		// larger backing array.
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, java.util.Arrays.copyOfRange(data.data, data.offset, data.offset + data.length));
		// The reader's data is released once the bytes are copied out.
		reader.releaseData();
	}

	@Test
	void finishesAnUnreadableCachedInstanceAsFailed() throws Exception {
		IObjectInfo object = cachedObject("1.2.3.9.1.3", new Attributes());
		// the cached header lost its SOP class, so reading the instance from the cache fails
		Attributes damaged = new Attributes();
		damaged.setString(Tag.SOPInstanceUID, VR.UI, "1.2.3.9.1.3");
		damaged.setString(Tag.StudyInstanceUID, VR.UI, "1.2.3.9");
		// Replaces the good header put by cachedObject with one that has no SOP class UID, under
		// the same study and instance keys.
		cache.putDataset("1.2.3.9", "1.2.3.9.1.3", damaged);

		Recorder recorder = new Recorder();
		recorder.request(object);
		// Without waitUntilFinished, this polls every 50 ms for up to 20 s until the listener has
		// reported a final status.
		long end = System.currentTimeMillis() + 20000;
		while (recorder.finished.isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}

		// Exactly one error, with this message, and then one Failed status, so the failure is
		// reported once and the request still finishes.
		assertEquals(List.of("notify cached object"), recorder.errors);
		assertEquals(List.of(IDicomDataListener.Status.Failed), recorder.finished);
	}

	@Test
	void dropsAnInstanceTheArchiveChangedAfterItWasCached() throws Exception {
		Attributes queried = new Attributes();
		IObjectInfo object = cachedObject("1.2.3.9.1.2", queried);
		// Right after seeding, the header and frame 0 make the one-frame instance whole.
		assertTrue(cache.hasInstance("1.2.3.9", "1.2.3.9.1.2", 1));
		// the archive changed the instance after it was cached (DT keeps whole seconds at least)
		Thread.sleep(1100);
		// Private creator and timestamp are written into the Attributes handed to
		// createObjectInfo, one second or more after caching, so the timestamp is newer than the
		// study's cache timestamp.
		queried.setString(0x00430010, VR.LO, "dcm4che/archive");
		queried.setDate(0x00431016, VR.DT, new Date());

		// No listener is set: the outcome is seen only in the cache.
		IDicomDataRequester requester = DicomDataRequester.getInstance();
		requester.addRequest(requester.createDicomDataRequest(object));
		long end = System.currentTimeMillis() + 20000;
		// Polls every 50 ms for up to 20 s until the header leaves the cache. The two assertions
		// below then check that both header and frame are gone.
		while (cache.hasDataset("1.2.3.9", "1.2.3.9.1.2") && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertFalse(cache.hasDataset("1.2.3.9", "1.2.3.9.1.2"));
		assertFalse(cache.hasInstance("1.2.3.9", "1.2.3.9.1.2", 1));
	}

	/** Records what a request tells its listener. */
	private static class Recorder extends DicomDataListenerAdapter {
		/**
		 * Concurrent collections let the test thread read what the callbacks add while a load is
		 * running. Frames are keyed by frame number.
		 */
		final Map<Integer, IPixelDataInfo> frames = new ConcurrentHashMap<>();
		final List<Attributes> headers = new CopyOnWriteArrayList<>();
		final List<IDicomDataListener.Status> finished = new CopyOnWriteArrayList<>();
		final List<String> errors = new CopyOnWriteArrayList<>();

		/**
		 * The listener is set before the request is queued, so no callback can come before it is
		 * attached.
		 */
		IDicomDataRequest request(IObjectInfo object) {
			IDicomDataRequester requester = DicomDataRequester.getInstance();
			IDicomDataRequest request = requester.createDicomDataRequest(object);
			request.setListener(this);
			requester.addRequest(request);
			return request;
		}

		@Override
		public void dicomDataAvailable(String instanceUID, Attributes dataset, boolean listenForPixel) {
			headers.add(dataset);
		}

		@Override
		public void pixelDataAvailable(String instanceUID, IPixelDataInfo pixelData, int frameNumber) {
			frames.put(frameNumber, pixelData);
		}

		@Override
		public void dicomDataError(String instanceUID, String message, Throwable throwable) {
			errors.add(message);
		}

		@Override
		public void dicomDataFinished(String instanceUID, Status status, Attributes postPixelDataset) {
			finished.add(status);
		}
	}
}
