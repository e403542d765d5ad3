/*
 * Shows a popup where the user picks a display layout of columns and rows, either from four preset
 * buttons or by hovering over and clicking an 8 by 8 grid of cells. Mouse events from the buttons
 * and from the grid panel all go to one shared internal handler. That handler writes the hovered
 * size into the info label, and on a selection it hides the popup and then calls onLayoutSelected.
 * Each static factory returns an anonymous subclass whose onLayoutSelected passes the chosen
 * columns and rows on to a listener or an action.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.listtext.swingx.controls.JSeparator2;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.listtext.swingx.icon.PIconFactory;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorButton;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorLabel;
import com.dordarex.jvision.toptoolbar.DisplayLayoutChooserDataAction;
import com.dordarex.jvision.toptoolbar.VariableLayoutChooserDataAction;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Popup menu for selecting a layout with number of displays (= columns, rows) with visual feedback.
 * <p>
 * A toolbar with preset layouts is shown next to an 8x8 grid of cells. The grid highlights the layout under the
 * current mouse position, and the hovered layout size is shown in a label below.
 */
public abstract class LayoutChooserPopupMenu extends JPopupMenu
{
	private static final ALogger log = ALogger.getLogger(LayoutChooserPopupMenu.class);
	private static final ComponentFactory cfac = ComponentFactory.instance;
	private static final IAIconFactory ifac = IAIconFactory.DEFAULT_FACTORY;

	/**
	 * Created by a field initializer, so it already exists when the constructor body hands it to
	 * the grid panel and the preset buttons. It is the single point where hover and selection
	 * events from both sources meet.
	 */
	private IInternalLayoutSelectionHandler selectionHandler = new IInternalLayoutSelectionHandler()
	{
		public void layoutSelected(ILayoutSelectionSource source)
		{
			// The popup is hidden before the subclass callback runs, so it closes whatever that
			// callback does.
			setVisible(false);
			onLayoutSelected(source);
		}

		public void layoutSelectionEntered(ILayoutSelectionSource source)
		{
			// Shows columns first: a source with 3 columns and 2 rows gives "3 x 2". A null source
			// clears the text.
			if (source != null)
				infoLabel.setText(source.getCols() + " x " + source.getRows());
			else
				infoLabel.setText("");
		}

		public void layoutSelectionExited(ILayoutSelectionSource source)
		{
			infoLabel.setText("");
		}
	};

	private JLabel infoLabel;

	private LayoutChooserPopupMenu()
	{
		// Eight columns by eight rows, so sizes from 1 x 1 up to 8 x 8 can be picked in the grid.
		final LayoutSelectionPanel selectionPanel = new LayoutSelectionPanel(8, 8);
		selectionPanel.setSelectionHandler(selectionHandler);

		// There are three columns (presets toolbar, a 10-unit gap from GUI for the vertical
		// separator, and the grid filling the rest) and three rows (content, a 10-unit gap for the
		// horizontal separator, and the info label). The add constraints below read as column,row,
		// or as col1,row1,col2,row2 for spans.
		final TableLayout tableLayout = new TableLayout(new double[]{ TableLayout.PREFERRED, GUI.getScaledDiagnosticInt(10), TableLayout.FILL }, new double[]{ TableLayout.PREFERRED, GUI.getScaledDiagnosticInt(10),
				TableLayout.PREFERRED });
		tableLayout.setHGap(0);
		tableLayout.setVGap(0);
		// Asks Swing for a heavyweight popup window instead of a lightweight component painted in
		// the owner's layered pane.
		setLightWeightPopupEnabled(false);
		setLayout(tableLayout);

		add(createPresetsToolbar(), "0,0");
		add(new JSeparator2(JSeparator2.SeparatorOrientation.VERTICAL, JSeparator2.SeparatorType.LINE, null), "1,0");
		add(selectionPanel, "2,0");
		// Spans all three columns of the middle row, as the info label does in the bottom row.
		add(new JSeparator2(JSeparator2.SeparatorOrientation.HORIZONTAL, JSeparator2.SeparatorType.LINE, null), "0,1,2,1");
		infoLabel = createInfoLabel();
		add(infoLabel, "0,2,2,2");
	}

	/**
	 * @param aListener
	 *            The listener will be called if another layout is selected
	 */
	public static LayoutChooserPopupMenu createPopupMenu(final ILayoutSelectionHandler aListener)
	{
		// The private constructor leaves these factory subclasses as the only way to build the
		// popup. Each one ignores a null source and logs, rather than rethrows, any exception from
		// its callback.
		return new LayoutChooserPopupMenu()
		{
			protected void onLayoutSelected(ILayoutSelectionSource source)
			{
				if (source != null)
				{
					try
					{
						aListener.layoutSelected(source);
					}
					catch (Exception ex)
					{
						log.error(null, ex);
					}
				}
			}
		};
	}

	/**
	 * Creates a popup menu that passes the selected layout to the given display layout action.
	 * 
	 * @param action
	 *            The action for changing the layout
	 */
	public static LayoutChooserPopupMenu createDisplayLayoutPopupMenu(final DisplayLayoutChooserDataAction.DisplayLayoutChooserAction action)
	{
		return new LayoutChooserPopupMenu()
		{
			protected void onLayoutSelected(ILayoutSelectionSource source)
			{
				if (source != null)
				{
					try
					{
						// Passes columns before rows, as read from the selected source.
						action.perform(source.getCols(), source.getRows());
					}
					catch (Exception ex)
					{
						log.error(null, ex);
					}
				}
			}
		};
	}

	/**
	 * Creates a popup menu that passes the selected layout to the given variable layout action.
	 * 
	 * @param action
	 *            The action for changing the layout
	 */
	public static LayoutChooserPopupMenu createVariableLayoutPopupMenu(final VariableLayoutChooserDataAction.VariableLayoutChooserAction action)
	{
		return new LayoutChooserPopupMenu()
		{
			protected void onLayoutSelected(ILayoutSelectionSource source)
			{
				if (source != null)
				{
					try
					{
						action.perform(source.getCols(), source.getRows());
					}
					catch (Exception ex)
					{
						log.error(null, ex);
					}
				}
			}
		};
	}

	/**
	 * Is called if another layout is selected
	 */
	protected abstract void onLayoutSelected(ILayoutSelectionSource source);

	private JLabel createInfoLabel()
	{
		final JLabel infoLabel = cfac.createLabel("");
		// Fixes the preferred size from a 24-unit height via GUI, so the bottom row keeps its
		// height even while the text is empty.
		infoLabel.setPreferredSize(GUI.getScaledDiagnosticDimension(10, 24));
		infoLabel.setHorizontalAlignment(JLabel.CENTER);
		infoLabel.setVerticalAlignment(JLabel.CENTER);
		return infoLabel;
	}

	private JToolBar createPresetsToolbar()
	{
		final JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
		toolbar.setFloatable(false);
		toolbar.setBorderPainted(false);
		toolbar.setOpaque(false);
		// Each pair of numbers reaches createPresetButton as its rows and cols parameters, in that
		// order.
		toolbar.add(createPresetButton(ifac.loadIcon("layout-1x1.svg"), 1, 1));
		toolbar.add(createPresetButton(ifac.loadIcon("layout-1x2.svg"), 1, 2));
		toolbar.add(createPresetButton(ifac.loadIcon("layout-2x1.svg"), 2, 1));
		toolbar.add(createPresetButton(ifac.loadIcon("layout-2x2.svg"), 2, 2));
		return toolbar;
	}

	/**
	 * The rows and cols parameters go to a constructor that takes cols, then rows. So the call
	 * with 1, 2 yields a button whose getCols() returns 1 and getRows() returns 2.
	 */
	private JButton createPresetButton(PIcon icon, int rows, int cols)
	{
		final PresetLayoutButton btn = new PresetLayoutButton(icon, rows, cols);
		btn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// The button itself is the selection source, so the handler reads the size
				// straight from it.
				selectionHandler.layoutSelected(btn);
			}
		});
		btn.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseEntered(MouseEvent e)
			{
				selectionHandler.layoutSelectionEntered(btn);
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				selectionHandler.layoutSelectionExited(btn);
			}
		});
		// Sends the entered notification again on every move inside the button, so the info label
		// text is rewritten while the pointer stays over it.
		btn.addMouseMotionListener(new MouseAdapter()
		{
			@Override
			public void mouseMoved(MouseEvent e)
			{
				selectionHandler.layoutSelectionEntered(btn);
			}
		});
		return btn;
	}

	/**
	 * Interface used by receivers of layout selection events. The selected layout can be retrieved by calling certain
	 * methods of the source argument.
	 */
	public static interface ILayoutSelectionSource
	{
		public int getCols();

		public int getRows();

		public String toLayoutString();
	}

	public static interface ILayoutSelectionHandler
	{
		public void layoutSelected(ILayoutSelectionSource source);
	}

	/**
	 * Private extension that carries hover feedback; outside callers only implement
	 * layoutSelected.
	 */
	private static interface IInternalLayoutSelectionHandler extends ILayoutSelectionHandler
	{
		public void layoutSelectionEntered(ILayoutSelectionSource source);

		public void layoutSelectionExited(ILayoutSelectionSource source);
	}

	/*------------------------------------------------------------------------------
	 *                    only for internal use below
	 *------------------------------------------------------------------------------*/

	private static class LayoutSelectionPanel extends JPanel
	{
		/**
		 * Used both for the horizontal gap between cells, scaled through GUI, and for the empty
		 * border around the grid.
		 */
		private static final int BORDER_MARGIN = 2;

		private final GridLayout layout;
		private IInternalLayoutSelectionHandler selectionHandler;
		private final MouseHandler mouseHandler;

		public LayoutSelectionPanel(int maxCols, int maxRows)
		{
			// GridLayout takes rows first; the vertical gap between cells is zero.
			layout = new GridLayout(maxRows, maxCols, GUI.getScaledDiagnosticInt(BORDER_MARGIN), 0);
			setLayout(layout);
			setBorder(ComponentFactory.instance.createEmptyBorder(BORDER_MARGIN));

			// create all labels
			for (int rows = 1; rows <= maxRows; rows++)
			{
				for (int cols = 1; cols <= maxCols; cols++)
				{
					// Labels are added row by row, left to right, which is the order
					// updateSelectedLabels relies on when it looks up components by index.
					final SelectableLayoutLabel label = new SelectableLayoutLabel(cols, rows);
					add(label);
				}
			}

			// One handler instance receives both the click and exit events and the motion events
			// of the panel.
			mouseHandler = new MouseHandler();
			addMouseListener(mouseHandler);
			addMouseMotionListener(mouseHandler);
		}

		public void setSelectionHandler(IInternalLayoutSelectionHandler selectionHandler)
		{
			this.selectionHandler = selectionHandler;
		}

		public IInternalLayoutSelectionHandler getSelectionHandler()
		{
			return selectionHandler;
		}

		/**
		 * Selects every cell in the rectangle from the top-left corner to the source cell:
		 * hovering column 3, row 2 selects 6 cells. A null source uses -1 for both bounds, so no
		 * cell matches and all cells are cleared. The hover or exit is then reported to the
		 * handler.
		 */
		private void updateSelectedLabels(ILayoutSelectionSource source)
		{
			final int selectedCols = source != null ? source.getCols() : -1;
			final int selectedRows = source != null ? source.getRows() : -1;

			for (int row = 1; row <= layout.getRows(); row++)
			{
				for (int col = 1; col <= layout.getColumns(); col++)
				{
					// Row-major index matching the creation order: with 8 columns, row 2 and
					// column 3 give index (2-1)*8 + (3-1) = 10.
					final SelectableLayoutLabel label = (SelectableLayoutLabel) getComponent(((row - 1) * layout.getColumns()) + (col - 1));

					if (col <= selectedCols && row <= selectedRows)
					{
						label.setSelected(true);
					}
					else
					{
						label.setSelected(false);
					}
				}
			}

			// Hover feedback is skipped while no handler has been set through setSelectionHandler.
			if (selectionHandler != null)
			{
				if (source != null)
				{
					selectionHandler.layoutSelectionEntered(source);
				}
				else
				{
					selectionHandler.layoutSelectionExited(null);
				}
			}
		}

		private class MouseHandler extends MouseAdapter
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (SwingUtilities.isLeftMouseButton(e))
				{
					// clicks on the border or gaps hit the panel itself
					Component c = getComponentAt(e.getPoint());
					SelectableLayoutLabel label = c instanceof SelectableLayoutLabel ? (SelectableLayoutLabel) c : null;
					if ((label != null) && (selectionHandler != null))
					{
						// The handler hides the popup. The grid highlight and info label are then
						// reset, so the popup opens blank next time.
						selectionHandler.layoutSelected(label);
						updateSelectedLabels(null);
					}
				}
			}

			@Override
			public void mouseExited(MouseEvent e)
			{
				// Leaving the panel clears every highlighted cell and the info text.
				updateSelectedLabels(null);
			}

			@Override
			public void mouseMoved(MouseEvent e)
			{
				// A point over a gap or the border resolves to the panel, not a label, and clears
				// the highlight.
				Component c = getComponentAt(e.getPoint());
				if (c instanceof SelectableLayoutLabel)
				{
					updateSelectedLabels((SelectableLayoutLabel) c);
				}
				else
				{
					updateSelectedLabels(null);
				}
			}
		}
	}

	private static class SelectableLayoutLabel extends MultiMonitorLabel implements ILayoutSelectionSource
	{
		/**
		 * The icons are loaded once and shared by every cell; the icon size of 12 matches each
		 * cell's preferred size.
		 */
		private static final PIconFactory ifac = new IAIconFactory(12);
		private static final PIcon emptyIcon = ifac.loadIcon(IAIconFactory.class, "layout-1x1.svg");
		private static final PIcon fullIcon = ifac.loadIcon(IAIconFactory.class, "layout-1x1-full.svg");

		final int rows;
		final int cols;
		boolean selected;

		public SelectableLayoutLabel(int cols, int rows)
		{
			this.rows = rows;
			this.cols = cols;
			// Sets the empty icon, so a new cell starts unselected but already drawn.
			setSelected(false);
			setPreferredSize(GUI.getScaledDiagnosticDimension(12, 12));
		}

		public int getCols()
		{
			return cols;
		}

		public int getRows()
		{
			return rows;
		}

		public String toLayoutString()
		{
			// Has no spaces, unlike the info label text: 3 columns and 2 rows give "3x2".
			return cols + "x" + rows;
		}

		public boolean isSelected()
		{
			return selected;
		}

		public void setSelected(boolean selected)
		{
			// The flag and the icon change together, so isSelected matches what is drawn.
			this.selected = selected;
			setIcon(selected ? fullIcon : emptyIcon);
		}
	}

	private static class PresetLayoutButton extends MultiMonitorButton implements ILayoutSelectionSource
	{
		final int rows;
		final int cols;

		public PresetLayoutButton(PIcon icon, int cols, int rows)
		{
			super(icon);
			this.rows = rows;
			this.cols = cols;
			setFocusPainted(false);
		}

		public int getCols()
		{
			return cols;
		}

		public int getRows()
		{
			return rows;
		}

		public String toLayoutString()
		{
			return cols + "x" + rows;
		}
	}
}
