/*
 * The project's replacement of org.dcm4che3.audit.ActiveParticipant, written from the project's callers:
 * a user or process taking part in the audited event (PS3.15 A.5).
 */
package org.dcm4che3.audit;

import java.util.ArrayList;
import java.util.List;

public class ActiveParticipant {

    private String userID;
    private String alternativeUserID;
    private String userName;
    private Boolean userIsRequestor;
    private String networkAccessPointID;
    private String networkAccessPointTypeCode;
    private final List<RoleIDCode> roleIDCode = new ArrayList<RoleIDCode>();

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getAlternativeUserID() {
        return alternativeUserID;
    }

    public void setAlternativeUserID(String alternativeUserID) {
        this.alternativeUserID = alternativeUserID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isUserIsRequestor() {
        return userIsRequestor == null || userIsRequestor;
    }

    public Boolean getUserIsRequestor() {
        return userIsRequestor;
    }

    public void setUserIsRequestor(Boolean userIsRequestor) {
        this.userIsRequestor = userIsRequestor;
    }

    public String getNetworkAccessPointID() {
        return networkAccessPointID;
    }

    public void setNetworkAccessPointID(String networkAccessPointID) {
        this.networkAccessPointID = networkAccessPointID;
    }

    public String getNetworkAccessPointTypeCode() {
        return networkAccessPointTypeCode;
    }

    public void setNetworkAccessPointTypeCode(String networkAccessPointTypeCode) {
        this.networkAccessPointTypeCode = networkAccessPointTypeCode;
    }

    public List<RoleIDCode> getRoleIDCode() {
        return roleIDCode;
    }
}
