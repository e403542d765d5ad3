package com.renvorio.pacs.login;

import com.renvorio.pacs.security.role.IRole;

import java.util.List;
import java.util.Map;

public interface ILogin {
    public static final String EXT_PT = "com.renvorio.pacs.login.Login";

    // TODO this should be an User object
    public static final String USERID = "userid";

    // TODO this should be an User object
    public static final String USERID_LOGIN_AS = "loginAs";
    public static final String PASSWORD = "password";
    public static final String UI = "ui";
    public static final String OFFLINE = "offline";
    public static final String DO_NOT_STORE_SESSION = "no_permanent";
    public static final String SESSION = "session";
    /**
     * The delimiter is read once, at class load, from the login.delimiter system property and
     * defaults to "@".
     */
    public static final String DELIMITER = System.getProperty("login.delimiter", "@");

    /**
     * description of the login method
     */
    public String getDescription();

    /**
     * Verifies the users login credentials, based on the otherArguments map that will contain at least
     * the following keywords: USERID and PASSWORD. The UI and SESSION arguments will also be present,
     * if the value is absent, then they were absent from the login call. (this allows different default
     * behaviour then just "false".
     * The plugin should return Allowed status if the user is allowed in, and Denied if his login attempt
     * has failed, ServerNotFound can be returned if the phoenixService is not accessible.
     */
    public LoginResult verifyLogin(Map otherArguments);

    /**
     * This method is called when no default configuration is found. This should then create or update the
     * parameters in the passed configuration Map. This may result in a dialog being presented to the user in
     * which the configuration of the plugin can be changed.
     */
    public void createLoginConfiguration(Map configuration);

    /**
     * This method must report whether this plugin relies on user interaction in the login finder or not.
     * This changes the default behaviour of the login finder, which should allow the user to create a
     * configuration even when the license would not allow him to login.
     */
    public boolean requireInput();

    /**
     * After login with this plugin, should the application be restarted?. This is needed when security
     * managers use classes, that are replaced by instances that are later initialized by a different class
     * loader, so they will be unable to complete an action. So the application needs to be restarted.
     */
    public boolean restartAllowed();

    /**
     * A login plugin can ask the login system to display a message to the user. Modality can be asked. But
     * other non-modal login plugins could already be presenting a login screen or other messages to the user.
     */
    public void showMessage(String mainText, String alternateText, boolean modal);

    /**
     * Retrieve the set of roles the current user is a member of.
     *
     * @param urlProvider
     * @return Collection containing {@link IRole} objects
     */
    public List<IRole> retrieveRoles(IURLProvider urlProvider);

    /**
     * Denied is a failed attempt, Allowed lets the user in, and ServerNotFound means the service
     * could not be reached.
     */
    public enum LoginResult {
        Denied,
        Allowed,
        ServerNotFound
    };
}
