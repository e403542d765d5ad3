package com.renvorio.pacs.tools;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Hilfsmethoden für die Entwicklung von Quellcode, welche mit XML-Strukturen und deren Verarbeitung zu tun haben
 * </p>
 *
 */
public class XMLHelper {

	private static final java.util.regex.Pattern XPATH_QUERY_PATH_SEPARATOR = Pattern.SLASH;

	/**
	 * Plain list-backed NodeList; item() throws for an out-of-range index instead of returning
	 * null as live DOM lists do.
	 */
	public static class SimpleNodeList implements NodeList {

		List<Node> nodes = new ArrayList<Node>();

		@Override
		public Node item(int index) {
			return nodes.get(index);
		}

		@Override
		public int getLength() {
			return nodes.size();
		}

		public void addNode(Node node) {
			nodes.add(node);
		}

	}

	/**
	 * Ermittelt eine Menge von XML-Knoten eines XML-Elementes, welche mit dem entsprechenden XPath übereinstimmen
	 * (Achtung: Es wird nur ein minimaler Umfang von XPath unterstützt, nemlich nur eine geordnete Menge von 0 oder n
	 * Kindelementen) <br/>
	 * <b>Achtung:</b> der Querypfad darf kein Slash Prefix besitzen
	 *
	 * @param start
	 *            Start-Knoten, von dem aus nach Kinderknoten gesucht wird
	 * @param xPathQuery
	 *            XPath des gesuchten Pfads
	 */
	public static NodeList selectNodeList(Node start, String xPathQuery) {

		SimpleNodeList nodes = new SimpleNodeList();

		// A null start or query yields an empty list, never null, so callers can read getLength()
		// directly.
		if (start == null || xPathQuery == null) {
			return nodes;
		}

		// An empty query splits to one empty name that matches no element, so the result is empty
		// rather than start itself.
		String[] elements = XPATH_QUERY_PATH_SEPARATOR.split(xPathQuery);

		// Breadth-first walk: each path segment replaces the current set with all matching direct
		// children of every node in it, so for "a/b" every b under every a is kept in document
		// order.
		nodes.addNode(start);
		for (String childElement : elements) {
			SimpleNodeList currentNodes = nodes;
			nodes = new SimpleNodeList();
			int size = currentNodes.getLength();
			for (int i = 0; i < size; i++) {
				Node currentNode = currentNodes.item(i);
				// Only direct children are examined; deeper descendants are reached only through
				// further path segments.
				for (Node siblingNode = currentNode.getFirstChild(); siblingNode != null; siblingNode = siblingNode
						.getNextSibling()) {
					// Text, comment and other non-element children are skipped; names are compared
					// exactly, including any prefix.
					if (siblingNode.getNodeType() == Node.ELEMENT_NODE &&
							childElement.equals(siblingNode.getNodeName())) {
						nodes.addNode(siblingNode);
					}
				}
			}
		}

		return nodes;

	}

	/**
	 * Ermittelt einen Unterknoten, welcher mit dem entsprechenden XPath übereinstimmen
	 * (Achtung: Es wird nur ein minimaler Umfang von XPath unterstützt, nemlich nur eine geordnete Menge von 0 oder 1
	 * Kindelementen) <br/>
	 * <b>Achtung:</b> der Querypfad darf kein Slash Prefix besitzen
	 *
	 * @see XMLHelper#selectNodeList(Node, String)
	 */
	public static Node selectSingleNode(Node root, String xPathQuery) {
		NodeList nl = XMLHelper.selectNodeList(root, xPathQuery);
		// Returns the first match in document order, or null when nothing matches.
		if (nl.getLength() < 1)
			return null;
		return nl.item(0);
	}

	/**
	 * Ermittelt eine Menge von XML-Knoten eines XML-Elementes, welche mit dem entsprechenden XPath übereinstimmen
	 * (Achtung: Es wird nur ein minimaler Umfang von XPath unterstützt, nemlich nur eine geordnete Menge von 0 oder n
	 * Kindelementen) <br/>
	 * <b>Achtung:</b> der Querypfad darf kein Slash Prefix besitzen
	 *
	 * @see XMLHelper#selectNodeList(Node, String)
	 * @param start
	 *            Start-Knoten, von dem aus nach Kinderknoten gesucht wird
	 * @param xPathQueries
	 *            XPath des gesuchten Pfads
	 */
	public static NodeList selectNodeList(Node start, List<String> xPathQueries) {

		SimpleNodeList nodes = new SimpleNodeList();

		// Results of each query are appended in list order without removing duplicates, so a node
		// matched by two queries appears twice.
		for (String xPathQuery : xPathQueries) {

			NodeList nodesToAdd = selectNodeList(start, xPathQuery);
			for (int i = 0; i < nodesToAdd.getLength(); i++) {
				nodes.addNode(nodesToAdd.item(i));
			}
		}

		return nodes;
	}



	public static Element createOrReuse(Node parent, String name) {
		Element result;
		// Runs the path query twice when a match exists; the first match in document order is
		// reused.
		if (XMLHelper.hasElements(parent, name)) {
			result = (Element) XMLHelper.selectNodeList(parent, name).item(0);
		} else {
			// A new element is always appended as a direct child of parent, even when name
			// contains a slash separator.
			result = parent.getOwnerDocument().createElement(name);
			parent.appendChild(result);
		}
		return result;
	}

	public static Element createOrReuse(Node parent, String name, String attribute, String value) {

		Element result;
		// The reused element must carry the attribute with the given value, and a newly created
		// element gets the attribute set here.
		if (XMLHelper.has(parent, name, attribute, value)) {
			result = (Element) XMLHelper.collectPath(parent, name, new String[] { attribute }, new String[] { value })
					.item(0);
		} else {
			result = parent.getOwnerDocument().createElement(name);
			result.setAttribute(attribute, value);
			parent.appendChild(result);
		}
		return result;
	}

	/**
	 * Sammelt alle Nodes auf einem Pfad einhalb des gegebenen Wurzel-Knotens {@code parent}.
	 * Die Knoten-Eigenschaften werden überprüft und als Eventuelles Ergebnis ausgewählt. Der Pfad
	 * kann die
	 * XPath bedingungen der Methode {@link #selectNodeList(Node, String)} nutzen
	 */
	public static NodeList collectPath(Node parent, String queryPath, String[] attributes, String[] values) {

		NodeList elements = XMLHelper.selectNodeList(parent, queryPath);
		SimpleNodeList result = new SimpleNodeList();

		for (int elementIndex = 0; elementIndex < elements.getLength(); elementIndex++) {
			// The cast holds because selectNodeList keeps only element nodes.
			Element element = (Element) elements.item(elementIndex);

			boolean valid = true;
			// attributes and values are matched by index, so values needs at least as many entries
			// as attributes; an empty attributes array accepts every element.
			for (int attributeIndex = 0; attributeIndex < attributes.length; attributeIndex++) {
				String v = element.getAttribute(attributes[attributeIndex]);
				// getAttribute gives an empty string for a missing attribute, so a missing
				// attribute matches only an empty expected value.
				if (!v.equals(values[attributeIndex])) {
					valid = false;
					break;
				}
			}
			if (valid) {
				result.addNode(element);
			}
		}
		return result;
	}

	/**
	 * Sammelt alle Nodes auf jedem Pfad {@code queryPaths} einhalb des
	 * gegebenen Wurzel-Knotens
	 * {@code parent}. Die Knoten-Eigenschaften werden überprüft und als
	 * Eventuelles Ergebnis ausgewählt. Der Pfad kann die XPath bedingungen der
	 * Methode {@link #selectNodeList(Node, String)} nutzen
	 */
	public static NodeList collectPath(Node parent, List<String> queryPaths, String[] attributes,
			String[] values) {

		SimpleNodeList nodes = new SimpleNodeList();

		for (String queryPath : queryPaths) {

			NodeList nodesToAdd = collectPath(parent, queryPath, attributes, values);
			for (int i = 0; i < nodesToAdd.getLength(); i++) {
				nodes.addNode(nodesToAdd.item(i));
			}
		}
		return nodes;
	}

	/**
	 * Prüft, ob ein Wurzel-Element {@code parent} einen Kind-Elemente besitzt, welche einen bestimmten Pfad-Schlüssel
	 * {@code name} besitzt. Nur wenn, wenigstens ein Kind-Element den entsprechenden Attribut-Schlüssel {@code attr}
	 * besitzt und der Wert mit dem gegebenen Wert {@code value} übereinstimmt, wird diese Methode {@code true}
	 * zurückliefern.
	 *
	 * @param parent
	 *            Wurzel-Element
	 * @param name
	 *            Pfad-Schlüssel zur Unterselektion
	 * @param attr
	 *            Attribut-Schlüssel
	 * @param value
	 *            Wert des Attributs für eine positive Selektion
	 */
	public static boolean has(Node parent, String name, String attr, String value) {
		NodeList nodes = XMLHelper.selectNodeList(parent, name);

		int length = nodes.getLength();
		for (int i = 0; i < length; i++) {
			Node node = nodes.item(i);
			if (node instanceof Element) {
				Element element = (Element) node;
				String v = element.getAttribute(attr);
				// Matching on an empty value also accepts elements that lack the attribute, since
				// getAttribute then returns an empty string.
				if (v.equals(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Prüft, ob ein Wurzel-Element {@code parent} einen Kind-Elemente besitzt, welche einen bestimmten Pfad-Schlüssel
	 * {@code name} besitzt. <b>Alle</b> Attribute {@code attr} der Selektierten Knoten müssen <b>alle</b> gewünschten
	 * Attributwerte {@code value} besitzen.
	 *
	 * @param parent
	 *            Wurzel-Element
	 * @param name
	 *            Pfad-Schlüssel zur Unterselektion
	 * @param attr
	 *            Attribut-Schlüssel
	 * @param value
	 *            Wert des Attributs für eine positive Selektion
	 */
	public static boolean has(Node parent, String name, String[] attr, String[] value) {
		NodeList nodes = XMLHelper.selectNodeList(parent, name);

		int length = nodes.getLength();
		for (int i = 0; i < length; i++) {
			Node node = nodes.item(i);
			if (node instanceof Element) {
				Element element = (Element) node;
				// found counts matching attribute indexes; all must match, so with an empty attr
				// array the first selected element returns true.
				int found = 0;
				for (int attributeIndex = 0; attributeIndex < attr.length; attributeIndex++) {
					String v = element.getAttribute(attr[attributeIndex]);
					if (v.equals(value[attributeIndex])) {
						found++;
					}
				}
				if (found == attr.length) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Prüft, ob ein Wurzel-Element {@code parent} einen Kind-Elemente besitzt, welche einen bestimmten Pfad-Schlüssel
	 * {@code name} besitzt.
	 *
	 * @param parent
	 *            Wurzel-Element
	 * @param name
	 *            Pfad-Schlüssel zur Unterselektion
	 */
	public static boolean hasElements(Node parent, String name) {
		NodeList nodes = XMLHelper.selectNodeList(parent, name);
		return nodes.getLength() > 0;
	}

}
