/*
 * Offers keyword selection from the fixed list of Pathology values, registered under the UI type
 * MIRCPathology.
 */
package com.renvorio.pacs.impaxee.tce.keyword;

import com.renvorio.pacs.data.export.tce.keyword.IKeyword;
import com.renvorio.pacs.data.export.tce.keyword.IKeywordProvider;
import com.renvorio.pacs.data.export.tce.pathology.Pathology;

import java.util.Arrays;

import javax.swing.JComponent;

public class PathologyProviderUI implements IKeywordProviderUI {

	public PathologyProviderUI() {
	}

	@Override
	public String getUIType() {
		return "MIRCPathology";
	}

	@Override
	public IKeywordUI getUI(IKeywordProvider provider) {

		return new UI();
	}
	
	private static class UI implements IKeywordUI {
		
		private SearchableKeywordListPanel panel;

		public UI() {

			panel = new SearchableKeywordListPanel(Arrays.asList(Pathology.values()));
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
