/*
 * Plug-in contract that builds keyword selection UIs, registered at extension point EXT_PT and
 * keyed by getUIType.
 */
package com.renvorio.pacs.impaxee.tce.keyword;

import com.renvorio.pacs.data.export.tce.keyword.IKeywordProvider;

public interface IKeywordProviderUI {

	public static final String EXT_PT = "com.renvorio.pacs.impaxee.tce.KeywordUIProvider";

	public String getUIType();

	public IKeywordUI getUI(IKeywordProvider provider);
}
