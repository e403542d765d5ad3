/*
 * Holds an ordered list of filter entries plus expand and cut levels, a name and shared
 * FilterModifiers, and turns the enabled entries into DICOM query datasets by letting each entry's
 * type write into one Attributes object. Adding or removing entries, renaming or changing levels
 * sets the modified flag, and entry changes also notify registered listeners. save writes the
 * toXML string under the key "simpleFilterXML". init reads that key when present and otherwise
 * falls back to the older per-entry configuration list. Both load paths replace all entries and
 * end with the modified flag cleared.
 */
package com.renvorio.pacs.listtext.lta.filter;

import com.renvorio.pacs.config.ConfigUtilities;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.filter.FilterModifiers;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SimpleFilter implements IPersistantFilter, Cloneable {
	private final static ALogger log = ALogger.getLogger(SimpleFilter.class);
	
	/**
	 * Entries in insertion order; addEntry rejects duplicates, but setEntries can install any
	 * list.
	 */
	private List<ISimpleFilterEntry> searchEntries;

	private List<IFilterListener> listener;

	/**
	 * null means no level was set; toXML writes it as -1, and initXML leaves it untouched when it
	 * reads -1 or no attribute.
	 */
	private Level expandLevel = null;
	private Level cutLevel = null;
	
	private String name;
	private FilterModifiers modifiers;
	/**
	 * Raised by the name, level and entry mutators and cleared only after a successful save or
	 * load; setHints, setEntries and modifier changes leave it as is.
	 */
	private boolean modified;
	
	public SimpleFilter() {
		this("Filter Name");
	}

	public SimpleFilter(String name) {
		this.searchEntries = new ArrayList<ISimpleFilterEntry>();
		this.listener = new ArrayList<IFilterListener>();
		
		// Modifiers are built before any entry exists and read the configuration once per filter;
		// see createDefaultModifiers for the failure case.
		this.modifiers = createDefaultModifiers();
		
		this.name  = name;
		
		this.modified = false;
	}
	
	@Override
	public boolean isModified() {
		return modified;
	}

	/**
	 * Keeps the enabled entry level with the largest getLevel() number, starting from Patient, so
	 * disabled entries never count and the result is never numbered below Patient.
	 */
	public Level getLeafLevel() {
		if (searchEntries.isEmpty())
			return Level.Patient;
		
		// An empty list or one holding only disabled entries gives Patient.
		if (allSearchFilterEntriesDisabled())
			return Level.Patient;
		
		Level level = Level.Patient;
		for (ISimpleFilterEntry se : searchEntries) {
			if (se.isEnabled() && se.getLevel().getLevel() > level.getLevel()) {
				level = se.getLevel();
			}
		}
		return level;
	}

	/**
	 * Mirror of getLeafLevel: starts from Object and keeps any enabled entry level with a smaller
	 * number, giving the smallest-numbered level in use.
	 */
	public Level getRootLevel() {
		if (searchEntries.isEmpty())
			return Level.Patient;
		
		if (allSearchFilterEntriesDisabled())
			return Level.Patient;
		
		Level level = Level.Object;
		for (ISimpleFilterEntry se : searchEntries) {
			if (se.isEnabled() && se.getLevel().getLevel() < level.getLevel()) {
				level = se.getLevel();
			}
		}
		return level;
	}
	
	public void setFilterName(String name) {
		this.name = name;
		modified = true;
	}
	
	public FilterModifiers getHints() {
		return modifiers;
	}

	public void setHints(FilterModifiers hints) {
		this.modifiers = hints;
	}

	/**
	 * Null and entries already present by List.contains are ignored, so such calls fire no event
	 * and leave modified unchanged.
	 */
	public void addEntry(ISimpleFilterEntry se) {
	  if (se != null && !searchEntries.contains(se)) {
	    this.searchEntries.add(se);
	    modified = true;
	    fireSearchEntryAdded(se);
	  }
	}

	/**
	 * Only a present entry marks modified and notifies listeners.
	 */
	public void removeEntry(ISimpleFilterEntry se) {
		  if (searchEntries.contains(se)) {
			  this.searchEntries.remove(se);
				modified = true;
				fireSearchEntryRemoved(se);
		  }
	}
	
	/**
	 * Clears, marks modified and fires allSearchEntriesRemoved even when the list was already
	 * empty; both load paths call this before adding the loaded entries.
	 */
	public void removeAllEntries() {
    this.searchEntries.clear();
    modified = true;
    fireAllSearchEntriesRemoved();
	}
	
	/**
	 * Installs the caller's list object without marking modified or notifying listeners, so later
	 * changes to that list act on this filter directly.
	 */
	public void setEntries(List<ISimpleFilterEntry> l) {
		this.searchEntries = l;
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public List<ISimpleFilterEntry> getEntries() {
		return this.searchEntries;
	}
	
	public String getFilterName() {
		return name;
	}
	
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	public String debug() {
		return getAsDicomObject().toString();
	}
	
	/**
	 * Builds the same dataset as getAsDicomObject, with SemanticPNMatchingRequested forced to
	 * false while the entries write; the finally block restores the previous value even if an
	 * entry type throws.
	 */
	public boolean isEmpty() {
		Attributes ds = new Attributes();
		Boolean semanticPNMatchingRequested = getModifierValue(FilterModifiers.SemanticPNMatchingRequested);
		try {
			putModifierValue(FilterModifiers.SemanticPNMatchingRequested, false);
			for (ISimpleFilterEntry se: searchEntries) {
				if (se.isEnabled()) {
					se.getType().modifyDataset(se, ds, modifiers);
				}
			}
		} finally {
			putModifierValue(FilterModifiers.SemanticPNMatchingRequested, semanticPNMatchingRequested);
		}
		// True when no enabled entry wrote an attribute; unlike getAsDicomObject, no wildcard is
		// added for an empty list.
		return ds.isEmpty();
	}

	/**
	 * All enabled entries write into one shared dataset in list order, using the current
	 * modifiers.
	 */
	public Attributes getAsDicomObject() {
		Attributes ds = new Attributes();
		for (ISimpleFilterEntry se: searchEntries) {
			if (se.isEnabled()) {
				se.getType().modifyDataset(se, ds, modifiers);
			}
		}
		// Only a filter with no entries at all gets the "*" value on tag 0x00100010; a filter
		// whose entries are all disabled returns an empty dataset.
		if (searchEntries.isEmpty()) {
			FilterUtilities.putValue("*", 0x00100010, ds);
		}
		return ds;
	}

	/**
	 * Collects enabled entries whose level is the same Level object as the argument and always
	 * returns a one-element list, holding an empty dataset when none match.
	 */
	public List<Attributes> getLevel(Level level) {
		Attributes ds = new Attributes();
		for (ISimpleFilterEntry se : searchEntries) {
			if (se.isEnabled() && se.getLevel() == level) {
				se.getType().modifyDataset(se, ds, modifiers);
			}
		}
		return Collections.singletonList(ds);
	}
	
	/**
	 * The copy starts from the no-argument constructor, so its fresh default modifiers are
	 * replaced by a copy of these. It gets cloned entries, the same levels, a cleared modified
	 * flag and no listeners; a null name becomes an empty string.
	 */
	public SimpleFilter cloneFilter() {
		SimpleFilter f = new SimpleFilter();
		f.name = name != null ? ("" + name) : "";
		f.cutLevel = cutLevel;
		f.expandLevel = expandLevel;
		for (ISimpleFilterEntry se : searchEntries) {
			f.searchEntries.add((ISimpleFilterEntry) se.clone());
		}
		
		if (this.modifiers != null) {
			f.setHints(this.modifiers.copy());
		}
		
		// don't copy listener
		return f;
	}

	/**
	 * Adds f's entry objects themselves, not clones, through addEntry, so null and already present
	 * entries are skipped and listeners fire once per added entry.
	 */
	public void insert(SimpleFilter f) {
		for (ISimpleFilterEntry fe : f.getEntries()) {
			this.addEntry(fe);
		}
	}
	
	// Expand and cut level support
	
	public Level getExpandLevel() {
		return expandLevel;
	}
	
	public Level getCutLevel() {
		return cutLevel;
	}

	/**
	 * Both level setters mark modified but notify no listener.
	 */
	public void setExpandLevel(Level expandLevel) {
		this.expandLevel = expandLevel;
		modified = true;
	}

	/** Same as {@link #setExpandLevel(Level)}. */
	public void setMinLevel(Level minLevel) {
		setExpandLevel(minLevel);
	}
	
	/** Same as {@link #getExpandLevel()}. */
	public Level getMinLevel() {
		return getExpandLevel();
	}
	
	public void setCutLevel(Level cutLevel) {
		this.cutLevel = cutLevel;
		modified = true;
	}


	
	/**
	 * Returns the value of the modifier with the given name, if present.
	 * Can be <code>null</code>.
	 * 
	 * @see com.renvorio.pacs.data.shared.filter.FilterModifiers
	 * 
	 * @param modifier modifier object associated with the value
	 * @return the value of the modifier, can be <code>null</code>
	 */
	@SuppressWarnings("unchecked")
	public <T> T getModifierValue(FilterModifiers.IFilterModifier<T> modifier) {
		return modifiers.getModifierValue(modifier);
	}
	
	/**
	 * Puts a value into a modifier.
	 * 
	 * @see com.renvorio.pacs.data.shared.filter.FilterModifiers
	 * 
	 * @param modifier modifier object associated with the value
	 * @param value the value associated with the model
	 */
	public <T> void putModifierValue(FilterModifiers.IFilterModifier<T> modifier, T value) {
		modifiers.putModifierValue(modifier, value);
	}

	public FilterModifiers getModifiers() {
		return modifiers;
	}
	
	// Support listener stuff 

	public void addFilterListener(IFilterListener l) {
		if (l != null && !listener.contains(l))
			listener.add(l);
	}
	
	public void removeFilterListener(IFilterListener l) {
		if (l != null && listener.contains(l))
			listener.remove(l);		
	}
	
	// Serialization support 
	
	public void save(IConfigurationProvider provider) throws IOException {
			// Only the XML form is written, so a later init takes the XML path.
			saveXML(provider);
	}
	
	public void init(IConfigurationProvider provider) throws IOException {
	  // Checked before the try so a null provider yields this message rather than a wrapped
	  // NullPointerException.
	  if (provider == null)
	    throw new IOException("Configuration Provider is null!");
	  
	  try {
			// The presence of the XML key alone decides the format.
			boolean xmlStored = provider.exists("simpleFilterXML");
			if (xmlStored) {
				initXML(provider);
			} else {
				initLegacy(provider);
			}
	    // Reached only after a successful load; any exception becomes an IOException carrying the
	    // original as its cause.
	    this.modified = false;
		} catch (Exception e) {
	    IOException ioE = (IOException)(new IOException(e.getMessage())).initCause(e);
	    throw ioE;
	  }
	  
	}
	
	/**
	 * Builds one simpleFilter element with the escaped name, filter_type fixed to S,
	 * filter_minimum_level always -1 and unset levels as -1; e.g. a cut level numbered 2 and no
	 * expand level give cut_level="2" expand_level="-1".
	 */
	public String toXML() throws Exception {
		StringBuilder sbuilder = new StringBuilder( 96 );
		sbuilder.append( "<simpleFilter " );
	  sbuilder.append( "filter_name=\"" );
	  sbuilder.append( escapeXml( name ) );
	  sbuilder.append( "\" filter_type=\"S\"" );
	  sbuilder.append( " filter_minimum_level=\"-1\"" );
	  sbuilder.append( " cut_level=\"" );
	  sbuilder.append( cutLevel != null ? cutLevel.getLevel() : -1 );
	  sbuilder.append( "\" expand_level=\"" );
	  sbuilder.append( expandLevel != null ? expandLevel.getLevel() : -1 );
	  sbuilder.append( "\">" );
		// Entries without a non-empty search string are not written and therefore do not come back
		// from initXML.
		if ( searchEntries != null )
		    for ( ISimpleFilterEntry afe : searchEntries )
		      if ( this.shouldSaveEntry( afe ) )
		        sbuilder.append( afe.saveToXML() );
	  sbuilder.append( "</simpleFilter>" );
	  return sbuilder.toString();
	}	

	private void saveXML( final IConfigurationProvider cp ) throws IOException {
		try {
			// modified is cleared only after the string was built and stored.
			ConfigUtilities.saveToConfigAsXML_UTF16( cp, "simpleFilterXML", this.toXML() );
			this.modified = false;
		} catch ( Exception e ) {
			IOException ioE = ( IOException ) ( new IOException( e.getMessage() ) ).initCause( e );
			throw ioE;
		}
	}
	
	private String getAttribute( final Node node, final String attribute ) {
		// A missing attribute yields null, which initXML maps to -1 for the levels.
		Node subnode = node.getAttributes().getNamedItem( attribute );
		if ( subnode == null )
			return null;
		else
			return subnode.getNodeValue();
	}
			
	/**
	 * Accepts a parsed Document or the element itself. Both level attributes are parsed before any
	 * setter runs, so a non-numeric value throws NumberFormatException with the filter still
	 * unchanged.
	 */
	public void initXML( final Node node ) throws Exception {
		Node actualNode = ( node instanceof Document ) ? ((Document)node ).getDocumentElement() : node;
		
		String filterName;
		filterName = getAttribute( actualNode, "filter_name" );
		String cutlevelS;
		cutlevelS = getAttribute( actualNode, "cut_level" );
		String expandlevelS;
		expandlevelS = getAttribute( actualNode, "expand_level" );
		int cutLevelId = cutlevelS == null ? -1 :Integer.parseInt( cutlevelS );
		int expandLevelId = expandlevelS == null ? -1 : Integer.parseInt( expandlevelS );
		if ( cutLevelId >= 0 )
		    setCutLevel( Level.get( cutLevelId ) );
		if ( expandLevelId >= 0 )
		    setExpandLevel( Level.get( expandLevelId ) );
		// A missing filter_name sets the name to null.
		setFilterName( filterName );

		// Listeners see allSearchEntriesRemoved first, then one change event per accepted entry.
		removeAllEntries();
		NodeList entryNodes = actualNode.getChildNodes();
		if ( entryNodes != null )
			for ( int i = 0; i < entryNodes.getLength(); i++ ) {
				try {
					Node entryNode = entryNodes.item( i );
					ISimpleFilterEntry sfe = new SimpleFilterEntry();
					sfe.initFromXML( entryNode );
					addEntry( sfe );
				} catch ( Exception e ) {
					log.error( "Reading/Creating filter entry failed. Skipped!", e );
				}
			}
		// The setters above raised modified, so it is cleared to mark the loaded state as
		// unchanged.
		this.modified = false;
	}

	private void initXML( IConfigurationProvider cp ) throws IOException {
		try {
			// Parses the stored UTF-16 XML; the wrapping IOException keeps both the cause and the
			// original stack trace.
			initXML( ConfigUtilities.loadXMLFromConfig_UTF16( cp, "simpleFilterXML" ) );
			
		} catch ( Exception e ) {
		    IOException ioE = ( IOException ) ( new IOException( e.getMessage() ) ).initCause( e );
		    ioE.setStackTrace( e.getStackTrace() );
		    throw ioE;
		}
	}

	@Deprecated
	public void initLegacy(IConfigurationProvider provider) throws IOException {
	  if (provider == null)
	    throw new IOException("Configuration Provider is null!");
	  
	  try {
	    // read tl config data
	    String filterName = provider.exists("filter_name") ? provider.getString("filter_name") : "default";
	    // Entries go into a local list first, so a failing item leaves this filter's name and
	    // entries untouched.
	    List<ISimpleFilterEntry> entries = new ArrayList<ISimpleFilterEntry>();
	    
	    {
	      // still legacy props support
	      IConfigurationList list = provider.getList("filter_entries");
	      for (IConfigurationProvider prov: list) {
	        SimpleFilterEntry sfe = new SimpleFilterEntry();
	        sfe.init(prov);
	        entries.add(sfe);
	      }
	    }
	    
	    // now set read entries
	    setFilterName(filterName);
	    removeAllEntries();
	    for (ISimpleFilterEntry sfe : entries) {
	      addEntry(sfe);
	    }
	    modified = false;
	  } catch (Exception e) {
	    IOException ioE = (IOException)(new IOException(e.getMessage())).initCause(e);
	    throw ioE;
	  }
	}

	// Private stuff   
	
	private boolean shouldSaveEntry(ISimpleFilterEntry entry) {
	  // True once any search string is non-null and non-empty; e.g. {"", null} gives false and
	  // {"", "A"} gives true, and a null entry gives false.
	  if (entry != null) {
	    String[] ss = entry.getSearchStrings();
	    if (ss != null && ss.length > 0)
	      for (String s : ss)
	        if (s != null && s.length() > 0)
	          return true;
	  }
	  return false;
	}

	// Escapes XML special characters in attribute values; null stays null
	private static String escapeXml(String s) {
		if (s == null)
			return null;
		// & is replaced first so the ampersands of the entities added afterwards are not escaped
		// again; e.g. a"b& becomes a&quot;b&amp;.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

  /**
   * Creates the default {@link FilterModifiers} for this filter/
   */
	protected FilterModifiers createDefaultModifiers() {
	  FilterModifiers filterModifiers = new FilterModifiers();
	
	  // set the default filter modifier for NoMatchForNoValue
	  try {
			filterModifiers.putModifierValue(FilterUtilities.NoMatchForNoValue, 
	        ConfigurationProviderFactory.getConfig().getBoolean("listtext.search.noMatchForNoValue"));
	  } catch (Exception e) {
	    log.error("Initializing default filter modifiers failed!", e);
	  }
		return filterModifiers;
	}
	
	private boolean allSearchFilterEntriesDisabled() {
		// Also true for an empty list; the loop does not stop at the first enabled entry.
		boolean disabled = true;
		for (ISimpleFilterEntry sef : searchEntries)
			if (sef.isEnabled())
				disabled = false;
		return disabled;
	}
	
	private void fireSearchEntryAdded(ISimpleFilterEntry entry) {
		// Adds and removals send the same searchEntriesChanged call with this filter; the entry
		// itself is not passed on.
		for (IFilterListener l : listener) l.searchEntriesChanged(this);
	}

	private void fireSearchEntryRemoved(ISimpleFilterEntry entry) {
		for (IFilterListener l : listener) l.searchEntriesChanged(this);
	}

	private void fireAllSearchEntriesRemoved() {
		for (IFilterListener l : listener) l.allSearchEntriesRemoved(this);
	}

	@Override
	public IRootInfo filterOnClient(IRootInfo root, boolean forceClientSearch, boolean supportORqueries) {
		throw new UnsupportedOperationException("Method not implemented.");
	}

}
