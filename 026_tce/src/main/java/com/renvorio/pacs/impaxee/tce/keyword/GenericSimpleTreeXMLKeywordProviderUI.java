/*
 * Shows the keyword tree of a GenericSimpleTreeXMLKeywordProvider in a searchable tree panel,
 * registered under the UI type XML_TREE.
 */
package com.renvorio.pacs.impaxee.tce.keyword;

import com.renvorio.pacs.data.export.tce.keyword.GenericKeyword;
import com.renvorio.pacs.data.export.tce.keyword.GenericSimpleTreeXMLKeywordProvider;
import com.renvorio.pacs.data.export.tce.keyword.IKeyword;
import com.renvorio.pacs.data.export.tce.keyword.IKeywordProvider;

import javax.swing.JComponent;

public class GenericSimpleTreeXMLKeywordProviderUI implements
		IKeywordProviderUI {

	private static final class UI implements IKeywordUI {

		private SearchableKeywordTreePanel panel;

		/**
		 * The provider must be a GenericSimpleTreeXMLKeywordProvider, and the panel is built from
		 * its root node.
		 */
		public UI(IKeywordProvider provider) {

			panel = new SearchableKeywordTreePanel(((GenericSimpleTreeXMLKeywordProvider) provider).getRoot());
		}

		@Override
		public JComponent getRootComponent() {
			return panel;
		}

		@Override
		public IKeyword getSelectedKeyword() {
			return panel.getSelectedKeyword();
		}

		/**
		 * Only a GenericKeyword or null can be selected; any other IKeyword type makes the cast
		 * throw.
		 */
		@Override
		public void setSelectedKeyword(IKeyword keyword) {
			panel.setSelectedKeyword((GenericKeyword) keyword);
		}
	};

	public GenericSimpleTreeXMLKeywordProviderUI() {
	}

	@Override
	public String getUIType() {
		return "XML_TREE";
	}

	@Override
	public IKeywordUI getUI(IKeywordProvider provider) {
		return new UI(provider);
	}

}
