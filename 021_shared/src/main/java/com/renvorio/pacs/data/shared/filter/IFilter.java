/*
 * Contract for a query filter over the DICOM level hierarchy: it reports its root, leaf, cut and
 * expand levels, gives its matching keys as dcm4che Attributes overall or per level, copies
 * itself, and stores typed modifier values as FilterModifiers does.
 */
package com.renvorio.pacs.data.shared.filter;

import com.renvorio.pacs.data.shared.dicom.Level;

import java.util.List;

import org.dcm4che3.data.Attributes;

public interface IFilter {
	@Deprecated
	public Level getMinLevel();

	public Level getLeafLevel();

	public Level getRootLevel();

	public String getName();

	public Attributes getAsDicomObject();

	public List<Attributes> getLevel(Level archiveLevel);

	public Level getCutLevel();

	public Level getExpandLevel();
	
	public IFilter cloneFilter();
	
	public <T> T getModifierValue(FilterModifiers.IFilterModifier<T> modifier);
	
	public <T> void putModifierValue(FilterModifiers.IFilterModifier<T> modifier, T value);
}
