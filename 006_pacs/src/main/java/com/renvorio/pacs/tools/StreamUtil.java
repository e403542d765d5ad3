package com.renvorio.pacs.tools;

import com.renvorio.pacs.cache.DataCacheProviderFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.nio.file.Files;

/**
 * This class provides useful stream reading and writing methods.
 * <p>
 * It is not a good idea to expect that an object is closed and
 * it usually cannot be taken for granted. Take care methods
 * do close the object like file or stream so further operations like
 * deletion become problematic (or even just errorlog) 
 */
public class StreamUtil {
	
	private static final boolean CLOSE_STREAMS_AUTOMATICALLY = true;
	
	/**
	 *  this can be used as a standard for buffering methods keeping 
	 *  a content of this stream, instead of creating an individual buffer
	 */
	 
	public static final int DUMPSIZE = 4096;
	
	/**
	 * reads as much data to memory as possible
	 * @param inp
	 * @return a buffer with the stream content
	 * @throws IOException
	 */
	public static byte[] readStream(InputStream inp) throws IOException {
		// The content is collected in a growable in-memory buffer, so no length has to be known up
		// front; copyStream closes inp once it reaches end of stream.
		ByteArrayOutputStream bop = new ByteArrayOutputStream();
		copyStream(inp, bop);
		bop.flush();
		bop.close();
		return bop.toByteArray();
	}


  /**
   * same as {@link #readStream(InputStream inp)} but not using a memory pool. 
   * Sometimes memory pool reservation is just unpractical, e.g. if the returning
   * buffer might become cached itself.
   * @param inp
   * @return a buffer with the stream content
   * @throws IOException
   */
   public static byte[] readStreamSimple(InputStream inp) throws IOException {
	  return readStreamSimple(inp,CLOSE_STREAMS_AUTOMATICALLY);
  }

  /**
   * Reads one byte per call, so an unbuffered stream costs one underlying read per byte; inp is
   * closed only when isStreamCloseEnabled is true, while the public overload always passes true.
   */
  static byte[] readStreamSimple(InputStream inp,boolean isStreamCloseEnabled) throws IOException {
		ByteArrayOutputStream bop = new ByteArrayOutputStream();
		int read;
		while ((read=inp.read()) >= 0)
		{
  		bop.write(read);
		}
		if (isStreamCloseEnabled) {inp.close();} 						 
	  bop.close();
		return bop.toByteArray();
  }
  
	/**
	 * reads as much data as possible from the given stream and copies the bytes
	 * into a newly allocated buffer inside the memory pool.
	 * <p>
	 * This functions might me faster than copyStream as
	 * the array is directly filled, but then the functins is also limited to
	 * the max memory buffer size.
	 * @param inp an input stream
	 * @return a buffer with the stream content
	 * @throws IOException
	 * 
	 */
	public static byte[] readStream(InputStream inp, int length) throws IOException {
		// The buffer comes from the memory pool and is handed to the caller, who becomes
		// responsible for it; bytes beyond what the stream delivered keep whatever allocBytes put
		// there.
		byte[] target = DataCacheProviderFactory.getMemoryPool().allocBytes(length);
		readStream(inp,target);
		return target;
	}
	
	/**
	 * reads data of an input stream into the given buffer in chunks of at most 1 MB,
	 * until the buffer is full or the stream ends
	 * @param inp
	 * @param target byte buffer, the bytes will be copied here
	 * @return the length of "read" bytes
	 */
	  public static int readStream(InputStream inp, byte[] target) throws IOException{
	    // Each read asks for at most 1 MB or the space left in target, whichever is smaller. The
	    // loop ends on -1, on a zero-length read once target is full, or on any read that returns
	    // 0.
	    int read = 0;
	    int len = 1048576;
	    int position = 0;
	    // The returned count can be lower than target.length when the stream ends early; a
	    // 0-length target returns 0 without consuming data.
	    while(( read=inp.read(target, position, Math.min(len,target.length-position)) ) > 0)
	    	position += read;	    	
		return position;
	}
	 

	/**
	 * reads remaining data of an input stream to an existing byte[] chunk
	 * @param inp
	 * @param target byte buffer, the bytes will be copied here
	 * @return the length of "read" bytes
	 */
	public static int readStreamSmall(InputStream inp, byte[] target) throws IOException{
	    // Same loop as readStream(InputStream, byte[]), but in chunks of at most 64 KB.
	    int read = 0;
	    int len = 65536;
	    int position = 0 ;
	    while(( read=inp.read(target, position, Math.min(len,target.length-position))) > 0)
	    	position += read;
		return position;
	}
	
	/**
	 * reads as much data as possible from the given reader and returns
	 * it as a string
	 * @param in a reader
	 * @return a string with the stream content
	 * @throws IOException
	 */
	public static String readStream(Reader in) throws IOException {
		// The loop runs until end of stream (-1). The reader is then closed, but not if read
		// throws.
		StringBuilder buffer = new StringBuilder(65536);
		int len = 65536;
		char[] buf = new char[len];
		int read = 0;
		while((read=in.read(buf)) >= 0)
			buffer.append(buf, 0, read);
		in.close();
		return buffer.toString();
	}
	/**
	 * same as readStream, but expecting a large InputStream (1 MB)
	 * @param in an input stream
	 * @return a string with the stream content
	 * @throws IOException
	 */
	public static String readLongStream(Reader in) throws IOException {
		// Same as readStream(Reader) with 1 MB buffers, which suits large inputs.
		StringBuilder buffer = new StringBuilder(1024*1024);
		int len = 1024*1024;
		char[] buf = new char[len];
		int read = 0;
		while((read=in.read(buf)) >= 0)
			buffer.append(buf, 0, read);
		in.close();
		return buffer.toString();
	}

	
	/**
	 * writes all data of a stream to a Writer
	 * @param out
	 * @param writer
	 * @throws IOException
	 */
	public static void writeStream(String out, Writer writer) throws IOException {
		// Writes full 64 KB slices while more than one slice remains, then the remainder in a
		// single call. For 150000 chars that is 65536, 65536, then 18928; an empty string gives
		// one zero-length write.
		int start = 0;
		int len = 65536;
		char[] buf = out.toCharArray();
		while(start+len < buf.length)
		{
			writer.write(buf, start, len);
			start += len;
		}
		writer.write(buf, start, (buf.length-start));
	}
	
	public static void writeStream(byte[] buffer, OutputStream out) throws IOException {
		writeStream(buffer,0,buffer.length,out);
	}
	
	/**
	 * Writes the given byte array to a output stream.
	 * Offsets can be set, so only a part of the byte[] might be written.
	 */
	public static void writeStream(byte[] buffer, int offset, int length, OutputStream out) throws IOException {
		// written in blocks of 64 KB
		int start = offset;
		// 4096 * 16 = 65536 bytes per write call.
		int blockSize = DUMPSIZE * 16;
		int end = offset + length;
		
		// Strict less-than, so an exact multiple ends with a full final block instead of an extra
		// empty write. length 131072 writes 65536 and then 65536.
		while(start+blockSize < end)
		{
			out.write(buffer, start, blockSize);
			start += blockSize;
		}
		out.write(buffer, start, end - start);
	}
	
	/**
	 * copies all available bytes from a inputstream to an outputstream
	 * @param inp an input stream
	 * @param out an output stream
	 * @throws IOException
	 */	public static long copyStream(InputStream inp, OutputStream out) throws IOException {
		// Returns the total number of bytes copied and closes inp at the end. out is left open for
		// the caller.
		long written = 0;
		int len = 512*1024;
		// The 512 KB pooled buffer is returned to the pool only on the normal path; if read or
		// write throws, free is skipped.
		byte[] buffer = DataCacheProviderFactory.getMemoryPool().allocBytes(len);
		int read;
		// The loop stops only on -1, so a read returning 0 just causes an empty write and the loop
		// repeats.
		while((read = inp.read(buffer,0,len)) >= 0)
		{
			out.write(buffer,0,read);
			written += read;
		}
		inp.close();
		DataCacheProviderFactory.getMemoryPool().free(buffer);
		return written;
	}
	
	/**
	 * same as {@link #copyStream(InputStream inp, OutputStream out)} but not using a memory pool. 
	 * Sometimes memory pool reservation is just unpractical, e.g. if the returning
	 * buffer might become cached itself.
	 * @param inp
	 * @param out
	 * @return the number of copied bytes
	 * @throws IOException
	 */
	public static long copyStreamSimple(InputStream inp, OutputStream out) throws IOException {
		// Plain 64 KB heap buffer, so there is no pool buffer to free; inp is still closed at the
		// end.
		long written = 0;
		int len = 64*1024;
		byte[] buffer = new byte[len];
		int read;
		while((read = inp.read(buffer,0,len)) >= 0)
		{
			out.write(buffer,0,read);
			written += read;
		}
		inp.close();
		return written;
	}

	/**
	 * dest is created or truncated, and is closed by try-with-resources; copyStream closes inp.
	 */
	public static void copyFile(InputStream inp, File dest) throws IOException {
		try (OutputStream fop = Files.newOutputStream(dest.toPath())) {
			copyStream(inp,fop);
		}
	}
	
	/**
	 * Both streams are opened here and closed by try-with-resources, even though copyStream
	 * already closes the input.
	 */
	public static void copyFile(File inp, File dest) throws IOException {
		try (
				OutputStream fop = Files.newOutputStream(dest.toPath());
				InputStream fis = Files.newInputStream(inp.toPath())) {
			copyStream(fis,fop);
		}
	}

	/**
	 * Returns the input stream of this connection. In case of exception cleanup the connection. 
	 * <b>Attention: The input stream must be closed</b> 
	 * @param connection the connection
	 * @return the input stream of the connection
	 * @throws IOException if an IO exception occurs  
	 */
	public static InputStream getInputStream(HttpURLConnection connection) throws IOException {
		// On failure the error stream is drained before the exception is rethrown, so the
		// connection is not left with unread data.
		try {
			return connection.getInputStream();
		} catch (IOException ioe) {
			cleanupFailedHttpURLConnection(connection);
			throw ioe;
		}
	}
	
	/**
	 * Returns the input stream of this connection. 
	 * <b>Attention: The input stream must be closed</b> 
	 * @param connection the connection
	 * @return the input stream of the connection
	 * @throws IOException if an IO exception occurs  
	 */
	public static InputStream getInputStream(URLConnection connection) throws IOException {
		return connection.getInputStream();
	}
	
	/**
	 * Returns the output stream of this connection. In case of exception cleanup the connection. 
	 * <b>Attention: The output stream must be closed</b> 
	 * @param connection the connection
	 * @return the output stream of the connection
	 * @throws IOException if an IO exception occurs  
	 */
	public static OutputStream getOutputStream(HttpURLConnection connection) throws IOException {
		try {
			return connection.getOutputStream();
		} catch (IOException ioe) {
			cleanupFailedHttpURLConnection(connection);
			throw ioe;
		}
	}
	
	/**
	 * Discard all remaining data from this connection.
	 * @param connection the connection
	 */
	public static void cleanupConnection(HttpURLConnection connection) {
		// Reads the remaining response body to its end, then closes it. A read failure falls back
		// to draining the error stream.
		try (InputStream dataStream = connection.getInputStream()) {
			flushRead(dataStream);
		} catch (IOException exceptionDuringCleanup) {
			// If an IOException occurs while reading the response, the connection could become an "idle" keep-alive connection, if more data is available to be read.
			// We have to discard all remaining data from this connection.
			cleanupFailedHttpURLConnection(connection);
		}
	}
	
	/**
	 * Discards the remaining data of the error stream of a failed {@link HttpURLConnection}.
	 */
	public static void cleanupFailedHttpURLConnection(HttpURLConnection connection) {
		// getErrorStream may return null, for example when there is no error body; closing a null
		// resource in try-with-resources is skipped.
		try (InputStream errorStream = connection.getErrorStream()) {
			// can be null for some
			if (errorStream != null) {
				// If an IOException occurs while reading the error stream, the connection could become an "idle" keep-alive connection, if more data is available to be read.
				// by reading from the errorStream, we may ensure its data is discarded
				flushRead(errorStream);
			}
		} catch (IOException e) {
			// ignored
		}
	}

	
	/**
	 * Shared scratch buffer whose contents are never used, so concurrent callers overwriting it is
	 * harmless.
	 */
	private static final byte[] DUMP = new byte[DUMPSIZE];

	/**
	 * maxBytesToRead <= 0 means drain until end of stream. totalBytesRead starts at 1, so the
	 * limit trips one byte early, and since reads come in chunks of up to 4096 more than
	 * maxBytesToRead may be consumed.
	 */
	public static void flushRead(InputStream inputStream, int maxBytesToRead) throws IOException {
		int bytesRead;
		int totalBytesRead = 1;
		while ((bytesRead = inputStream.read(DUMP)) != -1) {
			totalBytesRead += bytesRead;
			// maxBytesRead less than zero means read everything,
			if (maxBytesToRead > 0 && totalBytesRead > maxBytesToRead) {
				break;
			}
		}
	}

	public static void flushRead(InputStream inputStream) throws IOException {
		flushRead(inputStream, -1);
	}
	
}
