package com.renvorio.pacs.impaxee.hanging.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.ImageInformation2;
import com.renvorio.pacs.config.ShippedConfigurationSource;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.data.hw.manager.DicomDataManager4;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomRetrieverProvider;
import com.renvorio.pacs.impaxee.cdviewer.cache.CacheHandler;
import com.renvorio.pacs.impaxee.data.fetcher.IDataHandlerProvider;
import com.renvorio.pacs.impaxee.glue.datahandler.DataHandlerProvider;
import com.renvorio.pacs.impaxee.splitsort.runtime.FrameContainer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The frame of reference of a display set (statistics, localizer lines): a display set built from a
 * DICOMDIR record answers the image's own once the image file has been read.
 */
class AbstractDisplaySetTest {

	private static final String FOR = "1.2.826.0.1.3680043.2.1125.9.1";

	@BeforeAll
	static void platform() throws Exception {
		PixelTestPlatform.join();
		// The shipped configuration is registered before the extensions below are contributed.
		ShippedConfigurationSource.register();
		// the CD viewer's data handlers and cache, as its plugin.xml and fragment join them
		BaseTestPlatform.extend(IDataHandlerProvider.EXT_PT, "<provider class=\"" + DataHandlerProvider.class.getName() + "\"/>");
		BaseTestPlatform.extend(IDicomCache.EXT_PT, "<cache class=\"" + CacheHandler.class.getName() + "\"/>");
		// The retriever provider point is only declared, with nothing contributed to it.
		BaseTestPlatform.declare(IDicomRetrieverProvider.EXT_PT);
		BaseTestPlatform.extend(IDicomDataRequester.EXT_PT, "<requester class=\"" + DicomDataManager4.class.getName() + "\"/>");
	}

	@Test
	void theFrameOfReferenceIsReadFromTheImageOnceTheFileGivesIt() {
		// a DICOMDIR IMAGE record carries no Frame of Reference UID
		Attributes record = new Attributes();
		record.setString(Tag.SOPInstanceUID, VR.UI, "1.2.826.0.1.3680043.2.1125.9.2");
		record.setString(Tag.SOPClassUID, VR.UI, "1.2.840.10008.5.1.4.1.1.2");
		IImageInformation info = new ImageInformation2(record, false);
		// The frame answers the image information and the record; every other method returns null.
		IFrameObjectData frame = (IFrameObjectData) Proxy.newProxyInstance(IFrameObjectData.class.getClassLoader(),
				new Class<?>[] { IFrameObjectData.class }, (proxy, method, args) -> method.getName().equals("getImageInformation") ? info
						: method.getName().equals("getDicomObject") ? record : null);
		// Only the abstract cancelRetrieve needs a body; no retrieval happens in this test.
		AbstractDisplaySet displaySet = new AbstractDisplaySet(null) {
			@Override
			public void cancelRetrieve() {
			}
		};
		displaySet.init(new FrameContainer(new IFrameObjectData[] { frame }), new ArrayList<>());
		// The record alone carries no frame of reference, so none is known yet.
		assertNull(displaySet.getFrameOfReferenceUID());

		// the image's header replaces the record's, as ImpaxEEObjectData.initFromCachedDicomObject does
		Attributes file = new Attributes(record);
		file.setString(Tag.FrameOfReferenceUID, VR.UI, FOR);
		// reinit changes the same info object the frame returns, so the display set must read it
		// anew rather than keep the null it saw after init().
		info.reinit(file);
		assertEquals(FOR, displaySet.getFrameOfReferenceUID());
	}
}
