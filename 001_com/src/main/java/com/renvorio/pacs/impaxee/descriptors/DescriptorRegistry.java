/*
 * Keeps the application-wide sorted set of descriptors, loaded from configuration when the single
 * instance is created. An id index is kept in step with the base registry on every add and
 * removal. Lookups go by id through that index, or by exact name through a scan. importDescriptor
 * reuses an equal descriptor, renames the incoming one on a name clash and reassigns a clashing id
 * before adding it. The remaining methods turn descriptors into XML, save them back to
 * configuration and test a condition's tag against the configured attribute levels.
 */
package com.renvorio.pacs.impaxee.descriptors;

import com.renvorio.pacs.impaxee.AbstractRegistry;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.attributes.ConfiguredAttributeFilter;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.DicomTag;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.xml.minijaxb.MarshalException;
import com.dordarex.config.xml.minijaxb.XmlSaver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DescriptorRegistry extends AbstractRegistry<Descriptor> {

	private static final ALogger log = ALogger.getLogger( DescriptorRegistry.class );
	private static final String importString = "_IMPORT_";
	/**
	 * Created eagerly, so the configuration is read when the class initializes.
	 */
	private static DescriptorRegistry instance = new DescriptorRegistry();

	/**
	 * Maps each registered id to its descriptor; every add and removal must update it, as the
	 * overrides below do.
	 */
	private Map<Long, Descriptor> idMap = new HashMap<Long, Descriptor>();

	public static DescriptorRegistry getInstance() {
		return instance;
	}

	private DescriptorRegistry() {
		super(Descriptor.COMPARATOR);
		loadFromConfig(Descriptor.class, Config.impaxee.jvision.descriptors.getKey());
	}

	/**
	 * Overwrites {@link AbstractRegistry#addElementImpl(int, Object)} for additional registry ID handling.
	 */
	@Override
	public int addElementImpl(int pos, Descriptor d) {
		// A descriptor whose id is already indexed is logged and refused with -1, leaving the
		// registry unchanged.
		if( idMap.containsKey(d.getId()) ) {
			log.warn("Discarding descriptor with already existing ID {}: {}", d.getId(), d);
			return -1;
		} else {
			int newPos = super.addElementImpl(pos, d);
			idMap.put( d.getId() , d );
			return newPos;
		}
	}

	@Override
	public void removeAll() {
		super.removeAll();
		idMap.clear();		
	}

	@Override
	public boolean removeElement( Descriptor d ) {
		// The id is dropped only when the base registry actually removed the element, so the two
		// stay in step.
		if( super.removeElement( d ) ) {
			idMap.remove( d.getId() );
			return true;
		} else {
			return false;
		}
	}	

	public Descriptor getDescriptorWithID( Long id ) {
		return idMap.get( id );
	}

	public Descriptor getDescriptorByName( String name ) {
		for( Descriptor d : getAll() ) {
			// Exact, case-sensitive match that returns the first hit, unlike the collator ordering
			// used for sorting.
			if( d.getName().equals( name ) ) return d;
		}
		return null;
	}

	public Long getFreeDescriptorID() {
		long freeDescriptorID = -1;
		boolean idUnique = false;
		while( idUnique == false ) {
			idUnique = true;
			// Draws a random value from zero up to Long.MAX_VALUE and redraws until no registered
			// descriptor uses it.
			freeDescriptorID = (long) (Math.random() * (double) Long.MAX_VALUE);
			if( idMap.get(freeDescriptorID) != null ) idUnique = false;
		}
		return freeDescriptorID;
	}

	public Long importDescriptor(Descriptor d) {
		boolean readyForImport = false;
		int number = 1;
		while (!readyForImport) {				
			Descriptor descriptorFromRegistryByName = getInstance().getDescriptorByName(d.getName());
			if (descriptorFromRegistryByName == null) { 
				readyForImport = true; 
			} else if (descriptorFromRegistryByName.hasSameConditions(d)) {
				// Same name and same conditions: nothing is added, and the existing id is returned
				// for the caller to use.
				return descriptorFromRegistryByName.getId();
			} else {
				// Renames the incoming descriptor itself and continues from any numeric suffix it
				// already has. "Head" becomes "Head_IMPORT_1"; if that clashes too, the parsed 1
				// yields "Head_IMPORT_2". A non-numeric suffix fails parsing, so the name stays as
				// it is and another suffix is appended.
				if (d.getName().contains(importString)) {
					try {
						int startImportString = d.getName().lastIndexOf(importString);
						int endImportString = startImportString + importString.length();
						number = Integer.parseInt(d.getName().substring(endImportString));
						d.setName(d.getName().substring(0, startImportString));
						number++;							
					} catch (Exception e) {}
				}
				d.setName(d.getName() + importString + number);
				number++;					
			}
		}
		Descriptor descriptorFromRegistryByID = getInstance().getDescriptorWithID(d.getId());
		// The incoming id is kept when it is free; otherwise d gets a freshly drawn id in place,
		// so it cannot collide with a registered descriptor.
		if (descriptorFromRegistryByID == null) {
			getInstance().addElement(d);
		} else {
			d.setId(getInstance().getFreeDescriptorID());
			getInstance().addElement(d);
		}
		return d.getId();
	}

	public String returnDescriptorAsXML(Descriptor d) {	
		StringBuilder buffer = new StringBuilder();		
		try { 
			String descriptorXML = new XmlSaver(d).toXmlString();
			buffer.append(descriptorXML);
			return buffer.toString(); 
		} catch (MarshalException e) { 
			log.error("MarshalException: Cannot convert conditionset to xml " + buffer.toString(),e);
			return null;
		} catch (IOException ioe) { 
			log.error("IOException: Cannot convert conditionset to xml " + buffer.toString(),ioe);
			return null;
		}
		
	}
	
	public String returnAllDescriptorsAsXML() {
		String lineSeparator = System.getProperty("line.separator");
		StringBuilder buffer = new StringBuilder();
		buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + lineSeparator);		
		buffer.append("<!-- DO NOT MODIFY, FILE IS PROTECTED -->" + lineSeparator);
		buffer.append("<descriptors>" + lineSeparator);
		// Each descriptor's XML is placed inside a single descriptors root element; one failure
		// discards the whole document and returns null.
		for( Descriptor d : getAll() ) {
			try { 
				String descriptorXML = new XmlSaver(d).toXmlString();
				buffer.append(descriptorXML);
			} catch (MarshalException e) { 
				log.error("Cannot convert conditionset to xml " + buffer.toString(),e);
				return null;
			} catch (IOException ioe) { 
				log.error("Cannot write conditionset to file " + buffer.toString(),ioe);
				return null;
			}			
		}
		buffer.append("</descriptors>");
		return buffer.toString();
	}

	public void save() {
		writeToConfig(Config.impaxee.jvision.descriptors.getKey());
	}

	/**
	 * Looks up a descriptor in the registry that has the same conditions
	 * as the given descriptor.
	 *
	 * @return present descriptor, or null if there is none
	 */
	public Descriptor findAnalogDescriptor(Descriptor descriptor) {
		// Matches on conditions only, ignoring names, and returns the first hit in registry order.
		for (Descriptor presentDescriptor : getAll()) {
			boolean sameConditions = presentDescriptor.hasSameConditions(descriptor);
			if (sameConditions) {
				return presentDescriptor;
			}
		}
		return null;
	}
	
	public boolean checkLoadingDelay(Condition cond) {
		// Collects the tags of all four configured attribute levels plus the private tags. The
		// result is false when the condition's tag is among them and true otherwise;
		// Objects.equals lets a null tag match only a null number.
		List<DicomTag> dicomTags = new ArrayList<DicomTag>();
		dicomTags.addAll(ConfiguredAttributeFilter.getInstance().getPatientLevel().createDicomTagList());
		dicomTags.addAll(ConfiguredAttributeFilter.getInstance().getInstanceLevel().createDicomTagList());
		dicomTags.addAll(ConfiguredAttributeFilter.getInstance().getSeriesLevel().createDicomTagList());
		dicomTags.addAll(ConfiguredAttributeFilter.getInstance().getStudyLevel().createDicomTagList());
		dicomTags.addAll(TagDictionary.getInstance().getAllPrivateTagsAsList());
		for (DicomTag dicomtag : dicomTags) {
			if (Objects.equals(dicomtag.getNumber(), cond.getTag())) {
				return false;
			}
		}
		return true;
	}
}
