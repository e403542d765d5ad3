/*
 * Checks that a StreamReader thread stops when every read of its stream throws IOException.
 */
package com.renvorio.pacs.tools;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class StreamReaderTest {

	@Test
	void aBrokenStreamEndsTheReader() throws Exception {
		InputStream broken = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("Stream closed");
			}
		};
		StreamReader reader = new StreamReader(broken, false);
		reader.start();
		// The join waits at most five seconds, so a reader that keeps running fails the assertion
		// instead of hanging the test.
		reader.join(5000);
		assertFalse(reader.isAlive());
	}
}
