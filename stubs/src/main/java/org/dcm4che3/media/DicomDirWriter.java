/*
 * The project's replacement of org.dcm4che3.media.DicomDirWriter, written from the program's callers
 * (004 DicomDirCreatorBase: createEmptyDirectory, open, findOrAdd{Patient,Study,Series}Record,
 * addLowerDirectoryRecord, commit, rollback, close).
 * Keeps the directory records of a DICOMDIR file (PS3.10 section 8, PS3.3 F.3) as a tree in memory and
 * writes the whole file on commit, with the record offsets (from the first byte of the file) worked out
 * in a first pass over the same encoding.
 */
package org.dcm4che3.media;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomOutputStream;

public class DicomDirWriter implements Closeable {

    /** SOP Class UID of the Media Storage Directory (PS3.4 annex I). */
    private static final String MEDIA_STORAGE_DIRECTORY_STORAGE = "1.2.840.10008.1.3.10";

    private final File file;
    private Attributes fmi;
    private Attributes header;
    private final List<Attributes> roots = new ArrayList<>();
    private final Map<Attributes, List<Attributes>> children = new IdentityHashMap<>();

    private DicomDirWriter(File file) throws IOException {
        this.file = file;
        load();
    }

    /** Writes a DICOMDIR without records. */
    public static void createEmptyDirectory(File file, String iuid, String id, File descFile, String charset)
            throws IOException {
        Attributes fmi = new Attributes(false, 6);
        fmi.setBytes(Tag.FileMetaInformationVersion, VR.OB, new byte[] { 0, 1 });
        fmi.setString(Tag.MediaStorageSOPClassUID, VR.UI, MEDIA_STORAGE_DIRECTORY_STORAGE);
        fmi.setString(Tag.MediaStorageSOPInstanceUID, VR.UI, iuid);
        fmi.setString(Tag.TransferSyntaxUID, VR.UI, UID.ExplicitVRLittleEndian);
        fmi.setString(Tag.ImplementationClassUID, VR.UI, Attributes.IMPLEMENTATION_CLASS_UID);
        fmi.setString(Tag.ImplementationVersionName, VR.SH, Attributes.IMPLEMENTATION_VERSION_NAME);
        Attributes header = new Attributes(false, 8);
        header.setString(Tag.FileSetID, VR.CS, id);
        if (descFile != null) {
            // The File ID components are taken from descFile's path as given; dcm4che's
            // DicomDirWriter makes them relative to the directory that holds the DICOMDIR.
            header.setString(Tag.FileSetDescriptorFileID, VR.CS,
                    descFile.toPath().toString().replace(File.separatorChar, '\\').split("\\\\"));
            if (charset != null && !charset.isEmpty())
                header.setString(Tag.SpecificCharacterSetOfFileSetDescriptorFile, VR.CS, charset);
        }
        header.setInt(Tag.OffsetOfTheFirstDirectoryRecordOfTheRootDirectoryEntity, VR.UL, 0);
        header.setInt(Tag.OffsetOfTheLastDirectoryRecordOfTheRootDirectoryEntity, VR.UL, 0);
        header.setInt(Tag.FileSetConsistencyFlag, VR.US, 0);
        header.newSequence(Tag.DirectoryRecordSequence, 0);
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                DicomOutputStream dos = new DicomOutputStream(out, UID.ExplicitVRLittleEndian)) {
            dos.writeDataset(fmi, header);
        }
    }

    public static DicomDirWriter open(File file) throws IOException {
        return new DicomDirWriter(file);
    }

    /** Reads the file and links its records by their offsets. */
    private void load() throws IOException {
        roots.clear();
        children.clear();
        Attributes dataset;
        try (DicomInputStream dis = new DicomInputStream(file)) {
            fmi = dis.readFileMetaInformation();
            dataset = dis.readDataset(-1, -1);
        }
        Sequence seq = (Sequence) dataset.remove(Tag.DirectoryRecordSequence);
        header = dataset;
        Map<Long, Attributes> byOffset = new HashMap<>();
        List<Attributes> records = new ArrayList<>();
        if (seq != null)
            for (Attributes rec : seq) {
                Attributes copy = new Attributes(rec);
                byOffset.put(rec.getItemPosition(), copy);
                records.add(copy);
            }
        collectSiblings(roots, header.getInt(Tag.OffsetOfTheFirstDirectoryRecordOfTheRootDirectoryEntity, 0),
                byOffset, 0);
        for (Attributes rec : records)
            if (!children.containsKey(rec)) {
                List<Attributes> list = new ArrayList<>();
                children.put(rec, list);
            }
        for (Attributes rec : records)
            collectSiblings(children.get(rec), rec.getInt(Tag.OffsetOfReferencedLowerLevelDirectoryEntity, 0),
                    byOffset, 0);
    }

    private static void collectSiblings(List<Attributes> list, long offset, Map<Long, Attributes> byOffset, int guard) {
        while (offset != 0 && guard++ < 1_000_000) {
            Attributes rec = byOffset.get(offset & 0xFFFFFFFFL);
            if (rec == null)
                break;
            list.add(rec);
            offset = rec.getInt(Tag.OffsetOfTheNextDirectoryRecord, 0) & 0xFFFFFFFFL;
        }
    }

    private List<Attributes> childrenOf(Attributes parent) {
        return parent == null ? roots : children.computeIfAbsent(parent, k -> new ArrayList<>());
    }

    private Attributes findOrAdd(Attributes parent, Attributes rec, String type, int keyTag) {
        String key = rec.getString(keyTag);
        for (Attributes existing : childrenOf(parent))
            if (type.equals(existing.getString(Tag.DirectoryRecordType))
                    && Objects.equals(key, existing.getString(keyTag)))
                return existing;
        return addLowerDirectoryRecord(parent, rec);
    }

    public Attributes findOrAddPatientRecord(Attributes rec) {
        return findOrAdd(null, rec, "PATIENT", Tag.PatientID);
    }

    public Attributes findOrAddStudyRecord(Attributes patRec, Attributes rec) {
        return findOrAdd(patRec, rec, "STUDY", Tag.StudyInstanceUID);
    }

    public Attributes findOrAddSeriesRecord(Attributes studyRec, Attributes rec) {
        return findOrAdd(studyRec, rec, "SERIES", Tag.SeriesInstanceUID);
    }

    /** Adds rec below parent (null: at the root). */
    public Attributes addLowerDirectoryRecord(Attributes parent, Attributes rec) {
        childrenOf(parent).add(rec);
        children.putIfAbsent(rec, new ArrayList<>());
        return rec;
    }

    /** Writes the records to the file. */
    public void commit() throws IOException {
        List<Attributes> order = new ArrayList<>();
        for (Attributes root : roots)
            preorder(root, order);
        // pass 1: positions of the items with every offset still 0 (UL values keep the sizes unchanged)
        Map<Attributes, Long> positions = new IdentityHashMap<>();
        write(order, new OutputStream() {
            @Override
            public void write(int b) {
            }

            @Override
            public void write(byte[] b, int off, int len) {
            }
        }, positions);
        setOffsets(roots, positions);
        header.setInt(Tag.OffsetOfTheFirstDirectoryRecordOfTheRootDirectoryEntity, VR.UL,
                roots.isEmpty() ? 0 : positions.get(roots.get(0)).intValue());
        header.setInt(Tag.OffsetOfTheLastDirectoryRecordOfTheRootDirectoryEntity, VR.UL,
                roots.isEmpty() ? 0 : positions.get(roots.get(roots.size() - 1)).intValue());
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
            write(order, out, new IdentityHashMap<>());
        }
    }

    private void preorder(Attributes rec, List<Attributes> order) {
        order.add(rec);
        for (Attributes child : childrenOf(rec))
            preorder(child, order);
    }

    private void setOffsets(List<Attributes> siblings, Map<Attributes, Long> positions) {
        for (int i = 0; i < siblings.size(); i++) {
            Attributes rec = siblings.get(i);
            rec.setInt(Tag.OffsetOfTheNextDirectoryRecord, VR.UL,
                    i + 1 < siblings.size() ? positions.get(siblings.get(i + 1)).intValue() : 0);
            List<Attributes> lower = childrenOf(rec);
            rec.setInt(Tag.OffsetOfReferencedLowerLevelDirectoryEntity, VR.UL,
                    lower.isEmpty() ? 0 : positions.get(lower.get(0)).intValue());
            setOffsets(lower, positions);
        }
    }

    private void write(List<Attributes> order, OutputStream out, Map<Attributes, Long> positions) throws IOException {
        DicomOutputStream dos = new DicomOutputStream(out, UID.ExplicitVRLittleEndian);
        dos.writeFileMetaInformation(fmi);
        Attributes before = new Attributes(false, header.size());
        Attributes after = new Attributes(false, header.size());
        for (int tag : header.tags())
            (Integer.compareUnsigned(tag, Tag.DirectoryRecordSequence) < 0 ? before : after).addSelected(header, tag);
        dos.writeAttributes(before, false);
        dos.writeHeader(Tag.DirectoryRecordSequence, VR.SQ, -1);
        for (Attributes rec : order) {
            if (!rec.contains(Tag.OffsetOfTheNextDirectoryRecord))
                rec.setInt(Tag.OffsetOfTheNextDirectoryRecord, VR.UL, 0);
            if (!rec.contains(Tag.RecordInUseFlag))
                rec.setInt(Tag.RecordInUseFlag, VR.US, 0xFFFF);
            if (!rec.contains(Tag.OffsetOfReferencedLowerLevelDirectoryEntity))
                rec.setInt(Tag.OffsetOfReferencedLowerLevelDirectoryEntity, VR.UL, 0);
            positions.put(rec, dos.getPosition());
            dos.writeItem(rec);
        }
        dos.writeHeader(Tag.SequenceDelimitationItem, null, 0);
        dos.writeAttributes(after, false);
        dos.flush();
    }

    /** Drops the changes since the last commit. */
    public void rollback() throws IOException {
        load();
    }

    /** Commits and ends. */
    @Override
    public void close() throws IOException {
        commit();
    }
}
