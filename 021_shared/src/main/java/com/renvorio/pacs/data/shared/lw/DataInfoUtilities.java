package com.renvorio.pacs.data.shared.lw;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.util.PatientKeyUtils;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.renvorio.pacs.tools.IDisposable;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * <p>
 * A utility class containing useful methods for merging, finding and collecting
 * {@link IDataInfo}s within object hierarchies.
 * </p>
 */
public class DataInfoUtilities {
	
	private final static ALogger LOG = ALogger.getLogger(DataInfoUtilities.class);
	private final static IDataInfoFactory factory = DataInfoFactoryProvider.getInstance();
	
	/**
	 * Wraps an {@link IDataInfo} into an immutable {@link List} of one element
	 * 
	 * @param di
	 *            the element to wrap
	 * @return a {@link List} of the given element in an immutable context
	 */
	public static List<IDataInfo> intoList(IDataInfo di) {
		return Collections.singletonList(di);
	}
	
	/**
	 * Creates a root
	 * 
	 * @return the created root
	 */
	public static IRootInfo createRoot() {
		return factory.createRootInfo();
	}
	
	/**
	 * Creates a root with a given name
	 * 
	 * @param name
	 *            the name of the root
	 * @return the created root
	 */
	public static IRootInfo createRoot(String name) {
		return factory.createRootInfo(name);
	}
	
	/**
	 * Extracts a list of {@link IDataInfo} belonging to a parent from a list of
	 * children
	 * 
	 * @param parent
	 *            the parent argument the elements must belong to
	 * @param children
	 *            the list to search
	 * @return the children belonging to the given parent
	 */
	public static List<IDataInfo> extractChildrenBelongingToParent(IDataInfo parent, List<?> children) {
		// Matching is by key, not identity, so a child from a separately loaded tree counts when
		// any of its ancestors carries the parent's key.
		List<IDataInfo> result = new ArrayList<IDataInfo>();
		String pKey = parent.getKey();
		
		for (IDataInfo el : (List<? extends IDataInfo>) children) {
			IDataInfo el1 = el;
			
			// The element itself is tested first, so an element whose own key equals the parent's
			// key is also returned.
			do {
				if (el1.getKey().equals(pKey)) {
					// The original element is added, not the ancestor that matched; the break
					// keeps each element from being added more than once.
					result.add(el);
					break;
				}
				el1 = el1.getTreeParent();
			}
			while (el1 != null);
		}
		
		return result;
	}
	
	/**
	 * Filters all {@link IDataInfo} elements from a collection that are
	 * ancestors of other elements in the collection
	 * 
	 * @param l
	 *            the collection to filter ancestors from
	 * @return the filtered elements
	 */
	public static List<IDataInfo> findLowestNodes(List<? extends IDataInfo> l) {
		// An element is kept only if none of its ancestors is in the list. For example, a study
		// and one of its series in the list yield only the series.
		List<IDataInfo> v = new ArrayList<IDataInfo>();
		for (IDataInfo el : l) {
			IDataInfo di = el;
			
			for (IDataInfo pdi = el.getTreeParent(); pdi != null; pdi = pdi.getTreeParent()) {
				// This uses list containment, so it runs in quadratic time and relies on the
				// elements' equals rather than on their keys.
				if (l.contains(pdi)) {
					di = null;
					break;
				}
			}
			
			if (di != null) {
				v.add(di);
			}
		}
		return v;
	}
	
	/**
	 * Tries to find a {@link IDataInfo} in another collection with the same key
	 * 
	 * @param infos
	 *            collection to search in
	 * @param di
	 *            {@link IDataInfo} to compare with
	 * @return the found IDataInfo or null if nothing was found
	 */
	@SuppressWarnings("unchecked")
	public static <U extends IDataInfo> U findEqual(Collection<? extends IDataInfo> infos, IDataInfo di) {
		if (infos != null) {
			for (IDataInfo info : infos) {
				if (info.equalsKey(di)) {
					return (U) info;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Removes all branches from an {@link IDataInfo} not leading to a specific
	 * element class
	 * 
	 * @param di
	 *            the {@link IDataInfo} to be traversed
	 * @param leafClass
	 *            the element class to search for
	 * @return returns true if this element was removed and false if not
	 */
	public static boolean removeStumps(IDataInfo di, Class<? extends IDataInfo> leafClass) {
		// An element of the leaf class is always kept, along with its whole subtree. Nothing below
		// it is inspected.
		if (leafClass.isInstance(di)) {
			return false;
		}
		
		if (di.hasChildren()) {
			// Removals are collected first and applied after the loop, because removing while
			// iterating children() would modify the list being iterated.
			List<IDataInfo> toRemove = new ArrayList<>();
			for (IDataInfo cdi : di.children()) {
				if (removeStumps(cdi, leafClass)) {
					toRemove.add(cdi);
				}
			}
			
			for (IDataInfo rdi : toRemove) {
				di.removeChild(rdi);
			}
			
			// A non-leaf node survives only if at least one child still leads to the leaf class.
			return di.children().isEmpty();
		}
		// A non-leaf node with no children is a stump, and the caller removes it.
		return true;
	}
	
	/**
	 * Creates a copy of an {@link IDataInfo} tree. If a tree leads to an
	 * element of the given root class {@link IRootInfo} it will not be
	 * included.
	 * 
	 * @param dataInfos
	 *            the elements to copy
	 * @param rootClass
	 *            a {@link IDataInfo} class to root the tree in
	 * @param expand
	 *            if true all elements will be expanded beforehand
	 * @return the copied tree
	 */
	public static IRootInfo cloneDown(Collection<? extends IDataInfo> dataInfos, Class<? extends IDataInfo> rootClass, boolean expand) {
		
		if (expand) {
			// Expansion replaces the input with its object-level descendants, so the copied tree
			// reaches down to instances.
			dataInfos = getLevel(dataInfos, Level.Object);
		}
		
		IRootInfo root = DataInfoFactoryProvider.getInstance().createRootInfo("ROOT");
		// This maps each original node to its copy. Branches that share ancestors then reuse one
		// copied ancestor instead of creating duplicates.
		HashMap<IDataInfo, IDataInfo> clones = new HashMap<IDataInfo, IDataInfo>();
		
		boolean leafLevel;
		IDataInfo cdi;
		IDataInfo ccdi;
		for (IDataInfo di : dataInfos) {
			leafLevel = true;
			cdi = null;
			ccdi = null;
			
			while (di != null) {
				
				// Climbing stops at the first ancestor of rootClass. That ancestor is not copied;
				// the copy of its child is attached directly to the new root.
				if (rootClass.isInstance(di)) {
					// If the starting element is itself of rootClass, ccdi is still null at this
					// point.
					root.addChild(ccdi);
					break;
				}
				
				if (!clones.containsKey(di)) {
					// Only the starting element is deep-copied with its subtree. Ancestors are
					// copied flat and receive only the branches climbed through.
					if (leafLevel) {
						cdi = di.deepCopy(true);
						leafLevel = false;
					}
					else {
						cdi = di.copy(false);
					}
					clones.put(di, cdi);
				}
				
				cdi = clones.get(di);
				// On the first pass ccdi is null, so the deep copy gets a null child added.
				cdi.addChild(ccdi);
				
				di = di.getTreeParent();
				ccdi = cdi;
			}
		}
		
		return root;
	}
	
	/**
	 * Merges two {@link IRootInfo}s together. If a tree leads to an element
	 * that does not exist, it will be added.
	 * 
	 * @param ri1
	 *            first {@link IRootInfo}
	 * @param ri2
	 *            second {@link IRootInfo}
	 * @return the merged {@link IRootInfo}
	 */
	public static IRootInfo mergeRoots(IRootInfo ri1, IRootInfo ri2) {
		if (ri1 == null && ri2 == null) {
			return null;
		}
		else if ((ri1 == null || !ri1.childrenAvailable()) && ri2 != null) {
			return ri2;
		}
		
		if (ri2 != null && ri2.childrenAvailable()) {
			// compare is false at the top level because the two roots are never key-matched; only
			// their children are.
			merge(ri1, ri2, false, new CompareCache());
		}
		
		// ri1 is mutated in place: ri2's unmatched children are re-parented into it via addChild.
		return ri1;
	}
	
	/**
	 * Creates a {@link CompareCache} for improved merge performance
	 * 
	 * @return the {@link CompareCache}
	 */
	public static CompareCache createCompareCache() {
		return new CompareCache();
	}
	
	/**
	 * Compares two {@link IDataInfo}s if they belong to the same tree. If the
	 * datainfos to compare contains no children, does nothing.
	 * 
	 * @param di1
	 *            there to merge into
	 * @param di2
	 *            the tree to be merged into di1
	 * @param compare
	 *            Performs a check if the infos are for the same object. If
	 *            compare is false: all elements within di2 are added to di1
	 *            regardless. For performance reasons this should only be set to
	 *            true, if the infos are actually from the same tree.
	 * @param compareCache
	 *            a compare cache to improve performance
	 */
	private static void merge(IDataInfo di1, IDataInfo di2, boolean compare, CompareCache compareCache) {
		if (compare) {
			// Subtrees whose keys differ are left untouched. The caller only reaches here after
			// findSame has matched them, so this check mainly guards direct calls.
			if (!compareCache.isSame(di1, di2)) {
				return;
			}
			if (di1 instanceof IObjectInfo) {
				// For objects, only the instance info may be taken over from di2; see
				// mergeInstanceInfos.
				mergeInstanceInfos(di1, di2);
			}
		}
		
		// Only children already loaded in di2 are merged, and nothing is fetched for it.
		// di1.children() is still read even if di1's children are not yet available.
		if (di2.childrenAvailable()) {
			
			List<? extends IDataInfo> children1 = di1.children();
			List<? extends IDataInfo> children2 = di2.children();
			IDataInfo child1;
			
			for (IDataInfo child2 : children2) {
				child1 = compareCache.findSame(children1, child2);
				if (child1 != null) {
					merge(child1, child2, true, compareCache);
				}
				else {
					// The child is moved, not copied, and can then belong to both lists until di2
					// is discarded.
					di1.addChild(child2);
				}
			}
			
		}
	}
	
	/**
	 * Recursively sets the {@link IDataInfoSource} of an {@link IDataInfo}
	 * 
	 * @param pdi
	 *            the {@link IDataInfo} to change
	 * @param dis
	 *            the {@link IDataInfoSource} to add
	 */
	public static void setSource(IDataInfo pdi, IDataInfoSource dis) {
		pdi.setSource(dis);
		// Recursion stops at nodes whose children are not loaded, so unloaded subtrees keep their
		// old source.
		if (pdi.childrenAvailable()) {
			for (IDataInfo di : pdi.children()) {
				setSource(di, dis);
			}
		}
	}
	
	/**
	 * Gathers a collection of datainfos on the specified search level
	 * 
	 * @param dataInfos
	 *            the source elements
	 * @param searchLevel
	 *            the level of the new {@link IDataInfo}s
	 * @param callback
	 *            an optional cancellation callback that can be used to cancel
	 *            the operation if the result is not required anymore
	 * 
	 * @return list of found elements on the specified level. The elements can be
	 *         of unknown type
	 */
	public static <U extends IDataInfo> List<U> getLevel(Collection<? extends IDataInfo> dataInfos, Level searchLevel, ICancelationCallback callback) {
		// With a single element this delegates to the single-element variant, which skips the
		// callback and uses a HashSet, so result order is not kept there.
		if (dataInfos.size() == 1) {
			return getLevel(dataInfos.iterator().next(), searchLevel);
		}
		
		// LinkedHashSet removes duplicates when several inputs share a descendant or ancestor, and
		// it keeps the first-found order.
		Set<IDataInfo> results = new LinkedHashSet<>();
		int c;
		for (IDataInfo el : dataInfos) {
			
			if (callback != null && callback.shouldCancel()) {
				break;
			}
			
			c = 1;
			// An element without a level counts as above any level (c = 1), so it is always
			// searched downwards.
			if (el.getHierarchyLevel() != null) {
				// Level order runs from Patient to Object. c > 0 means the requested level lies
				// below the element, so the search goes down.
				c = searchLevel.compareTo(el.getHierarchyLevel());
			}
			
			if (c == 0) {
				results.add(el);
			}
			else if (c > 0) {
				getLevelDown(el, searchLevel, results, callback);
			}
			else {
				getLevelUp(el, searchLevel, results, callback);
			}
		}
		
		return new ArrayList<>((Collection<? extends U>) results);
	}
	
	/**
	 * Distributes or accumulates an {@link IDataInfo} to reach a certain level
	 * 
	 * @param di
	 *            the {@link IDataInfo} to distribute
	 * @param levelClass
	 *            the level to reach with the distribution
	 * @return the {@link IDataInfo} that are of the specified level
	 */
	@SuppressWarnings("unchecked")
	public static <U extends IDataInfo> List<U> getLevel(IDataInfo di, Class<U> levelClass) {
		return (List<U>) getLevel(di, getLevelForClass(levelClass));
	}
	
	/**
	 * Distributes or accumulates an {@link IDataInfo} to reach a certain level
	 * 
	 * @param di
	 *            the {@link IDataInfo} to distribute
	 * @param level
	 *            the level to search for
	 * @return the {@link IDataInfo} that are of the specified level
	 */
	@SuppressWarnings("unchecked")
	public static <U extends IDataInfo> List<U> getLevel(IDataInfo di, Level level) {
		
		// As in the collection variant, a null level is treated as higher than the target.
		int c = 1;
		if (di.getHierarchyLevel() != null) {
			c = level.compareTo(di.getHierarchyLevel());
		}
		
		List<U> result;
		if (c == 0) { // Equal level
			result = new ArrayList<U>(2);
			result.add((U) di);
		}
		else if (c > 0) {
			
			// Duplicates are removed, but order is lost because this is a HashSet.
			Set<IDataInfo> set = new HashSet<IDataInfo>();
			getLevelDown(di, level, set, null);
			result = new ArrayList<U>(set.size());
			result.addAll((Collection<? extends U>) set);
			
		}
		else {
			// Climbs past the element itself. An empty list comes back when no ancestor has the
			// level, including when the chain ends without a root.
			do {
				di = di.getTreeParent();
				if (di == null) {
					return Collections.emptyList();
				}
			}
			while (di.getHierarchyLevel() != level);
			
			result = new ArrayList<U>(2);
			result.add((U) di);
		}
		return result;
	}
	
	/**
	 * Distributes or accumulates a collection of datainfos to reach a certain
	 * level
	 * 
	 * @param dataInfos
	 *            the source elements
	 * @param levelClass
	 *            the level of the new {@link IDataInfo}s
	 * @return list of found elements on the specified level. The elements are
	 *         of type levelClass
	 */
	@SuppressWarnings("unchecked")
	public static <U extends IDataInfo> List<U> getLevel(Collection<?> dataInfos, Class<? extends U> levelClass) {
		
		return (List<U>) getLevel((Collection<? extends IDataInfo>) dataInfos, getLevelForClass(levelClass), null);
	}
	
	/**
	 * Returns the highest member of the {@link IDataInfo}s hierarchy
	 * 
	 * @param data
	 *            to search
	 * @return the highest {@link IDataInfo} in the hierarchy
	 */
	public static IRootInfo getRoot(IDataInfo data) {
		// This throws if the top of the chain is not an IRootInfo, unlike getRoots, which silently
		// skips such chains.
		while (data.getTreeParent() != null) {
			data = data.getTreeParent();
		}
		
		if (data instanceof IRootInfo) {
			return (IRootInfo) data;
		}
		else {
			throw new IllegalArgumentException("No root found");
		}
	}
	
	/**
	 * Merges duplicate {@link IDataInfo}s to one wrapper. Duplicate patients
	 * will be fused to one wrapper.
	 * 
	 * @param data
	 *            to unify
	 * @return the unified info elements
	 */
	public static List<IDataInfo> mergeDuplicates(List<? extends IDataInfo> data) {
		Map<String, IPatientInfo> patients = new HashMap<String, IPatientInfo>();
		
		for (IDataInfo el : data) {
			// Every element must have a patient ancestor; the loop has no null check before
			// getTreeParent.
			while (!(el instanceof IPatientInfo)) {
				el = el.getTreeParent();
			}
			
			// Patients are grouped by key. The first one seen with a key becomes the target, and
			// later ones are folded into it.
			IPatientInfo toMerge = patients.get(el.getKey());
			if (toMerge == null) {
				patients.put(el.getKey(), (IPatientInfo) el);
			}
			else {
				// Identity check: several inputs under the same patient object must not merge that
				// patient into itself.
				if (el != toMerge) {
					mergeData(toMerge, el);
				}
			}
		}
		
		return new ArrayList<IDataInfo>(patients.values());
	}
	
	/**
	 * Merges two datainfos together, assuming they are the same type
	 * 
	 * @param data1
	 *            target
	 * @param data2
	 *            source
	 */
	private static void mergeData(IDataInfo data1, IDataInfo data2) {
		// Merging happens only when both sides have loaded children, so nothing is fetched.
		// Otherwise data2's subtree is dropped from the result.
		if (!(data1.hasChildren() && data1.childrenAvailable() && data2.hasChildren() && data2.childrenAvailable())) {
			return;
		}
		
		// Children are matched by key alone; if keys repeat, the last sibling with a key wins.
		Map<String, IDataInfo> children = new HashMap<>();
		for (IDataInfo el : data1.children()) {
			children.put(el.getKey(), el);
		}
		
		IDataInfo match;
		for (IDataInfo el : data2.children()) {
			match = children.get(el.getKey());
			if (match == el) {
				continue;
			}
			
			if (match == null) {
				// The child is moved into data1, which may change its parent.
				data1.addChild(el);
			}
			else {
				mergeData(match, el);
			}
		}
		
	}
	
	/**
	 * Returns all {@link IRootInfo}s belonging to a collection of
	 * {@link IDataInfo}s
	 * 
	 * @param data
	 *            the collection to reduce to {@link IRootInfo}s
	 * @return the reduced collection
	 */
	public static List<IRootInfo> getRoots(Collection<? extends IDataInfo> data) {
		Set<IRootInfo> roots = new LinkedHashSet<IRootInfo>();
		for (IDataInfo el : data) {
			while (el.getTreeParent() != null) {
				el = el.getTreeParent();
			}
			
			if (el instanceof IRootInfo) {
				roots.add((IRootInfo) el);
			}
		}
		return new ArrayList<IRootInfo>(roots);
	}
	
	/**
	 * Gathers a collection of datainfos on the specified search level
	 * 
	 * @param dataInfos
	 *            the source elements
	 * @param levelClass
	 *            the level of the new {@link IDataInfo}s
	 * @param callback
	 *            an optional cancellation callback that can be used to cancel
	 *            the operation if the result is not required anymore
	 * @return list of found elements on the specified level. The elements are
	 *         of type levelClass
	 */
	public static <U extends IDataInfo> List<U> getLevel(Collection<? extends IDataInfo> dataInfos, Class<U> levelClass, ICancelationCallback callback) {
		return getLevel(dataInfos, getLevelForClass(levelClass), callback);
	}
	
	/**
	 * Gathers a collection of datainfos on the specified search level
	 * 
	 * @param dataInfos
	 *            the source elements
	 * @param searchLevel
	 *            the level of the new {@link IDataInfo}s
	 * @return list of found elements on the specified level. The elements can be
	 *         of unknown type
	 */
	public static <U extends IDataInfo> List<U> getLevel(Collection<? extends IDataInfo> dataInfos, Level searchLevel) {
		return getLevel(dataInfos, searchLevel, null);
	}
	
	/**
	 * Checks whether a study contains all its children
	 * 
	 * @param study
	 *            study
	 * @return true when all children are read
	 */
	private static boolean studyComplete(IStudyInfo study) {
		if (!study.childrenAvailable()) {
			return false;
		}
		
		// Completeness is judged by comparing the series count in the study's attributes with the
		// loaded series list.
		int seriesCount = study.getInt(Tag.NumberOfStudyRelatedSeries);
		return seriesCount == study.children().size();
	}
	
	/**
	 * Utility method to expand an {@link IStudyInfo} completely down to object
	 * level
	 * 
	 * @param study
	 *            the study
	 * @return the expanded study information
	 */
	public static List<IObjectInfo> getObjectLevel(IStudyInfo study) {
		
		// A study whose series are all present but whose first series has no objects loaded is
		// reset. The following retrieval then reloads the whole study down to objects, instead of
		// expanding each series separately.
		if (studyComplete(study) && !study.children().get(0).childrenAvailable()) {
			study.resetChildren();
		}
		
		long t = System.currentTimeMillis();
		List<IObjectInfo> result = getLevel(study, Level.Object);
		LOG.info("Expanding 1 study with {} objects took {}ms", result.size(), System.currentTimeMillis() - t);
		
		return result;
	}
	
	/**
	 * Collects all already available {@link IDataInfo}s of the object level
	 * below the given element
	 * 
	 * @param data
	 *            the source element
	 * @return list of expanded elements
	 */
	public static List<IObjectInfo> getExpandedObjects(IDataInfo data) {
		// Breadth-first walk that never triggers a retrieval. Branches whose children are not
		// loaded simply contribute nothing.
		Queue<IDataInfo> queue = new ArrayDeque<>(64);
		List<IObjectInfo> result = new ArrayList<>();
		
		queue.add(data);
		
		while (!queue.isEmpty()) {
			IDataInfo el = queue.poll();
			if (el.getHierarchyLevel() == Level.Object) {
				// The cast assumes every object-level node is an IObjectInfo.
				result.add((IObjectInfo) el);
			}
			else {
				if (el.childrenAvailable()) {
					queue.addAll(el.children());
				}
			}
		}
		
		return result;
	}
	
	private static Level getLevelForClass(Class<? extends IDataInfo> levelClass) {

		// Order matters when a class implements more than one of these interfaces: Patient is
		// checked first. Any other class maps to Object.
		if (IPatientInfo.class.isAssignableFrom(levelClass)) {
			return Level.Patient;
		}
		else if (IStudyInfo.class.isAssignableFrom(levelClass)) {
			return Level.Study;
		}
		else if (ISeriesInfo.class.isAssignableFrom(levelClass)) {
			return Level.Series;
		}

		return Level.Object;
	}
	
	private static void getLevelUp(IDataInfo data, Level searchLevel, Set<IDataInfo> results, ICancelationCallback callback) {
		// Cancellation yields a partial result; no exception is thrown.
		while (data != null && (callback == null || !callback.shouldCancel())) {
			if (data.getHierarchyLevel() == searchLevel) {
				results.add(data);
				break;
			}
			data = data.getTreeParent();
		}
	}
	
	private static void getLevelDown(IDataInfo data, Level searchLevel, Set<IDataInfo> results, ICancelationCallback callback) {
		if (!data.hasChildren()) {
			return;
		}
		// children(level) may retrieve data. Only the first child's level is checked, assuming all
		// siblings share one level.
		List<IDataInfo> children = data.children(searchLevel);
		
		if (children.size() == 0) {
			return;
		}
		
		// If the returned children are not yet at the target level, the search recurses into each
		// of them.
		if (children.get(0).getHierarchyLevel() != searchLevel) { // Deeper level
			for (IDataInfo el : children) {
				if (callback != null && callback.shouldCancel()) {
					break;
				}
				
				getLevelDown(el, searchLevel, results, callback);
			}
		}
		else {
			results.addAll(children);
		}
	}
	
	/**
	 * Compiles the key out of the patient tags
	 * 
	 * @param ds
	 *            the dataset
	 * @return the generated key
	 */
	public static String compilePatientKey(Attributes ds) {
		return PatientKeyUtils.generatePatientKey(ds);
	}
	
	/**
	 * Callback interface for cancellation requests called inside some long
	 * running methods
	 *
	 */
	public static interface ICancelationCallback {
		
		public boolean shouldCancel();
	}
	
	/**
	 * <p>
	 * Class used to improve Compare performance for {@link IDataInfo}s
	 * </p>
	 */
	public final static class CompareCache {
		
		/**
		 * Returns true if these element are the same, but less rigorous than
		 * {@link #equals(Object)}
		 */
		public final boolean isSame(IDataInfo dataInfo1, IDataInfo dataInfo2) {
			// For patients, CompareUtils.equals is used, presumably tolerating null keys. Other
			// levels call equals on the first key and need a non-null key.
			if (dataInfo1 instanceof IPatientInfo && dataInfo2 instanceof IPatientInfo) {
				
				return CompareUtils.equals(dataInfo1.getKey(), dataInfo2.getKey());
				
			}
			
			return dataInfo1.getKey().equals(dataInfo2.getKey());
		}
		
		/**
		 * Searches in a collection for a DataInfo object that is the same as
		 * dataInfo
		 * 
		 * @param dataInfos
		 *            collection to be searched
		 * @param dataInfo
		 *            element that is searched for
		 * @return returns a DataInfo that is the same as dataInfo
		 * @see CompareCache#isSame(IDataInfo, IDataInfo)
		 */
		public final IDataInfo findSame(List<? extends IDataInfo> dataInfos, IDataInfo dataInfo) {
			// A linear search, so merging n children against m costs n*m key comparisons. The
			// class holds no state.
			for (IDataInfo di : dataInfos) {
				if (isSame(dataInfo, di)) {
					return di;
				}
			}
			
			return null;
		}
	}
	
	private static void mergeInstanceInfos(IDataInfo data1, IDataInfo data2) {
		boolean reversedOrder = false;
		
		IDataInfoSource source1 = data1.getSource();
		IDataInfoSource source2 = data2.getSource();
		
		// Order ids are compared only when both sources are nodes; otherwise the order counts as
		// not reversed.
		if (source1 instanceof IDataInfoNode && source2 instanceof IDataInfoNode) {
			
			int order1 = ((IDataInfoNode) source1).getOrderId();
			int order2 = ((IDataInfoNode) source2).getOrderId();
			// When data1 comes from the source with the higher order id, data2's instance info
			// replaces it.
			reversedOrder = order1 > order2;
			
		}
		
		if (data1 instanceof IObjectInfo && data2 instanceof IObjectInfo) {
			
			IObjectInfo obj1 = (IObjectInfo) data1;
			IObjectInfo obj2 = (IObjectInfo) data2;
			
			if (reversedOrder) {
				obj1.setInstanceInfo(obj2.getInstanceInfo());
			}
			
		}
		
	}
	
	/**
	 * Retrieves all studies for the study manager from the current data
	 * collection
	 * 
	 * @param data
	 *            the data to collect the studies from
	 * @return a map from study key to a weak reference of the study
	 */
	public static Map<String, WeakReference<IDisposable>> forStudyManagment(List<? extends IDataInfo> data) {
		Map<String, WeakReference<IDisposable>> studies = new HashMap<String, WeakReference<IDisposable>>();
		
		List<IStudyInfo> list = getLevel(data, Level.Study);
		for (IStudyInfo el : list) {
			// Weak references let the study manager see studies without keeping them alive. If two
			// studies share a key, the later one wins.
			studies.put(el.getKey(), new WeakReference<IDisposable>(el));
		}
		
		return studies;
	}
	
	/**
	 * Retrieves all SOPInstanceUIDs from the instances under the given
	 * {@link IDataInfo}
	 * 
	 * @param data
	 *            the data to search
	 * @return the uids
	 */
	public static List<String> extractInstanceUIDs(IDataInfo data) {
		List<String> result = new ArrayList<String>();
		
		List<IObjectInfo> list = getLevel(data, Level.Object);
		for (IObjectInfo el : list) {
			result.add(el.getSOPInstanceUID());
		}
		
		return result;
	}
	
	/**
	 * Extracts a key from an {@link IDataInfo}
	 * 
	 * @param data
	 *            datainfos to search
	 * @return the keys
	 */
	public static List<String> extractKeys(List<? extends IDataInfo> data) {
		List<String> result = new ArrayList<String>(data.size());
		
		for (IDataInfo el : data) {
			result.add(el.getKey());
		}
		
		return result;
	}
	
	/**
	 * Retrieves all SOPInstanceUIDs from the instances under the given
	 * {@link IDataInfo}s
	 * 
	 * @param datas
	 *            the data to search
	 * @return the uids
	 */
	public static List<String> extractInstanceUIDs(List<? extends IDataInfo> datas) {
		List<String> result = new ArrayList<String>();
		
		List<IObjectInfo> list = getLevel(datas, Level.Object);
		for (IObjectInfo el : list) {
			result.add(el.getSOPInstanceUID());
		}
		
		return result;
	}
	
	/**
	 * Converts a {@link List} of {@link IDataInfo}s via their attributes to
	 * Dicom
	 * 
	 * @param data
	 *            data to be converted
	 * @return the converted data
	 */
	@SuppressWarnings("boxing")
	public static List<Attributes> toAttributes(List<? extends IDataInfo> data) {
		List<Attributes> result = new ArrayList<Attributes>(data.size());
		
		for (IDataInfo el : data) {
			result.add(el.getAttributes());
		}
		
		return result;
	}
	
	/**
	 * Converts a {@link List} of {@link IDataInfo}s via their attributes to
	 * Dicom. The attributes will be merged with their parents.
	 * 
	 * @param data
	 *            data to be converted
	 * @return the converted data
	 */
	@SuppressWarnings("boxing")
	public static List<Attributes> toAttributesMerged(Collection<? extends IDataInfo> data) {
		List<Attributes> result = new ArrayList<Attributes>(data.size());
		
		for (IDataInfo el : data) {
			result.add(el.getDicomObjectMerged());
		}
		
		return result;
	}
	
	/**
	 * Extracts the most important information for AuditLog from
	 * {@link IDataInfo} nodes.
	 * 
	 * @param data
	 *            IDataInfo nodes
	 * @return extracted information
	 */
	public static List<Attributes> forAuditing(List<? extends IDataInfo> data) {
		List<IStudyInfo> studies = getLevel(data, Level.Study);
		List<Attributes> dcms = new ArrayList<Attributes>();
		
		for (IStudyInfo el : studies) {
			Attributes ob = new Attributes();
			
			// The study's tree parent is assumed to be the patient, and it must not be null.
			Attributes attributes = el.getTreeParent().getAttributes();
			ob.setString(Tag.PatientID, VR.LO, attributes.getString(Tag.PatientID, null));
			
			// Only the patient ID is written unconditionally, possibly as null; issuer and name
			// are added only when present.
			if (attributes.getString(Tag.IssuerOfPatientID, null) != null) {
				ob.setString(Tag.IssuerOfPatientID, VR.LO, attributes.getString(Tag.IssuerOfPatientID, null));
			}
			
			if (attributes.getString(Tag.PatientName, null) != null) {
				ob.setString(Tag.PatientName, VR.PN, attributes.getString(Tag.PatientName, null));
			}
			
			ob.setString(Tag.StudyInstanceUID, VR.UI, el.getStudyUID());
			
			if (el.getAttributes().containsValue(Tag.AccessionNumber)) {
				ob.setString(Tag.AccessionNumber, VR.SH, el.getAttributes().getString(Tag.AccessionNumber, null));
			}
			
			dcms.add(ob);
		}
		
		return dcms;
	}
	
	/**
	 * Extracts the most important information for AuditLog on instance level
	 * from {@link IDataInfo} nodes.
	 * 
	 * @param data
	 *            IDataInfo nodes
	 * @return extracted information
	 */
	public static List<Attributes> forInstanceLevelAuditing(List<? extends IDataInfo> data) {
		List<IObjectInfo> instances = getLevel(data, Level.Object);
		List<Attributes> result = new ArrayList<Attributes>(instances.size());
		
		for (IObjectInfo instance : instances) {
			Attributes instanceReference = createInstanceReference(instance);
			result.add(instanceReference);
		}
		
		return result;
	}
	
	private static Attributes createInstanceReference(IObjectInfo instance) {
		Attributes instanceReference = new Attributes();
		
		IPatientInfo patient = null;
		IStudyInfo study = null;
		
		ISeriesInfo series = instance.getSeries();
		if (series != null) {
			study = series.getStudy();
			
			if (study != null) {
				patient = study.getPatient();
			}
		}
		
		if (patient != null) {
			Attributes patientAttributes = patient.getAttributes();
			
			instanceReference.setString(Tag.PatientID, VR.LO, patientAttributes.getString(Tag.PatientID, null));
			
			if (patientAttributes.getString(Tag.IssuerOfPatientID, null) != null) {
				instanceReference.setString(Tag.IssuerOfPatientID, VR.LO, patientAttributes.getString(Tag.IssuerOfPatientID, null));
			}
			
			if (patientAttributes.getString(Tag.PatientName, null) != null) {
				instanceReference.setString(Tag.PatientName, VR.PN, patientAttributes.getString(Tag.PatientName, null));
			}
		}
		else {
			// Without a patient node, the patient ID falls back to the instance's own attributes,
			// defaulting to an empty string.
			instanceReference.setString(Tag.PatientID, VR.LO, instance.getAttributes().getString(Tag.PatientID, ""));
		}
		
		if (study != null) {
			Attributes studyAttributes = study.getAttributes();
			instanceReference.setString(Tag.StudyInstanceUID, VR.UI, study.getStudyUID());
			if (studyAttributes.containsValue(Tag.AccessionNumber)) {
				instanceReference.setString(Tag.AccessionNumber, VR.SH, studyAttributes.getString(Tag.AccessionNumber, null));
			}
		}
		else {
			instanceReference.setString(Tag.StudyInstanceUID, VR.UI, instance.getAttributes().getString(Tag.StudyInstanceUID));
		}
		
		instanceReference.setString(Tag.SeriesInstanceUID, VR.UI, instance.getSeriesUID());
		instanceReference.setString(Tag.SOPInstanceUID, VR.UI, instance.getSOPInstanceUID());
		instanceReference.setString(Tag.SOPClassUID, VR.UI, instance.getSOPClassUID());
		
		return instanceReference;
	}
	
	public static <T extends IDataInfo> List<T> cloneData(List<? extends IDataInfo> data) {
		return cloneData(data, false);
	}
	
	/**
	 * Clones data of a tree structure and recreates parent-child relations
	 */
	@SuppressWarnings("unchecked")
	public static <T extends IDataInfo> List<T> cloneData(List<? extends IDataInfo> data, boolean copyMetadata) {
		
		List<IDataInfo> nData = new ArrayList<IDataInfo>(data.size());
		// The key is the level's DICOM name plus the node key. Nodes of different levels that
		// share a key are therefore kept apart, and parents are cloned only once.
		Map<String, IDataInfo> map = new HashMap<String, IDataInfo>(data.size() * 2);
		
		IDataInfo nElement;
		for (IDataInfo el : data) {
			nElement = el.deepCopy(copyMetadata);
			
			// When metadata is not copied, the patient clone gets its own Attributes copy, so
			// later merges into it do not change the original's attributes.
			if (!copyMetadata && nElement.getHierarchyLevel() == Level.Patient) {
				nElement.setAttributes(new Attributes(nElement.getAttributes()));
			}
			
			nData.add(nElement);
			map.put(getLevel(el) + el.getKey(), nElement);
			cloneUp(el, nElement, map);
		}
		// The map only holds the clones made during this call; clearing it simply drops the
		// references.
		map.clear();
		
		return (List<T>) nData;
	}
	
	private static String getLevel(IDataInfo element) {
		Level level = element.getHierarchyLevel();
		if (level == null) {
			return "";
		}
		return level.dicom();
	}
	
	private static void cloneUp(IDataInfo element, IDataInfo nElement, Map<String, IDataInfo> map) {
		
		IDataInfo parent = null;
		
		if (element.getTreeParent() == null) {
			return;
		}
		
		IDataInfo oldParent = element.getTreeParent();
		parent = map.get(getLevel(oldParent) + oldParent.getKey());
		
		if (parent == null) {
			// Patients are copied with merge=true, which differs from other levels, so that clones
			// of the same patient can be combined.
			if (oldParent.getHierarchyLevel() == Level.Patient) { // MERGE
																	// PATIENTS
				parent = oldParent.copy(true);
			}
			else {
				parent = oldParent.copy(false);
			}
			map.put(getLevel(oldParent) + oldParent.getKey(), parent);
			cloneUp(oldParent, parent, map);
		}
		// nElement is attached to the cloned parent, whether that parent was just created or
		// already existed.
		parent.addChild(nElement);
	}
	
	/**
	 * Clones the data elements and recreates their parent structure. Elements
	 * whose source has a retriever are copied without their sub elements.
	 * 
	 * @param <T>
	 *            {@link IDataInfo} type
	 * @param data
	 *            list of elements to clone
	 * @return cloned list of elements
	 */
	public static <T extends IDataInfo> List<T> cloneAndCutBelow(Collection<T> data) {
		
		List<T> result = new ArrayList<T>();
		
		// Here, unlike cloneData, only ancestors go into the map, so two input elements with the
		// same key are both cloned.
		Map<String, IDataInfo> map = new HashMap<String, IDataInfo>();
		
		T nEl = null;
		for (T el : data) {
			
			// Elements without a retriever are deep-copied, since their children cannot be fetched
			// again. Elements with a retriever are copied flat and reload their children later.
			if (el.getSource().getRetriever() == null) {
				nEl = (T) el.deepCopy(false);
			}
			else {
				nEl = (T) el.copy(false);
			}
			
			result.add(nEl);
			cloneUp(el, nEl, map);
		}
		
		return result;
	}
	
	/**
	 * Clones studies without their series and recreates their parent structure.
	 * 
	 * @param studies
	 *            the studies to clone
	 * @return the cloned studies
	 */
	public static List<IStudyInfo> cloneAndCutBelowStudies(Collection<? extends IStudyInfo> studies) {
		
		List<IStudyInfo> result = new ArrayList<IStudyInfo>(studies.size());
		Map<String, IDataInfo> map = new HashMap<String, IDataInfo>();
		
		for (IStudyInfo el : studies) {
			IStudyInfo nEl = (IStudyInfo) el.copy(false);
			result.add(nEl);
			cloneUp(el, nEl, map);
		}
		
		return result;
	}
	
	public static void updateModalitiesInStudy(IStudyInfo study, String modality) {
		Attributes studyAttributes = study.getAttributes();
		String[] dcmModalitiesInStudy = studyAttributes.getStrings(Tag.ModalitiesInStudy);
		// The first modality creates the tag. Later ones are appended only if not already present,
		// so the values stay free of duplicates and keep their insertion order.
		if (dcmModalitiesInStudy == null) {
			studyAttributes.setString(Tag.ModalitiesInStudy, VR.CS, modality);
		}
		else if (!ArrayUtils.contains(dcmModalitiesInStudy, modality)) {
			// Example: {"CT"} plus "MR" becomes {"CT","MR"}.
			dcmModalitiesInStudy = Arrays.copyOf(dcmModalitiesInStudy, dcmModalitiesInStudy.length + 1);
			dcmModalitiesInStudy[dcmModalitiesInStudy.length - 1] = modality;
			studyAttributes.setString(Tag.ModalitiesInStudy, VR.CS, dcmModalitiesInStudy);
		}
	}
	
}
