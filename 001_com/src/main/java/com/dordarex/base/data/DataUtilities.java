package com.dordarex.base.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides utility methods for handling data of DICOM objects.
 * All methods are static.
 * 
 */
public class DataUtilities
{
	/**
	 * Collects and returns all SeriesData objects of a PatientData.
	 * 
	 * @param patientData
	 *            A PatientData object.
	 * 
	 * @return A List containg all SeriesData objects.
	 */
	public static List<ISeriesData> getSeriesData(IPatientData patientData)
	{
		// The result is a new list in study order, then series order within each study; an empty
		// patient yields an empty list, never null.
		List<ISeriesData> seriesDataList = new ArrayList<ISeriesData>();
		Iterator<IStudyData> iter = patientData.getStudies().iterator();
		while (iter.hasNext())
		{
			IStudyData studyData = iter.next();

			for (ISeriesData seriesData : studyData.getSeries())
			{
				seriesDataList.add(seriesData);
			}
		}
		return seriesDataList;
	}

	/**
	 * Collects and returns all ObjectData objects of the objects
	 * in a StudyData.
	 * 
	 * @param studyData
	 *            A StudyData object.
	 * 
	 * @return A List containing all ObjectData objects.
	 */
	public static List<IObjectData> getObjectData(IStudyData studyData)
	{
		// Objects keep series order; the returned list is new, so changing it does not touch the
		// study.
		List<IObjectData> objectDataList = new ArrayList<IObjectData>();

		for (ISeriesData seriesData : studyData.getSeries())
		{
			objectDataList.addAll(seriesData.getObjects());
		}

		return objectDataList;
	}

	/**
	 * Collects and returns all ImageObjectData objects of the objects
	 * in a List of ObjectData objects.
	 * 
	 * @param objectDataList
	 *            A List of ObjectData objects.
	 * 
	 * @return A List containing all ImageObjectData objects.
	 */
	public static List<IImageObjectData> getImageObjectData(List<IObjectData> objectDataList)
	{
		List<IImageObjectData> imageObjectDataList = new ArrayList<IImageObjectData>();

		for (IObjectData objectData : objectDataList)
		{
			// Entries that are not images, including null entries, are dropped, since instanceof
			// is false for null.
			if (objectData instanceof IImageObjectData)
			{
				imageObjectDataList.add((IImageObjectData) objectData);
			}
		}

		return imageObjectDataList;
	}
}
