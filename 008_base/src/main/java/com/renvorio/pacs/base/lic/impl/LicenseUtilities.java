package com.renvorio.pacs.base.lic.impl;

import com.renvorio.pacs.base.lic.xml.Customer;
import com.renvorio.pacs.base.lic.xml.License;
import com.renvorio.pacs.base.lic.xml.LicenseTicket;
import com.renvorio.pacs.logging.ALogger;

import java.io.UnsupportedEncodingException;
import java.security.SignatureException;
import java.util.Objects;

/**
 * Utilities to check given license tickets
 * 
 *
 */
public class LicenseUtilities
{
	private static final ALogger log = ALogger.getLogger(LicenseUtilities.class);

	/**
	 * Issuers match when name, location and country are all equal; a null field matches only null.
	 */
	private static boolean issuerEquals(Customer issuer1, Customer issuer2)
	{
		if (!Objects.equals(issuer1.getName(), issuer2.getName()))
			return false;

		if (!Objects.equals(issuer1.getLocation(), issuer2.getLocation()))
			return false;

		if (!Objects.equals(issuer1.getCountry(), issuer2.getCountry()))
			return false;

		return true;
	}

	/**
	 * Licenses match on ID and the number of limitations only; the limitation contents are not
	 * compared.
	 */
	private static boolean licenseEquals(License license1, License license2)
	{
		if (!license1.getId().equals(license2.getId()))
			return false;
		if (license1.getLimitation().size() != license2.getLimitation().size())
			return false;
		return true;
	}

	/**
	 * Returns true if the signing of a license ticket is ok and the license itself exists in the signed file
	 * @param ticket the license ticket to check
	 * @return true if the ticket is valid
	 */
	public static boolean checkLicense(LicenseTicket ticket)
	{
		// Checks run in order: the ticket issuer must equal the source file issuer, the ticket
		// license must appear in the source file, then the source string must carry a valid
		// signature.
		if (!issuerEquals(ticket.getIssuer(), ticket.getSource().getLicenses().getIssuer()))
		{
			return false;
		}

		boolean found = false;
		for (License lic : ticket.getSource().getLicenses().getLicense())
		{
			if (licenseEquals(lic, ticket.getLicense()))
			{
				found = true;
				break;
			}
		}
		if (!found)
		{
			return false;
		}

		// Signature check
		try
		{
			String content = LicenseChecker.getDataForSignature(ticket.getSourceString());
			return LicenseChecker.checkLicense(content, ticket.getSource());
		}

		catch (SignatureException e)
		{
			log.error("Signature error", e);
		}
		catch (LicenseCheckException e)
		{
			log.error("Signature error", e);
		}
		catch (UnsupportedEncodingException e)
		{
		}
		// Any exception from the signature step ends here with false; encoding failures are not
		// logged.
		return false;
	}
}
