package com.dordarex.jvision.vis.dnd;

import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;

/**
 * A drop handler implementation is called by the
 * {@link VisDisplayDropTargetListener} to handle the drop operations:
 * First, {@link #dragEnter(DropTargetDragEvent, VisDisplay2)} will be called for
 * all registered drop handlers to find out whether the drop source is
 * supported. If so, the drop handler will be called to whether state that it
 * supports drop now (if dragged over the drop target) and to finally execute
 * the drop operation.
 *
 * A dataflavor provider may extend the drop possibilities by delivering
 * dataflavors {@link IVisDisplayDataFlavorProvider}.
 */
public interface IVisDisplayDropHandler {

    /**
     * Extension point id that VisDisplayDropHandlerFactoryEclipseImpl reads handlers from.
     */
    final static String EXT_PT = "com.renvorio.pacs.impaxee.VisDisplayDropHandler"; //$NON-NLS-1$

    /**
     * A drop handler may specify a priority to influence the order of the
     * drop handler check in the {@link VisDisplayDropTargetListener}.
     * Drop handlers with a high priority (high numeric value) are checked
     * earlier than those with a low priority.
     *
     * @return priority of this drop handler
     */
    int getPriority();

    /**
     * @return true accept VisData type, else false
     */
    boolean dragEnter( final DropTargetDragEvent dtde, final VisDisplay2 display );

	/**
  	* @return true accept VisData type, else false
  	*/
	boolean dragOver( final DropTargetDragEvent dtde, final VisDisplay2 display );

    /**
	 * May be used to support different operations according to different
	 * transfer information.
	 * 
	 * @return <code>true</code>, if action is supported; <code>false</code>,
	 *         else
	 */
	boolean dropActionChanged( final DropTargetDragEvent dtde );

	/**
	 * @param dte
	 * @param visDisplay
	 */
	void dragExit( final DropTargetEvent dte, final VisDisplay2 visDisplay );

	/**
	 * Notify the drop handler of the drop event being dropped on a VisDisplay
	 * panel and asks whether it will handle the drop.
	 * 
	 * @param dtde
	 *            context of dnd operation
	 * @return <code>true</code>, if this handler handles the drop;
	 *         <code>false</code>, else
	 */
	public boolean drop( final DropTargetDropEvent dtde );

    /**
     * Handles the drop operation.
     *
     * @param dtde
     * @return executed drop action, 0 if nothing was dropped
     */
    int handleDrop( VisDisplay2 display, final DropTargetDropEvent dtde );

    /**
     * If more than one drop action is possible and any drop handler is able to
     * handle the implementation should return the supported drop action.
     *
     * @return supported drop action
     */
    int chooseAction( final DropTargetDragEvent dtde );
}
