package com.renvorio.pacs.thirdparty.jfreechart;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.image.BufferedImage;
import java.util.function.Function;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

public class AdvancedChartPanel extends ChartPanel {
	private final Function<Font, Font> fontScalingFunction;

	/**
	 * Create a new {@link AdvancedChartPanel} instance with a minimal
	 * popup-menu containing a zoom-option. Other default options are not added.
	 * 
	 * @param chart
	 *            the chart to display
	 * @param zoom
	 *            determines if the zoom-option is added to the popup-menu
	 * @param fontScalingFunction
	 *            the function to apply font scaling (can be {@code null} which
	 *            means no scaling shall be applied)
	 * 
	 * @see ChartPanel#ChartPanel(JFreeChart)
	 */
	public AdvancedChartPanel(JFreeChart chart, boolean zoom, Function<Font, Font> fontScalingFunction) {
		// Only zoom and tooltips are configurable here; properties, save and print are always off.
		this(chart, false, false, false, zoom, true, fontScalingFunction);
	}

	/**
	 * Create a new {@link AdvancedChartPanel} instance and show various default
	 * popup-menu options. Other options are not added.
	 * 
	 * @param chart
	 *            the chart to display
	 * @param properties
	 *            determines if the properties-option is added to the
	 *            popup-menu
	 * @param save
	 *            determines if the save-option is added to the popup-menu
	 * @param print
	 *            determines if the print-option is added to the popup-menu
	 * @param zoom
	 *            determines if the zoom-options are added to the popup-menu
	 * @param tooltips
	 *            determines if tooltips are enabled
	 * @param fontScalingFunction
	 *            the function to apply font scaling (can be {@code null} which
	 *            means no scaling shall be applied)
	 * 
	 * @see ChartPanel#ChartPanel(JFreeChart, int, int, int, int, int, int,
	 *      boolean, boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	public AdvancedChartPanel(JFreeChart chart, boolean properties, boolean save, boolean print, boolean zoom,
			boolean tooltips, Function<Font, Font> fontScalingFunction) {
		// Defaults: 680x420 preferred size, redraw by scaling between 300x200 and 1024x768,
		// buffering on, copy always offered.
		this(chart, 680, 420, 300, 200, 1024, 768, true, properties, true,
				save, print, zoom, tooltips, fontScalingFunction);
	}

	/**
	 * Create a new {@link AdvancedChartPanel} and show various default options.
	 * Other options are not added.
	 * 
	 * @param chart
	 *            the chart to display
	 * @param width
	 *            the default width of chart panel; must be atleast
	 *            minimumDrawWidth
	 * @param height
	 *            the default height of chart panel; must be atleast
	 *            minimumDrawHeight
	 * @param minimumDrawWidth
	 *            the smallest width that will trigger redraws based on size
	 * @param minimumDrawHeight
	 *            the smallest height that will trigger redraws based on size
	 * @param maximumDrawWidth
	 *            the biggest width that will trigger redraws based on size
	 * @param maximumDrawHeight
	 *            the biggest height that will trigger redraws based on size
	 * @param useBuffer
	 *            buffer chart in image for speed
	 * @param properties
	 *            determines if the properties-option is added to the
	 *            popup-menu
	 * @param copy
	 *            indicates that menu items relating to copying to the clipboard
	 *            should be added
	 * @param save
	 *            determines if the save-option is added to the popup-menu
	 * @param print
	 *            determines if the print-option is added to the popup-menu
	 * @param zoom
	 *            determines if the zoom-options are added to the popup-menu
	 * @param tooltips
	 *            determines if tooltips are enabled
	 * @param fontScalingFunction
	 *            the function to apply font scaling (can be {@code null} which
	 *            means no scaling shall be applied)
	 * 
	 * @see ChartPanel#ChartPanel(JFreeChart, int, int, int, int, int, int,
	 *      boolean, boolean, boolean, boolean, boolean, boolean, boolean)
	 */
	public AdvancedChartPanel(JFreeChart chart, int width, int height, int minimumDrawWidth, int minimumDrawHeight,
			int maximumDrawWidth, int maximumDrawHeight, boolean useBuffer, boolean properties, boolean copy,
			boolean save, boolean print, boolean zoom, boolean tooltips,
			Function<Font, Font> fontScalingFunction) {
		super(chart, width, height, minimumDrawWidth, minimumDrawHeight, maximumDrawWidth, maximumDrawHeight, useBuffer,
				properties, copy, save, print, zoom, tooltips);

		this.fontScalingFunction = fontScalingFunction;

		// The superclass builds the popup menu during construction, before this field is set, so
		// its items are scaled here once; later additions go through insertIntoPopupMenu.
		final JPopupMenu menu = super.getPopupMenu();
		if (menu != null && fontScalingFunction != null) {
			// Scaling applies to the menu and every nested item; running it twice would scale the
			// fonts twice.
			scaleComponentsFont(menu);
		}
	}

	/**
	 * Walks the component tree depth-first, scaling each component before its children.
	 */
	private void scaleComponentsFont(Component comp) {
		scaleFont(comp);

		Container container;
		if (comp instanceof JMenu) {
			// A JMenu keeps its items in its own popup menu, not as child components, so recursion
			// goes through getPopupMenu() or submenu items would keep the unscaled font.
			container = ((JMenu) comp).getPopupMenu();
		} else if (comp instanceof Container) {
			container = (Container) comp;
		} else {
			return;
		}

		// A plain component with no children ends the recursion here with an empty array.
		for (Component item : container.getComponents()) {
			scaleComponentsFont(item);
		}
	}

	private void scaleFont(Component comp) {
		if (fontScalingFunction != null) {
			final Font currentFont = comp.getFont();
			// Components may have no font yet; those are skipped rather than passed to the
			// function.
			if (currentFont != null) {
				final Font newFont = fontScalingFunction.apply(currentFont);
				comp.setFont(newFont);
			}
		}
	}

	@Override
	public JToolTip createToolTip() {
		final JToolTip tip = super.createToolTip();
		// Tooltips are created on demand, so each one is scaled as it is made.
		scaleFont(tip);
		return tip;
	}

	/**
	 * The index follows JPopupMenu.insert rules; a new empty menu is created when none exists,
	 * e.g. when all default options were disabled.
	 */
	public void insertIntoPopupMenu(Component component, int index) {
		JPopupMenu menu = getPopupMenu();
		if (menu == null) {
			menu = new JPopupMenu();
			setPopupMenu(menu);
		}

		if (fontScalingFunction != null) {
			// The component is scaled before insertion so it never shows with the unscaled font.
			scaleComponentsFont(component);
		}

		menu.insert(component, index);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * The image is rendered as an RGB image of the panel's inner size.
	 */
	@Override
	public void doCopy() {
		final Insets insets = getInsets();
		// Size is the panel's inner area, e.g. a 680x420 panel with 2-pixel insets on each side
		// gives a 676x416 image.
		final int w = getWidth() - insets.left - insets.right;
		final int h = getHeight() - insets.top - insets.bottom;
		final JFreeChart c = getChart();
		// TYPE_INT_RGB has no alpha channel, so the copied image is opaque.
		final BufferedImage chartImage = c.createBufferedImage(w, h, BufferedImage.TYPE_INT_RGB, null);
		final Clipboard systemClipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		final ChartImageTransferable transferable = new ChartImageTransferable(chartImage);
		systemClipboard.setContents(transferable, null);
	}
}
