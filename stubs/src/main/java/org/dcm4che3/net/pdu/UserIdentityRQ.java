/*
 * The project's replacement of org.dcm4che3.net.pdu.UserIdentityRQ, written from the project's
 * callers: the User Identity sub-item (PS3.7 D.3.3.7) of an A-ASSOCIATE-RQ.
 */
package org.dcm4che3.net.pdu;

import java.nio.charset.StandardCharsets;

public class UserIdentityRQ {

    public static final int USERNAME = 1;
    public static final int USERNAME_PASSCODE = 2;

    private final int type;
    private final boolean positiveResponseRequested;
    private final byte[] primaryField;
    private final byte[] secondaryField;

    /** User name only. */
    public UserIdentityRQ(String username, boolean positiveResponseRequested) {
        this(USERNAME, positiveResponseRequested, username.getBytes(StandardCharsets.UTF_8), new byte[0]);
    }

    /** User name and passcode; no positive response is requested. */
    public UserIdentityRQ(String username, char[] passcode) {
        this(USERNAME_PASSCODE, false, username.getBytes(StandardCharsets.UTF_8),
                new String(passcode).getBytes(StandardCharsets.UTF_8));
    }

    public UserIdentityRQ(int type, boolean positiveResponseRequested, byte[] primaryField, byte[] secondaryField) {
        this.type = type;
        this.positiveResponseRequested = positiveResponseRequested;
        this.primaryField = primaryField;
        this.secondaryField = secondaryField != null ? secondaryField : new byte[0];
    }

    public int getType() {
        return type;
    }

    public boolean isPositiveResponseRequested() {
        return positiveResponseRequested;
    }

    public byte[] getPrimaryField() {
        return primaryField;
    }

    public byte[] getSecondaryField() {
        return secondaryField;
    }

    public String getUsername() {
        return new String(primaryField, StandardCharsets.UTF_8);
    }
}
