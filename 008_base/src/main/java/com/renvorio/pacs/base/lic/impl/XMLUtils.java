package com.renvorio.pacs.base.lic.impl;

import com.renvorio.pacs.base.lic.xml.ParseException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the elements and attributes of the license XML documents; a required item that is missing
 * or stands more than once gives a {@link ParseException}.
 */
public class XMLUtils {

	private XMLUtils() {
	}

	/**
	 * @return the value of the required attribute of the element
	 * @throws ParseException
	 *             if the node is no element or has no such attribute
	 */
	public static String getAttribute(Node node, String name) throws ParseException {
		// hasAttribute is needed because DOM getAttribute returns an empty string for a missing
		// attribute. A null node also ends up here.
		if (!(node instanceof Element) || !((Element) node).hasAttribute(name)) {
			throw new ParseException("Missing attribute " + name + " of " + (node == null ? null : node.getNodeName()));
		}
		return ((Element) node).getAttribute(name);
	}

	/**
	 * @return the child elements of the node with the given name, in document order
	 */
	public static List<Node> getChildList(Node node, String name) {
		List<Node> list = new ArrayList<Node>();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			// Only direct child elements with exactly this name are taken. Text, comments and
			// deeper elements are skipped.
			if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
				list.add(child);
			}
		}
		return list;
	}

	/**
	 * @return the one child element with the given name
	 * @throws ParseException
	 *             if there is none or more than one
	 */
	public static Node getSingleChild(Node node, String name) throws ParseException {
		Node child = getSingleChildNotRequired(node, name);
		if (child == null) {
			throw new ParseException("Missing element " + name + " in " + node.getNodeName());
		}
		return child;
	}

	/**
	 * @return the trimmed text of the one child element with the given name
	 * @throws ParseException
	 *             if there is none or more than one
	 */
	public static String getSingleChildContent(Node node, String name) throws ParseException {
		// Text of all descendants, trimmed. An empty element gives an empty string, not an error.
		return getSingleChild(node, name).getTextContent().trim();
	}

	/**
	 * @return the trimmed text of the child element with the given name, null if there is none
	 * @throws ParseException
	 *             if there is more than one
	 */
	public static String getSingleChildContentNotRequired(Node node, String name) throws ParseException {
		Node child = getSingleChildNotRequired(node, name);
		return child == null ? null : child.getTextContent().trim();
	}

	/**
	 * A duplicate is an error even where the element is optional.
	 */
	private static Node getSingleChildNotRequired(Node node, String name) throws ParseException {
		List<Node> children = getChildList(node, name);
		if (children.size() > 1) {
			throw new ParseException("More than one element " + name + " in " + node.getNodeName());
		}
		return children.isEmpty() ? null : children.get(0);
	}
}
