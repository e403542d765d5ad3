package com.renvorio.pacs.data.export.internal;

import com.renvorio.pacs.data.export.IFileIDProvider;
import com.renvorio.pacs.data.shared.util.PatientKeyUtils;

import java.util.HashMap;
import java.util.Objects;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Provides file IDs for each attribute set. All {@link Attributes} with the
 * same patient, study, series and/or instance UID are converted to the same file ID.
 */
public class DicomDirFileIDProvider implements IFileIDProvider {

	private final boolean flatStructure;

	/**
	 * Guarded by the synchronized getFileIDs; not thread-safe when getFileID is called directly.
	 */
	private final HashMap<ObjectKey, String> fileIDs;

	/**
	 * Creates a new instance.
	 * 
	 * @param flatStructure
	 *            Only instance level file IDs are generated
	 */
	public DicomDirFileIDProvider(final boolean flatStructure) {
		this.flatStructure = flatStructure;
		fileIDs = new HashMap<>();
	}

	public boolean isFlatStructure() {
		return flatStructure;
	}

	@Override
	public synchronized String[] getFileIDs(final Attributes packet, final int noOfKeyImages) {
		// In flat mode only one component is returned, so every instance sits directly under the
		// file-set root.
		if (flatStructure) {
			return new String[] { getFileID(ObjectKey.Level.Object, packet.getString(Tag.SOPInstanceUID)) };
		}
		// Order is patient, study, series, instance, matching the directory path depth; a null UID
		// still maps to one shared ID per level.
		return new String[] {
				getFileID(ObjectKey.Level.Patient, PatientKeyUtils.generatePatientKey(packet)),
				getFileID(ObjectKey.Level.Study, packet.getString(Tag.StudyInstanceUID)),
				getFileID(ObjectKey.Level.Series, packet.getString(Tag.SeriesInstanceUID)),
				getFileID(ObjectKey.Level.Object, packet.getString(Tag.SOPInstanceUID)) };
	}

	/**
	 * Returns the fileID according to the object level and the UID. E.g. if the
	 * UID is a SeriesUID, calling this method with the same UID will always
	 * return the same file ID.
	 * 
	 * @param objectLevel
	 *            The directory record level
	 * @param uid
	 *            The key of the object at that level
	 */
	protected String getFileID(final ObjectKey.Level objectLevel, final String uid) {
		// The level is part of the key, so equal UIDs at different levels get distinct IDs.
		final ObjectKey k = new ObjectKey(objectLevel, uid);
		if (!fileIDs.containsKey(k)) {
			// IDs are never removed, so the map grows with every distinct object for the
			// provider's lifetime.
			fileIDs.put(k, IDSource.createFileID());
		}
		return fileIDs.get(k);
	}

	protected static final class ObjectKey {

		public enum Level {
			Patient, Study, Series, Object;
		}

		private final Level level;

		private final String key;

		public ObjectKey(final Level objectLevel, final String uid) {
			this.level = objectLevel;
			this.key = uid;
		}

		@Override
		public boolean equals(final Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof ObjectKey)) {
				return false;
			}
			final ObjectKey other = (ObjectKey) obj;
			if (!Objects.equals(level, other.level) || !Objects.equals(key, other.key)) {
				return false;
			}
			return true;
		}

		@Override
		public int hashCode() {
			int result = 17;
			result = 37 * result + Objects.hashCode(level);
			result = 37 * result + Objects.hashCode(key);
			return result;
		}

	}
}
