/*
 * Checks that a filter entry saved twice to the same configuration node, first with one search
 * string and then with two, reads both strings back into a fresh entry. The node is a map-backed
 * proxy: exists and removeValue act on the map, setters store into it and every other call reads
 * from it.
 */
package com.renvorio.pacs.listtext.lta.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.renvorio.pacs.auditing.IAuditing;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.config.ShippedConfigurationSource;
import com.renvorio.pacs.data.dicom.device.IDicomService;
import com.renvorio.pacs.data.dicom.transfercapability.ITransferCapabilityProvider;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.node.IDataInfoNodeProvider;
import com.renvorio.pacs.event.EventTestPlatform;
import com.renvorio.pacs.listtext.lta.filter.dicom.DicomSearchCriterionFactory;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che3.data.Tag;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A filter entry saved to and read from its configuration node.
 */
class SimpleFilterEntryTest {

	@BeforeAll
	static void platform() throws Exception {
		// init levels the criterion through the tag dictionary, which reads the shipped settings
		EventTestPlatform.join();
		ShippedConfigurationSource.register();
		BaseTestPlatform.declare(IAuditing.EXT_PT, IDataInfoNodeProvider.EXT_PT, IDicomService.EXT_PT,
				ITransferCapabilityProvider.EXT_PT);
	}

	/** A configuration node keeping its values in a map. */
	private static IConfigurationProvider node() {
		// Each call makes its own map, so every node starts empty.
		Map<String, Object> values = new HashMap<>();
		return (IConfigurationProvider) Proxy.newProxyInstance(SimpleFilterEntryTest.class.getClassLoader(),
				new Class<?>[] { IConfigurationProvider.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "exists":
						return values.containsKey(args[0]);
					case "removeValue":
						return values.remove(args[0]);
					default:
						// Any method that is not a setter is treated as a getter keyed by its
						// first argument, and a missing key gives null.
						return method.getName().startsWith("set") ? values.put((String) args[0], args[1]) : values.get(args[0]);
					}
				});
	}

	@Test
	void severalStringsSavedOverOneAreReadBack() throws Exception {
		IConfigurationProvider node = node();
		SimpleFilterEntry entry = new SimpleFilterEntry(Level.Patient,
				DicomSearchCriterionFactory.getInstance().createSearchCriterion(Tag.PatientID), FilterEntryTypes.instanceEquals,
				new String[] { "A" });
		entry.save(node);
		entry.setSearchStrings(new String[] { "A", "B" });
		// The second save writes over keys the first left in the node; reading back must give the
		// two-string state, not a mix of both saves.
		entry.save(node);

		// An entry made empty and filled only from the node, so everything asserted comes from
		// what save wrote.
		SimpleFilterEntry read = new SimpleFilterEntry();
		read.init(node);
		assertArrayEquals(new String[] { "A", "B" }, read.getSearchStrings());
	}
}
