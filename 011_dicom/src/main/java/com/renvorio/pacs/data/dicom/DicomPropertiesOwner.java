/*
 * Stores a DICOM node's connection settings as string entries in the inherited properties table
 * and reads them back through the IDicomNode getters. Entries come from defaults, from another
 * IDicomNode, or from host, port and AE titles. The four boolean flags are written as strings and
 * read back through resolveBoolean in isEnabled. The lists of mandatory and optional keys, allowed
 * values and defaults describe these same keys for callers that edit the settings.
 */
package com.renvorio.pacs.data.dicom;

import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.properties.AbstractPropertiesOwner;

import java.util.Properties;

public class DicomPropertiesOwner extends AbstractPropertiesOwner implements IDicomNode
{

	private static final String noExtendedNegotation="noExtendedNegotation";

	public static final String closeImmediately = "closeImmediately";

	protected static final String multivaluedUIDs = "multivaluedUIDs";

	private static final String secureConnection = "secureConnection";

	public DicomPropertiesOwner(Properties defProperties)
	{
		super(defProperties);
	}

	public DicomPropertiesOwner(IDicomNode dnc)
	{
		super(null);
		// Copies the node field by field; callingAET is optional and stays unset when the source
		// node has none.
		properties.setProperty( "calledAET", dnc.getCalledAET());
		if( dnc.getCallingAET()!=null) {
			properties.setProperty( "callingAET", dnc.getCallingAET());
		}
		properties.setProperty( "host", dnc.getHost());
		properties.setProperty( "port", Integer.toString( dnc.getPort()));
		// Keep-alive is stored inverted: a node with KeepAlive enabled gets closeImmediately
		// "false", and isEnabled(KeepAlive) negates that back to true.
		properties.setProperty( closeImmediately, booleanToString( !dnc.isEnabled(NodeProperty.KeepAlive)));
		properties.setProperty( secureConnection, booleanToString(dnc.isEnabled(NodeProperty.Secure)));
		properties.setProperty( multivaluedUIDs, booleanToString(dnc.isEnabled(NodeProperty.MultivaluesUIDsSupported)));
		properties.setProperty( noExtendedNegotation, booleanToString(dnc.isEnabled(NodeProperty.noExtendedNegotiation)));
	}

	public DicomPropertiesOwner(String host, int port,
			String calledAET, String callingAET)
	{
		super(null);
		properties.setProperty( "calledAET", calledAET);
		if( callingAET!=null) {
			properties.setProperty( "callingAET", callingAET);
		}
		properties.setProperty( "host", host);
		properties.setProperty( "port", Integer.toString( port));
	}

	@Override
	public String getCalledAET()
	{
		return properties.getProperty( "calledAET");
	}

	@Override
	public String getCallingAET()
	{
		return properties.getProperty( "callingAET");
	}

	@Override
	public String getHost()
	{
		return properties.getProperty( "host");
	}

	@Override
	public int getPort()
	{
		// The port is kept as text, so a missing or non-numeric entry makes Integer.parseInt throw
		// NumberFormatException.
		String s = properties.getProperty( "port");
		return Integer.parseInt( s);
	}

	public String []getMandatoryPropertyList()
	{
		String mp[] = {"calledAET", "host", "port"};
		return mp;
	}

	public String []getOptionalPropertyList()
	{
		String op[] = {"callingAET", multivaluedUIDs, closeImmediately, secureConnection, noExtendedNegotation};
		return op;
	}

	/**
	 * The four flag keys offer booleanValues as their choices; any other key returns null, meaning
	 * it has no fixed list of choices.
	 */
	public String[] getValuesForProperty(final String property)
	{
		if(noExtendedNegotation.equals(property)) {
			return booleanValues;
		}
		else if(secureConnection.equals(property)) {
			return booleanValues;
		}
		else if(closeImmediately.equals(property)) {
			return booleanValues;
		}
		else if(multivaluedUIDs.equals(property)) {
			return booleanValues;
		}

		return null;
	}

	/**
	 * Only multivaluedUIDs defaults to "true" and the other flags default to "false"; keys without
	 * a default, such as host or port, give null.
	 */
	public String getDefaultValue(String property)
	{
		if(noExtendedNegotation.equals(property)) {
			return "false";
		}
		if(secureConnection.equals(property)) {
			return "false";
		}
		if(closeImmediately.equals(property)) {
			return "false";
		}
		if(multivaluedUIDs.equals(property)) {
			return "true";
		}

		return null;
	}

	@Override
	public boolean isEnabled(NodeProperty property)
	{
		if(property == NodeProperty.noExtendedNegotiation) {
			return resolveBoolean(noExtendedNegotation);
		}
		if(property == NodeProperty.MultivaluesUIDsSupported) {
			return resolveBoolean( multivaluedUIDs);
		}
		if(property == NodeProperty.Secure) {
			return resolveBoolean( secureConnection);
		}

		if(property == NodeProperty.KeepAlive) {
			return !resolveBoolean( closeImmediately);
		}
		// Any NodeProperty not listed above is reported as disabled.
		return false;
	}
}
