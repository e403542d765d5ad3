/*
 * Part of the project's replacement of org.dcm4che3.audit, written from the project's callers: the
 * base of the coded values of the audit message model (DICOM PS3.15 A.5) with their XML attributes.
 */
package org.dcm4che3.audit;

/** A coded value of an audit message: csd-code, codeSystemName and originalText (PS3.15 A.5.1). */
public abstract class AuditCode {

    private final String csdCode;
    private final String codeSystemName;
    private final String originalText;

    protected AuditCode(String csdCode, String codeSystemName, String originalText) {
        this.csdCode = csdCode;
        this.codeSystemName = codeSystemName;
        this.originalText = originalText;
    }

    public String getCsdCode() {
        return csdCode;
    }

    public String getCodeSystemName() {
        return codeSystemName;
    }

    public String getOriginalText() {
        return originalText;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AuditCode) || o.getClass() != getClass() && !sameKind((AuditCode) o))
            return false;
        AuditCode c = (AuditCode) o;
        return eq(csdCode, c.csdCode) && eq(codeSystemName, c.codeSystemName);
    }

    private boolean sameKind(AuditCode o) {
        return o.getClass().isAssignableFrom(getClass()) || getClass().isAssignableFrom(o.getClass());
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return (csdCode == null ? 0 : csdCode.hashCode()) * 31 + (codeSystemName == null ? 0 : codeSystemName.hashCode());
    }

    @Override
    public String toString() {
        return "(" + csdCode + ", " + codeSystemName + ", \"" + originalText + "\")";
    }
}
