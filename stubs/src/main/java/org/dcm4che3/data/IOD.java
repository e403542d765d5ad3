/*
 * The project's replacement of org.dcm4che3.data.IOD, written from the program's callers.
 * The callers only name the type and its DataElement in signatures (an IOD is a list of data element
 * descriptions).
 */
package org.dcm4che3.data;

import java.util.ArrayList;

public class IOD extends ArrayList<IOD.DataElement> {

    private static final long serialVersionUID = 1L;

    public static class DataElement {

        public final int tag;
        public final VR vr;

        public DataElement(int tag, VR vr) {
            this.tag = tag;
            this.vr = vr;
        }
    }
}
