package com.renvorio.pacs.config.provider.internal;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationCacheVisitor;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.logging.ALogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Generic tree structure holding and providing access to the configuration<br>
 * we maintain a dirty flag <br>
 * 
 * The configuration is kept internally in a tree structure which is recursive
 * (even lists)<br>
 * <br>
 * 
 * this class and its subclasses delegate the actual scope to the leafs<br>
 * passing down the values using recursive calls of getValue and set Value<br>
 * <br>
 * splitting the path of e.G. Menu.#0.Title<br>
 * into iterators with each element: [menu] [#0] [Title]<br>
 * <br>
 * The iterator always points to the scope to access.<br>
 * Example: 1st Level: Iterator contains [menu] [#0] [Title]<br>
 * 2nd Level: Iterator contains [#0][Title]<br>
 * 3rd Level: Iterator contains [Title]<br>
 */
public abstract class ConfigNode implements IConfigurationCache
{
	/**
	 * Failures in removeNode and initValue are logged here rather than passed to the caller.
	 */
	private static final ALogger logger = ALogger.getLogger(ConfigNode.class);

	public static final char LIST_MARKER = '#';
	public static final char PATH_SEPARATOR = '.';

	protected boolean dirty;

	/**
	 * Static, so registrations are shared by every node in the process, keyed by the dotted full
	 * path.
	 */
	private static Map<String, byte[]> lookupSequences = new HashMap<String, byte[]>();

	/**
	 * returns the value of the scope addressed by the path iterator<br>
	 * example 1st Level: Iterator contains [menu] [#0] [Title]<br>
	 */
	protected abstract Object getValue(Iterator<String> path);
	
	protected abstract String getRole(Iterator<String> path);
	
	protected abstract Map<String, String> getLocalizedValues(Iterator<String> path);

	protected abstract Map<ConfigLevel, Object> getMap(Iterator<String> path);

	/**
	 * wraps the IConfigurationCache as IConfigurationProvider for customer
	 * access<br>
	 * 
	 * @param root
	 *            the configuration
	 * @param prefix
	 *            the config path
	 * @return the IConfigurationProvider as a wrapper around the resolved
	 *         node
	 */
	public abstract IConfigurationProvider getNode(ConfigTree root, String prefix, Iterator<String> path);

	public abstract IConfigurationList getList(ConfigTree root, String prefix, Iterator<String> path);

	/**
	 * returns an actual node<br>
	 * drilling down to the node in path<br>
	 * and returns the node, not any caching wrapper
	 */
	abstract ConfigNode getNode(Iterator<String> path);

	/**
	 * drills down the tree and creates a list - finally
	 */
	public abstract IConfigurationList createList(ConfigTree root, String prefix, Iterator<String> path, String name);

	public abstract ValueModificationReturn setValue(String[] path, int pathLevel, String fullPath, ConfigType type,
			Object value, String role) throws MissingLookupSequence;

	public abstract ValueModificationReturn removeValue(Iterator<String> path);

	/**
	 * Exceptions, including list access errors, are logged and swallowed; the caller cannot tell
	 * whether removal happened.
	 */
	public void removeNode(String[] path)
	{
		try
		{
			removeNode(Arrays.asList(path).iterator());
		}
		catch (Exception e)
		{
			logger.error("Failed to remove config node:" + composePath(path), e);
		}
	}

	abstract void removeNode(Iterator<String> path);

	protected abstract void initValue(ConfigLevel actualLevel, String[] path, int pathLevel, ConfigType type, String value, String role);


	/**
	 * returns the lookup sequence registered for the path<br>
	 * if there is none, the path is shortened at its last separator or list
	 * marker until a registered sequence is found<br>
	 * returns null if no ancestor has one
	 */
	protected static byte[] getLookupSequence(String[] path)
	{
		String fullPath = composePath(path);
		// Example: for Menu.#0.Title the keys tried are Menu.#0.Title, Menu.#0, Menu., then Menu;
		// the first hit wins.
		do
		{
			byte[] lookup = lookupSequences.get(fullPath);
			if (lookup != null)
				return lookup;
			int lastDot = fullPath.lastIndexOf(PATH_SEPARATOR);
			int lastHash = fullPath.lastIndexOf(LIST_MARKER);
			// Cuts at whichever of '.' or '#' appears last, so list markers also count as
			// boundaries.
			int cut = Math.max(lastDot, lastHash);
			if (cut < 0)
				return null;
			fullPath = fullPath.substring(0, cut);
		}
		while (true);
	}

	public void putLookupSequence(byte[] lookupSequence, String path)
	{
		lookupSequences.put(path, lookupSequence);
	}

	private static String composePath(String[] path)
	{
		StringBuilder buf = new StringBuilder();
		// Joins the elements with '.'; an empty array makes path.length - 1 negative and throws.
		for (int i = 0; i < path.length - 1; i++)
		{
			buf.append(path[i]).append(PATH_SEPARATOR);
		}
		buf.append(path[path.length - 1]);
		return buf.toString();
	}

	public void initValue(ConfigLevel level, String[] path, ConfigType type, String value, String role)
	{
		try
		{
			// Starts the recursive descent at path level 0; each node advances pathLevel as it
			// passes the path on.
			initValue(level, path, 0, type, value, role);
		}
		catch (Exception e)
		{
			logger.error("failed to initialize config value:" + composePath(path), e);
		}
	}

	public void scanCache(IConfigurationCacheVisitor visitor, boolean dirtyOnly, boolean clearDirty)
	{
		// The root scan starts with an empty prefix that child nodes extend.
		internalScanCache("", visitor, dirtyOnly, clearDirty);
	}

	/**
	 * internal use as we need parameters
	 * 
	 * @param visitor
	 * @param dirtyOnly
	 * @param clearDirty
	 */
	protected abstract void internalScanCache(String path, IConfigurationCacheVisitor visitor, boolean dirtyOnly,
			boolean clearDirty);
}
