/*
 * The project's replacement of org.dcm4che3.io.DicomInputStream, written from the program's callers
 * (005 DicomFile, 014 InputStreamDicomDataReader through 021 AgfaDicomInputStream, 024 CDDicomReader,
 * 028 AbstractDirectoryScanner, 001 SessionDisplay).
 * Reads DICOM Part 10 files (preamble, "DICM", file meta information) and bare datasets in implicit or
 * explicit VR little endian, explicit VR big endian and deflated explicit VR little endian, with
 * defined and undefined lengths, sequences and encapsulated (fragmented) pixel data (PS3.5 section 7).
 * Without file meta information the transfer syntax is the given one, else guessed from the first element.
 * Every element, item and fragment goes through the DicomInputHandler (this stream unless one is set).
 */
package org.dcm4che3.io;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.BulkData;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.data.Value;
import org.dcm4che3.util.StreamUtils;
import org.dcm4che3.util.TagUtils;

/**
 * Reads a DICOM stream by peeking at its first 132 bytes to pick the transfer syntax. It then
 * reads one header at a time with readHeader and hands each element, item and fragment to the
 * current handler. The default handler is the stream itself, which recurses through readSequence
 * and readAttributes and raises level inside items. Only the overridden read and skip methods
 * advance pos, so the raw mark/reset peeks on in leave it unchanged. readFileMetaInformation must
 * run before the dataset, since it switches the transfer syntax and may wrap the stream in an
 * inflater; readDataset calls it first.
 */
public class DicomInputStream extends FilterInputStream implements DicomInputHandler {

    /** What readValue does with bulk data (pixel data, overlay data): keep it, skip it, or refer to the file. */
    public enum IncludeBulkData {
        NO, YES, URI
    }

    private long pos;
    private String tsuid;
    private boolean bigEndian;
    private boolean explicitVR;
    private boolean hasFileMetaInformation;
    private boolean fmiRead;
    private Attributes fmi;
    private int tag;
    private VR vr;
    private int length;
    private int level;
    private DicomInputHandler handler = this;
    private IncludeBulkData includeBulkData = IncludeBulkData.YES;
    private String uri;
    private final byte[] buf = new byte[8];

    public DicomInputStream(InputStream in) throws IOException {
        super(in.markSupported() ? in : new BufferedInputStream(in));
        guessTransferSyntax(null);
    }

    /** tsuid: the transfer syntax of a stream without file meta information. */
    public DicomInputStream(InputStream in, String tsuid) throws IOException {
        super(in.markSupported() ? in : new BufferedInputStream(in));
        guessTransferSyntax(tsuid);
    }

    public DicomInputStream(File file) throws IOException {
        super(new BufferedInputStream(new FileInputStream(file)));
        uri = file.toURI().toString();
        try {
            guessTransferSyntax(null);
        } catch (IOException e) {
            in.close();
            throw e;
        }
    }

    private void guessTransferSyntax(String given) throws IOException {
        byte[] b = new byte[132];
        in.mark(132);
        int n = readAhead(b);
        in.reset();
        if (n == 132 && b[128] == 'D' && b[129] == 'I' && b[130] == 'C' && b[131] == 'M') {
            StreamUtils.skipFully(in, 132);
            pos = 132;
            hasFileMetaInformation = true;
            setTransferSyntax(UID.ExplicitVRLittleEndian);
            return;
        }
        if (n >= 8 && b[0] == 2 && b[1] == 0 && VR.valueOf(((b[4] & 0xFF) << 8) | (b[5] & 0xFF)) != null) {
            hasFileMetaInformation = true;
            setTransferSyntax(UID.ExplicitVRLittleEndian);
            return;
        }
        if (given != null) {
            setTransferSyntax(given);
            return;
        }
        if (n < 8)
            throw new EOFException("no DICOM stream: " + n + " bytes");
        boolean be = b[0] == 0 && b[1] != 0;
        boolean explicit = Character.isUpperCase(b[4]) && Character.isUpperCase(b[5])
                && VR.valueOf(((b[4] & 0xFF) << 8) | (b[5] & 0xFF)) != null;
        setTransferSyntax(be ? UID.ExplicitVRBigEndian : explicit ? UID.ExplicitVRLittleEndian : UID.ImplicitVRLittleEndian);
    }

    private int readAhead(byte[] b) throws IOException {
        int n = 0;
        while (n < b.length) {
            int k = in.read(b, n, b.length - n);
            if (k < 0)
                break;
            n += k;
        }
        return n;
    }

    private void setTransferSyntax(String tsuid) {
        this.tsuid = tsuid;
        this.bigEndian = UID.ExplicitVRBigEndian.equals(tsuid);
        this.explicitVR = !UID.ImplicitVRLittleEndian.equals(tsuid);
    }

    public final String getTransferSyntax() {
        return tsuid;
    }

    public final boolean bigEndian() {
        return bigEndian;
    }

    public final int tag() {
        return tag;
    }

    public final VR vr() {
        return vr;
    }

    public final int length() {
        return length;
    }

    /** Nesting depth of the dataset being read: 0 for the top level, 1 in items of its sequences. */
    public final int level() {
        return level;
    }

    public final long getPosition() {
        return pos;
    }

    public final void setDicomInputHandler(DicomInputHandler handler) {
        this.handler = handler != null ? handler : this;
    }

    public final void setIncludeBulkData(IncludeBulkData includeBulkData) {
        this.includeBulkData = includeBulkData;
    }

    // ------------------------------------------------------------------ counted reading

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b >= 0)
            pos++;
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = in.read(b, off, len);
        if (n > 0)
            pos += n;
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long k = in.skip(n);
        if (k > 0)
            pos += k;
        return k;
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    public void readFully(byte[] b) throws IOException {
        readFully(b, 0, b.length);
    }

    public void readFully(byte[] b, int off, int len) throws IOException {
        StreamUtils.readFully(this, b, off, len);
    }

    public void skipFully(long n) throws IOException {
        StreamUtils.skipFully(this, n);
    }

    private int ushort(byte[] b, int off) {
        return bigEndian ? ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF) : ((b[off + 1] & 0xFF) << 8) | (b[off] & 0xFF);
    }

    private int int32(byte[] b, int off) {
        return bigEndian ? (ushort(b, off) << 16) | ushort(b, off + 2) : (ushort(b, off + 2) << 16) | ushort(b, off);
    }

    private boolean atEnd() throws IOException {
        in.mark(1);
        int b = in.read();
        in.reset();
        return b < 0;
    }

    /** The group number of the next element (read in little endian), -1 at the end of the stream. */
    private int peekGroup() throws IOException {
        in.mark(2);
        byte[] b = new byte[2];
        int n = readAhead(b);
        in.reset();
        return n < 2 ? -1 : ((b[1] & 0xFF) << 8) | (b[0] & 0xFF);
    }

    private int peekTag() throws IOException {
        in.mark(4);
        byte[] b = new byte[4];
        int n = readAhead(b);
        in.reset();
        return n < 4 ? -1 : (ushort(b, 0) << 16) | ushort(b, 2);
    }

    // ------------------------------------------------------------------ headers and values

    /**
     * Reads the next element or item header; tag(), vr() and length() describe it afterwards (vr() is null
     * for item and delimitation tags, length() -1 for undefined length).
     */
    public void readHeader() throws IOException {
        readFully(buf, 0, 4);
        tag = (ushort(buf, 0) << 16) | ushort(buf, 2);
        if ((tag >>> 16) == 0xFFFE) {
            vr = null;
            readFully(buf, 0, 4);
            length = int32(buf, 0);
            return;
        }
        if (explicitVR) {
            readFully(buf, 0, 4);
            VR read = VR.valueOf(((buf[0] & 0xFF) << 8) | (buf[1] & 0xFF));
            if (read == null) {
                vr = ElementDictionary.vrOf(tag, null);
                length = ushort(buf, 2);
            } else if (read.headerLength() == 12) {
                vr = read;
                readFully(buf, 4, 4);
                length = int32(buf, 4);
            } else {
                vr = read;
                length = ushort(buf, 2);
            }
        } else {
            vr = ElementDictionary.vrOf(tag, null);
            readFully(buf, 0, 4);
            length = int32(buf, 0);
        }
    }

    /** The value of the current element, length() bytes. */
    public byte[] readValue() throws IOException {
        if (length < 0)
            throw new IOException("undefined length of " + TagUtils.toString(tag));
        byte[] b = new byte[length];
        readFully(b);
        return b;
    }

    /** Records the value of (0002,0000) in the file meta information. */
    protected void setFileMetaInformationGroupLength(byte[] b) {
        if (fmi != null)
            fmi.setBytes(Tag.FileMetaInformationGroupLength, VR.UL, b);
    }

    public Attributes readFileMetaInformation() throws IOException {
        if (fmiRead)
            return fmi;
        fmiRead = true;
        if (!hasFileMetaInformation)
            return null;
        fmi = new Attributes(false, 10);
        while (peekGroup() == 2) {
            readHeader();
            handler.readValue(this, fmi);
        }
        String ts = fmi.getString(Tag.TransferSyntaxUID);
        if (ts != null) {
            setTransferSyntax(ts);
            if (UID.DeflatedExplicitVRLittleEndian.equals(ts))
                in = new BufferedInputStream(new InflaterInputStream(in, new Inflater(true)));
        }
        return fmi;
    }

    /** Reads the file meta information (if not read yet) and the dataset up to stopTag (-1: to the end). */
    public Attributes readDataset(int len, int stopTag) throws IOException {
        readFileMetaInformation();
        Attributes attrs = new Attributes(bigEndian, 64);
        handler.startDataset(this);
        readAttributes(attrs, len, stopTag);
        handler.endDataset(this);
        attrs.trimToSize();
        return attrs;
    }

    /** Reads elements into attrs: len bytes, or (-1) up to an item delimiter or the end of the stream. */
    public void readAttributes(Attributes attrs, int len, int stopTag) throws IOException {
        long end = len == -1 ? -1 : pos + (len & 0xFFFFFFFFL);
        while (len == -1 || pos < end) {
            if (len == -1 && level == 0 && atEnd())
                break;
            if (stopTag != -1 && level == 0 && Integer.compareUnsigned(peekTag(), stopTag) >= 0)
                break;
            readHeader();
            if (tag == Tag.ItemDelimitationItem)
                break;
            handler.readValue(this, attrs);
        }
    }

    private boolean isBulkData() {
        return tag == Tag.PixelData || tag == Tag.FloatPixelData || tag == Tag.DoubleFloatPixelData
                || (tag & 0xFF00FFFF) == 0x60003000 || tag == Tag.WaveformData || tag == Tag.SpectroscopyData
                || tag == Tag.EncapsulatedDocument;
    }

    @Override
    public void readValue(DicomInputStream dis, Attributes attrs) throws IOException {
        if (vr == VR.SQ || length == -1 && vr == VR.UN) {
            readSequence(attrs);
        } else if (length == -1) {
            Fragments frags = attrs.newFragments(tag, vr, 10);
            while (true) {
                readHeader();
                if (tag == Tag.SequenceDelimitationItem)
                    break;
                handler.readValue(this, frags);
            }
        } else if (isBulkData() && includeBulkData != IncludeBulkData.YES) {
            if (includeBulkData == IncludeBulkData.URI && uri != null)
                attrs.setValue(tag, vr, new BulkData(uri, pos, length, bigEndian));
            skipFully(length & 0xFFFFFFFFL);
        } else if (TagUtils.isGroupLength(tag)) {
            byte[] b = readValue();
            if (tag == Tag.FileMetaInformationGroupLength)
                setFileMetaInformationGroupLength(b);
        } else {
            attrs.setBytes(tag, vr, readValue());
        }
    }

    private void readSequence(Attributes attrs) throws IOException {
        int len = length;
        boolean explicit = explicitVR;
        if (vr == VR.UN)
            explicitVR = false; // PS3.5 6.2.2: items of an undefined length UN are implicit VR little endian
        Sequence seq = attrs.newSequence(tag, 10);
        long end = len == -1 ? -1 : pos + (len & 0xFFFFFFFFL);
        try {
            while (len == -1 || pos < end) {
                readHeader();
                if (tag == Tag.SequenceDelimitationItem)
                    break;
                handler.readValue(this, seq);
            }
        } finally {
            explicitVR = explicit;
        }
    }

    @Override
    public void readValue(DicomInputStream dis, Sequence seq) throws IOException {
        if (tag != Tag.Item) {
            if (length > 0)
                skipFully(length & 0xFFFFFFFFL);
            return;
        }
        Attributes item = new Attributes(seq.getParent().bigEndian(), 10);
        item.setItemPosition(pos - 8);
        seq.add(item);
        level++;
        try {
            handler.startDataset(this);
            readAttributes(item, length, -1);
            handler.endDataset(this);
        } finally {
            level--;
        }
        item.trimToSize();
    }

    @Override
    public void readValue(DicomInputStream dis, Fragments frags) throws IOException {
        if (tag != Tag.Item) {
            if (length > 0)
                skipFully(length & 0xFFFFFFFFL);
            return;
        }
        if (length == 0) {
            frags.add(Value.NULL);
        } else if (includeBulkData == IncludeBulkData.URI && uri != null) {
            frags.add(new BulkData(uri, pos, length, bigEndian));
            skipFully(length & 0xFFFFFFFFL);
        } else if (includeBulkData == IncludeBulkData.NO && level == 0) {
            skipFully(length & 0xFFFFFFFFL);
        } else {
            frags.add(readValue());
        }
    }

    @Override
    public void startDataset(DicomInputStream dis) throws IOException {
    }

    @Override
    public void endDataset(DicomInputStream dis) throws IOException {
    }
}
