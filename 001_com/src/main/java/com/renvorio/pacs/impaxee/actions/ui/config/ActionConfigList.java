package com.renvorio.pacs.impaxee.actions.ui.config;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.awt.Font;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.UIManager;

/**
 * Implements a JList, that displays action items &amp; its text in a integrated
 * manner, using action texts &amp; icons.
 * <p />
 * Moreover the list content can simply imported by the user using drag n drop
 * from an action list. The imported actions are converted to an IActionConfigItem,
 * using the action instance.
 * 
 * <pre>
 * IActionConfigListModel&lt;T&gt; model = new AbstractActionConfigListModel&lt;T&gt;() ...;
 * ActionConfigList&lt;T&gt; list = new ActionConfigList&lt;T&gt;(model, cfac);
 * </pre>
 * 
 * Implementers could enable a different right-click context menu for the item
 * list.
 * <p/>
 * <ol>
 * <li>implement an action derived from ActionListAction</li>
 * <li>enable the action in the overwrittin getMenuActions()</li>
 * </ol>
 * <p/>
 * 
 * @param <T>
 *            The type of the elements of the ActionConfigList.
 * 
 * @see IActionConfigItem
 * @see AbstractActionConfigListModel
 */
@SuppressWarnings("serial")
public class ActionConfigList<T extends IActionConfigItem> extends JList<T> {
	private static final ALogger log = ALogger.getLogger(ActionConfigList.class);
	private IComponentFactory cfac;

	/**
	 * Creates a drag n drop enabled list.
	 */
	public ActionConfigList(IActionConfigListModel<T> model, IComponentFactory cfac) {
		super(model);
		this.cfac = cfac;
		// Single selection keeps drag, popup and menu actions tied to one item.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setDragEnabled(true);
		setDropMode(DropMode.INSERT);
		setTransferHandler(new ActionConfigListTransferHandler());
		setCellRenderer(new ActionConfigListCellRenderer());
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent mE) {
				if( mE.isPopupTrigger() )
				{
					showPopupMenu( mE );
				}
			}
			@Override
			public void mousePressed(MouseEvent mE) {
				if( mE.isPopupTrigger() )
				{
					showPopupMenu( mE );
				}
			}
			private void showPopupMenu(MouseEvent mE) 
			{
				// The clicked row is selected first, so menu actions and canPerform see the item
				// under the mouse.
				ActionConfigList.this.setSelectedIndex(ActionConfigList.this.locationToIndex( mE.getPoint() ));
				JPopupMenu menu = createMenu();
				// A menu is shown only if at least one action can be performed.
				if( menu != null && menu.getComponentCount() > 0 )
				{
					menu.show(ActionConfigList.this, mE.getX(), mE.getY());
				}
			};
		});
	}

	/**
	 * Returns the IActionConfigListModel instance.
	 * 
	 * @return The IActionConfigListModel<T> instance.
	 */
	@Override
	public IActionConfigListModel<T> getModel() {
		// Safe to cast, as setModel rejects every other model type.
		return (IActionConfigListModel<T>) super.getModel();
	}

	/**
	 * This operation is valid only of the listModel is an IActionConfigListModel
	 * implementation.
	 * 
	 * @param listModel
	 *            the model that contains the actions of this list.
	 * 
	 * @throws IllegalArgumentException
	 *             If listModel is not IActionConfigListModel instance<T>.
	 * 
	 * @see IActionConfigListModel
	 */
	@Override
	public void setModel(ListModel<T> listModel) {
		// The super constructor also goes through this check, so the model passed in must be an
		// IActionConfigListModel.
		if (listModel instanceof IActionConfigListModel<?>) {
			super.setModel(listModel);
		}
		else {
			throw new IllegalArgumentException("listmodel is not supported!");
		}
	}

	/**
	 * Replaces the current list model with an initial list.
	 * 
	 * @param initialList
	 *            The new list to be set.
	 */
	public void init(Collection<PAction> initialList) {
		ArrayList<T> toAdd = new ArrayList<T>();
		if (initialList != null) {
			for (PAction action : initialList) {
				// Items come from the model's createElement, so they match the model's item type.
				toAdd.add(getModel().createElement(action));
			}
		}
		getModel().setElements(toAdd);
	}

	/**
	 * Finds the first ActionConfigItem of the list from the first position, that
	 * is matching to the actionName pattern string. The actionName string supports
	 * * and ? wildcards. The method will be executed case insensitive, so every
	 * letter (upper/lower case) will be matched.
	 * 
	 * @param actionName
	 *            The action name pattern.
	 * 
	 * @return The first matching ActionConfigItem instance, or null if there are
	 *         no matches or the actionName is null or empty.
	 */
	public IActionConfigItem findItem(String actionName) {
		return this.findItem(actionName, 0);
	}

	/**
	 * Finds the first ActionConfigItem of the list beginning from the beginIndex
	 * position, that is matching to the actionName pattern string. The actionName
	 * string supports * and ? wildcards. The method will be executed case
	 * insensitive, so every letter (upper/lower case) will be matched.
	 * 
	 * @param actionName
	 *            The action name pattern.
	 * @param beginIndex
	 *            The index of the first item to begin searching from, zero based.
	 * 
	 * @return The first matching ActionConfigItem instance, or null if there are
	 *         no matches or the actionName is null or empty.
	 */
	public IActionConfigItem findItem(String actionName, int beginIndex) {

		if (actionName == null || actionName.length() <= 0)
			return null;

		String searchString = actionName.toUpperCase(Locale.getDefault());
		// Replacing the * and ? wildcards with the java wilcard
		// character.
		// Upper-cased before quoting (so a typed "\e" cannot become the quote end "\E"); all
		// other characters are quoted, so they are matched literally.
		searchString = "\\Q" + searchString.replace("\\E", "\\E\\\\E\\Q") + "\\E";
		searchString = searchString.replace("*", "\\E.*\\Q");
		searchString = searchString.replace("?", "\\E.\\Q");

		// Wrapping in .* makes the pattern match anywhere in the name, so "zoom" finds "Zoom In".
		searchString = ".*" + searchString + ".*";

		// A negative start index is treated as 0; one beyond the size returns null.
		if (beginIndex < 0)
			beginIndex = 0;

		for (int i = beginIndex; i < getModel().getSize(); i++) {
			IActionConfigItem item = getModel().getElementAt(i);
			String name = item.getAction().getName();

			// Both sides are upper-cased in the default locale, so matching is case-insensitive;
			// an action without a name never matches.
			if (name != null
					&& name.toUpperCase(Locale.getDefault()).matches(searchString.toUpperCase(Locale.getDefault())))
				return item;
		}
		return null;
	}

	/**
	 * Implements further restrictions for action import validation. You can
	 * overwrite this method to pre-validate the import before doing the real
	 * import.
	 * <p/>
	 * <p/>
	 * This implementation does allow only drop operations at a valid drop location.
	 * 
	 * @param ts
	 *            The support class for drag and drop.
	 * 
	 * @return true, if the import will be handled, otherwise false.
	 * 
	 * @throws Exception
	 */
	protected boolean canHandleDndImport(final TransferHandler.TransferSupport ts) throws Exception {
		JList.DropLocation loc = (JList.DropLocation) ts.getDropLocation();

		// A drop outside the list, index -1, is refused.
		if (loc.getIndex() >= 0) {
			try {
				return ts.getTransferable().getTransferData(ActionDnD.ActionFlavor) != null;
			}
			catch (UnsupportedFlavorException e) {
				return false;
			}
		}
		else
			return false;
	}

	/**
	 * Implements further actions for export opertions, that should be done, after 
	 * the import has done the drop event.
	 * Unsupported actions or items must not be handled.
	 */
	protected boolean handleDndExport(JComponent source, Transferable t, int action) throws Exception {
		// Remove the original item from our list.
		T item = (T) t.getTransferData(ActionDnD.ActionItemFlavor);

		// Runs after a move drop; if the target also holds this item, that list's moveElement has
		// already handled it.
		getModel().removeElement(item);
		return true;
	}

	/**
	 * Processing import operation, as we assume drop on to an ActionConfigList. All
	 * unsupported or invalid data will not be handled.
	 * 
	 * @param ts
	 *            The TransferSupport class for drag n drop.
	 * 
	 * @return True if the data should be removed from the source list.
	 * 
	 * @throws Exception
	 *             If there are no supported operations, or the data is invalid.
	 */
	protected boolean handleDndImport(final TransferHandler.TransferSupport ts) throws Exception {
		JList.DropLocation loc = (JList.DropLocation) ts.getDropLocation();
		PAction transferAction = (PAction) ts.getTransferable().getTransferData(ActionDnD.ActionFlavor);
		boolean isMove = true;
		T target = null;
		// Separators may appear many times, so they always get a new item; an action already
		// present is moved instead.
		if ("SEPARATOR".equals(transferAction.getID()) || !getModel().hasAction(transferAction)) {
			target = getModel().createElement(transferAction);
			isMove = false;
		} else {
			target = getModel().getElement(transferAction);
		}
		
		if(isMove) {
			getModel().moveElement(target , loc.getIndex());
			
		} else {
			// Add the target action at the drop indecies position.
			getModel().insertElementAt(target, loc.getIndex());
		}
		// False for a move in the same list, keeping the source item; true tells the caller the
		// data was copied in.
		return !isMove;
	}

	/**
	 * Should be overwritten in a subclass. You can add actions here, 
	 * which are converted to menuitems (right click actions).
	 */
	protected Collection<ActionListAction> getMenuActions() {
		return Collections.emptyList();
	}
	
	/**
	 * Creates the popup menu with expanded actions.
	 */
	private JPopupMenu createMenu() {
		Collection<ActionListAction> actions = getMenuActions();
		if (actions == null || actions.size() <= 0)
			return null;
		JPopupMenu menu = new JPopupMenu();
		for (ActionListAction action : actions) {
			if (action.canPerform()) {
				// Without a component factory a plain JMenuItem is used.
				menu.add(cfac == null ? new JMenuItem(action) : cfac.createMenuItem(action));
			}
		}
		return menu;
	}

	/**
	 * Creating new ActionListAction by extension in subclasses. Overwrite getMenuActions() 
	 * to add the action to the menu.
	 */
	protected abstract class ActionListAction extends AbstractAction {
		/**
		 * The list this action works on.
		 */
		protected ActionConfigList<T> list;

		public ActionListAction(ActionConfigList<T> list, String text) {
			super(text);
			this.list = list;
		}

		/**
		 * @return true if the action can be performed on the selected item.
		 */
		public final boolean canPerform() {
			return canPerform(getSelectedItem());
		}

		@Override
		public final void actionPerformed(ActionEvent aE) {
			T item = getSelectedItem();
			// The check is repeated because the selection can change between menu build and click.
			if (canPerform(item)) {
				perform(item);
			}
		}

		private T getSelectedItem() {
			return list.getSelectedValue();
		}

		/**
		 * Can be overwritten by implementers.
		 * @return true if the action can be performed.
		 */
		protected abstract boolean canPerform(T selectedItem);

		/**
		 * Performs the action on the selected item; only called if it can be performed.
		 */
		protected abstract void perform(T selectedItem);

	}

	/**
	 * Contains default, generic drag and drop handling methods.
	 */
	class ActionConfigListTransferHandler extends TransferHandler {

		@Override
		public int getSourceActions(JComponent c) {
			// Both copy and move are offered; the drop target decides which happens.
			return COPY_OR_MOVE;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Transferable createTransferable(JComponent c) {
			T selItem = ((ActionConfigList<T>) c).getSelectedValue();
			return new ActionDnD.ActionItemTransferable(selItem);
		}

		@Override
		public void exportDone(JComponent source, Transferable t, int action) {
			// Only a move removes the item from the source; copies leave it in place.
			if (action == MOVE) {
				try {
					handleDndExport(source, t, action);
				}
				catch (Exception e) {
					log.error(null, e);
				}
			}
		}

		@Override
		public boolean canImport(TransferHandler.TransferSupport supp) {

			try {
				if (!supp.isDrop())	return false;
				return canHandleDndImport(supp);
			}
			catch (Exception e) {
				log.error(null, e);
				return false;
			}
		}

		@Override
		public boolean importData(final TransferHandler.TransferSupport supp) {
			// Rechecked here because importData can be called without a prior canImport.
			if( !canImport( supp ) ) return false;
			
			try {
				return handleDndImport(supp);
			}
			catch( Exception e ) {
				// Import failures are dropped silently, unlike canImport, which logs them.
				return false;
			}
		}
	}

	/**
	 * Embedded class, that describes the rendering mechanism for an
	 * ActionConfigList<T>. The action items will be showed using the action text &
	 * icon.
	 * 
	 * The action configuration text will be loaded by the
	 * {@link ActionUIUtilities#getActionConfigText(PAction)} method.
	 */
	class ActionConfigListCellRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			if (c instanceof JLabel) {
				JLabel label = (JLabel) c;
				// Every value is expected to be an IActionConfigItem; other values throw here.
				final PAction action = ((IActionConfigItem)value).getAction();
				label.setText(ActionUIUtilities.getActionConfigText(action));
				label.setIcon(action.getIcon(true));
				// Forces a plain font whatever the look and feel gives list cells.
				label.setFont(label.getFont().deriveFont(Font.PLAIN));
				if (!isSelected) {
					// The theme colour only applies when not selected, so selected rows keep the
					// selection foreground.
					label.setForeground(UIManager.getColor("color.primary.3"));
				}
			}

			return c;
		}
	}
}
