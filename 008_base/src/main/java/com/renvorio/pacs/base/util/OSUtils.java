package com.renvorio.pacs.base.util;

import com.renvorio.pacs.logging.ALogger;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.Locale;

/**
 * Memory values are reported in MB, computed from byte counts with integer division.
 */
public class OSUtils {

	private static final OperatingSystemMXBean osManagment = ManagementFactory.getOperatingSystemMXBean();

	private static final long MB = 1024 * 1024;

	/**
	 * Zero means no override; the value is then read from the OS bean on each call.
	 */
	private static long availableMemory = 0;

	/**
	 * @return available memory in MB
	 */
	public static long getAvailableComputerMemory() {
		// An override set by setAvailableMemory takes priority over the physical memory size.
		if (availableMemory != 0) {
			return availableMemory / MB;
		}
		if (osManagment instanceof com.sun.management.OperatingSystemMXBean) {
			long mem = ((com.sun.management.OperatingSystemMXBean) OSUtils.osManagment).getTotalPhysicalMemorySize();
			return mem / MB;
		}
		// -1 is returned when the JVM's bean does not offer the physical memory sizes.
		return -1;
	}

	/**
	 * @return free memory in MB
	 */
	private static long getFreeComputerMemory() {
		if (osManagment instanceof com.sun.management.OperatingSystemMXBean) {
			long mem = ((com.sun.management.OperatingSystemMXBean) OSUtils.osManagment).getFreePhysicalMemorySize();
			return mem / MB;
		}
		return -1;
	}

	/**
	 * is running on windows operatingsystem
	 */
	public static final boolean isWindows() {
		return System.getProperty("os.name").toLowerCase(Locale.ENGLISH).startsWith("win");
	}

	/**
	 * Overrides the retrieval of the memory size by passing an "available
	 * memory size" in bytes, which may differ from the total physical size.
	 * 
	 * @param availableMemory
	 */
	public static void setAvailableMemory(long availableMemory) {
		// The value is in bytes, while the getters return MB.
		OSUtils.availableMemory = availableMemory;

		// The log shows free memory from the OS next to the available figure, which may now be the
		// override.
		ALogger.getLogger(OSUtils.class).info(
				"Computer memory: " + getFreeComputerMemory() + " / " + getAvailableComputerMemory() + " MByte");
	}
}
