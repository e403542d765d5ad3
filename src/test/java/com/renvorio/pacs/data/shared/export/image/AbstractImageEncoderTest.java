/*
 * Checks that the JPEG encoder throws UncheckedIOException when the target file cannot be written.
 */
package com.renvorio.pacs.data.shared.export.image;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AbstractImageEncoderTest {

	@TempDir
	Path dir;

	@Test
	void aFileThatCannotBeWrittenFailsTheEncode() {
		IImageEncoder encoder = ImageEncoderFactory.INSTANCE.createJPEGEncoder();
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		// The "missing" directory is never created under the temporary directory, so a.jpg cannot
		// be opened for writing.
		assertThrows(UncheckedIOException.class,
				() -> encoder.encode(dir.resolve("missing").resolve("a.jpg").toFile(), image));
	}
}
