/*
 * Wraps another data info and forwards most calls to it, so a subclass can present the wrapped
 * node through further interfaces. Only a few calls differ from plain forwarding. Children added
 * through the wrapper get the wrapper as their tree parent, and children(Level) passes the wrapper
 * itself as the real instance. deepCopy builds the copy through copy and then deep-copies each
 * child into it, but only when children are already available. The child-level calls cast the
 * wrapped object to IIntermediateDataInfo, so it must implement that interface.
 */
package com.renvorio.pacs.data.shared.lw.impl;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.instanceinfo.Availability;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IIntermediateDataInfo;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * Class that can be used to adapt an IDataInfo object to other interfaces.
 */
public abstract class AdaptedDataInfo<T extends IDataInfo> implements IIntermediateDataInfo {

	private static final ALogger log = ALogger.getLogger(AdaptedDataInfo.class);
	
	/**
	 * The wrapped node; getters and setters here read and change its state, not any state of the
	 * wrapper.
	 */
	protected final T adapter;

	public AdaptedDataInfo(T original) {
		this.adapter = original;
	}

	@Override
	public boolean addChild(IDataInfo child) {
		boolean result = adapter.addChild(child);
		
		// The child is reparented to this wrapper only if the wrapped node accepted it, so a
		// rejected child keeps its old parent.
		if(result) {
			child.setTreeParent(this);
		}
		
		return result;
	}

	@Override
	public void addChildren(Collection<? extends IDataInfo> newChildren) {
		adapter.addChildren(newChildren);
		
		// Every new child is reparented to this wrapper after the bulk add without any check,
		// since addChildren returns no result to test.
		for(IDataInfo el: newChildren) el.setTreeParent(this);
	}

	@Override
	public void removeChild(IDataInfo child) {
		adapter.removeChild(child);
	}

	@Override
	public List<? extends IDataInfo> children() {
		return adapter.children();
	}

	@Override
	public List<IDataInfo> children(Level retrieveLevel, IDataInfo realInstance) {
		// The cast throws ClassCastException if the wrapped node is not an IIntermediateDataInfo.
		return ((IIntermediateDataInfo)adapter).children(retrieveLevel, realInstance);
	}

	@Override
	public void resetChildren() {
		((IIntermediateDataInfo)adapter).resetChildren();
	}

	@Override
	public List<IDataInfo> children(Level level) {
		// Passes this wrapper, not the wrapped node, as the real instance, so the wrapped node
		// fetches children on the adapter's behalf.
		return ((IIntermediateDataInfo)adapter).children(level, this);
	}

	@Override
	public boolean childrenAvailable() {
		return adapter.childrenAvailable();
	}

	/**
	 * Copy internal objects in order to create deep copy.
	 * @return The copy of the internal objects in order to create deep copy.
	 * @param copyData Copies internal dataset instead of using the reference
	 */
	protected IDataInfo copyAdapter(boolean copyData) {
		return adapter.copy(copyData);
	}

	@Override
	public IDataInfo deepCopy(boolean copyDataToo) {
		try {
			IDataInfo ndi = copy(copyDataToo);
			
			// A null copy ends the deep copy with null.
			if(ndi == null) return null;
			
			// Children are copied only when childrenAvailable reports true; otherwise no children
			// are added to the copy here.
			if(childrenAvailable()) {
				List<? extends IDataInfo> children = adapter.children();
				List<IDataInfo> newChildren = new ArrayList<IDataInfo>(children.size());
				
				// Each child is deep-copied with the same copyDataToo flag, which recurses down
				// the subtree; a child whose copy fails can contribute a null entry.
				for(IDataInfo child: children) newChildren.add(child.deepCopy(copyDataToo));
				
				// The copy's own addChildren attaches the list, so parent links follow that
				// object's rules, which here would mean reparenting to the copy.
				ndi.addChildren(newChildren);
			}

			return ndi;
		} catch(Exception e) {
			// Any exception is logged and becomes a null result instead of propagating.
			log.error("DataInfo deep copy error", e);
			return null;
		}
	}

	@Override
	public boolean equalsKey(IDataInfo dataInfo) {
		return adapter.equalsKey(dataInfo);
	}

	@Override
	public Availability getAvailability() {
		return adapter.getAvailability();
	}

	@Override
	public List<Attributes> getItems(int tag, String privateCreator) {
		return adapter.getItems(tag, privateCreator);
	}

	@Override
	public String getKey() {
		return adapter.getKey();
	}

	@Override
	public Level getHierarchyLevel() {
		return adapter.getHierarchyLevel();
	}

	@Override
	public IDataInfoSource getSource() {
		return adapter.getSource();
	}

	@Override
	public IDataInfo getTreeParent() {
		// Reads and writes of the parent both go to the wrapped node, so the wrapper and the
		// wrapped node report one shared parent.
		return adapter.getTreeParent();
	}

	@Override
	public Attributes getDicomObjectMerged() {
		return adapter.getDicomObjectMerged();
	}

	@Override
	public boolean hasChildren() {
		return adapter.hasChildren();
	}

	@Override
	public void setSource(IDataInfoSource source) {
		adapter.setSource(source);
	}

	@Override
	public void setTreeParent(IDataInfo parent) {
		adapter.setTreeParent(parent);
	}

	@Override
	public Attributes getAttributes() {
		return adapter.getAttributes();
	}
	
	@Override
	public Date getDate(int tag) {
		return adapter.getDate(tag);
	}

	@Override
	public String getString(int tag) {
		return adapter.getString(tag);
	}


	@Override
	public int getInt(int tag) {
		return adapter.getInt(tag);
	}

	@Override
	public boolean containsValue(int tag) {
		return adapter.containsValue(tag);
	}

	@Override
	public void setAttributes(Attributes attributes) {
		// Replaces the wrapped node's dataset, so getAttributes then returns the new object.
		adapter.setAttributes(attributes);
	}
}
