package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.dicomize.IImportProvider;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.UIDUtils;

/**
 * This class contains methods to import DICOM series and images.
 *
 */
public class ImportUtils implements IImportProvider
{
	
	/**
	 * Helper method which returns the manufacturer name set for import
	 */
	public static String getManufacturerName()
	{
		return Product.getProductVendor();
	}
	
	/**
	 * Helper method which returns the manufacturer model name set for import
	 */
	public static String getManufacturerModelName()
	{
		return Product.getProductName();
	}
	
	/**
	 * Helper method which returns the manufacturer model software version set for import
	 */
	public static String getManufacturerModelSoftwareVersion()
	{
		return Product.getVersionString();
	}
	
	/**
	 * Prepares a DICOM series attribute set with modality and series description.
	 * 
	 * @param modality
	 * @param seriesDescription
	 * @return Attributes set for DICOM series
	 */
	public static Attributes prepareSeriesForImport(String modality, String seriesDescription)
	{
		Attributes series = new Attributes();

		// This long value packs the date tag into the upper 32 bits and the time tag into the
		// lower, so one call sets both series date and time from the same instant.
		series.setDate(Tag.SeriesDateAndTime, new Date()); // 0008 0021 / 0008 0031
		series.setInt(Tag.SeriesNumber, VR.IS, 1); // 0020 0011
		series.setString(Tag.SeriesDescription, VR.LO, seriesDescription); // 0008 103E

		// A fresh UID per call, so each prepared set is a new series.
		series.setString(Tag.SeriesInstanceUID, VR.UI, UIDUtils.createUID()); // 0020 000E
		series.setString(Tag.Modality, VR.CS, modality); // 0008 0060
		
		series.setString(Tag.Manufacturer, VR.LO, getManufacturerName());
		series.setString(Tag.ManufacturerModelName, VR.LO, getManufacturerModelName());
		series.setString(Tag.SoftwareVersions, VR.LO, getManufacturerModelSoftwareVersion());

		// set department if configured
		if (BasicImportConfig.shouldImportDepartmentName())
			series.setString(Tag.InstitutionalDepartmentName, VR.LO, BasicImportConfig.getConfiguredDepartmentName()); // 0008 1040

		// set study description if configured
		if (BasicImportConfig.shouldImportStudyDescription())
		{
			String confDesc = BasicImportConfig.getConfiguredStudyDescription();
			if (confDesc != null)
			{
				// The set is new, so desc is always null here and append yields just confDesc; the
				// prefix only matters if an earlier step sets the description.
				String desc = series.getString(Tag.StudyDescription);
				if (BasicImportConfig.shouldAppendStudyDescription())
				{
					// Append puts the existing description first, then confDesc, with no
					// separator: "CT" + "Import" gives "CTImport".
					StringBuffer sbuf = new StringBuffer(confDesc);
					if (desc != null)
						sbuf.insert(0, desc);
					series.setString(Tag.StudyDescription, VR.LO, sbuf.toString()); // 0008 1030
				}
				else
				{
					series.setString(Tag.StudyDescription, VR.LO, confDesc); // 0008 1030
				}
			}
		}
		
		return series;		
	}

	/**
	 * Tells whether a series was made by a file import of this workstation: its equipment attributes
	 * are those that {@link #prepareSeriesForImport(String, String)} sets.
	 */
	public static boolean isFileImport(Attributes series)
	{
		return series != null
				&& getManufacturerName().equals(series.getString(Tag.Manufacturer))
				&& getManufacturerModelName().equals(series.getString(Tag.ManufacturerModelName));
	}

	public Attributes prepareSeries(String modality, String seriesDescription)
	{
		return prepareSeriesForImport(modality, seriesDescription);
	}
}
