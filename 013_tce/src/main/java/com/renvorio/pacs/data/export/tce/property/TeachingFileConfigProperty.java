/*
 * Models one teaching-file property's configuration: its value source, which is empty, a constant
 * or a DICOM tag, plus four flags that choose whether it is used in query, query UI, export and
 * export UI. create builds an instance from an XML node's attributes, and toXML writes the same
 * attributes back, so the two form a round trip. Change tracking is split between the property's
 * flags and its value, and isModified and resetModified cover both.
 */
package com.renvorio.pacs.data.export.tce.property;

import com.renvorio.pacs.data.export.tce.TeachingFileDicomTag;
import com.renvorio.pacs.data.export.tce.TeachingFileProperty;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TeachingFileConfigProperty {

	public static enum PropertyValueType {
		Empty, Constant, DicomTag
	}

	/**
	 * Its value type and value always change together through the setters, and every setter marks
	 * the value as modified.
	 */
	public static class PropertyValue {
		private PropertyValueType type;
		private Object value;
		/**
		 * Read and cleared directly by the outer class, which combines it with its own flag.
		 */
		private boolean modified;

		private PropertyValue(PropertyValueType type, Object value) {
			this.type = type;
			this.value = value;
		}

		public static PropertyValue createEmptyValue() {
			return new PropertyValue(PropertyValueType.Empty, null);
		}

		public static PropertyValue createConstantValue(Object value) {
			return new PropertyValue(PropertyValueType.Constant, value);
		}

		public static PropertyValue createDicomTagValue(TeachingFileDicomTag value) {
			return new PropertyValue(PropertyValueType.DicomTag, value);
		}

		public PropertyValueType getValueType() {
			return type;
		}

		public Object getValue() {
			return value;
		}

		public void setDicomTagValue(TeachingFileDicomTag value) {
			this.type = PropertyValueType.DicomTag;
			this.value = value;
			this.modified = true;
		}

		public void setConstantValue(Object value) {
			this.type = PropertyValueType.Constant;
			this.value = value;
			this.modified = true;
		}

		public void setEmptyValue() {
			this.type = PropertyValueType.Empty;
			this.value = null;
			this.modified = true;
		}
	}

	private TeachingFileProperty<?> p;
	private PropertyValue value;

	private boolean useInExport;
	private boolean useInQuery;
	private boolean useInExportUI;
	private boolean useInQueryUI;

	private boolean modified;

	/**
	 * The flag parameters come in the order export, export UI, query, query UI, which differs from
	 * the order in create's attribute reads; a new instance starts unmodified.
	 */
	public TeachingFileConfigProperty(TeachingFileProperty<? extends Object> p, PropertyValue value,
			boolean useInExport, boolean useInExportUI, boolean useInQuery, boolean useInQueryUI) {
		this.p = p;
		this.value = value;
		this.useInExport = useInExport;
		this.useInExportUI = useInExportUI;
		this.useInQuery = useInQuery;
		this.useInQueryUI = useInQueryUI;
	}

	/**
	 * The name and value-type attributes must name existing constants. Each of the four flag
	 * attributes defaults to true when it is absent.
	 */
	public static TeachingFileConfigProperty create(Node node) throws Exception {
		NamedNodeMap attrs = node.getAttributes();
		TeachingFileProperty<? extends Object> p = TeachingFileProperty.valueOf(attrs.getNamedItem("name").getTextContent()); //$NON-NLS-1$
		PropertyValueType valueType = PropertyValueType.valueOf(attrs.getNamedItem("value-type").getTextContent()); //$NON-NLS-1$
		String value = attrs.getNamedItem("value") != null ? attrs.getNamedItem("value").getTextContent() : null; //$NON-NLS-1$ //$NON-NLS-2$

		boolean useInQuery = attrs.getNamedItem("query") != null ? Boolean.valueOf(attrs.getNamedItem("query").getTextContent()).booleanValue() : true; //$NON-NLS-1$ //$NON-NLS-2$
		boolean useInExport = attrs.getNamedItem("export") != null ? Boolean.valueOf(attrs.getNamedItem("export").getTextContent()).booleanValue() : true; //$NON-NLS-1$ //$NON-NLS-2$
		boolean useInQueryUI = attrs.getNamedItem("query-ui") != null ? Boolean.valueOf(attrs.getNamedItem("query-ui").getTextContent()).booleanValue() : true; //$NON-NLS-1$ //$NON-NLS-2$
		boolean useInExportUI = attrs.getNamedItem("export-ui") != null ? Boolean.valueOf(attrs.getNamedItem("export-ui").getTextContent()).booleanValue() : true; //$NON-NLS-1$ //$NON-NLS-2$

		if (p == null) {
			throw new UnsupportedOperationException("Property null is not supported"); //$NON-NLS-1$
		}

		// A missing or empty value overrides the declared type, so value-type DicomTag with no
		// value yields an Empty value.
		if (value == null || value.length() == 0) {
			valueType = PropertyValueType.Empty;
		}

		if (PropertyValueType.Empty.equals(valueType)) {
			return new TeachingFileConfigProperty(p, PropertyValue.createEmptyValue(), useInExport, useInExportUI, useInQuery, useInQueryUI);
		} else if (PropertyValueType.Constant.equals(valueType)) {
			return new TeachingFileConfigProperty(p, PropertyValue.createConstantValue(value), useInExport, useInExportUI, useInQuery, useInQueryUI);
		} else if (PropertyValueType.DicomTag.equals(valueType)) {
			TeachingFileDicomTag tag = null;
			if (value != null) {
				// Hex and decimal forms give the same tag, for example "0x00100010" and "1048592"
				// both parse to 1048592.
				if (value.startsWith("0x")) { //$NON-NLS-1$
					tag = new TeachingFileDicomTag(Integer.parseInt(value.substring(2), 16));
				} else {
					tag = new TeachingFileDicomTag(Integer.parseInt(value));
				}
			}

			return new TeachingFileConfigProperty(p, PropertyValue.createDicomTagValue(tag), useInExport, useInExportUI, useInQuery, useInQueryUI);
		}

		throw new UnsupportedOperationException("Property value type is not supported!"); //$NON-NLS-1$
	}

	public TeachingFileProperty<?> getProperty() {
		return p;
	}

	public PropertyValue getPropertyValue() {
		return value;
	}

	public boolean useInQuery() {
		return this.useInQuery;
	}

	public boolean useInExport() {
		return this.useInExport;
	}

	public boolean useInExportUI() {
		return this.useInExportUI;
	}

	public boolean useInQueryUI() {
		return this.useInQueryUI;
	}

	public void setUseInQuery(boolean useInQuery) {
		this.useInQuery = useInQuery;
		this.modified = true;
	}

	public void setUseInExport(boolean useInExport) {
		this.useInExport = useInExport;
		this.modified = true;
	}

	public void setUseInQueryUI(boolean useInQueryUI) {
		this.useInQueryUI = useInQueryUI;
		this.modified = true;
	}

	public void setUseInExportUI(boolean useInExportUI) {
		this.useInExportUI = useInExportUI;
		this.modified = true;
	}

	/**
	 * A change to either the flags or the wrapped value counts.
	 */
	public boolean isModified() {
		return modified || value.modified;
	}

	public void resetModified() {
		this.modified = false;
		this.value.modified = false;
	}

	/**
	 * Writes the attributes that create reads. A tag is written in hex without leading zeros, so
	 * 1048592 becomes "0x100010", which create parses back to 1048592. The value attribute is left
	 * out when the value is null, and create then reads the property as Empty.
	 */
	public String toXML() {
		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append("<property"); //$NON-NLS-1$
		sbuilder.append(" name=\"" + p.name() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
		sbuilder.append(" value-type=\"" + value.getValueType().name() + "\""); //$NON-NLS-1$ //$NON-NLS-2$

		Object v = value.getValue();
		if (v != null) {
			if (v instanceof TeachingFileDicomTag) {
				sbuilder.append(" value=\"0x" + Integer.toHexString(((TeachingFileDicomTag) v).getTag()) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (v instanceof Enum<?>) {
				// An enum is written by its name, and create reads it back as a Constant holding
				// that name as a String, not as the enum.
				sbuilder.append(" value=\"" + ((Enum<?>) v).name() + "\""); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				sbuilder.append(" value=\"" + escapeXml(v.toString()) + "\""); //$NON-NLS-1$ //$NON-NLS-2$	
			}
		}

		sbuilder.append(" query=\"").append(useInQuery).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
		sbuilder.append(" query-ui=\"").append(useInQueryUI).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
		sbuilder.append(" export=\"").append(useInExport).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
		sbuilder.append(" export-ui=\"").append(useInExportUI).append("\""); //$NON-NLS-1$ //$NON-NLS-2$
		sbuilder.append("/>"); //$NON-NLS-1$

		return sbuilder.toString();
	}

	// escapes characters that are not allowed inside a double-quoted XML attribute
	private static String escapeXml(String s) {
		// The ampersand must be replaced first so that the ampersands added by the later
		// replacements are not escaped a second time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}

	@Override
	public String toString() {
		// Shows the property's name rather than its XML form.
		return p.getName();
	}
}
