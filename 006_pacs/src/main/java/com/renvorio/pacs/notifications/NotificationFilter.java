/*
 * Looks up which operation a consumer should apply to a notification of a given category and
 * level. It reads configuration keys of the form notifications.consumer.category.level and falls
 * back to ever shorter category prefixes. Hits are kept in a shared, synchronized access-order
 * map. setOperationFor writes both that map and the configuration.
 */
package com.renvorio.pacs.notifications;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class NotificationFilter {

    private static final IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
    /**
     * Because the LinkedHashMap is access-ordered and removeEldestEntry fires above 100, adding a
     * 101st entry evicts the least recently used one.
     */
    private static final Map<String, String> cached = Collections.synchronizedMap(new LinkedHashMap<String, String>(16, 0.75f, true) {
        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() > 100;
        };
    });
    
    public static String getOperationFor(String consumer, String category, String level) {
        String key = "notifications." + consumer + "." + category;
        // 14 is the length of "notifications.", so termAt is where the consumer part ends and
        // prefix stripping stops. For example, consumer "ui" gives termAt 16, the length of
        // "notifications.ui".
        int termAt = 14 + consumer.length();
        
        String op = getOperationFor(key, termAt, "." + level);
        if (op == null) {
            cached.put(key + ".level", "");
        }
        
        return op;
    }
    
    private static String getOperationFor(String key, int termAt, String level) {
        String fullKey = key + level;
        String op = cached.get(fullKey);
        if (op != null) return op;
        
        if ( config.exists(fullKey)) op = config.getString(fullKey);

        if (op != null) {
            cached.put(fullKey, op);
            return op;
        }
        
        // Drops the last dotted segment and retries. With consumer ui, category a.b and level
        // WARN, the keys tried are notifications.ui.a.b.WARN, then notifications.ui.a.WARN, then
        // notifications.ui.WARN. Misses are not cached.
        key = key.substring(0, key.lastIndexOf('.'));
        if (key.length() >= termAt) op = getOperationFor(key, termAt, level);
        
        return op;
    }
    
    public static void setOperationFor(String consumer, String category, String level, String op) {
        // Writes the exact key; narrower categories still reach it through prefix fallback unless
        // they have their own entry.
        String fullKey = "notifications." + consumer + "." + category + "." + level;
        cached.put(fullKey, op);
        config.setString(fullKey, op);
    }

}
