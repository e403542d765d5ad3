package com.renvorio.pacs.base.lic.impl;

import com.renvorio.pacs.base.lic.xml.License;
import com.renvorio.pacs.base.lic.xml.LicenseFileType;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * Checks the license signature of a string.
 * Returns true if the signature is correct, false otherwise.
 * 
 *
 */
public class LicenseChecker
{
	private static final String SIGALG = "SHA1withDSA";
	private static final String ENCODING = "UTF8";
	
	// Base64 encoded certificate, XOR-ed with the ladder bytes
	private static final String CERTIFICATE_DATA = "S/JrYUDsfKJ5dC8oFe1Oe313QvM4oEZ0eHVoRQBfdUBydmsgdGhtcjokWXpAY3hzLnRgZnY4FxUVHglEf15zdnglbHJjaCgZHh4GFEF2TmZ9cz1xen1xMRwWCVU4Cx8cDxgLFAILT2FLf252JWp1Y3M5BQURFl41PkF6RWBofSV/c3t8PAcdFRUDARsXXmBndkBfREJfTkFNQVpAQTRpfUpGWEdCWE9GSkJdRCpeDkFwQGFzczt6dmhyKSFBYU59fXM9cXh9eCYSFQYbEV9xQHZ2ayB0aW12LRkNGx4PT2hLZm52JWp0Y3QxDxMRTjYVGhwcHRMPDBVKYVh6dm0rdHBjYDwdHh8IWzUtRGJebnZ4JWx2Y2cyGRgVBgYZABlA+XHfRfJvUnZ8Wu49vlZ6cUvyaWpy7/9whg879G0bbFkpryLpXoKal41h3ydMgTpwuG5X9cY/WBk+LShXIZUnTfYoksq1m8RAjbvzIBy5/0v7bVwagggexxDpONDU8eGYfwt4V7Ihxdmsjt+za5ZFJ5y2wNNlYXqL+Ia7sG6tfEUvYzJj4VyIBYjeQxSnRJGCWXNx6KEmf7d5ZWjiED7xZVh7pMfi1/zSkPRjhShyi3L68WiCkc77puBNtr7MxSJGwyfRDOTBxYpBmuqMJyJ1TXzyDyQpOfDKryknkwFpbvH7xCFjAU2WPFNme8K/Z0z8s9aJSWYU9SQH/UCV08BgW8jWHeQezQF7gVFdF4GVHAp6VFO51J/A2Crg4d3zsZ8qnu9u5/sIIPAAJU0RcSJFjrQ5Qnbx6n5y+vAh7YTO/gnX+jOvBP5hhSU/xs6hwI/EeOq3gv04bNhKeifcGtSFFzwd7aipWRe8Y1hr9F1Xrd1UI/foc4BFhpWqltXtugVJd2IPbHSwn9K6lWUIwDbejUh1ev5AunOF1JBbqky9R1OCPbIwv9jtQjKfjtp1I1JtNw+amgeZGDH5wlh+dmlU9jO+UHFza35zVHBYWXJ6anQI/dmOUmSkSAIqkipoS2ucwCdqYQ7ippuKuPcRqmL3V0WEL476/V98";
	
	private static CertificateFactory cf = null;
	private static Signature sig = null;
	
	/**
	 * XORs b in place, repeating the ladder every ladder.length bytes; with 8 ladder bytes, index
	 * 9 uses ladder[1]. Applying it twice restores the input.
	 */
	private static byte[] putLadder(byte[] b)
	{
		byte[] ladder = getLadder();
		int ladder_len = ladder.length;
		
		for (int i=0; i<b.length; i++)
		{
			b[i] = (byte)(b[i]^ladder[i%ladder_len]);
		}
		return b;
	}
	
	private static byte[] getLadder()
	{
		byte[] b = {0, 0, 0, 0, 0, 0, 0, 0}; // placeholder key
		for (int i=0; i<b.length; i++)
		{
			b[i] = (byte)(b[i] + 7);
		}
		return b;
	}
	
	/**
	 * Returns a Signature ready to verify with the embedded certificate's public key, or null on
	 * any failure. The factory is cached, but the certificate is decoded on each call.
	 */
	private static Signature prepareSignature()
	{
		try
		{
			if (cf == null)
				cf = CertificateFactory.getInstance("X.509");
			
			byte[] data = Base64.getDecoder().decode(CERTIFICATE_DATA);
			data = putLadder(data);
			
			X509Certificate cacert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(data));
			PublicKey pk = cacert.getPublicKey();
			Signature signature = Signature.getInstance(LicenseChecker.SIGALG);
			signature.initVerify( pk);
			return signature;
		}
		catch (Exception e)
		{
			System.out.println("Could not create public key");
			return null;
		}
	}
	
	/**
	 * Returns true if signature of string license  is correct
	 * @param license the signed data
	 * @param licenseFileType the license file; its signature is ALWAYS BASE 64 ENCODED
	 * @return true if the signature is valid
	 * @throws SignatureException 
	 * @throws UnsupportedEncodingException 
	 */
	public static boolean checkLicense(String license, LicenseFileType licenseFileType) throws SignatureException, UnsupportedEncodingException
	{
		// ELMS conversion: there is no signature
		String signature = licenseFileType.getSignature();
		// ELMS-converted files are not verified cryptographically; instead every license ID must
		// start with IMPAX_ or GTI_, otherwise SignatureException is thrown.
		if(signature.equals(LicensingBean.ELMS_SIGNATURE_STRING))
		{
			for(License lic : licenseFileType.getLicenses().getLicense())
			{
				if(! (lic.getId().startsWith("IMPAX_") || lic.getId().startsWith("GTI_")) )
				{
					throw new SignatureException("License has ELMS signature but ID does not have one of the expected prefixes IMPAX_ or GTI_");
				}
			}
			return true;
		}
		
		// The Signature is built once and reused; if building fails it is tried again on the next
		// call, and the check returns false until then.
		if (sig == null)
		{
			sig = prepareSignature();
		}
		
		if (sig != null)
		{
			// The bytes must match exactly what was signed, so the UTF-8 encoding and the
			// stripping in getDataForSignature must stay unchanged.
			sig.update(license.getBytes(ENCODING));
			return sig.verify( Base64.getDecoder().decode(signature));
		}
		else {
			return false;
		}
	}
	
	/**
	 * Returns the XML String actually signed
	 * @param license the license file content
	 * @return the signed part of the license file
	 * @throws LicenseCheckException
	 */
	public static String getDataForSignature(String license) throws LicenseCheckException
	{
		// Tags are matched case-sensitively, and the first occurrence of each is used.
		int idx = license.indexOf("<licenses>");
		int lidx = license.indexOf("</licenses>");
		
		if (idx >= 0 && lidx >= 0)
		{
			// 10 is the length of "<licenses>", so content starts right after the opening tag and
			// is rewrapped in the capitalised tag that was signed.
			String content = license.substring(idx + 10, lidx);
			content = "<Licenses>" + content + "</Licenses>";
			// Tabs and line breaks are removed everywhere, including inside values; spaces stay.
			// "<licenses>\n\t<a/>\n</licenses>" becomes "<Licenses><a/></Licenses>".
			content = content.replace("\t", "");
			content = content.replace("\n", "");
			content = content.replace("\r", "");
			return content;
		}
		else
		{
			throw new LicenseCheckException();
		}
	}
}
