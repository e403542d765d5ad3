package com.renvorio.pacs.listtext.swingx.util.layout;

import java.awt.Component;
import java.awt.Container;

import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid arrangements with {@link SpringLayout}.
 */
public class SpringUtilities {

	private SpringUtilities() {
	}

	/**
	 * Lays the first rows * cols components of the container out in a grid whose columns are as
	 * wide as their widest component and whose rows are as high as their highest component; the
	 * container gets a SpringLayout and the size of the grid.
	 *
	 * @param initialX
	 *            x of the first column
	 * @param initialY
	 *            y of the first row
	 * @param xPad
	 *            gap between columns
	 * @param yPad
	 *            gap between rows
	 */
	public static void makeCompactGrid(Container parent, int rows, int cols, int initialX, int initialY, int xPad,
			int yPad) {
		SpringLayout layout = new SpringLayout();
		// The layout is set before any constraints are read, because getConstraints casts
		// parent.getLayout() to SpringLayout.
		parent.setLayout(layout);

		Spring x = Spring.constant(initialX);
		for (int c = 0; c < cols; c++) {
			Spring width = Spring.constant(0);
			for (int r = 0; r < rows; r++) {
				// The column is as wide as its widest component; Spring.max keeps this live, so
				// later size changes still apply.
				width = Spring.max(width, getConstraints(parent, r, c, cols).getWidth());
			}
			for (int r = 0; r < rows; r++) {
				SpringLayout.Constraints constraints = getConstraints(parent, r, c, cols);
				constraints.setX(x);
				constraints.setWidth(width);
			}
			// The next column starts after this width plus xPad, so x ends one xPad past the last
			// column. For example, initialX 5, widths 40 and 60 and xPad 5 put the columns at 5
			// and 50, and x ends at 115.
			x = Spring.sum(x, Spring.sum(width, Spring.constant(xPad)));
		}

		Spring y = Spring.constant(initialY);
		for (int r = 0; r < rows; r++) {
			Spring height = Spring.constant(0);
			for (int c = 0; c < cols; c++) {
				height = Spring.max(height, getConstraints(parent, r, c, cols).getHeight());
			}
			for (int c = 0; c < cols; c++) {
				SpringLayout.Constraints constraints = getConstraints(parent, r, c, cols);
				constraints.setY(y);
				constraints.setHeight(height);
			}
			y = Spring.sum(y, Spring.sum(height, Spring.constant(yPad)));
		}

		SpringLayout.Constraints parentConstraints = layout.getConstraints(parent);
		// Pinning the parent's south and east edges to the totals gives it the grid size, trailing
		// pads included.
		parentConstraints.setConstraint(SpringLayout.SOUTH, y);
		parentConstraints.setConstraint(SpringLayout.EAST, x);
	}

	private static SpringLayout.Constraints getConstraints(Container parent, int row, int col, int cols) {
		SpringLayout layout = (SpringLayout) parent.getLayout();
		// Components are taken row by row, so the parent needs at least rows * cols of them.
		// Components after that are left unplaced.
		Component c = parent.getComponent(row * cols + col);
		return layout.getConstraints(c);
	}
}
