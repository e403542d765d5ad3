/*
 * Base for DICOM modules that keeps the level passed in by the subclass and a has-content flag,
 * and reads and writes attributes through DatasetAccessor.
 */
package com.renvorio.pacs.listtext.dicomobject.module;

import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.logging.ALogger;

import org.dcm4che3.data.Attributes;

public abstract class AbstractModule extends DatasetAccessor implements IModule {
	
	private static final ALogger logger = ALogger.getLogger(AbstractModule.class);

	private boolean hasContent;

	private Level level;

	protected AbstractModule(Level level) {
		this.level = level;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends IModule>[] specializationOf() {
		// Returns null by default, meaning the module specializes no other, so callers must handle
		// null.
		return null;
	}

	@Override
	public void hasContent(boolean hc) {
		hasContent = hc;
	}

	@Override
	public boolean hasContent() {
		return hasContent;
	}

	@Override
	public Level getLevel() {
		return level;
	}

	@Override
	public Object clone() {
		try {
			// Reflection needs an accessible no-arg subclass constructor, or clone ends in an
			// AssertionError. Copying goes through writeTo and readFrom, so only state written to
			// the dataset survives, and hasContent is copied separately.
			IModule nm = this.getClass().getDeclaredConstructor().newInstance();
			Attributes ds = new Attributes();
			this.writeTo(ds);
			nm.readFrom(ds);
			nm.hasContent(this.hasContent());
			return nm;
		} catch (Exception e) {
			String errorMsg = "Error during clone()";
			logger.error(errorMsg, e);
			throw new AssertionError(errorMsg);
		}
	}
}
