/*
 * Provides a screen toolbar control that switches a viewer screen into a mode showing one study at
 * a time and picks which study that is. A drop-down toggle turns the mode on or off through
 * OnlyOneStudyManager. Its popup lists the screen's studies, and optional previous/next buttons
 * step through them. initComponents rebuilds the list and the enabled states from the manager's
 * state, and it runs again after manager state changes, after display sets are added or removed
 * that change the listed studies, and after a new hanging is selected while the mode is active.
 * The list model and the popup's JList share one ListSelectionModel whose anchor index marks the
 * current study. Every study change goes through activateOnScreen and then refreshes or purges the
 * screen when the manager reports that this is needed.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PActionIcon;
import com.renvorio.pacs.impaxee.actions.impl.PActionIconFactory;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.data.manager.DisplaySetListenerAdapter;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.OnlyOneStudyManager;
import com.renvorio.pacs.impaxee.hanging.StudyType;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.renvorio.pacs.impaxee.utils.NavigationDirection;
import com.renvorio.pacs.listtext.swingx.controls.DropDownBox;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.NimbusUtilities;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IStudyData;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorPanel;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.demographics.PriorStudyColoring;
import com.dordarex.jvision.patinfo.DataSelectionListenerAdapter;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.studies.StudyTextHelper;
import com.dordarex.jvision.vis.VisScreen2;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.lang3.ArrayUtils;

public class OnlyOneStudyChooser extends MultiMonitorPanel {
	
	/**
	 * Keys under which extra icon variants are stored in an Action's values; createButton reads
	 * them back to set the rollover and disabled icons.
	 */
	private static final String ROLLOVER_ICON = "ROLLOVER_ICON"; //$NON-NLS-1$
	private static final String DISABLED_ICON = "DISABLED_ICON"; //$NON-NLS-1$
	
	private final VisScreen2 screen;
	
	/**
	 * The navigation actions are created only when navigation is shown and stay null otherwise,
	 * which is why initComponents checks them before enabling.
	 */
	private PrevStudyAction prevStudyAction;
	private NextStudyAction nextStudyAction;
	private StudyListPopup studiesPopup;
	private StudyListModel studiesModel;

	private DropDownBox activationBox;

	/**
	 * setupComponents must run first because initComponents reads activationBox and studiesModel,
	 * which it creates.
	 */
	protected OnlyOneStudyChooser(VisScreen2 screen, boolean showNavigation){
		this.screen = screen;
		this.setupComponents(screen, showNavigation);
		this.initComponents();
	}
	
	public OnlyOneStudyChooser(VisScreen2 screen){
		this(screen, true);
	}
	
	/**
	 * Maps the direction to the matching action and runs it without an event; returns false only
	 * for directions other than PREV and NEXT, and true even when the action finds no study to
	 * step to.
	 */
	public boolean changeStudy(NavigationDirection direction){
		AbstractNavigationAction navigationAction;
		switch(direction){
		case PREV:
			navigationAction = prevStudyAction;
			break;
		case NEXT:
			navigationAction = nextStudyAction;
			break;
		default:
			return false;
		}
		navigationAction.perform();
		return true;
	}
	
	private void setupComponents(final VisScreen2 screen, boolean showNavigation) {
		OnlyOneStudyManager manager = OnlyOneStudyManager.get();
		
		final StudyListPopup scrollableStudiesSelectionBox;
		// The model created here is shared with the popup, and the popup reports picks to
		// StudyListSelectionListener.
		studiesPopup = scrollableStudiesSelectionBox = new StudyListPopup(studiesModel = new StudyListModel(), new StudyListSelectionListener());
		
		activationBox = createDropDownBox(scrollableStudiesSelectionBox);
		
		// The action fields are assigned inline, so they are set only when showNavigation is true.
		JButton prevButton = showNavigation ? createButton(prevStudyAction = new PrevStudyAction()) : null;
		JButton nextButton = showNavigation ? createButton(nextStudyAction = new NextStudyAction()) : null;
		
		if (showNavigation) {
			// Three columns of preferred width hold previous, box and next; the single row fills
			// the panel height.
			this.setLayout(new TableLayout(new double[] {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED}, 
					new double[] {TableLayout.FILL}));
			this.add(prevButton, "0,0"); //$NON-NLS-1$
			this.add(activationBox, "1,0"); //$NON-NLS-1$
			this.add(nextButton, "2,0"); //$NON-NLS-1$
		} else {
			this.setLayout(new BorderLayout());
			this.add(activationBox, BorderLayout.WEST);
		}
		
		// Any manager state change triggers a full resync of model, selection and enabled states.
		manager.getListenerSupport().addListener(new OnlyOneStudyManager.IOnlyOneStudyManagerListener() {
			@Override
			public void stateChanged() {
				initComponents();
			}
		});
		
		// Pressing the box itself, rather than its arrow, toggles the mode on this screen.
		activationBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				toggleActivation();
			}
		});
		
		DataManager.getInstance().addDisplaySetListener(new DisplaySetListenerAdapter() {
			@Override
			public void displaySetAdded(IPatientRepresentation rep, List<IDisplaySet> displaySets) {
				updateStudiesIfNeeded(displaySets, true);
			}
			@Override
			public void displaySetsRemoved(IDisplaySet[] displaySets) {
				if(displaySets != null){
					updateStudiesIfNeeded(Arrays.asList(displaySets), false);
				}
			}
			
			// Refreshes only while the mode is active on this screen. The XOR is true when an
			// added set's study is not yet listed or a removed set's study is still listed. For
			// example, adding a set whose study is already in the model gives true ^ true = false,
			// so no rebuild happens. The loop stops at the first set that needs a rebuild.
			private void updateStudiesIfNeeded(List<IDisplaySet> displaySets, boolean adding){
				if(! OnlyOneStudyManager.get().isActivatedOnScreen(screen)){
					return;
				}
				if(displaySets != null){
					boolean needRefresh = false;
					for(IDisplaySet set : displaySets){
						needRefresh = adding ^ studiesModel.hasStudy(set.getStudy());
						if(needRefresh){
							break;
						}
					}
					if(needRefresh){
						initComponents();
					}
				}
			}
		});
		
		// A new hanging can change both the study set and the active study, so the list is
		// rebuilt, but only while the mode is active.
		DataSelectionManager.getInstance().addListener(new DataSelectionListenerAdapter() {
			@Override
			public void newHangingCaseSelected(IPatientRepresentation pRep, IHanging newHanging, IHanging previousHanging, boolean remote) {
				if(OnlyOneStudyManager.get().isActivatedOnScreen(screen)){
					initComponents();
				}
			}
		});
		
	}

	/**
	 * When the mode is off, the model is emptied and still reports one row. The drop-down arrow is
	 * enabled only when the mode is active, studies exist and the active hanging is not an
	 * IHangingSession. The step buttons additionally need a neighbouring study in their direction.
	 */
	private void initComponents() {
		OnlyOneStudyManager manager = OnlyOneStudyManager.get();
		boolean studyActivation = manager.isActivatedOnScreen(screen);
		
		activationBox.setSelected(studyActivation);
		if(studyActivation){
			// The selection is restored by UID, so after a rebuild the anchor points at the study
			// the manager allows on the screen.
			IStudyData[] studies = OnlyOneStudyManager.getAllStudiesForScreen(screen);
			String defaultStudy = manager.getAllowedStudyUIDOnScreen(screen);
			studiesModel.init(studies, defaultStudy);
		}else{
			studiesModel.init(new IStudyData[0], null);
		}
		
		boolean hangingSession = DataSelectionManager.getInstance().getActiveHanging() instanceof IHangingSession;
		
		if(studyActivation && studiesModel.hasStudies()){
			activationBox.setDropDownEnabled(! hangingSession);
		}else{
			activationBox.setDropDownEnabled(false);
		}
		
		if(prevStudyAction != null) prevStudyAction.setEnabled(studyActivation && studiesModel.hasPrevStudy() && ! hangingSession);
		if(nextStudyAction != null) nextStudyAction.setEnabled(studyActivation && studiesModel.hasNextStudy() && ! hangingSession);
	}
	
	/**
	 * The anonymous subclass restyles the item toggle and the arrow button with Nimbus painters.
	 * It uses the plain icon as the main icon and registers disabled and rollover variants.
	 */
	private static DropDownBox createDropDownBox(JPopupMenu popup) {
		PActionIcon icon = createActionIcon("only_one_study.svg"); //$NON-NLS-1$
		
		DropDownBox dropDownBox = new DropDownBox(null, icon.getIcon(false), popup, DropDownBox.Orientation.bottom, true){
			protected JToggleButton createItemToggleButton() {
				JToggleButton button = ComponentFactory.instance.createMultiMonitorToggleButton((String)null);
				button.setBorderPainted(false);
				button.setFocusable(false);
				button.setRolloverEnabled(true);
				button.setSelected(false);
				
				NimbusUtilities.setToggleButtonPainter(button, new Insets(7,2,7,2), NimbusActionToggleButtonPainter.class);
				return button;
			}
			@Override
			protected JButton createArrowButton() {
				JButton arrowButton = super.createArrowButton();
				NimbusUtilities.setButtonPainter(arrowButton, new Insets(7,0,7,0), NimbusActionButtonPainter.class);
				// The left inset and arrow width follow diagnostic scaling, while the right inset
				// and the height stay fixed pixel values.
				arrowButton.setBorder(BorderFactory.createEmptyBorder(0, GUI.getScaledDiagnosticInt(5), 0, 4));
				arrowButton.setPreferredSize(new Dimension(GUI.getScaledDiagnosticInt(17), 9));
				return arrowButton;
			}
		};
		dropDownBox.setDisabledIcon(icon.getDisabledIcon(false));
		dropDownBox.setRolloverIcon(icon.getPopupIcon(false));
		dropDownBox.setToolTipText(Messages.getString("OnlyOneStudyChooser.ActivationBtn.ToolTipText")); //$NON-NLS-1$
		
		// With a computed preferred size of 40x24, for example, the box is set to 54x32.
		Dimension size = dropDownBox.getPreferredSize();
		// enlarge the calculated preferred size by a fixed margin
		size.width = size.width + 14;
		size.height = size.height + 8;
		
		dropDownBox.setPreferredSize(size);
		return dropDownBox;
	}

	/**
	 * An active mode is switched off without purging. Otherwise the manager's default study is
	 * activated, and the screen is purged, not just refreshed, when activateOnScreen returns true.
	 * The wait cursor is reset in finally, so it is cleared even if a manager call throws.
	 */
	public void toggleActivation(){
		try{
			CursorUtil.setWaitCursor(JVision2.getMainFrame());
			OnlyOneStudyManager manager = OnlyOneStudyManager.get();
			if(manager.isActivatedOnScreen(screen)){
				
				manager.deactivateOnScreen(screen);
				
			}else{
				IStudyData selectedStudy = OnlyOneStudyManager.getDefaultStudyForScreen(screen);
				
				boolean refresh = manager.activateOnScreen(screen, selectedStudy);
				if(refresh){
					// purge the screen instead of only refreshing it
					manager.purgeScreen(screen);
				}
			}
		}finally{
			CursorUtil.resetWaitCursor(JVision2.getMainFrame());
		}
	}
	
	public int getStudyCount(){
		return studiesModel.getSize();
	}
	
	/**
	 * The JList uses the model's selection model, so this moves the model's anchor and with it the
	 * study treated as selected.
	 */
	public void setSelectedIndex(int index){
		this.studiesPopup.list.setSelectedIndex(index);
	}
	
	/**
	 * Holds the plain, rollover and disabled icons plus the tooltip in the Action values. perform
	 * is kept apart from actionPerformed so changeStudy can run it without an event.
	 */
	private abstract class AbstractNavigationAction extends AbstractAction{
		
		AbstractNavigationAction(String iconName, String description){
			PActionIcon icon = createActionIcon(iconName);
			putValue(Action.SMALL_ICON, icon.getIcon(false));
			putValue(ROLLOVER_ICON, icon.getPopupIcon(false));
			putValue(DISABLED_ICON, icon.getDisabledIcon(false));
			putValue(Action.SHORT_DESCRIPTION, description);
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			perform();
		}
		
		abstract void perform();
	};
	
	private class NextStudyAction extends AbstractNavigationAction{
		NextStudyAction() {
			super("next_item.svg", Messages.getString("OnlyOneStudyChooser.NextStudyBtn.ToolTipText")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		@Override
		void perform() {
			try{
				CursorUtil.setWaitCursor(JVision2.getMainFrame());
				OnlyOneStudyManager manager = OnlyOneStudyManager.get();
				if(manager.isActivatedOnScreen(screen)){
					IStudyData newSelectedStudy = studiesModel.getNextStudy();
					if(newSelectedStudy != null){
						boolean refresh = manager.activateOnScreen(screen, newSelectedStudy);
						if(refresh){
							manager.refreshScreen(screen);
						}
					}
				}
			}finally{
				CursorUtil.resetWaitCursor(JVision2.getMainFrame());
			}
		}
	}
	
	private class PrevStudyAction extends AbstractNavigationAction{
		PrevStudyAction() {
			super("previous_item.svg", Messages.getString("OnlyOneStudyChooser.PrevStudyBtn.ToolTipText")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		@Override
		void perform() {
			try{
				CursorUtil.setWaitCursor(JVision2.getMainFrame());
				OnlyOneStudyManager manager = OnlyOneStudyManager.get();
				if(manager.isActivatedOnScreen(screen)){
					IStudyData newSelectedStudy = studiesModel.getPrevStudy();
					if(newSelectedStudy != null){
						boolean refresh = manager.activateOnScreen(screen, newSelectedStudy);
						if(refresh){
							manager.refreshScreen(screen);
						}
					}
				}
			}finally{
				CursorUtil.resetWaitCursor(JVision2.getMainFrame());
			}
		}
	}
	
	private class StudyListSelectionListener implements StudySelectionListener {
		@Override
		public void studySelected(IStudyData newSelectedStudy) {
			try{
				CursorUtil.setWaitCursor(JVision2.getMainFrame());
				
				studiesPopup.setVisible(false);
				OnlyOneStudyManager manager = OnlyOneStudyManager.get();
				if(newSelectedStudy != null){
					boolean refresh = manager.activateOnScreen(screen, newSelectedStudy);
					if(refresh){
						manager.refreshScreen(screen);
					}
				}else{
					boolean refresh = manager.deactivateOnScreen(screen);
					if(refresh){
						manager.purgeScreen(screen);
					}
				}
				
			}finally{
				CursorUtil.resetWaitCursor(JVision2.getMainFrame());
			}
		}
	}

	/**
	 * Uses the icon variants stored under ROLLOVER_ICON and DISABLED_ICON by
	 * AbstractNavigationAction; for other actions these casts yield null icons.
	 */
	private static JButton createButton(Action action){
		JButton button = ComponentFactory.instance.createMultiMonitorButton((String)null);
		button.setAction(action);
		button.setRolloverEnabled(true);
		button.setBorderPainted(false);
		button.setFocusable(false);
		button.setRolloverIcon((Icon) action.getValue(ROLLOVER_ICON));
		button.setDisabledIcon((Icon) action.getValue(DISABLED_ICON));
		
		NimbusUtilities.setButtonPainter(button, new Insets(7,2,7,2), NimbusActionButtonPainter.class);
		return button;
	}
	
	private static PActionIcon createActionIcon(String iconFileName){
		return PActionIconFactory.getInstance().loadIcon(OnlyOneStudyChooser.class, iconFileName, null);
	}
	
	/**
	 * Holds the screen's studies in an array and tracks the current one by the anchor index of its
	 * own selection model, not by identity. init swaps the array and reselects by UID.
	 */
	static class StudyListModel extends AbstractListModel<IStudyData>{
		
		private IStudyData[] studies = new IStudyData[0];
		private ListSelectionModel selectionModel;
		
		private Map<IStudyData, StudyTextHelper> textHelper = new HashMap<IStudyData, StudyTextHelper>(8);
		
		public StudyListModel(){
			this.selectionModel = new DefaultListSelectionModel();
		}
		
		@Override
		public int getSize() {
			int size = studies.length;
			return size == 0 ? 1 : size;
		}

		@Override
		public IStudyData getElementAt(int i) {
			if(hasStudies()){
				return studies[i];
			}else{
				return null;
			}
		}
		
		public ListSelectionModel getSelectionModel() {
			return selectionModel;
		}
		
		public void init(IStudyData[] newStudies, String selectedStudyUID){
			this.studies = newStudies;
			// The change range runs from 0 to the new length, or from -1 to 0 when the new array
			// is empty.
			this.fireContentsChanged(this, studies.length > 0 ? 0 : -1, studies.length);
			this.setSelectedStudy(selectedStudyUID);
		}
		
		public boolean hasStudy(IStudyData study){
			return ArrayUtils.contains(studies, study);
		}
		
		public boolean hasStudies(){
			if(studies.length > 0){
				return true;
			}else return false;
		}
		
		/**
		 * Both neighbour checks use the anchor. With 3 studies and anchor 2, hasNext is false
		 * because 2 < 2 fails. An anchor of -1 makes both checks false.
		 */
		public boolean hasPrevStudy(){
			if(indexOfSelectedStudy() > 0){
				return true;
			} else return false;
		}
		
		public boolean hasNextStudy(){
			int idx = indexOfSelectedStudy();
			if(idx >= 0 && idx < studies.length - 1){
				return true;
			} else return false;
		}
		
		public IStudyData getPrevStudy(){
			int idx = indexOfSelectedStudy();
			if(idx > 0){
				return studies[idx - 1];
			}else return null;
		}
		
		public IStudyData getNextStudy(){
			int idx = indexOfSelectedStudy();
			if(idx >= 0 && idx < studies.length - 1){
				return studies[idx + 1];
			}else return null;
		}
		
		public IStudyData getSelectedStudy(){
			int idx = indexOfSelectedStudy();
			return idx >= 0 && idx < studies.length ? studies[idx] : null;
		}
		
		/**
		 * An unknown or null UID gives index -1, which is passed on as the interval.
		 */
		public void setSelectedStudy(String selectStudyUID){
			int studyIdx = indexOfStudy(selectStudyUID);
			selectionModel.setSelectionInterval(studyIdx, studyIdx);
		}
		
		public boolean isStudySelected(IStudyData study){
			int idx = indexOfSelectedStudy();
			if(idx >= 0 && idx < studies.length){
				if(study.equals(studies[idx])){
					return true;
				}
			}
			return false;
		}

		/**
		 * A study is active when its UID matches the active study UID held by
		 * DataSelectionManager.
		 */
		public boolean isStudyActive(IStudyData study) {
			return CompareUtils.equals(study.getStudyInstanceUID(), 
					DataSelectionManager.getInstance().getActiveStudyUID());
		}
		
		public String getStudyHtmlText(IStudyData study, boolean studyActive, boolean isSelected){
			return getTextHelper(study).toHtmlString(studyActive, isSelected);
		}
		
		/**
		 * Looks up a helper in the map and creates one with StudyTextHelper.create when none is
		 * stored.
		 */
		private StudyTextHelper getTextHelper(IStudyData study){
			StudyTextHelper helper = textHelper.get(study);
			if(helper == null){
				 helper = StudyTextHelper.create(study);
			}
			return helper;
		}
		
		/**
		 * The anchor index, not the lead or minimum index, is what this model treats as the
		 * selected study.
		 */
		private int indexOfSelectedStudy(){
			return selectionModel.getAnchorSelectionIndex();
		}
		/**
		 * Linear search by study instance UID; the first match wins, so duplicate UIDs resolve to
		 * the lowest index.
		 */
		private int indexOfStudy(String studyUID){
			if(studies == null || studyUID == null) return -1;
			for(int i = 0; i < studies.length; ++i){
				if(studies[i].getStudyInstanceUID().equals(studyUID)) return i;
			}
			return -1;
		}

	}
	
	static interface StudySelectionListener{
		void studySelected(IStudyData study);
	}
	
	/**
	 * A popup that wraps a JList on the shared model and selection model. rowMouseOver records the
	 * hovered row for the renderer, with -1 meaning none.
	 */
	static class StudyListPopup extends JPopupMenu {
		
		final JList<IStudyData> list;
		private final StudyListMouseHoverHandler mouseHoverHandler = new StudyListMouseHoverHandler();
		private int rowMouseOver = -1;
		
		public StudyListPopup(StudyListModel model, StudySelectionListener selectionListener){
			
			list = new JList<IStudyData>(model);
			list.setSelectionModel(model.getSelectionModel());
			list.setCellRenderer(new StudyListCellRenderer());
			list.addListSelectionListener(new OnlyOneStudyChooserStudyListPopupClosure(this, selectionListener, model));
			// Both listeners receive the popup and the selection listener, and the selection
			// listener also gets the model, linking list events to study activation.
			list.addMouseListener(new OnlyOneStudyChooserStudyListPopupClosure2(this, selectionListener));
			list.addMouseMotionListener(mouseHoverHandler);
			list.addMouseListener(mouseHoverHandler);
			
			this.addPopupMenuListener(mouseHoverHandler);
			
			add(list);
		}
		
		private class StudyListMouseHoverHandler extends MouseAdapter implements PopupMenuListener {
			@Override
			public void mouseMoved(MouseEvent e) {
				int oldIndex = rowMouseOver;
				rowMouseOver = ((JList)e.getComponent()).locationToIndex(e.getPoint());
				if(rowMouseOver != oldIndex){
					e.getComponent().repaint();
				}
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				if(rowMouseOver >= 0){
					rowMouseOver = -1;
					e.getComponent().repaint();
				}
			}
			
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
				
			}
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// Clearing the hover index on show and on hide keeps a stale highlight from
				// appearing when the popup next opens.
				rowMouseOver = -1;
			}
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				rowMouseOver = -1;
				
			}
		}
		
		/**
		 * Renders each study as HTML text from StudyTextHelper, passing the hover flag as its
		 * selection state. It bolds the model's selected study and picks a left colour stripe from
		 * the study type.
		 */
		private class StudyListCellRenderer extends DefaultListCellRenderer {
			
			private final int SCALED_2 = GUI.getScaledDiagnosticInt(2);
			private final int SCALED_5 = GUI.getScaledDiagnosticInt(5);
		
			private final Border SPACING_BORDER = BorderFactory.createMatteBorder(SCALED_2, 1, SCALED_2, 0, UIManager.getColor("color.primary.1")); //$NON-NLS-1$
			private final Border DEFAULT_BORDER = createCellBorder(UIManager.getColor("color.primary.4")); //$NON-NLS-1$
			private final Border PRIOR1_BORDER = createCellBorder(PriorStudyColoring.mappingColorPrior1);
			private final Border PRIORX_BORDER = createCellBorder(PriorStudyColoring.mappingColorPriorX);
			private final Border MERGED_BORDER = createCellBorder(PriorStudyColoring.mappingColorMergedStudies);
			
			/**
			 * The outer spacing border adds a scaled 2 top and bottom and 1 left. Inside it sit a
			 * coloured stripe of scaled width 5 and then scaled 5 padding on the left and right.
			 */
			private Border createCellBorder(Color color){
				return BorderFactory.createCompoundBorder(SPACING_BORDER,
						BorderFactory.createCompoundBorder(
								BorderFactory.createMatteBorder(0, SCALED_5, 0, 0, color),
								BorderFactory.createEmptyBorder(0, SCALED_5, 0, SCALED_5)));
			}
			
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				JLabel c = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				StudyListModel model = (StudyListModel) list.getModel();
				
				IStudyData study = (IStudyData) value;
				boolean studyActive = model.isStudyActive(study);
				boolean studySelected = model.isStudySelected(study);
				boolean mouseOver = index >= 0 && index == rowMouseOver;
				
				// Text is set only for real rows; an index of -1 keeps the default renderer text.
				if(index >= 0){
					c.setText( model.getStudyHtmlText(study, studyActive, mouseOver));
				}
				
				c.setBorder(getCellBorder(study));
				if(studySelected){
					c.setFont( c.getFont().deriveFont(Font.BOLD));
				}
				
				return c;
			}
			
			/**
			 * Colour stripes are used only when prior colouring is on and the monitor is a colour
			 * monitor; otherwise only the spacing border is used. The type comes from the active
			 * hanging's study container. A null or UNKNOWN type gets no stripe, and any type other
			 * than base, first prior or merged gets the PRIORX colour.
			 */
			private Border getCellBorder(IStudyData study){
				if (!PriorStudyColoring.useDifferentColorsForPriors || !GuiUtil.isOnColorMonitor())
					return SPACING_BORDER;
				
				StudyType studyType = StudyType.UNKNOWN;
				IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
				if (hanging!=null && hanging.getStudyContainer()!=null) {
					studyType = hanging.getStudyContainer().getStudyType(study.getKey());
				}
				
				if (studyType==null || studyType.equals(StudyType.UNKNOWN)) {
					return SPACING_BORDER;
				}
				
				switch (studyType) {
					case BASE_STUDY:
					case UNKNOWN:
						return DEFAULT_BORDER;
					case FIRST_PRIOR:
						return PRIOR1_BORDER;
					case MERGED:
						return MERGED_BORDER;
					default:
						return PRIORX_BORDER;
				}
			}
		}
	}
	

}
