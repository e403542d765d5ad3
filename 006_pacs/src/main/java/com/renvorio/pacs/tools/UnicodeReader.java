package com.renvorio.pacs.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * A reader that takes the encoding from a byte order mark (UTF-8, UTF-16 BE/LE, UTF-32 BE/LE)
 * at the start of the stream and skips the mark; without a mark the given encoding is used, or
 * the platform's default when none is given.
 */
public class UnicodeReader extends Reader {

	private static final int BOM_SIZE = 4;

	private final PushbackInputStream in;
	private final String defaultEncoding;
	private InputStreamReader reader;

	public UnicodeReader(InputStream in, String defaultEncoding) {
		// The pushback buffer must hold all BOM_SIZE bytes so they can be unread.
		this.in = new PushbackInputStream(in, BOM_SIZE);
		this.defaultEncoding = defaultEncoding;
	}

	/**
	 * The encoding in use, null before the first read.
	 */
	public String getEncoding() {
		return reader == null ? null : reader.getEncoding();
	}

	private void init() throws IOException {
		if (reader != null) {
			return;
		}
		byte[] bom = new byte[BOM_SIZE];
		int n = 0;
		int r;
		// Loops because a single read may return fewer bytes than asked. At end of stream fewer
		// than four bytes may arrive.
		while (n < BOM_SIZE && (r = in.read(bom, n, BOM_SIZE - n)) > 0) {
			n += r;
		}
		String encoding;
		int skip;
		// The UTF-32 marks are tested before UTF-16, since FF FE 00 00 also starts with the
		// UTF-16LE mark.
		if (n >= 4 && bom[0] == 0 && bom[1] == 0 && (bom[2] & 0xff) == 0xFE && (bom[3] & 0xff) == 0xFF) {
			encoding = "UTF-32BE";
			skip = 4;
		} else if (n >= 4 && (bom[0] & 0xff) == 0xFF && (bom[1] & 0xff) == 0xFE && bom[2] == 0 && bom[3] == 0) {
			encoding = "UTF-32LE";
			skip = 4;
		} else if (n >= 3 && (bom[0] & 0xff) == 0xEF && (bom[1] & 0xff) == 0xBB && (bom[2] & 0xff) == 0xBF) {
			encoding = "UTF-8";
			skip = 3;
		} else if (n >= 2 && (bom[0] & 0xff) == 0xFE && (bom[1] & 0xff) == 0xFF) {
			encoding = "UTF-16BE";
			skip = 2;
		} else if (n >= 2 && (bom[0] & 0xff) == 0xFF && (bom[1] & 0xff) == 0xFE) {
			encoding = "UTF-16LE";
			skip = 2;
		} else {
			encoding = defaultEncoding != null ? defaultEncoding : Charset.defaultCharset().name();
			skip = 0;
		}
		// Bytes after the mark, or all of them when there is no mark, go back into the stream.
		// Example: a UTF-8 mark followed by "A" reads 4 bytes, skips 3 and unreads 1.
		if (n > skip) {
			in.unread(bom, skip, n - skip);
		}
		reader = new InputStreamReader(in, encoding);
	}

	@Override
	public int read(char[] cbuf, int off, int len) throws IOException {
		// The encoding is fixed on the first read.
		init();
		return reader.read(cbuf, off, len);
	}

	@Override
	public void close() throws IOException {
		if (reader != null) {
			reader.close();
		} else {
			// Before the first read there is no reader, so the raw stream is closed directly.
			in.close();
		}
	}
}
