/*
 * Checks that encoding to a file whose parent directory does not exist is reported as an
 * UncheckedIOException. The PNG writer comes from ImageIO, and the 4 x 4 RGB image only has to be
 * valid.
 */
package com.renvorio.pacs.listtext.dicom.exporter.image;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultImageEncoderTest {

	@TempDir
	Path dir;

	@Test
	void aFileThatCannotBeWrittenFailsTheEncode() {
		DefaultImageEncoder encoder = new DefaultImageEncoder();
		encoder.setImageWriter(ImageIO.getImageWritersByFormatName("png").next());
		BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
		assertThrows(UncheckedIOException.class,
				() -> encoder.encode(dir.resolve("missing").resolve("a.png").toFile(), image));
	}
}
