package com.renvorio.pacs.impaxee.sortorders.model.xml;

import com.renvorio.pacs.base.swing.lists.models.GenericDataMutableListModel;
import com.renvorio.pacs.base.swing.twolists.IMutableListModel;
import com.renvorio.pacs.impaxee.model.xml.shared.AbstractNamedXMLElement;
import com.renvorio.pacs.logging.ALogger;

import java.text.Collator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Sort order that maps an input string to the index of the first entry matching it, case
 * insensitive, with "*" and "?" as wildcards; orders compare and are equal by name under a
 * primary-strength collator.
 */
public class CustomSortOrder extends AbstractNamedXMLElement implements Comparable<CustomSortOrder>
{

    private static final ALogger log = ALogger.getLogger(CustomSortOrder.class);

    private List<CustomSortOrderListEntry> customSortOrderListEntries = new ArrayList<>();

    /**
     * Reference Tag.
     *
     * @see Tag
     */
    private Integer referenceTag;

    /**
     * Map with the Index of the String.
     * To lookup the index of the value use the lookupIndex-function.
     */
    private Map<String, Integer> orderMap = new LinkedHashMap<>();

    /**
     * Compiled map with the Index of the String.
     * To lookup the index of the value use the lookupIndex-function.
     */
    private Map<Pattern, Integer> compiledOrderMap;

    /**
     * ListModel for the ListEntries.
     * Changes made through it rebuild the lookup Map.
     */
    private IMutableListModel<CustomSortOrderListEntry> listModel;

    private boolean isPatternCompiled = false;

    /**
     * Collator for the names of the custom sort orders.
     */
    private static Collator collator = java.text.Collator.getInstance();
    static
    {
        // Primary strength ignores case and accents, so "Chest" and "chest" compare as equal.
        collator.setStrength(java.text.Collator.PRIMARY);
    }

    public Integer getReferenceTag()
    {
        return this.referenceTag;
    }

    public void setReferenceTag(Integer referenceTag)
    {
        this.referenceTag = referenceTag;
    }

    public CustomSortOrderListEntry getCustomSortOrderListEntry(int index)
    {
        if (index < 0 || index >= this.customSortOrderListEntries.size())
        {
            return null;
        }
        return this.customSortOrderListEntries.get(index);
    }

    /**
     * Adds the given {@code customSortOrderListEntriesEntry} to the List and to the lookup Map.
     *
     * @param customSortOrderListEntriesEntry
     */
    public void addCustomSortOrderListEntry(CustomSortOrderListEntry customSortOrderListEntriesEntry)
    {
        if (customSortOrderListEntriesEntry == null || customSortOrderListEntriesEntry.getValue() == null)
        {
            return;
        }

        this.customSortOrderListEntries.add(customSortOrderListEntriesEntry);
        // The index is the map size before insertion, so entries get 0, 1, 2, ... A duplicate
        // value (after upper-casing) keeps the earlier position in iteration but takes the new
        // index, while the list still grows.
        this.orderMap.put(customSortOrderListEntriesEntry.getValue().toUpperCase(Locale.getDefault()), this.orderMap.size());
    }

    /**
     * Not using compiled patterns for non-regex strings speeds up the lookup drastically!
     *
     * @param s
     * @return
     */
    public Integer lookupIndex(String s)
    {
        if (s == null)
        {
            return null;
        }

        // Map with Strings are always uppercase.
        // We want a case insensitive comparison
        s = s.toUpperCase(Locale.getDefault());

        // first: use absolute matching (including "*" and "?" that are just additional characters here)
        Integer ret = this.orderMap.get(s);
        if (ret == null)
        {
            // if absolute matching didn't find a match take slower way to find a matching regex
            ensurePatternCompiled();

            // Patterns are tried in insertion order, so an earlier wildcard entry wins over a
            // later one; e.g. "CT*" at 0 beats "CT?" at 1 for "CTA".
            for (Map.Entry<Pattern, Integer> e : this.compiledOrderMap.entrySet())
            {
                if (e.getKey()
                        .matcher(s)
                        .matches())
                {
                    ret = e.getValue();
                    break;
                }
            }
            if (ret == null)
            {
                log.trace("Custom sort order found not matching entry:" + s);
            }
            return ret;
        }
        else
        {
            return ret;
        }
    }

    /**
     * Ensures that the regex-Map for a faster lookup is compiled.
     * The order-Strings use "*" and "?" as wildcards, which are translated to regular expressions here.
     */
    private void ensurePatternCompiled()
    {
        if (!this.isPatternCompiled)
        {
            long millis = 0L;
            if (log.isDebugEnabled())
            {
                millis = System.currentTimeMillis();
            }
            this.compiledOrderMap = new LinkedHashMap<>();

            for (Map.Entry<String, Integer> s : this.orderMap.entrySet())
            {
                if (s.getKey() == null)
                {
                    continue;
                }
                // Only "*" becomes ".*" and "?" becomes "."; all other characters of a value match
                // literally.
                String regex = Pattern.quote(s.getKey()
                        .toUpperCase(Locale.getDefault()))
                        .replace("*", "\\E.*\\Q");
                regex = regex.replace("?", "\\E.\\Q");

                this.compiledOrderMap.put(Pattern.compile(regex), s.getValue());
            }
            this.isPatternCompiled = true;
            if (log.isDebugEnabled())
            {
                log.debug("Compiling custom order " + this.name + " took " + (System.currentTimeMillis() - millis) + "ms");
            }
        }
    }

    @Override
    public int compareTo(CustomSortOrder o)
    {
        if (o != null)
        {
            return collator.compare(this.name, o.name);
        }
        else
        {
            return 1;
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof CustomSortOrder)
        {
            return collator.compare(this.name, ((CustomSortOrder) obj).name) == 0;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // The hash uses the exact name while equals ignores case, so two equal orders whose names
        // differ only in case can have different hashes.
        return this.name.hashCode();
    }

    public IMutableListModel<CustomSortOrderListEntry> customSortOrderListEntriesListModel()
    {
        if (this.listModel == null)
        {
            // The model wraps the same list, so edits through it change the entries directly and
            // the listener below keeps the map in step.
            this.listModel = new GenericDataMutableListModel<>(this.customSortOrderListEntries);

            this.listModel.addListDataListener(new ListDataListener() {

                @Override
                public void contentsChanged(ListDataEvent e)
                {
                    rebuildMap();
                }

                @Override
                public void intervalAdded(ListDataEvent e)
                {
                    rebuildMap();
                }

                @Override
                public void intervalRemoved(ListDataEvent e)
                {
                    rebuildMap();
                }
            });
        }

        return this.listModel;
    }

    private void rebuildMap()
    {
        this.orderMap.clear();
        for (CustomSortOrderListEntry value : this.customSortOrderListEntries)
        {
            String entryValue = value.getValue();
            // A null value is stored under the null key and still takes an index.
            this.orderMap.put(entryValue != null ? entryValue.toUpperCase(Locale.getDefault()) : null, this.orderMap.size());
        }
        // Marks the patterns as stale so the next wildcard lookup compiles them again from the
        // rebuilt map.
        this.isPatternCompiled = false;
    }

}
