/*
 * The project's replacement of org.dcm4che3.data.IDWithIssuer, written from the program's callers.
 * A patient ID with its issuer; pidsOf collects the patient's IDs of a dataset (PatientID with
 * IssuerOfPatientID, and the Other Patient IDs Sequence).
 */
package org.dcm4che3.data;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public class IDWithIssuer {

    private final String id;
    private final Issuer issuer;

    public IDWithIssuer(String id, Issuer issuer) {
        this.id = id;
        this.issuer = issuer;
    }

    public final String getID() {
        return id;
    }

    public final Issuer getIssuer() {
        return issuer;
    }

    /** The patient ID of attrs with its issuer, or null without PatientID. */
    public static IDWithIssuer pidOf(Attributes attrs) {
        String id = attrs.getString(Tag.PatientID);
        return id != null ? new IDWithIssuer(id, Issuer.fromIssuerOfPatientID(attrs)) : null;
    }

    public static Set<IDWithIssuer> pidsOf(Attributes attrs) {
        Set<IDWithIssuer> pids = new LinkedHashSet<>();
        IDWithIssuer pid = pidOf(attrs);
        if (pid != null)
            pids.add(pid);
        Sequence others = attrs.getSequence(Tag.OtherPatientIDsSequence);
        if (others != null)
            for (Attributes item : others) {
                IDWithIssuer other = pidOf(item);
                if (other != null)
                    pids.add(other);
            }
        return pids;
    }

    /** Same ID, and issuers that do not contradict each other. */
    public boolean matches(IDWithIssuer other) {
        return id.equals(other.id) && (issuer == null || other.issuer == null || issuer.matches(other.issuer));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IDWithIssuer))
            return false;
        IDWithIssuer other = (IDWithIssuer) o;
        return id.equals(other.id) && Objects.equals(issuer, other.issuer);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, issuer);
    }

    @Override
    public String toString() {
        return issuer == null ? id : id + "^^^" + issuer;
    }
}
