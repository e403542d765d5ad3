package com.renvorio.pacs.listtext.dicomobject.general;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * Item of a Referenced Image Sequence: SOP class and instance UID plus the optional referenced
 * frame numbers (1-based, as in DICOM). No frame numbers means that every frame is referenced.
 */
public class ReferencedImage extends AbstractDatasetSource {

	private String sopInstanceUID;
	private String sopClassUID;
	private int[] frames;

	public ReferencedImage() {
	}

	private ReferencedImage(Attributes dataset) {
		sopClassUID = getString(dataset, Tag.ReferencedSOPClassUID);
		sopInstanceUID = getString(dataset, Tag.ReferencedSOPInstanceUID);
		frames = getIntegers(dataset, Tag.ReferencedFrameNumber);
	}

	/**
	 * Returns null when the dataset is null or has no referenced SOP instance UID.
	 */
	public static ReferencedImage create(Attributes dataset) {
		// Items without an instance UID cannot be keyed, so createMap skips them.
		if (dataset == null || !dataset.contains(Tag.ReferencedSOPInstanceUID))
			return null;
		return new ReferencedImage(dataset);
	}

	/**
	 * Reads the sequence under the tag into a map keyed by SOP instance UID, in sequence order;
	 * an absent sequence gives an empty map.
	 */
	public static Map<String, ReferencedImage> createMap(Attributes dataset, int tag) {
		// A LinkedHashMap keeps instances in the order they are first seen in the sequence.
		Map<String, ReferencedImage> map = new LinkedHashMap<String, ReferencedImage>();
		Sequence seq = dataset.getSequence(tag);
		if (seq == null)
			return map;
		for (int i = 0; i < seq.size(); i++) {
			ReferencedImage ri = ReferencedImage.create(seq.get(i));
			if (ri != null)
				addReference(map, ri);
		}
		return map;
	}

	/**
	 * Adds the reference to the map. A reference to an instance already in the map joins its
	 * frames with the existing ones; a reference without frames makes the existing one cover every
	 * frame.
	 */
	public static void addReference(Map<String, ReferencedImage> map, ReferencedImage ri) {
		// The existing entry is changed in place, and ri is then dropped. The SOP class of ri is
		// not compared.
		ReferencedImage existing = map.get(ri.getSOPInstanceUID());
		if (existing == null) {
			map.put(ri.getSOPInstanceUID(), ri);
			return;
		}
		if (existing == ri)
			return;
		// The existing entry already covers every frame, so nothing can widen it.
		if (!existing.hasFramesSpecified())
			return;
		if (!ri.hasFramesSpecified()) {
			existing.setFrames(null);
			return;
		}
		// A sorted set gives a sorted union without duplicates: {3,1} joined with {2,3} gives
		// {1,2,3}.
		TreeSet<Integer> all = new TreeSet<Integer>();
		for (int f : existing.getFrames())
			all.add(f);
		for (int f : ri.getFrames())
			all.add(f);
		int[] joined = new int[all.size()];
		int i = 0;
		for (Integer f : all)
			joined[i++] = f;
		existing.setFrames(joined);
	}

	public String getSOPInstanceUID() {
		return sopInstanceUID;
	}

	public void setSOPInstanceUID(String sopInstanceUID) {
		this.sopInstanceUID = sopInstanceUID;
	}

	public String getSOPClassUID() {
		return sopClassUID;
	}

	public void setSOPClassUID(String sopClassUID) {
		this.sopClassUID = sopClassUID;
	}

	/**
	 * The referenced frame numbers (1-based), or null when every frame is referenced.
	 */
	public int[] getFrames() {
		return frames;
	}

	/**
	 * Null or an empty array means every frame is referenced.
	 */
	public void setFrames(int[] frames) {
		this.frames = frames;
	}

	/**
	 * References the single frame with this 1-based number.
	 */
	public void setFrame(int frame) {
		// Takes a 1-based number, while hasFrame takes a 0-based index: after setFrame(1),
		// hasFrame(0) is true.
		this.frames = new int[] { frame };
	}

	public boolean hasFramesSpecified() {
		// An empty array counts as no frame numbers, which means every frame.
		return frames != null && frames.length > 0;
	}

	/**
	 * Whether the frame with this 0-based index is referenced; true for every frame when no frame
	 * numbers are given.
	 */
	public boolean hasFrame(int frame) {
		if (!hasFramesSpecified())
			return true;
		for (int f : frames) {
			// Converts the 0-based index to the stored 1-based frame number.
			if (f == frame + 1)
				return true;
		}
		return false;
	}

	public Attributes toDataset() {
		Attributes ds = new Attributes();
		set(sopClassUID, ds, Tag.ReferencedSOPClassUID, DatasetAccessor.Type.Mandatory);
		set(sopInstanceUID, ds, Tag.ReferencedSOPInstanceUID, DatasetAccessor.Type.Mandatory);
		set(frames, ds, Tag.ReferencedFrameNumber, DatasetAccessor.Type.ConditionalMandatory);
		return ds;
	}
}
