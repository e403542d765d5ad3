/*
 * Holds the logged-in user's identity and roles. The roles are stored as full-path strings taken
 * from IRole objects, and the first one is the main role. The default constructor records only the
 * OS user name. The other constructor records the user id, the roles and the impersonation role.
 * chooseEffectiveRole switches the main role and passes it to the role manager and the login
 * session.
 */
package com.renvorio.pacs.login;

import com.renvorio.pacs.security.role.IRole;
import com.renvorio.pacs.security.role.RoleManagerFactory;

import java.util.Date;

public class LoginData implements ILoginData {

    private static final long serialVersionUID = 3267610960121431415L;

    private String userName = null;
    private String userId = null;
    /**
     * Three name slots; in this class, only slot 0 is ever filled, by the first setUserName call.
     */
    private String[] nameParts = new String[3];

    private String mainRole = null;
    private String[] roles = null;
    private String password;
    private String impersonificationRole;

    public LoginData() {

        userName = System.getProperty("user.name");
    }

    /**
     * If roles is null or empty, the main role becomes "" and the role list stays null.
     */
    public LoginData(String userid, IRole[] roles, String impersonificationRole) {
        this.impersonificationRole = impersonificationRole;
        userId = userid;

        if (roles != null && roles.length > 0) {
            mainRole = roles[0].getFullPath();
            this.roles = new String[roles.length];

            for (int i = 0; i < roles.length; i++) {
                this.roles[i] = roles[i].getFullPath();
            }
        } else {
            mainRole = "";
        }
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String getImpersonificationRole() {
        return impersonificationRole;
    }

    /**
     * Falls back to the user id when no user name is set; the second constructor leaves the user
     * name null.
     */
    public String getUserFullName() {
        if (userName == null) {
            return userId;
        }

        return userName;
    }

    @Override
    public String getRole() {
        return mainRole;
    }

    @Override
    public String[] getRoles() {
        return roles;
    }

    @Override
    public String getUserID() {
        return userId;
    }

    /**
     * Any index outside 0..2, or a slot that is still empty, gives ""; for example
     * getUserNamePart(5) returns "".
     */
    public String getUserNamePart(int type) {
        if (type < nameParts.length && type >= 0 && nameParts[type] != null) {
            return nameParts[type];
        }

        return "";
    }

    public void setUserName(String userName) {
        this.userName = userName;
        // Later calls change userName but leave slot 0 at the first value.
        if (nameParts[0] == null) {
            nameParts[0] = userName;
        }
    }

    /**
     * The role is marked offline when it is not among the user's roles, or when the user has no
     * role list. It still becomes the main role, and the session's local signature is saved
     * afterwards.
     */
    @Override
    public boolean chooseEffectiveRole(String role) {
        // a role the user is not a member of is used offline
        boolean offline = true;

        if (roles != null) {
            for (String el : roles) {
                if (el.equals(role)) {
                    offline = false;
                    break;
                }
            }
        }

        mainRole = role;

        RoleManagerFactory.getInstance().setMyRole(mainRole, offline);

        LoginSessionFactory.getSession().persistLocalSignature();

        return false;
    }

    public Date getPasswordExpiration() {
        return null;
    }

}
