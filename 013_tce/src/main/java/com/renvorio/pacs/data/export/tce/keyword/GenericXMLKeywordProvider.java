package com.renvorio.pacs.data.export.tce.keyword;

import com.renvorio.pacs.data.shared.code.Code;

import java.io.InputStream;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A keyword dictionary read from an XML coding-system file:
 * 
 * <pre>
 * &lt;keywords id="..." name="..."&gt;
 *   &lt;keyword id="..." text="..." codingSchemeDesignator="..." codeValue="..." codeMeaning="..."&gt;
 *     &lt;keyword .../&gt;
 *   &lt;/keyword&gt;
 * &lt;/keywords&gt;
 * </pre>
 * 
 * The code attributes are optional; a keyword without <code>text</code> takes the code meaning.
 * A file whose keywords contain keywords gives a {@link GenericSimpleTreeXMLKeywordProvider},
 * otherwise a {@link GenericSimpleListXMLKeywordProvider}.
 */
public abstract class GenericXMLKeywordProvider implements IKeywordProvider {

	static final String ROOT_ELEMENT = "keywords"; //$NON-NLS-1$
	static final String KEYWORD_ELEMENT = "keyword"; //$NON-NLS-1$

	private final String id;
	private final String name;

	protected GenericXMLKeywordProvider(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Reads a keyword dictionary.
	 * 
	 * @param in
	 *            the XML file, closed by this method
	 * @return the provider of the file's keywords
	 * @throws Exception
	 *             if the file cannot be read or is no keyword dictionary
	 */
	public static GenericXMLKeywordProvider createInstance(InputStream in) throws Exception {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// No external entities or DTDs are processed; a file with a DOCTYPE fails to parse.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			doc = builder.parse(in);
		}
		finally {
			// Closed even when parsing fails.
			in.close();
		}
		Element root = doc.getDocumentElement();
		// The root must be <keywords> with a non-empty id.
		if (!ROOT_ELEMENT.equals(root.getTagName()) || root.getAttribute("id").isEmpty()) { //$NON-NLS-1$
			throw new IllegalArgumentException("No keyword dictionary: <" + root.getTagName() + ">"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		GenericKeywordNode rootNode = new GenericKeywordNode();
		boolean nested = readKeywords(root, rootNode);
		// A missing name falls back to the id; a present but empty name stays empty.
		String name = root.hasAttribute("name") ? root.getAttribute("name") : root.getAttribute("id"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Keywords inside keywords at any depth make a tree provider; otherwise a flat list.
		if (nested) {
			return new GenericSimpleTreeXMLKeywordProvider(root.getAttribute("id"), name, rootNode); //$NON-NLS-1$
		}
		return new GenericSimpleListXMLKeywordProvider(root.getAttribute("id"), name, rootNode); //$NON-NLS-1$
	}

	/**
	 * Adds the keyword child elements of the element as child nodes of the node.
	 * 
	 * @return true if a keyword contains keywords
	 */
	private static boolean readKeywords(Element element, GenericKeywordNode node) {
		boolean nested = false;
		// Only keyword elements that are direct children are read; keywords inside other elements
		// are ignored.
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && KEYWORD_ELEMENT.equals(((Element) n).getTagName())) {
				Element e = (Element) n;
				GenericKeywordNode child = new GenericKeywordNode(createKeyword(e));
				node.addChildren(child);
				// Recursion always runs, so the whole subtree is built even when nested is already
				// true.
				if (readKeywords(e, child)) {
					nested = true;
				}
				if (child.getChildCount() > 0) {
					nested = true;
				}
			}
		}
		return nested;
	}

	private static GenericKeyword createKeyword(Element e) {
		Code code = null;
		// A code exists only with a non-empty codeValue. A missing designator becomes an empty
		// string, and a missing meaning falls back to the text attribute.
		if (!e.getAttribute("codeValue").isEmpty()) { //$NON-NLS-1$
			code = new Code(e.getAttribute("codingSchemeDesignator"), e.getAttribute("codeValue"), //$NON-NLS-1$ //$NON-NLS-2$
					e.hasAttribute("codeMeaning") ? e.getAttribute("codeMeaning") : e.getAttribute("text")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		// Text is the attribute, else the code meaning, else null.
		String text = e.hasAttribute("text") ? e.getAttribute("text") : (code != null ? code.getCodeMeaning() : null); //$NON-NLS-1$ //$NON-NLS-2$
		// Without an id, the id is designator:value, e.g. "99X" and "123" give "99X:123", and
		// without a code it is the text.
		String valueId = e.hasAttribute("id") ? e.getAttribute("id") //$NON-NLS-1$ //$NON-NLS-2$
				: (code != null ? code.getCodingSchemeDesignator() + ":" + code.getCodeValue() : text); //$NON-NLS-1$
		// Null only when there is no id, no code and no text; an empty id attribute is accepted.
		if (valueId == null) {
			throw new IllegalArgumentException("Keyword without id, text and code"); //$NON-NLS-1$
		}
		return new GenericKeyword(valueId, text, code);
	}

	/**
	 * @return all keywords of the dictionary, parents before their children
	 */
	protected abstract List<GenericKeyword> getAllKeywords();

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean supportsDicomCodes() {
		// Scans all keywords on every call.
		for (GenericKeyword k : getAllKeywords()) {
			if (k.getDicomCode() != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IKeyword findKeyword(Code dicomCode) {
		if (dicomCode != null) {
			for (GenericKeyword k : getAllKeywords()) {
				Code c = k.getDicomCode();
				// The first match in parent-before-child order wins; the code meaning is not
				// compared.
				if (c != null && c.getCodeValue().equals(dicomCode.getCodeValue())
						&& c.getCodingSchemeDesignator().equals(dicomCode.getCodingSchemeDesignator())) {
					return k;
				}
			}
		}
		return null;
	}

	@Override
	public IKeyword findKeyword(String text) {
		if (text != null) {
			for (GenericKeyword k : getAllKeywords()) {
				// Exact, case-sensitive match; the first keyword with the text wins.
				if (text.equals(k.getText())) {
					return k;
				}
			}
		}
		return null;
	}
}
