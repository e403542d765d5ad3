/*
 * Static diagnostic helpers, each returning a snapshot of the running application as bytes or
 * text. They cover a screenshot across all monitors, a thread dump with deadlock and lock details,
 * GC, heap and system-property figures, the contents of a log file, and the process list. They
 * share only the logger and the line separator. captureScreen passes its failures to the caller.
 * The others log read errors and return whatever they collected, so the text may be partial or
 * empty. getLogFile finds the path that dumpLog can then read.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.logging.ALogger;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

public class ApplicationUtilities {

	/**
	 * The platform line separator ends every line in the dumps, which is why dumpSystemProperties
	 * leaves this property out of its listing.
	 */
	private static final String NEWLINE = System.getProperty("line.separator");

	private static final String LOG_FILE_NAME = "DeepUnity.log";

	public static final String PERFORMANCE_FILE_NAME = "performance.csv";

	private static final ALogger log = ALogger.getLogger(ApplicationUtilities.class);

	/**
	 * Captures the screen.
	 * 
	 * @param formatName
	 *            The file format: for example "PNG" or "JPEG"
	 * @throws Exception
	 *             if no capturing is possible.
	 * @return the captured screen as byte array.
	 */
	public static byte[] captureScreen(String formatName) throws Exception {
		// capture all devices.
		GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		Rectangle allScreens = null;

		for (GraphicsDevice device : devices) {
			Rectangle rect = device.getDefaultConfiguration().getBounds();
			// The first device seeds a copy of its bounds, because Rectangle.add changes its
			// receiver. Each later device then widens the union: screens of 1920x1080 at x=0 and
			// x=1920 give 3840x1080.
			if (allScreens == null)
				allScreens = new Rectangle(rect);
			else
				allScreens.add(rect);
		}

		// create image
		Robot robot = new Robot();
		BufferedImage image = robot.createScreenCapture(allScreens);

		// write image to output stream:
		ByteArrayOutputStream baos = new ByteArrayOutputStream(256 * 1024); // start with a large output stream to improve performance
		// If no ImageIO writer supports formatName, write returns false without writing anything,
		// and the method returns an empty array.
		ImageIO.write(image, formatName, baos);

		return baos.toByteArray();
	}

	/**
	 * Dumps the current Java stack.
	 * 
	 * @return a dump of the stack.
	 */
	public static String dumpStack() {
		StringBuilder sbuf = new StringBuilder();
		// One snapshot of all live threads feeds both loops, so threads started afterwards are
		// absent from the dump.
		Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();

		ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
		// findDeadlockedThreads returns null when no thread is deadlocked, which the null check
		// covers.
		long[] deadlockThreads = threadBean.findDeadlockedThreads();

		if (deadlockThreads != null && deadlockThreads.length > 0) {
			String deadlockWarning = "Following threads are in a DEADLOCK:";
			sbuf.append(deadlockWarning).append(NEWLINE);
			log.error(deadlockWarning);

			// The primitive ids are boxed into a list so that contains can match the autoboxed id
			// from getId.
			List<Long> deadlockThreadsList = Arrays.asList(ArrayUtils.toObject(deadlockThreads));

			for (Map.Entry<Thread, StackTraceElement[]> me : map.entrySet()) {
				// Deadlocked threads appear twice: here by name under the warning, and again below
				// with full lock and stack detail.
				if (deadlockThreadsList.contains(me.getKey().getId())) {
					sbuf.append(me.getKey()).append(NEWLINE);
					log.error(me.getKey().toString());
				}
			}
			sbuf.append(NEWLINE);
		}

		for (Map.Entry<Thread, StackTraceElement[]> me : map.entrySet()) {
			sbuf.append(me.getKey()).append(NEWLINE);

			try {
				// Asks for locked monitors and synchronizers. Any failure is caught below, so one
				// thread does not stop the rest of the dump.
				ThreadInfo[] tInfo = threadBean.getThreadInfo(new long[] { me.getKey().getId() }, true, true);
				// The array entry is null when the thread has ended since the snapshot was taken.
				if (tInfo != null && tInfo.length > 0 && tInfo[0] != null) {
					for (MonitorInfo lockedMonitors : tInfo[0].getLockedMonitors()) {
						sbuf.append("owns monitor: ").append(lockedMonitors.getClassName()).append(" ")
								.append(lockedMonitors.getIdentityHashCode()).append(NEWLINE);
					}
					for (LockInfo lockedSynchronizers : tInfo[0].getLockedSynchronizers()) {
						sbuf.append("owns synchronizer: ").append(lockedSynchronizers.getClassName()).append(" ")
								.append(lockedSynchronizers.getIdentityHashCode()).append(NEWLINE);
					}
					LockInfo lockInfo = tInfo[0].getLockInfo();
					if (lockInfo != null) {
						sbuf.append("waiting for: ").append(lockInfo.getClassName()).append(" ")
								.append(lockInfo.getIdentityHashCode()).append(NEWLINE);
					}
				}
			} catch (Exception e) {
				log.warn("Dump error:", e);
			}

			for (StackTraceElement element : me.getValue()) {
				sbuf.append("\t").append(element).append(NEWLINE);
			}
			sbuf.append(NEWLINE);
		}
		return sbuf.toString();
	}

	private static String formatMemory(long value) {
		// Integer division gives whole MiB, truncated: 1,572,864 bytes (1.5 MiB) prints as "1".
		return Long.toString(value / (1024 * 1024));
	}

	/**
	 * Dumps the System properties.
	 * 
	 * @return the System properties.
	 */
	public static String dumpSystemProperties() {
		StringBuilder sbuf = new StringBuilder("All java properties\n");

		// write information about GC:
		List<GarbageCollectorMXBean> gcBeans = ManagementFactory.getGarbageCollectorMXBeans();

		for (GarbageCollectorMXBean bean : gcBeans) {
			sbuf.append(bean.getName()).append(" GC Count:").append(bean.getCollectionCount()).append(NEWLINE);
			// Collection time comes in milliseconds and is shown in seconds, so 2500 prints as
			// 2.5.
			sbuf.append(bean.getName()).append(" GC Time:").append(bean.getCollectionTime() / 1000.0f).append(NEWLINE);
		}

		// write memory consumption:
		MemoryMXBean mxBean = ManagementFactory.getMemoryMXBean();
		MemoryUsage memory = mxBean.getHeapMemoryUsage();

		sbuf.append("Current memory:");
		// Shows heap-only used and committed memory, for example "512MB/1024MB".
		sbuf.append(formatMemory(memory.getUsed()) + "MB/" + formatMemory(memory.getCommitted()) + "MB");

		sbuf.append(NEWLINE);

		Properties props = System.getProperties();
		for (Map.Entry<Object, Object> el : props.entrySet()) {
			// Skipped because its value is itself a line break, which would split the
			// one-entry-per-line layout.
			if (el.getKey().equals("line.separator")) {
				continue;
			}
			sbuf.append(el.getKey()).append('=').append(el.getValue()).append(NEWLINE);
		}
		return sbuf.toString();
	}

	/**
	 * Dumps the log.
	 * 
	 * @return the log as string.
	 */
	public static String dumpLog(final String filename) {
		File file = new File(filename);
		StringBuilder sbuf = new StringBuilder(1024 * 1024);

		// Lines are re-joined with the platform separator. A missing file leaves the buffer empty,
		// so the result is an empty string.
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String text = null;

			while ((text = reader.readLine()) != null)
				sbuf.append(text).append(NEWLINE);

		} catch (FileNotFoundException e) {
			log.warn("Could not dump log: File not found.", e);
		} catch (IOException e) {
			log.warn("Could not dump log: Error reading file.", e);
		}
		return sbuf.toString();
	}

	/**
	 * Gets the log file.
	 * 
	 * @return the log file
	 */
	public static String getLogFile() {
		// The first RollingFileAppender on the root logger wins; appenders on other loggers are
		// not checked.
		Enumeration<?> en = Logger.getRootLogger().getAllAppenders();

		while (en.hasMoreElements()) {
			Object obj = en.nextElement();

			if (obj instanceof RollingFileAppender) {
				RollingFileAppender fAppender = (RollingFileAppender) obj;
				return fAppender.getFile();
			}
		}

		// Fallback when the root logger has no rolling file appender.
		return LOG_FILE_NAME;
	}

	/**
	 * Gets a list of all running processes.
	 * 
	 * @return the task list
	 */
	public static String execTasklist() {
		// A Windows command with CSV output. Where it cannot be started, exec throws an
		// IOException, which is logged, and an empty string is returned.
		String command = "tasklist /FO CSV";
		StringBuilder sb = new StringBuilder();
		try {
			Runtime runtime = Runtime.getRuntime();
			// Only standard output is read. The loop ends when the process closes that stream.
			Process process = runtime.exec(command);
			InputStream is = process.getInputStream();
			try (InputStreamReader isr = new InputStreamReader(is);
					BufferedReader br = new BufferedReader(isr)) {
				String line = null;
				while ((line = br.readLine()) != null) {
					sb.append(line);
					sb.append(NEWLINE);
				}
			}
		} catch (IOException e) {
			log.error("Unknown command '".concat(command).concat("'"), e);
		}
		return sb.toString();
	}
}
