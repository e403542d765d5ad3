/*
 * Represents a series node whose key doubles as its series UID and whose children are object
 * nodes. Availability is computed once from the dataset and the source AE title, then cached until
 * setAvailability overrides it. createInstance builds a new object node reflectively and fills in
 * its UIDs, its instance number (taken by scanning the existing children) and its creation time,
 * then optionally attaches it. Study and patient are found through the parent chain.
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
import com.renvorio.pacs.data.shared.lw.impl.IntermediateDataInfo;
import com.renvorio.pacs.logging.ALogger;

import java.lang.reflect.Constructor;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.UIDUtils;

/**
 * Series level of the data model part (see {@link ISeriesInfo}).<br>
 * The series level holds the evaluated information concerning all related slices of one series. The slice data itself
 * is hosted by the {@link ObjectInfo objectDataInfo} leaves below the series node.
 */
public class SeriesInfo extends IntermediateDataInfo implements ISeriesInfo
{

	private static final ALogger log = ALogger.getLogger(SeriesInfo.class);
	/**
	 * Filled lazily by getAvailability, where null means not yet computed.
	 */
	private Availability availability = null;
	private IInstanceInfo instanceInfo;
	
	public SeriesInfo(IDataInfo parent, Attributes data, String key) {
		super(data, parent, key);
	}	
	
	public SeriesInfo(IDataInfo parent, String key) {
		super(parent, key);
	}
	

	@Override
	public String toString() {
		return "      Series ("+key+"): "+getSeriesUID()+", "+getString(Tag.Modality) + "\n"+super.toString();
	}

	@Override
	public String getSeriesUID() {
		return key;
	}

	@Override
	public String getUID() {
		return key;
	}

	@Override
	public void setUID(String uid) {
		dataset.setString(Tag.SeriesInstanceUID, VR.UI, uid);
		this.key = uid;
	}

	public Level getLevel() {
		return Level.Series;
	}

	@Override
	public List<IObjectInfo> getInstances() {
		return (List<IObjectInfo>) (List<?>) children();
	}

	@Override
	public Availability getAvailability() {
		if (availability == null) {
			// When Availability.get yields null for this dataset and source AE title, ONLINE is
			// used, and either result is cached, so later dataset changes are not seen until
			// setAvailability.
			availability = Availability.get(dataset,getSource().getSourceAET());
			if (availability == null) {
				availability = Availability.ONLINE;
			}
		}
		return availability;
	}

	
	@Override
	public boolean canBeCached() {
		return false;
	}

	/**
	 * Returns all object infos of this series.
	 * @return The child {@link IObjectInfo object infos}.
	 */
	@Override
	public List<IObjectInfo> getAllInstances() {
		return (List<IObjectInfo>) (List<?>) children();
	}

	/**
	 * Not supported on series level.
	 */
	@Override
	public int[] getFrameSelection() {
		throw new UnsupportedOperationException();
	}

	@Override
	public IInstanceInfo getInstanceInfo() {
		return instanceInfo;
	}

	public void setInstanceInfo(IInstanceInfo instanceInfo) {
		this.instanceInfo = instanceInfo;
	}

	/**
	 * @see com.renvorio.pacs.data.shared.lw.ISeriesInfo#getStudyUID()
	 */
	@Override
	public String getStudyUID() {
		return ((IStudyInfo)getTreeParent()).getStudyUID();
	}

	@Override
	public boolean isFrameSelection()
	{
		return false;
	}
	
	/**
	 * @see com.renvorio.pacs.data.shared.lw.IDataInfo#getType()
	 */
	@Override
	public ILoadableInfo.LoadableType getType() {
		return ILoadableInfo.LoadableType.Serie;
	}

	@Override
	public IPatientInfo getPatient() {
		return (IPatientInfo)getTreeParent().getTreeParent();
	}

	@Override
	public String getSOPClassUID() {
		// Takes the SOP class of the first child only, and on a series with no children get(0)
		// throws IndexOutOfBoundsException.
		return ((IObjectInfo)children().get(0)).getSOPClassUID();
	}

	/**
	 * A series has no single SOP instance UID, so this always throws.
	 */
	@Override
	public String getSOPInstanceUID() {
		throw new IllegalStateException();
	}

	@Override
	public void setAvailability(Availability availability)
	{
		this.availability = availability;
	}

	@Override
	public IStudyInfo getStudy()
	{
		return (IStudyInfo)treeParent;
	}

	@Override
	public synchronized <U extends IObjectInfo> U createInstance(Class<U> odClass, String sopClassUID, String transferSyntaxUID, boolean addToSeries) {
		// Starts from an empty dataset, so the new instance carries only the attributes set by the
		// overload below.
		return createInstance(odClass, sopClassUID, transferSyntaxUID, addToSeries, new Attributes());
	}

	@Override
	public <U extends IObjectInfo> U createInstance(Class<U> odClass, String sopClassUID, String transferSyntaxUID, boolean addToSeries, Attributes baseAttributes) {
		Date now = new Date();
		U newInstance;
		final String nkey;
		try
		{
			// odClass needs a public constructor taking (IDataInfo, Attributes, String), and the
			// new instance gets this series as parent and a freshly generated UID as key.
			Constructor<U> constructor = odClass.getConstructor(IDataInfo.class, Attributes.class, String.class);
			nkey = UIDUtils.createUID();
			newInstance = constructor.newInstance(this, baseAttributes, nkey);
		}
		catch (Exception e)
		{
			// Any reflective failure, such as a missing constructor or an abstract class, is
			// logged and rethrown as IllegalArgumentException.
			log.error("Could not create a new instance", e);
			throw new IllegalArgumentException(e);
		}
		
		if (transferSyntaxUID != null) 
		{
			newInstance.getAttributes().setString(Tag.TransferSyntaxUID, VR.UI, transferSyntaxUID);
		}
		if (sopClassUID != null) 
		{
			newInstance.getAttributes().setString(Tag.SOPClassUID, VR.UI, sopClassUID);
		}
		// The SOP instance UID tag is forced to the generated key, overriding any value from
		// baseAttributes, so key and dataset match.
		newInstance.getAttributes().setString(Tag.SOPInstanceUID, VR.UI, nkey);
        // Numbering continues after the highest existing child, so children numbered 2 and 5 give
        // 6 and an empty series gives 1.
        newInstance.getAttributes().setInt(Tag.InstanceNumber, VR.IS, getMaxInstanceNumber()+1);
        newInstance.getAttributes().setDate(Tag.InstanceCreationDateAndTime, now);
        
        // Without addToSeries the node has this series as parent but is not in its child list, so
        // getMaxInstanceNumber will not count it.
        if(addToSeries)
        {
        	addChild(newInstance);
        }
   
        return newInstance;
	}
	
	private int getMaxInstanceNumber()
	{
		int mSN = 0;
		for (IDataInfo obj : children()) {
			// A child whose instance number cannot be parsed is logged and skipped rather than
			// aborting the scan.
			try {
				int sN = obj.getInt(Tag.InstanceNumber);
				if (sN>mSN)
					mSN=sN;
			} catch (NumberFormatException e) {
				log.error("Illegal instance number",e);
			}
		}
		return mSN;
	}

	@Override
	public Level getHierarchyLevel() {
		return Level.Series;
	}

	@Override
	public boolean hasInstance(String sopInstanceUID) {
		// Looks the UID up in the inherited duplicateCheck collection instead of walking the
		// children.
		return duplicateCheck.contains(sopInstanceUID);
	}

    @Override
    protected void copyInternal(AbstractDataInfo copy, boolean childrenOnly)
    {
        super.copyInternal(copy, childrenOnly);
        ((SeriesInfo)copy).instanceInfo = instanceInfo;
    }
    
}
