package com.renvorio.pacs.impaxee.utils;

import com.renvorio.pacs.base.util.Product;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Creates a string in the format of a TAB seperated value file to be pasted quickly into Excel or other Spreadsheet
 * software. Each portion of data is seperated by a TAB (<code>\t</code>) and each row is seperated by a new line.
 *
 * <p>
 * Load data into this class using {@link #addRow} or {@link #addRows} and then call {@link #copyToClipboard} when
 * complete.
 * </p>
 *
 * <pre>
 *      TSVCreator tsv = new TSVCreator(component);
 *      tsv.addRow(header);
 *      tsv.addRows(rows);
 *      tsv.copyToClipboard();
 * </pre>
 *
 */
public class TSVCreator {

	private static final String NEWLINE = System.getProperty("line.separator");
	private static final String TAB = "\t";
	/**
	 * No clipboard exists in headless mode; the field is then null.
	 */
	private final Clipboard clipboard = Product.isHeadless() ? null : Toolkit.getDefaultToolkit().getSystemClipboard();
	private StringBuilder data;
	private JComponent component;
	private ImageTransferHandler handler = new ImageTransferHandler();

	/**
	 * Constructor
	 */
	public TSVCreator() {
	}

	public TSVCreator(JComponent component) {
		this.component = component;
		data = new StringBuilder();
	}

	public TSVCreator(List<?> header, List<List<String>> rowDataList, JComponent component) {
		this.component = component;
		data = new StringBuilder();
		addData(header);
		addRows(rowDataList);
	}

	public void copyToClipboard() {
		// data is null when created with the default constructor, e.g. for copying an image only
		if (data != null && data.length() > 0) {
			handler.setText(data.toString());
		}
		handler.exportToClipboard(component, clipboard, TransferHandler.COPY);
	}

	public void setImage(BufferedImage bufferdImage) {
		handler.setImage(bufferdImage);
	}

	/**
	 * Appends the objects as one TAB separated row terminated by a new line.
	 */
	private void addData(List<?> objects) {
		// An empty list appends nothing, not even a newline; the last value gets a newline instead
		// of a tab.
		for (int i = 0; i < objects.size(); i++) {
			// Null elements throw a NullPointerException.
			data.append(objects.get(i).toString());
			if (i == objects.size() - 1) {
				data.append(NEWLINE);
				return;
			}
			data.append(TAB);
		}
	}

	public void addRow(List<?> rowData) {
		addData(rowData);
	}

	public void addRows(List<List<String>> rowDataList) {
		for (List<String> rowData : rowDataList) {
			addData(rowData);
		}
	}
}
