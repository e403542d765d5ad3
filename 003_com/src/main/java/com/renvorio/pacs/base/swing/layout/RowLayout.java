package com.renvorio.pacs.base.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The <CODE>RowLayout</CODE> class is a layout manager that
 * lays out a set of components in a vertical column. RowLayout allows that the components
 * can be stretched vertically and horizontally to the maximum size level of the
 * components container.<br>
 * 
 * Normally a <code>Panel</code> used RowLayout is used as container for components
 * which also used in a <code>JScrollView</code>.<br>
 * <b>Example 1:</b><br>
 * <code>
 * JPanel panel = new JPanel(new RowLayout(10));<br>
 * panel.add(_component_1);<br>
 * panel.add(_component_2);<br>
 * panel.add(_component_3);<br>
 * &nbsp;...<br>
 * panel.add(_component_n);<br>
 * JScrollPane scrollPane = new JScrollPane(panel);<br>
 * </code><br>
 * All components get the preferred size. And the panel is higher as the scrollPane is high,
 * because the component hight summary of $panel is bigger as scrollPane hight. So you get
 * a vertical scrollbar in scrollPane.
 * <br>
 * <br>
 * It is also possible, that components vertical stretched to fill the space in $panel.<br>
 * <b>Example 2:</b><br>
 * <code>
 * JPanel panel = new JPanel(new RowLayout(10, true));<br>
 * panel.add(_component_1);<br>
 * panel.add(_component_2);<br>
 * ...<br>
 * panel.add(_component_n);<br>
 * JScrollPane scrollPane = new JScrollPane(panel);<br>
 * </code><br>
 * In this case all components displayed vertical stretched. The height of one component
 * in this example is narrowed to the half of the height of $scrollPane.
 * So you get <b>no</b> vertical scrollbar in $scrollPane.
 * <br>
 * <br>
 * There is a third way to use RowLayout with $JLabel. In this case the way of rendering
 * of the $JLabel components
 * is important. If a $JLable is horizontalAlignment wise either RIGHT or CENTER and RowLayout
 * is horizontal stretch enabled, the label get stretched not horizontal. <br>
 * If, on the other hand
 * $horizontalAlignment is either LEFT or LEADING, the width of the label is stretched, but
 * in this case the stretching is indistinguishable from normal rendering. <br>
 * If you want align the label text to the right $textAlignment (LabelProperty) can be used.
 * <b>Example 3:<b><br>
 * <code>
 * JPanel labelPanel = new JPanel(new RowLayout()));<br>
 * JLabel label = new RendererComponent(RendererComponent.LABEL);<br>
 * label.setHorizontalAlignment(SwingConstants.CENTER);<br>
 * label.setText("TEST LABEL");<br>
 * labelPanel.add(label);<br>
 * JScrollPane scrollPane = new JScrollPane(labelPanel);<br>
 * </code>
 * <br>
 * 
 * @see RendererComponent
 */
public class RowLayout implements LayoutManager {

	private int vgap;

	private boolean vstretch;

	private boolean hstretch;

	public RowLayout(int vgap, boolean vstretch, boolean hstretch) {
		// A negative gap is clamped to 0.
		this.vgap = (vgap >= 0) ? vgap : 0;
		this.vstretch = vstretch;
		this.hstretch = hstretch;
	}

	public RowLayout(int vgap, boolean vstretch) {
		// Horizontal stretch is on by default, so every component fills the inner width of the
		// container.
		this(vgap, vstretch, true);
	}

	public RowLayout(int vgap) {
		this(vgap, false);
	}

	public RowLayout() {
		// The default is a vertical gap of 10 and no vertical stretch.
		this(10);
	}

	public boolean isVerticalStretchEnabled() {
		return vstretch;
	}
	
	public void setVerticalStretchEnabled(boolean vstretch) {
		this.vstretch = vstretch;
	}

	public boolean isHorizontalStretchEnabled() {
		return hstretch;
	}
	
	public void setHorizontalStretchEnabled(boolean enable) {
		this.hstretch = enable;
	}

	public void addLayoutComponent(String s, Component c) {}

	public void removeLayoutComponent(Component c) {}

	public Dimension minimumLayoutSize(Container c) {
		Insets insets = c.getInsets();
		int insetsWidth = insets.left + insets.right;
		int insetsHeight = insets.top + insets.bottom;
		int width = insetsWidth;
		int height = insetsHeight;
		for (Component cmp : c.getComponents()) {
			if (cmp.isVisible()) {
				Dimension dim = cmp.getMinimumSize();
				// A gap is added after every visible component, including the last one, so the
				// total height is one vgap larger than the space between rows alone.
				height += dim.getHeight() + vgap;
				// The width is the widest visible component plus the left and right insets; an
				// empty container returns only the insets.
				width = (int) Math.max(width, dim.getWidth() + insetsWidth);
			}
		}
		return new Dimension(width, height);
	}

	public Dimension preferredLayoutSize(Container c) {
		Insets insets = c.getInsets();
		int insetsWidth = insets.left + insets.right;
		int insetsHeight = insets.top + insets.bottom;
		int width = insetsWidth;
		int height = insetsHeight;
		for (Component cmp : c.getComponents()) {
			if (cmp.isVisible()) {
				Dimension dim = cmp.getPreferredSize();
				height += dim.getHeight() + vgap;
				width = (int) Math.max(width, dim.getWidth() + insetsWidth);
			}
		}
		return new Dimension(width, height);
	}

	public void layoutContainer(Container c) {
		Insets insets = c.getInsets();
		int left = insets.left;
		int top = insets.top;
		int height = c.getHeight() - insets.top - insets.bottom;
		int width = c.getWidth() - insets.left - insets.right;
		Component[] cmps = c.getComponents();
		if (!vstretch){
			for (Component cmp : cmps) {
				if (cmp.isVisible()) {
					Dimension dim = cmp.getPreferredSize();
					// Rows are placed top to bottom at their preferred height; anything below the
					// container's bottom edge is simply clipped.
					cmp.setBounds(left, top, hstretch ? width : dim.width, dim.height);
					top += dim.height + vgap;
				}
			}
			
		} else if (vstretch){
			int visibleCmps = 0;
			for (Component cmp : cmps) {
				if (cmp.isVisible()) {
					visibleCmps++;
				}
			}
			if (visibleCmps > 0){
				// The inner height minus the gaps between rows is split evenly, and the remainder
				// is dropped. For example a height of 100 with 3 rows and vgap 10 gives (100 - 20)
				// / 3 = 26 each, leaving 2 px unused. Heights can go negative when the container
				// is very small.
				int cmpHeight = (height - ((visibleCmps - 1) * vgap)) / visibleCmps;
				for (Component cmp : cmps) {
					if (cmp.isVisible()) {
						cmp.setBounds(left, top, hstretch ? width : cmp.getPreferredSize().width, cmpHeight);
						top += cmpHeight + vgap;
					}
				}
			}
		}
	}

	/**
	 * A small demo that shows the four combinations of vertical and horizontal stretch.
	 */
	public static void main(String[] args) {
		JFrame f = new JFrame("RowLayout Test");
		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		@SuppressWarnings("serial")
		class RowLayoutTestPanel extends JPanel {

			RowLayoutTestPanel() {
				super(new RowLayout(20));
				add(new RowLayoutTestPanel(false, true));
				add(new RowLayoutTestPanel(true, true));
				add(new RowLayoutTestPanel(true, false));
				add(new RowLayoutTestPanel(false, false));
			}

			private RowLayoutTestPanel(boolean stretchVertical, boolean stretchHorizontal) {
				super(new RowLayout(8, stretchVertical, stretchHorizontal));
				setBorder(BorderFactory.createTitledBorder("vertical=" + stretchVertical + ", horizontal="
						+ stretchHorizontal));
				for (int i = 0; i < 3; i++) {
					add(new JButton(Integer.toString(i)));
				}
			}
		}
		f.getContentPane().add(new JScrollPane(new RowLayoutTestPanel()));
		f.setSize(400, 400);
		f.setVisible(true);
	}
	
}
