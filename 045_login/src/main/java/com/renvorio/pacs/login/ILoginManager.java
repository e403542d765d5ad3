package com.renvorio.pacs.login;

import java.util.Map;

public interface ILoginManager {

    /**
     * Shuts the application down.
     */
    void exit();

    /**
     * Checks the login with the given parameters and returns the result of the check.
     */
    ILogin.LoginResult checkLogin(Map<String, String> credentialsMap);

    /**
     * Called to launch the application.
     */
    void startApplication();

}
