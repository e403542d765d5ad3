/*
 * Groups one or more simple filter entries on the same criterion as OR alternatives and stores
 * them either flat or as a "sub_entries" list in configuration, or as XML. The first entry
 * supplies the tag, level and VR. For a server query the entries' values are written into the
 * query datasets, either all into each dataset or as one copied dataset per entry. When filtering
 * runs on the client, prepareClientSideFiltering must run before filteredOnClient, because it
 * fills the filter list, VR code and modifiers that filteredOnClient reads. filteredOnClient looks
 * up the value on the item and then, when it is missing, on its tree parents.
 */
package com.renvorio.pacs.listtext.lta.filter.advanced;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.filter.FilterModifiers;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.listtext.lta.filter.FilterUtilities;
import com.renvorio.pacs.listtext.lta.filter.IFilterEntry;
import com.renvorio.pacs.listtext.lta.filter.ISimpleFilterEntry;
import com.renvorio.pacs.listtext.lta.filter.SimpleFilterEntry;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ItemPointer;
import org.dcm4che3.data.VR;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdvancedFilterEntry implements IAdvancedFilterEntry {

	private static final ALogger log = ALogger.getLogger(AdvancedFilterEntry.class);
    /**
     * The OR alternatives; the first entry decides tag, level and VR for the whole group.
     */
    private List<ISimpleFilterEntry> searchEntries = new ArrayList<ISimpleFilterEntry>();
    /**
     * Rebuilt by each prepareClientSideFiltering call and read by every filteredOnClient lookup.
     */
    private final List<ClientSideFilter> clientFilter = new ArrayList<ClientSideFilter>();
    /**
     * VR code of the first entry, captured during preparation; selects the date path in
     * filteredOnClient.
     */
    private int vrCode; 
    /**
     * Modifiers captured during preparation, used later by the no-value rule.
     */
    private FilterModifiers modifiers;
    
    // Constructors
    
    public AdvancedFilterEntry(){}
	
    public AdvancedFilterEntry(ISimpleFilterEntry entry) {
    	this();
    	searchEntries.add(entry);
    }
    
    // Implementation of IFilterEntry
    
	@Override
	public void save(IConfigurationProvider provider) throws IOException {
		// Any failure, including a plain runtime exception, is rethrown as an IOException that
		// keeps the original as its cause.
		try {
			provider.setString("type", getCode());
			
			// A single entry is written straight into the provider; init reads it back the same
			// way because "sub_entries" is then absent.
			if (searchEntries.size() == 1) {
				searchEntries.get(0).save(provider);
			} else {
				// With zero or several entries a list is created, so an empty group round-trips as
				// an empty list.
				IConfigurationList entryList = provider.createList("sub_entries");
				for (ISimpleFilterEntry entry : searchEntries) {
					IConfigurationProvider newProvider = entryList.appendItem();
					entry.save(newProvider);
				}
			}
		} catch (Exception e) {
			IOException ioE = (IOException)new IOException(e.getMessage()).initCause(e);
			throw ioE;
		}

	}

	@Override
	public void init(IConfigurationProvider provider) throws IOException {
		if (provider == null) throw new IOException("Configuration Provider is null!");
		try {
			// Mirrors save: no "sub_entries" key means one flat entry stored directly in this
			// provider.
			if (!provider.exists("sub_entries")) {
				ISimpleFilterEntry entry = new SimpleFilterEntry();
				entry.init(provider);
				searchEntries.add(entry);
				
			} else {
				IConfigurationList list = provider.getList("sub_entries");
				for(IConfigurationProvider elProvider : list) {
					ISimpleFilterEntry entry = new SimpleFilterEntry();
					entry.init(elProvider);
					searchEntries.add(entry);
				}
			}
		} catch (Exception e) {
			IOException ioE = (IOException)new IOException(e.getMessage()).initCause(e);
			throw ioE;
		}
		
	}

	@Override
	public String saveToXML() throws IOException {
		try {
			StringBuilder sbuilder = new StringBuilder();
			sbuilder.append("<advancedEntry ");
			// The type attribute carries getCode(), so every entry is tagged "basic", followed by
			// each sub entry's own XML.
			sbuilder.append("type=\"").append(getCode()).append("\">");
			for (ISimpleFilterEntry entry : searchEntries) {
				sbuilder.append(entry.saveToXML());
			}
			sbuilder.append("</advancedEntry>");
			return sbuilder.toString();
		} catch (Exception e) {
			IOException ioE = (IOException)new IOException(e.getMessage()).initCause(e);
			throw ioE;
		}
	}

	@Override
	public void initFromXML(Node node) throws IOException {
		try {
			NodeList nodes = node.getChildNodes();
			if (nodes != null) {
				// Replaces the current entries with one new entry per child node, in document
				// order.
				searchEntries = new ArrayList<ISimpleFilterEntry>(nodes.getLength());
				for (int i=0;i<nodes.getLength();i++) {
					ISimpleFilterEntry entry = new SimpleFilterEntry();
					entry.initFromXML(nodes.item(i));
					searchEntries.add(entry);
				}
			} else {
				// Collections.emptyList() cannot be added to.
				searchEntries = Collections.emptyList();
			}
			
		} catch (Exception e) {
			IOException ioE = (IOException)new IOException(e.getMessage()).initCause(e);
			throw ioE;
		}
	}

	@Override
	public IAdvancedFilterEntry clone() {
		// Only the sub entries are copied, each through its own clone; prepared client filters, VR
		// code and modifiers are not carried over.
		AdvancedFilterEntry newEntry = new AdvancedFilterEntry();
		for (ISimpleFilterEntry sfe : searchEntries) {
			newEntry.searchEntries.add((SimpleFilterEntry) ((IFilterEntry) sfe).clone());
		}
		return newEntry;
	}

	// Implementation of IAdvancedFilterEntry
	
	@Override
	public List<ISimpleFilterEntry> getEntries() {
		return searchEntries;
	}
	
	@Override
	public boolean isPerformingOnClient(boolean supportORqueries, boolean semanticPNMatching) {
		// An empty group never runs on the client. With several entries and no OR support on the
		// server, the alternatives can only be combined on the client. Otherwise the group runs on
		// the client as soon as one entry's type is client-side. semanticPNMatching does not
		// affect the result.
		if (searchEntries.size() == 0)
			return false;
		if (searchEntries.size() > 1) {
			//if more than one sub entry exists and the server does not support
			//OR queries then always perform on the client side
			if (!supportORqueries) return true;
			//if the server supports ORQueries then perform on the client side if one entry runs on client side
			for (ISimpleFilterEntry sfe : searchEntries) {
				if (sfe.getType() instanceof IClientSideFilterEntryType) return true;
			}
			return false;
		} else {
			ISimpleFilterEntry entry = searchEntries.get(0);
			if (entry.getType() instanceof IClientSideFilterEntryType) return true;
			return false;
		}
	}


	@Override
	public Level getLevel() {
		// Falls back to Patient level when there are no entries.
		if (searchEntries.size() >= 1)
			return searchEntries.get(0).getLevel();
		return Level.Patient;
	}
	
	
	@Override
	public void modifyDataset(Attributes ds, FilterModifiers hints) {
		// only a single entry is written; several entries (OR matches) are not handled here
		if (searchEntries.size() == 1) {
			ISimpleFilterEntry se = searchEntries.get(0);
			// Client-side types are called even when the group is disabled; server-side types
			// write their values only when enabled.
			if (se.getType() instanceof IClientSideFilterEntryType)
				((IClientSideFilterEntryType)se.getType()).modifyDataset(se, ds, hints);
			else if (isEnabled())
				se.getType().modifyDataset(se, ds, hints);
		}
	}

	@Override
	public List<Attributes> modifyDatasets(List<Attributes> list, FilterModifiers hints) {
		// Three cases follow. A single entry modifies the given datasets in place. When OR
		// matching is supported, every entry writes into every dataset. Otherwise each dataset is
		// copied once per entry.
		if (searchEntries.size() == 1) {
			ISimpleFilterEntry se = searchEntries.get(0);
			if (se.getType() instanceof IClientSideFilterEntryType)
				for (Attributes ds : list)				
					((IClientSideFilterEntryType)se.getType()).modifyDataset(se, ds, hints);
			else if (isEnabled())
				for (Attributes ds : list) {
					se.getType().modifyDataset(se, ds, hints);
				}
			return list;
		}
		
		// hints must be non-null here, because isORMatchSupported reads a modifier from it
		// directly.
		if (isORMatchSupported(hints)) {
			// 'modify' all datasets for each ORCondition
			for (ISimpleFilterEntry entry : searchEntries) {
				for (Attributes o : list) {
					entry.getType().modifyDataset(entry, o, hints);
				}
			}
			return list;
		}

		// if any entry runs on the client the datasets are left unmodified
		for(ISimpleFilterEntry el : searchEntries){
			if(el.getType() instanceof IClientSideFilterEntryType)
				return list;
		}

		// Cross product ordered by dataset and then by entry: 2 input datasets and 3 entries give
		// 6 datasets, each a copy carrying one entry's values.
		List<Attributes> nList = new ArrayList<Attributes>();
		for (Attributes entry : list) {
			for (ISimpleFilterEntry filter : searchEntries) {
				Attributes nEntry = new Attributes(entry);
				filter.getType().modifyDataset(filter, nEntry, hints);
				nList.add(nEntry);
			}
		}
		return nList;
	}

	@Override
	public boolean isModified() {
		for (ISimpleFilterEntry sfe : searchEntries) {
			if (sfe.isModified()) return true;
		}
		return false;
	}
	
	@Override
	public boolean isEnabled() {
		if (searchEntries != null) {
			for (ISimpleFilterEntry sfe : searchEntries) {
				if (sfe.isEnabled()) return true;
			}
		}
		return false;
	}

	@Override
	public boolean prepareClientSideFiltering(FilterModifiers mods) {
		ClientSideFilter filter = null;
		// Filters from an earlier preparation are dropped first, so calling this again does not
		// accumulate them.
		clientFilter.clear();
		for (ISimpleFilterEntry entry : searchEntries) {
			try {
				filter = ClientSideFactory.getFilter(entry.getType(), entry.getSearchStrings(),
						entry.getCriterion().getTag(), entry.getCriterion().getVR(), mods);
				// A null result is skipped, so entries without a client-side filter add nothing. A
				// RuntimeException for one entry is logged and that entry is skipped.
				if (filter != null)
					clientFilter.add(filter);
			} catch (RuntimeException e) {
				//an error creating one filter must not fail the whole filtering
				log.error("RuntimeException on creating filter", e);
			}
		}
		//always use the VR of the first one
		VR vr = searchEntries.get(0).getCriterion().getVR();
		vrCode = vr.code();
		modifiers = mods;
		// True only when at least one filter was built.
		return !clientFilter.isEmpty();
	}

	/**
	 * No modifiers, or an unset NoMatchForNoValue, count as true. The modifier set to TRUE gives
	 * false, and set to FALSE gives true.
	 */
	private static boolean evaluateNoMatchForNoValue(FilterModifiers mods) {
		Boolean noMatchForNoValue = mods != null ? mods.getModifierValue(FilterUtilities.NoMatchForNoValue) : null; 
		if(noMatchForNoValue == null)
			return true;
		return !noMatchForNoValue.booleanValue();
	}
	
	@Override
	public boolean filteredOnClient(IDataInfo data) {
		// Dispatch order matters: the special tags are checked before the VR-based date path, so
		// Study Time goes to its own handler even though it has a time VR.
		Integer tag = getTag();
        if(tag == 524385) // 0008,0061 Modalities In Study
        	return filterOnModalitiesInStudy(data, tag);
        
        if(tag == 524336) // 0008,0030 Study Time
        	return filterOnStudyTime(data);

        if(tag == 3276810) // 0032,000A Study Status ID
        	return filterOnStudyStatusID(data, tag);
        
        if (tag == 3280946 || tag == 3280947 // 0032,1032 / 0032,1033
        		|| tag == 4198401 ) // 0040,1001
        	return filterInRequestAttributesSequence(data, tag);
        
        if (vrCode == VR.DA.code()
        		|| vrCode == VR.DT.code()
        		|| vrCode == VR.TM.code())
        	return filterOnDateTime(data, tag);
        
		// Takes the nearest non-null value, starting at the item and walking up through its tree
		// parents. An item with no value anywhere falls to the no-value rule. Otherwise the result
		// is true as soon as any filter returns true for the value.
		String s = data.getAttributes().getString(tag, null);
		while (s == null && data.getTreeParent() != null) {
			data = data.getTreeParent();
			s = data.getAttributes().getString(tag, null);
		}
		if (s==null) 
			return evaluateNoMatchForNoValue(modifiers);
		for (ClientSideFilter filter : clientFilter) {
			if (filter.filteredOnClient(s))
				return true;
		}
		return false;
	}

	private boolean filterOnDateTime(IDataInfo data, Integer tag) {
		// Same parent walk as the string path, but reads the value as a Date.
		Date s = data.getAttributes().getDate(tag);
		while (s == null && data.getTreeParent() != null) {
			data = data.getTreeParent();
			s = data.getAttributes().getDate(tag);
		}
		if (s==null) 
			return evaluateNoMatchForNoValue(modifiers);
		for (ClientSideFilter filter : clientFilter) {
			if (filter.filteredOnClient(s))
				return true;
		}
		return false;
	}

	// these values are looked up in the Request Attributes Sequence (0040,0275)
	private boolean filterInRequestAttributesSequence(IDataInfo data, Integer tag) {
		IDataInfo d = data;
		while (d != null) {
			// Reads only the first item (index 0) of the sequence at each level.
			Attributes reqAttrSeq = d.getAttributes().getNestedDataset(new ItemPointer(4194933, 0));
			if (reqAttrSeq != null) {
				String value = reqAttrSeq.getString(tag, null);
				if (value != null) {
					for (ClientSideFilter filter : clientFilter) {
						if (filter.filteredOnClient(value))
							return true;
					}
				}
			}
			// When a value is found but no filter accepts it, the walk still continues upward, and
			// without a match the result comes from the no-value rule.
			d = d.getTreeParent();
		}
		
		return evaluateNoMatchForNoValue(modifiers);
	}

	private boolean filterOnStudyStatusID(IDataInfo data, Integer tag) {
		String s = data.getAttributes().getString(tag, null);
		// The walk stops when it reaches a patient-level item, before reading it.
		while (s == null && data.getTreeParent() != null) {
			data = data.getTreeParent();
			//for status ID do not allow matching on higher levels
			if(data instanceof IPatientInfo)
				break;
			s = data.getAttributes().getString(tag, null);
		}
		// A value still missing after the walk is passed to the filters as null; the no-value rule
		// is not applied here.
		for (ClientSideFilter filter : clientFilter) {
			if (filter.filteredOnClient(s))
				return true;
		}
		return false;
	}
	
	private boolean filterOnStudyTime(IDataInfo data) {
		// Uses the date-time that DateTimeUtils.getStudyDateTime derives from the attributes
		// rather than reading a single tag. The walk stops at patient level.
		Date d = DateTimeUtils.getStudyDateTime(data.getAttributes());
		while (d == null && data.getTreeParent() != null) {
			data = data.getTreeParent();
			//for time do not allow matching on higher levels
			if(data instanceof IPatientInfo)
				break;
			d = DateTimeUtils.getStudyDateTime(data.getAttributes());
		}
		if (d==null) 
			return evaluateNoMatchForNoValue(modifiers);
		for (ClientSideFilter filter : clientFilter) {
			if (filter.filteredOnClient(d))
				return true;
		}
		return false;
	}
	
	private boolean filterOnModalitiesInStudy(IDataInfo data, Integer tag) {
		// The whole multi-valued array is handed to the filters. The walk stops at patient level.
		String[] s = data.getAttributes().getStrings(tag);
		while (s == null && data.getTreeParent() != null) {
			data = data.getTreeParent();
			//for modalities do not allow matching on higher levels
			if(data instanceof IPatientInfo)
				break;
			s = data.getAttributes().getStrings(tag);
		}
		if (s==null) 
			return evaluateNoMatchForNoValue(modifiers);
		for (ClientSideFilter filter : clientFilter) {
			if (filter.filteredOnClient(s))
				return true;
		}
		return false;
	}
	
	@Override
	public ISimpleFilterEntry addNewSubEntry() {
		// The new alternative starts as a clone of the first entry, so it shares its criterion and
		// type. Requires at least one existing entry.
		ISimpleFilterEntry nentry = (ISimpleFilterEntry) ((IFilterEntry) searchEntries.get(0)).clone();
		searchEntries.add(nentry);
		return nentry;
	}
	
	@Override
	public void removeSubEntry(ISimpleFilterEntry sfe) {
		// Removal uses equals; null or absent entries are ignored.
		if (sfe != null && searchEntries.contains(sfe))
			searchEntries.remove(sfe);
	}
	
	@Override
	public Integer getTag() {
		// Null for an empty group; otherwise the first entry's criterion tag.
		if (searchEntries == null || searchEntries.isEmpty())
			return null;
		return searchEntries.get(0).getCriterion().getTag(); 
	}
	
	@Override
	public String getCode() {
		// Same code as BasicFilterEntryProvider and written as the "type" by save and saveToXML.
		return "basic";
	}

	// checks whether all entries can be sent to the server as one OR query
	private boolean isORMatchSupported(FilterModifiers mods) {
		// True only when the modifier is exactly TRUE and, for every entry, the type supports OR
		// matching, the tag is in the listed set, and no search string contains "*" or "?". For
		// example, values "ABC" and "DE*" on a listed tag give false because of the wildcard.
		Boolean orMatchesSupported = mods.getModifierValue(FilterUtilities.OrMatchesSupported);
		if (Objects.equals(orMatchesSupported, Boolean.TRUE)) {
			boolean unsupported = false;
			for (ISimpleFilterEntry entry : searchEntries) {
				if(entry == null || entry.getType() == null || !entry.getType().supportsORMatch()) {
					unsupported = true;
					break;
				}
				int tag = entry.getCriterion().getTag();
				switch (tag) {
					case 524368:
					case 524384:
					case 524385:
					case 1048608:
					case 1048640:
					case 1572885:
					case 2097168:
					case 2097169:
					case 2097171:
					case 2097248:
					case 3276810:
					case 3280947:
					case 4390932:  { // for those tags OR conditions are supported
						boolean containsWildcard = false;
						String[] sa = entry.getSearchStrings();
						if (sa != null) {
							for (String s : sa) {
								if (s.contains("*") || s.contains("?")) {
									containsWildcard = true;
									break;
								}
							}
						}
						if (containsWildcard) {
							unsupported = true;
							break;
						}
						break;
					}
					default:
						unsupported = true;
						break;
				}
				if (unsupported) {
					break;
				}
			}
			return !unsupported;
		}
		return false;
	}
	
	@Override
	public String toString() {
		return searchEntries.toString();
	}
	
}
