/*
 * Builds the panel that shows the study table in a transparent, borderless pane that scrolls only
 * vertically, plus a hidden loading label. The constructor creates the controller, then the table
 * around it, then links the controller back to the table and the caller's display set panel.
 * setLoadingIndicator, scrollToTop and getController act on these parts afterwards.
 */
package com.dordarex.jvision.patinfo.studies;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.Modes;
import com.dordarex.jvision.patinfo.DisplaySetPanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

/**
 * Panel containing the study table.
 */
public class StudyTablePanel extends JPanel {

	private DisplaySetPanel dispPanel;
	private StudyTable studyTable;
	private StudyTableController controller;
	private JScrollPane scrollPane;
	private JLabel loadingIndicator;

	/**
	 * Creates the study table panel.
	 *
	 * @param displaySetPanel
	 *            DisplaySetPanel of the caller.
	 */
	public StudyTablePanel(DisplaySetPanel displaySetPanel) {
		dispPanel = displaySetPanel;

		// The controller must exist first because the table's constructor takes it; setTable then
		// gives the controller the finished table.
		controller = new StudyTableController(this);
		studyTable = new StudyTable(controller);
		scrollPane = new StudyScrollPane(studyTable);

		controller.setDisplaySetPanel(dispPanel);
		controller.setTable(studyTable);

		loadingIndicator = ComponentFactory.instance.createLabel(Messages.getString("PriorLoading"));
		loadingIndicator.setAlignmentX(Component.CENTER_ALIGNMENT);
		loadingIndicator.setVisible(false);

		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
		// The label goes to the top edge when the palette orientation is SOUTH, and to the bottom
		// edge otherwise.
		add(loadingIndicator, JVision2.getMainFrame()
				.getPaletteOrientation() == Modes.PaletteOrientation.SOUTH ? BorderLayout.NORTH
						: BorderLayout.SOUTH);
	}

	public void setLoadingIndicator(boolean loadingInProgres) {
		loadingIndicator.setVisible(loadingInProgres);
	}

	public void scrollToTop() {
		scrollPane.getVerticalScrollBar().setValue(0);
	}

	public StudyTableController getController() {
		return controller;
	}

	private static class StudyScrollPane extends JScrollPane {

		public StudyScrollPane(StudyTable table) {
			super(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

			// Because setBorder and setViewportBorder are overridden as no-ops below, these calls
			// and any later border change have no effect.
			setBorder(null);
			setViewportBorder(null);

			// Both the pane and its viewport are made transparent so the panel behind the table
			// shows through.
			setOpaque(false);
			getViewport().setOpaque(false);
		}

		@Override
		public void setBorder(Border b) {
			// do nothing
		}

		@Override
		public void setViewportBorder(Border b) {
			// do nothing
		}
	}
}
