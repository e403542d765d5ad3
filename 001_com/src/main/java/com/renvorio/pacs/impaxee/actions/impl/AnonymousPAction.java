/*
 * Base for internal actions without a fixed ID: each instance gets "ANONYM" plus the next value of
 * a shared atomic counter, so the first is "ANONYM1" and the second "ANONYM2". The group is always
 * "INTERNAL" and no tooltip is given.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.plugin.IconDefinition;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class AnonymousPAction extends AbstractPAction {

	private static AtomicInteger counter = new AtomicInteger();

	private static String generateID() {
		return "ANONYM" + Integer.toString(counter.incrementAndGet());
	}

	private String ID = null;

	public AnonymousPAction() {
		super();
		ID = generateID();
	}

	public AnonymousPAction(String iconName) {
		super(iconName);
		ID = generateID();
	}

	public AnonymousPAction(IconDefinition iconDefinition) {
		super(iconDefinition);
		ID = generateID();
	}

	@Override
	public final String getGroupName() {
		return "INTERNAL";
	}

	@Override
	public final String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
		return null;
	}
}
