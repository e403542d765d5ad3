/*
 * Holds one toolbar's flags, its ordered list of actions and its layout constraint, and tells
 * registered listeners about changes to them. A model is built from explicit flags, from a name
 * alone, or from a toolbar XML element, and toXML writes the same element and attribute shape back
 * out. Two inner handlers subscribe to every action and to the current constraint and turn their
 * events into model events, so listeners hear both edits made through this class and edits made on
 * the parts directly. The list mutators and setLayoutConstraint set a modified flag, which
 * isModified combines with the constraint's own modified state.
 */
package com.renvorio.pacs.impaxee.toolbar;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ToolbarModel
{
	private final static ALogger log = ALogger.getLogger(ToolbarModel.class);

	public static final String XML_ELEMENT_NAME = "toolbar";
	
	private static final String NAME_XML_ATTR_NAME = "name";
	private static final String RESIZEABLE_XML_ATTR_NAME = "resizeable";
	private static final String RELOCATABLE_XML_ATTR_NAME = "relocatable";
	private static final String CONFIGURABLE_XML_ATTR_NAME = "configurable";
	private static final String REMOVABLE_XML_ATTR_NAME = "removable";
	
	private String name;											// name of the toolbar
	private boolean resizeable;										// true -> toolbar width can be changed
	private boolean relocatable;									// true -> toolbar can be moved (empty space on toolbar handle drag region)
	private boolean configurable;									// true -> toolbar buttons can be configured 
	private boolean removable;										// true -> toolbar can be removed
	
	private ToolbarContainerLayoutConstraint layoutConstraint;		// info for the layout manager where to put the toolbar
	/**
	 * Snapshot of the constraint as last read, built or written; childrenToXML writes this instead
	 * of the live constraint when positions and widths are not being saved.
	 */
	private ToolbarContainerLayoutConstraint origLayoutConstraint;
	
	private List<ToolbarAction> actions;							// all actions which should appear in the toolbar
	/**
	 * Stays null until the first addModelListener call, which is why every fire method checks for
	 * null; the linked set notifies in registration order.
	 */
	private LinkedHashSet<IToolbarModelListener> listeners;
	private final ToolbarActionHandler actionHandler;
	private final LayoutConstraintHandler layoutConstraintHandler;
	/**
	 * Covers only changes made through this model; edits inside the constraint are tracked by the
	 * constraint and merged in isModified.
	 */
	private boolean modified;

	public ToolbarModel(String name, boolean resizeable, boolean dragable, boolean configurable, boolean removable, 
			ToolbarContainerLayoutConstraint layoutConstraint)
	{
		this.name = name;
		this.resizeable = resizeable;
		this.relocatable = dragable;
		this.configurable = configurable;
		this.removable = removable;
		this.modified = false;

		this.actions = new ArrayList<>();
		
		this.layoutConstraint = layoutConstraint;
		this.origLayoutConstraint = null;
		this.actionHandler = new ToolbarActionHandler();
		this.layoutConstraintHandler = new LayoutConstraintHandler();
		
		// A null constraint is allowed and leaves no snapshot, so childrenToXML then writes no
		// layout element.
		if (this.layoutConstraint != null)
		{
			this.layoutConstraint.addConstraintListener(this.layoutConstraintHandler);
			this.origLayoutConstraint = this.layoutConstraint.copy();
		}
	}
	
	public ToolbarModel(String name)
	{
		this(name, true, true, true, true, ToolbarContainerLayoutConstraint.create());
	}
	
	/**
	 * Every one of the five flag attributes must be present, since getNamedItem returns null for a
	 * missing one and the following getNodeValue call then throws. Boolean.valueOf turns any text
	 * other than a case-insensitive "true" into false.
	 */
	public ToolbarModel(Node node) throws Exception
	{
		NamedNodeMap attrMap = node.getAttributes();

		this.modified = false;
		name = attrMap.getNamedItem(NAME_XML_ATTR_NAME).getNodeValue();
		resizeable = Boolean.valueOf(attrMap.getNamedItem(RESIZEABLE_XML_ATTR_NAME).getNodeValue());
		relocatable = Boolean.valueOf(attrMap.getNamedItem(RELOCATABLE_XML_ATTR_NAME).getNodeValue());
		configurable = Boolean.valueOf(attrMap.getNamedItem(CONFIGURABLE_XML_ATTR_NAME).getNodeValue());
		removable = Boolean.valueOf(attrMap.getNamedItem(REMOVABLE_XML_ATTR_NAME).getNodeValue());
		actions = new ArrayList<>();
		actionHandler = new ToolbarActionHandler();
		layoutConstraintHandler = new LayoutConstraintHandler();

		NodeList nodes = node.getChildNodes();
		if (nodes != null)
		{
			for (int i = 0; i < nodes.getLength(); ++i)
			{
				Node n = nodes.item(i);
				if ("layout-constraint".equals(n.getNodeName()))
				{
					// Only the first layout-constraint child is used; later ones are ignored. With
					// no such child the constraint and its snapshot stay null.
					if (layoutConstraint == null)
					{
						this.layoutConstraint = ToolbarContainerLayoutConstraint.create(n);
						this.layoutConstraint.addConstraintListener(this.layoutConstraintHandler);
						this.origLayoutConstraint = this.layoutConstraint.copy();
					}
				}
				else if ("action-ref".equals(n.getNodeName()))
				{
					// A broken action-ref is logged and skipped, so one bad entry never stops the
					// whole toolbar from loading. Actions read here get the action listener,
					// like those added through setActions or insertActionAt.
					try
					{
						ToolbarAction action = ToolbarAction.create(name, n);
						action.addActionListener(actionHandler);
						actions.add(action);
					}
					catch (Exception e)
					{
						log.warn("Reading toolbar action from configuration failed! Skipped...");
					}
				}
			}
		}
	}
	
	public String getName()
	{
		return name;
	}
	
	public boolean isResizeable()
	{
		return resizeable;
	}
	
	public boolean isRelocatable()
	{
		return relocatable;
	}
	
	public boolean isConfigurable()
	{
		return configurable;
	}
	
	public boolean isRemovable()
	{
		return removable;
	}
	
	public ToolbarContainerLayoutConstraint getLayoutConstraint()
	{
		return layoutConstraint;
	}
	
	/**
	 * Moves the constraint listener from the old constraint to the new one, so events from a
	 * replaced constraint stop reaching this model. The snapshot in origLayoutConstraint is left
	 * as it was, and passing the same instance changes nothing.
	 */
	public void setLayoutConstraint(ToolbarContainerLayoutConstraint layoutConstraint)
	{
		if (this.layoutConstraint != layoutConstraint)
		{
			if (this.layoutConstraint != null)
				this.layoutConstraint.removeConstraintListener(this.layoutConstraintHandler);

			this.layoutConstraint = layoutConstraint;
			
			if (this.layoutConstraint != null)
				this.layoutConstraint.addConstraintListener(this.layoutConstraintHandler);

			this.modified = true;
		}
	}
	
	/**
	 * Returns the first action whose id equals actionId, or null if none does. A null actionId
	 * throws, because equals is called on it.
	 */
	public ToolbarAction getAction(String actionId)
	{
		for (ToolbarAction action : actions)
		{
			if (actionId.equals(action.getActionId()))
				return action;
		}
		
		return null;
	}
	
	public Collection<ToolbarAction> getActions()
	{
		return Collections.unmodifiableCollection(actions);
	}

	/**
	 * Unsubscribes and drops every current action, then subscribes the new ones and sorts them by
	 * their stored column. The sort is stable: columns 2, 0, 2 become 0, 2, 2 with the two 2s in
	 * their given order. Columns are not renumbered here, unlike the single-action mutators. A
	 * null collection just empties the list.
	 */
	public void setActions(Collection<ToolbarAction> actions)
	{
		if (this.actions != null)
		{
			for (ToolbarAction a : this.actions)
				a.removeActionListener(actionHandler);
			
			this.actions.clear();
		}
		
		if (actions != null && this.actions != null)
		{
			for (ToolbarAction a : actions)
			{
				a.addActionListener(this.actionHandler);
				this.actions.add(a);
			}
			Collections.sort(this.actions, (a1, a2) -> Integer.compare(a1.getColumn(), a2.getColumn()));	
		}
		
		modified = true;
		fireActionsChanged(getActions());
	}
	
	public int indexOfAction(ToolbarAction object)
	{
		return actions.indexOf(object);
	}
	
	/**
	 * A negative index appends. An index above the list size makes ArrayList throw after the
	 * listener is already attached. Afterwards every column is reset to its list position:
	 * inserting C at 1 into [A, B] gives [A, C, B] with columns 0, 1, 2. Duplicates are not
	 * checked.
	 */
	public boolean insertActionAt(ToolbarAction object, int index)
	{
		object.addActionListener(actionHandler);
		actions.add(index < 0 ? actions.size() : index, object);
		for (int i = 0; i < actions.size(); ++i)
		{
			ToolbarAction a = actions.get(i);
			a.setColumn(i);
		}		
		this.modified = true;
		fireActionAdded(object);
		return true;
	}

	public boolean addAction(ToolbarAction object)
	{
		return insertActionAt(object, actions.size());
	}

	/**
	 * Uses equals for both the check and the removal, so only the first equal entry goes. The
	 * remaining columns are closed up: removing B from [A, B, C] leaves A at 0 and C at 1.
	 */
	public boolean removeAction(ToolbarAction object) throws NoSuchElementException
	{
		if (!actions.contains(object))
			throw new NoSuchElementException();
	
		object.removeActionListener(actionHandler);
		actions.remove(object);
		for (int i = 0; i < actions.size(); ++i)
		{
			ToolbarAction a = actions.get(i);
			a.setColumn(i);
		}		
		this.modified = true;
		fireActionRemoved(object);
		return true;
	}
	
	/**
	 * The index applies to the list after the object has been taken out, so it runs from 0 to size
	 * minus 1. Moving A to 2 in [A, B, C] gives [B, C, A] and columns 0, 1, 2.
	 */
	public void moveAction(ToolbarAction object, int index) throws NoSuchElementException, IndexOutOfBoundsException
	{
		if (!actions.contains(object))
			throw new NoSuchElementException();
		
		actions.remove(object);
		actions.add(index, object);
		for (int i = 0; i < actions.size(); ++i)
		{
			ToolbarAction a = actions.get(i);
			a.setColumn(i);
		}		
		this.modified = true;
		fireActionMoved(object, index);
	}
	
	/**
	 * Adding a listener that is already registered does nothing, so each listener is called once
	 * per event.
	 */
	public void addModelListener(IToolbarModelListener l)
	{
		if (listeners == null)
			listeners = new LinkedHashSet<IToolbarModelListener>(4);
		
		if (!listeners.contains(l))
			listeners.add(l);
	}
	
	public void removeModelListener(IToolbarModelListener l)
	{
		if (listeners != null)
			listeners.remove(l);
	}
	
	public boolean isModified()
	{
		return this.modified || (layoutConstraint != null && layoutConstraint.modified());
	}
	
	/**
	 * The new constraint copy gets its own listener and snapshot in the constructor, and each
	 * copied action is subscribed to the copy's handler instead of this one. Model listeners are
	 * not carried over, and the copy starts with modified false.
	 */
	public ToolbarModel copy()
	{
		ToolbarModel copy = new ToolbarModel(getName(), isResizeable(), isRelocatable(), isConfigurable(), isRemovable(),
						layoutConstraint != null ? layoutConstraint.copy() : null);

		for (ToolbarAction a : actions)
		{
			ToolbarAction copiedAction = a.copy();
			copiedAction.addActionListener(copy.actionHandler);
			copy.actions.add(copiedAction);
		}
		
		return copy;
	}
	
	/**
	 * Builds the element from three overridable hooks, so a subclass can change the element name,
	 * attributes or children while keeping this outer shape.
	 */
	public final String toXML(boolean savePositionAndWidth)
	{
		StringBuilder sbuf = new StringBuilder();
		
		sbuf.append("<").append(getXmlElementName());
		
		String attrsXML = attrsToXML();
		if (attrsXML != null)
			sbuf.append(attrsXML);
		
		sbuf.append(">");
		
		String childrenXML = childrenToXML(savePositionAndWidth);
		if (childrenXML != null)
			sbuf.append(childrenXML);
		
		sbuf.append("</").append(getXmlElementName()).append(">");
		
		return sbuf.toString();
	}
	
	protected String getXmlElementName()
	{
		return XML_ELEMENT_NAME;
	}
	
	protected String attrsToXML()
	{
		StringBuilder sbuf = new StringBuilder();
		
		// The name is written exactly as stored; the four flags are written as true or false,
		// which the node constructor reads back.
		sbuf.append(" ").append(NAME_XML_ATTR_NAME).append("=\"").append(name).append("\"");
		sbuf.append(" ").append(RESIZEABLE_XML_ATTR_NAME).append("=\"").append(Boolean.toString(resizeable)).append("\"");
		sbuf.append(" ").append(RELOCATABLE_XML_ATTR_NAME).append("=\"").append(Boolean.toString(relocatable)).append("\"");
		sbuf.append(" ").append(CONFIGURABLE_XML_ATTR_NAME).append("=\"").append(Boolean.toString(configurable)).append("\"");
		sbuf.append(" ").append(REMOVABLE_XML_ATTR_NAME).append("=\"").append(Boolean.toString(removable)).append("\"");
		
		return sbuf.toString();
	}
	
	protected String childrenToXML(boolean savePositionAndWidth)
	{
		StringBuilder sbuf = new StringBuilder();
		
		if (layoutConstraint != null)
		{
			String childXML = null;
			// The live constraint is written, and becomes the new snapshot, when the caller asks
			// to save position and width and the toolbar can actually be resized or moved, or when
			// no snapshot exists yet. Otherwise the snapshot is written. For example, with
			// savePositionAndWidth false a toolbar dragged to a new row is still saved at its old
			// row.
			boolean changeablePosOrWidth = isResizeable() || isRelocatable(); 
			if ((savePositionAndWidth && changeablePosOrWidth) || origLayoutConstraint == null)
			{
				childXML = layoutConstraint.toXML();
				origLayoutConstraint = layoutConstraint.copy();
			}
			else
				childXML = origLayoutConstraint.toXML();
			
			if (childXML != null)
				sbuf.append(childXML);
		}
		
		// Actions are written in list order, which after any insert, remove or move matches their
		// column numbers.
		if (actions != null)
		{
			for (ToolbarAction a : actions)
			{
				String actionXML = a.toXML();
				if (actionXML != null)
					sbuf.append(actionXML);
			}
		}		
		
		return sbuf.toString();
	}

	private void fireActionsChanged(Collection<ToolbarAction> newActions)
	{
		if (listeners != null)
		{
			for (IToolbarModelListener l : listeners)
				l.actionsChanged(this, newActions);
		}
	}

	private void fireActionChanged(ToolbarAction changedAction)
	{
		if (listeners != null)
		{
			for (IToolbarModelListener l : listeners)
				l.actionChanged(changedAction, this);
		}
	}

	private void fireActionAdded(ToolbarAction object)
	{
		if (listeners != null)
		{
			for (IToolbarModelListener l : listeners)
				l.actionAdded(this, object);
		}
	}
	
	private void fireActionRemoved(ToolbarAction object)
	{
		if (listeners != null)
		{
			for (IToolbarModelListener l : listeners)
				l.actionRemoved(this, object);
		}
	}

	private void fireActionMoved(ToolbarAction object, int index)
	{
		if (listeners != null)
		{
			for (IToolbarModelListener l : listeners)
				l.actionMoved(this, object, index);
		}
	}

	private void fireLayoutConstraintChanged()
	{
		if (listeners != null)
		{
			for (IToolbarModelListener l : listeners)
				l.layoutConstraintChanged(this);
		}
	}

	/**
	 * Callbacks the model sends after each change; actionChanged takes the action first, unlike
	 * the others.
	 */
	public static interface IToolbarModelListener
	{
		void	actionsChanged(ToolbarModel model, Collection<ToolbarAction> newActions);
		void	actionChanged(ToolbarAction changedAction, ToolbarModel model);
		void	actionAdded(ToolbarModel model, ToolbarAction object);
		void	actionRemoved(ToolbarModel model, ToolbarAction object);
		void	actionMoved(ToolbarModel model, ToolbarAction object, int index);
		void	layoutConstraintChanged(ToolbarModel model);
	}
	
	private class ToolbarActionHandler implements ToolbarAction.ToolbarActionListener
	{
		@Override
		public void actionChanged(ToolbarAction changedAction)
		{
			fireActionChanged(changedAction);
		}
	}

	/**
	 * All four kinds of constraint change are collapsed into the single layoutConstraintChanged
	 * event, so listeners must read the constraint again to see what changed.
	 */
	private class LayoutConstraintHandler implements ToolbarContainerLayoutConstraint.IToolbarLayoutConstraintListener
	{
		@Override
		public void preferredPositionChanged(ToolbarContainerLayoutConstraint source)
		{
			fireLayoutConstraintChanged();
		}

		@Override
		public void preferredWidthChanged(ToolbarContainerLayoutConstraint source)
		{
			fireLayoutConstraintChanged();
		}

		@Override
		public void anchorChanged(ToolbarContainerLayoutConstraint source)
		{
			fireLayoutConstraintChanged();
		}

		@Override
		public void rowChanged(ToolbarContainerLayoutConstraint source)
		{
			fireLayoutConstraintChanged();
		}
	}	
}
