/*
 * Picks a hardware address for the local machine by filtering NetworkInterface entries by name
 * prefix, a non-null hardware address, and neither the JDK virtual flag nor a virtual-adapter word
 * in the display name. readMAC returns the raw bytes or null, getMAC formats them, and main prints
 * both. Instances hold no state.
 */
package com.renvorio.pacs.base.lic.impl;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/**
 * Utility to read the MAC of the local machine.<br>
 * Uses the first non-virtual "eth" interface with a hardware address, otherwise the first such "wlan" interface.
 */
public class MACReader {

	public static MACReader getInstance()
	{
		return new MACReader();
	}

	public static void main(String[] args) throws IOException {
		MACReader r = getInstance();
		byte[] mac = getInstance().readMAC();
		
		if (mac == null)
		{
			System.out.println("Failed to read MAC");
			return;
		}
		
		System.out.println("MAC=" + toString(mac[0]) + ":" + toString(mac[1]) + ":"
				+ toString(mac[2]) + ":" + toString(mac[3]) + ":" + toString(mac[4]) + ":"
				+ toString(mac[5]));
		
		System.out.println("SHort mac:" + r.getMAC());
	}
	
	private static String toString(byte b)
	{
		// Masking to 0..255 stops sign extension: (byte)0xAB is -85, becomes 171 and prints "ab".
		// Values below 16 get a leading zero, so 5 prints "05".
		int i = ((int)b) & 0xFF;
		return (i < 16 ? "0" : "") + Integer.toHexString(i);
	}

	/**
	 * Returns the current MAC adress,
	 * or null if the MAC could not be read
	 * 
	 * @return the hardware address or null
	 */
	public byte[] readMAC()
	{
		try 
		{
			// Interfaces named wlan are tried only when no eth interface passes the filters.
			List<NetworkInterface> result = getNetworkInterfaces("eth");
			
			if (result.isEmpty())
			{
				result = getNetworkInterfaces("wlan");
			}
			
			if (result.isEmpty())
			{
				return null;
			}
			
			return result.get(0).getHardwareAddress();
			
		} 
		catch (Exception e) {
			// A failure while listing interfaces is printed and reported as null, the same result
			// as finding no interface.
			e.printStackTrace();
			return null;
		}
	}
	
	private static List<NetworkInterface> getNetworkInterfaces(String prefix) throws Exception {
		List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).stream()
				.filter(ni -> startsWithIgnoreCase(ni.getName(), prefix) && hasMACAdress(ni)
						&& !isVirtual(ni)).collect(Collectors.toList());
		return networkInterfaces;
	}
	
    private static boolean startsWithIgnoreCase(String value, String prefix) {
		if (value != null && prefix != null) {
			value = value.toLowerCase(Locale.ENGLISH);
			prefix = prefix.toLowerCase(Locale.ENGLISH);
			return value.startsWith(prefix);
		} else {
			return false;
		}
	}

	private static boolean containsIgnoreCase(String value, String substring) {
		if (value != null && substring != null) {
			value = value.toLowerCase(Locale.ENGLISH);
			substring = substring.toLowerCase(Locale.ENGLISH);
			return value.contains(substring);
		} else {
			return false;
		}
	}

	private static boolean hasMACAdress(NetworkInterface ni) {
		try {
			return ni.getHardwareAddress() != null;
		} catch (SocketException e) {
			return false;
		}
	}

	private static boolean isVirtual(NetworkInterface ni) {
		if (ni == null) {
			return true;
		}
		// Display names containing any of these four words, compared case-insensitively, count as
		// virtual even when the JDK flag is false.
		return ni.isVirtual() || containsIgnoreCase(ni.getDisplayName(), "cisco")
				|| containsIgnoreCase(ni.getDisplayName(), "VirtualBox")
				|| containsIgnoreCase(ni.getDisplayName(), "vmware")
				|| containsIgnoreCase(ni.getDisplayName(), "wan miniport");
	}
	
	/**
	 * Returns the current MAC adress as string
	 * @return the MAC in the form XX-XX-XX-XX-XX-XX
	 */
	public String getMAC() {
		byte[] b = readMAC();
		if (b == null)
		{
			// Returns an all-zero string instead of null, so LocalLicenseChecker compares it like
			// any other MAC.
			return "00-00-00-00-00-00";
		}
		
		StringBuffer buf = new StringBuffer();
		
		for (int i=0; i<b.length; i++) {
			buf.append(toString(b[i]));
			// A dash follows only the first five bytes, so 00:1a:2b:3c:4d:5e becomes
			// 00-1A-2B-3C-4D-5E after upper-casing.
			if (i < 5)
				buf.append('-');
		}

		return buf.toString().toUpperCase(Locale.ENGLISH);
	}
}
