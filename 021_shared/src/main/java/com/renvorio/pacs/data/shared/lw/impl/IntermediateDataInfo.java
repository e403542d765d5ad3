/*
 * Holds a node's child IDataInfo list, which is filled lazily on first read from the source's
 * retriever, or set to an empty list when there is no retriever. addChild and addChildren create
 * the list on demand. They skip children whose key is already recorded and make this node the tree
 * parent of each child they accept. resetChildren drops the list so the next read retrieves it
 * again, and deepCopy recursively copies whatever children are already loaded.
 */
package com.renvorio.pacs.data.shared.lw.impl;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoRetriever;
import com.renvorio.pacs.data.shared.lw.IIntermediateDataInfo;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dcm4che3.data.Attributes;

/**
 * Intermediate IDataInfo implementations support children.
 * <p>
 * This class basically defines an aggregation of IDataInfo objects. The addChild and addChildren methods can be used to
 * add specific children. The IntermediateDataInfo does not do anything with the children it holds but just holds them
 * and allows for a deep copy of the subtree below a specific node.
 */
public abstract class IntermediateDataInfo extends AbstractDataInfo
implements IIntermediateDataInfo{
	private static final ALogger log = ALogger.getLogger(IntermediateDataInfo.class); 
	/**
	 * Null means not yet loaded. It is volatile so the unlocked first read in the double-checked
	 * blocks sees a fully published list.
	 */
	private volatile List<IDataInfo> children;
	/**
	 * Records only keys added through addChild and addChildren. Children returned by the retriever
	 * are not entered here.
	 */
	protected volatile Set<String> duplicateCheck;
	
	public IntermediateDataInfo(IDataInfo parent, String key){
		super(parent, key);
		this.duplicateCheck = new HashSet<String>();
	}

	public IntermediateDataInfo(Attributes defaults, IDataInfo parent, String key){
		super(defaults, parent, key);
		this.duplicateCheck = new HashSet<String>();
	}

	protected synchronized void initChildren(){
		children = new ArrayList<IDataInfo>();
	}


	@Override
	public synchronized void resetChildren() {
		// The reset happens only when a retriever exists. Without one, the next children() call
		// would replace any added children with an empty list.
		if(source.getRetriever()!=null) {
			this.children = null;
			this.duplicateCheck = new HashSet<String>();
		}
	}

	@Override
	public boolean hasChildren() {
		// Returns true for every intermediate node, even one whose list is empty.
		return true;
	}

	@Override
	public List<IDataInfo> children() {
		return children(null, this);
	}

	@Override
	public List<IDataInfo> children(Level retrieveLevel) {
		return children(retrieveLevel, this);
	}

	@Override
	public List<IDataInfo> children(Level retrieveLevel, IDataInfo realInstance) {
		// Double-checked locking: the volatile field is read once into a local, then checked again
		// under the lock, so only one thread calls the retriever.
		List<IDataInfo> children = this.children;
		if (children == null) {
			synchronized (this) {
				children = this.children;
				if (children == null) {
					IDataInfoRetriever retriever = null;
					if(source!=null)
						retriever = source.getRetriever();
					if ( retriever != null)
						this.children = children = retriever.getDataInfo(realInstance, retrieveLevel);
					// A missing retriever or a null result leaves an empty list. The field is then
					// non-null, so retrieval is not attempted again until resetChildren.
					if(children==null)
						this.children = children = new ArrayList<IDataInfo>(1);
				}
			}
		}
		return children;
	}

	@Override
	public synchronized IDataInfo deepCopy(boolean copyDataToo) {
		try {
			IntermediateDataInfo ndi = (IntermediateDataInfo) super.deepCopy(copyDataToo);
			if(ndi == null)
				return null;
			// Unloaded children are not copied, so the copy retrieves its own children later.
			if(this.children != null){
				ndi.children = new ArrayList<IDataInfo>(children.size());
				for( IDataInfo child : children) {
					IDataInfo copy = child.deepCopy(copyDataToo);
					// Each copied child is re-parented to the new node rather than to the
					// original.
					copy.setTreeParent(ndi);
					ndi.children.add(copy);
				}
			}
			return ndi;
		} catch (Exception e) {
			log.error("DataInfo deep copy error", e);
		}
		return null;
	}

	@Override
	public boolean childrenAvailable() {
		// True once children are loaded or added, even if the list is empty.
		return children != null;
	}

	@Override
	public boolean addChild(IDataInfo child) {
		if(child == null)
			return false;
		List<IDataInfo> children = this.children;
		if (children == null) {
			synchronized (this) {
				children = this.children;
				if (children == null)
					this.children = children = new ArrayList<IDataInfo>();
			}
		}
		// If two children both have key "A", the first call returns true and the second returns
		// false, leaving the list unchanged.
		if(duplicateCheck.contains(child.getKey())) {
			return false;
		}
		duplicateCheck.add(child.getKey());
		children.add(child);
		child.setTreeParent(this);
		return true;
	}

	@Override
	public void removeChild(IDataInfo child) {
		if(children == null || child == null)
			return;
		children.remove(child);
		// Freeing the key lets a child with the same key be added again later.
		duplicateCheck.remove(child.getKey());
	}

	@Override
	public void addChildren(Collection<? extends IDataInfo> newChildren) {
		List<IDataInfo> children = this.children;
		if (children == null) {
			synchronized (this) {
				children = this.children;
				if (this.children == null)
					this.children = children = new ArrayList<IDataInfo>();
			}

		}
		for(IDataInfo el : newChildren) {
			// Null elements and repeated keys, including repeats within newChildren itself, are
			// skipped silently.
			if(el == null || duplicateCheck.contains(el.getKey())) {
				continue;
			}
			duplicateCheck.add(el.getKey());
			children.add(el);
			el.setTreeParent(this);
		}
	}

}
