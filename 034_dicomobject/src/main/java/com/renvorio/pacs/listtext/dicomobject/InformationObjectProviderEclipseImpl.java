/*
 * Builds DicomInformationObjects from one extension configuration element. The element's class
 * attribute names the object class, its dicom children list the SOP Class UIDs served, and its
 * module children list module classes with a mandatory flag. Every create method instantiates the
 * object and each configured module through a per-provider class cache, decides per module whether
 * to fill and attach it, then calls init on the object.
 */
package com.renvorio.pacs.listtext.dicomobject;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.IModule;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.eclipse.core.runtime.IConfigurationElement;

public class InformationObjectProviderEclipseImpl implements
		IInformationObjectProvider {

	private String className;
	private IConfigurationElement configElement;
	private List<String> classUIDs;
	private List<ModuleConfig> moduleConfigs;
	/**
	 * Wrapped with Collections.synchronizedMap so concurrent create calls can share the cache.
	 */
	private Map<String, Class> classMap;
	private ALogger log;
	
	public InformationObjectProviderEclipseImpl(IConfigurationElement configElement) {
		log = ALogger.getLogger(InformationObjectProviderEclipseImpl.class);
		this.configElement = configElement;
		className = configElement.getAttribute("class");
		IConfigurationElement[] children = configElement.getChildren();
		classUIDs = new ArrayList<String>();
		moduleConfigs = new ArrayList<ModuleConfig>();
		classMap = (Map<String, Class>) Collections.synchronizedMap(new HashMap());
		for(IConfigurationElement ce: children) {
			if("dicom".equals(ce.getName())) {
				classUIDs.add(ce.getAttribute("classUID"));
			}
			if("module".equals(ce.getName())) {
				moduleConfigs.add(new ModuleConfig(ce));
			}
		}
	}
	
	@Override
	public List<String> getClassUIDs() {
		return classUIDs;
	}

	@Override
	public DicomInformationObject createInformationObject(IModuleContainer source) {
		DicomInformationObject dio = createClass(className, configElement);
		for(ModuleConfig mc: moduleConfigs) {
			IModule m = createClass(mc.className, mc.configElement);
			if(m != null) {
				// Starts as the mandatory flag and becomes true if the copied source module has
				// content.
				m.hasContent(mc.mandatory);
				if(source != null) {
					IModule sm = source.getModule(m.getClass());
					if(sm != null) {
						copyModuleContent(sm, m);
						if(sm.hasContent())
							m.hasContent(true);
					} else {
						// fall back to the modules this one specializes
						if(m.specializationOf() != null)
							for(Class<? extends IModule> cm: m.specializationOf()) {
								// Each base present in the source is copied in turn, and any base
								// with content marks this module as having content.
								IModule sm2 = source.getModule(cm);
								if(sm2 != null) {
									copyModuleContent(sm2, m);
									if(sm2.hasContent())
										m.hasContent(true);
								}
							}
					}
				}
				// Attached even without content, so the object holds every module that could be
				// created.
				dio.setModule(m);
			}
				
		}
		dio.init(true);
		return dio;
	}

	@Override
	public DicomInformationObject createInformationObject(Map<Level, Attributes> datasets, boolean init) {
		DicomInformationObject dio = createClass(className, configElement);
		for(ModuleConfig mc: moduleConfigs) {
			IModule m = createClass(mc.className, mc.configElement);
			if(m != null) {
				// Each module reads from the dataset for its own level; with no dataset at that
				// level, the module is left out of the object.
				Attributes ds = datasets.get(m.getLevel());
				if(ds != null)
					if (m.containsModule(ds) || mc.mandatory) {
						m.readFrom(ds);
						dio.setModule(m);
						m.hasContent(true);
					}
			}
				
		}
		dio.init(init);
		return dio;
	}
	
	@Override
	public DicomInformationObject createInformationObject(Attributes ds, boolean init) {
		DicomInformationObject dio = createClass(className, configElement);
		for(ModuleConfig mc: moduleConfigs) {
			IModule m = createClass(mc.className, mc.configElement);
			if(m != null)
				if (m.containsModule(ds) || mc.mandatory) {
					m.readFrom(ds);
					dio.setModule(m);
					m.hasContent(true);
				}
		}
		dio.init(init);
		return dio;
	}

    @Override
    public DicomInformationObject createInformationObject() {
        DicomInformationObject dio = createClass(className, configElement);
        for(ModuleConfig mc: moduleConfigs) {
            IModule m = createClass(mc.className, mc.configElement);
            if(m != null) {
            	m.hasContent(mc.mandatory); //false by default, true when mandatory
                dio.setModule(m);
            }
        }
        dio.init(true);
        return dio;
    }

	private void copyModuleContent(IModule source, IModule destination) {
		// Copies through a fresh Attributes: the source writes its tags and the destination reads
		// them, which works across different module classes.
		Attributes ds = new Attributes();
		source.writeTo(ds);
        destination.readFrom(ds);		
	}

	
	private static class ModuleConfig {
		public final String className;
		public final boolean mandatory;
		public final IConfigurationElement configElement;

		public ModuleConfig(IConfigurationElement ce) {
			String m = ce.getAttribute("mandatory");
			className = ce.getAttribute("class");
			// Only the exact string true makes a module mandatory, so an absent attribute or TRUE
			// gives false.
			mandatory = (m!=null) ? "true".equals(m) : false;
			configElement = ce;
		}
	}

	private <U> U createClass(String className, IConfigurationElement ce) {
		// The first request for a name creates the instance through the extension registry and
		// remembers its class. Later requests call that class's no-argument constructor directly.
		if (!classMap.containsKey(className)) {
			try {
				U o = (U) ce.createExecutableExtension("class");
				classMap.put(className, o.getClass());
				return o;
			} catch (Exception e) {
				// A failure is cached as null, so later requests for that name return null without
				// retrying or logging.
				classMap.put(className, null);
				log.warn("class " + className + ": " + e.getMessage());
				return null;
			}
		} else {
			try {
				Class c = classMap.get(className);
				if (c == null)
					return null;
				else
					return (U) c.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				log.error("class creation", e);
				return null;
			}
		}
	}
}
