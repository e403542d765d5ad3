package com.renvorio.pacs.base.util;

import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.SystemUtils;

import com.sun.jna.platform.win32.Kernel32Util;
import com.sun.jna.platform.win32.WinNT;

/**
 * Facts about the processors of this computer.
 */
@SuppressWarnings("nls")
public class ProcessorUtilities {

	private static final ALogger log = ALogger.getLogger(ProcessorUtilities.class);

	private static final Path CPU_INFO = Paths.get("/proc/cpuinfo");

	private static Integer physicalCores;

	private ProcessorUtilities() {
	}

	/**
	 * @return true on a 64 bit (amd64) Java on Windows
	 */
	public static boolean isAmd64onWindows() {
		return SystemUtils.IS_OS_WINDOWS && "amd64".equalsIgnoreCase(System.getProperty("os.arch"));
	}

	/**
	 * @return the number of threads that can run in parallel: the logical processors available to
	 *         the Java VM
	 */
	public static int getNumberOfParallelThreads2Run() {
		// The result is never below 1.
		return Math.max(1, Runtime.getRuntime().availableProcessors());
	}

	/**
	 * @return true if the computer has only one physical processor core (hyper-threading may still
	 *         show two logical processors)
	 */
	public static boolean hasOnePhysicalCore() {
		return getNumberOfPhysicalCores() == 1;
	}

	/**
	 * The physical cores as the operating system tells them (Windows: the processor-core relations
	 * of the logical processor information; Linux: the distinct physical id/core id pairs of
	 * /proc/cpuinfo); else the logical processors.
	 */
	private static synchronized int getNumberOfPhysicalCores() {
		if (physicalCores == null) {
			int cores = 0;
			try {
				if (SystemUtils.IS_OS_WINDOWS) {
					for (WinNT.SYSTEM_LOGICAL_PROCESSOR_INFORMATION info : Kernel32Util.getLogicalProcessorInformation()) {
						if (info.relationship == WinNT.LOGICAL_PROCESSOR_RELATIONSHIP.RelationProcessorCore) {
							cores++;
						}
					}
				} else if (Files.isReadable(CPU_INFO)) {
					cores = countLinuxCores(Files.readAllLines(CPU_INFO, StandardCharsets.ISO_8859_1));
				}
			} catch (IOException | RuntimeException | Error e) {
				log.warn("Could not count the physical processor cores: " + e);
			}
			// No core found falls back to the logical processors. The result is computed once and
			// cached, fallback included.
			physicalCores = cores > 0 ? cores : Runtime.getRuntime().availableProcessors();
		}
		return physicalCores;
	}

	private static int countLinuxCores(List<String> lines) {
		Set<String> cores = new HashSet<String>();
		String physicalId = "";
		String coreId = null;
		int processors = 0;
		for (String line : lines) {
			int colon = line.indexOf(':');
			if (colon < 0) {
				continue;
			}
			String key = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			if ("processor".equals(key)) {
				processors++;
				// The ids are reset for every processor block so that a core id is never paired
				// with the previous block's physical id.
				physicalId = "";
				coreId = null;
			} else if ("physical id".equals(key)) {
				physicalId = value;
			} else if ("core id".equals(key)) {
				coreId = value;
				// Hyper-threads repeat a physical id/core id pair, so the set counts each core
				// once. For example, 2 sockets × 4 cores × 2 threads gives 16 processor blocks but
				// 8 pairs.
				cores.add(physicalId + "/" + coreId);
			}
		}
		// without core ids (some virtual machines and architectures) every processor counts
		return cores.isEmpty() ? processors : cores.size();
	}
}
