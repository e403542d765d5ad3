package com.renvorio.pacs.listtext.lta.filter.dicom.customfields;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.lta.filter.IFilterSelectionSet;
import com.renvorio.pacs.listtext.lta.filter.IFilterSelectionSetItem;
import com.renvorio.pacs.listtext.lta.util.DicomTagDictionaryFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

/**
 * A simple data class describing a custom dicom field.
 */
public class DicomCustomField {

	private int tag; // The tag of the field
	private String name; // The displayed name of the field
	private Level level; // the level information is on
	private IFilterSelectionSet selectionSet; // selection set; possible values for this field
	
	/**
	 * Creates an instance of DicomCustomField according to the given parameters.
	 * 
	 * @param tag The tag of the dicom field.
	 * @param name The name of the field that is displayed.
	 * @param level The level the information of the field is stored at.
	 * @param selectionSet The selection set of the field; possible values for this field;
	 * 				can be null to indicate that there is no selection set for this field.
	 */
	public DicomCustomField(int tag, String name, Level level, IFilterSelectionSet selectionSet) {
		// Asserts only run when the JVM is started with assertions enabled, so without them a
		// zero, negative or null argument is stored as given.
		assert tag > 0 : "Creating custom dicom field failed: tag is <= 0";
		assert name != null : "Creating custom dicom field failed: name is null!";
		assert level != null : "Creating custom dicom field failed: level is null!";
		
		this.tag = tag;
		this.name = name;
		this.level = level;
		this.selectionSet = selectionSet;
	}

	/**
	 * Creates an instance of DicomCustomField according to the given parameters.
	 * 
	 * @param tag The tag of the dicom field.
	 * @param name The name of the field that is displayed.
	 * @param level The level the information of the field is stored at.
	 */
	public DicomCustomField(int tag, String name, Level level) {
		this(tag, name, level, null);
	}
	
	/**
	 * Creates a default instance of DicomCustomField.
	 * The returned field will contain the information patient name
	 * on the patient level.
	 * 
	 * @return the default instance of DicomCustomField.
	 */
	public static DicomCustomField createDefault() {
		return new DicomCustomField(
				0x00100010, // PatientName tag
				DicomTagDictionaryFactory.getLocaleDictionary().getNameForTag(0x00100010), // name of the patient name tag
				Level.Patient
		);
	}

	public int getTag() { return tag; }
	
	public String getName() { return name; }
	
	public Level getLevel() { return level; }
	
	/**
	 * Sets the tag of the field.
	 * 
	 * @param tag the new tag of the field
	 */
	public void setTag(int tag) {
		// The setter accepts a tag of 0, which the constructor's assertion rejects, so a field can
		// end up holding tag 0 after creation.
		assert tag >= 0 : "Setting custom dicom field tag failed: Tag is < 0!";
		
		this.tag = tag;
	}
	
	/**
	 * Sets the name of the field.
	 * 
	 * @param name the new name of the field.
	 */
	public void setName(String name) {
		assert name != null : "Setting custom dicom field name failed: Name is null!";
		
		this.name = name;
	}
	
	/**
	 * Sets the level the information of this field is stored at.
	 * 
	 * @param level The level the information of this field is stored at.
	 */
	public void setLevel(Level level) {
		assert level != null : "Setting custom dicom field level failed: Level is null!";
		
		this.level = level;
	}
	
	/**
	 * Checks if there is a selection set for this field,
	 * meaning a user can select the value to filter by
	 * from a list of possible values.
	 * 
	 * @return true if the field has a selection set, false otherwise.
	 */
	public boolean hasSelectionSet() {
		// A set that exists but has a null or empty item array counts as no selection set, so
		// toXML then omits the selection-set attribute.
		if (selectionSet != null) {
			IFilterSelectionSetItem[] items = selectionSet.getSelectionItems();
			return items != null && items.length > 0;
		}
		return false;
	}
	
	public IFilterSelectionSet getSelectionSet() { return selectionSet; }
	
	/**
	 * Sets the selection set to use for this field.
	 * 
	 * @param selectionSet the new selection set to use.
	 * 		Set to null if no selection set should be used for this field.
	 */
	public void setSelectionSet(IFilterSelectionSet selectionSet) { this.selectionSet = selectionSet; }

	/**
	 * Creates a {@link com.renvorio.pacs.listtext.lta.filter.IFilterSelectionSet}
	 * from the given encoded items.
	 * 
	 * @param encodedItems A string representing multiple items of a selection set.
	 * 		Multiple items are separated by ';'. A single selection set item can either
	 * 		be "(dicomValue,displayedValue)" where dicomValue is the real value of this item
	 * 		and displayedValue the string that should be displayed for this item. If dicomValue
	 * 		and displayedValue are the same the item can also be given in the format of only
	 * 		"displayedValue".
	 * 
	 * @return a {@link com.renvorio.pacs.listtext.lta.filter.IFilterSelectionSet}
	 * 		with the given items as items of the selection set.
	 * 
	 * @throws Exception if the encoded items could not be parsed.
	 */

	public static IFilterSelectionSet createFilterSelectionSet(String encodedItems) throws Exception {
		CustomFilterSelectionSet selectionSet = new CustomFilterSelectionSet();
		selectionSet.addEncodedItems(encodedItems);
		return selectionSet;
	}
	
	/**
	 * Encodes the given selection set as a single String.
	 * This String is a list of items of the selection set with the
	 * following format: "(dicomValue1,displayedValue1);(dicomValue2,displayedValue2)..."
	 * Items are separated by ';'.
	 * If a single item consists only of two values that are the same
	 * only one value is encoded for this item.
	 * 
	 * @param set the selection set to encode
	 * 
	 * @return the given selection set encoded as a single String or
	 * 				null if the given selection set is null or contains no items
	 */
	public static String encodeItems(IFilterSelectionSet set) {
		if (set != null) {
			IFilterSelectionSetItem[] items = set.getSelectionItems();
			
			if (items != null && items.length > 0) {
				// The items array is known to be non-empty here, so the unguarded first next()
				// cannot throw.
				Iterator<IFilterSelectionSetItem> it = Arrays.asList(items).iterator();
				StringBuilder sbuilder = new StringBuilder();
				
				// first item
				sbuilder.append(encodeItem(it.next()));
				
				// other items
				while (it.hasNext()) {
					sbuilder.append(";");
					sbuilder.append(encodeItem(it.next()));
				}
				
				return sbuilder.toString();
			}
		}
		
		return null;
	}
	
	/**
	 * Creates a {@code DicomCustomField} from the given xml-node.
	 * 
	 * @param node the xml-node to retrieve field information from
	 * 
	 * @return the created {@code DicomCustomField}
	 * 
	 * @throws Exception if an error occurred.
	 */
	public static DicomCustomField createFromNode(Node node) throws Exception {
		// A missing tag, name or level attribute makes getNamedItem return null and this throws a
		// NullPointerException, which the caller reports as a skipped field.
		String tag = node.getAttributes().getNamedItem("tag").getNodeValue();
		String name = node.getAttributes().getNamedItem("name").getNodeValue();
		String level = node.getAttributes().getNamedItem("level").getNodeValue();
		IFilterSelectionSet selectionSet = null;
		if (node.getAttributes().getNamedItem("selection-set") != null)
			selectionSet = createFilterSelectionSet(node.getAttributes().getNamedItem("selection-set").getNodeValue());
		
		// The tag must be written in decimal, because Integer.valueOf rejects a "0x" prefix. toXML
		// writes the int in decimal, so saved tags load back unchanged. The level text must match
		// an enum constant name exactly.
		return new DicomCustomField(Integer.valueOf(tag), name, Level.valueOf(level), selectionSet);
	}
	
	/**
	 * Creates an xml-string representation of this field.
	 * 
	 * @return this field as an xml-string.
	 * 
	 * @throws Exception if an error occurred.
	 */
	public String toXML() throws Exception {
		// <field tag="..." name="..." level="..." selection-set="..."/>
		
		StringBuilder sbuf = new StringBuilder();
		sbuf.append("<field ");
		
		// tag
		sbuf.append("tag=\"");
		sbuf.append(tag);
		
		// name
		sbuf.append("\" name=\"");
		sbuf.append(escapeXml(name));
		
		// level
		sbuf.append("\" level=\"");
		sbuf.append(level.name());
		
		// selection-set
		if (hasSelectionSet()) {
			sbuf.append("\" selection-set=\"");
			// The encoded items are escaped only at this point, so ';', ',' and parentheses inside
			// values still break the item format when it is parsed back.
			sbuf.append(escapeXml(encodeItems(selectionSet)));
		}
		
		sbuf.append("\"/>");
		
		return sbuf.toString();
	}
	
	// Escapes characters that are not allowed inside a double-quoted xml attribute value
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	/**
	 * An item whose value and display text are equal is written bare, for example "CT". Otherwise
	 * it is written as "(CT,Computed Tomography)". A null value throws a NullPointerException
	 * here.
	 */
	private static String encodeItem(IFilterSelectionSetItem item) {
		String dicomValue = item.getValue();
		String displayedValue = item.toString();	
		
		if (dicomValue.equals(displayedValue)) {
			return dicomValue;
		} else {
			return "(" + dicomValue + "," + displayedValue + ")";
		}
	}

	
	/**
	 * Selection set built from the encoded attribute text. Items keep their input order, and
	 * duplicates are kept.
	 */
	private static class CustomFilterSelectionSet implements IFilterSelectionSet {
		private List<IFilterSelectionSetItem> items = new ArrayList<>();
		
		public CustomFilterSelectionSet() {}

		@Override
		public IFilterSelectionSetItem[] getSelectionItems() {
			// Returns a new array on each call, so callers cannot change the internal list through
			// it.
			return items.toArray(new IFilterSelectionSetItem[items.size()]);
		}

		public void addItem(String dicomValue, String displayedValue) {
			items.add(new CustomFilterSelectionSetItem(dicomValue, displayedValue));
		}
		
		public void addItem(String value) {
			addItem(value, value);
		}
		
		/**
		 * Adds a single encoded item to this selection set.
		 * 
		 * @param s a single encoded item (dicomValue,displayedValue)
		 */
		public void addEncodedItem(String s) throws Exception {
			if (s != null) {
				// item is of the form "dicomValue,displayedValue"
				if (s.contains(",")) {
					// get dicomValue and displayedValue
					String[] sa = s.split(",");
					// Only the first two comma-separated parts are used. "(a,b,c)" yields value
					// "a" and display text "b", and the third part is dropped.
					String dicomValue = sa[0].startsWith("(") ? sa[0].substring(1) : sa[0]; // first value
					String displayedValue = sa[1].endsWith(")") ? sa[1].substring(0, sa[1].length() - 1) : sa[1]; // second value
					
					// add new item
					addItem(dicomValue, displayedValue);
				} else {
					// item is only of the form "value"
					String value = s;
					
					// remove parentheses
					if (value.startsWith("("))
						value = value.substring(1);
					// A bare item such as "(CT)" loses both parentheses and becomes "CT".
					if (value.endsWith(")"))
						value = value.substring(0, value.length() -1);
					
					// add new item
					addItem(value);
				}
			}
		}
		
		/**
		 * Adds multiple encoded items to this selection set. 
		 * 
		 * @param s multiple encoded items in the format
		 * "I1;I2;I3;...;IN" where I1, I2 etc. are string in the format of I1 == "(dicomValue,displayedValue)"
		 * 
		 * @throws Exception if an item could not be parsed; the selection set is cleared in this case.
		 */
		public void addEncodedItems(String s) throws Exception {
			// If any item fails to parse, every item is discarded, including those added before
			// this call, and the exception is thrown again.
			try {
				// split the string up into single item strings
				String[] encodedItems = s.split(";");
				
				// add each encoded item
				for (String encodedItem : encodedItems) {
					addEncodedItem(encodedItem);
				}
			} catch (Exception e) {
				items.clear();
				throw e;
			}
		}
	}
	
	private static class CustomFilterSelectionSetItem implements IFilterSelectionSetItem {
		private String displayedValue;
		private String dicomValue;

		public CustomFilterSelectionSetItem(String dicomValue, String displayedValue) {
			this.dicomValue = dicomValue;
			this.displayedValue = displayedValue;
		}
		
		@Override
		public String getValue() { return dicomValue; }
		
		@Override
		public String toString() { return displayedValue; }

		/**
		 * Always returns false.
		 */
		@Override
		public boolean isMyCode(Object o) { return false; }
	}
	
}
