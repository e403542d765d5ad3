/*
 * The project's replacement of org.dcm4che3.net.audit.AuditRecordRepository, written from the
 * project's callers: the device extension naming the connections on which a device receives audit
 * messages (syslog).
 */
package org.dcm4che3.net.audit;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.net.Connection;
import org.dcm4che3.net.DeviceExtension;

public class AuditRecordRepository extends DeviceExtension {

    private final List<Connection> connections = new ArrayList<Connection>();

    public void addConnection(Connection conn) {
        connections.add(conn);
    }

    public List<Connection> getConnections() {
        return connections;
    }
}
