/*
 * The project's replacement of org.dcm4che3.net.DeviceExtension, written from the project's
 * callers: a part added to a Device (the audit logger and the audit record repository).
 */
package org.dcm4che3.net;

public class DeviceExtension {

    protected Device device;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
