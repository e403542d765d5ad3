/*
 * Static facade over the shared UID configuration singleton. Most methods pass straight through to
 * it, and a few turn a null set or list from it into an empty list. Two helpers build on those
 * lookups: one picks a transfer syntax from offered candidates, the other builds a UIDMap that
 * gives each SOP class either the image or the default transfer syntax list.
 */
package com.renvorio.pacs.data.shared.dicom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.dcm4che3.data.UID;

public class UIDUtilities {

	/**
	 * Fetched once when the class loads; every lookup in this class reads through this single
	 * shared instance.
	 */
	private static final UIDConfiguration uidMapConfig=UIDConfiguration.getInstance();
	
	public static UIDType getBaseType(String classUID) {
		return uidMapConfig.getBaseType(classUID);
	}

	/**
	 * @return the UIDs of uncompressed transfer syntaxes
	 */
	public static Set<String> getDefaultTransferSyntaxUIDs() {
		return uidMapConfig.getDefaultTransferSyntaxUIDs();
	}

	/**
	 * @return the UIDs of still image transfer syntaxes
	 */
	public static Set<String> getImageTransferSyntaxUIDs() {
		return uidMapConfig.getImageTransferSyntaxUIDs();
	}

	/**
	 * @return the UIDs of video transfer syntaxes
	 */
	public static Set<String> getVideoTransferSyntaxUIDs() {
		return uidMapConfig.getVideoTransferSyntaxUIDs();
	}

	public static List<String> getSOPClassUIDs() {
		return uidMapConfig.getSOPClassUIDs();
	}

	/**
	 * A type with no mapping yields the immutable empty list instead of null, so callers can
	 * iterate the result but must not add to it.
	 */
	public static List<String> getSOPClassUIDs(UIDType ut) {
		List<String> sopClasses = uidMapConfig.getSOPClassUIDs(ut);
		if (sopClasses == null)
			return Collections.emptyList();
		return sopClasses;
	}

	public static List<UIDType> getSOPClassUIDTypes(String classUID) {
		Set<UIDType> sopClassUIDTypes = uidMapConfig.getSOPClassUIDTypes(classUID);
		if (sopClassUIDTypes != null) {
			// The configuration's set is copied into a new list, so changes to the returned list
			// do not reach the set.
			return new ArrayList<UIDType>(sopClassUIDTypes);
		}
		return Collections.emptyList();
	}

	public static List<String> getTransferSyntaxUIDs() {
		return uidMapConfig.getTransferSyntaxUIDs();
	}

	public static Set<String> getTransferSyntaxUIDs(UIDType ut) {
		return uidMapConfig.getTransferSyntaxUIDs(ut);
	}

	/**
	 * Like getSOPClassUIDTypes, a UID with no mapping in the configuration yields the immutable
	 * empty list.
	 */
	public static List<UIDType> getTransferSyntaxUIDTypes(String classUID) {
		Set<UIDType> transferSyntaxUIDTypes = uidMapConfig.getTransferSyntaxUIDTypes(classUID);
		if (transferSyntaxUIDTypes == null)
			return Collections.emptyList();
		return new ArrayList<UIDType>(transferSyntaxUIDTypes);
	}

	/**
	 * @return {@code true} if the classUID is mapped to the specified type
	 */
	public static boolean isTransferSyntaxType(String classUID, UIDType type) {
		return uidMapConfig.isTransferSyntaxType(classUID, type);
	}

	/**
	 * @return {@code true} if the UID has been added with the specified type
	 */
	public static boolean isType(String uid, UIDType type) {
		return uidMapConfig.isType(uid, type);
	}

	/**
	 * 
	 * @param classUID
	 * @return {@code true} if the classUID is mapped to any type of viewable elements.
	 */
	public static boolean isViewableType(String classUID) {
		// A UID counts as viewable if it is registered under any one of Image, USVolume or Video.
		return uidMapConfig.isType(classUID, UIDType.Image) || uidMapConfig.isType(classUID, UIDType.USVolume)
				|| uidMapConfig.isType(classUID, UIDType.Video);
	}

	/**
	 * returns compression identifier of a transfer syntax UID
	 */
	public static String getCompressionMethod(String tsUID) {		
		return uidMapConfig.getCompressionMethod(tsUID);
	}

	public static String nameOf(String uid){
		return UID.nameOf(uid);
	}

	/**
	 * Linear scan with equals on each element; a null array or a null element throws
	 * NullPointerException, while a null uid simply yields false.
	 */
	public static boolean contains(String[] uids, String uid) {
		for (String el : uids) {
			if (el.equals(uid)) {
				return true;
			}
		}
		return false;
	}

	public static String selectTransferSyntaxUID(Collection<String> transferSyntaxUIDs, String currentTSUID) {

		// With no candidate list the current transfer syntax is kept unchanged.
		if (transferSyntaxUIDs == null)
			return currentTSUID;

		if (transferSyntaxUIDs.contains(currentTSUID))
			return currentTSUID;

		// Preference order is lossless and encapsulated, then any lossless, then any lossy, each
		// pass in the collection's iteration order. Example: candidates [A lossy, B lossless but
		// not encapsulated] with a current UID not among them: the first pass finds nothing and
		// the second returns B.
		for (String tsUID : transferSyntaxUIDs) {
			if (isTransferSyntaxType(tsUID, UIDType.Lossless) && isTransferSyntaxType(tsUID, UIDType.Encapsulated))
				return tsUID;
		}
		for (String tsUID : transferSyntaxUIDs) {
			if (isTransferSyntaxType(tsUID, UIDType.Lossless))
				return tsUID;
		}
		for (String tsUID : transferSyntaxUIDs) {
			if (isTransferSyntaxType(tsUID, UIDType.Lossy))
				return tsUID;
		}

		// Reached only when no candidate is typed Lossless or Lossy in the configuration.
		return null;
	}

	public static String selectTransferSyntaxUID(List<String> transferSyntaxUIDs, String currentTSUID, String photometricInterpretation) {
		return selectTransferSyntaxUID(transferSyntaxUIDs, currentTSUID);
	}
	
	public static String selectTransferSyntaxUID(String[] transferSyntaxUIDs, String currentTSUID) {
		// Arrays.asList wraps the array, so a null array throws NullPointerException here rather
		// than returning currentTSUID.
		return selectTransferSyntaxUID(Arrays.asList(transferSyntaxUIDs), currentTSUID);
	}

	public static UIDMap createUIDMap(Collection<String> sopClassUIDs, String[] defaultTransferSyntaxUIDs, String[] imageTransferSyntaxUIDs) {
		return createUIDMap(sopClassUIDs, Arrays.asList(defaultTransferSyntaxUIDs), Arrays.asList(imageTransferSyntaxUIDs));
	}

	public static UIDMap createUIDMap(Collection<String> sopClassUIDs, Collection<String> defaultTransferSyntaxUIDs, Collection<String> imageTransferSyntaxUIDs) {
		UIDMap um = new UIDMap();
		// Registers the default list under a null class UID before any per-class entries are
		// added.
		um.addTransferSyntaxUIDs((String) null, defaultTransferSyntaxUIDs);
		for (String classUID : sopClassUIDs) {
			// Only SOP classes registered as Image get the image list; all others, including Video
			// and USVolume classes, get the default list.
			if (UIDUtilities.isType(classUID, UIDType.Image)) {
				um.addTransferSyntaxUIDs(classUID, imageTransferSyntaxUIDs);
			}
			else {
				um.addTransferSyntaxUIDs(classUID, defaultTransferSyntaxUIDs);
			}
		}
		return um;
	}

}
