/*
 * Shows the keywords of a GenericSimpleListXMLKeywordProvider in a searchable list, registered
 * under the UI type SIMPLE_XML.
 */
package com.renvorio.pacs.impaxee.tce.keyword;

import com.renvorio.pacs.data.export.tce.keyword.GenericSimpleListXMLKeywordProvider;
import com.renvorio.pacs.data.export.tce.keyword.IKeyword;
import com.renvorio.pacs.data.export.tce.keyword.IKeywordProvider;

import javax.swing.JComponent;

public class GenericSimpleListXMLKeywordProviderUI implements IKeywordProviderUI {

	private static final class UI implements IKeywordUI {

		private SearchableKeywordListPanel panel;

		/**
		 * The provider must be a GenericSimpleListXMLKeywordProvider or the cast throws. Each
		 * getUI call gets its own panel over that provider's keywords.
		 */
		public UI(IKeywordProvider provider) {

			panel = new SearchableKeywordListPanel(((GenericSimpleListXMLKeywordProvider) provider).getKeywords());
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
	};

	public GenericSimpleListXMLKeywordProviderUI() {

	}

	@Override
	public String getUIType() {
		return "SIMPLE_XML";
	}

	@Override
	public IKeywordUI getUI(IKeywordProvider provider) {
		return new UI(provider);
	}
}
