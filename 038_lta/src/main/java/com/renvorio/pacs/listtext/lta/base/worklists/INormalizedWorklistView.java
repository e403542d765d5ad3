package com.renvorio.pacs.listtext.lta.base.worklists;

import java.util.List;

import javax.swing.JComponent;

/**
 * View of a {@link INormalizedWorklist normalized worklist}. <b>This interface
 * should be implemented by any implementation of a normalized worklist
 * plugin.</b> In general, a view of a normalized worklist is a {@link JPanel}
 * that display some selection criterias to select the input for the normalized
 * {@link INormalizedWorklist worklist} and a {@link JTable} that lists the
 * resulting worklist items. If you implement your own normalized worklist
 * plugin extending this class will be sufficient. However, you can implement
 * this interface for complete freedom in visualization.
 */
public interface INormalizedWorklistView {

	/** Returns the graphical component of this view for visualization. */
	public JComponent getComponent();

	/**
	 * the context of the action components normally depends on the type of
	 * normalized worklist the action is used for
	 * 
	 * @return actions for this view, null if no actions intended for this view
	 */
	public JComponent[] getActionComponents();

	/**
	 * Returns all selected items.
	 * 
	 * @return all selected items.
	 */
	public List<? extends INormalizedWorklistItem> getSelectedItems();

	/**
	 * Returns the worklist last given to setWorklist, whose items this view lists.
	 */
	public INormalizedWorklist getWorklist();

	/**
	 * Sets the worklist data associated with this view. Typically this method
	 * is called once the user finished specifying criterias for worklist items
	 * search. It opens a connection to the worklist and awaits the resulting
	 * worklist items.
	 * 
	 * @throws Exception
	 */
	public void setWorklist(INormalizedWorklist worklistToView)
			throws Exception;
}
