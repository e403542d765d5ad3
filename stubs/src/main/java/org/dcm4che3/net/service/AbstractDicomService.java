/*
 * The project's replacement of org.dcm4che3.net.service.AbstractDicomService, written from the
 * project's callers: base of the project's SCPs; subclasses implement onDimseRQ.
 */
package org.dcm4che3.net.service;

import org.dcm4che3.net.Association;

public abstract class AbstractDicomService implements DicomService {

    private final String[] sopClasses;

    protected AbstractDicomService(String... sopClasses) {
        this.sopClasses = sopClasses.clone();
    }

    @Override
    public final String[] getSOPClasses() {
        return sopClasses.clone();
    }

    @Override
    public void onClose(Association as) {
    }
}
