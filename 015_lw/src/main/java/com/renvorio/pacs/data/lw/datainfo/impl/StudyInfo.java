/*
 * Represents a study node with series nodes as children, whose UID lives in the dataset's
 * StudyInstanceUID attribute rather than in its key. Availability is either derived from the
 * children or cached from the dataset. Setting it propagates to the series and, for ONLINE,
 * records the source AE title in the dataset. The createSeries overloads all finish in one private
 * step that stamps UID, date, time and the next series number on the new series before adding it.
 */
package com.renvorio.pacs.data.lw.datainfo.impl;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.instanceinfo.Availability;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.lw.impl.IntermediateDataInfo;
import com.renvorio.pacs.logging.ALogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.UIDUtils;

/**
 * Study level of the hosted data model part (see {@link IStudyInfo}).<br>
 * The study level holds study specific information.
 */
public class StudyInfo extends IntermediateDataInfo implements IStudyInfo
{

	/**
	 * Built once from ModalitiesInStudy on first request and kept unmodifiable, so later dataset
	 * changes are not reflected.
	 */
	private Set<String> modalitiesInStudy;
	private Availability availability = null;
	
	/**
	 * Constructor. Returns a study level object. This gets new series DataInfos.
	 * 
	 * @param parent
	 *            The parent data info.
	 * @param data
	 *            The attributes for this dataInfo.
	 * @param key
	 *            The key used for mapping.
	 */
	public StudyInfo(IDataInfo parent,Attributes data, String key) {
		super(data,parent,key);
	}
	
	public StudyInfo(IDataInfo parent,String key) {
		super(parent,key);
	}
	
	@Override
	public List<ISeriesInfo> getSeries() {
		return (List<ISeriesInfo>) (List<?>) children();
	}

	@Override
	public String toString() {
		return "    Study ("+key+"): "+getStudyUID()+"\n"+super.toString();
	}

	@Override
	public String getStudyUID() {
		return getString(Tag.StudyInstanceUID);
	}

	@Override
	public String getUID() {
		return getString(Tag.StudyInstanceUID);
	}

	@Override
	public void setUID(String uid) {
		// Only the dataset changes and the key is left as it was, which does not matter to getUID
		// since it reads the dataset.
		dataset.setString(Tag.StudyInstanceUID, VR.UI, uid);
	}

	public Level getLevel() {
		return Level.Study;
	}

	@Override
	public Availability getAvailability() {
		if (availability == null) {
			// While children are loaded, the worst child availability is returned each time and
			// nothing is cached; otherwise the dataset value is computed once, defaulting to
			// ONLINE.
			if (childrenAvailable()) {
				return Availability.findWorstAvailability((children()));
			} else {
				availability = Availability.get(dataset, source.getSourceAET());
				if (availability == null) {
					availability = Availability.ONLINE;
				}
			}
		}
		return availability;
	}
	
	@Override
	public void setAvailability(Availability availability) {
		this.availability = availability;
		
		if(availability == Availability.ONLINE) {
			String[] aets = dataset.getStrings(Tag.RetrieveAETitle);
			// Grows the AE title list by one slot for the source AE, so [A, B] becomes [A, B,
			// source] and no prior value gives [source].
			aets = aets == null ? new String[1] : Arrays.copyOf(aets, aets.length+1);
			aets[aets.length-1] = source.getSourceAET();
			dataset.setString(Tag.RetrieveAETitle, VR.AE, aets);
			dataset.setString(Tag.InstanceAvailability, VR.CS, Availability.ONLINE.dicom());
		}
		
		if(childrenAvailable())
		{
			for(IDataInfo series : children())
			{
				Availability seriesAvailability = series.getAvailability();
				// Only series that compare higher than the new study value are set to it, and
				// series already at or below it are left alone.
				if(availability.compareTo(seriesAvailability) < 0)
					((ISeriesInfo)series).setAvailability(availability);
			}
		}
	}

	/**
	 * Replaces the dataset with a copy, so later writes through this node no longer touch the
	 * Attributes object it shared before.
	 */
	public void duplicateData() {
		dataset = new Attributes(dataset);
	}

	@Override
	public void dispose() {
	}

	@Override
	public IPatientInfo getPatient() {
		return (IPatientInfo)treeParent;
	}

	@Override
	public ISeriesInfo createSeries(Attributes base) {
		return createSeries(base, UIDUtils.createUID());
	}

	@Override
	public ISeriesInfo createSeries(String modality) {
		// The generated UID is the key, which the private createSeries copies into
		// SeriesInstanceUID.
		ISeriesInfo seriesInfo = new SeriesInfo(this, UIDUtils.createUID());
		seriesInfo.getAttributes().setString(Tag.Modality, VR.CS, modality);
		return createSeries(seriesInfo);
	}

	@Override
	public ISeriesInfo createSeries(Attributes base, String seriesInstanceUID) {
		ISeriesInfo seriesInfo = new SeriesInfo(this, base, seriesInstanceUID);
		return createSeries(seriesInfo);
	}
	
	private int getMaxSeriesNumber() 
	{
		int mSN = 0;
		for (IDataInfo sd : children()) {
			try {
				int sN = sd.getInt(Tag.SeriesNumber);
				if (sN>mSN)
					mSN=sN;
			} catch (NumberFormatException e) {
				ALogger.getLogger(this.getClass()).error("Illegal series number",e);
			}
		}
		return mSN;
	}
	
	private ISeriesInfo createSeries(ISeriesInfo seriesInfo)
	{
		Date now = new Date();
		seriesInfo.setTreeParent(this);
		seriesInfo.getAttributes().setString(Tag.SeriesInstanceUID, VR.UI, seriesInfo.getKey());
		seriesInfo.getAttributes().setDate(Tag.SeriesDate, VR.DA, now);
		seriesInfo.getAttributes().setDate(Tag.SeriesTime, VR.TM, now);
        // Existing series numbers 1 and 3 give 4, a study with no series gives 1, and unparseable
        // numbers are logged and ignored.
        seriesInfo.getAttributes().setInt(Tag.SeriesNumber, VR.IS, getMaxSeriesNumber()+1);
		addChild(seriesInfo);
		return seriesInfo;
	}

	@Override
	public Set<String> getModalitiesInStudy() {
		if (modalitiesInStudy == null) {
			Set<String> mods = new HashSet<>();
			String[] modalities = dataset.getStrings(Tag.ModalitiesInStudy);
			if (modalities != null) {
				for (String el : modalities) {
					mods.add(el);
				}
			}
			modalitiesInStudy = Collections.unmodifiableSet(mods);
		}
		return modalitiesInStudy;
	}

	@Override
	public Level getHierarchyLevel() {
		return Level.Study;
	}
}
