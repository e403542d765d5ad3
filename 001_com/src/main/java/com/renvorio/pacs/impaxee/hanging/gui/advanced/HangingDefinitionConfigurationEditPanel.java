/*
 * Swing panel for editing a hanging protocol definition as a tree, with the protocol root at the
 * top, snapshot nodes below it and screen nodes below each snapshot. Selecting a node shows that
 * node's settings panel on the right side of a split pane. Right-clicking a node opens a context
 * menu whose actions change both the tree model and the underlying definition, then report the
 * change through the manipulation handler's hangingChanged. A tree model listener reports node
 * insertions and removals the same way. When the definition is also a live hanging, a list of
 * available studies is placed above the tree. The constructor builds every component, so all
 * actions and package methods depend on the tree, model and root node it creates.
 */
package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.layout.RowLayout;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.HangingProtocolManipulationHandler;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.model.IHangingProtocolDefinition;
import com.renvorio.pacs.impaxee.hanging.model.ILayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.IScreenLayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.runtime.ISnapshotDefinition;
import com.renvorio.pacs.listtext.lta.grouping.IStudyGroup;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.dordarex.gui.util.tree.ImpaxEETree;
import com.dordarex.util.message.Message;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;

public class HangingDefinitionConfigurationEditPanel extends JPanel {

  /**
   * HTML fragments joined in createStudyContainerInfo so each label shows a bold heading followed
   * by a description and a bracketed date/time.
   */
  private static final String OPEN_HTML_AND_BOLD = "<html><b>";
  private static final String COLON_AND_CLOSE_BOLD = ": </b>";
  private static final String OPEN_BRACKET = " [";
  private static final String CLOSE_BRACKET_AND_HTML = "]</html>";
  private static final String POINT = ". ";

  private Window parentWindow;
  private HangingProtocolManipulationHandler hangingProtocolManipulationHandler;
  /**
   * Kept in a field so MoveSnapshotAction can detach and reattach this exact listener around its
   * remove-and-insert sequence.
   */
  private MyTreeModelListener treeModelListener;
  private IHangingProtocolDefinition hangingProtocolDefinition;
  /**
   * Root of the tree model; its direct children are the snapshot nodes that findNextSnapshotName
   * and addToSnapshotTreeNode work with.
   */
  private HangingProtocolTreeNode hangingProtocolTreeNode;
  /**
   * Its left side holds the tree scroll pane; its right side is swapped for the selected node's
   * panel by MyTreeSelectionListener.
   */
  private JSplitPane splitPane;
  private DefaultTreeModel treeModel;
  private ImpaxEETree tree;
  private IComponentFactory componentFactory;

  /**
   * Appends a new 1x1 screen layout to the snapshot's layout and adds a matching screen node; the
   * menu item is enabled only while the snapshot's screen layout type is variable.
   */
  private static class AddScreenAction extends AbstractAction {

    private SnapshotTreeNode snapshotTreeNode;

    public AddScreenAction(SnapshotTreeNode snapshotTreeNode) {
      super(Messages.getString("HangingDefinitionConfigurationEditPanel.AddScreen")); //$NON-NLS-1$
      this.snapshotTreeNode = snapshotTreeNode;
      setEnabled(snapshotTreeNode.getSnapshotSettingsPanel().getScreenLayoutType() == MainLayoutType.variable);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The layout type is read again when the action runs, not at construction, and is passed on
      // so the new screen node matches the snapshot's current setting.
      MainLayoutType screenLayoutType = snapshotTreeNode.getSnapshotSettingsPanel().getScreenLayoutType();
      IScreenLayoutDefinition screenLayout =
          snapshotTreeNode.getSnapshot().getLayout().appendScreenLayout("1x1"); //$NON-NLS-1$
      snapshotTreeNode.addScreen(screenLayoutType, screenLayout);
    }
  }

  /**
   * Static because it needs no panel state: the duplication is delegated entirely to the parent
   * snapshot node.
   */
  private static class DuplicateScreenAction extends AbstractAction {

    private final ScreenTreeNode screenTreeNode;

    public DuplicateScreenAction(ScreenTreeNode screenTreeNode) {
      super(Messages.getString("HangingDefinitionConfigurationEditPanel.DuplicateScreen")); //$NON-NLS-1$
      this.screenTreeNode = screenTreeNode;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // A screen node's parent is always a snapshot node in this tree, and the screen's position
      // among its siblings tells the snapshot which screen to copy.
      SnapshotTreeNode snapshotTreeNode = (SnapshotTreeNode) screenTreeNode.getParent();
      snapshotTreeNode.duplicateScreen(snapshotTreeNode.getIndex(screenTreeNode));
    }
  }

  /**
   * Moves one snapshot a single place up or down in both the tree and the definition; the context
   * menu only offers directions that keep the target index inside the list.
   */
  private class MoveSnapshotAction extends AbstractAction {

    private SnapshotTreeNode snapshotTreeNode;
    private boolean moveUpwards;

    public MoveSnapshotAction(boolean moveUpwards, SnapshotTreeNode snapshotTreeNode, String menuText) {
      super(menuText);
      this.moveUpwards = moveUpwards;
      this.snapshotTreeNode = snapshotTreeNode;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Detached so the remove and insert below do not each trigger hangingChanged; a single
      // notification is sent at the end instead.
      treeModel.removeTreeModelListener(treeModelListener);

      int nodeIndex = snapshotTreeNode.getParent().getIndex(snapshotTreeNode);
      // The index is computed before removal and used after it. Example with [A,B,C]: moving C up
      // gives 2-1=1, removal leaves [A,B], inserting at 1 yields [A,C,B]; moving A down gives
      // 0+1=1, removal leaves [B,C], inserting at 1 yields [B,A,C].
      nodeIndex = moveUpwards ? (nodeIndex - 1) : (nodeIndex + 1);

      treeModel.removeNodeFromParent(snapshotTreeNode);
      // The definition's snapshot order is changed in the same way as the tree so both lists keep
      // the same sequence.
      hangingProtocolDefinition.getHangingDefinition().removeSnapshot(snapshotTreeNode.getSnapshot());

      // A new tree node is built for the same snapshot definition; the removed node object is not
      // reused.
      addToSnapshotTreeNode(snapshotTreeNode.getSnapshot(), nodeIndex);
      hangingProtocolDefinition.getHangingDefinition().insertSnapshot(nodeIndex,
          snapshotTreeNode.getSnapshot());
      treeModel.addTreeModelListener(treeModelListener);
      hangingProtocolManipulationHandler.hangingChanged();
    }
  }

  /**
   * Creates a snapshot with a numeric name, two 1x1 screens each holding one 1x1 display, and a
   * variable layout type, then appends it as the last tree child.
   */
  private class AddSnapshotAction extends AbstractAction {

    public AddSnapshotAction() {
      super(Messages.getString("HangingDefinitionConfigurationEditPanel.AddSnapshot")); //$NON-NLS-1$
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      ISnapshotDefinition newSnapshot = hangingProtocolDefinition.getHangingDefinition().appendNewSnapshot(findNextSnapshotName());
      ILayoutDefinition snapshotLayout = newSnapshot.getLayout();
      IScreenLayoutDefinition appendScreenLayout = snapshotLayout.appendScreenLayout("1x1");
      appendScreenLayout.appendDisplayLayout("1x1");
      IScreenLayoutDefinition appendScreenLayout2 = snapshotLayout.appendScreenLayout("1x1");
      appendScreenLayout2.appendDisplayLayout("1x1");
      snapshotLayout.setType(MainLayoutType.variable);
      // The insertion fires treeNodesInserted, so the change is reported through
      // MyTreeModelListener rather than by a direct hangingChanged call here.
      addToSnapshotTreeNode(newSnapshot);
    }

  }

  /**
   * Returns one more than the largest snapshot name that parses as an integer. Names that do not
   * parse are skipped by the empty catch. Example: names "1", "3" and "CT" give "4"; with no
   * numeric names, or only names of 0 or below, the result is "1".
   */
  public String findNextSnapshotName() {
    int max = 0;

    for (int i = 0; i < hangingProtocolTreeNode.getChildCount(); i++) {
      TreeNode childNode = hangingProtocolTreeNode.getChildAt(i);
      if (childNode instanceof SnapshotTreeNode) {
        try {
          int n = Integer.parseInt(((SnapshotTreeNode) childNode).getSnapshotName());

          if (n > max) {
            max = n;
          }
        }
        catch (Exception e) {}
      }
    }

    return Integer.toString(max + 1);
  }

  /**
   * Toggles the screen's active flag rather than removing the screen; the menu label is chosen
   * once, at construction, from the current state.
   */
  private class DeleteScreenAction extends AbstractAction {

    private ScreenTreeNode screenTreeNode;

    public DeleteScreenAction(ScreenTreeNode screenTreeNode) {
      super(screenTreeNode.isActive() ?
          Messages.getString("HangingDefinitionConfigurationEditPanel.DeactivateScreen") : //$NON-NLS-1$
          Messages.getString("HangingDefinitionConfigurationEditPanel.ActivateScreen")); //$NON-NLS-1$
      this.screenTreeNode = screenTreeNode;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // An activation change is not a structural model event, so the handler is told directly and
      // the tree is repainted so the renderer shows the new state.
      screenTreeNode.setActive(!screenTreeNode.isActive());
      hangingProtocolManipulationHandler.hangingChanged();
      tree.repaint();
    }
  }

  /**
   * Same toggle-and-notify pattern as the screen action, applied to a whole snapshot.
   */
  private class SwitchSnapshotActivationAction extends AbstractAction {

    private SnapshotTreeNode snapShotTreeNode;

    public SwitchSnapshotActivationAction(SnapshotTreeNode snapShotTreeNode) {
      super(snapShotTreeNode.isActive() ?
          Messages.getString("HangingDefinitionConfigurationEditPanel.DeactivateSnapshot") : //$NON-NLS-1$
          Messages.getString("HangingDefinitionConfigurationEditPanel.ActivateSnapshot")); //$NON-NLS-1$
      this.snapShotTreeNode = snapShotTreeNode;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      snapShotTreeNode.setActive(!snapShotTreeNode.isActive());
      hangingProtocolManipulationHandler.hangingChanged();
      tree.repaint();
    }
  }

  /**
   * Copies a snapshot under a name entered by the user and appends the copy as the last snapshot
   * in both the definition and the tree.
   */
  private class DuplicateSnapshotAction extends AbstractAction {

    private SnapshotTreeNode snapShotTreeNode;

    public DuplicateSnapshotAction(SnapshotTreeNode snapShotTreeNode) {
      super(Messages.getString("HangingDefinitionConfigurationEditPanel.DuplicateSnapshot")); //$NON-NLS-1$
      this.snapShotTreeNode = snapShotTreeNode;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      String duplicatedSnapshotName = null;

      // Prompts repeatedly, offering the next numeric name as default, until the user enters a
      // non-blank name that the definition reports as unique. Cancel returns null and ends the
      // action with no change; a blank or already used name shows a warning and prompts again.
      do {
        duplicatedSnapshotName = JOptionPane.showInputDialog(
            HangingDefinitionConfigurationEditPanel.this.getParent(),
            Messages.getString("HangingDefinitionConfigurationEditPanel.DuplicatedSnapshotNameQuestion"), //$NON-NLS-1$
            findNextSnapshotName());

        if (duplicatedSnapshotName == null) {
          return;
        }

        else if (StringUtils.isBlank(duplicatedSnapshotName)) {
          Message.warning(
              Messages.getString("SnapshotSettingsPanel.ErrorTitleEmptyString"),
              Messages.getString("SnapshotSettingsPanel.ErrorMessageEmptyString"));
        }

        else if (hangingProtocolDefinition.isUniqueSnapshotName(duplicatedSnapshotName, null)) {
          break;
        }

        else {
          Message.warning(
              Messages.getString("SnapshotSettingsPanel.ErrorTitleAmbiguousSnapshotName"),
              Messages.getString("SnapshotSettingsPanel.ErrorMessageAmbiguousSnapshotName"));
        }

      }
      while (true);

      // The copy is only made after a valid name is known, so cancelling leaves the definition
      // untouched.
      ISnapshotDefinition duplicatedSnapshot = snapShotTreeNode.getSnapshot().createCopy();
      duplicatedSnapshot.setName(duplicatedSnapshotName);
      hangingProtocolDefinition.getHangingDefinition().appendSnapshot(duplicatedSnapshot);

      addToSnapshotTreeNode(duplicatedSnapshot);
    }
  }

  /**
   * Shows the selected node's settings panel. Only activation-state nodes have a panel, so
   * selecting any other node leaves the right side as it was.
   */
  private class MyTreeSelectionListener implements TreeSelectionListener {

    @Override
    public void valueChanged(TreeSelectionEvent e) {
      TreePath path = e.getPath();
      Object lastPathObject = path.getLastPathComponent();
      if (lastPathObject instanceof ActivationStateTreeNode) {
        ActivationStateTreeNode treeNode = (ActivationStateTreeNode) lastPathObject;
        // The divider position is saved and restored because replacing the right component can
        // move it, which would change the tree's width on every selection.
        int dividerLocation = splitPane.getDividerLocation();
        splitPane.setRightComponent(treeNode.getPanel());
        splitPane.setDividerLocation(dividerLocation);
        revalidate();
        repaint();
      }
    }

  }

  /**
   * MouseAdapter for the context menu.
   */
  private class TreeContextMenuMouseListener extends MouseAdapter {

    /**
     * True when every screen before selScreen is active; for the first screen the loop does not
     * run and the result is true.
     */
    private boolean allPreviousActive(ScreenTreeNode selScreen, SnapshotTreeNode selSnapshot) {
      int index = selSnapshot.getIndex(selScreen);

      for (int i = 0; i < index; i++) {
        TreeNode child = selSnapshot.getChildAt(i);

        if (child instanceof ScreenTreeNode) {
          ScreenTreeNode screen = (ScreenTreeNode) child;

          if (!screen.isActive()) {
            return false;
          }
        }
      }

      return true;
    }

    /**
     * False for the first screen, otherwise true when no later screen is active.
     */
    private boolean allNextDeactivedAndNotFirst(ScreenTreeNode selScreen, SnapshotTreeNode selSnapshot) {
      int index = selSnapshot.getIndex(selScreen);

      if (index == 0) {
        return false;
      }

      for (int i = index + 1; i < selSnapshot.getChildCount(); i++) {
        TreeNode child = selSnapshot.getChildAt(i);

        if (child instanceof ScreenTreeNode) {
          ScreenTreeNode screen = (ScreenTreeNode) child;

          if (screen.isActive()) {
            return false;
          }
        }
      }
      return true;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
      // Only the right mouse button opens a menu, and only when the click lands on a tree row.
      if (e.getButton() == MouseEvent.BUTTON3) {
        TreePath path = tree.getPathForLocation(e.getX(), e.getY());

        if (path != null && path.getPathCount() > 0) {
          Object lastPathComponent = path.getLastPathComponent();

          if (lastPathComponent instanceof SnapshotTreeNode) {
            SnapshotTreeNode selSnapshot = (SnapshotTreeNode) lastPathComponent;
            JPopupMenu popupMenu = new JPopupMenu();
            popupMenu.add(componentFactory.createMenuItem(new AddScreenAction(selSnapshot)));
            popupMenu.add(componentFactory.createMenuItem(new SwitchSnapshotActivationAction(selSnapshot)));
            TreeNode parent = selSnapshot.getParent();
            int snapshotCount = parent.getChildCount();

            // Move items are offered only when there is more than one snapshot: the first can only
            // move down, the last only up, and any other both ways.
            if (snapshotCount > 1) {
              int snapshotIndex = parent.getIndex(selSnapshot);

              // move downwards
              if (snapshotIndex == 0) {
                popupMenu.add(componentFactory.createMenuItem(new MoveSnapshotAction(
                    false, selSnapshot, Messages.getString("HangingDefinitionConfigurationEditPanel.MoveSnapshotDownward")))); //$NON-NLS-1$
              }
              // move upwards
              else if (snapshotCount - 1 == snapshotIndex) {
                popupMenu.add(componentFactory.createMenuItem(new MoveSnapshotAction(
                    true, selSnapshot, Messages.getString("HangingDefinitionConfigurationEditPanel.MoveSnapshotUpward")))); //$NON-NLS-1$
              }
              // move upwards and downwards
              else {
                popupMenu.add(componentFactory.createMenuItem(new MoveSnapshotAction(
                    true, selSnapshot, Messages.getString("HangingDefinitionConfigurationEditPanel.MoveSnapshotUpward")))); //$NON-NLS-1$
                popupMenu.add(componentFactory.createMenuItem(new MoveSnapshotAction(
                    false, selSnapshot, Messages.getString("HangingDefinitionConfigurationEditPanel.MoveSnapshotDownward")))); //$NON-NLS-1$
              }
            }
            popupMenu.add(componentFactory.createMenuItem(new DuplicateSnapshotAction(selSnapshot)));

            popupMenu.show(tree, e.getX(), e.getY());
          }

          else if (lastPathComponent instanceof ScreenTreeNode) {
            ScreenTreeNode selScreen = (ScreenTreeNode) lastPathComponent;
            SnapshotTreeNode selSnapshot = (SnapshotTreeNode) selScreen.getParent();

            // Screens of a snapshot without a variable layout get no context menu at all.
            if (selSnapshot.getSnapshotSettingsPanel().getScreenLayoutType() == MainLayoutType.variable) {
              JPopupMenu popupMenu = new JPopupMenu();

              // These two checks keep the active screens as an unbroken run starting at the first
              // screen. Example with [A active, B active, C inactive]: B may be deactivated and C
              // activated, while A, being first, offers no toggle.
              if ((selScreen.isActive() && allNextDeactivedAndNotFirst(selScreen, selSnapshot)) ||
                  (!selScreen.isActive() && allPreviousActive(selScreen, selSnapshot))) {
                popupMenu.add(componentFactory.createMenuItem(new DeleteScreenAction(selScreen)));
              }
              popupMenu.add(componentFactory.createMenuItem(new DuplicateScreenAction(selScreen)));
              popupMenu.show(tree, e.getX(), e.getY());
            }
          }

          else if (lastPathComponent instanceof HangingProtocolTreeNode) {
            JPopupMenu popupMenu = new JPopupMenu();
            popupMenu.add(componentFactory.createMenuItem(new AddSnapshotAction()));
            popupMenu.show(tree, e.getX(), e.getY());
          }

        }
      }
    }
  }

  /**
   * Stores the collaborators that createComponents and the actions need, then builds the whole UI.
   */
  public HangingDefinitionConfigurationEditPanel(
      Window parent,
      IHangingProtocolDefinition definition,
      IComponentFactory componentFactory,
      HangingProtocolManipulationHandler hangingProtocolManipulationHandler,
      boolean isDefaultHanging) {

    this.parentWindow = parent;
    this.hangingProtocolDefinition = definition;
    this.componentFactory = componentFactory;
    this.hangingProtocolManipulationHandler = hangingProtocolManipulationHandler;
    createComponents(isDefaultHanging);
  }

  /**
   * Appends at the end by using the current child count as the insertion index.
   */
  private void addToSnapshotTreeNode(ISnapshotDefinition newSnapshot) {
    addToSnapshotTreeNode(newSnapshot, hangingProtocolTreeNode.getChildCount());
  }

  /**
   * Builds a tree node for the snapshot, registers the root to hear its activation changes,
   * inserts it through the model so listeners see the event, and expands it so its screens are
   * visible. The add-finished flag is set last, after insertion and expansion.
   */
  private void addToSnapshotTreeNode(ISnapshotDefinition newSnapshot, int index) {
    SnapshotTreeNode newSnapshotTreeNode =
        new SnapshotTreeNode(parentWindow, hangingProtocolDefinition, newSnapshot,
            hangingProtocolManipulationHandler, componentFactory);
    newSnapshotTreeNode.addActivationStateTreeListener(hangingProtocolTreeNode);
    newSnapshotTreeNode.setModel(treeModel);

    treeModel.insertNodeInto(newSnapshotTreeNode, hangingProtocolTreeNode, index);
    TreeNode[] treeNodes = treeModel.getPathToRoot(newSnapshotTreeNode);

    if ((treeNodes != null) && (treeNodes.length > 0)) {
      TreePath treePath = new TreePath(treeNodes);
      tree.expandPath(treePath);
    }

    newSnapshotTreeNode.setAddToParentFinished(true);
  }

  /**
   * The order matters: the model and root must exist before the tree, and the selection must be
   * made before the mouse listener is added. The model listener is registered last, so model
   * events fired during setup are not reported as changes.
   */
  private void createComponents(boolean isDefaultHanging) {
    setLayout(new BorderLayout());
    setOpaque(false);

    JPanel descriptionPanel = ComponentFactory.instance.createPanel();
    descriptionPanel.setLayout(new BoxLayout(descriptionPanel, BoxLayout.Y_AXIS));
    descriptionPanel.setBorder(SwingUtilities2.createEmptyBorder(5));
    add(descriptionPanel, BorderLayout.NORTH);

    hangingProtocolTreeNode = new HangingProtocolTreeNode(parentWindow,
        hangingProtocolDefinition, componentFactory, hangingProtocolManipulationHandler, isDefaultHanging);
    treeModel = new DefaultTreeModel(hangingProtocolTreeNode);
    hangingProtocolTreeNode.setModel(treeModel);
    tree = new ImpaxEETree(treeModel, componentFactory);
    tree.setCellRenderer(new ActivationStateTreeCellRenderer());
    tree.setRootVisible(true);
    tree.setShowsRootHandles(true);
    tree.setOpaque(true);
    tree.addTreeSelectionListener(new MyTreeSelectionListener());
    tree.setToolTipText(Messages.getString("HangingDefinitionConfigurationSavePanel.TreeSnapshotsToolTip"));
    JScrollPane scp = componentFactory.createScrollPane(
        tree, // component
        Integer.valueOf(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED), // verticalScrollBarPolicy
        Integer.valueOf(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), // horizontalScrollBarPolicy
        Boolean.valueOf(true), // border
        Boolean.valueOf(true)); // opaque
    scp.setPreferredSize(componentFactory.scaleDimension(230, 200));
    scp.setMinimumSize(componentFactory.scaleDimension(150, 0));
    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scp, SwingUtilities2.createPanel(Boolean.valueOf(false), null));
    // Rows are expanded from the last to the first because expanding a row adds rows only below
    // it, which leaves the indices of the rows still to visit unchanged. Row 1 is expanded once
    // more at the end, after everything above it has been opened.
    for (int i = tree.getRowCount() - 1; i >= 0; i--) {
      tree.expandRow(i);
      if (i == 0) {
        tree.expandRow(1);
      }
    }

    // Selecting a path triggers MyTreeSelectionListener, which fills the right side; without a
    // runtime snapshot path, the root row is selected instead.
    TreeNode[] selTreeNodePath = hangingProtocolTreeNode.getFirstRuntimeSnapshotTreeNode();

    if ((selTreeNodePath != null) && (selTreeNodePath.length > 0)) {
      tree.setSelectionPath(new TreePath(selTreeNodePath));
    }
    else {
      tree.setSelectionRow(0);
    }
    tree.addMouseListener(new TreeContextMenuMouseListener());

    // For a live hanging, the study list and the tree split share a vertical split pane, with the
    // study list initially given a scaled height of 100.
    if (hangingProtocolDefinition instanceof IHanging) {
      JPanel panelStudies =
          ComponentFactory.instance.createPanel(new RowLayout());
      for (String studyInfoHTMLText : createStudyContainerInfo((IHanging) hangingProtocolDefinition)) {
        panelStudies.add(componentFactory.createLabel(studyInfoHTMLText));
      }
      JScrollPane scrollPaneStudyContainerInfo = componentFactory.createScrollPane(
          panelStudies, // component
          Integer.valueOf(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED), // verticalScrollBarPolicy
          Integer.valueOf(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED), // horizontalScrollBarPolicy
          Boolean.valueOf(true), // border
          Boolean.valueOf(false)); // opaque
      scrollPaneStudyContainerInfo.setBorder(BorderFactory.createCompoundBorder(
          new EmptyBorder(5, 5, 5, 5),
          componentFactory.createTitledBorder(Messages.getString("HangingDefinitionConfigurationEditPanel.AvailableStudies"))));
      JSplitPane splitPaneStudyInfo = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPaneStudyContainerInfo, splitPane);
      splitPaneStudyInfo.setDividerLocation(componentFactory.scaleInt(100));
      splitPaneStudyInfo.setOpaque(false);
      add(splitPaneStudyInfo, BorderLayout.CENTER);
    }
    else {
      add(splitPane, BorderLayout.CENTER);
    }

    treeModelListener = new MyTreeModelListener();
    treeModel.addTreeModelListener(treeModelListener);
    // Called once at the end, when the tree, selection and listeners are all in place.
    hangingProtocolTreeNode.validStateChanged();
  }

  /**
   * Listener will be notified when the tree selection changes.
   */
  void addTreeSelectionListener(TreeSelectionListener listener) {
    tree.addTreeSelectionListener(listener);
  }

  /**
   * Get the selected snapshot from tree root, either immediate child or child of child and so on.
   * 
   * @param recursiveSurveyOfChildren true means look for selected parent snapshots when no direct
   *          selection, false means look for direct child selection only
   * @return null or selected snapshot node
   */
  ISnapshotDefinition getSelectedSnapshot(boolean recursiveSurveyOfChildren) {
    // With the recursive flag set, the path is scanned from the root downward and the first
    // snapshot node is returned, so a selected screen yields its parent snapshot. Without it, only
    // a directly selected snapshot counts. Null means nothing is selected or no snapshot was
    // found.
    TreePath selectedPath = tree.getSelectionPath();
    if (selectedPath != null && (selectedPath.getPathCount() > 0)) {
      if (recursiveSurveyOfChildren) {
        // only desired when no direct selection available
        for (Object obj : selectedPath.getPath()) {
          if (obj instanceof SnapshotTreeNode) {
            return ((SnapshotTreeNode) obj).getSnapshot();
          }
        }
      }
      else {
        if (selectedPath.getLastPathComponent() instanceof SnapshotTreeNode) {
          return ((SnapshotTreeNode) selectedPath.getLastPathComponent()).getSnapshot();
        }
      }
    }
    return null;
  }

  /**
   * Safe to call before construction finishes, because the root is checked for null before the
   * call is delegated.
   */
  public void deregisterListeners() {
    if (hangingProtocolTreeNode != null) {
      hangingProtocolTreeNode.deregisterListeners();
    }
  }

  /**
   * Only insertions and removals count as hanging changes; node content changes and structure
   * changes are ignored.
   */
  private class MyTreeModelListener implements TreeModelListener {

    @Override
    public void treeNodesInserted(TreeModelEvent e) {
      hangingProtocolManipulationHandler.hangingChanged();
    }

    @Override
    public void treeNodesRemoved(TreeModelEvent e) {
      hangingProtocolManipulationHandler.hangingChanged();
    }

    @Override
    public void treeNodesChanged(TreeModelEvent e) {}

    @Override
    public void treeStructureChanged(TreeModelEvent e) {}

  }

  /**
   * Builds one HTML label text for the base study and one for each relevant prior, numbered from
   * 1. Example: with two priors the list holds the base line followed by lines headed "1. " and
   * "2. ". Priors are only listed when a base study exists, and a missing container gives an empty
   * list.
   */
  private List<String> createStudyContainerInfo(IHanging hangingState) {
    List<String> result = new ArrayList<String>();

    IStudyContainer studyContainer = hangingState.getStudyContainer();
    if (studyContainer == null) {
      return result;
    }

    IStudyDataGroup baseStudy = studyContainer.getBaseStudy();
    if (baseStudy != null) {
      String dateTime = baseStudy.getDateTimeString();
      result.add(OPEN_HTML_AND_BOLD + Messages.getString("HangingDefinitionConfigurationEditPanel.BaseStudy") + COLON_AND_CLOSE_BOLD + getDescription(baseStudy) + OPEN_BRACKET + dateTime + CLOSE_BRACKET_AND_HTML); //$NON-NLS-1$
      for (int i = 0; i < studyContainer.getRelevantPriorCount(); i++) {
        IStudyInfoGroup priorInfo = studyContainer.getPriorInfo(i);
        // The prior info is cast to a study group so it can share getDescription with the base
        // study.
        result.add(OPEN_HTML_AND_BOLD + Integer.toString(i + 1) + POINT + Messages.getString("HangingDefinitionConfigurationEditPanel.Prior") + COLON_AND_CLOSE_BOLD //$NON-NLS-1$
            + getDescription((IStudyGroup<?>) priorInfo) + OPEN_BRACKET + priorInfo.getDateTimeString() + CLOSE_BRACKET_AND_HTML);
      }
    }

    return result;
  }

  /**
   * A null description is replaced by an italic placeholder whose angle brackets are HTML-escaped,
   * so the label shows them as literal characters instead of treating them as markup.
   */
  private String getDescription(IStudyGroup<?> baseStudy) {
    String description = baseStudy.getGroupDescription();
    if (description == null) {
      description = "<i>&lt;" + Messages.getString("Study.NoDescription") + "&gt;</i>";
    }
    return description;
  }

}
