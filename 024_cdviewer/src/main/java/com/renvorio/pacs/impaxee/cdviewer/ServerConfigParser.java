/*
 * Reads configuration XML from a file or a reader with SAX. The result maps each plugin name plus
 * version to the configuration items found for it. For each item element, the handler records the
 * attributes in startElement, collects the text in characters, and builds a ConfigurationItem in
 * endElement; any other start tag discards the pending item. An optional list of plugin-version
 * names filters which items are kept, and a non-null caller-supplied level overrides every item's
 * level attribute. Any exception during parsing yields an empty map rather than a partial result.
 */
package com.renvorio.pacs.impaxee.cdviewer;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;
import com.renvorio.pacs.logging.ALogger;

import java.io.File;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ServerConfigParser
{
    
    /**
     * Holds the state of one parse. parseGroupsInt creates a new handler per call, so these fields
     * are not shared between parses.
     */
    private static class XMLHandler extends DefaultHandler 
    {
        /**
         * Keyed by group prefix + "_" + version, e.g. "grp_2" for items with prefix "grp" and
         * version "2".
         */
        private Map<String, ConfigurationItems> map  = new HashMap<String, ConfigurationItems>();
        /**
         * Null means no filter: every item with a valid name and type is kept.
         */
        private Set<String> plugins  = null;
        
        
        
        
        private String fullPathKey;
        private String type;
        private String level;

        private String version;
        /**
         * Non-null only from an item start tag until that item is stored; text is collected only
         * while it is set.
         */
        private StringBuilder actualValue = null;
        /**
         * When non-null, replaces the level attribute of every item.
         */
        private ConfigLevel defaultLevel;
        
        public XMLHandler(List<String> plugins, ConfigLevel level)
        {
            if(plugins!= null)
                this.plugins = new HashSet<String>(plugins);
            defaultLevel = level;
        }
        
        
        /**
         * Called for every end tag, but acts only while an item's name and text buffer are
         * pending. The group prefix is the text before the delimiter, and the key starts two
         * characters after it. For the name "grp|.key", idx is 3, so the prefix is "grp" and the
         * key is "key".
         */
        @Override
        public void endElement(String uri, String localName, String name) throws SAXException
        {
            if(this.fullPathKey != null && this.actualValue != null)
            {
                int idx = this.fullPathKey.indexOf(ServerConfigParser.PluginDelimiter);
                if(idx == -1) {
                    // A name without the delimiter is dropped. One specific report-format key is
                    // dropped silently, while every other such name logs a warning.
                    if(! fullPathKey.equals("com.renvorio.pacs.report.format")) {
                        logger.warn("Invalid key plugin name and version separator should be " + PluginDelimiter+". Key is: "+fullPathKey);
                    }
                    return;
                }
                
                String tokens[] = new String[2];
                
                tokens[0] = this.fullPathKey.substring(0, idx);
                tokens[1] = this.fullPathKey.substring(idx+2);
                
                
                String groupPrefix = tokens[0];
                String key = tokens[1];
                
                String pluginName = groupPrefix+"_"+this.version;
                
                // With a filter list, only items whose "prefix_version" appears in it are stored.
                if(this.plugins != null && plugins.contains(pluginName)==false)
                {
                    return;
                }
                
                ConfigLevel itemLevel = defaultLevel;
                // The attribute is used only when the caller gave no level. A missing or unknown
                // level attribute throws here, outside the try below, which ends the whole parse;
                // parseGroupsInt then returns an empty map.
                if(itemLevel == null)
                    itemLevel = ConfigLevel.valueOf(level);
                
                String value = this.actualValue.toString();
                ConfigType itemType = null;
                
                // An absent or unknown type attribute skips only this item, unlike a bad level.
                try
                {
                    itemType = ConfigType.valueOf(type);
                }
                catch(Exception e)
                {
                    log.error("No type specified for:"+key);
                    return;
                }
                
                // The first item for a plugin creates its ConfigurationItems with the group
                // prefix; later items with the same prefix and version are added to that same
                // entry.
                if(this.map.containsKey(pluginName)==false)
                {
                    ConfigurationItems items = new ConfigurationItems(groupPrefix);
                    this.map.put(pluginName, items);
                }
                ConfigurationItem item = new ConfigurationItem(key, version, value,itemType, itemLevel);
                this.map.get(pluginName).items.add(item
                       );
                // Clearing the buffer stops later endElement calls, such as that of the enclosing
                // element, from storing this item again.
                this.actualValue = null;
            }
            
        }
      
        
        
        /**
         * Text may arrive in several chunks per element, so it is appended rather than assigned.
         */
        @Override
        public void characters(char[] ch, int start, int length) throws SAXException
        {
            if(this.actualValue != null)
                this.actualValue.append(ch, start, length);
        }
        
        /**
         * Recoverable errors are logged, and parsing continues because the exception is not
         * rethrown.
         */
        @Override
        public void error(SAXParseException e) throws SAXException
        {
            log.error("SAX error", e);
        }
        
        @Override
        public void fatalError(SAXParseException e) throws SAXException
        {
            log.error("SAX Fatal error", e);
        }
        
        /**
         * Element names are compared case-insensitively. Missing attributes become null and are
         * checked only in endElement.
         */
        @Override
        public void startElement(String uri, String localName, String name, Attributes atts) throws SAXException
        {
            if(name.equalsIgnoreCase(ItemElement)){
                
                this.fullPathKey = atts.getValue(NameAttribute);
                this.version = atts.getValue(VersionAttribute);
                this.type = atts.getValue(TypeAttribute);
                this.level = atts.getValue(LevelAttribute);
                this.actualValue = new StringBuilder();
            }else{
                this.actualValue = null;
                this.fullPathKey = null;
            }
        }
        
        public Map<String, ConfigurationItems> getResult()
        {
            return this.map;
        }
    }
    
    public static final String ConfigurationElement = "configuration";
    public static final String ItemElement = "item";
    
    public static final String TypeAttribute = "type";
    public static final String NameAttribute = "name";
    public static final String LevelAttribute = "level";
    public static final String VersionAttribute = "version";
    public static final Charset USED_CHARSET = StandardCharsets.UTF_8;
   
   
    /**
     * Separator between the group prefix and the key in an item's name attribute.
     */
    public static final String PluginDelimiter = "|";
    /**
     * Created once in the static block below and shared; each parse asks it for a fresh SAXParser.
     */
    private static SAXParserFactory sax  = null;
    private static final ALogger log = ALogger.getLogger(ServerConfigParser.class);
    static
    {
     sax= SAXParserFactory.newInstance();
        try {
            // Enables the JAXP secure-processing feature, which limits resource use such as entity
            // expansion. If the implementation rejects the feature, parsing proceeds with its
            // defaults.
            sax.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        } catch (Exception e) {
            log.error("Could not set security parameters", e);
        }
    }
    
        
    /**
     * Both public entry points delegate to parseGroupsInt. pluginNamesVersions entries must use
     * the "prefix_version" form that endElement builds, or be null to keep everything.
     */
    public static Map<String, ConfigurationItems> parseCacheFiles( List<String> pluginNamesVersions,  File xmlFile, ConfigLevel level)
    {
        return parseGroupsInt(pluginNamesVersions, xmlFile, level);
    }
    
    public static Map<String, ConfigurationItems> parseServerStream( List<String> pluginNamesVersions, 
         Reader xmlreader, ConfigLevel level)
    {
        return parseGroupsInt(pluginNamesVersions, xmlreader, level);
    }
    
    /**
     * Accepts only a File or a Reader. Any other input throws UnsupportedOperationException, which
     * the catch turns into the immutable empty map, like every other failure.
     */
    private static Map<String, ConfigurationItems> parseGroupsInt( List<String> pluginNamesVersions, Object input, ConfigLevel level)
    {

        try
        {
           XMLHandler handler = new XMLHandler(pluginNamesVersions, level);
           
           if(input instanceof File) {
               sax.newSAXParser().parse((File)input, handler);
            } else if(input instanceof Reader) {
                sax.newSAXParser().parse(new InputSource((Reader)input), handler);
            } else {
                throw new UnsupportedOperationException("Incorrect object");
            }
           return handler.getResult();
        }
        catch(Exception e)
        {
            logger.error("Error", e);
        }
         return Collections.emptyMap();
    }
    
    /**
     * Initialized in the static block below, and used by the handler and by parseGroupsInt.
     */
    private static ALogger logger;
    static
    {
        logger = ALogger.getLogger(ServerConfigParser.class);
    }
}
