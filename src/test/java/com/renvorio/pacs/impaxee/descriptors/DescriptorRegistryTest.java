package com.renvorio.pacs.impaxee.descriptors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import com.dordarex.config.xml.minijaxb.XmlLoader;
import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.util.expressions.OperatorEnum;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Descriptors (named sets of tag conditions) shared by protocols and split/sort rules:
 * an imported descriptor is reused when an equal one exists, renamed on a name conflict and
 * given a free id on an id conflict; the registry is written to the config list at exit.
 */
class DescriptorRegistryTest {

	private static final int MODALITY = 0x00080060;

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	private static Descriptor descriptor(String name, long id, String modality) {
		Descriptor d = new Descriptor();
		d.setName(name);
		d.setId(Long.valueOf(id));
		d.addCondition(new Condition(MODALITY, OperatorEnum.EQUAL, modality));
		return d;
	}

	@Test
	void importsAreReusedRenamedOrGivenFreeIdsAndSaved() throws Exception {
		// The registry is a shared singleton, so the size of 1 below holds only if it starts out
		// empty.
		DescriptorRegistry registry = DescriptorRegistry.getInstance();
		Descriptor ct = descriptor("Images", 1, "CT");
		registry.addElement(ct);

		// equal conditions under the same name: the existing one is used
		assertEquals(Long.valueOf(1), registry.importDescriptor(descriptor("Images", 7, "CT")));
		// Reusing the equal descriptor added nothing; the id 7 of the import is dropped.
		assertEquals(1, registry.getSize());

		// same name, other conditions: renamed with a counter; the taken id is replaced
		Descriptor mr = descriptor("Images", 1, "MR");
		// Id 1 is already taken by the CT descriptor, so the import gets another id.
		Long mrId = registry.importDescriptor(mr);
		assertEquals("Images_IMPORT_1", mr.getName());
		assertNotEquals(Long.valueOf(1), mrId);
		assertSame(mr, registry.getDescriptorWithID(mrId));
		// Id 9 is free and is kept; the name counter moves on to 2.
		Descriptor us = descriptor("Images", 9, "US");
		registry.importDescriptor(us);
		assertEquals("Images_IMPORT_2", us.getName());
		assertEquals(Long.valueOf(9), us.getId());

		// Each stored list item holds one descriptor as XML under "content".
		registry.save();
		List<String> stored = new ArrayList<>();
		for (IConfigurationProvider item : Config.impaxee.jvision.descriptors.getList()) {
			stored.add(((Descriptor) new XmlLoader().load(item.getText("content"), Descriptor.class)).getName());
		}
		// Sorted because the order of the list is not asserted.
		stored.sort(null);
		assertEquals(List.of("Images", "Images_IMPORT_1", "Images_IMPORT_2"), stored);
	}
}
