/*
 * Builds keyword providers from small XML strings through createInstance. Flat files give a list
 * provider and nested files a tree provider. The tests check lookup by text and by code, the
 * rejection of files that are not keyword dictionaries, and the ACR clinical-code adapter. They
 * also check TeachingFileUtilities.convert, which turns a stored Code or string into a provider
 * keyword or a plain keyword.
 */
package com.renvorio.pacs.data.export.tce.keyword;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.data.export.tce.TeachingFileUtilities;
import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.listtext.clinicalcode.acr.ACRClinicalCodeProvider;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Keyword dictionaries of the teaching files: XML coding-system files, the ACR clinical codes,
 * and the mapping of stored values to keywords.
 */
class KeywordProviderTest {

	/**
	 * Feeds the XML as UTF-8 bytes, the way a file would arrive.
	 */
	private static InputStream xml(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void flatXmlFileGivesAListProvider() throws Exception {
		// No keyword has children, so a list provider is expected. One keyword carries a scheme
		// and code value and the other has only text; with these keywords the provider reports
		// DICOM code support.
		GenericXMLKeywordProvider provider = GenericXMLKeywordProvider.createInstance(xml(
				"<keywords id='findings' name='Findings'>"
						+ "<keyword id='1' text='Nodule' codingSchemeDesignator='SRT' codeValue='M-03010'/>"
						+ "<keyword id='2' text='Effusion'/>"
						+ "</keywords>"));

		assertTrue(provider instanceof GenericSimpleListXMLKeywordProvider);
		assertEquals("findings", provider.getId());
		assertEquals("Findings", provider.getName());
		assertEquals("SIMPLE_XML", provider.getType());
		assertTrue(provider.supportsDicomCodes());
		List<GenericKeyword> keywords = ((GenericSimpleListXMLKeywordProvider) provider).getKeywords();
		assertEquals(2, keywords.size());
		// The code's meaning is taken from the keyword's text attribute.
		assertEquals("Nodule", keywords.get(0).getDicomCode().getCodeMeaning());

		assertSame(keywords.get(1), provider.findKeyword("Effusion"));
		// A code lookup matches on designator and code value only: "other meaning" still finds
		// Nodule, while designator 99X with the same value finds nothing.
		assertSame(keywords.get(0), provider.findKeyword(new Code("SRT", "M-03010", "other meaning")));
		assertNull(provider.findKeyword(new Code("99X", "M-03010", "Nodule")));
		assertNull(provider.findKeyword("Mass"));
	}

	@Test
	void nestedXmlFileGivesATreeProvider() throws Exception {
		// Keywords nested inside a keyword make a tree provider. There is no name attribute, so
		// the name is expected to fall back to the id "organs".
		GenericXMLKeywordProvider provider = GenericXMLKeywordProvider.createInstance(xml(
				"<keywords id='organs'>"
						+ "<keyword id='chest' text='Chest'><keyword id='lung' text='Lung'/><keyword id='heart' text='Heart'/></keyword>"
						+ "<keyword id='abdomen' text='Abdomen'/>"
						+ "</keywords>"));

		assertTrue(provider instanceof GenericSimpleTreeXMLKeywordProvider);
		assertEquals("organs", provider.getName());
		assertEquals("XML_TREE", provider.getType());
		assertFalse(provider.supportsDicomCodes());
		GenericKeywordNode root = ((GenericSimpleTreeXMLKeywordProvider) provider).getRoot();
		// The root holds no keyword. toList counts the root as well: root, Chest, Lung, Heart and
		// Abdomen make 5.
		assertNull(root.getKeyword());
		assertEquals(5, root.toList().size());

		// Children keep document order, so child 0 of child 0 is Chest, then Lung.
		GenericKeywordNode lung = root.getChildAt(0).getChildAt(0);
		assertEquals("lung", lung.getKeyword().getValueId());
		List<GenericKeywordNode> path = lung.getPath();
		// The path runs root, Chest, Lung, which is 3 nodes, and the tree path has the same count.
		assertEquals(3, path.size());
		assertSame(root, path.get(0));
		assertEquals(3, lung.getTreePath().getPathCount());
		assertSame(lung.getKeyword(), provider.findKeyword("Lung"));
	}

	@Test
	void filesThatAreNoKeywordDictionaryAreRefused() {
		// The cases are a root that is not keywords, keywords without an id, and a keyword without
		// id or text. Each is expected to fail with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> GenericXMLKeywordProvider.createInstance(xml("<codes id='x'/>")));
		assertThrows(IllegalArgumentException.class, () -> GenericXMLKeywordProvider.createInstance(xml("<keywords/>")));
		assertThrows(IllegalArgumentException.class,
				() -> GenericXMLKeywordProvider.createInstance(xml("<keywords id='x'><keyword/></keywords>")));
		// A DOCTYPE declaring an external entity must make createInstance fail; any Exception type
		// is accepted here.
		assertThrows(Exception.class, () -> GenericXMLKeywordProvider.createInstance(
				xml("<!DOCTYPE keywords [<!ENTITY e SYSTEM 'file:///etc/passwd'>]><keywords id='x'>&e;</keywords>")));
	}

	@Test
	void acrClinicalCodesServeAsKeywords() {
		ClinicalCodeProviderAdapter provider = new ClinicalCodeProviderAdapter(new ACRClinicalCodeProvider());

		assertEquals("ACR", provider.getId());
		assertEquals("ClinicalCodes", provider.getType());
		// A code lookup with a null meaning returns a keyword whose meaning and text come from the
		// provider. toString renders as text followed by the code value in parentheses.
		IKeyword keyword = provider.findKeyword(new Code("ACR", "134", null));
		assertEquals("Temporal lobe", keyword.getText());
		assertEquals(new Code("ACR", "134", "Temporal lobe"), keyword.getDicomCode());
		assertEquals("Temporal lobe (134)", keyword.toString());
		// A plain string lookup matches the code value "134", not the text; a string that is no
		// code gives null.
		assertEquals(keyword, provider.findKeyword("134"));
		assertNull(provider.findKeyword("no code"));
	}

	@Test
	void storedValuesBecomeProviderKeywordsOrPlainKeywords() throws Exception {
		ClinicalCodeProviderAdapter acr = new ClinicalCodeProviderAdapter(new ACRClinicalCodeProvider());

		// A code the ACR provider knows becomes its adapter keyword.
		IKeyword known = TeachingFileUtilities.convert(new Code("ACR", "0", "Breast"), IKeyword.class, acr);
		assertTrue(known instanceof KeywordClinicalCodeAdapter);

		// A code from another scheme stays a plain code keyword, with its meaning as the text.
		IKeyword unknownCode = TeachingFileUtilities.convert(new Code("LN", "1", "Other"), IKeyword.class, acr);
		assertEquals(Keyword.createCode(new Code("LN", "1", "Other")), unknownCode);
		assertEquals("Other", unknownCode.getText());

		// A string with no provider becomes a text keyword that carries no DICOM code.
		IKeyword text = TeachingFileUtilities.convert("free text", IKeyword.class, null);
		assertEquals(Keyword.createText("free text"), text);
		assertNull(text.getDicomCode());
	}
}
