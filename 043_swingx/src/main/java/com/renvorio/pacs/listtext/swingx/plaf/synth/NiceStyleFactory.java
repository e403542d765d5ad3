/*
 * Wraps the Synth style factory: it returns the delegate's style unchanged but uses each style
 * lookup as a hook to adapt the component being styled. File choosers get a hierarchy listener
 * that names their inner list and viewport. Lists, tables, table headers and trees get their
 * renderers wrapped in the Nice renderers, and tables also get a handler that repaints them on
 * mouse movement. A LAF_INIT client property marks each component once its setup has run, so
 * repeated style lookups for the same component do not wrap its renderers again.
 */
package com.renvorio.pacs.listtext.swingx.plaf.synth;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthStyle;
import javax.swing.plaf.synth.SynthStyleFactory;
import javax.swing.plaf.synth.SynthUI;
import javax.swing.table.JTableHeader;
import javax.swing.tree.TreeCellRenderer;

class NiceStyleFactory extends SynthStyleFactory {

	/**
	 * Callback that initComponentIfNeeded runs once per component, given the component and the UI
	 * obtained from UIManager.
	 */
	@FunctionalInterface
	private static interface InitFunction {
		void init(JComponent componentToInit, SynthUI componentUI);
	}

	private static final String INIT_FLAG = "LAF_INIT";

	private SynthStyleFactory delegate;

	NiceStyleFactory(SynthStyleFactory delegate) {
		this.delegate = delegate;
	}

	@Override
	public SynthStyle getStyle(JComponent c, Region id) {
		final SynthStyle style = delegate.getStyle(c, id);
		if (Region.FILE_CHOOSER.equals(id)) {
			// The listener runs on hierarchy changes, after the chooser's children exist, and on
			// each run searches them depth-first, giving the first JList and the first JViewport
			// found fixed names.
			c.addHierarchyListener(event -> {
				// assign a unique name to the JList and the viewport
				final JList list = findChildOfClass(c, JList.class);
				if (list != null)
					list.setName("FileChooser.list");
				final JViewport vp = findChildOfClass(c, JViewport.class);
				if (vp != null)
					vp.setName("FileChooser.viewport");
			});
		} else if (Region.LIST.equals(id) && c instanceof JList) {
			initComponentIfNeeded(c, style, (comp, ui) -> {
				JList<Object> list = (JList<Object>) c;
				list.setCellRenderer(new NiceListCellRenderer(list.getCellRenderer()));
			});
		} else if (Region.TABLE.equals(id) && c instanceof JTable) {
			initComponentIfNeeded(c, style, (comp, ui) -> {
				final JTable table = (JTable) c;
				installDefaultTableCellRenderer(table, Object.class);
				installDefaultTableCellRenderer(table, Boolean.class);
				installRolloverRepaintHandler(c);
			});
		} else if (Region.TABLE_HEADER.equals(id) && c instanceof JTableHeader) {
			initComponentIfNeeded(c, style, (comp, ui) -> {
				final JTableHeader header = (JTableHeader) c;
				header.setDefaultRenderer(new NiceTableCellHeaderRenderer(header.getDefaultRenderer()));
			});
		} else if (Region.TREE.equals(id) && c instanceof JTree) {
			// if no renderer can be wrapped yet, wrap the next one that gets assigned
			initComponentIfNeeded(c, style, (comp, ui) -> {
				// If the tree has no renderer yet, a one-shot listener wraps the next renderer
				// assigned. The setCellRenderer call inside installTreeCellRenderer fires another
				// cellRenderer event while the listener is still attached; that second call
				// returns false because the renderer is already a NiceTreeCellRenderer. Removing
				// the listener is posted with invokeLater instead of being done during the
				// property-change dispatch.
				if (!installTreeCellRenderer((JTree) c)) {
					c.addPropertyChangeListener("cellRenderer", new PropertyChangeListener() {
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							try {
								installTreeCellRenderer((JTree) c);
							} finally {
								SwingUtilities.invokeLater(() -> {
									c.removePropertyChangeListener("cellRenderer", this);
								});
							}
						}
					});
				}
			});
		}
		return style;
	}

	/**
	 * The flag is set in finally, so a component whose init function throws is still marked and is
	 * never set up again.
	 */
	private void initComponentIfNeeded(JComponent component, SynthStyle style, InitFunction initF) {
		final Object initFlag = component.getClientProperty(INIT_FLAG);
		if (null == initFlag) {
			try {
				initF.init(component, (SynthUI) UIManager.getUI(component));
			} finally {
				component.putClientProperty(INIT_FLAG, true);
			}
		}
	}

	/**
	 * Returns true only when it actually wrapped a renderer; a null renderer or one that is
	 * already a NiceTreeCellRenderer yields false, which prevents wrapping twice.
	 */
	private static boolean installTreeCellRenderer(JTree tree) {
		final TreeCellRenderer cellRenderer = tree.getCellRenderer();
		if (cellRenderer != null && !(cellRenderer instanceof NiceTreeCellRenderer)) {
			tree.setCellRenderer(new NiceTreeCellRenderer(cellRenderer));
			return true;
		}
		return false;
	}

	private static void installRolloverRepaintHandler(JComponent c) {
		// create a mouse handler to make sure we repaint the table as soon as the
		// mouse is not over the table anymore (which means we'll need to
		// remove all rollover color markers from the cell renderers)
		MouseAdapter rolloverRepaintHandler = new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent e) {
				c.repaint();
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				c.repaint();
			}
		};
		c.addMouseListener(rolloverRepaintHandler);
		c.addMouseMotionListener(rolloverRepaintHandler);
	}

	/**
	 * wrap returns null for a null renderer and returns an existing NiceTableCellRenderer
	 * unchanged, so calling this again does not nest wrappers.
	 */
	private static void installDefaultTableCellRenderer(final JTable table, final Class<?> c) {
		table.setDefaultRenderer(c, NiceTableCellRenderer.wrap(table.getDefaultRenderer(c)));
	}

	@SuppressWarnings("unchecked")
	private static <C extends JComponent> C findChildOfClass(final JComponent parent, final Class<C> c) {
		if (c.isAssignableFrom(parent.getClass())) {
			return c.cast(parent);
		}
		final int count = parent.getComponentCount();
		for (int i = 0; i < count; i++) {
			final Component comp = parent.getComponent(i);
			if (comp instanceof JComponent) {
				final C child = findChildOfClass((JComponent) comp, c);
				if (child != null) {
					return child;
				}
			}
		}
		return null;
	}

}
