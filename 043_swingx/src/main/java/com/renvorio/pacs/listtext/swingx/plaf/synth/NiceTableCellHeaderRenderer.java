/*
 * Wraps a table header renderer and, on the first call, reads three theme settings from the
 * header's Synth style: horizontal alignment, text foreground and an optional preferred height.
 * Every call then forces these values onto the component returned by the delegate. The settings
 * are read once per renderer instance, from the table passed on that first call.
 */
package com.renvorio.pacs.listtext.swingx.plaf.synth;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.plaf.TableHeaderUI;
import javax.swing.plaf.synth.ColorType;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthStyle;
import javax.swing.plaf.synth.SynthTableHeaderUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

public class NiceTableCellHeaderRenderer implements TableCellRenderer {

	private TableCellRenderer delegate;
	private boolean initialized;
	private int horizontalAlignment;
	private Dimension prefSize;
	private Color fg;

	public NiceTableCellHeaderRenderer(TableCellRenderer delegate) {
		this.delegate = delegate;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The delegate's component has to be a JComponent; any other Component type fails this
		// cast.
		JComponent renderer = (JComponent) delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		initializeIfNeeded(table, renderer);

		// When the header UI is not Synth, horizontalAlignment keeps its default 0, which is
		// SwingConstants.CENTER, so header labels are centered.
		if (renderer instanceof JLabel) {
			((JLabel) renderer).setHorizontalAlignment(horizontalAlignment);
		}

		if (prefSize != null) {
			renderer.setPreferredSize(prefSize);
		}

		if (fg != null)
			renderer.setForeground(fg);

		return renderer;
	}

	private void initializeIfNeeded(JTable table, JComponent renderer) {
		// no risk of multi-threaded execution
		if (!this.initialized) {
			// Set before the style is read, so an exception in the reads below keeps whatever was
			// read so far, with no retry.
			this.initialized = true;

			// we try to retrieve information that might have been set by the theme
			final JTableHeader header = table.getTableHeader();
			final TableHeaderUI headerUI = header.getUI();
			if (headerUI instanceof SynthTableHeaderUI) {
				final SynthContext context = ((SynthTableHeaderUI) headerUI).getContext(header);
				final SynthStyle style = context.getStyle();

				this.horizontalAlignment = style.getInt(context, "TableHeader.cellHorizontalAlignment", SwingConstants.LEFT);

				fg = ColorUtils.ensureAWTColor(style.getColor(context, ColorType.TEXT_FOREGROUND));

				// Only a positive TableHeader.preferredHeight sets prefSize. The fixed width 10 is
				// scaled together with the height, e.g. a height of 24 gives a 10 by 24 base
				// dimension before scaling. The factory in the header's client property does the
				// scaling when present, otherwise GUI does.
				final int prefHeight = style.getInt(context, "TableHeader.preferredHeight", -1);
				if (prefHeight > 0) {
					final IComponentFactory componentFactory = (IComponentFactory) header.getClientProperty("IComponentFactory.implementation");
					if (componentFactory == null) {
						this.prefSize = GUI.getScaledDimension(10, prefHeight);
					} else {
						this.prefSize = componentFactory.scaleDimension(10, prefHeight);
					}
				}
			}
		}
	}

}
