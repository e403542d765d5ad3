/*
 * The project's replacement of org.dcm4che3.net.pdu.PresentationContext, written from the
 * project's callers: one presentation context item of an A-ASSOCIATE-RQ (abstract syntax and the
 * proposed transfer syntaxes) or of an A-ASSOCIATE-AC (result and the accepted transfer syntax).
 */
package org.dcm4che3.net.pdu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PresentationContext {

    public static final int ACCEPTANCE = 0;
    public static final int USER_REJECTION = 1;
    public static final int PROVIDER_REJECTION = 2;
    public static final int ABSTRACT_SYNTAX_NOT_SUPPORTED = 3;
    public static final int TRANSFER_SYNTAX_NOT_SUPPORTED = 4;

    private final int pcid;
    private final int result;
    private final String abstractSyntax;
    private final List<String> transferSyntaxes;

    /** A proposed context (A-ASSOCIATE-RQ). */
    public PresentationContext(int pcid, String abstractSyntax, String... transferSyntaxes) {
        this(pcid, 0, abstractSyntax, transferSyntaxes);
    }

    /** An answered context (A-ASSOCIATE-AC): abstractSyntax may be null there. */
    public PresentationContext(int pcid, int result, String transferSyntax) {
        this(pcid, result, null, transferSyntax == null ? new String[0] : new String[] { transferSyntax });
    }

    public PresentationContext(int pcid, int result, String abstractSyntax, String... transferSyntaxes) {
        this.pcid = pcid;
        this.result = result;
        this.abstractSyntax = abstractSyntax;
        this.transferSyntaxes = new ArrayList<String>(Arrays.asList(transferSyntaxes));
    }

    public int getPCID() {
        return pcid;
    }

    public int getResult() {
        return result;
    }

    public boolean isAccepted() {
        return result == ACCEPTANCE;
    }

    public String getAbstractSyntax() {
        return abstractSyntax;
    }

    public String[] getTransferSyntaxes() {
        return transferSyntaxes.toArray(new String[transferSyntaxes.size()]);
    }

    public boolean containsTransferSyntax(String ts) {
        return transferSyntaxes.contains(ts);
    }

    /** The (first) transfer syntax: the accepted one of an answered context. */
    public String getTransferSyntax() {
        return transferSyntaxes.isEmpty() ? null : transferSyntaxes.get(0);
    }

    @Override
    public String toString() {
        return "PresentationContext[id=" + pcid + ", result=" + result + ", as=" + abstractSyntax
                + ", ts=" + transferSyntaxes + "]";
    }
}
