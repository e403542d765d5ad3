/*
 * The project's replacement of org.dcm4che3.data.ValidationResult, written from the program's callers.
 * The callers only name the type in signatures: the outcome of checking a dataset against an IOD.
 */
package org.dcm4che3.data;

import java.util.ArrayList;
import java.util.List;

public class ValidationResult {

    private final List<IOD.DataElement> missing = new ArrayList<>();

    public void addMissingAttribute(IOD.DataElement el) {
        missing.add(el);
    }

    public boolean isValid() {
        return missing.isEmpty();
    }
}
