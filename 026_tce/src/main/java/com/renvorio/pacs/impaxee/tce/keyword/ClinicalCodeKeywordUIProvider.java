/*
 * Adapts a clinical-code scheme UI to the keyword UI contract. getUI unwraps the clinical code
 * provider, and the UI translates between selected codes and keywords in both directions.
 */
package com.renvorio.pacs.impaxee.tce.keyword;

import com.renvorio.pacs.data.export.tce.keyword.ClinicalCodeProviderAdapter;
import com.renvorio.pacs.data.export.tce.keyword.IKeyword;
import com.renvorio.pacs.data.export.tce.keyword.IKeywordProvider;
import com.renvorio.pacs.data.export.tce.keyword.KeywordClinicalCodeAdapter;
import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.listtext.clinicalcode.IClinicalCode;
import com.renvorio.pacs.listtext.clinicalcode.IClinicalCodeNode;
import com.renvorio.pacs.listtext.clinicalcode.IClinicalCodeProvider;
import com.renvorio.pacs.listtext.clinicalcode.IClinicalCodeSchemeUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

public class ClinicalCodeKeywordUIProvider implements IKeywordProviderUI {

	private static final class UI implements IKeywordUI {

		private IClinicalCodeSchemeUI ui;
		
		public UI(IClinicalCodeProvider prov) {
		
			ui = prov.createCodeSchemeUI(prov.createCodeScheme());
		}
		
		@Override
		public JComponent getRootComponent() {
			// The scheme UI's AWT root component is cast, so it must be a Swing JComponent.
			return (JComponent)ui.getAWTRootComponent();
		}

		@Override
		public IKeyword getSelectedKeyword() {
			// Only the first selected code becomes the keyword. No selection gives null.
			List<IClinicalCode> clincodes = ui.getSelectedCodes();
			if (clincodes == null || clincodes.isEmpty()) return null;
			return new KeywordClinicalCodeAdapter(clincodes.get(0));
		}

		@Override
		public void setSelectedKeyword(IKeyword keyword) {
			// Looks up the keyword by its DICOM code when it has one, else by its text. A null
			// keyword or no matching node clears the selection.
			IClinicalCode selCode = null;
			if (keyword != null) {
				IClinicalCodeNode node = null;
				Code dicomCode = keyword.getDicomCode();
				if (dicomCode != null) {
					node = ui.getCodeScheme().findNodeForCode(dicomCode);
				}
				else {
					node = ui.getCodeScheme().findNodeForCode(keyword.getText());
				}
				if (node != null) selCode = node.getCode();
			}
			if (selCode == null) ui.setSelectedCodes(new ArrayList<IClinicalCode>(0));
			else ui.setSelectedCodes(Collections.singletonList(selCode));
		}
	}

	public ClinicalCodeKeywordUIProvider() {
	}

	@Override
	public String getUIType() {
		return "ClinicalCodes";
	}

	@Override
	public IKeywordUI getUI(IKeywordProvider provider) {
		return new UI(((ClinicalCodeProviderAdapter)provider).getClinicalCodeProvider());
	}
}
