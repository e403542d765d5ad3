/*
 * Holds one node of a structured report content tree. A node is either a content item with its
 * value, relationship type and observation time, or a reference node pointing at another node in
 * the same tree. Children are kept in insertion order, and addChild sets each child's parent link,
 * which DocumentContentTree follows to compute item positions. The static factories pair each
 * DocumentContent subtype's constructor with a relationship type, giving one call per value type.
 */
package com.renvorio.pacs.listtext.dicomobject.sr.contenttree;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedWaveform;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent.CodeContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent.CompositeContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent.ContainerContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent.DateContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent.DateTimeContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent.ImageContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent.NumericContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent.NumericContent.MeasuredValue;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent.PersonNameContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent.SpatialCoordContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent.TemporalCoordContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent.TextContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent.TimeContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent.UIDReferenceContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent.WaveformContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.SRReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.type.ContinuityOfContent;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.RelationshipType;
import com.renvorio.pacs.listtext.dicomobject.type.TemporalRangeType;
import com.renvorio.pacs.listtext.dicomobject.type.ValueType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DocumentContentTreeNode {

	/**
	 * Order matters: a child's 1-based position in this list is its entry in a content item
	 * identifier.
	 */
	private List<DocumentContentTreeNode> children;
	/**
	 * Null for reference nodes and for placeholders built by the no-arg constructor.
	 */
	private DocumentContent documentContent;
	/**
	 * When set, the node stands for its target. DocumentContentTree then writes it as a reference
	 * and ignores its content and children.
	 */
	private DocumentContentTreeNode referencedNode;
	/**
	 * Null for roots built by DocumentContentTree.
	 */
	private RelationshipType relationshipType;
	private Date observationDateTime;
	/**
	 * Set only through setParent, which addChild calls; it is null for the root.
	 */
	private DocumentContentTreeNode parent;

	/**
	 * Leaves everything except the empty child list null. DocumentContentTree uses this for
	 * reference placeholders before it calls setReferencedNode.
	 */
	public DocumentContentTreeNode() {
		children = new ArrayList<DocumentContentTreeNode>();
	}

	public DocumentContentTreeNode(final DocumentContent dc, final RelationshipType rt) {
		this();
		documentContent = dc;
		relationshipType = rt;
	}

	/**
	 * The content comes from DocumentContent.create for the given value type.
	 */
	public DocumentContentTreeNode(final ValueType vt, final RelationshipType rt) {
		this();
		documentContent = DocumentContent.create(vt);
		relationshipType = rt;
	}

	/**
	 * Builds a reference node with no content. When the tree is written, the target's path is
	 * computed from its parent links and read back from the root, so the target must hang under
	 * the same root.
	 */
	public DocumentContentTreeNode(final DocumentContentTreeNode referencedNode, final RelationshipType rt) {
		this();
		this.referencedNode = referencedNode;
		relationshipType = rt;
	}

	public Date getObservationDateTime() {
		return observationDateTime;
	}

	public void setObservationDateTime(final Date observationDateTime) {
		this.observationDateTime = observationDateTime;
	}

	public DocumentContentTreeNode getReferencedNode() {
		return referencedNode;
	}

	/**
	 * Returns the live list, not a copy. Adding to it directly skips setting the child's parent,
	 * which identifier computation relies on.
	 */
	public List<DocumentContentTreeNode> children() {
		return children;
	}

	public DocumentContent getDocumentContent() {
		return documentContent;
	}

	public RelationshipType getRelationshipType() {
		return relationshipType;
	}

	public DocumentContentTreeNode getParent() {
		return parent;
	}

	/**
	 * DocumentContentTree calls this after the whole tree is built, to resolve placeholders.
	 */
	public void setReferencedNode(final DocumentContentTreeNode referencedNode) {
		this.referencedNode = referencedNode;
	}

	public void setParent(final DocumentContentTreeNode parent) {
		this.parent = parent;
	}

	/**
	 * Ignores null and any child that contains already finds in the list, so adding the same child
	 * twice keeps one entry. Otherwise the child is appended at the end and linked back to this
	 * node.
	 */
	public void addChild(final DocumentContentTreeNode child) {
		if (child == null) {
			return;
		}
		if (children.contains(child)) {
			return;
		}
		children.add(child);
		// This back link is what getContentItemIdentfier follows upward.
		child.setParent(this);
	}

	/**
	 * Each factory here builds the named DocumentContent subtype from its arguments and wraps it
	 * with rt. The returned node has no children and no parent until it is passed to addChild.
	 */
	public static DocumentContentTreeNode createCode(final Code conceptName, final Code concept, final RelationshipType rt) {
		return new DocumentContentTreeNode(new CodeContent(conceptName, concept), rt);
	}

	/**
	 * The composite, image and one-argument waveform factories take only the referenced object,
	 * with no concept name.
	 */
	public static DocumentContentTreeNode createComposite(final ReferencedSOP rs, final RelationshipType rt) {
		return new DocumentContentTreeNode(new CompositeContent(rs), rt);
	}

	/**
	 * A container built here can serve as the root for
	 * DocumentContentTree(DocumentContentTreeNode), whose template accessors act only on
	 * ContainerContent roots.
	 */
	public static DocumentContentTreeNode createContainer(final Code conceptName, final ContinuityOfContent continuityOfContent, final RelationshipType rt) {
		return new DocumentContentTreeNode(new ContainerContent(conceptName, continuityOfContent), rt);
	}

	public static DocumentContentTreeNode createDate(final Code conceptName, final Date date, final RelationshipType rt) {
		return new DocumentContentTreeNode(new DateContent(conceptName, date), rt);
	}

	public static DocumentContentTreeNode createDateTime(final Code conceptName, final Date dateTime, final RelationshipType rt) {
		return new DocumentContentTreeNode(new DateTimeContent(conceptName, dateTime), rt);
	}

	public static DocumentContentTreeNode createImage(final SRReferencedImage ri, final RelationshipType rt) {
		return new DocumentContentTreeNode(new ImageContent(ri), rt);
	}

	/**
	 * The measured value and its qualifier code go to NumericContent together with the concept
	 * name.
	 */
	public static DocumentContentTreeNode createNumeric(final Code conceptName, final MeasuredValue measuredValue, final Code numericValueQualifier,
			final RelationshipType rt) {
		return new DocumentContentTreeNode(new NumericContent(conceptName, measuredValue, numericValueQualifier), rt);
	}

	public static DocumentContentTreeNode createPersonName(final Code conceptName, final String personName, final RelationshipType rt) {
		return new DocumentContentTreeNode(new PersonNameContent(conceptName, personName), rt);
	}

	public static DocumentContentTreeNode createSpatialCoord(final Code conceptName, final float[] graphicData, final GraphicType graphicType,
			final RelationshipType rt) {
		return new DocumentContentTreeNode(new SpatialCoordContent(conceptName, graphicData, graphicType), rt);
	}

	/**
	 * The three arrays are passed to TemporalCoordContent together with the range type.
	 */
	public static DocumentContentTreeNode createTemporalCoord(final Code conceptName, final TemporalRangeType temporalRangeType, final int[] samplePositions,
			final String[] timeOffsets, final Date[] dateTime, final RelationshipType rt) {
		return new DocumentContentTreeNode(new TemporalCoordContent(conceptName, temporalRangeType, samplePositions, timeOffsets, dateTime), rt);
	}

	public static DocumentContentTreeNode createText(final Code conceptName, final String text, final RelationshipType rt) {
		return new DocumentContentTreeNode(new TextContent(conceptName, text), rt);
	}

	public static DocumentContentTreeNode createTime(final Code conceptName, final Date time, final RelationshipType rt) {
		return new DocumentContentTreeNode(new TimeContent(conceptName, time), rt);
	}

	public static DocumentContentTreeNode createUIDReference(final Code conceptName, final String uid, final RelationshipType rt) {
		return new DocumentContentTreeNode(new UIDReferenceContent(conceptName, uid), rt);
	}

	public static DocumentContentTreeNode createWaveform(final ReferencedWaveform rw, final RelationshipType rt) {
		return new DocumentContentTreeNode(new WaveformContent(rw), rt);
	}

	/**
	 * Same as the waveform factory above, but it also passes a concept name.
	 */
	public static DocumentContentTreeNode createWaveform(final Code conceptName, final ReferencedWaveform rw, final RelationshipType rt) {
		return new DocumentContentTreeNode(new WaveformContent(conceptName, rw), rt);
	}

}
