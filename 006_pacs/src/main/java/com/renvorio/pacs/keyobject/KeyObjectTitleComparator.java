package com.renvorio.pacs.keyobject;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders key object titles by their order value; null titles sort last.
 */
public class KeyObjectTitleComparator implements Comparator<KeyObjectTitle>, Serializable{
	private static final long serialVersionUID = -5404767165122219143L;
	private final String defaultTitleCode;

    /**
     * Orders titles by their order value.
     */
    public KeyObjectTitleComparator() {
        this(null);
    }

    /**
     * Orders titles by their order value, except the title with the
     * specified code, which always comes first.
     */
    public KeyObjectTitleComparator(String defaultTitleCode) {
        this.defaultTitleCode = defaultTitleCode;
    }

    @Override
    public int compare(KeyObjectTitle o1, KeyObjectTitle o2) {

        // Null sorts after non-null; two nulls give 1 both ways, so that case is not symmetric.
        if (o1 == null || o2 == null) {
            return o1 == null ? 1 : -1;
        }

        if (defaultTitleCode != null) {
            // The default title comes first; both titles need a non-null code here.
            if (o1.getCode().equals(defaultTitleCode)) {
                return -1;
            } else if (o2.getCode().equals(defaultTitleCode)) {
                return 1;
            }
        }

        // Subtracting the orders can overflow for far-apart values; for example, MIN_VALUE minus 1
        // wraps to a positive result.
        return o1.getOrder() - o2.getOrder();
    }


}
