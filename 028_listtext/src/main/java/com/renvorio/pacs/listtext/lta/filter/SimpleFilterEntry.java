/*
 * Represents one condition of a simple filter: a criterion built from a DICOM tag, an entry type,
 * search strings, a query level and an enabled flag. Entries load from configuration keys through
 * init or from an XML entry element through initFromXML. Both paths derive the criterion from the
 * tag via DicomSearchCriterionFactory and the level from the tag dictionary, so the level is never
 * read from storage. save and saveToXML write the matching formats, and each load or save clears
 * the modified flag that the setters raise.
 */
package com.renvorio.pacs.listtext.lta.filter;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.lta.filter.dicom.DicomSearchCriterionFactory;
import com.renvorio.pacs.listtext.lta.util.DicomTagDictionaryFactory;

import java.io.IOException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SimpleFilterEntry implements ISimpleFilterEntry {

	private FilterEntryCriterion searchCriterion;
	private IFilterEntryType searchType;
	/**
	 * May be null (default constructor, a non-string type, XML without children) or an empty array
	 * (after setSearchStrings(null)).
	 */
	private String[] searchStrings;
	private Level level;

	private boolean enabled;

	private boolean modified;
	
	/**
	 * New entries start enabled and unmodified, and the passed array is stored as is.
	 */
	public SimpleFilterEntry(Level level, FilterEntryCriterion searchCriterion,
			IFilterEntryType searchType, String[] searchStrings) {
		this.searchCriterion = searchCriterion;
		this.searchType = searchType;
		this.searchStrings = searchStrings;
		this.level = level;
		
		this.enabled = true;
		
		this.modified = false;
	}
	
	/**
	 * Patient level, no criterion, the instanceEquals type and no search strings, to be filled by
	 * init or initFromXML.
	 */
	public SimpleFilterEntry() {
		this(Level.Patient, null, 
		    FilterEntryTypes.instanceEquals, 
		    null);
	}

	public FilterEntryCriterion getCriterion() {
		return searchCriterion;
	}

	public IFilterEntryType getType() {
		return searchType;
	}

	public String[] getSearchStrings() {
		return searchStrings;
	}
	
	public Level getLevel() {
		return level;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public boolean isModified() {
		return modified;
	}

	public String toString() {
		// The criterion or search strings may be null, as with the no-argument
		// constructor.
		StringBuilder ret = new StringBuilder(String.valueOf(searchCriterion))
				.append(' ').append(searchType);
		if (searchStrings != null)
			for (String s : searchStrings)
				ret.append(' ').append(s);
		return ret.toString();
	}
	
	public IFilterEntry clone() {
		// The search string array is copied so changes to the clone's strings leave this entry
		// alone; level, criterion and type are shared, enabled is carried over, and the clone
		// starts unmodified.
		SimpleFilterEntry sfe = new SimpleFilterEntry(level, searchCriterion, searchType, searchStrings != null ? searchStrings.clone() : null);
		sfe.setEnabled(this.enabled);
		return sfe;
	}

	public void setType(IFilterEntryType type) {
	  // Null or the current type changes nothing; a type outside the standard string group also
	  // drops the search strings.
	  if (type != null && type != searchType) {
	    this.searchType = type;
	    if (!FilterEntryTypes.isInStandardStringGroup(type))
	      this.searchStrings = null;
	    this.modified = true;
	  }
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		this.modified = true;
	}

	/**
	 * null is stored as an empty array, and modified is raised even when the same array is passed
	 * again.
	 */
	public void setSearchStrings(String[] sstrings) {
		if (sstrings == null)
			this.searchStrings = new String[0];
		else
			this.searchStrings = sstrings;
    this.modified = true;
	}
	
	public void init(IConfigurationProvider provider) throws IOException {
	  if (provider == null)
	    throw new IOException("Configuration Provider is null!");

	  try {
	    // The tag is read as a long and cast to int, then drives both the criterion and the level.
	    int tag = (int) provider.getLong("criterion_tag");
      searchType = FilterEntryTypesFactory.getFilterEntryTypeForCode(provider.getString("search_type"));
      searchCriterion = DicomSearchCriterionFactory.getInstance().createSearchCriterion((int)provider.getLong("criterion_tag"));
	    level = Level.get(DicomTagDictionaryFactory.getDictionary().getLevelOfSearchTag(tag));
	    // search_string wins over search_strings1, which is split with limit -1 so trailing empty
	    // parts survive; e.g. "A;;B;" gives A, "", B, "". With neither key, the current strings
	    // stay.
	    if (provider.exists("search_string")) {
	      setSearchStrings(new String[] {provider.getString("search_string")});
	    } else
	    if (provider.exists("search_strings1")) {
	      String s = provider.getString("search_strings1");
	      setSearchStrings(s.split(";", -1));
	    }
	    // setSearchStrings raised modified, so it is cleared to mark the loaded state unchanged.
	    this.modified = false;
	  } catch (Exception e) {
	    throw (IOException)(new IOException(e.getMessage())).initCause(e);
	  }
	}

	
	public void save(IConfigurationProvider configProvider) throws IOException {
	  try {
      // A null type or criterion throws here and comes out as IOException.
      configProvider.setString("search_type", this.getType().getCode());
      configProvider.setLong("criterion_tag", this.getCriterion().getTag());
	    String[] searchStringsToSave = this.getSearchStrings();
	    if (searchStringsToSave != null && searchStringsToSave.length > 0) {
		    // One string goes under search_string; several are joined with ';', e.g. {"A","B"}
		    // becomes "A;B" under search_strings1; a null or empty array writes no string key.
		    if (searchStringsToSave.length == 1) {
	        configProvider.setString("search_string", searchStringsToSave[0]);
	      } else {
	        StringBuilder buffer= new StringBuilder();
	        for (int i=0; i < searchStringsToSave.length; ++i) {
	          buffer.append(searchStringsToSave[i]);
	          if (i+1 < searchStringsToSave.length) {
	            buffer.append(';'); 
	          }
	        }
	        configProvider.setString("search_strings1", buffer.toString());
	        // init prefers the single-string key, so one left by an earlier save must go.
	        if (configProvider.exists("search_string")) {
	          configProvider.removeValue("search_string");
	        }
	      }
	    }
      this.modified = false;
      
	  } catch (Exception e) {
	    IOException ioE = (IOException)(new IOException(e.getMessage())).initCause(e);
	    throw ioE;
	  }
	}

	/**
	 * Writes the type code and tag as attributes and each search string as a searchstring child; a
	 * null string becomes an empty element, which initFromXML reads back as "". Also clears
	 * modified.
	 */
	public String saveToXML() throws IOException {
	  try {
	    StringBuilder sbuilder = new StringBuilder();
		sbuilder.append( "<entry " );
		sbuilder.append( "search_type=\"" );
		sbuilder.append( getType().getCode() );
		sbuilder.append( "\" criterion_tag=\"" );
		sbuilder.append( getCriterion().getTag() );
		sbuilder.append( "\">" );
		if ( searchStrings != null )
			for ( String s : searchStrings ) {
				sbuilder.append( "<searchstring>" );
				if ( s != null )
					sbuilder.append( escapeXml( s ) );
				sbuilder.append( "</searchstring>" );
			}
		sbuilder.append( "</entry>" );
		this.modified = false;
		return sbuilder.toString();
	  } catch (Exception e) {
	    IOException ioE = (IOException)(new IOException(e.getMessage())).initCause(e);
	    throw ioE;
	  } 
	}

	// Escapes XML special characters in element text
	private static String escapeXml(String s) {
		// & is replaced first so the added entities are not escaped twice; e.g. a<&b becomes
		// a&lt;&amp;b.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void initFromXML( final Node node ) throws IOException {
	    try {
    		String criterion;
    		// A missing criterion_tag or search_type attribute throws here and is rethrown as
    		// IOException.
    		criterion = node.getAttributes().getNamedItem( "criterion_tag" ).getNodeValue();
    		String type;
    		type = node.getAttributes().getNamedItem( "search_type" ).getNodeValue();
    		NodeList nodes = node.getChildNodes();
        searchType = FilterEntryTypesFactory.getFilterEntryTypeForCode(type);
        searchCriterion = DicomSearchCriterionFactory.getInstance().createSearchCriterion(Integer.valueOf(criterion));
        level = Level.get(DicomTagDictionaryFactory.getDictionary().getLevelOfSearchTag(Integer.valueOf(criterion)));
        // Every child node, text nodes included, becomes one search string through getTextContent;
        // no children leaves the strings null.
        if ( nodes != null && nodes.getLength() > 0 ) {
        	searchStrings = new String[ nodes.getLength() ];
        	for ( int i = 0; i < nodes.getLength(); i++ )
        		searchStrings[ i ] = nodes.item( i ).getTextContent();
        }	
        else 
        	searchStrings = null;
        this.modified = false;
        
      } catch (Exception e) {
	     IOException ioE = (IOException)(new IOException(e.getMessage())).initCause(e);
	     throw ioE;
    } 
	}

}
