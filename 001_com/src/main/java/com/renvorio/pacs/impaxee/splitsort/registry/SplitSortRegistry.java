package com.renvorio.pacs.impaxee.splitsort.registry;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.config.ConfigUtils;
import com.renvorio.pacs.impaxee.splitsort.model.xml.AbstractConditionalCriterion;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.renvorio.pacs.impaxee.utils.Checksumm;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.xml.minijaxb.MarshalException;
import com.dordarex.config.xml.minijaxb.XmlLoader;
import com.dordarex.config.xml.minijaxb.XmlSaver;

import java.util.List;

/**
 * Holds the split and sort definition loaded once from configuration and writes it back to the
 * enterprise level when edited.
 */
public class SplitSortRegistry 
{
	private static final ALogger log = ALogger.getLogger(SplitSortRegistry.class);
	
	private static SplitSortRegistry instance;
	
	private SplitAndSort splitAndSort;
	/**
	 * Checksum of the last XML read or written; -1 until the first load, so any saved XML compares
	 * as changed.
	 */
	private long checksumm = -1;
	
	private SplitSortRegistry()
	{
		loadFromConfig();
	}
	
	public static SplitSortRegistry getInstance()
	{
		// Lazy creation without synchronization; two threads calling at once may each build and
		// load an instance.
		if (instance == null)
			instance = new SplitSortRegistry();
		return instance;
	}
	
	private void loadFromConfig()
	{
		String xml = Config.impaxee.jvision.SORTSPLIT.splitAndSortDefinition.get();
		// The checksum is taken from the raw configured text, before parsing, so a failed parse
		// still records it.
		checksumm = Checksumm.getChecksumm(xml);
		XmlLoader xmlLoader = new XmlLoader();
		try 
		{
			this.splitAndSort = (SplitAndSort) xmlLoader.load(xml, SplitAndSort.class);
			if (this.splitAndSort == null)
				log.error("Cannot parse conditional decomposition: " + xml);
		} 
		catch (MarshalException e) 
		{
			log.error("Cannot parse conditional decomposition: " + xml, e);
			this.splitAndSort = null;
		}
	}

	public void save() 
	{
		// Throws NullPointerException when loading failed and splitAndSort was left null.
		if (! splitAndSort.couldBeEdited())
			return;
		
		splitAndSort.resetEditedFlag();
		writeToConfig();
	}

	private void writeToConfig() 
	{
		IConfigurationProvider cp = ConfigUtils.getEnterpriseLevelConfiguration();
		
		// When every criteria list is empty or default, the key is removed so the configuration
		// falls back to its inherited value instead of storing an empty definition.
		if (isEmptyOrDefault(splitAndSort.conditionalSortDisplaySetsCriteria()) && isEmptyOrDefault(splitAndSort.conditionalSortImagesCriteria()) && isEmptyOrDefault(splitAndSort.conditionalSplitCriteria()))
		{
			// make sure that no empty entry is added
			log.warn("As only empty or default values found, resetting to original state");
	        cp.exists("xyz");
	        cp.removeValue(Config.impaxee.jvision.SORTSPLIT.splitAndSortDefinition.getKey());
			
		} else 
		{
			XmlSaver xmlSaver = new XmlSaver(splitAndSort);
			
			try 
			{
				String xml = xmlSaver.toXmlString();
				
				long nChecksumm = Checksumm.getChecksumm(xml);
				
				// Skips the write when the serialized XML equals what was last loaded or stored,
				// so an unchanged save touches no configuration.
				if (nChecksumm != checksumm)
				{
					log.info("Storing modified Split/Sort rules");
					cp.exists("xyz");
		            cp.setText(Config.impaxee.jvision.SORTSPLIT.splitAndSortDefinition.getKey(), xml);
		            // Updated only after setText returns, so a failed write is retried on the next
		            // save.
		            checksumm = nChecksumm;
				}
			} catch (Exception e) 
			{
				log.error("Cannot generate XML representation for conditional split&sort.", e);
			}
			
		}
	}
	
	private boolean isEmptyOrDefault(List<? extends AbstractConditionalCriterion> conditions)
	{
		// A single criterion with no description counts as default; two or more never do.
		if (conditions.size() == 0)
			return true;
		if (conditions.size() == 1)
			return conditions.get(0).getDescription() == null;
		return false;
	}
	public SplitAndSort getSplitAndSort() {
		return splitAndSort;
	}
}
