/*
 * Models a configurable submenu: a caption and an ordered list of child vis-menu actions, which
 * may be submenus themselves. IDs built through wrapActionId append a random suffix to ACTION_ID
 * so submenus are told apart in memory, and the suffix is stripped when persisting. Every child
 * gets the shared inner listener, so any child change is re-fired as a change of this submenu,
 * just like inserts, removals and caption edits. createAction resolves the children against a
 * given vis into a concrete submenu action, and the second constructor turns such an action back
 * into this model.
 */
package com.renvorio.pacs.impaxee.vismenu;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.ActionNotFoundException;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.vis.Vis2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

class VisMenuSubmenuAction extends VisMenuAction {
	static final String CAPTION_XML_ATTR_NAME = "caption"; //$NON-NLS-1$
	private static final String SUB_ACTION_REF_XML_ELEMENT_NAME = "sub-action-ref"; //$NON-NLS-1$
	static final String ACTION_ID = "VIS_MENU_SUBMENU"; //$NON-NLS-1$
	private static final ALogger log = ALogger.getLogger(VisMenuSubmenuAction.class);

	private String caption;
	private List<VisMenuAction> actions;
	private SubActionListener l;

	VisMenuSubmenuAction(int pos, String caption, List<VisMenuAction> actions) {
		super(wrapActionId(ACTION_ID), pos); 
		// A null caption becomes empty; any other caption is XML-unescaped, the reverse of the
		// escaping in attrsToXML.
		this.caption = caption != null ? StringEscapeUtils.unescapeXml(caption) : ""; //$NON-NLS-1$
		l = new SubActionListener();
		if(actions != null) {
			// The list is copied, so later changes to the caller's list don't reach this submenu;
			// a null list leaves it without children.
			this.actions = new ArrayList<>(actions);
			for (VisMenuAction a : actions) {
				a.addActionListener(l);
			}
		}
	}
	
	public VisMenuSubmenuAction(int pos, VisMenuSubmenuConcreteAction action) {
		super(action.getID(), pos); // use given ID (not ID-wrapped)
		caption = action.getCaption();
		l = new SubActionListener();
		PAction[] subActions = action.getSubactions();
		// Nested concrete submenus are converted recursively, and any other sub-action becomes a
		// plain VisMenuAction with its ID. Positions run 0, 1, 2 in array order. A null or empty
		// array leaves actions null.
		if(subActions != null && subActions.length > 0) {
			int i = 0;
			actions = new ArrayList<>();
			for (PAction subAction : subActions) {
				if(subAction instanceof VisMenuSubmenuConcreteAction) {
					actions.add(new VisMenuSubmenuAction(i++, (VisMenuSubmenuConcreteAction) subAction));
				} else {
					actions.add(new VisMenuAction(subAction.getID(), i++));
				}
			}
			for (VisMenuAction a : actions) {
				a.addActionListener(l);
			}
		}
	}
	
	public String getCaption() {
		return caption;
	}
	
	public void setCaption(String caption) {
		// Fires only on a real change; StringUtils.equals treats two nulls as equal.
		if(!StringUtils.equals(this.caption, caption)) {
			this.caption = caption;
			fireActionChanged();
		}
	}
	
	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}
	
	@Override
	public VisMenuAction copy() {
		// Children are deep-copied. Because the copy goes through the first constructor, it gets a
		// fresh random ID rather than this one.
		List<VisMenuAction> copiedActions = null;
		if(actions != null) {
			copiedActions = new ArrayList<>(actions.size());
			for (VisMenuAction a : actions) {
				copiedActions.add(a.copy());
			}
		}
		return new VisMenuSubmenuAction(getPosition(), caption, copiedActions);
	}
	
	public List<VisMenuAction> getSubActions() {
		if(actions != null) {
			return Collections.unmodifiableList(actions);
		}
		return Collections.emptyList();
	}
	
	public Map<VisMenuAction, PAction> getSubActionMap(Vis2 vis) {
		return createActionMap(actions, vis);
	}
	
	public boolean insertActionAt(VisMenuAction action, int index) {
		if(actions == null) {
			actions = new ArrayList<>();
		}
		// An action already present, by equals, is rejected. ArrayList needs the index to be
		// between 0 and size, and every child's position is then renumbered to its index:
		// inserting x at 1 into [a, b] gives a=0, x=1, b=2.
		if(!actions.contains(action)) {
			actions.add(index < 0 ? actions.size() : index, action); // add as last, if index refers to nowhere
			updatePositionToIndex(actions);
			action.addActionListener(l);
			fireActionChanged();
			return true;
		} 
		return false;
	}
	
	public boolean removeAction(VisMenuAction action) {
		if(actions != null) {
			boolean removed;
			if(action.getActionId().equals("SEPARATOR")) {
				// Separators are found by reference, so only this exact instance is removed and
				// not the first equal one.
				int separatorIndex = indexOfSeparatorAction(action);
				removed = separatorIndex >= 0 && actions.remove(separatorIndex) != null;
			} else {
				removed = actions.remove(action);
			}
			if(removed) {
				if(actions.isEmpty()) {
					// An emptied list becomes null, whereas removeAllActions leaves an empty list;
					// the getters treat both alike.
					actions = null;
				}
				action.removeActionListener(l);
				fireActionChanged();
				return true;
			}
		}
		return false;
	}
	
	public void removeAllActions() {
		if(actions != null && !actions.isEmpty()) {
			for (VisMenuAction a : actions) {
				a.removeActionListener(l);
			}
			actions.clear();
			fireActionChanged();
		}
	}
	
	public VisMenuSubmenuConcreteAction createAction(Vis2 vis) {
		List<PAction> resolvedActions = null;
		// Children that fail to resolve, or resolve to null, are left out and the rest keep their
		// order. With no children, the concrete action gets a null sub-action list.
		if(actions != null && !actions.isEmpty()) {
			Map<VisMenuAction, PAction> map = createActionMap(actions, vis);
			resolvedActions = new ArrayList<>(map.size());
			for (PAction action : map.values()) {
				resolvedActions.add(action);
			}
		}
		return new VisMenuSubmenuConcreteAction(getActionId(), getCaption(), resolvedActions);
	}
	
	public static String createConcreteActionId() {
		return wrapActionId(ACTION_ID);
	}
	
	private Map<VisMenuAction, PAction> createActionMap(List<VisMenuAction> actions, Vis2 vis) {
		if(actions != null && !actions.isEmpty()) {
			// A LinkedHashMap keeps the children's list order, so the built menu follows it.
			Map<VisMenuAction, PAction> map = new LinkedHashMap<>(actions.size());
			for (VisMenuAction action : actions) {
				try {
					PAction resolvedAction = AbstractVisMenuModel.resolveAction(action, vis); 
					if(resolvedAction != null) {
						map.put(action, resolvedAction);
					} 
				} catch (ActionNotFoundException e) {
					log.warn("Resolving vis-menu sub-menu action '" + action.getActionId() + " failed! Skipped");
				}
			}
			return map;
		}		
		return Collections.emptyMap();
	}
	

	@Override
	protected String attrsToXML() {
		StringBuilder sbuf = new StringBuilder(50);
		sbuf.append(super.attrsToXML());
		sbuf.append(" "); //$NON-NLS-1$
		sbuf.append(CAPTION_XML_ATTR_NAME);
		sbuf.append("=\""); //$NON-NLS-1$
		sbuf.append(StringEscapeUtils.escapeXml(caption));
		sbuf.append("\""); //$NON-NLS-1$
		return sbuf.toString();
	}
	
	@Override
	protected String bodyToXML() {
		StringBuilder sbuf = new StringBuilder();
		sbuf.append(super.bodyToXML());
		if(actions != null && !actions.isEmpty()) {
			for (VisMenuAction action : actions) {
				sbuf.append(action.toXML(SUB_ACTION_REF_XML_ELEMENT_NAME));
			}
		}
		return sbuf.toString();
	}
	
	@Override
	protected String getPersistableActionId() {
		// Persists the ID without the random suffix: "VIS_MENU_SUBMENU@12345" is stored as
		// "VIS_MENU_SUBMENU".
		return unwrapActionId(getActionId());
	}
	
	private int indexOfSeparatorAction(VisMenuAction action) {
		if(actions != null) {
			int i = 0;
			for (VisMenuAction a : actions) {
				// Compares by reference, not equals.
				if(a == action) {
					return i;
				}
				++i;
			}
		}
		return -1;
	}
	
	private void updatePositionToIndex(List<VisMenuAction> actions) {
		if(actions != null) {
			for (int i = 0; i < actions.size(); i++) {
				actions.get(i).setPosition(i);
			}
		}
	}
	
	private class SubActionListener implements VisMenuActionListener {
		@Override
		public void actionChanged(VisMenuAction action) {
			VisMenuSubmenuAction.this.fireActionChanged();
		}
		
	}

	/** Makes an action-ID unique by appending '@' and a random number.
	 */
	private static String wrapActionId(String actionId) {
		StringBuffer sbuf = new StringBuffer(actionId);
		sbuf.append('@');
		sbuf.append(Integer.toString(ThreadLocalRandom.current().nextInt()));
		return sbuf.toString();
	}
	
	/** Strips the suffix appended by {@link #wrapActionId(String)}.
	 */
	private static String unwrapActionId(String actionId) {
		return StringUtils.substringBefore(actionId, Character.toString('@'));
	}
}
