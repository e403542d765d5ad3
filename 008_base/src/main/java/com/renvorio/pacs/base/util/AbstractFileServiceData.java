/*
 * Packs a file-service entry into one byte array. getData writes the subclass's file name as a
 * modified UTF-8 string, then lets the subclass append its content through writeData. read is
 * expected to consume the same layout.
 */
package com.renvorio.pacs.base.util;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.output.ByteArrayOutputStream;

public abstract class AbstractFileServiceData implements IFileServiceData {

	/**
	 * Initial buffer capacity only; the buffer grows when the content is larger.
	 */
	private static final int DEFAULT_OUTPUT_STREAM_SIZE = 64000;

	protected abstract String getFileName();

	@Override
	public byte[] getData() throws IOException {
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream(DEFAULT_OUTPUT_STREAM_SIZE);
				DataOutputStream out = new DataOutputStream(baos)) {
			// writeUTF adds a two-byte length prefix, so a name over 65535 encoded bytes throws
			// UTFDataFormatException.
			out.writeUTF(getFileName());

			writeData(out);

			return baos.toByteArray();
		}
	}

	protected abstract void writeData(OutputStream out) throws IOException;

	/**
	 * Reads back what {@link #getData()} wrote: the file name in modified UTF-8, then the subclass
	 * content.
	 */
	public abstract void read(InputStream stream) throws Exception;

}
