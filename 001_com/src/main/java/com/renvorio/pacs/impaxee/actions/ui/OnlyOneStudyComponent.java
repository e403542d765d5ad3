/*
 * Builds a toolbar control for single-study mode whose state and study list both come from one
 * OnlyOneStudyChooser. The constructor hands the chooser's list model to a popup and the chooser's
 * setSelectedStudy to the popup as its callback. It then registers itself as the chooser's
 * listener, so notifyStateChange keeps the box's selected and drop-down-enabled state in step with
 * the chooser. Inside the popup, a hover handler writes the row under the mouse into rowMouseOver,
 * and the cell renderer reads that value to choose each row's text.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PActionIcon;
import com.renvorio.pacs.impaxee.actions.impl.PActionIconFactory;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.OnlyOneStudyChooser;
import com.renvorio.pacs.impaxee.hanging.StudyType;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.renvorio.pacs.listtext.swingx.controls.DropDownBox;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorPanel;
import com.dordarex.jvision.overlay.demographics.PriorStudyColoring;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * {@link DropDownBox}-style component for selecting the {@link IStudyDataGroup active study} in
 * <i>"Only one study opened"</i> (OOS) mode.<br>
 * <br>
 * Interactions:<ul>
 * <li>click on component's icon toggles the OOS mode with {@link OnlyOneStudyChooser#toggleActivation()}.</li>
 * <li>click on dropdown part opens a selection popup menu,
 *     selection of an item invokes {@link OnlyOneStudyChooser#setSelectedStudy(IStudyDataGroup) OnlyOneStudyChooser.setSelectedStudy(IStudyDataGroup)}.</li>
 * </ul>
 */
public class OnlyOneStudyComponent extends MultiMonitorPanel
                                   implements OnlyOneStudyChooser.IOnlyOneStudyChooserListener {

	/**
	 * Created once in setupComponents and passed to the DropDownBox as its popup menu.
	 */
	private StudyListPopup	studiesPopup;
	/**
	 * Its selected and drop-down-enabled state are set only in notifyStateChange, from values the
	 * chooser reports.
	 */
	private DropDownBox		activationBox;


	
	/**
	 * Builds the whole UI at once, so the chooser must already supply its studies model here.
	 */
	protected OnlyOneStudyComponent(OnlyOneStudyChooser studyChooser) {
		super(new BorderLayout());
		setupComponents(studyChooser);
	}
	
	
	private void setupComponents(OnlyOneStudyChooser studyChooser) {
		// The method reference adapts setSelectedStudy to StudySelectionListener, so every study
		// the popup reports goes straight to the chooser.
		studiesPopup = new StudyListPopup(studyChooser.getStudiesModel(), studyChooser::setSelectedStudy);

		activationBox = createDropDownBox(studiesPopup);
		add(activationBox, BorderLayout.WEST);
		activationBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Only asks the chooser to toggle; the box's selected look is set back through
				// notifyStateChange.
				studyChooser.toggleActivation();
			}
		});

		// Registered after activationBox exists, so a notification can never find it null; without
		// this the box would never mirror the chooser.
		studyChooser.addListener(this);
	}

	
	@Override
	public void notifyStateChange(boolean activated, boolean isDropDownEnabled) {
		// Both values come from the chooser, so the box shows the chooser's state whatever changed
		// it.
		activationBox.setSelected(activated);
		activationBox.setDropDownEnabled(isDropDownEnabled);
	}
	

	/**
	 * Loads the SVG icon relative to this class and builds an icon-only box whose popup opens
	 * below it; the anonymous subclass restyles the item toggle button and narrows the arrow
	 * button.
	 */
	private static DropDownBox createDropDownBox(JPopupMenu popup) {
		PActionIcon actionIcon = PActionIconFactory.getInstance().loadIcon(
				OnlyOneStudyComponent.class, "only_one_study.svg", null);		
		DropDownBox box = new DropDownBox(null, actionIcon.getIcon(false), popup, DropDownBox.Orientation.bottom, true) {
			protected JToggleButton createItemToggleButton() {
				JToggleButton btn = ComponentFactory.instance.createMultiMonitorToggleButton((String)null);
				btn.setName("ImageAreaToggleButton");
				btn.setBorderPainted(false);
				btn.setFocusable(false);
				btn.setRolloverEnabled(true);
				btn.setSelected(false);
				return btn;
			}
			
			@Override
			protected JButton createArrowButton() {
				JButton btn = super.createArrowButton();
				// Only the left inset and the width are scaled; the right inset of 4 and the
				// height of 9 stay in raw pixels.
				btn.setBorder(BorderFactory.createEmptyBorder(0, GUI.getScaledDiagnosticInt(5), 0, 4));
				btn.setPreferredSize(new Dimension(GUI.getScaledDiagnosticInt(17), 9));
				return btn;
			}
		};
		// Disabled and rollover icons come from the same PActionIcon, so every state uses one icon
		// set.
		box.setDisabledIcon(actionIcon.getDisabledIcon(false));
		box.setRolloverIcon(actionIcon.getPopupIcon(false));
		box.setToolTipText(Messages.getString("OnlyOneStudyChooser.ActivationBtn.ToolTipText")); //$NON-NLS-1$
		// Adds an unscaled 14 px of width and 8 px of height to the computed size, so a 30x24 box
		// becomes 44x32. This must run after the icons and tooltip are set, because the preferred
		// size is read from the finished box.
		Dimension prefSize = box.getPreferredSize();
		prefSize.width += 14;
		prefSize.height += 8;
		box.setPreferredSize(prefSize);
		return box;
	}

	

	/**
	 * Decouples the popup from the chooser; the only implementation passed in this code is the
	 * chooser's setSelectedStudy.
	 */
	private interface StudySelectionListener {
		void studySelected(IStudyDataGroup study);
	}
	
	
	private static class StudyListPopup extends JPopupMenu {
		/**
		 * One instance serves as motion, mouse and popup listener, so all three update the same
		 * rowMouseOver.
		 */
		private final StudyListMouseHoverHandler	mouseHoverHandler = new StudyListMouseHoverHandler();
		/**
		 * The renderer reads this value on every cell it paints to choose the hover text.
		 */
		private int									rowMouseOver = -1;										// index of row, where mouse is currently hovering over
		

		
		public StudyListPopup(final OnlyOneStudyChooser.StudyListModel listModel, final StudySelectionListener selectionListener) {
			JList<IStudyDataGroup> list = new JList<>(listModel);
			ComponentFactory.instance.scaleFont(list);
			// Sharing the model's selection model gives the list and the chooser one selection, so
			// valueChanged can read the chosen study from the model itself.
			list.setSelectionModel(listModel.getSelectionModel());
			list.setCellRenderer(new StudyListCellRenderer());
			list.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
					if (selectionListener != null) {
						selectionListener.studySelected(listModel.getSelectedStudy());
					}
				}
			});
			// Re-clicking the already selected row changes nothing in the selection model and so
			// fires no valueChanged; a left press on the selected index sends that study again.
			// locationToIndex returns -1 for an empty list, which the check skips.
			list.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if (selectionListener != null && SwingUtilities.isLeftMouseButton(e)) {
						int i = list.locationToIndex(e.getPoint());
						if (i >= 0 && i == list.getSelectedIndex()) {
							selectionListener.studySelected(list.getModel().getElementAt(i));
						}
					}
				}
			});
			// Hover tracking is attached both to the list, for moves and exits, and to the popup,
			// so the index is reset whenever the popup opens or closes.
			list.addMouseMotionListener(mouseHoverHandler);
			list.addMouseListener(mouseHoverHandler);
			addPopupMenuListener(mouseHoverHandler);
			add(list);
		}



		/**
		 * An inner class so that it can read the enclosing popup's rowMouseOver.
		 */
		private class StudyListCellRenderer extends DefaultListCellRenderer {
			
			private final int	SCALED_2 = GUI.getScaledDiagnosticInt(2);
			private final int	SCALED_5 = GUI.getScaledDiagnosticInt(5);
			
			/**
			 * Black, SCALED_2 high at top and bottom with a 1 px left edge; it is the outer layer
			 * of every colored border and the whole border when coloring is off.
			 */
			private final Border	SPACING_BORDER = BorderFactory.createMatteBorder(SCALED_2, 1, SCALED_2, 0,
																					 UIManager.getColor("color.black"));
			/**
			 * The four colored borders differ only in the color of the left stripe.
			 */
			private final Border	DEFAULT_BORDER = createCellBorder(UIManager.getColor("color.primary.4"));
			private final Border	PRIOR1_BORDER  = createCellBorder(PriorStudyColoring.mappingColorPrior1);
			private final Border	PRIORX_BORDER  = createCellBorder(PriorStudyColoring.mappingColorPriorX);
			private final Border	MERGED_BORDER  = createCellBorder(PriorStudyColoring.mappingColorMergedStudies);


			/**
			 * Layers from outside in: the spacing border, a SCALED_5 wide colored stripe on the
			 * left, then SCALED_5 of empty padding on both sides of the text.
			 */
			private Border createCellBorder(Color color) {
				return BorderFactory.createCompoundBorder(
					SPACING_BORDER,
					BorderFactory.createCompoundBorder(
						BorderFactory.createMatteBorder(0, SCALED_5, 0, 0, color),
						BorderFactory.createEmptyBorder(0, SCALED_5, 0, SCALED_5) ));
			}

			
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index,
														  boolean isSelected, boolean cellHasFocus) {
				// The label is opaque=false below, so the default selection background is not
				// painted and selection shows only as bold text.
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Cast assumes the list was built on a StudyListModel, as the popup constructor
				// does.
				OnlyOneStudyChooser.StudyListModel model = (OnlyOneStudyChooser.StudyListModel)list.getModel();
				IStudyDataGroup study = (IStudyDataGroup)value;
				
				boolean isActiveStudy   = model.isStudyActive(study);
				boolean isSelectedStudy = model.isStudySelected(study);
				// A negative index never counts as hover and also skips the HTML text, leaving the
				// plain text set by super.
				boolean isMouseOver = index >= 0  &&  index == rowMouseOver;
				
				if(index >= 0) {
					label.setText(model.getStudyHtmlText(study, isActiveStudy, isMouseOver));
				}
				// study is dereferenced here, so every list element must be non-null.
				label.setBorder(getCellBorder(study.getIdentifier()));
				label.setOpaque(false);
				// Reset on every call because the label is reused across rows; without it, bold
				// from a selected row would carry over to the next.
				label.setFont(list.getFont());
				if (isSelectedStudy) {
					label.setFont(label.getFont().deriveFont(Font.BOLD));
				}
				return label;
			}
			
			
			private Border getCellBorder(String groupIdentifier) {
				// colored border only if priors are shown in different colors and on color monitors
				if( PriorStudyColoring.useDifferentColorsForPriors()  &&  GuiUtil.isOnColorMonitor() ) {
					// Mapping: BASE_STUDY gets the primary-color border, FIRST_PRIOR and MERGED
					// get their own colors, and any other known type gets the later-prior color.
					StudyType studyType = StudyType.getStudyGroupTypeByIdentifier(groupIdentifier);
					if (studyType != null  &&  !studyType.equals(StudyType.UNKNOWN)) {
						switch(studyType) {
							case  BASE_STUDY :
							case  UNKNOWN    : return DEFAULT_BORDER;
							case  FIRST_PRIOR: return PRIOR1_BORDER;
							case  MERGED     : return MERGED_BORDER;
							default          : return PRIORX_BORDER;
						}
					}
				}
				// Used when coloring is off, the monitor is not a color monitor, or the type is
				// null or UNKNOWN.
				return SPACING_BORDER;
			}
		}
		
		
		
		private class StudyListMouseHoverHandler extends MouseAdapter
												 implements PopupMenuListener {
			
			@Override
			public void mouseMoved(MouseEvent e) {
				int oldIndex = rowMouseOver;
				// Repaints only when the hovered row changes, not on every mouse move.
				rowMouseOver = ((JList<?>)e.getComponent()).locationToIndex(e.getPoint());
				if (rowMouseOver != oldIndex) {
					e.getComponent().repaint();
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {
				// Clears the hover so no row stays highlighted after the mouse leaves the list.
				if (rowMouseOver >= 0) {
					rowMouseOver = -1;
					e.getComponent().repaint();
				}
			}
			
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// Reset on both show and hide so the first paint after opening never uses a row
				// from an earlier opening.
				rowMouseOver = -1;
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				rowMouseOver = -1;
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		}
	}

}
