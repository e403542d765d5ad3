/*
 * Holds the memory-cache settings read from the workstation configuration node and derives heap
 * thresholds in bytes from them. Settings come from the workstation node or, when enabled and
 * present, its workstation group child, and many keys fall back to the workstation node when
 * missing on the shared one. The constructor picks the shared node, reads the cache directory,
 * reads the other settings and then computes thresholds. Later configuration changes rerun every
 * step except the directory reading. The free-memory checks compare getFreeMem against the
 * computed thresholds.
 */
package com.renvorio.pacs.memcache;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.memcache.internal.MemoryManagementLink;
import com.renvorio.pacs.tools.StringTools;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * This class contains all user definable parameters concerning the cache functionality.
 * <p>
 * Changes are reconfigured automatically.
 *
 */
public class CacheParameters implements IConfigurationChangeListener {

    private static final IConfigurationProvider config = ConfigurationProviderFactory.getConfig();

    private static final String IMPAXEE_CACHE_DIR = "Cache";
    public static final String AGILITY_CACHE_SUBDIR = "unversioned";

    private static final String WORKSTATION_GROUP_CONFIG_NODE = "workstationGroup";
    private static final String USE_WORKSTATION_GROUP_SETTINGS_CONFIG_NODE = "UseWorkstationGroupSettings";

    private static final String USE_DISK_CONFIG_NODE = "UseDisk";
    private static final String KEEP_FOOTPRINT_SMALL_CONFIG_NODE = "KeepFootprintSmall";
    private static final String MINIMUM_FREE_PERCENTAGE_CONFIG_NODE = "MinimumFreePercentage";
    private static final String CLEAN_FREE_PERCENTAGE_CONFIG_NODE = "CleanFreePercentage";
    private static final String DISK_FREE_LIMIT_CONFIG_NODE = "DiskFreeLimit";
    private static final String DISK_SIZE_LIMIT_CONFIG_NODE = "DiskSizeLimit";
    private static final String PERSISTENT_CACHE_DIR_CONFIG_NODE = "PersistentCacheDir";
    private static final String SESSION_PERSISTENCE_CONFIG_NODE = "SessionPersistence";
    private static final String CONTINUOUS_CACHE_CLEANUP_CONFIG_NODE = "ContinuousCacheCleanup";
    private static final String SLOW_CACHE_WRITING_CONFIG_NODE = "SlowCacheWriting";
    private static final String USE_NATIVE_DLL_CONFIG_NODE = "UseNativeDLL";
    private static final String DO_NOT_WRITE_TO_DISK_IF_MORE_FREE_MEMORY_AVAILABLE = "BlockWritingWhenMoreAvailableGB";

    private static final String WORKSTATION_CONFIG_PATH = "com.renvorio.memcache";
    private static final String LOCK_DIRECTORY_PREFIX = "locks";

    private static final ALogger LOGGER = ALogger.getLogger(CacheParameters.class);

    /**
     * Static, so forceSessionPersistence affects every instance; nothing here resets it once set.
     */
    private static boolean forceSessionPersistence = false;

    private boolean usePersistentStorage;

    private boolean sessionPersistence;

    private boolean continuousCacheCleanup;
    private long topThreshold;
    private long cleanThreshold;
    private String baseLocation;
    /**
     * Negative means no limit, which makes isWriteToDiskThresholdExceeded always true; otherwise a
     * byte count.
     */
    private long writeToDiskThreshold = -1;

    private double minFreePercentage = 0.15;
    private double cleanFreePercentage;
    private long usageThreshold;
    private long criticalUsageThreshold;

    private boolean keepFootprintSmall;
    private long diskSizeLimit;
    private long diskFreeLimit;
    private String lockDirectoryPath;
    private boolean slowCacheWriting = false;

    private final IConfigurationProvider workstationBaseConfig;
    /**
     * Either the workstation group child or the same object as workstationBaseConfig, as chosen by
     * initSharedConfigProvider.
     */
    private IConfigurationProvider workstationSharedConfig;

    public CacheParameters() {
        this.workstationBaseConfig = config.getNode(WORKSTATION_CONFIG_PATH);
        initSharedConfigProvider();
        readConfig();
        // Order matters: updateThresholds multiplies by the percentages that updateConfig has just
        // read.
        updateConfig();
        updateThresholds();
        // With native IO, buffered IO is turned on only for caches that are not permanent.
        if (ArrayIO.useNativeIO) {
        	ArrayIO.useBufferedIO(!isPermanent());
        }

        // Registered after every field is set, so configurationChanged cannot run before
        // initialisation is complete.
        config.registerConfigurationChangeListener(WORKSTATION_CONFIG_PATH, this);
    }

	private void initSharedConfigProvider() {
		if (shouldUseWorkstationGroupSettings()) {
			workstationSharedConfig = workstationBaseConfig.getNode(WORKSTATION_GROUP_CONFIG_NODE);
		} else {
			workstationSharedConfig = workstationBaseConfig;
		}
	}

	/**
	 * True only when UseWorkstationGroupSettings exists and is true and the workstationGroup child
	 * exists; a missing child is logged and the workstation node is used.
	 */
	private boolean shouldUseWorkstationGroupSettings() {
		if (workstationBaseConfig.exists(USE_WORKSTATION_GROUP_SETTINGS_CONFIG_NODE)
				&& workstationBaseConfig.getBoolean(USE_WORKSTATION_GROUP_SETTINGS_CONFIG_NODE)) {
			
			if ( workstationBaseConfig.exists(WORKSTATION_GROUP_CONFIG_NODE)) {
				return true;
			}
			else {
				LOGGER.warn("It is configured to use the cache settings on workstation group level, but the required config node does not exist! Config entries on workstation level are used instead!");
				return false;
			}
		} else {
			return false;
		}
	}

    private void readConfig() {
    	if (workstationSharedConfig.exists(PERSISTENT_CACHE_DIR_CONFIG_NODE)) {
    		baseLocation = workstationSharedConfig.getString(PERSISTENT_CACHE_DIR_CONFIG_NODE);
    	} else {
    		baseLocation = workstationBaseConfig.getString(PERSISTENT_CACHE_DIR_CONFIG_NODE);
    		
    		LOGGER.warn("The config entry for the cache dir does not exist on workstation group level. Setting on workstation level will be used!");
    	}  		
    	// The config.cache system property overrides any configured directory.
    	if (System.getProperty("config.cache") != null) {
    		baseLocation = System.getProperty("config.cache");
    	}
    	// Read from the workstation node only. A value of 4 becomes 4 * 1024^3 = 4294967296 bytes,
    	// while zero and negative values are kept unchanged.
    	writeToDiskThreshold = workstationBaseConfig.getLong(DO_NOT_WRITE_TO_DISK_IF_MORE_FREE_MEMORY_AVAILABLE);
    	if (writeToDiskThreshold > 0) {
    		writeToDiskThreshold = writeToDiskThreshold * 1024L * 1024L * 1024L;
    	}

        // The literal TEMP, in any case, selects the Cache folder in java.io.tmpdir, and such a
        // path gets no further Cache subfolder below.
        boolean isTemp = "TEMP".equalsIgnoreCase(baseLocation);
        if (isTemp) {
            baseLocation = getAgilityCachePathInTempDir();
        }
		
		// Fall back to the default location if the configured one is not writable
		if (readPersistentStorageFromConfig() && !isCacheWritable()) {
			// Reached only when UseDisk is on; the probe checked the location before the separator
			// and Cache subfolder are added.
			String oldBaseLocation = baseLocation;
			baseLocation = getDefaultCacheLocation();
			requestCacheDirectoryReconfiguration(oldBaseLocation, baseLocation);
		}

		// Normalises the ending: with "/" as separator, "/data/" becomes "/data", then "/data/",
		// then "/data/Cache/".
		if (baseLocation.endsWith("/")) {
			baseLocation = baseLocation.substring(0, baseLocation.length() - 1);
		}
		if (!baseLocation.endsWith(File.separator)) {
			baseLocation += File.separatorChar;
		}
		if (!isTemp) {
			baseLocation += IMPAXEE_CACHE_DIR + File.separator;
		}

        File cacheDir = new File(baseLocation);
        // mkdirs also returns false when the directory already exists, so exists() decides whether
        // creation really failed.
        if (!cacheDir.mkdirs() && !cacheDir.exists()) {
            LOGGER.warn("Couldn't create directory for cache in: " + baseLocation + ". The cache directory of the temp directory is used instead!");

            // A failure to create the temp folder is only logged, and baseLocation keeps the temp
            // path anyway.
            baseLocation = getAgilityCachePathInTempDir();
            File cacheDirInTemp = new File(baseLocation);
            if (!cacheDirInTemp.mkdirs() && !cacheDirInTemp.exists()) {
                LOGGER.error("Couldn't create directory for cache in temp directory: " + baseLocation);
            }
        }

        // Lock files go to a locks subfolder of the final location, for example
        // "/data/Cache/locks/".
        lockDirectoryPath = baseLocation + LOCK_DIRECTORY_PREFIX + File.separatorChar;
    }

    private String getAgilityCachePathInTempDir() {
        return new File(System.getProperty("java.io.tmpdir"), IMPAXEE_CACHE_DIR).getAbsolutePath();
    }

    private void updateConfig() {
        usePersistentStorage = readPersistentStorageFromConfig();
        // Without a default, a key missing on the shared node is read from the workstation node.
        sessionPersistence = getBooleanConfig(SESSION_PERSISTENCE_CONFIG_NODE, null);
        // Defaults to true only when the key is absent from both nodes.
        continuousCacheCleanup = getBooleanConfig(CONTINUOUS_CACHE_CLEANUP_CONFIG_NODE, Boolean.TRUE);

    	if (workstationSharedConfig.exists(DISK_SIZE_LIMIT_CONFIG_NODE)) {
    		// The disk size limit is the only numeric setting that prefers the shared node; the
    		// free limit and both percentages come from the workstation node only.
    		diskSizeLimit = StringTools.parseMemoryAmount(workstationSharedConfig.getString(DISK_SIZE_LIMIT_CONFIG_NODE));
    	} else {
    		diskSizeLimit = StringTools.parseMemoryAmount(workstationBaseConfig.getString(DISK_SIZE_LIMIT_CONFIG_NODE));
    		
    		LOGGER.warn("The config entry for the disk size limit does not exist on workstation group level. Setting on workstation level will be used!");
    	}
        diskFreeLimit = StringTools.parseMemoryAmount(workstationBaseConfig.getString(DISK_FREE_LIMIT_CONFIG_NODE));

        minFreePercentage = Double.parseDouble(workstationBaseConfig.getString(MINIMUM_FREE_PERCENTAGE_CONFIG_NODE));
        cleanFreePercentage = Double.parseDouble(workstationBaseConfig.getString(CLEAN_FREE_PERCENTAGE_CONFIG_NODE));

		slowCacheWriting = workstationBaseConfig.getBoolean(SLOW_CACHE_WRITING_CONFIG_NODE);

		keepFootprintSmall = workstationBaseConfig.getBoolean(KEEP_FOOTPRINT_SMALL_CONFIG_NODE);
    }

	private boolean readPersistentStorageFromConfig() {
		return workstationBaseConfig.getBoolean(USE_DISK_CONFIG_NODE);
	}

	/**
	 * Lookup order: the shared node, then the given default if the workstation node also lacks the
	 * key, then the workstation node with a warning.
	 */
	private boolean getBooleanConfig(final String configKey, final Boolean defaultValue) {
		final boolean configValue;
		if (workstationSharedConfig.exists(configKey)) {
			configValue = workstationSharedConfig.getBoolean(configKey);
		} else if (defaultValue != null && !workstationBaseConfig.exists(configKey)) {
			configValue = defaultValue.booleanValue();
		} else {
			LOGGER.warn("The config entry for {} does not exist on workstation group level. Setting on workstation level will be used!", configKey);
			configValue = workstationBaseConfig.getBoolean(configKey);
		}
		
		return configValue;
	}

    /**
     * Example with a 1000 MB heap, minFreePercentage 0.15 and cleanFreePercentage 0.25:
     * topThreshold is 150 MB and cleanThreshold 250 MB. Without a Tenured Gen pool, usageThreshold
     * is 1000 - 275 = 725 MB and criticalUsageThreshold is 1000 - 165 = 835 MB.
     */
    private void updateThresholds() {
        try {
            long maxMemory = Runtime.getRuntime().maxMemory();
            topThreshold = (long) (maxMemory * minFreePercentage);
            cleanThreshold = (long) (maxMemory * cleanFreePercentage);

            long maxTenurMemory = maxMemory;
            List<MemoryPoolMXBean> mp = ManagementFactory.getMemoryPoolMXBeans();
            for (MemoryPoolMXBean bean : mp) {
                // Only a pool named exactly "Tenured Gen" replaces the heap maximum as the base of
                // the usage thresholds; topThreshold and cleanThreshold keep using the heap
                // maximum.
                if ("Tenured Gen".equals(bean.getName())) {
                    maxTenurMemory = bean.getUsage().getMax();
                    break;
                }
            }

            long topTenureThreshold = (long) (maxTenurMemory * minFreePercentage);
            long cleanTenureThreshold = (long) (maxTenurMemory * cleanFreePercentage);
            usageThreshold = (long) (maxTenurMemory - cleanTenureThreshold * 1.1);
            criticalUsageThreshold = (long) (maxTenurMemory - topTenureThreshold * 1.1);

        } catch (NoSuchMethodError noMaxTenureCacheSize) {
            // fall back to the current total memory
            topThreshold = (long) (Runtime.getRuntime().totalMemory() * minFreePercentage);
            // Here the current heap size stands in for the maximum, and the usage thresholds build
            // on the topThreshold and cleanThreshold just computed.
            cleanThreshold = (long) (Runtime.getRuntime().totalMemory() * cleanFreePercentage);
            usageThreshold = (long) (Runtime.getRuntime().totalMemory() - cleanThreshold * 1.1);
            criticalUsageThreshold = (long) (Runtime.getRuntime().totalMemory() - topThreshold * 1.1);
        }
    }

    /**
     * checks whether it is allowed to allocate an object of given length
     */
    public boolean isAllocationAllowed(long length) {
        // With 450 MB free and topThreshold at 150 MB, a 200 MB request passes (250 > 150) and a
        // 350 MB request fails.
        return getFreeMem() - length > topThreshold;
    }

    public boolean isFastCleanThresholdExceeded() {
    	return getFreeMem() < cleanThreshold;
    }

    public boolean isWriteToDiskThresholdExceeded() {
    	if (writeToDiskThreshold < 0) return true;
    	
    	// A zero limit never triggers, since getFreeMem never returns a negative value.
    	return getFreeMem() < writeToDiskThreshold;
    }

    public boolean isSlowCacheWriting() {
        return slowCacheWriting;
    }

    public boolean keepFootprintSmall() {
    	return keepFootprintSmall;
    }
    public long getFreeMem() {
        try {
            // Headroom is the maximum heap minus the committed heap plus the free part of it, less
            // the reserve from MemoryManagementLink.getFreeMin(), clamped at zero: max 1000, total
            // 600, free 100 and reserve 50 give 450.
            return Math.max(0, Runtime.getRuntime().maxMemory()
                    - Runtime.getRuntime().totalMemory()
                    + Runtime.getRuntime().freeMemory()
                    - MemoryManagementLink.getFreeMin());
        } catch (NoSuchMethodError noMaxMemory) {
            // fall back to the free part of the current total size
            return Runtime.getRuntime().freeMemory();
        }
    }

    public boolean usePersistentStorage() {
        return usePersistentStorage;
    }

    public String getLocation() {
        return baseLocation;
    }

    public boolean isPermanent() {
        // Also true when neither session persistence nor continuous cleanup is set, because
        // clearCacheOnShutdown covers that case.
        return sessionPersistence || forceSessionPersistence || clearCacheOnShutdown();
    }

    public boolean clearCacheOnShutdown() {
        return !sessionPersistence && !continuousCacheCleanup;
    }

    public long getUsageThreshold() {
        return usageThreshold;
    }

    public long getCriticalUsageThreshold() {
        return criticalUsageThreshold;
    }

    public long toFreeOnCollectionThresholdNotif() {
        // With the example thresholds of 835 and 725 MB, this gives (835 - 725) * 1.5 = 165 MB.
        return (long) ((getCriticalUsageThreshold() - getUsageThreshold()) * 1.5);
    }

    public long getDiskSizeLimit() {
        return diskSizeLimit;
    }

    public long getMinimumFreeDisk() {
        return diskFreeLimit;
    }

    public String getLockDirectoryPath() {
        return lockDirectoryPath;
    }

    @Override
    public void configurationChanged(String path) {
    	// readConfig is not rerun, so the location, the lock directory and the write-to-disk limit
    	// keep their values from construction. Percentages raised by updateEdenSpace are replaced
    	// by the configured ones.
    	initSharedConfigProvider();
        updateConfig();
        updateThresholds();
    }

    public static void forceSessionPersistence() {
        forceSessionPersistence = true;
        // Permanent caches do not use buffered IO, matching the rule in the constructor.
        ArrayIO.useBufferedIO(false);
    }

    public static boolean useNativeDll() {
        // Read straight from the workstation node, ignoring group settings, and usable before any
        // instance exists.
        return config.getNode(WORKSTATION_CONFIG_PATH).getBoolean(USE_NATIVE_DLL_CONFIG_NODE);
    }

    public void updateEdenSpace(long keepFreeMin) {
    	// if the required free memory exceeds 9% of the max memory, raise the thresholds to 1.5 times that ratio
    	double newRatio = (keepFreeMin/(double) Runtime.getRuntime().maxMemory());
		// Example: keepFreeMin of 100 MB on a 1000 MB heap gives a ratio of 0.1, so
		// minFreePercentage becomes 0.15 and cleanFreePercentage grows by 0.15. Each qualifying
		// call adds to cleanFreePercentage again.
		if (newRatio > 0.09) {
    		minFreePercentage = newRatio * 1.5;
    		cleanFreePercentage += minFreePercentage;
    	}
    	updateThresholds();
    }

	/**
	 * Probes writability by creating the directory if needed and then opening a file named TEMP
	 * inside it.
	 */
	private boolean isCacheWritable() {
		File dir = new File(baseLocation);
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		File tempFile = new File(dir, "TEMP");
		// Registered before the probe, so the file is still removed at JVM exit if the delete in
		// finally fails.
		tempFile.deleteOnExit();

		OutputStream out = null;
		try {
			out = Files.newOutputStream(tempFile.toPath());
			// The finally block still closes and deletes the probe file after this return.
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					LOGGER.warn("Closing stream failed.", e);
				}
			}
			if (!tempFile.delete()) {
				LOGGER.warn("Deleting temporary file failed: " + tempFile);
			}
		}
	}

	private static String getDefaultCacheLocation() {
		// Starts from the working directory, steps up one level when that directory is named LOG
		// in any case, and appends Cache.
		File cacheDir = new File("").getAbsoluteFile();
		if (cacheDir.getName().equalsIgnoreCase("LOG")) {
			cacheDir = cacheDir.getParentFile();
		}
		cacheDir = new File(cacheDir, IMPAXEE_CACHE_DIR);
		return cacheDir.getAbsolutePath();
	}

	private static void requestCacheDirectoryReconfiguration(String oldCacheDir, String newCacheDir) {
		StringBuilder msg = new StringBuilder(128);
		msg.append("The configured cache directory '");
		msg.append(oldCacheDir);
		msg.append("' is not writable, using fallback: ");
		msg.append(newCacheDir);
		LOGGER.error(msg.toString());

		// The dialog appears only when java.awt.headless is not true. Swing needs it on the event
		// dispatch thread, so calls from other threads queue it.
		if (!Boolean.parseBoolean(System.getProperty("java.awt.headless"))) {
			if (EventQueue.isDispatchThread()) {
				notifyUserOfNonWritableCacheDirectory();
			} else {
				EventQueue.invokeLater(CacheParameters::notifyUserOfNonWritableCacheDirectory);
			}
		}
	}

	static void notifyUserOfNonWritableCacheDirectory() {
		JOptionPane.showMessageDialog(null,
				Messages.getString("CacheParameters.DirectoryNotWritable.Message"),
				Messages.getString("CacheParameters.DirectoryNotWritable.Title"),
				JOptionPane.ERROR_MESSAGE);
	}
}
