package com.renvorio.pacs.listtext.lta.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.renvorio.pacs.config.ConfigurationProviderFactoryEclipseImpl;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.config.TestConfigurationSource;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The modalities offered by the search: the list kept in the settings (listtext.modalitiesXML), its
 * order, unknown names kept as user-specified modalities, and the built-in list when nothing is set.
 */
class ModalityTest {

	/** The class reads the program's settings once when it is loaded. */
	@BeforeAll
	static void programSettings() throws Exception {
		// The settings source is registered before Modality is first used, since the class reads
		// the program's settings only once, when it is loaded.
		TestConfigurationSource.register();
		ConfigurationProviderFactoryEclipseImpl.class.getName();
	}

	/** Settings holding text values only, as the modality list uses them. */
	private static IConfigurationProvider settings(Map<String, String> values) {
		// Only getString and setText are answered; any other call throws, so the test fails if the
		// modality list starts to use another kind of setting.
		return (IConfigurationProvider) Proxy.newProxyInstance(ModalityTest.class.getClassLoader(),
				new Class<?>[] { IConfigurationProvider.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getString":
						// An undefined key throws, as the last case of the built-in test relies
						// on.
						if (!values.containsKey(args[0]))
							throw new IllegalArgumentException((String) args[0]);
						return values.get(args[0]);
					case "setText":
						values.put((String) args[0], (String) args[1]);
						return null;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	@Test
	void configuredModalitiesAreStoredAndReadInTheirOrder() {
		Map<String, String> values = new HashMap<>();
		IConfigurationProvider cp = settings(values);
		Modality own = Modality.createUserSpecifiedModality("XYZ");
		Modality.setValuesConfigured(cp, new Modality[] { Modality.MR, own, Modality.CT });

		// dicomStringsConfigured takes no settings, so it gives the list set last, in the order it
		// was set.
		assertArrayEquals(new String[] { "MR", "XYZ", "CT" }, Modality.dicomStringsConfigured());
		Modality[] read = Modality.valuesConfigured(cp);
		assertEquals(3, read.length);
		// Known names come back as the same constants.
		assertSame(Modality.MR, read[0]);
		assertSame(Modality.CT, read[2]);
		// a name the program does not know stays in the list as a modality of its own, without code
		assertEquals("XYZ", read[1].dicom());
		assertNull(read[1].getCode());
	}

	@Test
	void withoutAUsableSettingTheBuiltInModalitiesApply() {
		// An empty value, an unfinished XML text and a missing key each give the whole built-in
		// list.
		int builtIn = Modality.getModalities().size();
		Map<String, String> values = new HashMap<>();
		values.put("listtext.modalitiesXML", "");
		assertEquals(builtIn, Modality.valuesConfigured(settings(values)).length);

		values.put("listtext.modalitiesXML", "<modalities><modality>CT");
		assertEquals(builtIn, Modality.valuesConfigured(settings(values)).length);

		// key not defined at all
		assertEquals(builtIn, Modality.valuesConfigured(settings(new HashMap<>())).length);
	}
}
