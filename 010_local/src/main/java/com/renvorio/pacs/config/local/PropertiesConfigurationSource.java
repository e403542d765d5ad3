/*
 * Loads and saves layered configuration stored as text lines of the form key:level:type=value,
 * with one file per ConfigLevel. Outside the running platform it fills the cache on the first
 * requestKey. Each file is read from configBase plus base, or from the classpath resource at base
 * if that file is missing. notifyPluginNotCached clears that state, so the next requestKey loads
 * everything again. storeConfig and valueModified write the cache back through temporary .tmp
 * files that then replace the .properties files. Inside the running platform the base path is
 * computed, but nothing is read or written.
 */
package com.renvorio.pacs.config.local;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationCacheVisitor;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.ComputerName;
import com.renvorio.pacs.tools.UnicodeReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;

public class PropertiesConfigurationSource implements IConfigurationSource
{
	/**
	 * Writes each cache entry as "key:level:type=value" to the writer of the entry's level; a level with
	 * no writer in the map throws a NullPointerException from this method.
	 */
	static class CacheVisitor implements IConfigurationCacheVisitor
	{
		Map<ConfigLevel, BufferedWriter> files;

		public CacheVisitor(Map<ConfigLevel, BufferedWriter> fmap)
		{
			this.files = fmap;
		}

		public void visitEntry(ConfigLevel level, long bundleId, String key, ConfigType type, Object value)
		{
			try
			{
				String line = key + ":" + level + ":" + type + "=" + value.toString() + "\n";

				files.get(level).write(line);
			}
			catch (IOException e)
			{
				log.error("IO exception", e);
			}

		}

	}

	/**
	 * Set once the cache has been filled and guarded by mutex; notifyPluginNotCached resets it to
	 * force a reload.
	 */
	private boolean initialized = false;

	private Object mutex = new Object();

	public static final String DEFAULT_ROLE_NAME = "Default";

	private static ALogger log = ALogger.getLogger(PropertiesConfigurationSource.class);

	/**
	 * Directory of the level files. Inside the platform it is an absolute file-system path ending
	 * in a separator; otherwise it is /resources/pacs/, which serves as a resource path and is
	 * also appended to configBase.
	 */
	private String base;

	private IConfigurationCache myCache;

	/**
	 * True only outside the running platform; it gates reading in initCache and writing in
	 * storeConfig and valueModified.
	 */
	private boolean asResource;

	/**
	 * File-system prefix put before base; when minicore.configarea is unset it stays empty, so the
	 * files are looked for at /resources/pacs/ itself.
	 */
	private String configBase = "";

	public PropertiesConfigurationSource()
	{
		if (Platform.isRunning())
		{

			Location configLoc = Platform.getConfigurationLocation();

			try
			{
				// Resolves pacs/ against the configuration location URL, so a location of
				// file:/opt/app/configuration/ gives /opt/app/configuration/pacs/ plus a
				// separator; on an exception base stays null.
				base = new File((new URL(configLoc.getURL(), "pacs/")).getPath()).getAbsolutePath()
						+ File.separatorChar;
				asResource = false;
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			configBase = System.getProperty("minicore.configarea");
			if (configBase == null)
			{
				configBase = "";
			}
			base = "/resources/pacs/";
			asResource = true;
		}
	}

	private void initCache(IConfigurationCache cache)
	{
		myCache = cache;
		if (asResource)
		{
			readLocalConfig(cache);

		}
	}

	/**
	 * Loads the cache only once, checking the flag again under mutex so that concurrent callers
	 * load it a single time. Returns true just for the call that did the loading. The key, plugin
	 * and role are unused because all files are loaded at once.
	 */
	public boolean requestKey(IConfigurationCache cache, String key, String pluginName, String role)
	{
		if (!initialized)
		{
			synchronized (mutex)
			{
				if (initialized)
				{
					return false;
				}
				long t = System.currentTimeMillis();
				initCache(cache);

				initialized = true;
				log.info("Config Init:" + (System.currentTimeMillis() - t));
				return true;
			}

		}
		return false;
	}

	/**
	 * Any modification rewrites every writable level file; the method always reports false.
	 */
	public boolean valueModified(String key, ConfigLevel level, String role, Object value, ConfigType type)
	{
		if (!asResource)
		{
			return false;
		}

		synchronized (this)
		{
			storeConfig();
		}
		return false;
	}

	@Override
	public void storeConfig()
	{
		try
		{
			if (!asResource)
			{
				return;
			}
		}
		catch (Exception e1)
		{
			return;
		}

		// One writer per writable level; Manufacturer gets none, so Manufacturer.properties is not
		// rewritten here.
		Map<ConfigLevel, BufferedWriter> files = new EnumMap<ConfigLevel, BufferedWriter>(ConfigLevel.class);
		try
		{
			// The local variable shadows the field and matches the place loadLocalConfig checks
			// first, so /data/cfg plus /resources/pacs/ gives /data/cfg/resources/pacs/.
			String base = configBase + this.base;
			// Both names depend on files that already exist, so a machine or user without its own
			// file writes to Local or User instead.
			String localName = getLocalName();
			String userName = getUserName();

			files.put(ConfigLevel.Enterprise, new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(
					ensurePath(new File(base, "Enterprise.tmp"))), StandardCharsets.UTF_8)));
			files.put(ConfigLevel.Site, new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(ensurePath(new File(base,
					"Site.tmp"))), StandardCharsets.UTF_8)));
			files.put(ConfigLevel.Department, new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(ensurePath(new File(
					base, "Department.tmp"))), StandardCharsets.UTF_8)));
			files.put(ConfigLevel.Role, new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(ensurePath(new File(base,
					"Role.tmp"))), StandardCharsets.UTF_8)));
			files.put(ConfigLevel.Workstation, new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(ensurePath(new File(
					base, "Workstation.tmp"))), StandardCharsets.UTF_8)));
			files.put(ConfigLevel.Local, new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(ensurePath(new File(base,
					localName + ".tmp"))), StandardCharsets.UTF_8)));
			files.put(ConfigLevel.User, new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(ensurePath(new File(base,
					userName + ".tmp"))), StandardCharsets.UTF_8)));
			myCache.scanCache(new CacheVisitor(files), false, true);
			// Closing flushes the writers, and this has to happen before the renames below so the
			// .properties files receive the full content.
			for (Iterator<BufferedWriter> it = files.values().iterator(); it.hasNext();)
			{
				it.next().close();
			}
			// The old file is deleted before each rename, since File.renameTo can fail when the
			// target exists.
			new File(base, "Enterprise.properties").delete();
			new File(base, "Enterprise.tmp").renameTo(new File(base, "Enterprise.properties"));
			new File(base, "Site.properties").delete();
			new File(base, "Site.tmp").renameTo(new File(base, "Site.properties"));
			new File(base, "Department.properties").delete();
			new File(base, "Department.tmp").renameTo(new File(base, "Department.properties"));
			new File(base, "Role.properties").delete();
			new File(base, "Role.tmp").renameTo(new File(base, "Role.properties"));
			new File(base, "Workstation.properties").delete();
			new File(base, "Workstation.tmp").renameTo(new File(base, "Workstation.properties"));
			new File(base, localName + ".properties").delete();
			new File(base, localName + ".tmp").renameTo(new File(base, localName + ".properties"));
			new File(base, userName + ".properties").delete();
			new File(base, userName + ".tmp").renameTo(new File(base, userName + ".properties"));
		}
		catch (Exception e)
		{
			log.error("Error", e);
		}
	}

	/**
	 * Creates any missing parent directories so that Files.newOutputStream can open the file.
	 */
	private Path ensurePath(File file)
	{
		file = file.getAbsoluteFile();
		file.getParentFile().mkdirs();
		return file.toPath();
	}

	/**
	 * Joins level names with dots, so {Site, User} gives Site.User and an empty array gives an
	 * empty string.
	 */
	public String concatOrder(ConfigLevel[] order)
	{
		StringBuilder sb = new StringBuilder(150);
		for (int i = 0; i < order.length; i++)
		{
			sb.append(order[i].name());
			if (i < order.length - 1)
			{
				sb.append('.');
			}
		}
		return sb.toString();
	}

	/**
	 * Uses the system user name only when that user's .properties file already exists on disk;
	 * otherwise, or if the check throws, it falls back to User.
	 */
	private String getUserName()
	{
		String userName = System.getProperty("user.name");
		try
		{
			File ini = new File(configBase + base, userName + ".properties");
			if (!ini.exists())
			{
				return "User";
			}
			return userName;
		}
		catch (Exception e)
		{
			return "User";
		}
	}

	/**
	 * Applies the same rule to the machine: the computer id when its file exists on disk, else
	 * Local; classpath resources are not consulted.
	 */
	private String getLocalName()
	{
		String localName = ComputerName.getComputerId();
		File ini = new File(configBase + base, localName + ".properties");
		if (ini.exists())
		{
			return localName;
		}
		else
		{
			return "Local";
		}
	}

	/**
	 * Loads levels in fixed order from Manufacturer to User and stops at the first level whose
	 * source is missing or fails, leaving later levels unloaded; initCache ignores the result.
	 */
	private boolean readLocalConfig(IConfigurationCache cache)
	{
		try
		{

			if (!loadLocalConfig(base + "Manufacturer.properties", ConfigLevel.Manufacturer, cache))
			{
				return false;
			}

			if (!loadLocalConfig(base + "Enterprise.properties", ConfigLevel.Enterprise, cache))
			{
				return false;
			}

			if (!loadLocalConfig(base + "Site.properties", ConfigLevel.Site, cache))
			{
				return false;
			}

			if (!loadLocalConfig(base + "Department.properties", ConfigLevel.Department, cache))
			{
				return false;
			}

			if (!loadLocalConfig(base + "Role.properties", ConfigLevel.Role, cache))
			{
				return false;
			}

			if (!loadLocalConfig(base + "Workstation.properties", ConfigLevel.Workstation, cache))
			{
				return false;
			}
			// Tries the machine-specific file first, then Local.properties; when getLocalName
			// already returned Local, the same file is tried twice.
			if (!loadLocalConfig(base + getLocalName() + ".properties", ConfigLevel.Local, cache))
			{
				if (!loadLocalConfig(base + "Local.properties", ConfigLevel.Local, cache))
				{
					return false;
				}
			}
			if (!loadLocalConfig(base + getUserName() + ".properties", ConfigLevel.User, cache))
			{
				if (!loadLocalConfig(base + "User.properties", ConfigLevel.User, cache))
				{
					return false;
				}
			}
		}
		catch (Exception e)
		{

			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Reads configBase plus path when that file exists, else the classpath resource at path
	 * without configBase. Returns false when neither exists or on any exception, including a
	 * malformed line; entries read before that line stay in the cache.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "OS_OPEN_STREAM", justification = "stream will close")
	private boolean loadLocalConfig(String path, ConfigLevel level, IConfigurationCache cache)
	{
		BufferedReader in = null;
		InputStream is = null;
		try
		{
			File f = new File(configBase + path);
			if (f.exists())
			{
				is = Files.newInputStream(f.toPath());
			}
			else
			{
				is = PropertiesConfigurationSource.class.getResourceAsStream(path);
			}
			if (is == null)
			{
				return false;
			}

			String line;
			in = new BufferedReader(new UnicodeReader(is, "UTF-8"));
			while ((line = in.readLine()) != null)
			{

				// Blank lines are skipped; any other line must parse, or the rest of the file is
				// abandoned.
				if (StringUtils.isNotBlank(line))
				{
					initEntry(cache, level, line);
				}
			}
		}
		catch (Exception ignore)
		{
			return false;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
				}
			}

			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return true;
	}

	/**
	 * Parses key:level:type=value, ignoring the level text and using the file's level and the
	 * Default role. The value is everything after the first '=', so it may contain '=' but the key
	 * may not. For example, a.b:Site:T=x=1, with T a ConfigType name, gives tokens [a, b], type T
	 * and value x=1. A line without ':' or '=' throws.
	 */
	private void initEntry(IConfigurationCache cache, ConfigLevel level, String line)
	{
		int typeSeparator = line.indexOf(':');
		int levelSeparator = line.indexOf(':', typeSeparator + 1);
		int valueSeparator = line.indexOf('=');
		String path = line.substring(0, typeSeparator);
		String typeS = line.substring(levelSeparator + 1, valueSeparator);
		ConfigType type = ConfigType.valueOf(typeS);
		String value = line.substring(valueSeparator + 1);
		String[] tokens = path.split("\\.");
		cache.initValue(level, tokens, type, value, DEFAULT_ROLE_NAME);
	}

	public boolean isSupportingRoles()
	{
		return false;
	}

	/**
	 * Clears the loaded flag so the next requestKey reloads all files into the cache; the
	 * arguments are unused.
	 */
	public void notifyPluginNotCached(String prefix, List<String> pluginName, String role)
	{
		synchronized (mutex)
		{
			initialized = false;
		}
	}

	/**
	 * Key updates are not handled by this configuration source; always returns false.
	 */
	public boolean requestKeyUpdate(IConfigurationCache cache, String key, List<String> pluginName,
			String role, boolean toDelete)
	{
		return false;
	}

	public void notifyPluginNotCached(String prefix, String pluginName, String role)
	{
		notifyPluginNotCached(prefix, Collections.singletonList(pluginName), role);
	}

	public ConfigSourcePriority getPriority()
	{
		return ConfigSourcePriority.Medium;
	}

	@Override
	public void storeForRole(String role)
	{
	}
}
