package com.renvorio.pacs.impaxee.cdviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.auditing.IAuditing;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ShippedConfigurationSource;
import com.renvorio.pacs.core.IApplicationInformation;
import com.renvorio.pacs.data.dicom.device.DicomDeviceFactory;
import com.renvorio.pacs.data.dicom.device.IDicomService;
import com.renvorio.pacs.data.dicom.lw.datainfo.DicomDataInfoNodeProvider;
import com.renvorio.pacs.data.dicom.transfercapability.ITransferCapabilityProvider;
import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.node.IDataInfoNodeProvider;
import com.renvorio.pacs.data.shared.profiler.IProfiler;
import com.renvorio.pacs.event.EventTestPlatform;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.lta.util.DicomTagDictionaryFactory;

import java.net.ServerSocket;

import org.dcm4che3.data.Tag;
import org.junit.jupiter.api.Test;

/**
 * The CD viewer's study chooser names its columns through the tag dictionary, which
 * collects the tags of the data nodes (Base). With the shipped settings (an archive node) and the
 * DICOM port held by another program, the names come and the CD viewer builds no archive node and
 * opens no port.
 */
class StudyChooserTagNamesTest {

	/**
	 * The port is held for the whole check; if the viewer started its archive node or DICOM
	 * device, it would try to bind this port, and the assertions below show that it did neither.
	 */
	@Test
	void namesTheColumnsWithoutOpeningThePortThatAnotherProgramHolds() throws Exception {
		EventTestPlatform.join();
		ShippedConfigurationSource.register();
		BaseTestPlatform.extend(IApplicationInformation.EXTENSION_POINT, "<info class=\"" + CDViewerInformation.class.getName() + "\"/>");
		BaseTestPlatform.extend(IDataInfoNodeProvider.EXT_PT, "<provider class=\"" + DicomDataInfoNodeProvider.class.getName() + "\"/>");
		BaseTestPlatform.extend(IDataInfoFactory.EXT_PT, "<factory class=\"" + DataInfoFactory.class.getName() + "\"/>");
		BaseTestPlatform.declare(IAuditing.EXT_PT, IProfiler.EXT_PT, IDicomService.EXT_PT, ITransferCapabilityProvider.EXT_PT);
		// Port 0 lets the system pick any free port, and the socket keeps it bound until the try
		// block ends.
		try (ServerSocket otherProgram = new ServerSocket(0)) {
			// Points the viewer's DICOM port at the port that is already taken.
			System.setProperty("dicom.port", String.valueOf(otherProgram.getLocalPort()));

			// Looking up a column name is what makes the dictionary collect the tags of the data
			// nodes.
			assertEquals("Study Date", DicomTagDictionaryFactory.getLocaleDictionary().getNameForTag(Tag.StudyDate));
			// Checked after the lookup, so the lookup itself is shown to have built no node and
			// opened no device.
			assertTrue(Base.getDataInfoNodes().isEmpty());
			assertFalse(DicomDeviceFactory.getInstance().isDeviceCreated());
		}
	}
}
