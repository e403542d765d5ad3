/*
 * Wraps an action and its Swing component in an IActionUI whose kind depends on the component's
 * runtime class. The component is either built by ActionComponentFactory.createComponent or
 * supplied by the caller. The scope defaults to Other and the VisData to null.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.listtext.swingx.controls.DropDownBox;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class ActionUIFactory {
	
	public static IActionUI createUI(final PAction action) throws Exception {

		return createUI(action, ActionUIScope.Other, null);
	}
	
	public static IActionUI createUI(final PAction action, final ActionUIScope scope) throws Exception {
		
		return createUI(action, scope, null);
	}
	
	public static IActionUI createUI(final PAction action, final ActionUIScope scope, final VisData data) throws Exception {
		
		final JComponent component = ActionComponentFactory.createComponent(action, scope, data);

		
		final IActionUI ui = createUI(action, component, scope);
		
		return ui;
	}
	
	/**
	 * The first matching instanceof wins. JMenu is itself an AbstractButton, so it must be tested
	 * before the AbstractButton branch. A component matching no branch throws an Exception naming
	 * its class and the action ID.
	 */
	public static IActionUI createUI(final PAction action, final Component c, final ActionUIScope scope) throws Exception {
		
		if (c instanceof PatientInfoComponent) {
			return new PatientInfoActionUI(action, (PatientInfoComponent)c, scope);
		}
		else if (c instanceof OnlyOneStudyComponent) {
			return new OnlyOneStudyActionUI(action, (OnlyOneStudyComponent)c, scope);
		}
		else if (c instanceof JMenu) {
			return new MenuActionUI(action, (JMenu)c, scope);
		}
		else if (c instanceof DropDownBox) {
			return new DropDownBoxActionUI(action, (DropDownBox)c, scope);
		}
		else if (c instanceof DropDownButton) {
			return new DropDownButtonActionUI(action, (DropDownButton)c, scope);
		}
		else if (c instanceof JLabel) {
			return new LabelActionUI(action, (JLabel)c, scope);
		}
		else if (c instanceof JPanel) {
			return new PanelActionUI(action, (JPanel)c, scope);
		}
		else if (c instanceof AbstractButton) {
			return new ButtonActionUI(action, (AbstractButton)c, scope);
		}
		else if (c instanceof JSeparator) {
			return new SeparatorActionUI(action, (JSeparator)c, scope);
		}
		
		throw new Exception("Creating action-ui failed: component class " + c.getClass() + " not supported for action '" + action.getID() + "'");
	}
	
	/**
	 * Builds one UI per map entry in the map's iteration order. The first failing entry throws and
	 * discards the UIs already built.
	 */
	public static IActionUI[] createUIs(final Map<Component, PAction> map, final ActionUIScope scope) throws Exception {
		
		ArrayList<IActionUI> uis = new ArrayList<IActionUI>();
		for(Map.Entry<Component, PAction> me : map.entrySet()) {
			uis.add(createUI(me.getValue(), me.getKey(), scope));
		}
		
		return uis.toArray(new IActionUI[uis.size()]);
	}
}
