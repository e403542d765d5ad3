/*
 * Converts a structured report's content between the nested Content and DocumentRelationship form
 * held by SRDocumentContentModule and a linked tree of DocumentContentTreeNode objects. Reading
 * goes through fromContent, which builds placeholder nodes for by-reference items. Only after the
 * whole tree exists does getFrom resolve each placeholder by walking its identifier path with
 * findNode. Writing goes through toContent, which turns each reference node back into a path of
 * 1-based child positions computed from parent links. The root is the only state, and it can stay
 * null after reading incomplete input.
 */
package com.renvorio.pacs.listtext.dicomobject.sr.contenttree;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.listtext.dicomobject.module.sr.SRDocumentContentModule;
import com.renvorio.pacs.listtext.dicomobject.sr.content.Content;
import com.renvorio.pacs.listtext.dicomobject.sr.content.ContentTemplate;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent.ContainerContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentRelationship;
import com.renvorio.pacs.listtext.dicomobject.type.ContinuityOfContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DocumentContentTree {

	private DocumentContentTreeNode root;

	/**
	 * The root stays null if the module's content or relationship is null, because getFrom then
	 * returns early.
	 */
	public DocumentContentTree(final SRDocumentContentModule dcm) {
		this.getFrom(dcm);
	}

	public DocumentContentTree(final DocumentContentTreeNode root) {
		this.root = root;
	}

	/**
	 * The root is an empty container with no relationship type.
	 */
	public DocumentContentTree() {
		root = new DocumentContentTreeNode(new ContainerContent(), null);
	}

	public DocumentContentTree(final Code conceptName, final ContinuityOfContent continuityOfContent) {
		root = new DocumentContentTreeNode(new ContainerContent(conceptName, continuityOfContent), null);
	}

	public void getFrom(final SRDocumentContentModule dcm) {
		this.getFrom(dcm.getDocumentContent(), dcm.getDocumentRelationship());
	}

	public void getFrom(final DocumentContent dc, final DocumentRelationship dr) {
		this.getFrom(new Content(null, dc, dr));
	}

	/**
	 * Returns without touching root when either part is missing. Placeholders are resolved only
	 * after fromContent finishes, because a reference may point at an item visited later in the
	 * traversal.
	 */
	public void getFrom(final Content c) {
		if (c.getDocumentRelationship() == null || c.getDocumentContent() == null)
			return;
		Map<Content, DocumentContentTreeNode> referenced = new HashMap<Content, DocumentContentTreeNode>();
		this.fromContent(null, c, referenced);
		for (Entry<Content, DocumentContentTreeNode> me : referenced.entrySet()) {
			me.getValue().setReferencedNode(this.findNode(me.getKey().getReferencedContentItemIdentifier()));
		}
	}

	public Content toContent() {
		return this.toContent(root);
	}

	/**
	 * Requires a non-null root. Both module parts are replaced from a single conversion.
	 */
	public void putTo(final SRDocumentContentModule dcm) {
		Content c = this.toContent();
		dcm.setDocumentContent(c.getDocumentContent());
		dcm.setDocumentRelationship(c.getDocumentRelationship());
	}
	
	public DocumentContentTreeNode getRoot() {
		return root;
	}

	private Content toContent(final DocumentContentTreeNode node) {
		// A reference node writes only its relationship type and the path to its target, never its
		// own content or children.
		if (node.getReferencedNode() != null)
			return new Content(node.getRelationshipType(), this.getContentItemIdentfier(node.getReferencedNode()));
		final DocumentRelationship dr = new DocumentRelationship();
		dr.setObservationDateTime(node.getObservationDateTime());
		for (final DocumentContentTreeNode childNode : node.children()) {
			final Content childContent = this.toContent(childNode);
			dr.content().add(childContent);
		}
		return new Content(node.getRelationshipType(), node.getDocumentContent(), dr);
	}

	/**
	 * Appends the new node to parent, or makes it the root when parent is null.
	 */
	private void fromContent(final DocumentContentTreeNode parent, final Content c, final Map<Content, DocumentContentTreeNode> referenced) {
		DocumentContentTreeNode node = null;
		if (c.getReferencedContentItemIdentifier() != null) {
			// This placeholder has no content and no children; getFrom fills in its target later.
			node = new DocumentContentTreeNode();
			referenced.put(c, node);
		} else {
			node = new DocumentContentTreeNode(c.getDocumentContent(), c.getRelationshipType());
			final DocumentRelationship dr = c.getDocumentRelationship();
			if (dr != null) {
				node.setObservationDateTime(dr.getObservationDateTime());
				for (final Content cc : dr.content())
					this.fromContent(node, cc, referenced);
			}
		}
		if (parent != null)
			parent.addChild(node);
		else
			root = node;
	}

	/**
	 * Builds the 1-based path from the root to node by following parent links upward and then
	 * reversing the list. For example, the second child of the root's third child collects [2, 3,
	 * 1] and returns [1, 3, 2].
	 */
	private int[] getContentItemIdentfier(DocumentContentTreeNode node) {
		final List<Integer> l = new ArrayList<Integer>();
		while (node != null) {
			final DocumentContentTreeNode parent = node.getParent();
			// The root has no parent and always counts as 1.
			int cii = 1;
			if (parent != null)
				cii = parent.children().indexOf(node) + 1;
			l.add(cii);
			node = parent;
		}
		int[] contentItemIdentfier = new int[l.size()];
		for (int i = 0; i < l.size(); i++)
			contentItemIdentfier[i] = l.get(l.size() - 1 - i);
		return contentItemIdentfier;
	}

	/**
	 * Inverse of getContentItemIdentfier. The first entry always selects root, whatever its value,
	 * and each later entry picks child cii - 1. So [1, 3, 2] gives the root, then its third child,
	 * then that child's second child. An out-of-range entry makes List.get throw.
	 */
	private DocumentContentTreeNode findNode(final int[] contentItemIdentfier) {
		DocumentContentTreeNode node = null;
		for (final int cii : contentItemIdentfier) {
			if (node == null) {
				node = root;
			} else {
				node = node.children().get(cii - 1);
			}
		}
		return node;
	}

	/**
	 * Does nothing when root is null or its content is not a ContainerContent.
	 */
	public void setContentTemplate(final ContentTemplate ct) {
		if (root == null) {
			return;
		}
		final DocumentContent dc = root.getDocumentContent();
		if (dc instanceof ContainerContent) {
			((ContainerContent) dc).setContentTemplate(ct);
		}
	}

	/**
	 * Returns null under the same conditions that make setContentTemplate do nothing.
	 */
	public ContentTemplate getContentTemplate() {
		if (root == null) {
			return null;
		}
		final DocumentContent dc = root.getDocumentContent();
		if (dc instanceof ContainerContent) {
			return ((ContainerContent) dc).getContentTemplate();
		}
		return null;
	}
}
