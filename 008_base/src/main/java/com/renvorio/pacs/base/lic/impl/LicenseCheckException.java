/*
 * Checked exception with no message or state; LicenseChecker throws it when license text lacks the
 * licenses tags.
 */
package com.renvorio.pacs.base.lic.impl;

public class LicenseCheckException extends Exception
{

}
