package com.renvorio.pacs.data.shared.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An {@link OutputStream} that automaticly switches the OutputStream when a defined number of bytes was written. Use
 * {@link #setSplit(boolean)} to directly write to the current output stream.
 * 
 */
public class SplittedOutputStream extends OutputStream
{
  private OutputStream outputStream;
  private ISplittedOutputStreamListener listener;
  /**
   * Starts at -1 so that the first getNextOutputStream call requests part 0.
   */
  private int index;

  /** the maximum size of a part of the output stream. */
  private int limit;

  /** the size of bytes currently written to {@link #outputStream}. */
  private int written;
  /** defines whether the current or the split output stream is used. */
  private boolean split;
  /** if split = false this is the output stream used. */
  private ByteArrayOutputStream splitOutputStream;

  /**
   * Creates a {@link SplittedOutputStream} that splits the output stream into parts with maximum size of limit. The
   * {@link OutputStream} are created by the listener.
   */
  public SplittedOutputStream( ISplittedOutputStreamListener listener,
                               int limit )
  {
    this.listener = listener;
    index = -1;
    this.limit = limit;
    split = true;
    splitOutputStream = null;
    outputStream = null;
    // The listener is asked for part 0 during construction, so it must be ready to supply a stream
    // before this constructor returns.
    getNextOutputStream();
  }

  /**
   * gets the next output stream by the listener and closes the old one.
   */
  private synchronized void getNextOutputStream()
  {
    // The first part has no predecessor to finish; every earlier part is finished with false,
    // meaning not the last one.
    if ( outputStream != null )
    {
      listener.finishOutputStream( index, false );
    }

    index++;
    outputStream = listener.getOutputStream( index );
    written = 0;
  }

  /**
   * Sets whether to split the output stream. If split = false the content isn't written to the child streams, but will
   * be kept internally. As soon as split = true, the internally written content will be written to the right stream
   * with respect to the split limit.
   */
  public void setSplit( boolean split )
    throws IOException
  {
    if ( this.split == split )
      return;
    this.split = split;
	
	if ( split ) // switch to splitted mode
    {
      if ( splitOutputStream != null )
      {
        byte[] data = splitOutputStream.toByteArray();
        // a split output stream doesn't split again.
        if ( written + data.length > limit )
          getNextOutputStream();
        // The whole buffer goes into one part, so a buffer larger than the limit produces a part
        // above the limit.
        outputStream.write( data, 0, data.length );
        written += data.length;
      }
      splitOutputStream = null;
    }
    else
    // switch to non splitted mode
    {
      // While not splitting, all writes collect in memory until split is switched back on.
      splitOutputStream = new ByteArrayOutputStream();
    }
  }

  /**
   * Returns whether this stream is currently splitting the written stream into several parts.
   */
  public boolean isSplit()
  {
    return split;
  }

  /*
   * (non-Javadoc)
   * @see java.io.OutputStream#write(int)
   */
  @Override
  public void write( int b )
    throws IOException
  {
    if ( split )
    {
      // The switch happens before a byte that would overflow, so a part that is exactly full gets
      // no empty successor until more data arrives.
      if ( written >= limit )
        getNextOutputStream();
      outputStream.write( b );
      written++;
    }
    else
      splitOutputStream.write( b );
  }

  /*
   * (non-Javadoc)
   * @see java.io.OutputStream#write(byte[], int, int)
   */
  @Override
  public void write( byte[] b,
                     int off,
                     int len )
    throws IOException
  {
    if ( split )
    {
      // Only one boundary is handled per call. Example: limit 100, written 90, len 250 puts 10
      // bytes in the current part and 240 in the next.
      if ( written + len > limit )
      {
        int firstPart = Math.max( 0, limit - written );
        outputStream.write( b, off, firstPart );
        getNextOutputStream();
        off += firstPart;
        len -= firstPart;
      }
      outputStream.write( b, off, len );
      written += len;
    }
    else
      splitOutputStream.write( b, off, len );
  }

  /*
   * (non-Javadoc)
   * @see java.io.OutputStream#close()
   */
  @Override
  public void close()
    throws IOException
  {
    // Finishes the current part as the last one; content still buffered in non-split mode is not
    // written here.
    listener.finishOutputStream( index, true );
    index++;
  }

  /*
   * (non-Javadoc)
   * @see java.io.OutputStream#flush()
   */
  @Override
  public void flush()
    throws IOException
  {
    // Only the current part is flushed; buffered non-split data stays in memory.
    outputStream.flush();
  }

}
