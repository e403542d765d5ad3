/*
 * The project's replacement of org.dcm4che3.data.Issuer, written from the program's callers.
 * An assigning authority: Local Namespace Entity ID, Universal Entity ID and its type, written as an
 * HL7 v2 HD value "local&universal&type".
 */
package org.dcm4che3.data;

import java.io.Serializable;
import java.util.Objects;

public class Issuer implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String localNamespaceEntityID;
    private final String universalEntityID;
    private final String universalEntityIDType;

    public Issuer(String localNamespaceEntityID, String universalEntityID, String universalEntityIDType) {
        this.localNamespaceEntityID = emptyToNull(localNamespaceEntityID);
        this.universalEntityID = emptyToNull(universalEntityID);
        this.universalEntityIDType = emptyToNull(universalEntityIDType);
    }

    /** Parses "local&universal&type" (the last two may be missing). */
    public Issuer(String s) {
        this(part(s, 0), part(s, 1), part(s, 2));
    }

    private static String part(String s, int i) {
        String[] ss = s.split("&", -1);
        return i < ss.length ? ss[i] : null;
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    /** The issuer described by IssuerOfPatientID and its qualifiers sequence in attrs, or null. */
    public static Issuer fromIssuerOfPatientID(Attributes attrs) {
        String local = attrs.getString(Tag.IssuerOfPatientID);
        Attributes qualifiers = attrs.getNestedDataset(Tag.IssuerOfPatientIDQualifiersSequence);
        String universal = qualifiers != null ? qualifiers.getString(Tag.UniversalEntityID) : null;
        String type = qualifiers != null ? qualifiers.getString(Tag.UniversalEntityIDType) : null;
        if (local == null && universal == null)
            return null;
        return new Issuer(local, universal, type);
    }

    /** Same issuer: equal local IDs where both have one, equal universal IDs where both have one. */
    public boolean matches(Issuer other) {
        if (other == null)
            return true;
        boolean local = localNamespaceEntityID != null && other.localNamespaceEntityID != null;
        boolean universal = universalEntityID != null && other.universalEntityID != null;
        if (!local && !universal)
            return false;
        return (!local || localNamespaceEntityID.equals(other.localNamespaceEntityID))
                && (!universal || universalEntityID.equals(other.universalEntityID)
                        && Objects.equals(universalEntityIDType, other.universalEntityIDType));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Issuer))
            return false;
        Issuer other = (Issuer) o;
        return Objects.equals(localNamespaceEntityID, other.localNamespaceEntityID)
                && Objects.equals(universalEntityID, other.universalEntityID)
                && Objects.equals(universalEntityIDType, other.universalEntityIDType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(localNamespaceEntityID, universalEntityID, universalEntityIDType);
    }

    @Override
    public String toString() {
        if (universalEntityID == null)
            return String.valueOf(localNamespaceEntityID);
        return (localNamespaceEntityID != null ? localNamespaceEntityID : "") + "&" + universalEntityID + "&"
                + (universalEntityIDType != null ? universalEntityIDType : "");
    }
}
