/*
 * Loads the SOP class and transfer syntax UID tables once, from the uids node of the configuration
 * under ROOT, and answers type queries against them. The eager singleton's constructor fills the
 * transfer syntax maps first and then the SOP class maps. After that every lookup is a plain map
 * read, so the tables keep the configuration as it stood when the class was initialized. Each
 * configured entry has a uid, an optional comma-separated types list and, for transfer syntaxes,
 * an optional compression method.
 */
package com.renvorio.pacs.data.shared.dicom;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UIDConfiguration implements IUIDConfiguration {

	private static final UIDConfiguration instance = new UIDConfiguration();

	private static final String ROOT = "com.renvorio.pacs.data.base"; //$NON-NLS-1$
	private static final String UIDS = "uids"; //$NON-NLS-1$
	private static final String SOPCLASSES = "sopclasses"; //$NON-NLS-1$
	private static final String UID = "uid"; //$NON-NLS-1$
	private static final String TYPES = "types"; //$NON-NLS-1$
	private static final String METHOD = "method"; //$NON-NLS-1$
	private static final String TRANSFERSYNTAXES = "transfersyntaxes"; //$NON-NLS-1$

	/**
	 * Field initializers run before the constructor body, so provider is already set when
	 * initTSUIDMaps and initUIDMaps read from it.
	 */
	private IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
	private IConfigurationProvider provider = config.getNode(ROOT);

	/**
	 * These map each UID to its types, each type to its UIDs in configuration order, and each UID
	 * to its precomputed base type.
	 */
	private Map<String,Set<UIDType>> uidMap;
	private Map<UIDType,List<String>> uidTypeMap;
	private Map<String, UIDType> baseTypeMap;

	private Map<String,Set<UIDType>> tsUIDMap;
	private Map<UIDType,Set<String>> tsUIDTypeMap;
	private Map<String, String> compressionMethods;

	private Set<String> lossyTSUIDs;

	public static UIDConfiguration getInstance(){
		return instance;
	}

	private UIDConfiguration(){
		initTSUIDMaps();
		initUIDMaps();
	}

	// SOP classes

	public Set<UIDType> getSOPClassUIDTypes(String uid){
		return uidMap.get(uid);
	}

	public boolean isType(String classUID, UIDType type){
        Set<UIDType> l = uidMap.get(classUID);
        if (l == null)
            return false;
		return l.contains(type);
	}

	/**
	 * A UID with no types counts as Composite. Otherwise the first base type in EnumSet order
	 * wins, or the result is null when none of its types is a base type.
	 */
	private UIDType getBaseType(Collection<UIDType> l){
		if ((l == null) || l.isEmpty())
			return UIDType.Composite;
		for (UIDType ut:l)
			if (ut.isBaseType())
				return ut;
		return null;
	}

	public UIDType getBaseType(String classUID){
		return baseTypeMap.get(classUID);
	}

	public List<String> getSOPClassUIDs(){
		return new ArrayList<>(uidMap.keySet());
	}

	public List<String> getSOPClassUIDs(UIDType ut){
		// Returns the stored list itself, or null when no SOP class has that type.
		return uidTypeMap.get(ut);
	}

	// Transfer Syntax

	public Set<UIDType> getTransferSyntaxUIDTypes(String uid){
		return tsUIDMap.get(uid);
	}

	public boolean isTransferSyntaxType(String classUID, UIDType type){
        Set<UIDType> l = getTransferSyntaxUIDTypes(classUID);
        if (l == null)
            return false;
        return l.contains(type);
	}

	public List<String> getTransferSyntaxUIDs(){
		return new ArrayList<>(tsUIDMap.keySet());
	}

	public Set<String> getTransferSyntaxUIDs(UIDType ut){
		return tsUIDTypeMap.get(ut);
	}

	public Set<String> getDefaultTransferSyntaxUIDs(){
		return getTransferSyntaxUIDs(UIDType.Default);
	}

	public Set<String> getImageTransferSyntaxUIDs() {
		return getTransferSyntaxUIDs(UIDType.Image);
	}

	public Set<String> getLossyTransferSyntaxUIDs(){
		return lossyTSUIDs;
	}

	public Set<String> getVideoTransferSyntaxUIDs() {
		return getTransferSyntaxUIDs(UIDType.Video);
	}

	public String getCompressionMethod(String tsUID){
		return compressionMethods.get(tsUID);
	}

	// configuration loading

	private synchronized void initUIDMaps() {
		uidMap = new HashMap<>(256);
		uidTypeMap = new EnumMap<>(UIDType.class);
		baseTypeMap = new HashMap<>(256);

		initUIDMap();
	}

	private void initUIDMap(){
		final String key = SOPCLASSES;
		IConfigurationProvider uidmapP = provider.getNode(UIDS);
		IConfigurationList sopclassesL = uidmapP.getList(key);
		for (IConfigurationProvider cp:sopclassesL){
			String uid = cp.getString(UID);
            String types = null;
            if (cp.exists(TYPES))
                types = cp.getString(TYPES);
			Set<UIDType> l = toSet(types);
			// A UID listed twice replaces its earlier entry here and in baseTypeMap, but is
			// appended again to each of its type lists.
			uidMap.put(uid, l);
			baseTypeMap.put(uid, getBaseType(l));
			for (UIDType ut:l){
				if (!uidTypeMap.containsKey(ut))
					uidTypeMap.put(ut, new ArrayList<>());
				uidTypeMap.get(ut).add(uid);
			}
		}
	}

	private synchronized void initTSUIDMaps() {
		tsUIDMap = new HashMap<>(16);
		tsUIDTypeMap = new EnumMap<>(UIDType.class);
		compressionMethods = new HashMap<>(16);

		initTSUIDMap();
	}

	private void initTSUIDMap(){
		final String key = TRANSFERSYNTAXES;
		IConfigurationProvider uidmapP = provider.getNode(UIDS);
		IConfigurationList sopclassesL = uidmapP.getList(key);
		for (IConfigurationProvider cp:sopclassesL){
			String uid = cp.getString(UID);
            String types = null;
            if (cp.exists(TYPES))
                types = cp.getString(TYPES);
			Set<UIDType> l = toSet(types);
			tsUIDMap.put(uid, l);
			for (UIDType ut:l){
				if (!tsUIDTypeMap.containsKey(ut))
					tsUIDTypeMap.put(ut, new LinkedHashSet<>());
				tsUIDTypeMap.get(ut).add(uid);
			}
			if (cp.exists(METHOD))
				compressionMethods.put(uid,cp.getString(METHOD));
		}
		// Copied into a separate set after the loop, so it holds every transfer syntax typed
		// Lossy.
		lossyTSUIDs=new HashSet<>(getTransferSyntaxUIDs(UIDType.Lossy));
	}

	private Set<UIDType> toSet(String types){
		Set<UIDType> l = EnumSet.noneOf(UIDType.class);
		if (types!=null){
			// Pieces are passed to UIDType.get untrimmed, and pieces it maps to null are skipped;
			// a null types string gives an empty set.
			String[] ss = types.split(","); //$NON-NLS-1$
			for (String s:ss){
				UIDType ut = UIDType.get(s);
				if (ut!=null){
					l.add(ut);
				}
			}
		}
		return l;
	}

}
