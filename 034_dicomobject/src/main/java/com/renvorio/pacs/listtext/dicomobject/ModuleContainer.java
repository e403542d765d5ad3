/*
 * Stores modules in a Hashtable keyed by their concrete class, with methods synchronized on the
 * container. Modules are found by exact class or by scanning for an instance of a type. Datasets
 * are read into the modules that recognise their attributes, and toDataset writes each module that
 * has content, after the modules it specializes.
 */
package com.renvorio.pacs.listtext.dicomobject;

import com.renvorio.pacs.listtext.dicomobject.module.IModule;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;

public class ModuleContainer implements IModuleContainer {

	private static final ALogger LOGGER = ALogger.getLogger(ModuleContainer.class);

	/**
	 * At most one module per concrete class; setting another module of the same class replaces it.
	 */
	protected Map<Class<? extends IModule>, IModule> modules;
	/**
	 * Records the classes requested at construction, including those whose instantiation failed.
	 */
	private List<Class<? extends IModule>> moduleClasses;


	/**
	 * Changed only through setModified and setUnmodified; no other shown method touches it.
	 */
	private boolean modified = false;

	public ModuleContainer() {
		this.modules = new Hashtable<>();
		this.moduleClasses = new ArrayList<>();
	}

	public ModuleContainer(Class<? extends IModule>[] moduleClasses) {
		this();

		for (Class<? extends IModule> mc : moduleClasses) {
			this.moduleClasses.add(mc);
			try {
				// Goes through the overridable setModule, so subclass overrides run before the
				// subclass constructor body.
				setModule(mc.getDeclaredConstructor().newInstance());
			} catch (Exception e) {
				LOGGER.error("Setting module failed: " + mc, e);
			}
		}

	}

	@Override
	public synchronized void setModule(IModule m) {
		if (m == null)
			return;
		modules.put(m.getClass(), m);
	}

	@Override
	public synchronized void removeModule(Class<? extends IModule> mc) {
		modules.remove(mc);
	}

	@Override
	public synchronized void removeObject(Class<? extends Object> mc) {
		modules.remove(mc);
	}

	@Override
	public synchronized void setModules(List<IModule> ms) {
		for (IModule m : ms)
			setModule(m);
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized <U extends IModule> U getModule(Class<U> c) {
		// Exact key lookup: asking for a superclass or interface returns null even when a matching
		// module exists, whereas getObject matches by instance.
		return (U) modules.get(c);
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized <U extends IModule> U getModuleCreate(Class<U> c) {
		if (!modules.containsKey(c)) {
			try {
				IModule m = c.getDeclaredConstructor().newInstance();
				// A module created here is marked as having content, so toDataset will write it.
				m.hasContent(true);
				modules.put(c, m);
			} catch (Exception e) {
				LOGGER.error("Creating module of type " + c + " failed.", e);
			}
		}
		return (U) modules.get(c);
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized <U extends IModule> U getModuleCreate(Class<U> c, Attributes dataset) {
		if (!modules.containsKey(c)) {
			try {
				IModule m = c.getDeclaredConstructor().newInstance();
				// Reads only when the dataset holds the module, yet marks it as having content
				// either way.
				if (m.containsModule(dataset))
					m.readFrom(dataset);
				m.hasContent(true);
				modules.put(c, m);
			} catch (Exception e) {
				LOGGER.error("Creating module of type " + c + " failed.", e);
			}
		}
		return (U) modules.get(c);
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized <U> U getObject(Class<U> c) {
		// Returns the first match in Hashtable iteration order, which is unspecified when several
		// modules match.
		for (IModule m : modules.values())
			if (c.isInstance(m))
				return (U) m;
		return null;
	}

	@Override
	public synchronized List<IModule> getModules() {
		return new ArrayList<>(modules.values());
	}

	@Override
	public synchronized void fromDataset(Attributes ds) {
		for (IModule m : modules.values()) {
			// Only modules already present are filled; reading a dataset never adds modules.
			if (m.containsModule(ds)) {
				m.readFrom(ds);
				m.hasContent(true);
			}
		}
	}

	@Override
	public synchronized Attributes toDataset() {
		List<IModule> written = new ArrayList<>();
		Attributes ds = new Attributes();
		for (IModule m : modules.values())
			writeModule(ds, m, written);
		return ds;
	}

	protected void writeModule(Attributes ds, IModule toWrite, List<IModule> written) {
		if (toWrite == null)
			return;
		// Stops a base from being written twice when it is reached through a specialization and
		// also visited directly. For example, with B specializing A, writing B writes A first, and
		// A is then skipped.
		if (written.contains(toWrite))
			return;
		if (!toWrite.hasContent())
			return;
		// the modules this one specializes are written first
		if (toWrite.specializationOf() != null)
			for (Class<? extends IModule> cm : toWrite.specializationOf()) {
				IModule m2 = getModule(cm);
				writeModule(ds, m2, written);
			}
		toWrite.writeTo(ds);
		written.add(toWrite);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getName());
		sb.append("\n");

		for (IModule m : getModules()) {
			sb.append(" ");
			sb.append(m.getClass().getName());
			sb.append(" ");
			sb.append(m.hasContent());
			sb.append("\n");
		}

		return sb.toString();
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified() {
		modified = true;
	}

	public void setUnmodified() {
		modified = false;
	}

}
