/*
 * Models one DICOM instance as a leaf under a series, with its key serving as the SOP instance
 * UID. Listing or changing children throws, except adding null. Study, series, patient and
 * availability are not stored but found by walking up the parent chain, which must run series,
 * study, patient for the casts to succeed. The SOP class UID is read lazily from the dataset, and
 * an optional IInstanceInfo reference can be attached and is carried over when the node is copied.
 */
package com.renvorio.pacs.data.lw.datainfo.impl;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.instanceinfo.Availability;
import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.lw.impl.AbstractDataInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Object (instance) level of the data model; a leaf below a series node.
 */
public class ObjectInfo extends AbstractDataInfo implements IObjectInfo {
	
	/**
	 * Cached SOPClassUID from the dataset, which stays null until getSOPClassUID first finds a
	 * value.
	 */
	protected String sopClassUID = null;
	protected IInstanceInfo instanceInfo = null; 

	public ObjectInfo(IDataInfo parent, String key) {
		super(parent,key);
	}
	
	public ObjectInfo(IDataInfo parent, Attributes data, String key) {
		super(data,parent,key);
	}

	
	/**
	 * After the inherited copy, the copy shares the same IInstanceInfo reference rather than a
	 * duplicate of it.
	 */
	@Override
	protected void copyInternal(AbstractDataInfo copy, boolean childrenOnly) {
		super.copyInternal(copy, childrenOnly);
		((ObjectInfo)copy).instanceInfo = instanceInfo;
	}
	
	/**
	 * An instance has no availability of its own, so it reports whatever its parent series
	 * reports.
	 */
	@Override
	public Availability getAvailability() {
		return getTreeParent().getAvailability();
	}

	/**
	 * @see com.renvorio.pacs.data.shared.lw.impl.AbstractDataInfo#toString()
	 */
	@Override
	public String toString() {
		return "        Object ("+key+"):"+getSOPClassUID();
	}

	/**
	 * @see com.renvorio.pacs.data.shared.lw.IObjectInfo#getSOPClassUID()
	 */
	@Override
	public String getSOPClassUID() {
	    
		// A missing tag leaves the cache null, so the dataset is read again on the next call.
		if (sopClassUID==null) {
			sopClassUID = dataset.getString(Tag.SOPClassUID);
		}
		return sopClassUID; 
	}
	


	public void setInstanceInfo(IInstanceInfo i) {
		instanceInfo = i;
	}
	
	public boolean hasInstanceInfos() {
		return instanceInfo != null;
	}

	/**
	 * @see com.renvorio.pacs.data.shared.lw.IDataInfo#getAllInstances()
	 */
	@Override
	public List<IObjectInfo> getAllInstances() {
		return Collections.singletonList((IObjectInfo)this);
	}

	/**
	 * @return the instanceInfo
	 */
	public IInstanceInfo getInstanceInfo() {
		return instanceInfo;
	}

	@Override
	public String getSOPInstanceUID() {
		return key;
	}

	@Override
	public String getUID()
	{
		return key;
	}

	@Override
	public void setUID(String uid)
	{
		// Writing the tag and the key together keeps getUID, getSOPInstanceUID and the dataset in
		// agreement.
		dataset.setString(Tag.SOPInstanceUID, VR.UI, uid);
		this.key = uid;
	}

	@Override
	public boolean addChild(IDataInfo child) {
		// Adding null is accepted as a no-op and reports true, while any real child throws below.
		if(child == null) {
			return true;
		}
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public void removeChild(IDataInfo child) {
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public void resetChildren()
	{
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public void addChildren(Collection<? extends IDataInfo> newChildren)
	{
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public List<IDataInfo> children()
	{
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public List<IDataInfo> children(Level retrieveLevel)
	{
		throw new UnsupportedOperationException("Not supported");
	}

	@Override
	public boolean childrenAvailable()
	{
		return false;
	}

	@Override
	public int[] getFrameSelection()
	{
		return null;
	}

	@Override
	public boolean isFrameSelection()
	{
		return false;
	}

	@Override
	public boolean hasChildren()
	{
		return false;
	}

	@Override
	public String getStudyUID()
	{
		// Goes two steps up, from series to study, and throws ClassCastException if the
		// grandparent is not a study.
		return ((IStudyInfo)getTreeParent().getTreeParent()).getStudyUID();
	}

	@Override
	public String getSeriesUID()
	{
		return ((ISeriesInfo)getTreeParent()).getSeriesUID();
	}

	@Override
	public boolean canBeCached()
	{
		return true;
	}

	@Override
	public ILoadableInfo.LoadableType getType()
	{
		return ILoadableInfo.LoadableType.Object;
	}

	@Override
	public IPatientInfo getPatient()
	{
		return (IPatientInfo)getTreeParent().getTreeParent().getTreeParent();
	}

	@Override
	public ISeriesInfo getSeries()
	{
		return (ISeriesInfo)treeParent;
	}

	@Override
	public Level getHierarchyLevel()
	{
		return Level.Object;
	}

	@Override
	public boolean hasInstance(String sopInstanceUID)
	{
		// Throws NullPointerException on a null argument, and otherwise is true only when the
		// argument equals this node's key.
		return sopInstanceUID.equals(key);
	}
}
