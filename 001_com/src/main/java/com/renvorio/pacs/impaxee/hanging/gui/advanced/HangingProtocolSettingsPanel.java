/*
 * Builds a Swing panel that edits one hanging protocol definition in place: its name, prior usage,
 * number of priors, fit-to-breast flag, active flag, action and, when the configuration supports
 * roles and the protocol is not the default hanging, per-role access rights. `init` creates and
 * lays out the controls from the definition's current values; only after that does
 * `installListener` attach listeners. Each listener writes a changed value straight into the
 * definition and calls `hangingChanged` on the shared manipulation handler. The active flag, the
 * action and access changes also call `resetCurrentActiveHPs` on the registry. The role tree is
 * built from the enterprise roles and the definition's referenced roles, and every context-menu
 * change rewrites the whole authorization from the tree.
 */
package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.HangingProtocolManipulationHandler;
import com.renvorio.pacs.impaxee.hanging.IHangingProtocolManipulationListener;
import com.renvorio.pacs.impaxee.hanging.model.IHangingProtocolDefinition;
import com.renvorio.pacs.impaxee.hanging.model.enums.UsePriors;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingAccessAuthorization;
import com.renvorio.pacs.impaxee.hanging.model.xml.ReferencedRole;
import com.renvorio.pacs.impaxee.hanging.registry.HPRegistry;
import com.renvorio.pacs.listtext.swingx.icon.IconUtil;
import com.renvorio.pacs.security.role.IRole;
import com.renvorio.pacs.security.role.RoleManagerFactory;
import com.dordarex.gui.util.TIcon;
import com.dordarex.gui.util.tree.ImpaxEETree;
import com.dordarex.util.message.Message;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class HangingProtocolSettingsPanel extends JPanel {

	/**
	 * Static icons are shared by all panels; each instance keeps its own copies scaled by its
	 * component factory for the tree renderer.
	 */
	private static TIcon iconAllowed = new TIcon(
			"/icons/hangingGUI/success_16x16.png");
	private static TIcon iconForbidden = new TIcon(
			"/icons/hangingGUI/error_16x16.png");
	private static TIcon iconInherited = new TIcon(
			"/icons/hangingGUI/inherited_16x16.png");

	/**
	 * The definition being edited; listeners mutate it directly rather than keeping a separate
	 * copy.
	 */
	private IHangingProtocolDefinition hangingProtocolDefinition;
	private JTextField textFieldName;
	private JLabel labelCreatedby;
	private JLabel labelLastModifiedBy;
	private JComboBox comboBoxUsePriors;
	private JSpinner spinnerNumberOfPriors;
	private JLabel labelNumberOfPriors;
	private JCheckBox checkBoxFitToBreast;
	private JCheckBox checkBoxActive;
	/**
	 * Combo box index i stands for element i of this array, so the combo items and this array must
	 * be built in the same order.
	 */
	private UsePriors[] usePriorsEnumerationElements;
	private HangingProtocolManipulationHandler hangingProtocolManipulationHandler;
	private ImpaxEETree roleTree;
	private IComponentFactory componentFactory;
	/**
	 * Hidden root whose children are one node per enterprise role; it stays null when no role tree
	 * is built, which makes saving access rights collect no roles.
	 */
	private RoleTreeNode treeRootNode;
	private Icon scaledIconAllowed;
	private Icon scaledIconForbidden;
	private Icon scaledIconInherited;
	private JLabel labelAction;
	private JComboBox<PAction> cmbAction;

	/**
	 * `componentFactory` must be assigned before the icons are scaled, because `scaleIcon` reads
	 * it; `init` runs last, once all fields it uses are set.
	 */
	public HangingProtocolSettingsPanel(
			IHangingProtocolDefinition hangingProtocolDefinition,
			IComponentFactory componentFactory,
			HangingProtocolManipulationHandler hangingProtocolManipulationHandler,
			boolean defaultHanging) {
		HPRegistry.getInstance().couldBeEdited();
		this.hangingProtocolDefinition = hangingProtocolDefinition;
		this.hangingProtocolManipulationHandler = hangingProtocolManipulationHandler;
		this.hangingProtocolManipulationHandler
				.registerListener(new MyHangingProtocolManipulationListener());
		this.componentFactory = componentFactory;
		this.scaledIconAllowed = scaleIcon(iconAllowed);
		this.scaledIconForbidden = scaleIcon(iconForbidden);
		this.scaledIconInherited = scaleIcon(iconInherited);
		init(defaultHanging);
	}

	/**
	 * Scales width and height separately through the factory, so the icon follows the same UI
	 * scaling as the other components.
	 */
	private Icon scaleIcon(TIcon icon) {
		int w = componentFactory.scaleInt(icon.getIconWidth());
		int h = componentFactory.scaleInt(icon.getIconHeight());
		return IconUtil.scaleImageIcon(icon, w, h);
	}

	private void init(boolean defaultHanging) {
		setLayout(new BorderLayout());
		setOpaque(false);

		// Three columns (labels at minimum width, then two fill columns) and nine preferred-height
		// rows; the constraint strings below are "col, row" or "col1, row1, col2, row2" spans.
		double[][] sizeRestrictionsPanelGeneralHPInfo = {
		/* cols */{ TableLayout.MINIMUM, // 0
				TableLayout.FILL, TableLayout.FILL}, // 1, 2
				/*/rows*/
				{ TableLayout.PREFERRED, // 0
						TableLayout.PREFERRED, // 1
						TableLayout.PREFERRED, // 2
						TableLayout.PREFERRED, // 3
						TableLayout.PREFERRED, // 4
						TableLayout.PREFERRED, // 5
						TableLayout.PREFERRED, // 6
						TableLayout.PREFERRED, // 7
						TableLayout.PREFERRED,}}; // 8
						TableLayout lytPanelGeneralHPInfo = new TableLayout(
						sizeRestrictionsPanelGeneralHPInfo);
						lytPanelGeneralHPInfo.setHGap(5);
						lytPanelGeneralHPInfo.setVGap(5);
						JPanel panelGeneralHPInformation = ComponentFactory.instance
						.createPanel(lytPanelGeneralHPInfo);

						// Descriptions are taken in enum order so that combo index i matches
						// `usePriorsEnumerationElements[i]`.
						usePriorsEnumerationElements = UsePriors.values();
						String usePriorsDescriptions[] = new String[usePriorsEnumerationElements.length];
						for (int i = 0; i < usePriorsEnumerationElements.length; i++) {
							usePriorsDescriptions[i] = usePriorsEnumerationElements[i]
									.getDescription();
						}

						textFieldName = componentFactory
								.createTextField(hangingProtocolDefinition.getName());
						labelCreatedby = componentFactory
								.createLabel(hangingProtocolDefinition.getCreatedBy());
						labelLastModifiedBy = componentFactory
								.createLabel(hangingProtocolDefinition.getLastModifiedBy());
						comboBoxUsePriors = componentFactory
								.createComboBox(usePriorsDescriptions);
						// A null number of priors is shown as 0; the model allows 0 up to
						// `Integer.MAX_VALUE` in steps of 1.
						spinnerNumberOfPriors = componentFactory
								.createSpinner(new SpinnerNumberModel(
										hangingProtocolDefinition.getNumberOfPriors() != null ? hangingProtocolDefinition
												.getNumberOfPriors() : 0, 0, Integer.MAX_VALUE, 1));
						checkBoxFitToBreast = componentFactory.createCheckBox(Messages
								.getString("HangingProtocolSettingsPanel.FitToBreast.Label"), //$NON-NLS-1$
								Messages.getString("HangingProtocolSettingsPanel.FitToBreast.ToolTip"), //$NON-NLS-1$
								hangingProtocolDefinition.getFitToBreast());
						checkBoxActive = componentFactory.createCheckBox(Messages
								.getString("HangingProtocolSettingsPanel.HPisActiveLabel"), //$NON-NLS-1$
								Messages.getString("HangingProtocolSettingsPanel.HPisActiveToolTip"), //$NON-NLS-1$
								hangingProtocolDefinition.getActive());
						labelNumberOfPriors = componentFactory.createLabel(""); //$NON-NLS-1$

						// Selects the entry whose enum constant is identical to the definition's
						// value; if none matches, the combo keeps the selection the factory gave
						// it.
						for (int i = 0; i < usePriorsEnumerationElements.length; i++) {
							if (usePriorsEnumerationElements[i] == hangingProtocolDefinition
									.getUsePriors()) {
								comboBoxUsePriors.setSelectedIndex(i);
							}
						}
						// Sets the spinner's enabled state and label text for the initial value;
						// listeners are not yet installed, so the selection above writes nothing
						// back.
						ensureEnabledSpinner(hangingProtocolDefinition.getUsePriors());

						labelAction = HangingActionSelection
								.createActionLabel(componentFactory);
						cmbAction = HangingActionSelection.createActionComboBox(
								componentFactory, hangingProtocolDefinition.getActionID());

						// When the configuration does not support roles, no access-authorization
						// tree is built.
						boolean isLocal = !ConfigurationProviderFactory.getConfig()
								.isSupportingRoles();

						JPanel panelHangingAccessAuthorization = ComponentFactory.instance
								.createPanel(new BorderLayout());
						panelHangingAccessAuthorization
								.setBorder(componentFactory
										.createTitledBorder(Messages
												.getString("HangingProtocolSettingsPanel.HangingProtocolAccessAuthorization"))); //$NON-NLS-1$			

						JPanel contentPanel = ComponentFactory.instance
								.createPanel(new BorderLayout());
						contentPanel.add(panelGeneralHPInformation, BorderLayout.CENTER);

						// `roleTree` stays null unless the role branch below runs; the mouse
						// listener and tree actions exist only in that case.
						roleTree = null;

						panelGeneralHPInformation.add(
								componentFactory.createLabel(Messages
										.getString("HangingProtocolSettingsPanel.Name") + ": "), //$NON-NLS-1$
										"0, 0"); //$NON-NLS-1$
						;
						panelGeneralHPInformation.add(
								componentFactory.createLabel(Messages
										.getString("HangingProtocolSettingsPanel.CreatedBy") + ": "), //$NON-NLS-1$
										"0, 1"); //$NON-NLS-1$
						;
						panelGeneralHPInformation.add(
								componentFactory.createLabel(Messages
										.getString("HangingProtocolSettingsPanel.LastModifiedBy") + ": "), //$NON-NLS-1$
										"0, 2"); //$NON-NLS-1$
						;
						panelGeneralHPInformation.add(
								componentFactory.createLabel(Messages
										.getString("HangingProtocolSettingsPanel.Priors") + ": "), //$NON-NLS-1$
										"0, 3"); //$NON-NLS-1$
						;
						// The priors label spans columns 0 and 1 of row 4 so the spinner sits
						// alone in column 2.
						panelGeneralHPInformation.add(labelNumberOfPriors,
								"0, 4, 1, 4"); //$NON-NLS-1$
						panelGeneralHPInformation.add(textFieldName,
								"1, 0, 2, 0"); //$NON-NLS-1$
						panelGeneralHPInformation.add(labelCreatedby,
								"1, 1, 2, 1"); //$NON-NLS-1$
						panelGeneralHPInformation.add(labelLastModifiedBy,
								"1, 2, 2, 2"); //$NON-NLS-1$
						panelGeneralHPInformation.add(comboBoxUsePriors,
								"1, 3, 2, 3"); //$NON-NLS-1$
						panelGeneralHPInformation.add(spinnerNumberOfPriors,
								"2, 4"); //$NON-NLS-1$
						panelGeneralHPInformation.add(checkBoxFitToBreast,
								"0, 5, 2, 5"); //$NON-NLS-1$

						// For the default hanging the active checkbox is created and gets a
						// listener but is never added to the layout.
						if (!defaultHanging) {
							panelGeneralHPInformation.add(checkBoxActive,
									"0, 7, 2, 7"); //$NON-NLS-1$
						}

						panelGeneralHPInformation.add(labelAction,
								"0, 8"); //$NON-NLS-1$
						panelGeneralHPInformation.add(cmbAction, "1, 8, 2, 8"); //$NON-NLS-1$

						if (!isLocal && !defaultHanging) {
							List<IRole> enterpriseRoles = RoleManagerFactory.getInstance()
									.getEnterpriseRoles();

							// Called before the referenced roles are read, so the tree reflects
							// the state it produces for enterprise roles.
							hangingProtocolDefinition.getHangingAccessAuthorization()
									.forceNonInheritedStateForEnterpriseRoles();

							// The root carries no role; the renderer and `getAllowedRoles` both
							// skip nodes whose user object is not a role.
							treeRootNode = new RoleTreeNode(null);

							for (IRole enterprise : enterpriseRoles) {
								// `getRoles` is evaluated once per enterprise role, rebuilding the
								// rule list from the authorization each time.
								RoleTreeNode enterpriseNode = getTreeNodeForRoleRecursively(
										enterprise,
										getRoles(hangingProtocolDefinition
												.getHangingAccessAuthorization()));
								treeRootNode.add(enterpriseNode);
							}

							roleTree = new ImpaxEETree(treeRootNode, componentFactory);
							roleTree.setCellRenderer(new RoleTreeCellRenderer());
							roleTree.setRootVisible(false);
							roleTree.setOpaque(false);
							roleTree.addMouseListener(new TreeContextMenuMouseListener());

							// `getRowCount` grows as rows expand, and newly shown rows follow the
							// expanded one, so this loop ends with every level expanded.
							for (int i = 0; i < roleTree.getRowCount(); i++) {
								roleTree.expandRow(i);
							}

							panelHangingAccessAuthorization
							.add(componentFactory.createScrollPane(roleTree),
									BorderLayout.CENTER);
							panelHangingAccessAuthorization
							.setPreferredSize(componentFactory.scaleDimension(250,
									250));
							contentPanel.add(panelHangingAccessAuthorization,
									BorderLayout.EAST);
						}

						panelGeneralHPInformation.validate();

						add(contentPanel, BorderLayout.CENTER);

						installListener();
	}

	/**
	 * Builds the node and its whole subtree depth-first, matching each role against the rules by
	 * full path. A role with no matching rule becomes allowed and inherited; a rule with
	 * forbidden=true gives hpAllowed false and inherited false. The state is assigned only when
	 * `getChildren` returns a non-null list; otherwise the node keeps both flags false.
	 */
	private RoleTreeNode getTreeNodeForRoleRecursively(IRole role,
			List<AccessRule> allowedRoles) {
		List<IRole> childRoles = role.getChildren();
		Boolean isAllowedForThisRole = isAllowed(allowedRoles, role);
		RoleTreeNode result = new RoleTreeNode(role);

		if (childRoles != null) {
			for (IRole childRole : childRoles) {
				result.add(getTreeNodeForRoleRecursively(childRole, allowedRoles));
			}

			if (isAllowedForThisRole == null) {
				result.setHpAllowed(true);
				result.setInherited(true);
			} else {
				result.setInherited(false);
				result.setHpAllowed(isAllowedForThisRole.booleanValue());
			}
		}
		return result;
	}

	/**
	 * Reads referenced roles by rising index until `getReferencedRole` returns null, so the first
	 * null ends the list.
	 */
	private List<AccessRule> getRoles(
			HangingAccessAuthorization hangingAccessAuthorization) {
		List<AccessRule> result = new ArrayList<AccessRule>();

		ReferencedRole referencedRole;
		for (int i = 0; (referencedRole = hangingAccessAuthorization
				.getReferencedRole(i)) != null; i++) {
			result.add(new AccessRule(referencedRole));
		}

		return result;
	}

	/**
	 * Returns the state from the first rule whose name equals the role's full path: a forbidden
	 * rule gives false, an allowing rule gives true, and no match gives null, which the caller
	 * treats as inherited.
	 */
	private Boolean isAllowed(List<AccessRule> source, IRole role) {
		Boolean result = null;
		for (AccessRule accessRule : source) {
			if (accessRule.role.equals(role.getFullPath())) {
				result = !accessRule.forbidden;
				break;
			}
		}

		return result;
	}

	/**
	 * Attaches listeners only after `init` has filled the controls, so setting their initial
	 * values does not mark the protocol as changed.
	 */
	private void installListener() {
		// An index of -1 (no selection) just disables the spinner; otherwise the definition is
		// written and the handler notified only when the chosen enum differs from the stored one.
		comboBoxUsePriors.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				int selPos = comboBoxUsePriors.getSelectedIndex();
				if (selPos >= 0) {
					UsePriors selUsePriors = usePriorsEnumerationElements[selPos];
					ensureEnabledSpinner(selUsePriors);
					UsePriors oldValue = hangingProtocolDefinition.getUsePriors();
					if (selUsePriors != oldValue) {
						hangingProtocolDefinition.setUsePriors(selUsePriors);
						hangingProtocolManipulationHandler.hangingChanged();
					}
				} else {
					spinnerNumberOfPriors.setEnabled(false);
				}
			}
		});

		// Commits typed spinner text when focus leaves, so the value reaches the model and fires
		// the change listener below; unparsable text is dropped and the model keeps its previous
		// value.
		spinnerNumberOfPriors.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				JComponent editor = spinnerNumberOfPriors.getEditor();
				if (editor instanceof JSpinner.DefaultEditor) {
					JSpinner.DefaultEditor defaultEditor = (JSpinner.DefaultEditor) editor;
					try {
						defaultEditor.commitEdit();
					} catch (ParseException pe) {
						// ignore
					}
				}
			}
		});
		// The spinner value is boxed as an Integer and compared by equals; a null stored count
		// never equals it, so the first change always writes.
		spinnerNumberOfPriors.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Integer oldValue = hangingProtocolDefinition.getNumberOfPriors();
				Integer newValue = ((Number) spinnerNumberOfPriors.getValue())
						.intValue();

				if (!newValue.equals(oldValue)) {
					hangingProtocolDefinition.setNumberOfPriors(newValue);
					hangingProtocolManipulationHandler.hangingChanged();
				}
			}
		});

		// The name is committed only on focus loss. The registry's uniqueness check runs only when
		// the text differs from the stored name, so keeping the current name never collides with
		// itself. A duplicate shows a warning and restores the old text.
		textFieldName.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				String oldValue = hangingProtocolDefinition.getName();
				String newValue = textFieldName.getText();

				if (!newValue.equals(oldValue)) {
					if (HPRegistry.getInstance().isNameUnique(newValue)) {
						hangingProtocolDefinition.setName(newValue);
						hangingProtocolManipulationHandler.hangingChanged();
					} else {
						Message
						.warning(
								Messages
								.getString("HangingProtocolSettingsPanel.ErrorTitleAmbiguousHPName"), //$NON-NLS-1$
								Messages
								.getString("HangingProtocolSettingsPanel.ErrorMessageAmbiguousHPName")); //$NON-NLS-1$
						textFieldName.setText(oldValue);
					}
				}
			}
		});

		// `Boolean.equals` returns false for a null stored value, so a null flag is replaced by
		// the checkbox state on the first toggle.
		checkBoxFitToBreast.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Boolean oldValue = hangingProtocolDefinition.getFitToBreast();
				Boolean newValue = checkBoxFitToBreast.isSelected();

				if (!newValue.equals(oldValue)) {
					hangingProtocolDefinition.setFitToBreast(newValue);
					hangingProtocolManipulationHandler.hangingChanged();
				}
			}
		});

		// Besides notifying the handler, an active-flag change makes the registry reset its
		// current active protocols.
		checkBoxActive.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				Boolean oldValue = hangingProtocolDefinition.getActive();
				Boolean newValue = checkBoxActive.isSelected();

				if (!newValue.equals(oldValue)) {
					hangingProtocolDefinition.setActive(newValue);
					hangingProtocolManipulationHandler.hangingChanged();
					HPRegistry.getInstance().resetCurrentActiveHPs();
				}
			}
		});

		// Compares action IDs; a null stored ID differs from any selected action, so the first
		// selection always writes and resets the registry's active protocols.
		cmbAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String oldValue = hangingProtocolDefinition.getActionID();
				PAction newValue = (PAction) cmbAction.getSelectedItem();

				if (!newValue.getID().equals(oldValue)) {
					hangingProtocolDefinition.setActionID(newValue.getID());
					hangingProtocolManipulationHandler.hangingChanged();
					HPRegistry.getInstance().resetCurrentActiveHPs();
				}
			}
		});
	}

	/**
	 * Enables the spinner only for FIRST_X_PRIORS, FIRST_X_PRIORS_WITH_LAST and ALL_PRIORS. For
	 * ALL_PRIORS the label reads as a maximum count; for every other mode it reads as a plain
	 * count.
	 */
	protected void ensureEnabledSpinner(UsePriors usePriors) {
		// spinner
		if (usePriors == UsePriors.FIRST_X_PRIORS
				|| usePriors == UsePriors.FIRST_X_PRIORS_WITH_LAST
				|| usePriors == UsePriors.ALL_PRIORS) {
			spinnerNumberOfPriors.setEnabled(true);
		} else {
			spinnerNumberOfPriors.setEnabled(false);
		}

		// label
		if (usePriors == UsePriors.ALL_PRIORS) {
			labelNumberOfPriors.setText(Messages
					.getString("HangingProtocolSettingsPanel.MaxNumberOfPriors") //$NON-NLS-1$
					+ ": "); //$NON-NLS-1$ 
		} else {
			labelNumberOfPriors.setText(Messages
					.getString("HangingProtocolSettingsPanel.NumberOfPriors") //$NON-NLS-1$
					+ ": "); //$NON-NLS-1$
		}
	}

	/**
	 * Tree node holding an `IRole` (null for the root) plus its access state; when `inherited` is
	 * true the node is drawn and saved as inherited whatever `hpAllowed` holds.
	 */
	private static class RoleTreeNode extends DefaultMutableTreeNode {
		boolean hpAllowed;
		boolean inherited;

		public RoleTreeNode(IRole role) {
			super(role);
		}

		public void setHpAllowed(boolean hpAllowed) {
			this.hpAllowed = hpAllowed;
		}

		public boolean isHpAllowed() {
			return hpAllowed;
		}

		public boolean isInherited() {
			return inherited;
		}

		public void setInherited(boolean inherited) {
			this.inherited = inherited;
		}
	}

	/**
	 * Collects the explicit states from the whole tree, or adds nothing when the role tree was
	 * never built.
	 */
	private void getAllowedRoles(List<String> allowedRoles,
			List<String> forbiddenRoles) {
		if (treeRootNode != null) {
			getAllowedRoles(treeRootNode, allowedRoles, forbiddenRoles);
		}
	}

	/**
	 * Rebuilds the authorization from scratch: it clears it, then adds allowed roles and then
	 * forbidden roles, each named by full path. Inherited nodes add no entry. For example,
	 * enterprise A explicitly allowed, child B inherited and child C denied give A (allowed)
	 * followed by C (forbidden).
	 */
	private void saveHangingAccessAuthorization() {
		List<String> allowedRoles = new ArrayList<String>();
		List<String> forbiddenRoles = new ArrayList<String>();
		getAllowedRoles(allowedRoles, forbiddenRoles);
		HangingAccessAuthorization hangingAccessAuthorization = hangingProtocolDefinition
				.getHangingAccessAuthorization();
		hangingAccessAuthorization.clear();

		for (String role : allowedRoles) {
			ReferencedRole referencedRole = new ReferencedRole();
			referencedRole.setName(role);
			referencedRole.setForbidden(false);
			hangingAccessAuthorization.addReferencedRole(referencedRole);
		}

		for (String role : forbiddenRoles) {
			ReferencedRole referencedRole = new ReferencedRole();
			referencedRole.setName(role);
			referencedRole.setForbidden(true);
			hangingAccessAuthorization.addReferencedRole(referencedRole);
		}

		hangingProtocolManipulationHandler.hangingChanged();
		HPRegistry.getInstance().resetCurrentActiveHPs();
	}

	/**
	 * Pre-order walk, so a parent's entry is added before its children's; only nodes that carry a
	 * role and are not inherited produce an entry.
	 */
	private void getAllowedRoles(RoleTreeNode treeNode,
			List<String> allowedRoles, List<String> forbiddenRoles) {
		if (treeNode.getUserObject() != null && !treeNode.isInherited()) {
			if (treeNode.isHpAllowed()) {
				allowedRoles.add(((IRole) treeNode.getUserObject()).getFullPath());
			} else {
				forbiddenRoles.add(((IRole) treeNode.getUserObject()).getFullPath());
			}
		}

		for (int i = 0; i < treeNode.getChildCount(); i++) {
			TreeNode child = treeNode.getChildAt(i);
			if (child instanceof RoleTreeNode) {
				getAllowedRoles((RoleTreeNode) child, allowedRoles, forbiddenRoles);
			}
		}
	}

	/**
	 * Rereads the last-modified text on every change notification from the handler, including
	 * changes this panel itself reports.
	 */
	private class MyHangingProtocolManipulationListener implements
	IHangingProtocolManipulationListener {
		@Override
		public void hangingChanged() {
			labelLastModifiedBy.setText(hangingProtocolDefinition
					.getLastModifiedBy());
		}
	}

	/**
	 * Shows a role node with the role's short name and an icon for its state: inherited takes
	 * precedence over allowed or forbidden.
	 */
	private class RoleTreeCellRenderer extends DefaultTreeCellRenderer {

		public RoleTreeCellRenderer() {
		}

		@Override
		public JLabel getTreeCellRendererComponent(JTree tree, Object value,
				boolean isSelected, boolean expanded, boolean leaf, int row,
				boolean isFocused) {
			JLabel label;
			if (value instanceof RoleTreeNode) {
				RoleTreeNode roleTreeNode = (RoleTreeNode) value;
				Object userObject = roleTreeNode.getUserObject();
				label = (JLabel) super.getTreeCellRendererComponent(tree, value,
						isSelected, expanded, leaf, row, isFocused);

				if (userObject instanceof IRole) {
					IRole role = (IRole) userObject;
					label.setText(role.getName());

					if (roleTreeNode.isInherited()) {
						label.setIcon(scaledIconInherited);
					} else {
						if (roleTreeNode.isHpAllowed()) {
							label.setIcon(scaledIconAllowed);
						} else {
							label.setIcon(scaledIconForbidden);
						}
					}

					return label;
				}
			}

			// Values that are not role nodes, such as the hidden root, get the default rendering.
			return (JLabel) super.getTreeCellRendererComponent(tree, value,
					isSelected, expanded, leaf, row, isFocused);
		}
	}

	/**
	 * On a right-click over a node, selects it and offers only the states it is not in. Paths
	 * start at the hidden root, so an enterprise node's path has two components and the count
	 * check passes for it too.
	 */
	private class TreeContextMenuMouseListener extends MouseAdapter {

		@Override
		public void mouseClicked(MouseEvent e) {
			if (e.getButton() == MouseEvent.BUTTON3) {
				TreePath path = roleTree.getPathForLocation(e.getX(), e.getY());
				if (path != null && path.getPathCount() > 0
						&& path.getLastPathComponent() instanceof RoleTreeNode) {
					roleTree.setSelectionPath(path);
					RoleTreeNode selRoleTreeNode = (RoleTreeNode) path
							.getLastPathComponent();
					JPopupMenu popupMenu = new JPopupMenu();

					// An inherited node can become explicitly allowed or denied.
					if (selRoleTreeNode.isInherited()) {
						popupMenu.add(componentFactory
								.createMenuItem(new AllowAction(selRoleTreeNode)));
						popupMenu.add(componentFactory
								.createMenuItem(new DenyAction(selRoleTreeNode)));
					} else {
						if (selRoleTreeNode.isHpAllowed()) {
							if (path.getPathCount() > 1) {
								popupMenu.add(componentFactory
										.createMenuItem(new InheriteAction(
												selRoleTreeNode)));
							}

							popupMenu.add(componentFactory
									.createMenuItem(new DenyAction(selRoleTreeNode)));
						} else {
							if (path.getPathCount() > 1) {
								popupMenu.add(componentFactory
										.createMenuItem(new InheriteAction(
												selRoleTreeNode)));
							}
							popupMenu.add(componentFactory
									.createMenuItem(new AllowAction(selRoleTreeNode)));
						}
					}

					popupMenu.show(roleTree, e.getX(), e.getY());
				}
			}
		}
	}

	/**
	 * Marks the node explicitly allowed, then rewrites the whole authorization from the tree and
	 * repaints so the icon updates.
	 */
	private class AllowAction extends AbstractAction {
		private RoleTreeNode roleTreeNode;

		AllowAction(RoleTreeNode roleTreeNode) {
			super(Messages.getString("HangingProtocolSettingsPanel.Allow"), //$NON-NLS-1$
					iconAllowed);
			this.roleTreeNode = roleTreeNode;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			roleTreeNode.setHpAllowed(true);
			roleTreeNode.setInherited(false);
			saveHangingAccessAuthorization();
			roleTree.invalidate();
			roleTree.repaint();
		}
	}

	/**
	 * Marks the node explicitly forbidden, then saves the whole tree and repaints.
	 */
	private class DenyAction extends AbstractAction {
		private RoleTreeNode roleTreeNode;

		DenyAction(RoleTreeNode roleTreeNode) {
			super(Messages.getString("HangingProtocolSettingsPanel.Deny"), //$NON-NLS-1$
					iconForbidden);
			this.roleTreeNode = roleTreeNode;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			roleTreeNode.setHpAllowed(false);
			roleTreeNode.setInherited(false);
			saveHangingAccessAuthorization();
			roleTree.invalidate();
			roleTree.repaint();
		}
	}

	/**
	 * Sets the node back to inherited, which removes its entry on the next save; `hpAllowed` is
	 * set true to match how nodes without a rule are built.
	 */
	private class InheriteAction extends AbstractAction {
		private RoleTreeNode roleTreeNode;

		InheriteAction(RoleTreeNode roleTreeNode) {
			super(Messages.getString("HangingProtocolSettingsPanel.Inherit"), //$NON-NLS-1$
					iconInherited);
			this.roleTreeNode = roleTreeNode;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			roleTreeNode.setHpAllowed(true);
			roleTreeNode.setInherited(true);
			saveHangingAccessAuthorization();
			roleTree.invalidate();
			roleTree.repaint();
		}
	}

	/**
	 * Snapshot of one referenced role's name and forbidden flag, matched by `isAllowed` against a
	 * role's full path.
	 */
	private static class AccessRule {
		String role;
		boolean forbidden;

		AccessRule(ReferencedRole referencedRole) {
			this.role = referencedRole.getName();
			this.forbidden = referencedRole.getForbidden();
		}
	}
}
