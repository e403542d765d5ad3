/*
 * The project's replacement of org.dcm4che3.audit.AuditSourceIdentification, written from the project's callers:
 * the system that reports the audited event (PS3.15 A.5).
 */
package org.dcm4che3.audit;

import java.util.ArrayList;
import java.util.List;

public class AuditSourceIdentification {

    private String auditEnterpriseSiteID;
    private String auditSourceID;
    private final List<AuditSourceTypeCode> auditSourceTypeCode = new ArrayList<AuditSourceTypeCode>();

    public String getAuditEnterpriseSiteID() {
        return auditEnterpriseSiteID;
    }

    public void setAuditEnterpriseSiteID(String auditEnterpriseSiteID) {
        this.auditEnterpriseSiteID = auditEnterpriseSiteID;
    }

    public String getAuditSourceID() {
        return auditSourceID;
    }

    public void setAuditSourceID(String auditSourceID) {
        this.auditSourceID = auditSourceID;
    }

    public List<AuditSourceTypeCode> getAuditSourceTypeCode() {
        return auditSourceTypeCode;
    }
}
