/*
 * The project's replacement of org.dcm4che3.io.DicomOutputStream, written from the program's callers
 * (021 OutputStreamDicomDataWriter, 014 InputStreamDicomDataReader, 001 SessionDisplay, 004 AnonymizeImpl,
 * 025 ImpaxEEObjectData, 028 AbstractDirectoryScanner).
 * Writes DICOM Part 10 files (preamble, "DICM", file meta information in explicit VR little endian) and
 * bare datasets in implicit/explicit VR little endian, explicit VR big endian or deflated explicit VR
 * little endian (PS3.5 section 7, PS3.10 section 7). Sequences, items and encapsulated data are written
 * with undefined length; group lengths only for the file meta group (and the command group 0000).
 */
package org.dcm4che3.io;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.data.Value;

public class DicomOutputStream extends FilterOutputStream {

    private String tsuid;
    private boolean bigEndian;
    private boolean explicitVR;
    private long pos;
    private final byte[] buf = new byte[12];

    /** A stream for a dataset (or, after writeFileMetaInformation, a file) in the given transfer syntax. */
    public DicomOutputStream(OutputStream out, String tsuid) throws IOException {
        super(out);
        setTransferSyntax(tsuid);
    }

    /** A Part 10 file; writeDataset must be given the file meta information. */
    public DicomOutputStream(File file) throws IOException {
        super(new BufferedOutputStream(new FileOutputStream(file)));
    }

    private void setTransferSyntax(String tsuid) {
        this.tsuid = tsuid;
        this.bigEndian = UID.ExplicitVRBigEndian.equals(tsuid);
        this.explicitVR = !UID.ImplicitVRLittleEndian.equals(tsuid);
        if (UID.DeflatedExplicitVRLittleEndian.equals(tsuid))
            out = new DeflaterOutputStream(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true));
    }

    public final String getTransferSyntax() {
        return tsuid;
    }

    /** Bytes written so far (before any deflation). */
    public final long getPosition() {
        return pos;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        pos++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        pos += len;
    }

    /** Preamble, "DICM" and the file meta group; the dataset then follows in fmi's transfer syntax. */
    public void writeFileMetaInformation(Attributes fmi) throws IOException {
        String ts = fmi.getString(Tag.TransferSyntaxUID);
        if (ts == null)
            throw new IllegalArgumentException("file meta information without TransferSyntaxUID");
        write(new byte[128]);
        write(new byte[] { 'D', 'I', 'C', 'M' });
        bigEndian = false;
        explicitVR = true;
        Attributes group = new Attributes(false, fmi.size());
        for (int tag : fmi.tags())
            if ((tag >>> 16) == 2 && tag != Tag.FileMetaInformationGroupLength)
                group.addSelected(fmi, tag);
        byte[] body = encode(group);
        writeHeader(Tag.FileMetaInformationGroupLength, VR.UL, 4);
        writeInt(body.length);
        write(body);
        setTransferSyntax(ts);
    }

    private byte[] encode(Attributes attrs) throws IOException {
        java.io.ByteArrayOutputStream bout = new java.io.ByteArrayOutputStream();
        DicomOutputStream dos = new DicomOutputStream(bout, UID.ExplicitVRLittleEndian);
        dos.writeAttributes(attrs, true);
        dos.flush();
        return bout.toByteArray();
    }

    /** Writes fmi (if not null) as file meta information, then the dataset. */
    public void writeDataset(Attributes fmi, Attributes dataset) throws IOException {
        if (fmi != null)
            writeFileMetaInformation(fmi);
        if (tsuid == null)
            throw new IllegalStateException("no transfer syntax: file meta information missing");
        writeAttributes(dataset, false);
    }

    /** Finishes a deflated stream, then closes. */
    @Override
    public void close() throws IOException {
        if (out instanceof DeflaterOutputStream)
            ((DeflaterOutputStream) out).finish();
        super.close();
    }

    /** The elements of attrs; at the top level group 0002 (file meta) and group lengths are left out. */
    public void writeAttributes(Attributes attrs, boolean fileMeta) throws IOException {
        for (int tag : attrs.tags()) {
            int group = tag >>> 16;
            if (!fileMeta && attrs.getParent() == null && group == 2)
                continue;
            if ((tag & 0xFFFF) == 0 && group != 0)
                continue;
            writeElement(attrs, tag);
        }
    }

    private void writeElement(Attributes attrs, int tag) throws IOException {
        VR vr = attrs.getVR(tag);
        Object v = attrs.getValue(tag);
        if (v instanceof Sequence) {
            // This stub always writes undefined lengths, while dcm4che3 takes defined or undefined
            // sequence and item lengths from its DicomEncodingOptions.
            writeHeader(tag, VR.SQ, -1);
            for (Attributes item : (Sequence) v)
                writeItem(item);
            writeHeader(Tag.SequenceDelimitationItem, null, 0);
        } else if (v instanceof Fragments) {
            Fragments frags = (Fragments) v;
            writeHeader(tag, vr, -1);
            for (Object f : frags) {
                if (f instanceof byte[]) {
                    byte[] b = (byte[]) f;
                    if (frags.bigEndian() != bigEndian)
                        b = frags.vr().toggleEndian(b, true);
                    writeHeader(Tag.Item, null, (b.length + 1) & ~1);
                    write(b);
                    if ((b.length & 1) != 0)
                        write(0);
                } else
                    writeValueItem((Value) f, frags.vr());
            }
            writeHeader(Tag.SequenceDelimitationItem, null, 0);
        } else if (v instanceof Value) {
            Value val = (Value) v;
            int len = val.getEncodedLength(explicitVR, vr);
            if (len < 0) {
                byte[] b = val.toBytes(vr, bigEndian);
                writeHeader(tag, vr, (b.length + 1) & ~1);
                write(b);
                if ((b.length & 1) != 0)
                    write(vr.paddingByte());
            } else {
                writeHeader(tag, vr, len);
                val.writeTo(this, vr, bigEndian);
            }
        } else {
            byte[] b = attrs.getBytes(tag);
            if (b == null)
                b = new byte[0];
            else if (!vr.isStringType() && attrs.bigEndian() != bigEndian)
                b = vr.toggleEndian(b, true);
            writeHeader(tag, vr, (b.length + 1) & ~1);
            write(b);
            if ((b.length & 1) != 0)
                write(vr.paddingByte());
        }
    }

    private void writeValueItem(Value val, VR vr) throws IOException {
        int len = val.getEncodedLength(explicitVR, vr);
        if (len < 0) {
            byte[] b = val.toBytes(vr, bigEndian);
            writeHeader(Tag.Item, null, (b.length + 1) & ~1);
            write(b);
            if ((b.length & 1) != 0)
                write(0);
        } else {
            writeHeader(Tag.Item, null, len);
            val.writeTo(this, vr, bigEndian);
        }
    }

    /** One sequence item with undefined length. */
    public void writeItem(Attributes item) throws IOException {
        writeHeader(Tag.Item, null, -1);
        writeAttributes(item, false);
        writeHeader(Tag.ItemDelimitationItem, null, 0);
    }

    private void putShort(int off, int v) {
        if (bigEndian) {
            buf[off] = (byte) (v >> 8);
            buf[off + 1] = (byte) v;
        } else {
            buf[off] = (byte) v;
            buf[off + 1] = (byte) (v >> 8);
        }
    }

    private void putInt(int off, int v) {
        if (bigEndian) {
            putShort(off, v >>> 16);
            putShort(off + 2, v);
        } else {
            putShort(off, v);
            putShort(off + 2, v >>> 16);
        }
    }

    private void writeInt(int v) throws IOException {
        putInt(0, v);
        write(buf, 0, 4);
    }

    /**
     * An element header (vr null: item or delimitation header) in this stream's transfer syntax; len -1
     * is undefined length.
     */
    public void writeHeader(int tag, VR vr, int len) throws IOException {
        putShort(0, tag >>> 16);
        putShort(2, tag);
        if (vr == null || (tag >>> 16) == 0xFFFE) {
            putInt(4, len);
            write(buf, 0, 8);
        } else if (!explicitVR) {
            putInt(4, len);
            write(buf, 0, 8);
        } else {
            buf[4] = (byte) (vr.code() >> 8);
            buf[5] = (byte) vr.code();
            if (vr.headerLength() == 12) {
                buf[6] = 0;
                buf[7] = 0;
                putInt(8, len);
                write(buf, 0, 12);
            } else {
                putShort(6, len);
                write(buf, 0, 8);
            }
        }
    }
}
