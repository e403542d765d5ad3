/*
 * Supplies key object titles, either as a whole set or looked up by code, optionally within a
 * scheme.
 */
package com.renvorio.pacs.keyobject;

import java.util.Set;

public interface IKeyObjectTitleProvider {

    Set<KeyObjectTitle> getTitles();

    KeyObjectTitle getTitleForCode(String schemeDesignator, String code);

    KeyObjectTitle getTitleForCode(String code);

}
