package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.interfaces.IImageReferencing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * See {@link GraphicAnnotationModule}.
 */
public class GraphicAnnotation extends AbstractDatasetSource implements IImageReferencing {

	/**
	 * Appended to the layer name to form the dataset property key that holds the saved flag. For
	 * example, layer "L1" gives "L1_saved", and a null layer gives "null_saved".
	 */
	private static final String KEY = "_saved";

	public String getGraphicLayer() {
		return graphicLayer;
	}

	/**
	 * Build a GraphicAnnotation by calling
	 * {@link #GraphicAnnotation()} and set the properties with visible setter
	 * like {@link #setGraphicLayer(String)}.<br>
	 * Or use {@link #create(Attributes)} to read the GraphicAnnotation from a
	 * Dataset.
	 */
	public GraphicAnnotation() {
		textObjects = new ArrayList<>();
		graphicObjects = new ArrayList<>();
		referencedImages = new LinkedHashMap<>();
	}

	private String getKey() {
		return getGraphicLayer() + KEY;
	}

	/**
	 * @param ds not null
	 */
	private GraphicAnnotation(final Attributes ds) {
		referencedImages = ReferencedImage.createMap(ds, Tag.ReferencedImageSequence);
		// The layer must be read before the saved flag, because getKey builds the property key
		// from it.
		graphicLayer = getString(ds, Tag.GraphicLayer);
		textObjects = TextObject.createList(ds, Tag.TextObjectSequence);
		graphicObjects = GraphicObject.createList(ds, Tag.GraphicObjectSequence);
		// A dataset without the property reads as saved. The property must be a String, as
		// toDataset writes it.
		saved = BooleanUtils.toBoolean((String) ds.getProperty(getKey(), Boolean.TRUE.toString()));
	}

	/**
	 * See {@link #setSaved(boolean)}.
	 * @return true if the state is the same as the state in the dataset.
	 */
	public boolean isSaved() {
		return saved;
	}

	/**
	 * Sets the saved flag, which is kept as a property of the dataset written by
	 * {@link #toDataset()}.
	 */
	public void setSaved(final boolean saved) {
		this.saved = saved;
	}

	public Attributes toDataset() {
		final Attributes ds = new Attributes();
		set(referencedImages.values(), ds, Tag.ReferencedImageSequence, Type.ConditionalMandatory);
		set(graphicLayer, ds, Tag.GraphicLayer, Type.Mandatory);
		set(textObjects, ds, Tag.TextObjectSequence, Type.ConditionalMandatory);
		set(graphicObjects, ds, Tag.GraphicObjectSequence, Type.ConditionalMandatory);
		// Stored as "true" or "false", which the reading constructor parses back.
		ds.setProperty(getKey(), BooleanUtils.toStringTrueFalse(saved));
		return ds;
	}

	/**
	 * Will return null if <code>{@link Tag#GraphicLayer}</code> is missing.
	 * 
	 * @param ds
	 * @return a new GraphicAnnotation or null.
	 */
	public static GraphicAnnotation create(final Attributes ds) {
		if (ds == null)
			return null;
		if (ds.contains(Tag.GraphicLayer))
			return new GraphicAnnotation(ds);
		else
			return null;
	}

	/**
	 * Returns an empty list when the sequence is absent. Items without a graphic layer are
	 * skipped. ds must not be null.
	 */
	public static List<GraphicAnnotation> createList(final Attributes ds, final int tag) {
		final List<GraphicAnnotation> l = new ArrayList<>();
		final Sequence de = ds.getSequence(tag);
		if (de == null)
			return l;
		for (int i = 0; i < de.size(); i++) {
			final GraphicAnnotation e = GraphicAnnotation.create(de.get(i));
			if (e != null)
				l.add(e);
		}
		return l;
	}

	private String graphicLayer;
	// Type1C
	private Map<String, ReferencedImage> referencedImages;
	// Type1C
	private List<TextObject> textObjects;
	// Type1C
	private List<GraphicObject> graphicObjects;
	/**
	 * New instances start unsaved; instances read from a dataset take the flag from its property.
	 */
	private boolean saved = false;

	@Override
	public Map<String, ReferencedImage> referencedImages() {
		return referencedImages;
	}

	public List<TextObject> textObjects() {
		return textObjects;
	}

	public List<GraphicObject> graphicObjects() {
		return graphicObjects;
	}

	public void setGraphicLayer(final String graphicLayer) {
		this.graphicLayer = graphicLayer;
	}

}
