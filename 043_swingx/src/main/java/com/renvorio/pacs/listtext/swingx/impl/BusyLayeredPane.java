package com.renvorio.pacs.listtext.swingx.impl;

import com.renvorio.pacs.base.swing.busylabel.JXBusyLabel;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.listtext.swingx.controls.Messages;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Pane displays one of passed layers at once. Using {@link #setState(State)}
 * changes visible layer. {@link State#DATA} must be handled by explicitly
 * passed layer.
 */
public class BusyLayeredPane extends JPanel {

	private final JLayeredPane layeredPane = new JLayeredPane();

	private final EnumMap<State, JComponent> layers = new EnumMap<>(State.class);

	private final JXBusyLabel busyLabel;

	/**
	 * The ordinal of each state is also used as its layer depth in the layered pane.
	 */
	public static enum State {
		DATA,
		EMPTY,
		BUSY,
	};

	/**
	 * Constructs {@link BusyLayeredPane} where empty state and busy label
	 * display the default localized texts.
	 * 
	 * @param dataLayer Layer is displayed when {@link State#DATA} is selected
	 *            (using {@link #setState(State)})
	 */
	public BusyLayeredPane(JComponent dataLayer) {
		this(dataLayer, Messages.getString("BusyLayeredPane.Empty.Text"), //$NON-NLS-1$
				Messages.getString("BusyLayeredPane.Busy.Text")); //$NON-NLS-1$
	}

	/**
	 * Constructs {@link BusyLayeredPane} where empty state displays the default
	 * localized text and busy label made from passed text.
	 * 
	 * @param dataLayer Layer is displayed when {@link State#DATA} is selected
	 *            (using {@link #setState(State)})
	 */
	public BusyLayeredPane(JComponent dataLayer, String busyText) {
		this(dataLayer, Messages.getString("BusyLayeredPane.Empty.Text"), busyText); //$NON-NLS-1$
	}

	/**
	 * Constructs {@link BusyLayeredPane} where empty state displays passed text
	 * and busy label shows passed text.
	 * 
	 * @param dataLayer Layer is displayed when {@link State#DATA} is selected
	 *            (using {@link #setState(State)})
	 */
	public BusyLayeredPane(JComponent dataLayer, String emptyText, String busyText) {
		this(dataLayer, createLayer(emptyText), busyText);
	}

	/**
	 * Constructs {@link BusyLayeredPane} where empty layer is passed explicitly.
	 * 
	 * @param dataLayer Layer is displayed when {@link State#DATA} is selected
	 *            (using {@link #setState(State)})
	 * @param emptyLayer Layer is displayed when {@link State#EMPTY} is selected
	 *            (using {@link #setState(State)})
	 * @param busyText Text is displayed under spinning bar
	 */
	public BusyLayeredPane(JComponent dataLayer, JComponent emptyLayer, String busyText) {
		super(new BorderLayout());

		layers.put(State.DATA, dataLayer);
		layers.put(State.EMPTY, emptyLayer);
		// The busy layer is created here and gets its label in initLayeredPane.
		layers.put(State.BUSY, new JPanel(new BorderLayout()));

		busyLabel = new JXBusyLabel();

		initLayeredPane(busyText);
	}

	private static JComponent createLayer(String text) {
		JLabel label = new JLabel(text);
		label.setHorizontalAlignment(SwingConstants.CENTER);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(label, BorderLayout.CENTER);
		return panel;
	}

	private void initLayeredPane(String busyText) {
		busyLabel.setText(busyText);
		busyLabel.setHorizontalAlignment(SwingConstants.CENTER);

		layers.get(State.BUSY).add(busyLabel, BorderLayout.CENTER);

		LayeredPaneListener l = new LayeredPaneListener();
		layeredPane.addComponentListener(l);
		addHierarchyListener(l);

		// set all layers to their position
		for (Map.Entry<State, JComponent> entry : layers.entrySet()) {
			// Layer depth follows the ordinal, so BUSY (2) sits above EMPTY (1), which sits above
			// DATA (0).
			layeredPane.setLayer(entry.getValue(), entry.getKey().ordinal());
		}

		// add all to layeredPane
		for (JComponent layer : layers.values()) {
			layeredPane.add(layer);
		}

		// set visible to empty
		for (Map.Entry<State, JComponent> entry : layers.entrySet()) {
			// Only EMPTY is visible at first and the busy label is not set busy until setState is
			// called.
			entry.getValue().setVisible(entry.getKey() == State.EMPTY);
		}

		add(layeredPane, BorderLayout.CENTER);
	}

	private class LayeredPaneListener extends ComponentAdapter implements HierarchyListener {

		@Override
		public void componentResized(ComponentEvent cE) {
			if (cE.getComponent() == layeredPane) {
				// JLayeredPane has no layout manager, so every layer must be sized by hand to fill
				// the pane.
				updateLayerSizes();
			}
		}

		private void updateLayerSizes() {
			Dimension dim = getCommonLayerSize();
			for (JComponent layer : layers.values()) {
				layer.setSize(dim);
			}
			layeredPane.revalidate();
			layeredPane.repaint();
		}

		private boolean needsLayerSizeUpdate() {
			// All layers are always resized together, so checking any one of them stands for all.
			Optional<JComponent> layer = layers.values().stream().findAny();
			return layer.isPresent() && !layer.get().getSize().equals(getCommonLayerSize());
		}

		private Dimension getCommonLayerSize() {
			return layeredPane.getSize();
		}

		@Override
		public void hierarchyChanged(HierarchyEvent e) {
			if ((e.getID() != HierarchyEvent.HIERARCHY_CHANGED)
					|| ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) == 0)) {
				return;
			}
			if (BusyLayeredPane.this.getParent() == null) {
				// Once detached the size is cleared, so the next attach differs from the layer
				// sizes and triggers an update.
				layeredPane.setSize(0, 0);
			} else if (needsLayerSizeUpdate()) {
				updateLayerSizes();
			}
		}
	}

	@Override
	public void setOpaque(boolean isOpaque) {
		super.setOpaque(isOpaque);
		// called by the super constructor before layers is initialized
		if (layers != null) {
			for (JComponent layer : layers.values()) {
				layer.setOpaque(isOpaque);
			}
		}
	}

	/**
	 * Switches display at runtime.
	 * 
	 * @param state New state
	 */
	public void setState(State state) {
		// Switching goes through EventUtil so callers do not have to be on the event thread
		// themselves.
		EventUtil.invoke(() -> {
			switchToState(state);
			revalidate();
			repaint();
		});
	}

	/**
	 * Package-private so the switch can also be made directly, without repaint.
	 */
	void switchToState(State state) {
		// The busy label is set busy only while BUSY is shown and stopped in every other state.
		busyLabel.setBusy(state == State.BUSY);
		for (Map.Entry<State, JComponent> entry : layers.entrySet()) {
			entry.getValue().setVisible(entry.getKey() == state);
		}
	}
}
