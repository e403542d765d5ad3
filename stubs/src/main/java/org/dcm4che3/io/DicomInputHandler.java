/*
 * The project's replacement of org.dcm4che3.io.DicomInputHandler, written from the program's callers.
 * DicomInputStream hands each element, sequence item and fragment to its handler (itself unless one is
 * set); a handler can read the value itself or pass it back to the stream's own readValue.
 */
package org.dcm4che3.io;

import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Sequence;

public interface DicomInputHandler {

    /** Called after an element header was read (tag(), vr(), length() describe it). */
    void readValue(DicomInputStream dis, Attributes attrs) throws IOException;

    /** Called after an item header inside a sequence was read. */
    void readValue(DicomInputStream dis, Sequence seq) throws IOException;

    /** Called after an item header inside encapsulated data was read. */
    void readValue(DicomInputStream dis, Fragments frags) throws IOException;

    void startDataset(DicomInputStream dis) throws IOException;

    void endDataset(DicomInputStream dis) throws IOException;
}
