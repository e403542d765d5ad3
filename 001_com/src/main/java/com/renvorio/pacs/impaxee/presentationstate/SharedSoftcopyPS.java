/*
 * A softcopy presentation state object that can borrow a fixed set of header modules from another
 * presentation state: patient, study, series, equipment, identification and essential tags.
 * Lookups check the object's own modules first and fall back to the shared ones. A new own module
 * is created only when neither holds the class. Dataset output writes own modules, then shared
 * ones, through one written-list, and the public module methods all synchronize on this object.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import com.renvorio.pacs.listtext.dicomobject.iod.ps.SoftcopyPresentationStateInformationObject;
import com.renvorio.pacs.listtext.dicomobject.module.IModule;
import com.renvorio.pacs.listtext.dicomobject.module.ObjectLevelEssentialTagsModule;
import com.renvorio.pacs.listtext.dicomobject.module.equipment.GeneralEquipmentModule;
import com.renvorio.pacs.listtext.dicomobject.module.patient.PatientModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationStateIdentificationModule;
import com.renvorio.pacs.listtext.dicomobject.module.series.GeneralSeriesModule;
import com.renvorio.pacs.listtext.dicomobject.module.study.GeneralStudyModule;
import com.renvorio.pacs.listtext.dicomobject.module.study.PatientStudyModule;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;

public class SharedSoftcopyPS extends SoftcopyPresentationStateInformationObject {

	private static final ALogger log = ALogger.getLogger(SharedSoftcopyPS.class);
	/**
	 * Keyed by module class and filled only in the constructor. The entries are the source's
	 * module objects themselves, so changes to them show in both states.
	 */
	private Map<Class<?>, IModule> sharedModules = new HashMap<>();

	/**
	 * The given spsio will be used as a source for the shared data. If null
	 * is given, no modules are shared.
	 * 
	 * @param spsio
	 *            the spsio which should contain all shared modules.
	 */
	public SharedSoftcopyPS(SoftcopyPresentationStateInformationObject spsio) {
		// With a null source the map stays empty and every lookup depends on this object's own
		// modules.
		if (spsio != null) {
			sharedModules.put(ObjectLevelEssentialTagsModule.class, spsio.getModuleCreate(ObjectLevelEssentialTagsModule.class));
			sharedModules.put(PatientModule.class, spsio.getModuleCreate(PatientModule.class));
			sharedModules.put(GeneralStudyModule.class, spsio.getModuleCreate(GeneralStudyModule.class));
			sharedModules.put(PatientStudyModule.class, spsio.getModuleCreate(PatientStudyModule.class));
			sharedModules.put(GeneralSeriesModule.class, spsio.getModuleCreate(GeneralSeriesModule.class));
			sharedModules.put(GeneralEquipmentModule.class, spsio.getModuleCreate(GeneralEquipmentModule.class));
			sharedModules.put(PresentationStateIdentificationModule.class, spsio.getModuleCreate(PresentationStateIdentificationModule.class));
		}
	}

	@Override
	public synchronized Attributes toDataset() {
		List<IModule> written = new ArrayList<>();
		Attributes ds = new Attributes();
		// Own modules are written before shared ones, and one written-list is passed through both
		// loops.
		for (IModule m : modules.values()) {
			writeModule(ds, m, written);
		}

		for (IModule m : sharedModules.values()) {
			writeModule(ds, m, written);
		}
		return ds;
	}

	/**
	 * Before adding a newly created module to the own modules, this variant fills it from the
	 * given dataset. Own or shared modules found first are returned as they are, and the dataset
	 * is not read. If creation fails the error is logged and null is returned. If reading fails,
	 * the returned module may be partly filled and is not added.
	 */
	public synchronized <U extends IModule> U getModuleCreate(Class<U> c, Attributes dataset) {

		// First check if it is part of "my" modules
		U module = super.getModule(c);

		if (module == null) {
			module = (U) sharedModules.get(c);
			if (module == null) {
				try {
					module = c.newInstance();
					module.readFrom(dataset);
					module.hasContent(true);
					super.setModule(module);
				} catch (Exception e) {
					log.error("Could not read", e);
				}
			}
		}
		return module;
	}

	@Override
	public synchronized List<IModule> getModules() {
		// return all my modules and all shared modules
		List<IModule> allModules = new ArrayList<>();
		// Own modules come first in the returned list, followed by the shared ones.
		allModules.addAll(super.getModules());
		allModules.addAll(sharedModules.values());
		return allModules;
	}

	
	@Override
	public synchronized <U extends IModule> U getModule(Class<U> c) {
		U module = super.getModule(c);
		if (module == null) {
			module = (U) sharedModules.get(c);
		}
		return module;
	}

	@Override
	public synchronized <U extends IModule> U getModuleCreate(Class<U> c) {
		U module = super.getModule(c);
		if (module == null) {
			module = (U) sharedModules.get(c);
			if (module == null) {
				try {
					module = c.newInstance();
					module.hasContent(true);
					super.setModule(module);
				} catch (Exception e) {
					log.error("Could not create module", e);
				}
			}
		}
		return module;
	}

	@Override
	public synchronized <U> U getObject(Class<U> c) {
		// Searches own objects first, then returns the first shared module that is an instance of
		// the class; if several match, HashMap iteration order decides which.
		U module = super.getObject(c);
		if (module == null) {
			for (IModule m : sharedModules.values()) {
				if (c.isInstance(m)) {
					return (U) m;
				}
			}
		}
		return module;
	}
}
