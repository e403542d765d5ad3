/*
 * Records per-study load timings and writes them as CSV rows and as statistics XML. An entry is
 * created by addStudyOpened and kept in the pending map under the study key. Whole-study
 * image-level C-FIND callbacks, setFirstDisplay and setStudyLoaded then stamp it. Once print
 * reports the entry complete, it moves from the map to timeStampList, which buildXmlString turns
 * into XML for sendStatisticsToServer. awaitStudyLoad blocks on the entry's latch until
 * STUDY_LOADED is stamped, and the other IProfiler callbacks do nothing.
 */
package com.renvorio.pacs.impaxee;

import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.data.dicom.QueryRetrieveLevel;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.profiler.IProfiler;
import com.renvorio.pacs.data.shared.profiler.Profiler;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.URLProviderFactory;
import com.renvorio.pacs.tools.ComputerName;
import com.dordarex.jvision.main.StatisticsUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.commons.lang3.tuple.Pair;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.util.SafeClose;

public class PerformanceProfiler implements IProfiler {

	private static final char DELIMITER = ';';
	/**
	 * At construction, a file larger than 256 * 1024 = 262144 bytes is deleted, so a fresh file
	 * with a new header row is started.
	 */
	private static final long ROLL_OVER_SIZE = 256 * 1024;
	private static final String FILE_NAME = "performance.csv";
	private static final ALogger log = ALogger.getLogger(PerformanceProfiler.class);
	/**
	 * Read once at class initialisation, and checked only in addStudyOpened, so no entries exist
	 * when it is false.
	 */
	public static final boolean active = Config.impaxee.jvision.monitorPerformance.get();
	private static final FastDateFormat df = FastDateFormat.getInstance("dd.MM.yyyy HH:mm:ss");
	private List<TimeStampEntry> timeStampList = new ArrayList<>();

	/*
	 * Assumes that this implementation is registered as Profiler!
	 */
	public static PerformanceProfiler getInstance() {
		return (PerformanceProfiler) Profiler.getInstance();
	}

	/**
	 * Pending entries, keyed by study key; an entry stays here until print reports it complete,
	 * and then it moves to timeStampList.
	 */
	private Map<String, PerformanceProfiler.TimeStampEntry> requests = new ConcurrentHashMap<>(16, .75f, 4);
	private PrintWriter writer = null;
	private File myDirectory = null;
	/**
	 * Resolved once at class load and appended to every CSV row and XML element.
	 */
	private static final String user = URLProviderFactory.getProvider().getLoginInformation().getUserID();
	private static final String delimUser = DELIMITER + user;
	private static final boolean headless = Product.isHeadless();


	public PerformanceProfiler() {
		openFile();
	}


	private void openFile() {
		if (Product.isCDViewer()) {
			return;
		}
		// myDirectory is still null here, so the file name resolves against the process working
		// directory.
		File targetFile = new File(myDirectory, FILE_NAME);
		try {
			if (targetFile.length() > ROLL_OVER_SIZE) {
				targetFile.delete();
			}
			boolean exists = targetFile.exists();
			// Auto-flush is on, so each println reaches the file at once; exists is read before
			// opening because CREATE makes the file.
			writer = new PrintWriter(Files.newOutputStream(targetFile.toPath(), StandardOpenOption.CREATE, StandardOpenOption.APPEND), true);
			if (!exists) {
				writer.println("Start Date" + DELIMITER //
						+ "Study Instance UID" + DELIMITER //
						+ "First Display" + DELIMITER //
						+ "Full Study" + DELIMITER //
						+ "CFind Duration" + DELIMITER //
						+ "Modality" + DELIMITER //
						+ "Object count");
			}
		} catch (IOException e) {
			log.error("Could not create file", e);
		}
	}

	public void closeFile() {
		SafeClose.close(writer);
	}

	/**
	 * The ordinals index TimeStampEntry.timeStamps, so adding a constant grows that array
	 * automatically.
	 */
	private enum TimeStampType {
		CFIND_START, CFIND_END, FIRST_DISPLAY, STUDY_LOADED
	}

	private static class TimeStampEntry {

		/**
		 * Creation time of the entry; FIRST_DISPLAY and STUDY_LOADED times are reported relative
		 * to it.
		 */
		private long start = System.currentTimeMillis();
		private String studyInstanceUID = null;
		/**
		 * A value of 0 means the event was never stamped, and getTime and getDuration then return
		 * "".
		 */
		private long[] timeStamps = new long[TimeStampType.values().length];
		private String modality;
		private int objectCount;
		private boolean prior;
		final CountDownLatch lock;

		public TimeStampEntry(IStudyInfo study, boolean prior) {
			modality = DicomUtils.getModalitiesInStudiesAsString(study.getAttributes(), true, true);
			studyInstanceUID = study.getKey();
			lock = new CountDownLatch(1);
			// In headless mode every entry is treated as prior, so print completes it without
			// waiting for display events.
			if (headless) {
				this.prior = true;
			} else {
				this.prior = prior;
			}
		}

		public void setStamp(TimeStampType type) {
			timeStamps[type.ordinal()] = System.currentTimeMillis();
			if (type == TimeStampType.STUDY_LOADED) {
				// Releases any thread blocked in awaitStudyLoad for this study.
				lock.countDown();
			}
		}

		public void setObjectCount(int objectCount) {
			this.objectCount = objectCount;
		}

		/**
		 * Returns true when the entry is complete, even with no writer. A non-prior entry with
		 * only FIRST_DISPLAY set returns false and stays pending, while a prior entry completes on
		 * its first call.
		 */
		public boolean print(PrintWriter writer) {
			if (!prior) {
				if (timeStamps[TimeStampType.FIRST_DISPLAY.ordinal()] == 0) {
					return false;
				}
				if (timeStamps[TimeStampType.STUDY_LOADED.ordinal()] == 0) {
					return false;
				}
			}
			if (writer == null) {
				return true;
			}
			Date date = new Date(start);
			StringBuilder buffer = new StringBuilder(df.format(date)).append(DELIMITER);
			buffer.append(studyInstanceUID).append(DELIMITER);
			buffer.append(getTime(TimeStampType.FIRST_DISPLAY)).append(DELIMITER);
			buffer.append(getTime(TimeStampType.STUDY_LOADED)).append(DELIMITER);
			buffer.append(getDuration(TimeStampType.CFIND_START, TimeStampType.CFIND_END)).append(DELIMITER);
			buffer.append(modality).append(DELIMITER);
			buffer.append(Integer.toString(objectCount));
			buffer.append(delimUser);
			writer.println(buffer.toString());
			return true;
		}

		private String getTime(TimeStampType stamp) {
			long time = timeStamps[stamp.ordinal()];
			if (time == 0) {
				return "";
			} else {
				// Example: start 1000 and FIRST_DISPLAY 3500 give "2500".
				return Long.toString(time - start);
			}
		}

		private String getDuration(TimeStampType from, TimeStampType to) {
			long toTime = timeStamps[to.ordinal()];
			long fromTime = timeStamps[from.ordinal()];
			// Either stamp missing, such as a C-FIND that started but never ended, yields an empty
			// field rather than a negative number.
			if (fromTime == 0 || toTime == 0) {
				return "";
			} else {
				return Long.toString(toTime - fromTime);
			}
		}

	}

	public void sendStatisticsToServer() {
		try {
			// Statistics are sent only when the configuration supports roles, and any failure is
			// logged instead of thrown.
			if (!ConfigurationProviderFactory.getConfig().isSupportingRoles()) {
				return;
			}
			StatisticsUtil.sendStatisticsToServer(buildXmlString(true), "Agility/performancestatistics");
		} catch (Exception e) {
			log.error("Sending performance statistics to server failed", e);
		}
	}

	/** Creates an xml string from all saved statistics
	 * 
	 * @param clear whether to clear the collected statistics from this class
	 * @return xml string */
	public String buildXmlString(boolean clear) {
		XmlStringBuilder xmlSb = new XmlStringBuilder();
		String machine = ComputerName.getComputerId();
		xmlSb.appendString("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		xmlSb.appendString("<statistics>");
		// An entry can be added to timeStampList more than once, so study UID plus start time
		// keeps each one to a single element.
		Set<Pair<String, Long>> writtenEntries = new HashSet<>();
		for (TimeStampEntry entry : timeStampList) {
			Pair<String, Long> key = Pair.of(entry.studyInstanceUID, entry.start);
			if (writtenEntries.contains(key)) {
				continue;
			}
			writtenEntries.add(key);
			Date date = new Date(entry.start);
			xmlSb.appendOpeningTag("study");
			xmlSb.appendAttribute("StartDate", df.format(date), false);
			xmlSb.appendAttribute("StudyInstanceUid", entry.studyInstanceUID, false);
			xmlSb.appendAttribute("CFind", entry.getDuration(TimeStampType.CFIND_START, TimeStampType.CFIND_END), false);
			xmlSb.appendAttribute("FirstDisplay", entry.getTime(TimeStampType.FIRST_DISPLAY), false);
			xmlSb.appendAttribute("StudyLoaded", entry.getTime(TimeStampType.STUDY_LOADED), false);
			xmlSb.appendAttribute("Modality", entry.modality, false);
			xmlSb.appendAttribute("ObjectCount", Integer.toString(entry.objectCount), false);
			xmlSb.appendAttribute("User", user, false);
			xmlSb.appendAttribute("Machine", machine, true);
			xmlSb.appendTag("study", true);
		}
		if (clear) {
			// The list is replaced, not cleared.
			timeStampList = new ArrayList<>();
		}
		xmlSb.appendString("</statistics>");

		return xmlSb.getXmlString();
	}


	@Override
	public void setProperty(String key, Object value) {}

	@Override
	public boolean getStartupProfilerState() {
		return true;
	}

	@Override
	public void setProfilingEnabled(boolean value) {}

	/**
	 * Returns true at once when no pending entry exists, either because the study was never opened
	 * or because it already completed; otherwise it waits up to timeout milliseconds and returns
	 * false on timeout.
	 */
	public boolean awaitStudyLoad(String studyKey, long timeout) throws InterruptedException {
		TimeStampEntry entry = requests.get(studyKey);
		if (entry == null) {
			return true;
		}
		return entry.lock.await(timeout, TimeUnit.MILLISECONDS);
	}

	public void setStudyLoaded(String studyKey, int objectCount) {
		TimeStampEntry entry = requests.get(studyKey);
		if (entry != null) {
			// The object count is set before print so the CSV row includes it.
			entry.setStamp(TimeStampType.STUDY_LOADED);
			entry.setObjectCount(objectCount);
			if (entry.print(writer)) {
				log.info("Study fully loaded:" + studyKey);
				requests.remove(studyKey);
				timeStampList.add(entry);
			}
		}
	}

	public void setFirstDisplay(String studyKey) {
		TimeStampEntry entry = requests.get(studyKey);
		if (entry != null) {
			entry.setStamp(TimeStampType.FIRST_DISPLAY);
			if (entry.print(writer)) {
				requests.remove(studyKey);
				timeStampList.add(entry);
			}
			// Logged whether or not the entry completed.
			log.info("Study displayed:" + studyKey);
		}
	}

	@Override
	public void addStartOpenStream(IObjectInfo obj, Object genericParameter) {}

	@Override
	public void addStreamRead(String uid, Object genericParameter, long fileSize) {}

	@Override
	public void addStreamRead(IObjectInfo obj, Object genericParameter, long fileSize) {}

	public void addStudyOpened(IStudyInfo study, boolean prior) {
		if (active) {
			String studyKey = study.getKey();
			// A repeated open keeps the first entry and its start time.
			if (!requests.containsKey(studyKey)) {
				requests.put(studyKey, new TimeStampEntry(study, prior));
			}
		}
	}

	@Override
	public void addStreamCanceled(IObjectInfo obj, Object genericParameter, Throwable reason) {}

	@Override
	public void addFindStart(Attributes queryDataset, Object genericParameter) {
		// Only image-level queries count, and only when they carry a study UID and no series or
		// SOP instance UID, meaning a whole-study query.
		if (Objects.equals(queryDataset.getString(Tag.QueryRetrieveLevel), QueryRetrieveLevel.Image.dicom())) {
			String studyKey = queryDataset.getString(Tag.StudyInstanceUID);
			if (studyKey != null && !queryDataset.containsValue(Tag.SeriesInstanceUID) && !queryDataset.containsValue(Tag.SOPInstanceUID)) {
				TimeStampEntry entry = requests.get(studyKey);
				if (entry != null) {
					entry.setStamp(TimeStampType.CFIND_START);
				}
			}
		}
	}

	@Override
	public void addFindEnd(Attributes queryDataset, String calledAET, int numberOfResponses, Object genericParameter) {
		if (Objects.equals(queryDataset.getString(Tag.QueryRetrieveLevel), QueryRetrieveLevel.Image.dicom())) {
			String studyKey = queryDataset.getString(Tag.StudyInstanceUID);
			if (studyKey != null && !queryDataset.containsValue(Tag.SeriesInstanceUID) && !queryDataset.containsValue(Tag.SOPInstanceUID)) {
				TimeStampEntry entry = requests.get(studyKey);
				if (entry != null) {
					entry.setStamp(TimeStampType.CFIND_END);
				}
			}
		}
	}

	@Override
	public void addFindCanceled(Attributes queryDataset) {}

	@Override
	public void addConnectionOpened(IObjectInfo obj, Object genericParameter) {}

}
