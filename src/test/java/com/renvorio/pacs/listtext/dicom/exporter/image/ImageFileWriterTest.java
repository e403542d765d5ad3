/*
 * Drives ImageFileWriter through prepareProcessing, one process call per rendered Image,
 * finishProcessing and cleanUp. The destination directory and the base file name come in through
 * Properties. The writer puts its FILE_MAP into the same Properties, mapping each SOP instance UID
 * to its frames' files by frame index.
 */
package com.renvorio.pacs.listtext.dicom.exporter.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writing rendered images of an export as image files: one JPEG per frame, named by the counting
 * name source, recorded per instance and frame in the file map of the properties.
 */
class ImageFileWriterTest {

	@TempDir
	Path dir;

	/**
	 * Only the instance UID and the frame count are set; the writer keys its file map by that UID.
	 */
	private static Attributes dataset(int frames) {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPInstanceUID, VR.UI, "1.2.3.4");
		ds.setInt(Tag.NumberOfFrames, VR.IS, frames);
		return ds;
	}

	@Test
	@SuppressWarnings("unchecked")
	void writesOneJpegPerFrame() throws Exception {
		ImageFileWriter writer = new ImageFileWriter();
		Properties properties = new Properties();
		properties.put(ImageFileWriter.IMAGE_DESTINATION, dir.toFile());
		properties.put(ImageFileWriter.IMAGE_FILE_NAME, "case");
		writer.prepareProcessing(properties, null);

		BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
		Attributes ds = dataset(2);
		// Frame index 0 becomes case00001.jpg and index 1 becomes case00002.jpg: the counter is
		// one-based and padded to five digits.
		File first = (File) writer.process(new Image(image, ds, 0));
		File second = (File) writer.process(new Image(image, ds, 1));
		writer.finishProcessing();
		writer.cleanUp();

		assertEquals(dir.resolve("case00001.jpg").toFile(), first);
		assertEquals(dir.resolve("case00002.jpg").toFile(), second);
		// The JPEG read back keeps the 32 x 24 size of the rendered image.
		BufferedImage read = ImageIO.read(second);
		assertEquals(32, read.getWidth());
		assertEquals(24, read.getHeight());
		File[] files = ((Map<String, File[]>) properties.get(ImageFileWriter.FILE_MAP)).get("1.2.3.4");
		assertSame(first, files[0]);
		assertSame(second, files[1]);
	}

	@Test
	void needsATarget() {
		ImageFileWriter writer = new ImageFileWriter();
		// Without a destination in the properties, preparing fails at once, before any image is
		// processed.
		assertThrows(IllegalArgumentException.class, () -> writer.prepareProcessing(new Properties(), null));
	}
}
