/*
 * Holds an ordered list of advanced filter entries, together with filter modifiers and optional
 * cut and expand levels. Only enabled entries take part in the work. They build the DICOM query
 * dataset (getAsDicomObject, getLevel), report the leaf and root levels, and prune a result tree
 * on the client in filterOnClient. The filter persists as XML under the config key
 * "advancedFilterXML" and can still read an older list-based config format. Adding and removing
 * entries sets the modified flag and notifies the registered listeners. isModified also asks each
 * entry whether it has changed.
 */
package com.renvorio.pacs.listtext.lta.filter.advanced;

import com.renvorio.pacs.config.ConfigUtilities;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.filter.FilterModifiers;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.filter.FilterUtilities;
import com.renvorio.pacs.listtext.lta.filter.IFilterListener;
import com.renvorio.pacs.listtext.lta.filter.IPersistantFilter;
import com.renvorio.pacs.listtext.lta.filter.ISimpleFilterEntry;
import com.renvorio.pacs.listtext.lta.filter.SimpleFilterEntry;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.apache.commons.lang3.BooleanUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdvancedFilter implements IPersistantFilter, Cloneable {

    private static final ALogger log = ALogger.getLogger(AdvancedFilter.class);

    private String name;
    /**
     * The order of entries is kept. Each entry's enabled flag decides whether it counts in
     * queries, levels and client filtering.
     */
    private List<IAdvancedFilterEntry> searchEntries = null;
    private List<IFilterListener> listener = null;
    private FilterModifiers modifiers;
    /**
     * A null cut level makes filterOnClient prune each leaf-level element on its own instead of
     * pruning whole groups.
     */
    private Level cutLevel = null;
    private Level expandLevel = null;
    /**
     * Set by structural edits and renaming, and cleared after a successful init or save.
     */
    private boolean modified;

    /**
     * The new filter gets the placeholder name "Filter Name" and modifiers taken from
     * configuration.
     */
    public AdvancedFilter() {
        this("Filter Name");
        this.modifiers = createDefaultModifiers();
    }

    public AdvancedFilter(String name) {
        this.name = null;
        this.searchEntries = null;
        this.listener = null;

        this.searchEntries = new Vector<IAdvancedFilterEntry>();
        this.listener = new ArrayList<IFilterListener>();
        this.name = name;

        this.modified = false;
        this.modifiers = createDefaultModifiers();
    }

    /**
     * The given entries are added directly, so no listener is notified and the modified flag stays
     * false.
     */
    public AdvancedFilter(List<IAdvancedFilterEntry> entries) {
        this();
        if (entries != null) {
            this.searchEntries.addAll(entries);
        }
    }

    /**
     * Builds a copy from another filter. The modifiers are copied and each entry is cloned, but
     * only enabled clones are kept, so disabled entries are missing from the copy. If the original
     * has no modifiers, the copy keeps the defaults read from configuration.
     */
    public AdvancedFilter(AdvancedFilter orig) {
        this(orig.getName());
        this.cutLevel = orig.cutLevel;
        this.expandLevel = orig.expandLevel;
        if (orig.modifiers != null) {
            this.modifiers = orig.modifiers.copy();
        }
        if (orig.searchEntries != null) {
            for (IAdvancedFilterEntry entry : orig.searchEntries) {
                IAdvancedFilterEntry afe = entry.clone();
                if (afe.isEnabled()) {
                    this.searchEntries.add(afe);
                }
            }
        }
    }

    @Override
	public boolean isModified() {
        return this.modified || this.entriesModified();
    }

    @Override
	public <T> T getModifierValue(FilterModifiers.IFilterModifier<T> modifier) {
        return modifiers.getModifierValue(modifier);
    }

    @Override
	public <T> void putModifierValue(FilterModifiers.IFilterModifier<T> modifier, T value) {
        modifiers.putModifierValue(modifier, value);
    }

    public FilterModifiers getModifiers() {
        return modifiers;
    }

    public List<IAdvancedFilterEntry> getEntries() {
        return searchEntries;
    }

    public void addEntry(IAdvancedFilterEntry se) {
        // Duplicates are detected through contains, so an entry equal to one already in the list
        // is ignored silently.
        if (se != null && !this.searchEntries.contains(se)) {
            this.searchEntries.add(se);
            modified = true;
            this.fireSearchEntryAdded(se);
        }
    }

    /**
     * The simple entry is wrapped in an AdvancedFilterEntry. This overload does no duplicate
     * check.
     */
    public void addEntry(SimpleFilterEntry se) {
        if (se != null) {
            AdvancedFilterEntry afe = new AdvancedFilterEntry(se);
            this.searchEntries.add(afe);
            modified = true;
            this.fireSearchEntryAdded(afe);
        }
    }

    public void removeEntry(IAdvancedFilterEntry se) {
        // Listeners are told only when the entry was actually in the list.
        if (searchEntries.contains(se)) {
            searchEntries.remove(se);
            modified = true;
            this.fireSearchEntryRemoved(se);
        }
    }

    @Override
	public void removeAllEntries() {
        searchEntries.clear();
        modified = true;

        this.fireAllSearchEntriesRemoved();
    }

    @Override
    public AdvancedFilter cloneFilter() {
        return new AdvancedFilter(this);
    }

    /**
     * Removes the element from its parent, then climbs upward, removing every ancestor that is
     * left without children. For example, an object that is the only child of its series, whose
     * study has no other series, takes both the series and the study with it. A node without a
     * tree parent is never removed.
     */
    private void removeElementFromTree(IDataInfo element) {
        if (element.getTreeParent() == null) {
            return;
        }

        IDataInfo parent = element.getTreeParent();
        parent.removeChild(element);
        if (parent.children().isEmpty()) {
            // Last child was removed
            removeElementFromTree(parent);
        }
    }

    /**
     * The level is mapped to the info interface that DataInfoUtilities.getLevel collects. Patient
     * is the fallback.
     */
    private Class<? extends IDataInfo> getDataInfoClassForLevel(Level level) {
        switch (level) {

        case Patient:
            return IPatientInfo.class;
        case Study:
            return IStudyInfo.class;
        case Series:
            return ISeriesInfo.class;
        case Object:
            return IObjectInfo.class;
        }

        return IPatientInfo.class; // We really should not ever get here!
    }

    @Override
	public IRootInfo filterOnClient(IRootInfo root, boolean forceClientSearch, boolean supportORqueries) {

        // An entry is used on the client if it is enabled and either the search is forced or the
        // entry reports that it must run client-side. Its prepareClientSideFiltering must also
        // succeed. Because of short-circuiting, prepare is only called on entries that pass the
        // first two tests.
        List<IAdvancedFilterEntry> toFilter = new ArrayList<IAdvancedFilterEntry>();
        Boolean semanticPNMatching = getModifierValue(FilterModifiers.SemanticPNMatchingNegotiated);

        for (IAdvancedFilterEntry entry : searchEntries) {

        	if (entry.isEnabled() && (forceClientSearch || entry.isPerformingOnClient(supportORqueries, BooleanUtils.isTrue(semanticPNMatching))) && entry.prepareClientSideFiltering(modifiers)) {
                toFilter.add(entry);
            }
        }

        // No entry needs client work, so the tree comes back untouched.
        if (toFilter.isEmpty()) {
            return root;
        }

        Level level = getLeafLevel();
        Level topLevel = getCutLevel();

        // With a cut level, whole groups are kept or dropped. A group at the cut level survives if
        // at least one of its leaf-level descendants passes every entry, and then all of its
        // children are kept. For example, with cut level Patient and leaf level Series, a patient
        // with three series of which only one matches keeps all three.
        if (topLevel != null) {

            List<? extends IDataInfo> dataInfosGrouped = DataInfoUtilities.getLevel(root, getDataInfoClassForLevel(topLevel));

            ListIterator<? extends IDataInfo> itGrouped = dataInfosGrouped.listIterator();

            while (itGrouped.hasNext()) {
                IDataInfo elG = itGrouped.next();

                ListIterator<? extends IDataInfo> it = DataInfoUtilities.getLevel(elG, getDataInfoClassForLevel(level)).listIterator();

                boolean somethingFound = false;
                while (it.hasNext()) {
                    IDataInfo el = it.next();

                    boolean toRemove = false;

                    for (IAdvancedFilterEntry entry : toFilter) {
                        if (!entry.filteredOnClient(el)) {
                            toRemove = true;
                            break;
                        }
                    }

                    if (!toRemove) {
                        somethingFound = true;
                        break;
                    }
                }

                if (!somethingFound) {
                    removeElementFromTree(elG);
                }
            }
        } else {

            // Without a cut level, each leaf-level element that fails any entry is removed, and
            // ancestors left empty are pruned with it.
            List<? extends IDataInfo> dataInfosGrouped = DataInfoUtilities.getLevel(root, getDataInfoClassForLevel(level));

            ListIterator<? extends IDataInfo> it = dataInfosGrouped.listIterator();

            while (it.hasNext()) {
                IDataInfo el = it.next();
                for (IAdvancedFilterEntry entry : toFilter) {
                    if (!entry.filteredOnClient(el)) {
                        removeElementFromTree(el);
                        break;
                    }
                }
            }

        }

        // The same root object is returned after being changed in place.
        return root;
    }

    @Override
	public void save(IConfigurationProvider provider) throws IOException {
        saveXML(provider);
    }

    @Override
	public void init(IConfigurationProvider provider) throws IOException {
        try {
            // When the XML key exists it takes precedence; otherwise the legacy format is read.
            boolean xmlStored = provider.exists("advancedFilterXML");
            if (xmlStored) {
                initXML(provider);
            } else {
                initLegacy(provider);
            }
            // Loading calls setFilterName and addEntry, which set the flag, so it is reset once
            // loading is complete.
            modified = false;
        } catch (Exception e) {
            log.error(null, e);
            // Every failure is logged and rethrown as an IOException that keeps the original
            // cause.
            IOException ioE = (IOException) new IOException(e.getMessage()).initCause(e);
            throw ioE;
        }
    }

    @Override
	public Level getLeafLevel() {
        // Returns the deepest level among the enabled entries, meaning the highest getLevel number
        // starting from Patient. With entries at Study and Series, the result is Series. Entries
        // without a level are ignored.
        if (this.hasNoEnabledEntries()) {
            return Level.Patient;
        }

        Level level = Level.Patient;

        for (IAdvancedFilterEntry se : searchEntries) {
            Level seLevel = se.getLevel();
            if (se.isEnabled() && seLevel != null && seLevel.getLevel() > level.getLevel()) {
                level = se.getLevel();
            }
        }

        return level;
    }

    /**
     * True when the list is empty or every entry is disabled.
     */
    private boolean hasNoEnabledEntries() {
        if (this.searchEntries.isEmpty()) {
            return true;
        }

        for (IAdvancedFilterEntry el : this.searchEntries) {
            if (el.isEnabled()) {
                return false;
            }
        }

        return true;
    }

    /**
     * The mirror of getLeafLevel: starting from Object, it keeps the lowest level number among the
     * enabled entries.
     */
    public Level getRootLevel() {
        if (this.hasNoEnabledEntries()) {
            return Level.Patient;
        }

        Level level = Level.Object;

        for (IAdvancedFilterEntry se : searchEntries) {
            Level seLevel = se.getLevel();
            if (se.isEnabled() && seLevel != null && seLevel.getLevel() < level.getLevel()) {
                level = se.getLevel();
            }
        }

        return level;
    }

    public String getName() {
        return name;
    }

    @Override
	public boolean isEmpty() {
        // Builds a throwaway dataset to check whether any enabled entry would restrict the query.
        Attributes ds = new Attributes();

        // For the isEmpty test, semantic PN matching is disabled.
        Boolean semanticPNMatchingRequested = getModifierValue(FilterModifiers.SemanticPNMatchingRequested);

        try {
            this.putModifierValue(FilterModifiers.SemanticPNMatchingRequested, Boolean.FALSE);

            for (IAdvancedFilterEntry se : searchEntries) {
                if (se.isEnabled()) {
                    se.modifyDataset(ds, modifiers);
                }
            }
        } finally {
            // Restored in finally, so the caller's setting survives even when an entry throws.
            this.putModifierValue(FilterModifiers.SemanticPNMatchingRequested, semanticPNMatchingRequested);
        }

        // An empty dataset still means a real filter if some enabled entry filters on the client
        // with no OR and no semantic PN support.
        if (ds.isEmpty()) {
            for (IAdvancedFilterEntry se : searchEntries) {
                if (se.isEnabled() && se.isPerformingOnClient(false, false)) {
                    return false;
                }
            }
            return true;
        }

        return false;
    }

    @Override
	public Attributes getAsDicomObject() {
        Attributes ds = new Attributes();

        // Only enabled entries modify the dataset here, as in isEmpty and getLevel.
        for (IAdvancedFilterEntry se : searchEntries) {
            if (se.isEnabled()) {
                se.modifyDataset(ds, modifiers);
            }
        }

        // When no entry contributed anything, a "*" wildcard on PatientName is added so the
        // returned dataset is never empty.
        if (ds.isEmpty()) {
            FilterUtilities.putValue("*", Tag.PatientName, ds);
        }

        return ds;
    }

    /**
     * Starts from a single empty dataset and passes the list through every enabled entry at
     * exactly this level. Each entry returns the list that the next one receives, so its size can
     * change along the way.
     */
    public List<Attributes> getLevel(Level level) {
        List<Attributes> list = new ArrayList<Attributes>();
        list.add(new Attributes());

        for (IAdvancedFilterEntry se : searchEntries) {

            if (se.isEnabled() && se.getLevel() == level) {
                list = se.modifyDatasets(list, modifiers);
            }
        }

        return list;
    }

    @Override
	public Level getCutLevel() {
        return cutLevel;
    }

    @Override
	public Level getExpandLevel() {
        return expandLevel;
    }

    @Override
	public void setExpandLevel(Level expandLevel) {
        this.expandLevel = expandLevel;
    }

    /**
     * This method is parallel to {@link #setExpandLevel(Level)} and
     * overrides any previous value.
     *
     * @param minLevel
     *            the minimum level, or null for none.
     * @see #setExpandLevel(Level)
     */
    @Override
	public void setMinLevel(Level minLevel) {
        this.setExpandLevel(minLevel);
    }

    /**
     * @see #setMinLevel(Level)
     */
    public Level getMinLevel() {
        return this.getExpandLevel();
    }

    @Override
	public void setCutLevel(Level cutLevel) {
        this.cutLevel = cutLevel;

    }

    @Override
	public String getFilterName() {
        return this.name;
    }

    @Override
	public void setFilterName(String name) {
        // Renaming counts as a modification.
        this.name = name;
        modified = true;
    }

    @Override
	public void addFilterListener(IFilterListener l) {
        listener.add(l);
    }

    @Override
	public void removeFilterListener(IFilterListener l) {
        listener.remove(l);
    }

    @Override
	public String toXML() throws Exception {
        // The filter name is XML escaped so quotes or angle brackets in it keep the XML valid.
        StringBuilder sbuilder = new StringBuilder(96);

        // Writes the root element with its attributes, followed by the XML of each entry worth
        // saving.
        sbuilder.append("<advancedFilter ");
        sbuilder.append("filter_name=\"");
        sbuilder.append(escapeXmlAttribute(this.name));
        sbuilder.append("\"");

        sbuilder.append(" filter_type=\"A\"");
        // Legacy attribute, always written as -1:
        sbuilder.append(" filter_minimum_level=\"");
        sbuilder.append(-1);
        sbuilder.append("\"");
        // Cut and expand level tags:
        sbuilder.append(" cut_level=\"");
        // Levels are stored as their numbers, with -1 for unset. initXML treats any negative value
        // as unset.
        sbuilder.append(cutLevel != null ? cutLevel.getLevel() : -1);
        sbuilder.append("\"").append(" expand_level=\"");
        sbuilder.append(expandLevel != null ? expandLevel.getLevel() : -1);
        sbuilder.append("\"");

        Boolean semanticPNMatchingRequested = getModifierValue(FilterModifiers.SemanticPNMatchingRequested);
        // The attribute is only written when the modifier has a value, and initXML only applies it
        // when present.
        if (semanticPNMatchingRequested != null) {
            sbuilder.append(" semantic-PN-matching-requested=\"");
            sbuilder.append(semanticPNMatchingRequested);
            sbuilder.append("\"");
        }

        sbuilder.append(">");

        if (searchEntries != null) {
            for (IAdvancedFilterEntry afe : searchEntries) {
                // An entry whose own serialisation throws is logged and left out, and the rest are
                // still written.
                if (shouldSaveEntry(afe)) {
                    try {
                        sbuilder.append(afe.saveToXML());
                    } catch (Exception e) {
                        log.error("Storing advanced filter entry failed - Skipped!", e);
                    }
                }
            }
        }

        sbuilder.append("</advancedFilter>");

        return sbuilder.toString();
    }

    /**
     * Default modifiers are read from the config keys "listtext.search.noMatchForNoValue" and
     * "listtext.search.semanticPNMatchingEnabledByDefault". If reading fails, the error is logged
     * and the modifiers set so far are returned.
     */
    private FilterModifiers createDefaultModifiers() {
        FilterModifiers mods = new FilterModifiers();
        try {
            mods.putModifierValue(FilterUtilities.NoMatchForNoValue, ConfigurationProviderFactory.getConfig().getBoolean("listtext.search.noMatchForNoValue"));
            mods.putModifierValue(FilterModifiers.SemanticPNMatchingRequested, ConfigurationProviderFactory.getConfig().getBoolean("listtext.search.semanticPNMatchingEnabledByDefault"));
        } catch (Exception e) {
            log.error("Initializing default filter modifiers failed!", e);
        }
        return mods;
    }

    /**
     * An entry is saved if any of its simple entries has at least one non-empty search string. A
     * simple entry with no search strings also counts when its type code is "today" or
     * "previous_scheduled_date", compared case-insensitively. For example, strings {"", null} do
     * not save the entry, while {"", "X"} does.
     */
    private boolean shouldSaveEntry(IAdvancedFilterEntry entry) {
        if (entry != null) {
            List<ISimpleFilterEntry> entries = entry.getEntries();

            if (entries != null && !entries.isEmpty()) {
                for (ISimpleFilterEntry sfe : entries) {
                    String[] searchStrings = sfe.getSearchStrings();

                    if (searchStrings == null && (sfe.getType().getCode().equalsIgnoreCase("today") || sfe.getType().getCode().equalsIgnoreCase("previous_scheduled_date"))) {
                        return true;
                    } else if (searchStrings != null) {
                        if (searchStrings.length > 0) {
                            for (String s : searchStrings) {
                                if (s != null && s.length() > 0) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return false;
    }

    private boolean entriesModified() {
        if (searchEntries != null) {
            for (IAdvancedFilterEntry entry : searchEntries) {
                if (entry.isModified()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Each listener first gets the generic searchEntriesChanged, and then entryAdded if it is an
     * IAdvancedFilterListener.
     */
    private void fireSearchEntryAdded(IAdvancedFilterEntry entry) {

        for (IFilterListener l : listener) {
            l.searchEntriesChanged(this);
            if (l instanceof IAdvancedFilterListener) {
                ((IAdvancedFilterListener) l).entryAdded(this, entry);
            }
        }
    }

    private void fireSearchEntryRemoved(IAdvancedFilterEntry entry) {

        for (IFilterListener l : listener) {
            l.searchEntriesChanged(this);
            if (l instanceof IAdvancedFilterListener) {
                ((IAdvancedFilterListener) l).entryRemoved(this, entry);
            }
        }
    }

    private void fireAllSearchEntriesRemoved() {

        // Clearing sends only allSearchEntriesRemoved, without searchEntriesChanged.
        for (IFilterListener l : listener) {
            l.allSearchEntriesRemoved(this);
        }
    }

    /**
     * Saves the filter to the given config provider.
     *
     * @param cp the configuration provider to save to.
     */
    private void saveXML(IConfigurationProvider cp) throws IOException {
        try {
            // Stored under the same key that init checks to choose the XML format.
            ConfigUtilities.saveToConfigAsXML_UTF16(cp, "advancedFilterXML", toXML());

            // Cleared only after a successful store.
            modified = false;

        } catch (Exception e) {
            throw (IOException) new IOException(e.getMessage()).initCause(e);
        }
    }

    private static String escapeXmlAttribute(String value) {
        if (value == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added by the later replacements are not
        // escaped again. For example, a"b& becomes a&quot;b&amp;.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Returns null when the attribute is absent, so callers can apply their defaults.
     */
    private String getAttribute(NamedNodeMap node, String attribute) {
        Node subnode = node.getNamedItem(attribute);
        if (subnode == null) {
            return null;
        }
        return subnode.getNodeValue();
    }

    /**
     * Accepts a whole Document or the filter element itself. The filter_name attribute is
     * required. A negative or missing cut level falls back to the old filter_minimum_level, which
     * only sets the cut level when it equals Patient's number. Otherwise the current cut and
     * expand levels stay as they are. Entries are rebuilt from the child nodes, with each node's
     * type attribute choosing the provider through AdvancedEntryRegistry.
     */
    public void initXML(Node node) throws Exception {

        Node actualNode;

        // Check whether node is Document or Node
        if (node instanceof Document) {
            actualNode = ((Document) node).getDocumentElement();
        } else {
            actualNode = node;
        }

        NamedNodeMap attribMap = actualNode.getAttributes();

        String filterName = attribMap.getNamedItem("filter_name").getNodeValue();
        String expandlevelS = getAttribute(attribMap, "expand_level");
        String cutlevelS = getAttribute(attribMap, "cut_level");
        String semanticPNMatchingRequested = getAttribute(attribMap, "semantic-PN-matching-requested");

        int cutLevelId = cutlevelS == null ? -1 : Integer.parseInt(cutlevelS);
        int expandLevelId = expandlevelS == null ? -1 : Integer.parseInt(expandlevelS);

        if (cutLevelId >= 0) {
            setCutLevel(Level.get(cutLevelId));
        } else {
            // Backward compatibility to filter_minimum_level
            String minLevel = getAttribute(attribMap, "filter_minimum_level");
            int minLevelId = minLevel == null ? -1 : Integer.parseInt(minLevel);
            if (minLevelId == Level.Patient.getLevel()) {
                setCutLevel(Level.Patient);
            }
        }

        if (expandLevelId >= 0) {
            setExpandLevel(Level.get(expandLevelId));
        }

        // Sets the modified flag, which is cleared at the end.
        setFilterName(filterName);

        if (semanticPNMatchingRequested != null) {
            putModifierValue(FilterModifiers.SemanticPNMatchingRequested, Boolean.valueOf(semanticPNMatchingRequested));
        }

        // Existing entries are removed, with listeners notified, before the stored ones are added.
        removeAllEntries();

        NodeList entryNodes = actualNode.getChildNodes();
        if (entryNodes != null) {
            for (int i = 0; i < entryNodes.getLength(); i++) {
                try {
                    Node entryNode = entryNodes.item(i);

                    String ntype = entryNode.getAttributes().getNamedItem("type").getNodeValue();
                    IAdvancedFilterEntry afe = AdvancedEntryRegistry.getInstance().getNewEntry(ntype);
                    afe.initFromXML(entryNode);
                    // addEntry ignores an entry equal to one already added.
                    addEntry(afe);
                } catch (Exception e) {
                    log.error("Reading/Creating filter entry failed. Skipped!", e);
                }
            }
        }

        modified = false;
    }

    private void initXML(IConfigurationProvider cp) throws IOException {
        try {
            initXML(ConfigUtilities.loadXMLFromConfig_UTF16(cp, "advancedFilterXML"));

        } catch (Exception e) {
            log.error(null, e);
            IOException ioE = (IOException) new IOException(e.getMessage()).initCause(e);
            throw ioE;
        }
    }

    @Deprecated
    private void initLegacy(IConfigurationProvider provider) throws IOException {
        if (provider == null) {
            throw new IOException("Configuration Provider is null!");
        }

        try {
            String filterName = provider.getString("filter_name");
            List<IAdvancedFilterEntry> entries = new ArrayList<IAdvancedFilterEntry>();

            IConfigurationList list = provider.getList("filter_entries");

            for (IConfigurationProvider prov : list) {
                String code = prov.getString("type");

                IAdvancedFilterEntry afe = AdvancedEntryRegistry.getInstance().getNewEntry(code);
                afe.init(prov);

                entries.add(afe);
            }

            this.setFilterName(filterName);

            removeAllEntries();

            for (IAdvancedFilterEntry sfe : entries) {
                addEntry(sfe);
            }

            modified = false;

        } catch (Exception e) {
            log.error(null, e);
            IOException ioE = (IOException) new IOException(e.getMessage()).initCause(e);
            throw ioE;
        }
    }

    @Override
    public String toString() {
        // Gives the class name, the quoted filter name and the entry list, for logging.
        StringBuilder result = new StringBuilder();
        result.append(this.getClass().getSimpleName());
        result.append(" '");
        result.append(this.name);
        result.append("': ");
        result.append(this.searchEntries);
        return result.toString();
    }

}
