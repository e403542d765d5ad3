package com.renvorio.pacs.login;

/**
 * Used by modules to handle the event that the server principal is no longer valid.
 */
public interface ILoginExpiredHandler {

    /**
     * This is the extension point id that is looked up to find the registered expiry handler.
     */
    String EXTENSION_POINT = "com.renvorio.pacs.login.LoginExpiredHandler";

    void loginExpired();
}
