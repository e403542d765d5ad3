/*
 * The project's replacement of org.dcm4che3.net.service.DicomService, written from the project's
 * callers: an SCP for a set of SOP classes, registered in a DicomServiceRegistry.
 */
package org.dcm4che3.net.service;

import org.dcm4che3.net.DimseRQHandler;

public interface DicomService extends DimseRQHandler {

    String[] getSOPClasses();
}
