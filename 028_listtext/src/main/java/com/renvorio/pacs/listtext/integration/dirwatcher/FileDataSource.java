/*
 * Builds an in-memory patient, study, series and object hierarchy for a DICOM dataset that has
 * been written to a local file, so it can be listed without any query. The static getDataInfo
 * reuses patient, study and series nodes from a caller-owned map across calls, and creates a new
 * object node each time. A patient's FileDataSource is created once, with that call's file, and
 * the study, series and object nodes added under the patient later share it. The source returns
 * its prebuilt root for any filter. Its identifier carries the file path as a mandatory property
 * and a type that marks files opened without saving.
 */
package com.renvorio.pacs.listtext.integration.dirwatcher;

import com.renvorio.pacs.data.dicom.comm.DicomCFindConst;
import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.filter.FilterTag;
import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.icon.IIconProvider;
import com.renvorio.pacs.data.shared.icon.impl.ImagePixelIconProvider;
import com.renvorio.pacs.data.shared.instanceinfo.impl.URIInstanceInfo;
import com.renvorio.pacs.data.shared.lw.DataInfoFactoryProvider;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IDataInfoRetriever;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.properties.PropertiesOwner;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Data source for single DICOM files. The prebuilt root info
 * is returned directly instead of being queried.
 */
public class FileDataSource implements IDataInfoSource
{
	private IRootInfo root;
	private Identifier id;
	private IIconProvider iconProvider;
	
	public FileDataSource(IRootInfo info,File f,boolean unsaved)
	{
		super();
		root = info;
		id = new Identifier(f,unsaved);
		iconProvider = new ImagePixelIconProvider();
	}

	@Override
	public IRootInfo getDataInfo(IFilter filter) throws Exception
	{
		// The filter is ignored, so every query yields the same root given to the constructor.
		return root;
	}
	
	public String getSourceAET()
	{
		return null;
	}

	public IIconProvider getIconProvider()
	{
		return iconProvider;
	}

	@Override
	public List<FilterTag> getResultTags()
	{
		return null;
	}

	@Override
	public List<FilterTag> getSearchTags()
	{
		return null;
	}

	@Override
	public IDataProviderIdentifier getIdentifier()
	{
		return id;
	}
	
	private static class FileProperty implements PropertiesOwner
	{
		private Properties p = new Properties();
		private static final String FILE_PATH = "file";
		
		public FileProperty(String filePath)
		{
			p.put(FILE_PATH, filePath);
		}

		@Override
		public Properties properties()
		{
			return p;
		}

		public String getDefaultValue(String property)
		{
			return null;
		}

		public String[] getMandatoryPropertyList()
		{
			return new String[]{FILE_PATH};
		}

		public String[] getOptionalPropertyList()
		{
			return new String[]{};
		}

		public String[] getValuesForProperty(String property)
		{
			return null;
		}

		public boolean onlyOptionalProperties()
		{
			return false;
		}

		public boolean requiresProperties()
		{
			return true;
		}
	}

	
	private class Identifier implements IDataProviderIdentifier
	{
		private File f;
		private FileProperty property;
		private boolean unsaved;
		
		
		public Identifier(File f,boolean unsaved)
		{
			super();
			this.property = new FileProperty(f.getAbsolutePath());
			this.f = f;
			this.unsaved = unsaved;
		}

		public IDataProviderIdentifier derive()
		{
			return new Identifier(f,unsaved);
		}

		@Override
		public String getName()
		{
			return "File";
		}

		@Override
		public PropertiesOwner getPropertiesOwner()
		{
			return property;
		}

		@Override
		public String getType()
		{
			// The flag comes from the unsaved argument passed in by the caller.
			if (unsaved)
				return "SINGLE_FILE_NOT_SAVED";
			else
				return "SINGLE_FILE";
		}

		public boolean exclusiveRetrieval()
		{
			return false;
		}

		@Override
		public boolean isEnabled(NodeProperty nodeProperty)
		{
			return false;
		}

		public String getURLString()
		{
			throw new UnsupportedOperationException();
		}
	};
	
	
	
	/**
	 * Each level is looked up in the one shared map, under the patient key from compilePatientKey,
	 * the StudyInstanceUID or the SeriesInstanceUID, and is created and stored only when its key
	 * is absent. For example, two files of the same patient and study but different series: the
	 * second call reuses the patient and study, then creates a new series and object.
	 */
	static IObjectInfo getDataInfo(File f, Attributes dcm,Map<String,IDataInfo> existingObjects,boolean unsaved)
	{		
		IDataInfoFactory fact = DataInfoFactoryProvider.getInstance();
		String key = DataInfoUtilities.compilePatientKey(dcm);
		IDataInfo pat;
		IDataInfoSource fds;
		
		if (existingObjects.containsKey(key))
		{
			pat = existingObjects.get(key);
			// A reused patient brings its existing source, so the new levels point to the
			// identifier of the file that first created this patient, not to f.
			fds = pat.getSource();
		}
		else
		{
			IRootInfo root = fact.createRootInfo("File");
			fds = new FileDataSource(root, f,unsaved);
			// Only the tags in DICOM_PATIENT_TAGS are copied into the patient node. Study and
			// series nodes likewise get just their merged tag sets.
			pat = fact.createPatientInfo(root,createCopy(dcm,DicomCFindConst.PATIENT_TAGS),key);
			pat.setSource(fds);
			existingObjects.put(key, pat);
		}
		
		key = dcm.getString(Tag.StudyInstanceUID);
		IDataInfo study;
		if (existingObjects.containsKey(key))
			study = existingObjects.get(key);
		else
		{
			study = fact.createStudyInfo((IPatientInfo)pat,createCopy(dcm, DicomCFindConst.STUDIES_MERGED_TAGS),key);
			study.setSource(fds);
			existingObjects.put(key, study);
		}
		
		
		key = dcm.getString(Tag.SeriesInstanceUID);
		IDataInfo serie;
		if (existingObjects.containsKey(key))
			serie = existingObjects.get(key);
		else
		{
			serie = fact.createSeriesInfo((IStudyInfo)study,createCopy(dcm, DicomCFindConst.SERIES_MERGED_TAGS),key);
			serie.setSource(fds);
			existingObjects.put(key, serie);
		}
		
		// The object level gets a copy of the whole dataset and is never put into the map, so a
		// repeated SOPInstanceUID yields a second object node.
		IObjectInfo obj = fact.createObjectInfo((ISeriesInfo)serie,new Attributes(dcm),dcm.getString(Tag.SOPInstanceUID));
		obj.setSource(fds);

		URI uri = f.toURI();
		// The object records the location of this call's file as a URI, even when the shared
		// source names another file.
		obj.setInstanceInfo(new URIInstanceInfo(uri));
		return obj;
	}


	/**
	 * Uses the dcm4che selection constructor, which copies only the listed tags from dcm.
	 */
	private static Attributes createCopy(Attributes dcm, int ... filterTags)
	{
		return new Attributes(dcm,filterTags);
	}


	@Override
	public IDataInfoRetriever getRetriever()
	{
		return null;
	}

	public void addURL(URL url)
	{
		throw new UnsupportedOperationException();
	}

	public List<Attributes> rawDicomSearch(Attributes search, String tuid)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public String toString()
	{
		return id.getName();
	}

}
