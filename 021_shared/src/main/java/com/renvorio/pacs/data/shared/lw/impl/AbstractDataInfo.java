package com.renvorio.pacs.data.shared.lw.impl;

import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.logging.ALogger;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;

/**
 * Basic implementation of IDataInfo.
 */
public abstract class AbstractDataInfo implements IDataInfo {

	private static final ALogger log = ALogger.getLogger(AbstractDataInfo.class);
	
	/**
	 * Caches each concrete subclass's (IDataInfo, String) constructor, so copy finds it by
	 * reflection only once per class. The map is static and shared by all subclasses.
	 */
	private static Map<Class<?>, Constructor<AbstractDataInfo>> constructors = new HashMap<Class<?>, Constructor<AbstractDataInfo>>();
	
	protected IDataInfo treeParent;
	protected String key;
	protected IDataInfoSource source;
	protected Attributes dataset;

	/**
	 * Initialize AbstractDataInfo with data tree parent and key
	 * @param parent The data tree parent (maybe <code>null</code>).
	 * @param key The objects key.
	 */
	public AbstractDataInfo(IDataInfo parent, String key) {
		// The source is taken from the parent only at construction; a later setTreeParent leaves
		// it unchanged.
		this.key = key;
		setTreeParent(parent);

		if(parent != null) source = parent.getSource();
		dataset = new Attributes();
	}

	/**
	 * Initialize AbstractDataInfo with default values dataset object
	 * @param defaults The dataset that is used as internal dataset.
	 * @param parent The data tree parent (maybe <code>null</code>).
	 * @param key The objects key.
	 */
	public AbstractDataInfo(Attributes defaults, IDataInfo parent, String key) {
		this.key = key;
		setTreeParent(parent);

		if(parent != null) source = parent.getSource();
		// The given dataset is used as is, not copied, so changes show up on both sides.
		dataset = defaults;
	}

	@Override
	public IDataInfo getTreeParent() {
		return treeParent;
	}

	@Override
	public void setTreeParent(IDataInfo parent) {
		treeParent = parent;
	}

	@Override
	public IDataInfoSource getSource() {
		return source;
	}

	@Override
	public void setSource(IDataInfoSource source) {
		this.source = source;
	}

	@Override
	public String getKey() {
		return key;
	}

	/**
	 * Create a deep copy of the IDataInfo object
	 * @return A deep copy of this IDataInfo object
	 */
	@Override
	public IDataInfo deepCopy(boolean copyDataToo) {
		// Here a deep copy is the same as copy. Returns null after logging if copying fails.
		try {
			AbstractDataInfo ndi = (AbstractDataInfo)copy(copyDataToo);

			return ndi;
		} catch(Exception e) {
			log.error("DataInfo deep copy error", e);
			return null;
		}
	}
	
	public IDataInfo deepCopy() {
		return deepCopy(true);
	}

	/**
	 * Create a new object with equal tree parent and key.
	 * @param copyData Copy internal dataset too
	 * @return A new object with equal tree parent and key.
	 */
	@Override
	public IDataInfo copy(boolean copyData) {
		try {
			Constructor c = constructors.get(getClass());

			// A subclass without a public (IDataInfo, String) constructor is not copied: this same
			// object is returned.
			if(c == null) {
				try {
					c = getClass().getConstructor(IDataInfo.class, String.class);

					constructors.put(getClass(), c);
				} catch(NoSuchMethodException e) {
					return this;
				}
			}

			// The copy keeps the same tree parent reference as the original.
			AbstractDataInfo ndi = (AbstractDataInfo) c.newInstance(treeParent, key);

			copyInternal(ndi, copyData);

			return ndi;
		} catch(Exception e) {
			log.error("DataInfo copy error", e);
			return null;
		}
	}

	/**
	 * Copy internal object data: dataset, source, key
	 * @param target Object to copy the internal data to
	 * @param copyData Copies internal dataset instead of using the reference
	 */
	protected void copyInternal(AbstractDataInfo target, boolean copyData) {
		// Without copyData, the copy shares the dataset, so edits to either show in both.
		if(copyData) target.dataset = new Attributes(dataset);
		else target.dataset = dataset;

		// Set after construction because the constructor already took its source from the parent,
		// which may differ from this node's source.
		target.source = source;
		target.key = key;
	}

	@Override
	public boolean equals(Object o) {
		// Identity equality, kept consistent with hashCode. Two nodes with the same key are not
		// equal; use equalsKey to compare keys.
		return this == o;
	}
	
	@Override
	public boolean containsValue(int tag) {
		return dataset.containsValue(tag);
	}
	
	@Override
	public Attributes getAttributes() {
		return dataset;
	}

	/**
	 * Get all sub-datasets below the given tag
	 * @param tag The tag pointing at the sequence that holds the items
	 * @param creator The creator string if the tag is a private tag (null otherwise)
	 * @return All sub-datasets below the given tag
	 */
	@Override
	public List<Attributes> getItems(int tag, String creator) {
		// Returns an empty immutable list if the sequence is absent. Otherwise returns a new list
		// of its items.
		Sequence seq = dataset.getSequence(creator, tag);

		if(seq == null) {
			return Collections.emptyList();
		}

		List<Attributes> results = new ArrayList<>(seq.size());

		for(int i=0;i<seq.size();i++) {
			results.add(seq.get(i));
		}

		return results;
	}

	/**
	 * Creates the sequence if absent, then appends a new empty item and returns it for the caller
	 * to fill.
	 */
	public Attributes createItem(int tag, String creator) {
		Sequence sequence = dataset.getSequence(creator, tag);

		if(sequence == null) {
			sequence = dataset.newSequence(creator, tag, 1);
		}

		Attributes item = new Attributes();

		sequence.add(item);

		return item;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public synchronized Attributes getDicomObjectMerged() {		
		Attributes ds = new Attributes();// Create merged Attributes
		ds.addAll(dataset);// Add attributes from this object
		
		if(treeParent != null && treeParent.getHierarchyLevel() != null) {// Add attributes from the tree parent, unless it has no hierarchy level
			ds.addAll(treeParent.getDicomObjectMerged());
		}

		return ds;
	}

	/**
	 * Copies this node's dataset into ds. writeTo does the reverse and copies ds into this node.
	 */
	public void readFrom(Attributes ds) {
		ds.addAll(dataset);
	}

	public void writeTo(Attributes ds) {
		dataset.addAll(ds);
	}

	/**
	 * Lists the string forms of the children, one per line.
	 */
	@Override
	public String toString() {		
		// Puts each child on its own line. An available but empty child list gives the empty
		// string.
		if(hasChildren()) {
		if(childrenAvailable()) {
			StringBuilder s = new StringBuilder();

			for(IDataInfo di: children()) {
				s.append('\n').append(di.toString());
			}

			// Guards substring(1) when no child was appended.
			if(s.toString().length() < 1) return "";

			return s.toString().substring(1);
		} else {
			return "<children not yet retrieved>";
		}
		} else {
			return "<no children>";
		}
	}
	
	@Override
	public boolean equalsKey(IDataInfo dataInfo) {
		// Compares keys only. A null argument gives false; an argument whose key is null throws
		// NullPointerException.
		if(dataInfo != null) return dataInfo.getKey().equals(getKey());
		else return false;
	}
	
	@Override
	public void setAttributes(Attributes attributes) {
		// Replaces the reference; the given Attributes is not copied.
		this.dataset = attributes;
	}
	
	@Override
	public Date getDate(int tag) {
		return Dcm4cheUtils.getDate(tag, getAttributes());
	}

	@Override
	public int getInt(int tag) {
		// A missing tag reads as 0, the same as a stored 0.
		return getAttributes().getInt(tag, 0);
	}

	@Override
	public String getString(int tag) {
		return getAttributes().getString(tag);
	}
}
