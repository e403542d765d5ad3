/*
 * Builds the dialog that lists modified objects and asks whether to reload them. It shows an intro
 * label, the unmodifiable list backed by ModifiedSeriesContainer, and a question label, followed
 * by Yes and No buttons. Each button stores a dialog result, 0 for Yes and 1 for No, and then
 * hides the dialog.
 */
package com.renvorio.pacs.impaxee.glue.monitoring;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.glue.cycling.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.gui.selection.SelectionDialogComponentFactory;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.dordarex.gui.dialog.StandardDialog;
import com.dordarex.jvision.main.JVision2;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Shows a list of objects modified in the PACS, prompting the user to decide whether to reload them.
 */
class ModifiedSeriesDialog extends StandardDialog {

	private static final int GAP = GUI.getScaledDiagnosticInt(10);

	ModifiedSeriesDialog(final List<IModifiedSeries> series) {
		super(JVision2.getMainFrame(), Messages.getString("ModifiedSeriesDialog.Title"),
				ComponentFactory.instance);

		initComponents(series);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Height grows by 80 per entry plus three, capped at 800, before scaling: 2 entries give
		// 400 and 7 or more give 800.
		setSize(GUI.getScaledDiagnosticDimension(480, Math.min(80 * (series.size() + 3), 800)));
		initLocation();
	}

	private void initComponents(final List<IModifiedSeries> series) {
		final BorderLayout layout = new BorderLayout();
		layout.setVgap(GAP);
		final JPanel contentPanel = ComponentFactory.instance.createPanel(layout);
		contentPanel.setBorder(SwingUtilities2.createEmptyBorder(GAP));

		final JPanel allObjectsPanel = SelectionDialogComponentFactory
				.createUnmodifiableAllDataPanel(new ModifiedSeriesContainer(series));

		contentPanel.add(ComponentFactory.instance.createLabel(getHtmlString("ModifiedSeriesDialog.Intro")), BorderLayout.NORTH);
		contentPanel.add(allObjectsPanel, BorderLayout.CENTER);
		contentPanel.add(ComponentFactory.instance.createLabel(getHtmlString("ModifiedSeriesDialog.Question")),
				BorderLayout.SOUTH);
		setContent(contentPanel);

		// Yes is added before No.
		addButton(new ModifiedSeriesAction(true));
		addButton(new ModifiedSeriesAction(false));
	}

	/**
	 * Wraps the given bundle string in HTML.
	 *
	 * @param propertyKey
	 *            the bundle key of the string to render
	 * @return a HTML version of the given string
	 */
	private static String getHtmlString(final String propertyKey) {
		final StringBuilder html = new StringBuilder();
		// The text is wrapped in html tags so the label can render it as HTML.
		html.append("<html>").append(Messages.getString(propertyKey)).append("</html>");
		return html.toString();
	}

	private class ModifiedSeriesAction extends AbstractAction {

		private final boolean isReloadEnabled;

		ModifiedSeriesAction(final boolean isReloadEnabled) {
			super(Messages.getString(isReloadEnabled ? "Yes" : "No"));
			this.isReloadEnabled = isReloadEnabled;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {
			// Only hides the dialog, so its result can still be read afterwards.
			setDialogResult(isReloadEnabled ? 0 : 1);
			setVisible(false);
		}
	}
}
