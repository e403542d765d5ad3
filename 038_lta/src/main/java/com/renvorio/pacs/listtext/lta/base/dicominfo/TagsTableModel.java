/*
 * Holds a list of DICOM tag entries and presents a filtered view of them as a Swing table model
 * that also renders its own cells, using one shared label. Entries arrive through addTagEntry,
 * which marks those whose key is found in the tags table when one is set; show then copies the
 * entries matching the chosen DICOM and private filter into the viewed list. getValueAt, search,
 * the renderer and the export all index that viewed list. search stores its hit so the renderer
 * can highlight it with HTML, and storeAsHTML writes the viewed rows with the same background
 * colours the renderer picks.
 */
package com.renvorio.pacs.listtext.lta.base.dicominfo;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.swingx.plaf.synth.NiceTableCellRenderer;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Sequence;

public class TagsTableModel extends AbstractTableModel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	protected static final ALogger log = ALogger
			.getLogger(TagsTableModel.class);

	protected static final String EMPTY_STRING = ""; //$NON-NLS-1$
	protected static final String SPACE_STRING = " "; //$NON-NLS-1$
	protected static final String BRACKET_RIGHT = "]"; //$NON-NLS-1$
	protected static final String BRACKET_LEFT = "["; //$NON-NLS-1$

	/**
	 * Built once at class load; storeAsHTML uses it as both the page title and the centred
	 * heading.
	 */
	private static final String title = Product.getProductName()
			+ " DICOM Tag Export"; //$NON-NLS-1$
	/**
	 * Background shades for each kind of tag, chosen by initBasics; colorFgStandard and
	 * colorBgStandard are used for selected cells.
	 */
	private Color colorDicom;
	private Color colorPrivate;
	private Color colorDicomPrivate;
	private Color colorFgStandard;
	private Color colorBgStandard;

	/**
	 * Read from the NiceTableCellRenderer wrapper so that a hovered row uses the same colours as
	 * other wrapped tables.
	 */
	private Color rolloverForeground;
	private Color rolloverBackground;

	/**
	 * Hex RGB strings with no leading '#', used in the highlight HTML: fg for the matched part and
	 * bg for the text around it.
	 */
	private String fgColorString;
	private String bgColorString;

	/**
	 * getValueAt maps column 0 to "group,element", column 1 to the indented description and every
	 * later column c to data[c - 2].
	 */
	protected String[] columnNames = {
			Messages.getString("DcmInfoSetDlg.GroupElement"), Messages.getString("DcmInfoSetDlg.Description"), Messages.getString("DcmInfoSetDlg.Data") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	/**
	 * Maps a tag key to a description; when addTagEntry finds an entry's key here, that
	 * description replaces the entry's own.
	 */
	private Hashtable<?, ?> tags;
	/**
	 * infoData keeps every added entry in insertion order, while viewedInfoData is the filtered
	 * subset built by show. viewedInfoData stays null until the first show, so the table reports
	 * zero rows.
	 */
	private Vector<TagEntry> infoData;
	private Vector<TagEntry> viewedInfoData;

	private JLabel label;

	/**
	 * The last search hit; the renderer highlights the cell it names.
	 */
	private StringPos foundLabel = null;
	
	private IComponentFactory componentFactory; 

	protected TagsTableModel(IComponentFactory componentFactory) {
		this.componentFactory = componentFactory;
		initBasics();
	}

	/**
	 * Resets the tag data and sets up the label and the colors used for rendering.
	 */
	public void initBasics() {
		this.tags = null;

		// Replacing the list drops earlier entries, but viewedInfoData keeps its old rows until
		// show runs again.
		infoData = new Vector<TagEntry>();

		label = componentFactory.createLabel((String) null);
		label.setOpaque(true);

		if (componentFactory.isOnColorMonitor()) {
			colorDicom = new Color(29, 49, 71);
			colorPrivate = new Color(32, 55, 80);
			colorDicomPrivate = new Color(35, 60, 86);
			colorFgStandard = new Color(255, 255, 255);
			colorBgStandard = new Color(20, 32, 45);

			// Masking with 0xFFFFFF removes the alpha byte, so white's 0xFFFFFFFF becomes
			// "ffffff".
			fgColorString = Integer.toHexString(ColorUtils.getError6().getRGB()
					& 0xffFFFF);
			bgColorString = Integer.toHexString(Color.WHITE.getRGB() & 0xffFFFF);
		} else {
			colorDicom = new Color(10, 10, 10);
			colorPrivate = new Color(20, 20, 20);
			colorDicomPrivate = new Color(40, 40, 40);
			colorFgStandard = new Color(195, 195, 195);
			colorBgStandard = new Color(75, 75, 75);

			fgColorString = Integer.toHexString(Color.WHITE.getRGB() & 0xffFFFF);
			bgColorString = Integer.toHexString(Color.WHITE.getRGB() & 0xffFFFF);
		}
		
		
		// The wrapper is used here only to read its rollover colours.
		NiceTableCellRenderer renderer = NiceTableCellRenderer.wrap(this);
		
		this.rolloverForeground = renderer.getRolloverForeground();
		this.rolloverBackground = renderer.getRolloverBackground();
	}

	/**
	 * The class StringPos locates a String in a Table.
	 * 
	 */

	static class StringPos {
		/** The searched String */
		private String string;

		/** The row containing the searched String */
		private int row;

		/** The col containing the searched String */
		private int column;

		/** The position, the the searched String starts */
		private int colPos;

		/**
		 * This Constructor creates a new StringPos instance
		 * 
		 * @param s
		 *            the String to be searched
		 * @param r
		 *            the row number of the String Position
		 * @param c
		 *            the col number of the String Position
		 * @param cP
		 *            the column's start position of the searched String
		 */

		StringPos(String s, int r, int c, int cP) {
			this.row = r;
			this.column = c;
			this.colPos = cP;
			this.string = s;
		}

		/**
		 * This method returns the row of the searched String
		 * 
		 * @return The row of the searched String
		 */

		public int getRow() {
			return row;
		}

		/**
		 * This method returns the col of the searched String
		 * 
		 * @return The col of the searched String
		 */

		public int getColumn() {
			return column;
		}

		/**
		 * This method returns the start position of the searched String
		 * 
		 * @return The start position of the searched String
		 */

		public int getColPos() {
			return colPos;
		}
	}

	/**
	 * Firing a full data change repaints every cell, which clears the old highlight and draws the
	 * new one; passing null removes the highlight.
	 */
	public void setFoundLabel(StringPos string) {
		this.foundLabel = string;
		fireTableDataChanged();
	}

	public StringPos getFoundLabel() {
		return foundLabel;
	}

	/**
	 * Rebuilds the viewed list from all entries. An entry is kept only when its DICOM bit is set,
	 * and then either it has no PRIVATE bit and showDicom is true, or it has the PRIVATE bit and
	 * showDicomPrivate is true. For example, flags 0x03 with showDicom true and showDicomPrivate
	 * false is hidden. The SET bit plays no part.
	 */
	public void show(boolean showDicom, boolean showDicomPrivate) {
		viewedInfoData = new Vector<TagEntry>();

		Iterator<TagEntry> it = infoData.iterator();

		while (it.hasNext()) {
			TagEntry te = it.next();

			boolean hasDicom = (te.flags & TagEntry.DICOM) != 0;
			boolean hasPrivate = (te.flags & TagEntry.PRIVATE) != 0;

			boolean show = (hasDicom && !hasPrivate && showDicom)
					|| (hasDicom && hasPrivate && showDicomPrivate);

			if (show)
				viewedInfoData.addElement(te);
		}

		fireTableDataChanged();
	}

	/**
	 * The entry goes only into infoData, so it is not visible until show is called.
	 */
	protected void addTagEntry(TagEntry te) {
		if (tags != null && tags.containsKey(te.key)) {
			// The SET bit later brightens the entry's background in customizeLabel.
			te.flags |= TagEntry.SET;
			te.desc = (String) tags.get(te.key);
		}

		infoData.addElement(te);
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		if (viewedInfoData == null) {
			return 0;
		} else {
			return viewedInfoData.size();
		}
	}

	/**
	 * Left-pads the hex form to n digits, for example 0x10 with n = 4 gives "0010".
	 */
	private String leadingZeroHex(int i, int n) {
		String s = Integer.toHexString(i);
		return leadingZero(s, n);
	}

	/**
	 * Prefixes the byte count and then shows values under 64 bytes as text decoded with the
	 * dataset's character set, or longer ones as a hex dump. For example, 3 bytes give "3 bytes -
	 * " followed by the decoded text. On an IOException it logs the error and returns null.
	 */
	static String getBytesAsString(Attributes ds, int tag) {
		try {
			byte[] bytes = ds.getBytes(tag);
			StringBuilder data = new StringBuilder().append(bytes.length).append(" bytes - ");
			if (bytes.length < 64) {
				appendDecodedBytes(data, ds, bytes);
			} else {
				bytesToString(data, bytes);
			}
			return data.toString();
		} catch (IOException e) {
			log.error("Bulk data error", e);
			return null;
		}
	}

	private static void appendDecodedBytes(StringBuilder data, Attributes ds, byte[] bytes) {
		try {
			// If decoding throws, the hex dump is used instead.
			data.append(ds.getSpecificCharacterSet().decode(bytes));
		} catch (Exception e) {
			bytesToString(data, bytes);
		}
	}

	/**
	 * Writes each byte as two uppercase hex digits and a space, so 0x0A becomes "0A ". The limit
	 * counts the builder's whole length, including any prefix already in it: once it passes 100
	 * characters, "..." is appended and the loop stops.
	 */
	private static void bytesToString(StringBuilder sb, byte[] data) {
		for (byte b : data) {
			String s = Integer.toHexString(b & 0xFF).toUpperCase(Locale.ENGLISH);
			if ((s.length() == 1))
				sb.append("0");
			sb.append(s);
			sb.append(" ");
			if (sb.length() > 100) {
				sb.append("...");
				break;
			}
		}
	}

	private String mapNull(String s) {
		if (s != null) {
			return s;
		} else {
			// A null value is shown as the localized "None" word in brackets.
			return "[" + Messages.getString("DcmInfoSetDlg.None") + "]";
		}
	}

	private int indexOfIgnoreCase(String original, String compared) {
		String origUpper = original.toUpperCase(Locale.getDefault());
		String compUpper = compared.toUpperCase(Locale.getDefault());

		return origUpper.indexOf(compUpper);
	}

	/**
	 * Returns null if the start cell is out of range or the search string is null. Otherwise it
	 * scans cells in row-major order from the start cell inclusive, forward to the last cell or
	 * backward to cell (0,0), with no wrap-around. Because the start cell is included, repeating a
	 * call with the same start returns the same hit. A hit is stored with setFoundLabel before it
	 * is returned; on a miss foundLabel is left unchanged.
	 */
	public StringPos search(String searchString, int startRow, int startCol,
			boolean reverse) {
		int maxRows = getRowCount();
		int maxCols = getColumnCount();

		if (startRow < 0 || startRow >= maxRows || startCol < 0
				|| startCol >= maxCols || searchString == null)
			return null;

		if (reverse) {
			for (int i = startRow; i >= 0; i--) {
				int startColIndex;

				if (i == startRow) {
					startColIndex = startCol;
				} else {
					// Rows above the start row are scanned from their last column.
					startColIndex = getColumnCount() - 1;
				}

				for (int k = startColIndex; k >= 0; k--) {
					String labelText = getValueAt(i, k).toUpperCase(
							Locale.getDefault());
					int foundIndex = indexOfIgnoreCase(labelText,
							searchString);

					if (foundIndex != -1) {
						StringPos result = new StringPos(searchString, i, k,
								foundIndex);

						setFoundLabel(result);
						return result;
					}
				}
			}
		} else {
			for (int i = startRow; i < maxRows; i++) {
				int startColIndex;

				if (i == startRow) {
					startColIndex = startCol;
				} else {
					startColIndex = 0;
				}

				for (int k = startColIndex; k < maxCols; k++) {
					String labelText = getValueAt(i, k).toUpperCase(
							Locale.getDefault());
					int foundIndex = indexOfIgnoreCase(labelText,
							searchString);

					if (foundIndex != -1) {
						StringPos result = new StringPos(searchString, i, k,
								foundIndex);

						setFoundLabel(result);
						return result;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Column 0 splits the key into group and element, so 0x00100010 gives "0010,0010". Masking
	 * with 0xFFFF keeps the group to four digits even when the key is negative.
	 */
	public String getValueAt(int row, int col) {
		TagEntry te = viewedInfoData.elementAt(row);

		switch (col) {
		case 0:
			return leadingZeroHex((te.key >> 16) & 0xffff, 4).toUpperCase(
					Locale.getDefault())
					+ ","
					+ leadingZeroHex(te.key & 0xffff, 4).toUpperCase(
							Locale.getDefault());
		case 1:
			StringBuffer prefix = new StringBuffer();

			// Adds one '>' per nesting level before a space, so level 2 with "Code Value" gives
			// ">> Code Value".
			for (int i = 0; i < te.level; i++)
				prefix.append(">");

			return prefix.append(" ").append(mapNull(te.desc)).toString();
		default:
			return mapNull(te.data[col - 2]);
		}
	}

	/**
	 * Reads the class from the first viewed row; getValueAt always returns a String.
	 */
	public Class<?> getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}
	
	protected JLabel customizeLabel(Object value, boolean isSelected,
			boolean isSearchedFor, int row, int column, int startPos, int endPos) {
		
		return customizeLabel(value, isSelected, isSearchedFor, row, column, startPos, endPos, null);
	}

	/**
	 * The same label is reused for every cell, so each call resets its text, tooltip and colours,
	 * and the returned label holds only until the next call. For the colours, selection takes
	 * priority over rollover, which takes priority over the tag kind.
	 */
	protected JLabel customizeLabel(Object value, boolean isSelected,
			boolean isSearchedFor, int row, int column, int startPos, int endPos, JTable table) {
		TagEntry te = viewedInfoData.elementAt(row);
		String text = (value == null) ? EMPTY_STRING : value.toString();

		label.setText(text);
		if (StringUtils.isNotBlank(text)) {
			label.setToolTipText(text);
		} else {
			label.setToolTipText(null);
		}

		boolean isRollover = false;
		
		// With no table, as on the export path, a cell is never treated as rollover.
		if (table != null) {
			Point mousePos = table.getMousePosition();
			
			isRollover = mousePos != null && row >= 0 && row == table.rowAtPoint(mousePos);
		}
		
		if (isSelected) {
			label.setForeground(this.colorFgStandard);
			label.setBackground(this.colorBgStandard);
		} else {
			if (isRollover) {
				label.setForeground(this.rolloverForeground);
				label.setBackground(this.rolloverBackground);
			} else {
				label.setForeground(Color.WHITE);
				// Both bits select colorDicomPrivate, only PRIVATE selects colorPrivate, and
				// anything else selects colorDicom.
				if ((te.flags & TagEntry.DICOM_PRIVATE) == TagEntry.DICOM_PRIVATE)
					label.setBackground(this.colorDicomPrivate);
				else if ((te.flags & TagEntry.DICOM_PRIVATE) == TagEntry.PRIVATE)
					label.setBackground(this.colorPrivate);
				else
					label.setBackground(this.colorDicom);
	
				if ((te.flags & TagEntry.SET) == TagEntry.SET)
					label.setBackground(label.getBackground().brighter()
							.brighter().brighter());
			}
		}
		// Splits the text at startPos and endPos and wraps the matched middle in bold HTML. If
		// substring throws, for example when endPos exceeds the text length, a warning is logged
		// and the plain text stays.
		if (isSearchedFor) {
			String labelText = label.getText();
			if (labelText.length() >= startPos) {
				String newLabelText = labelText.substring(0, startPos);
				
				try {
					newLabelText = "<html> <font color=\"#"
							+ this.bgColorString + "\">"
							+ newLabelText + "</font><b><font color=\"#"
							+ this.fgColorString + "\">"
							+ labelText.substring(startPos, endPos)
							+ "</font></b><font color=\"#"
							+ this.bgColorString + "\">"
							+ labelText.substring(endPos) + "</font></html>";
	
					label.setText(newLabelText);
				} catch (Exception e) {
					log.warn("Error setting HTML formatted label in dicom tag table.", e);
				}
			}
		} else {
			// Any cell that is not the hit ends with colorFgStandard as its foreground, which
			// replaces the foreground set above.
			label.setForeground(this.colorFgStandard);
		}
		label.setVisible(true);

		return label;
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		boolean isSearchedFor = false;
		int startPos = 0;
		int endPos = 0;

		if (foundLabel != null && foundLabel.getRow() == row
				&& foundLabel.getColumn() == column) {
			isSearchedFor = true;
			startPos = foundLabel.getColPos();
			// The highlight length is the length of the search string, starting at the offset
			// stored with the hit.
			endPos = startPos + foundLabel.string.length();
		}

		return customizeLabel(value, isSelected, isSearchedFor, row, column,
				startPos, endPos, table);
	}

	/**
	 * flags is a bit mask of DICOM, PRIVATE and SET. The fields are public and mutable, and
	 * addTagEntry changes flags and desc after construction.
	 */
	protected static class TagEntry {
		public static final int DICOM = 0x01;
		public static final int PRIVATE = 0x02;
		public static final int SET = 0x04;
		public static final int DICOM_PRIVATE = DICOM | PRIVATE;

		public Integer key;
		public String desc;
		public String data[];
		public int level;
		public int flags;

		public TagEntry(int level, Integer key, String desc, String data[],
				int flags) {
			this.level = level;
			this.key = key;
			this.desc = desc;
			this.data = data;
			this.flags = flags;
		}
	}

	/**
	 * Writes a header, a heading, a row of column names and one row per viewed row. Strings are
	 * encoded with the platform default charset, and the stream is neither flushed nor closed
	 * here.
	 */
	public void storeAsHTML(OutputStream os) throws IOException {
		// Header
		String header = "<html><head><title>" + title + "</title></head><body>";

		os.write(header.getBytes());

		String bodyHeader = "<h1><p align=\"center\">" + title + "</p></h1>";

		os.write(bodyHeader.getBytes());

		// Table
		String tableStart = "<table>";

		os.write(tableStart.getBytes());

		String headerRowStart = "<tr>";

		os.write(headerRowStart.getBytes());

		for (int column = 0; column < getColumnCount(); column++) {
			String s = "<td><b>" + this.getColumnName(column) + "</b></td>";

			os.write(s.getBytes());
		}

		String headerRowEnd = "</tr>";

		os.write(headerRowEnd.getBytes());

		for (int row = 0; row < getRowCount(); row++) {
			String rowStart = "<tr>";

			os.write(rowStart.getBytes());

			for (int column = 0; column < getColumnCount(); column++) {
				// Rendered as unselected, with no search and no table, so no rollover applies and
				// the foreground is always colorFgStandard.
				JLabel l = customizeLabelIgnoreSearch(getValueAt(row, column),
						false, row, column);

				// tag values come from the DICOM data, so they are escaped before going into the HTML
				String s = "<td bgcolor=\"" + toWebColor(l.getBackground())
						+ "\">" + "<font color=\""
						+ toWebColor(l.getForeground()) + "\">"
						+ StringEscapeUtils.escapeHtml4(l.getText())
						+ "</font>" + "</td>";

				os.write(s.getBytes());
			}

			String rowEnd = "</tr>";

			os.write(rowEnd.getBytes());
		}

		String tableEnd = "</table>";

		os.write(tableEnd.getBytes());

		String trailer = "</body>";

		os.write(trailer.getBytes());
	}

	/**
	 * Converts each channel to two uppercase hex digits, so Color(29, 49, 71) gives "#1D3147".
	 */
	private String toWebColor(Color c) {
		String r = leadingZero(
				Integer.toHexString(c.getRed()).toUpperCase(Locale.ENGLISH), 2);
		String g = leadingZero(
				Integer.toHexString(c.getGreen()).toUpperCase(Locale.ENGLISH), 2);
		String b = leadingZero(
				Integer.toHexString(c.getBlue()).toUpperCase(Locale.ENGLISH),
				2);

		return "#" + r + g + b;
	}

	private String leadingZero(String s, int n) {
		return StringUtils.leftPad(s, n, '0');
	}

	private JLabel customizeLabelIgnoreSearch(Object value, boolean isSelected,
			int row, int column) {
		return customizeLabel(value, isSelected, false, row, column, 0, 0);
	}
	
	/**
	 * These two helpers check the runtime type of the stored value.
	 */
	static boolean isSequence(Attributes dataset, int tag) {
		return (dataset.getValue(tag) instanceof Sequence);
	}
	
	static boolean isFragment(Attributes dataset, int tag) {
		return (dataset.getValue(tag) instanceof Fragments);
	}
}
