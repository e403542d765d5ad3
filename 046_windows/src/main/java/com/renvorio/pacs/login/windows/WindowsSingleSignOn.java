/*
 * Logs on without prompting: verification accepts any input, and configuration takes the user name
 * from the JVM's user.name property, which is the operating-system account running the process. It
 * builds login data from that name with no password and an optional role, then stores both on the
 * provider returned by URLProviderFactory. That provider is cast to URLProvider, so it must be
 * that concrete class or a ClassCastException is thrown. Roles come back empty and messages go to
 * standard output.
 */
package com.renvorio.pacs.login.windows;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.ILogin;
import com.renvorio.pacs.login.ILoginData;
import com.renvorio.pacs.login.IURLProvider;
import com.renvorio.pacs.login.LoginData;
import com.renvorio.pacs.login.URLProvider;
import com.renvorio.pacs.login.URLProviderFactory;
import com.renvorio.pacs.security.role.IRole;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WindowsSingleSignOn implements ILogin{
    //direct login module
    public static final String type = "DIRECT";

    private final static ALogger log = ALogger.getLogger( "DirectLogin" );


    @Override
    public String toString() {
            return "Direct Login";
    }


    @Override
    public String getDescription() {
            return "Direct Login";
    }


    @Override
    public boolean requireInput() {
            return false;
    }


    @Override
    public LoginResult verifyLogin( Map creditials ) {
            log.info( "Direct Windows logon" );
            return LoginResult.Allowed;

    }


    @Override
    public void createLoginConfiguration( Map creditials ) {
        String userName = System.getProperty("user.name");
        // The role is null when the map is null or has no "role" key; a non-String value under
        // that key throws ClassCastException.
        ILoginData loginData = new LoginData(userName, null, creditials == null ? null : (String) creditials.get("role"));
        ((URLProvider)URLProviderFactory.getProvider()).setUserName(userName);
        ((URLProvider)URLProviderFactory.getProvider()).setLoginData(loginData);
    }


    @Override
    public boolean restartAllowed() {

            return false;
    }


    @Override
    public List<IRole> retrieveRoles(com.renvorio.pacs.login.IURLProvider urlProvider) {
            // The returned list is immutable, so callers cannot add roles to it.
            return Collections.emptyList();
    }


    @Override
    public void showMessage( String message, String messageTitle, boolean error ) {

            // The error flag is ignored; a title "Login" with message "failed" prints "Login:
            // failed" either way.
            System.out.println(messageTitle + ": " + message);
    }


}
