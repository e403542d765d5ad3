/*
 * Contract for a DICOM module tied to one level: it tests whether a dataset contains it, reads
 * from and writes to Attributes, validates itself, tracks whether it holds content, and clones
 * itself.
 */
package com.renvorio.pacs.listtext.dicomobject.module;

import com.renvorio.pacs.data.shared.dicom.Level;

import org.dcm4che3.data.Attributes;

public interface IModule extends Cloneable {

	public Level getLevel();

	public boolean hasContent();

	public void hasContent(boolean hc);

	public boolean isValid();

	public boolean containsModule(Attributes ds);

	public void readFrom(Attributes ds);

	public void writeTo(Attributes ds);

	@SuppressWarnings("unchecked")
	public Class<? extends IModule>[] specializationOf();

	public Object clone();
}
