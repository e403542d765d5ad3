/*
 * The project's replacement of org.dcm4che3.net.TransferCapability, written from the project's
 * callers: a SOP class with its transfer syntaxes in the SCU or SCP role, as offered by an
 * application entity.
 */
package org.dcm4che3.net;

import java.util.EnumSet;

public class TransferCapability {

    public enum Role {
        SCU, SCP
    }

    public enum QueryOption {
        RELATIONAL, DATETIME, FUZZY, TIMEZONE
    }

    /** Storage SCP options; carried only. */
    public static class StorageOptions {
    }

    private String commonName;
    private String sopClass;
    private Role role;
    private String[] transferSyntaxes;
    private EnumSet<QueryOption> queryOptions;
    private StorageOptions storageOptions;

    public TransferCapability(String commonName, String sopClass, Role role, String... transferSyntaxes) {
        this.commonName = commonName;
        this.sopClass = sopClass;
        this.role = role;
        this.transferSyntaxes = transferSyntaxes != null ? transferSyntaxes : new String[0];
    }

    public String getCommonName() {
        return commonName;
    }

    public String getSopClass() {
        return sopClass;
    }

    public Role getRole() {
        return role;
    }

    public String[] getTransferSyntaxes() {
        return transferSyntaxes;
    }

    public boolean containsTransferSyntax(String ts) {
        for (String s : transferSyntaxes)
            if ("*".equals(s) || s.equals(ts))
                return true;
        return false;
    }

    public EnumSet<QueryOption> getQueryOptions() {
        return queryOptions;
    }

    public void setQueryOptions(EnumSet<QueryOption> queryOptions) {
        this.queryOptions = queryOptions;
    }

    public StorageOptions getStorageOptions() {
        return storageOptions;
    }

    public void setStorageOptions(StorageOptions storageOptions) {
        this.storageOptions = storageOptions;
    }

    @Override
    public String toString() {
        return "TransferCapability[" + sopClass + " " + role + " " + String.join(",", transferSyntaxes) + "]";
    }
}
