/*
 * Filter that matches everything: Patient is both its root and leaf level, one empty Attributes
 * serves as its keys for any level, it has no cut or expand level, and it ignores modifiers.
 */
package com.renvorio.pacs.data.shared.filter;

import com.renvorio.pacs.data.shared.dicom.Level;

import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;

public class NoFilter implements IFilter {
	/**
	 * getAsDicomObject and getLevel hand out this same instance, so a change made through one is
	 * seen by later calls.
	 */
	private final Attributes emptyAttributes=new Attributes();
	
	@Override
	public Attributes getAsDicomObject() {
		return emptyAttributes;
	}

	@Override
	public Level getLeafLevel() {
		return Level.Patient;
	}

	@Override
	public List<Attributes> getLevel(Level level){
		return Collections.singletonList(emptyAttributes);
	}
	
	@Override
	public Level getCutLevel() {
		return null;
	}

	@Override
	public Level getExpandLevel() {
		return null;
	}

	/**
	 * Callers of this deprecated getter get UnsupportedOperationException; the other level getters
	 * return values.
	 */
	@Override
	public Level getMinLevel() {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getName() {
		return "No Filter";
	}

	@Override
	public Level getRootLevel() {
		return Level.Patient;
	}

	@Override
	public IFilter cloneFilter() {
		return new NoFilter();
	}

	@Override
	public <T> T getModifierValue(FilterModifiers.IFilterModifier<T> modifier) {
		return null;
	}

	@Override
	public <T> void putModifierValue(FilterModifiers.IFilterModifier<T> modifier, T value) {
	}

}
