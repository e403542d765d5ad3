/*
 * Checks that an image whose header has not arrived yet stays in memory instead of going to the
 * cache, and still tells its listeners when its data finishes. The setup joins the pixel test
 * platform, registers the shipped configuration, and contributes the data handler, the DICOM cache
 * and the data requester. The retriever provider extension point is declared with no contribution.
 * The test then drives the image through storeToCache and dicomDataFinished in that order.
 */
package com.renvorio.pacs.impaxee.glue.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IObjectListener;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ShippedConfigurationSource;
import com.renvorio.pacs.data.hw.cache.DicomCache;
import com.renvorio.pacs.data.hw.manager.DicomDataManager4;
import com.renvorio.pacs.data.lw.datainfo.impl.ObjectInfo;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomRetrieverProvider;
import com.renvorio.pacs.impaxee.data.fetcher.IDataHandlerProvider;
import com.renvorio.pacs.impaxee.glue.datahandler.DataHandlerProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AbstractImageObjectDataTest {

	@BeforeAll
	static void platform() throws Exception {
		PixelTestPlatform.join();
		ShippedConfigurationSource.register();
		// the data handlers and the DICOM cache, as the plugin.xml files join them
		BaseTestPlatform.extend(IDataHandlerProvider.EXT_PT, "<provider class=\"" + DataHandlerProvider.class.getName() + "\"/>");
		BaseTestPlatform.extend(IDicomCache.EXT_PT, "<cache class=\"" + DicomCache.class.getName() + "\"/>");
		// The extension point is declared with no contribution, so code that looks up retriever
		// providers finds none.
		BaseTestPlatform.declare(IDicomRetrieverProvider.EXT_PT);
		BaseTestPlatform.extend(IDicomDataRequester.EXT_PT, "<requester class=\"" + DicomDataManager4.class.getName() + "\"/>");
	}

	@Test
	void anImageKeptOutOfTheCacheStillTellsItsListenersWhenLoaded() {
		// The object info has a null parent and only an instance UID, so no header attributes are
		// available.
		ImpaxEESingleFrameData image = new ImpaxEESingleFrameData(new ObjectInfo(null, "1.2.3.4"));
		List<IObjectData> finished = new ArrayList<>();
		// Only objectFinished is recorded; the lossy callback is left empty so it does not count
		// as a finish.
		image.addListener(new IObjectListener() {
			@Override
			public void objectFinished(IObjectData objectData) {
				finished.add(objectData);
			}

			@Override
			public void lossyObjectFinished(IObjectData objectData) {
			}
		});

		// the header has not arrived yet, so the image stays in memory
		assertFalse(image.storeToCache());
		// Finishing successfully is what triggers the listener, even though the image never went
		// to the cache.
		image.dicomDataFinished("1.2.3.4", IDicomDataListener.Status.Success, null);

		// The list holds the image exactly once, so the listener fired a single time with this
		// image.
		assertEquals(List.of(image), finished);
	}
}
