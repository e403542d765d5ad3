/*
 * Describes one graphic layer of a presentation state: its name, description, order, and
 * recommended grayscale, RGB and CIELab display values. Layers come either from the default
 * constructor, which supplies a default description and order "0", or from a dataset item through
 * create, which needs both the name and the order. compareTo sorts layers by numeric order.
 * getColor turns the stored 16-bit display values into an AWT Color, reversing to16BitRgbValue.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * See {@link GraphicLayerModule}
 */
public class GraphicLayer extends AbstractDatasetSource implements Comparable<GraphicLayer> {

	/**
	 * Description assigned to layers built by the default constructor.
	 */
	public static final String DEFAULT_LAYER_NAME = "[Default Layer]";

	public static GraphicLayer createDefault() {
		return new GraphicLayer();
	}

	public static List<GraphicLayer> createDefaultAsList() {
		final List<GraphicLayer> l = new ArrayList<>();
		l.add(GraphicLayer.createDefault());
		return l;
	}

	/**
	 * Build a GraphicLayer by calling
	 * {@link #GraphicLayer()} and set the properties with visible setter
	 * like {@link #setGraphicLayer(String)}.<br>
	 * Or use {@link #create(Attributes)} to read the GraphicLayer from a
	 * Dataset.
	 */
	public GraphicLayer() {
		// The name stays null until setGraphicLayer is called; order "0" and the 16-bit maximum
		// 0xffff for the grayscale value and each RGB channel make getColor return white (255,
		// 255, 255).
		graphicLayer = null;
		graphicLayerDescription = DEFAULT_LAYER_NAME;
		graphicLayerOrder = "0";
		graphicLayerRecommendedDisplayGrayscaleValue = 0xffff;
		graphicLayerRecommendedDisplayRGBValue = new int[] { 0xffff, 0xffff, 0xffff };
	}

	/**
	 * @param ds not null
	 */
	private GraphicLayer(final Attributes ds) {
		// create has already checked the name and the order; the other values may be absent from
		// the item.
		graphicLayer = getString(ds, Tag.GraphicLayer);
		graphicLayerDescription = getString(ds, Tag.GraphicLayerDescription);
		graphicLayerOrder = getString(ds, Tag.GraphicLayerOrder);
		graphicLayerRecommendedDisplayGrayscaleValue = getInteger(ds, Tag.GraphicLayerRecommendedDisplayGrayscaleValue);
		graphicLayerRecommendedDisplayRGBValue = getIntegers(ds, Tag.GraphicLayerRecommendedDisplayRGBValue);
		graphicLayerRecommendedDisplayCIELabValue = getIntegers(ds, Tag.GraphicLayerRecommendedDisplayCIELabValue);
	}

	/**
	 * Name and order are passed as mandatory and all other values as optional.
	 */
	public Attributes toDataset() {
		final Attributes ds = new Attributes();
		set(graphicLayer, ds, Tag.GraphicLayer, Type.Mandatory);
		set(graphicLayerDescription, ds, Tag.GraphicLayerDescription, Type.Optional);
		set(graphicLayerOrder, ds, Tag.GraphicLayerOrder, Type.Mandatory);
		set(graphicLayerRecommendedDisplayGrayscaleValue, ds, Tag.GraphicLayerRecommendedDisplayGrayscaleValue,
				Type.Optional);
		set(graphicLayerRecommendedDisplayRGBValue, ds, Tag.GraphicLayerRecommendedDisplayRGBValue, Type.Optional);
		set(graphicLayerRecommendedDisplayCIELabValue, ds, Tag.GraphicLayerRecommendedDisplayCIELabValue, Type.Optional);
		return ds;
	}

	/**
	 * Will return null if
	 * <code>{@link Tag#GraphicLayer}</code> or <code>{@link Tag#GraphicLayerOrder}</code> is missing.
	 * 
	 * @param ds
	 * @return a new GraphicLayer or null.
	 */
	public static GraphicLayer create(final Attributes ds) {
		// A null item yields null rather than an exception.
		if (ds == null)
			return null;
		if (ds.contains(Tag.GraphicLayer) && ds.contains(Tag.GraphicLayerOrder))
			return new GraphicLayer(ds);
		else
			return null;
	}

	/**
	 * Returns an empty list when the sequence is missing, and drops items without a name or an
	 * order; ds itself must not be null.
	 */
	public static List<GraphicLayer> createList(final Attributes ds, final int tag) {
		final List<GraphicLayer> l = new ArrayList<>();
		final Sequence de = ds.getSequence(tag);
		if (de == null)
			return l;
		for (int i = 0; i < de.size(); i++) {
			final GraphicLayer e = GraphicLayer.create(de.get(i));
			if (e != null) {
				l.add(e);
			}
		}
		return l;
	}

	// Type1
	private String graphicLayer;
	/**
	 * Free text; the default constructor fills in DEFAULT_LAYER_NAME.
	 */
	private String graphicLayerDescription;
	// Type1
	private String graphicLayerOrder;
	/**
	 * 16-bit grayscale value; getColor uses only its upper 8 bits.
	 */
	private Integer graphicLayerRecommendedDisplayGrayscaleValue;
	/**
	 * Three 16-bit channels in the order red, green, blue, the same form to16BitRgbValue produces.
	 */
	private int[] graphicLayerRecommendedDisplayRGBValue;
	// Type3
	private int[] graphicLayerRecommendedDisplayCIELabValue;

	public String getGraphicLayer() {
		return graphicLayer;
	}

	public String getGraphicLayerDescription() {
		return graphicLayerDescription;
	}

	public String getGraphicLayerOrder() {
		return graphicLayerOrder;
	}

	public Integer getGraphicLayerRecommendedDisplayGrayscaleValue() {
		return graphicLayerRecommendedDisplayGrayscaleValue;
	}

	public int[] getGraphicLayerRecommendedDisplayRGBValue() {
		return graphicLayerRecommendedDisplayRGBValue;
	}

	public int[] getGraphicLayerRecommendedDisplayCIELabValue() {
		return graphicLayerRecommendedDisplayCIELabValue;
	}

	/**
	 * Orders layers by the integer value of their order strings, so "2" sorts before "10"; a
	 * non-numeric or null order makes Integer.parseInt throw NumberFormatException.
	 */
	@Override
	public int compareTo(final GraphicLayer gl) {
		return Integer.parseInt(graphicLayerOrder) - Integer.parseInt(gl.graphicLayerOrder);
	}

	@Override
	public String toString() {
		// Prints name, description and order, e.g. "(null, [Default Layer], 0)" for a default
		// layer.
		return "(" + graphicLayer + ", " + graphicLayerDescription + ", " + graphicLayerOrder + ")";
	}

	/**
	 * Starts from the grayscale value and, on a color monitor, replaces it with the RGB value when
	 * one is set, returning null when neither applies. Each 16-bit value is cut to 8 bits by
	 * shifting right 8, e.g. 51400 >> 8 = 200.
	 */
	public Color getColor(final boolean isOnColorMonitor) {
		Color color = null;
		final Integer gray = getGraphicLayerRecommendedDisplayGrayscaleValue();
		if (gray != null) {
			color = new Color(gray >> 8, gray >> 8, gray >> 8);
		}
		if (isOnColorMonitor) {
			final int[] col = getGraphicLayerRecommendedDisplayRGBValue();
			if (col != null) {
				color = new Color(col[0] >> 8, col[1] >> 8, col[2] >> 8);
			}
		}
		return color;
	}

	/**
	 * Converts a color to a 16Bit value.
	 * 
	 * @param color  color to convert
	 * @return 16bit rgb value
	 */
	public static int[] to16BitRgbValue(final Color color) {
		// Widens each 8-bit channel by copying it into the high byte as well, e.g. 200 becomes
		// (200 << 8) | 200 = 51400 and 255 becomes 65535, so the shift by 8 in getColor recovers
		// the original channel.
		final int[] rgb8 = { color.getRed(), color.getGreen(), color.getBlue() };
		final int[] rgb16 = { (rgb8[0] << 8) | rgb8[0], (rgb8[1] << 8) | rgb8[1], (rgb8[2] << 8) | rgb8[2] };
		return rgb16;
	}

	public void setGraphicLayer(final String graphicLayer) {
		this.graphicLayer = graphicLayer;
	}

	public void setGraphicLayerDescription(final String graphicLayerDescription) {
		this.graphicLayerDescription = graphicLayerDescription;
	}

	public void setGraphicLayerOrder(final String graphicLayerOrder) {
		this.graphicLayerOrder = graphicLayerOrder;
	}

	public void setGraphicLayerRecommendedDisplayCIELabValue(final int[] graphicLayerRecommendedDisplayCIELabValue) {
		this.graphicLayerRecommendedDisplayCIELabValue = graphicLayerRecommendedDisplayCIELabValue;
	}

	public void setGraphicLayerRecommendedDisplayGrayscaleValue(final Integer graphicLayerRecommendedDisplayGrayscaleValue) {
		this.graphicLayerRecommendedDisplayGrayscaleValue = graphicLayerRecommendedDisplayGrayscaleValue;
	}

	public void setGraphicLayerRecommendedDisplayRGBValue(final int[] graphicLayerRecommendedDisplayRGBValue) {
		this.graphicLayerRecommendedDisplayRGBValue = graphicLayerRecommendedDisplayRGBValue;
	}
}
