/*
 * Decodes JPEG input for the image import path. It accepts only the image/jpeg MIME type, compared
 * case-insensitively, and readImage turns the stream into a BufferedImage with the JPEGCodec
 * decoder.
 */
package com.renvorio.pacs.data.dicomize.impl;

import com.sun.image.codec.jpeg.JPEGCodec;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class JpegImageImporter extends AbstractImageImporter {
	private static final String TYPE = "JPEG";
	private static final Set<String> mimeTypes = Collections.singleton("image/jpeg");

	public JpegImageImporter() {
		super();
	}

	@Override
	public boolean canHandleMimeType(String mimeType) {
		// A null type lower-cases to null, which the singleton set does not contain, so null is
		// rejected.
		return mimeTypes.contains(StringUtils.lowerCase(mimeType,Locale.ENGLISH));			
	}

	protected BufferedImage readImage(InputStream byteArray) throws IOException {
		try {
			BufferedImage rawImage = JPEGCodec.createJPEGDecoder(byteArray).decodeAsBufferedImage();
			return rawImage;
		} finally {
			// Closing in finally shuts the stream whether decoding succeeds or throws, so callers
			// must not read it again.
			byteArray.close();
		}
	}

	@Override
	public String getName() {
		return TYPE;
	}



}
