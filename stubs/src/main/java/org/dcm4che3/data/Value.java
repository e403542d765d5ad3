/*
 * The project's replacement of org.dcm4che3.data.Value, written from the program's callers.
 * A value kept in Attributes or Fragments that is no plain String/byte[] (bulk data, the empty value).
 */
package org.dcm4che3.data;

import java.io.IOException;
import java.io.OutputStream;

public interface Value {

    /** The empty value: the element is present with zero length. */
    Value NULL = NullValue.INSTANCE;

    boolean isEmpty();

    /** The number of bytes writeTo writes (even), -1 if not known beforehand. */
    int getEncodedLength(boolean explicitVR, VR vr);

    byte[] toBytes(VR vr, boolean bigEndian) throws IOException;

    /** Writes the value bytes (padded to even length) in the given byte order. */
    void writeTo(OutputStream out, VR vr, boolean bigEndian) throws IOException;
}
