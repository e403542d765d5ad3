package com.renvorio.pacs.messages;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

/**
 * The message bundles of the program's Messages classes: property files in UTF-8 (with or without a
 * byte order mark), looked up next to the class loader of the given class.
 */
class ResourceBundleUtilsTest {

	/** Anchor class whose copy is defined by a loader that serves property files from memory. */
	public static class Anchor {
	}

	/**
	 * Serves resources only from the map and gives null for any other name; classes still resolve
	 * through the test's own loader.
	 */
	private static class MemoryLoader extends ClassLoader {
		private final Map<String, byte[]> resources;

		MemoryLoader(Map<String, byte[]> resources) {
			super(ResourceBundleUtilsTest.class.getClassLoader());
			this.resources = resources;
		}

		@Override
		public InputStream getResourceAsStream(String name) {
			byte[] data = resources.get(name);
			return data == null ? null : new ByteArrayInputStream(data);
		}

		Class<?> defineAnchor() throws Exception {
			String name = Anchor.class.getName();
			// The Anchor bytes come from the parent but are defined here, so the anchor's class
			// loader is this MemoryLoader and the bundles are looked up in the map.
			try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
				byte[] bytes = in.readAllBytes();
				return defineClass(name, bytes, 0, bytes.length);
			}
		}
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	void readsUtf8PropertiesWithAndWithoutByteOrderMark() throws Exception {
		Map<String, byte[]> files = new HashMap<>();
		// The non-ASCII characters fail the check unless the file is read as UTF-8.
		files.put("msgtest.properties", utf8("Title=Gr\u00f6\u00dfe\nOnlyBase=base\n"));
		byte[] german = utf8("Title=Ma\u00dfe \u65e5\n");
		// Three extra bytes at the front for the UTF-8 byte order mark; the mark must not end up
		// in the first key.
		byte[] withBom = new byte[german.length + 3];
		withBom[0] = (byte) 0xEF;
		withBom[1] = (byte) 0xBB;
		withBom[2] = (byte) 0xBF;
		System.arraycopy(german, 0, withBom, 3, german.length);
		files.put("msgtest_de.properties", withBom);
		Class<?> anchor = new MemoryLoader(files).defineAnchor();

		ResourceBundle base = ResourceBundleUtils.getBundle("msgtest", Locale.ROOT, anchor);
		assertEquals("Gr\u00f6\u00dfe", base.getString("Title"));

		ResourceBundle de = ResourceBundleUtils.getBundle("msgtest", Locale.GERMAN, anchor);
		assertEquals("Ma\u00dfe \u65e5", de.getString("Title"));
		// keys missing in the language file come from the base file
		assertEquals("base", de.getString("OnlyBase"));
	}
}
