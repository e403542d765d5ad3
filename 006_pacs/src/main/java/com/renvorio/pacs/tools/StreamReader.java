package com.renvorio.pacs.tools;

import com.renvorio.pacs.logging.ALogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.function.Consumer;

import org.slf4j.Logger;

/**
 * General Class that <br>
 * - reads a stream (inherits from thread)<br>
 *
 */

public class StreamReader extends Thread {
	private static final ALogger log = ALogger.getLogger(StreamReader.class);
	
	private BufferedReader reader = null;
	private final Consumer<String> logger;

	public StreamReader(InputStream inp, boolean logToDebugLog) {
		// Without debug logging the consumer is null and lines are read and discarded, which still
		// drains the stream.
		this(inp, logToDebugLog ? ((Logger) log)::debug : null);
	}
	
	public StreamReader(InputStream inp, Consumer<String> logger) {
		super("Stream reader");
		// A low-priority daemon thread does not keep the JVM alive once other threads finish.
		this.setPriority(Thread.MIN_PRIORITY);
		this.setDaemon(true);
		this.reader = new BufferedReader(new InputStreamReader(inp));
		this.logger = logger;
	}

	@Override
	public void run() {
		loop: while (true) {
			String line = null;
			try {
				while((line = this.reader.readLine()) != null) {
					if (logger != null)
						logger.accept(line);
				}
			} catch (IOException e) {
				// A read error ends the read loop like end of stream; the reader is closed either way.
			}

			try {
				this.reader.close();
			} catch (IOException e) {
			}			
			break loop;
		}
	}
}
