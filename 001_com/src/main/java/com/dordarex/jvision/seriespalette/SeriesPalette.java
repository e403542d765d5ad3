/*
 * Wraps a DisplaySetPanel in a dockable, floatable panel and, outside the reduced version, adds a
 * toolbar of five hanging toggles built from the action registry. Tab calls from ISeriesPalette
 * are forwarded unchanged to the display-set panel. Registered resize listeners are told each time
 * the superclass saves the dialog bounds, after the save. The popup-menu trigger is set to skip
 * labels, selection views and study tables inside the palette.
 */
package com.dordarex.jvision.seriespalette;

import com.renvorio.pacs.base.swing.layout.RowLayout;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIFactory;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIScope;
import com.renvorio.pacs.impaxee.actions.ui.IActionUI;
import com.renvorio.pacs.impaxee.gui.mvc.ISelectionView;
import com.renvorio.pacs.listtext.swingx.util.ContextSensitiveHelpUtilities;
import com.dordarex.gui.util.event.RecursivelyInstallableMouseListenerMixin;
import com.dordarex.gui.util.panel.flexible.FlexibleMouseKnockPanel;
import com.dordarex.gui.util.panel.flexible.FlexiblePanel;
import com.dordarex.gui.util.panel.flexible.behaviourcontrol.PopupMenuBehaviourControl;
import com.dordarex.jvision.main.ISeriesPalette;
import com.dordarex.jvision.main.Modes;
import com.dordarex.jvision.patinfo.DisplaySetLabel;
import com.dordarex.jvision.patinfo.DisplaySetPanel;
import com.dordarex.jvision.patinfo.PatLabel;
import com.dordarex.jvision.patinfo.studies.StudyTable;
import com.dordarex.util.message.Message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/**
 * A flexible dialog that can be docked to the main window
 * and can be switched between floating and docked mode.
 */
public class SeriesPalette extends FlexibleMouseKnockPanel implements ISeriesPalette {
	/** listeners notified when the dialog bounds are saved */
	private List<SeriesPaletteDialogResizeListener> dlgResizeListener;
	/** tool bar for series palette */
	private JPanel panelToolBar;
	/** panel containing the series/study choice */
	private DisplaySetPanel dsPanel;
	
	/**
	 * Constructs the static series palette.
	 * 
	 * @param seriesChoice a display set choice panel with opened tab.
	 */
	public SeriesPalette(JComponent dockParentContainer,
			DisplaySetPanel seriesChoice,
			Modes.PaletteOrientation orientation,
			String borderOrientation, int initialBehaviour) {
		super(
			"Series Palette",
			dockParentContainer,
			borderOrientation,
			dockParentContainer,
			orientation.isHorizontal() ? 19 : 27,
			false, true, initialBehaviour);
		// Kept so that the tab methods below can forward to it.
		this.dsPanel = seriesChoice; 
		
		ContextSensitiveHelpUtilities.setRelevantHelpTopicId(this, ContextSensitiveHelpUtilities.HelpTopic.SERIES_PALETTE);
		
		this.add(seriesChoice);
		if(!Product.isReducedVersion()) {
			// An exception while building the toolbar is reported through Message.error and the
			// palette is still built, but the toolbar is then not added.
			try {
				panelToolBar = new JPanel();
				// Horizontal palettes stack the buttons with RowLayout and put the bar on the west
				// side; vertical palettes centre them in a FlowLayout on the north side.
				panelToolBar.setLayout(orientation.isHorizontal() ? new RowLayout() : new FlowLayout(FlowLayout.CENTER));
				// The array order is the button order, and AUTO_HANGUP is looked up by its literal
				// ID.
				PAction[] actions = new PAction[] {
						PActionRegistry.getAction(LoadOnlyOnePatientAction.ID),
						PActionRegistry.getAction(D4SupportAction.ID),
						PActionRegistry.getAction(ComparePatientsAction.ID),
						PActionRegistry.getAction("AUTO_HANGUP"),
						PActionRegistry.getAction(ReplaceOnlyActiveStudy.ID)
				};
				for (PAction action : actions) {
					IActionUI actionUI = ActionUIFactory.createUI(action, ActionUIScope.Other);
					// Actions that get no UI for this scope are left out of the toolbar.
					if(actionUI!=null) {
						panelToolBar.add(actionUI.getComponent());
					}
				}
				this.add(panelToolBar, orientation.isHorizontal() ? BorderLayout.WEST : BorderLayout.NORTH);		
			} catch (Exception e) { Message.error("SeriesPalette", e); }
		}
		
		seriesChoice.installListeners();
	}

	/**
	 * Swaps in a caller's toolbar, which always goes NORTH whatever orientation the constructor
	 * chose. Only invalidate is called, so the layout updates on the next validation.
	 */
	public void setToolBarPanel(JPanel panel) {
		if (panelToolBar!=null) {
			this.remove(panelToolBar);
		}
		
		panelToolBar = panel ;
		this.add(panelToolBar, BorderLayout.NORTH);
		this.invalidate() ;
	}
	
	@Override
	public Component getUIComponent() {
		return this;
	}

	/**
	 * The list is created on first use. Null listeners and ones already present are ignored, so
	 * each listener is called once per save.
	 */
	public void addSeriesPaletteDialogResizeListener(SeriesPaletteDialogResizeListener listener) {
		if(listener != null) {
			if(dlgResizeListener == null) {
				dlgResizeListener = new ArrayList<SeriesPalette.SeriesPaletteDialogResizeListener>();
			}
			if(!dlgResizeListener.contains(listener)) {
				dlgResizeListener.add(listener);
			}
		}
	}
	
	@Override
	protected ChangeListener newPopupMenuBehaviourControl(
			int stateControlOptions) {
		
		// The five component types are marked as excluded before super.installListener runs, so
		// the exclusion list is complete when the trigger is installed.
		return new PopupMenuBehaviourControl(this, stateControlOptions) {
			@Override
			protected void installListener(
					RecursivelyInstallableMouseListenerMixin popupMenuTrigger,
					FlexiblePanel flexiblePanel) {
				popupMenuTrigger.excludeSubComponentFromListening(DisplaySetLabel.class);
				popupMenuTrigger.excludeSubComponentFromListening(PatLabel.class);
				popupMenuTrigger.excludeSubComponentFromListening(DisplaySetPanel.CurrentPatientLabel.class);
				popupMenuTrigger.excludeSubComponentFromListening(ISelectionView.class);
				popupMenuTrigger.excludeSubComponentFromListening(StudyTable.class);
				super.installListener(popupMenuTrigger, flexiblePanel);
			}
		};
	}
	
	@Override
	protected void saveRealDialogBounds() {
		super.saveRealDialogBounds();
		// Listeners run only after the superclass has stored the bounds.
		fireDialogResized();
	}
	
	@Override
	protected boolean shouldSaveDialogBoundsOnBehaviourChanged(
			int oldBehaviour,
			Rectangle curDialogBounds) {
		// Bounds are saved on a behaviour change only when there are none yet or they are empty;
		// for example, a 0 x 300 rectangle yields true and a 400 x 300 rectangle yields false.
		return curDialogBounds == null || curDialogBounds.width <= 0 || curDialogBounds.height <= 0;
	}
	
	@Override
	protected Rectangle ensureVisibleLocation(Rectangle rect) {
		// If the superclass throws, the rectangle is returned exactly as passed in.
		try {
			return super.ensureVisibleLocation(rect);
		} catch(Exception e) {
			return rect;
		}
	}
	
	private void fireDialogResized() {
		if(dlgResizeListener != null) {
			// Listeners are called in the order they were added, on the thread that saved the
			// bounds.
			for(SeriesPaletteDialogResizeListener l : dlgResizeListener) {
				l.dialogResized(this);
			}
		}
	}
	
	public static abstract class SeriesPaletteDialogResizeListener {
		public abstract void dialogResized(SeriesPalette seriesPalette);
	}
	
	@Override
	public void addTab(String tabName, Component component) {
		dsPanel.addTab(tabName, component);
	}

	@Override
	public void removeTab(Component component) {
		dsPanel.removeTab(component);
	}

	@Override
	public void addUnselectedTab(String tabName, Component component) {
		dsPanel.addUnselectedTab(tabName, component);
	}

	@Override
	public void addTabSelectionListener(ChangeListener changeListener) {
		dsPanel.addTabSelectionListener(changeListener);
	}

	@Override
	public void removeTabSelectionListener(ChangeListener changeListener) {
		dsPanel.removeTabSelectionListener(changeListener);
	}

	
}
