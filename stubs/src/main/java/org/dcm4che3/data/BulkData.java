/*
 * The project's replacement of org.dcm4che3.data.BulkData, written from the program's callers.
 * A value kept outside the dataset: a URI (a file: URL) with an offset and a length; read when written.
 * The form with several offsets/lengths describes the fragments of encapsulated pixel data. A length of
 * -1 (a bulk data URI of the DICOM JSON model) means everything the URI gives.
 */
package org.dcm4che3.data;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.dcm4che3.util.StreamUtils;

public class BulkData implements Value {

    private final String uri;
    private final long offset;
    private final int length;
    private final boolean bigEndian;
    private final long[] offsets;
    private final int[] lengths;

    public BulkData(String uri, long offset, int length, boolean bigEndian) {
        this.uri = uri;
        this.offset = offset;
        this.length = length;
        this.bigEndian = bigEndian;
        this.offsets = null;
        this.lengths = null;
    }

    public BulkData(String uri, long[] offsets, int[] lengths, boolean bigEndian) {
        this.uri = uri;
        this.offset = offsets.length > 0 ? offsets[0] : 0;
        int sum = 0;
        for (int l : lengths)
            sum += l;
        this.length = sum;
        this.bigEndian = bigEndian;
        this.offsets = offsets.clone();
        this.lengths = lengths.clone();
    }

    public String getURI() {
        return uri;
    }

    public long offset() {
        return offset;
    }

    public int length() {
        return length;
    }

    public boolean bigEndian() {
        return bigEndian;
    }

    /** One BulkData item per offset/length pair (a zero length gives an empty item). */
    public Fragments toFragments(String privateCreator, int tag, VR vr) {
        long[] offs = offsets != null ? offsets : new long[] { offset };
        int[] lens = lengths != null ? lengths : new int[] { length };
        Fragments frags = new Fragments(privateCreator, tag, vr, bigEndian, offs.length);
        for (int i = 0; i < offs.length; i++)
            frags.add(lens[i] == 0 ? Value.NULL : new BulkData(uri, offs[i], lens[i], bigEndian));
        return frags;
    }

    /** Opens the resource at offset. */
    public InputStream openStream() throws IOException {
        InputStream in = URI.create(uri).toURL().openStream();
        try {
            StreamUtils.skipFully(in, offset);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        return in;
    }

    @Override
    public boolean isEmpty() {
        return length == 0;
    }

    @Override
    public int getEncodedLength(boolean explicitVR, VR vr) {
        return length < 0 ? -1 : (length + 1) & ~1;
    }

    @Override
    public byte[] toBytes(VR vr, boolean bigEndian) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(length, 0));
        try (InputStream in = openStream()) {
            if (length < 0)
                StreamUtils.copy(in, out);
            else
                StreamUtils.copy(in, out, length);
        }
        byte[] b = out.toByteArray();
        return bigEndian != this.bigEndian ? vr.toggleEndian(b, false) : b;
    }

    @Override
    public void writeTo(OutputStream out, VR vr, boolean bigEndian) throws IOException {
        if (length < 0 || bigEndian != this.bigEndian && vr.numEndianBytes() > 1) {
            byte[] b = toBytes(vr, bigEndian);
            out.write(b);
            if ((b.length & 1) != 0)
                out.write(0);
            return;
        } else {
            try (InputStream in = openStream()) {
                StreamUtils.copy(in, out, length);
            } catch (EOFException e) {
                throw new EOFException("bulk data shorter than " + length + ": " + uri);
            }
        }
        if ((length & 1) != 0)
            out.write(0);
    }

    @Override
    public String toString() {
        return "BulkData[uri=" + uri + ", offset=" + offset + ", length=" + length + "]";
    }
}
