/*
 * A keyword selection UI: its Swing root component and its selected keyword.
 */
package com.renvorio.pacs.impaxee.tce.keyword;

import com.renvorio.pacs.data.export.tce.keyword.IKeyword;

import javax.swing.JComponent;

public interface IKeywordUI {

	public JComponent getRootComponent();

	public IKeyword getSelectedKeyword();

	public void setSelectedKeyword(IKeyword keyword);
}
