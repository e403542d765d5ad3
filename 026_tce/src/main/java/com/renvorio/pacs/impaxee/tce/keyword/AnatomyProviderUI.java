/*
 * Offers keyword selection from the fixed list of Anatomy values, registered under the UI type
 * MIRCAnatomy.
 */
package com.renvorio.pacs.impaxee.tce.keyword;

import com.renvorio.pacs.data.export.tce.anatomy.Anatomy;
import com.renvorio.pacs.data.export.tce.keyword.IKeyword;
import com.renvorio.pacs.data.export.tce.keyword.IKeywordProvider;

import java.util.Arrays;

import javax.swing.JComponent;

public class AnatomyProviderUI implements IKeywordProviderUI {

	public AnatomyProviderUI() {
	}

	@Override
	public String getUIType() {
		return "MIRCAnatomy";
	}

	@Override
	public IKeywordUI getUI(IKeywordProvider provider) {

		return new UI();
	}

	private static class UI implements IKeywordUI {

		private SearchableKeywordListPanel panel;

		public UI() {

			panel = new SearchableKeywordListPanel(Arrays.asList(Anatomy.values()));
		}

		@Override
		public JComponent getRootComponent() {
			return panel;
		}

		@Override
		public IKeyword getSelectedKeyword() {
			return panel.getSelectedKeyword();
		}

		@Override
		public void setSelectedKeyword(IKeyword keyword) {

			panel.setSelectedKeyword(keyword);
		}
	}
}
