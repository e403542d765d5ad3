/*
 * Part of the project's replacement of org.dcm4che3.data (Value.NULL), written from the program's callers.
 * The empty value as an enum constant, so that it stays one instance when datasets are serialized.
 */
package org.dcm4che3.data;

import java.io.OutputStream;

enum NullValue implements Value {
    INSTANCE;

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public int getEncodedLength(boolean explicitVR, VR vr) {
        return 0;
    }

    @Override
    public byte[] toBytes(VR vr, boolean bigEndian) {
        return new byte[0];
    }

    @Override
    public void writeTo(OutputStream out, VR vr, boolean bigEndian) {
    }

    @Override
    public String toString() {
        return "";
    }
}
