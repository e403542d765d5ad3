package com.renvorio.pacs.data.shared.lw;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.instanceinfo.IAvailabilityProvider;
import com.renvorio.pacs.thirdparty.dcm4che3.IAttributesExtensions;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * <p>
 * This interface represents an element in a hierarchy tree containing patient
 * data. The {@link #getTreeParent()} and {@link #children()} should be used to
 * get the hierarchy. The hierarchy can represent one or more patients. Use the
 * {@link DataInfoUtilities} to query this or another {@link IDataInfo}
 * hierarchy for specific datainfo. To identify the elements, the key obtained
 * with {@link #getKey()} should be used.
 * </p>
 */
public interface IDataInfo
		extends IAttributesExtensions, IAvailabilityProvider {
	
	/**
	 * A key that should be used to identify this element.
	 * 
	 * @return the key
	 */
	public String getKey();
	
	/**
	 * Gets the corresponding {@link Level}.
	 * 
	 * @return the hierarchy level
	 */

	public Level getHierarchyLevel();
	
	/**
	 * The parent element in the hierarchy.
	 * 
	 * @return the parent
	 */

	public IDataInfo getTreeParent();
	
	/**
	 * Sets the treeparent field
	 * 
	 * @param datainfo
	 *            the parent
	 */

	public void setTreeParent(IDataInfo datainfo);
	
	/**
	 * The {@link IDataInfoSource} is the source of the data of this
	 * {@link IDataInfo}.
	 * 
	 * @return the source
	 */

	public IDataInfoSource getSource();
	
	/**
	 * Sets the {@link IDataInfoSource}.
	 * 
	 * @param source
	 *            the source
	 */

	public void setSource(IDataInfoSource source);
	
	/**
	 * Expands this element down to the Object level by requesting the children
	 * of that level.
	 */
	public default void retrieveToObjectLevel() {
		// Requesting the object-level children expands the subtree as a side effect; the returned
		// list is ignored.
		this.children(Level.Object);
	}
	
	/**
	 * This method gets all children without fetching the data. It might be
	 * necessary to check if the element {@link #childrenAvailable()} before
	 * using this to access the children. Alternatively the
	 * {@link #children(Level)} method can be used to get the children of a
	 * certain level.
	 * 
	 * @return the list of children
	 */

	public List<? extends IDataInfo> children();
	
	/**
	 * This method returns all children of the requested level.
	 * 
	 * @param level
	 *            The required hierarchy level for all children
	 * @return The children
	 */

	public List<IDataInfo> children(Level level);
	
	/**
	 * Adds a child to the element
	 * 
	 * @param child
	 *            the child to add
	 * @return <code>true</code> if add succeeded
	 */

	public boolean addChild(IDataInfo child);
	
	/**
	 * Removes a child from the members.
	 * 
	 * @param child
	 *            child to remove
	 */

	public void removeChild(IDataInfo child);
	
	/**
	 * Resets the state of children leading to a new retrieval.
	 */
	public void resetChildren();

	/**
	 * Adds a collection of children to this Datainfo.
	 * 
	 * @param children
	 *            the children that will be added
	 */
	public void addChildren(Collection<? extends IDataInfo> children);
	

	/**
	 * Indicates if this DataInfo has or may get children.
	 * 
	 * @return <code>true</code> if children exist or may be available from a
	 *         source
	 */
	public boolean hasChildren();
	
	/**
	 * Gets if the children are available (or when there are none)
	 * 
	 * @return <code>true</code> when there are no children to query
	 */

	public boolean childrenAvailable();
	
	/**
	 * Creates a deep copy of this object, its children and its dicom info
	 * objects.
	 * 
	 * @param merge
	 *            Specifies if the DicomObject should be merged
	 */

	public IDataInfo deepCopy(boolean merge);
	
	/**
	 * Creates a copy of this {@link IDataInfo}.
	 * 
	 * @param merge
	 *            decides what part of the DicomObject will be copied
	 * 
	 * @return the generated copy
	 */
	public IDataInfo copy(boolean merge);
	
	/**
	 * Will return the merged DICOM data of an {@link IDataInfo}, which contains
	 * the information of the upper levels as well.
	 * 
	 * @return the merged attributes
	 */

	public Attributes getDicomObjectMerged();
	
	/**
	 * Returns true if the two elements refer to the same data by their keys
	 * 
	 * @param di
	 *            the element to compare with
	 * @return true if equal
	 */

	public boolean equalsKey(IDataInfo di);


	/**
	 * Gets the value inside the attributes as a date object
	 * 
	 * @param tag
	 *            the tag to resolve
	 * @return the found date
	 */

	public Date getDate(int tag);
	
	/**
	 * Gets the value inside the attributes as a string
	 * 
	 * @param tag
	 *            the tag to resolve
	 * @return the found string
	 */

	public String getString(int tag);

	/**
	 * Gets the value inside the attributes a as an int
	 * 
	 * @param tag
	 *            the tag to resolve
	 * @return the found int
	 */

	public int getInt(int tag);
	
	
	/**
	 * Returns true if the attributes contain a value for the given tag.
	 * 
	 * @param tag
	 *            the tag to resolve
	 * @return true if the tag has a value
	 */
	
	boolean containsValue(int tag);

}
