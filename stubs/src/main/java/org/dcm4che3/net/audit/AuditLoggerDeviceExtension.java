/*
 * The project's replacement of org.dcm4che3.net.audit.AuditLoggerDeviceExtension, written from the
 * project's callers: the device extension holding a device's audit loggers.
 */
package org.dcm4che3.net.audit;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.net.DeviceExtension;

public class AuditLoggerDeviceExtension extends DeviceExtension {

    private final List<AuditLogger> auditLoggers = new ArrayList<AuditLogger>();

    public void addAuditLogger(AuditLogger logger) {
        logger.setDevice(getDevice());
        auditLoggers.add(logger);
    }

    public List<AuditLogger> getAuditLoggers() {
        return auditLoggers;
    }
}
