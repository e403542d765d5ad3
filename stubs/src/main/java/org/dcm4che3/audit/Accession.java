/*
 * The project's replacement of org.dcm4che3.audit.Accession, written from the project's callers:
 * the Accession element of a participant object description (PS3.15 A.5).
 */
package org.dcm4che3.audit;

public class Accession {

    private String number;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
