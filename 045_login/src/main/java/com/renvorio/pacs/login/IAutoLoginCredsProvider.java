/*
 * Extension-point contract that supplies a username and password for automatic login.
 */
package com.renvorio.pacs.login;

public interface IAutoLoginCredsProvider {

	static final String EXT_PT = "com.renvorio.pacs.login.AutoCredentialsProvider";

	String provideUsername();

	String providePassword();

}
