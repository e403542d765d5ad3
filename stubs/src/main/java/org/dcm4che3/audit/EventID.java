/*
 * The project's replacement of org.dcm4che3.audit.EventID, written from the project's callers:
 * a coded value of the audit message model (DICOM PS3.15 A.5).
 */
package org.dcm4che3.audit;

public class EventID extends AuditCode {

    public EventID(String csdCode, String codeSystemName, String originalText) {
        super(csdCode, codeSystemName, originalText);
    }
}
