/*
 * Models one snapshot: a name, an action ID and optional layout, order hanging and conditional
 * hanging. The copy constructor and createCopy both go through initFrom, which rebuilds each
 * present part and leaves absent parts null. The setters, by contrast, store the object they are
 * given.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.renvorio.pacs.impaxee.hanging.runtime.ISnapshotDefinition;
import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

/**
 * The model of a xml snapshot.
 */
public class Snapshot extends AbstractIntermediateXMLElement implements ISnapshotDefinition {
	private Layout layout;
	private OrderHanging orderHanging;
	private ConditionalHanging conditionalHanging;
	/**
	 * Used only by the no-argument constructor; copying replaces it with the source's name, even
	 * when that is null.
	 */
	private String name = "unknown";

	private String actionID;

	public Snapshot() {
	}

	public Snapshot(ISnapshotDefinition snapshot) {
		initFrom(snapshot);
	}

	public Snapshot(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public Layout getLayout() {
		return layout;
	}

	public void setLayout(Layout layout) {
		// The layout is stored as passed, so later changes to that object show up in this
		// snapshot.
		this.layout = layout;
	}

	@Override
	public OrderHanging getOrderHanging() {
		return orderHanging;
	}

	@Override
	public void setOrderHanging(OrderHanging hanging) {
		this.orderHanging = hanging;
	}

	@Override
	public ConditionalHanging getConditionalHanging() {
		return conditionalHanging;
	}

	@Override
	public void setConditionalHanging(ConditionalHanging hanging) {
		this.conditionalHanging = hanging;
	}

	@Override
	public Snapshot createCopy() {
		Snapshot clone = new Snapshot();
		clone.initFrom(this);
		return clone;
	}

	private void initFrom(ISnapshotDefinition otherSnapshotDefinition) {
		// Each optional part is copied only when it is present: the layout through its copy
		// constructor, the two hangings through clone. A null in the source stays null here.
		this.layout = (otherSnapshotDefinition.getLayout() != null ? new Layout(otherSnapshotDefinition.getLayout())
				: null);
		this.orderHanging = (otherSnapshotDefinition.getOrderHanging() != null
				? otherSnapshotDefinition.getOrderHanging().clone() : null);
		this.conditionalHanging = (otherSnapshotDefinition.getConditionalHanging() != null
				? otherSnapshotDefinition.getConditionalHanging().clone() : null);
		// Name and action ID are strings and are assigned as they are.
		this.name = otherSnapshotDefinition.getName();
		this.actionID = otherSnapshotDefinition.getActionID();
	}

	/**
	 * @return the actionID
	 */
	@Override
	public String getActionID() {
		return actionID;
	}

	/**
	 * @param actionID the actionID to set
	 */
	@Override
	public void setActionID(String actionID) {
		this.actionID = actionID;
	}
}
