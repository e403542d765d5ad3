/*
 * The project's replacement of org.dcm4che3.net.service.DicomServiceRegistry, written from the
 * project's callers: the DimseRQHandler of the local AEs; hands each request to the service
 * registered for its SOP class.
 */
package org.dcm4che3.net.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.Dimse;
import org.dcm4che3.net.DimseRQHandler;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.pdu.PresentationContext;

public class DicomServiceRegistry implements DimseRQHandler {

    private final List<DicomService> services = new ArrayList<DicomService>();
    private final Map<String, DicomService> byClass = new HashMap<String, DicomService>();

    public synchronized void addDicomService(DicomService service) {
        services.add(service);
        for (String cuid : service.getSOPClasses())
            byClass.put(cuid, service);
    }

    public synchronized boolean removeDicomService(DicomService service) {
        if (!services.remove(service))
            return false;
        for (String cuid : service.getSOPClasses())
            if (byClass.get(cuid) == service)
                byClass.remove(cuid);
        // an earlier service for the same class takes over again
        for (DicomService s : services)
            for (String cuid : s.getSOPClasses())
                if (!byClass.containsKey(cuid))
                    byClass.put(cuid, s);
        return true;
    }

    private synchronized DicomService serviceFor(String cuid) {
        return cuid != null ? byClass.get(cuid) : null;
    }

    @Override
    public void onDimseRQ(Association as, PresentationContext pc, Dimse dimse, Attributes cmd, Attributes data)
            throws IOException {
        String cuid = cmd.getString(dimse.tagOfSOPClassUID());
        DicomService service = serviceFor(cuid);
        if (service == null)
            service = serviceFor(pc.getAbstractSyntax());
        if (service == null)
            throw new DicomServiceException(dimse.isComposite() ? Status.NoSuchSOPclass : Status.UnrecognizedOperation,
                    "No service for SOP Class " + cuid);
        service.onDimseRQ(as, pc, dimse, cmd, data);
    }

    @Override
    public void onClose(Association as) {
        List<DicomService> copy;
        synchronized (this) {
            copy = new ArrayList<DicomService>(services);
        }
        for (DicomService s : copy)
            s.onClose(as);
    }
}
