package com.renvorio.pacs.data.shared.util;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An {@link ZipOutputStream} that doesn't split the output stream when calling
 * {@link #closeEntry()}, {@link #finish()} and {@link #putNextEntry(java.util.zip.ZipEntry)}.
 * 
 */
public class SplittedZipOutputStream extends ZipOutputStream
{
  private SplittedOutputStream sos;

  public SplittedZipOutputStream( SplittedOutputStream out )
  {
    super( out );
    sos = out;
  }

  /*
   * (non-Javadoc)
   * @see java.util.zip.ZipOutputStream#close()
   */
  @Override
  public void close()
    throws IOException
  {
    // Writes any buffered bytes first, so the data written by finish is split normally across
    // parts.
    sos.setSplit( true );
    super.finish();
    super.close();
  }

  /*
   * (non-Javadoc)
   * @see java.util.zip.ZipOutputStream#closeEntry()
   */
  @Override
  public void closeEntry()
    throws IOException
  {
    boolean split = sos.isSplit();
    // Buffers the bytes written when an entry is closed, so they land in a single part and are
    // never cut at a boundary.
    sos.setSplit( false );
    super.closeEntry();
    sos.setSplit( split );
  }

  /*
   * (non-Javadoc)
   * @see java.util.zip.ZipOutputStream#finish()
   */
  @Override
  public void finish()
    throws IOException
  {
    boolean split = sos.isSplit();
    // Does not call super.finish; only close writes the archive end. Toggling flushes buffered
    // data and leaves the mode as it was.
    sos.setSplit( false );
    sos.setSplit( split );
  }

  /*
   * (non-Javadoc)
   * @see java.util.zip.ZipOutputStream#putNextEntry(java.util.zip.ZipEntry)
   */
  @Override
  public void putNextEntry( ZipEntry e )
    throws IOException
  {
    boolean split = sos.isSplit();
    // Buffers the entry header so it lands in a single part.
    sos.setSplit( false );
    super.putNextEntry( e );
    sos.setSplit( split );
  }

}
