/*
 * Captures the state of one viewer display (plugin name, navigation position, sync flag,
 * presentation-state datasets, and per-object selection and marked flags) and turns it into a
 * binary record and back. A display is built either from a live VisDisplay2 through capture or
 * from a stream through read. read also resolves the display set by matching the stored sequence
 * UID against the sets it is given. write and read must keep the same field order. read calls
 * restoreMarkedSettings only after the selection and marked flags are filled, because it derives
 * the marked-only position, states and selection from them.
 */
package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.pacs.impaxee.User;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStatePoolCollector;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStateType;
import com.renvorio.pacs.impaxee.presentationstate.RDCPresentationState;
import com.renvorio.pacs.impaxee.splitsort.I4DProperties;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.VisDisplay2;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.UID;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomOutputStream;

public class SessionDisplay {
	protected String	pluginName         = "Default";
	protected int		navigPos           = 0;
	protected boolean	isSynced           = false;
	protected List<Attributes>	psts               = new Vector<Attributes>();
	/**
	 * One entry per vis object of the display, sized from the same vis count as objMarkedStates
	 * when captured.
	 */
	protected boolean	visSelectStates [] = new boolean[0];
	protected boolean	objMarkedStates [] = new boolean[0];
	private boolean		hasMarked          = false; // has marked objects
	/**
	 * Equals navigPos minus the number of unmarked objects before that position, as computed by
	 * restoreMarkedSettings.
	 */
	protected int		navigPosMarked     = 0; // restored navgig pos
	protected List<Attributes>	pstsMarked         = new Vector<Attributes>();
	// restored states for
	// marked objects
	protected boolean	visSelectStatesMarked [] = new boolean[0];

	/**
	 * Set by read from the sets passed in and stays null if none has the stored sequence UID;
	 * getSeqUID then yields an empty string.
	 */
	private ISessionDisplaySet	sessionDisplaySet  = null;

	private final SessionSnapshotRuntime parent;
	private int secondaryIndex;
	private boolean fourDReverted;

	/**
	 * Written and read as a plain list of ints; capture leaves it empty.
	 */
	int [] seqObjIndexesMarked = new int [0];

	/**
	 * Transient and not part of the stream, so a display built by read has none until
	 * setVisDisplay is called.
	 */
	transient VisDisplay2	disp;
	private boolean isMissingPresentationStates;

	public SessionDisplay(SessionSnapshotRuntime parent) {
		this.parent = parent;
	}

	/**
	 * secondaryIndex is not part of the stream, so it comes from the caller, and null leaves it at
	 * 0; fourDReverted is not restored here and stays false.
	 */
	public SessionDisplay(DataInputStream in, ISessionDisplaySet[] sessionDisplaySets, SessionSnapshotRuntime parent, Integer secondaryIndex) throws IOException {
		this(parent);
		read(in, sessionDisplaySets);
		if (secondaryIndex != null) {
			this.secondaryIndex = secondaryIndex.intValue();
		}
	}

	public SessionDisplay(VisDisplay2 disp, ISessionDisplaySet seq, SessionSnapshotRuntime parent) {
		this(parent);
		capture(disp, seq);
	}

	public SessionSnapshotRuntime getParent() {
		return parent;
	}

	public boolean isFourDReverted() {
		return fourDReverted;
	}

	/**
	 * The collector is created for each call and labelled with the current user, "SESSION" and the
	 * visible name of the parent's parent, then filled by the display itself.
	 */
	private void capture(VisDisplay2 disp, ISessionDisplaySet seq) {
		this.disp = disp;
		// Live secondary captures are stored under the default plugin's name rather than the name
		// of the display's own plugin.
		if (seq.isSetLiveSecondaryCapture()) {
			this.pluginName = PluginName.DEFAULT.getPluginName();
		} else {
			this.pluginName = this.disp.getData().getPlugin().getName();
		}
		this.navigPos = disp.getNavigationHandler().getCurrentSessionPosition();
		I4DProperties properties4D = disp.getData().get4DProperties();
		this.secondaryIndex = properties4D.getSecondaryIndex();
		// fourDReverted is true when primary navigation is not in space.
		this.fourDReverted = !properties4D.isPrimaryNavigationInSpace();

		this.isSynced = this.disp.isSynchronized();
		this.sessionDisplaySet = seq;

		PresentationStatePoolCollector pspc = new PresentationStatePoolCollector(User.getUserNameAsPN(), "SESSION", getParent().getParent().getVisibleName(), PresentationStateType.SESSION);
		this.disp.createPresentationStates(pspc);
		// Clearing first keeps a repeated capture from appending to the states of an earlier one.
		this.psts.clear();
		this.psts.addAll(pspc.getPresentationStateDicomObjects());

		boolean isDefaultPluginActive = disp.getData().isDefaultPluginActive();

		// True only when all three hold: the collector reports missing data, the default plugin is
		// active, and an object of the display set supports RDC presentation states.
		this.isMissingPresentationStates = pspc.isMissingData() &&	isDefaultPluginActive && RDCPresentationState.isSupported(disp.getData().getDisplaySet().getOneObject());

		// Both branches size the two flag arrays to the vis count and copy each selection flag;
		// this branch leaves every marked flag false.
		if (!isDefaultPluginActive) {
			final int n = this.disp.getVis().size();
			this.visSelectStates = new boolean[n];
			this.objMarkedStates = new boolean[n];
			for (int i = 0; i < n; ++i) {
				this.visSelectStates[i] = this.disp.getVis().get(i).isSelected();
				this.objMarkedStates[i] = false;
			}
		} else {
			final int n = this.disp.getVis().size();
			this.visSelectStates = new boolean[n];
			this.objMarkedStates = new boolean[n];
			for (int i = 0; i < n; ++i) {
				this.visSelectStates[i] = this.disp.getVis().get(i).isSelected();
				this.objMarkedStates[i] = false;
			}

		    // Each flag is cleared before it is tested, so oneMarked stays false and the next loop
		    // sets every flag to true; write then sees all objects marked and writes a zero count.
		    boolean oneMarked = false;
		    for (int i = 0; i < this.objMarkedStates.length; ++i) {
		    	this.objMarkedStates[i] = false;
		        if (this.objMarkedStates[i]) oneMarked = true;
		    }
		    if (!oneMarked) {
		        // mark all if none marked
		        for (int i = 0; i < this.objMarkedStates.length; ++i) {
		        	this.objMarkedStates[i] = true;
		        }
		    }
		}
	}

	public VisDisplay2 getVisDisplay() {
		return this.disp;
	}

	public void setVisDisplay(VisDisplay2 v) {
		this.disp = v;
	}

	public ISessionDisplaySet getSessionDisplaySet() {
		return this.sessionDisplaySet;
	}

	public void setSessionDisplaySet(ISessionDisplaySet sds) {
		this.sessionDisplaySet = sds;
	}

	/**
	 * Returns an empty string when no display set is attached, so write and equals never get null
	 * here.
	 */
	public String getSeqUID() {
		if (this.sessionDisplaySet!=null) {
			return this.sessionDisplaySet	.getSessionSeqUID();
		}
		return "";
	}

	public String getPluginName() {
		return this.pluginName;
	}

	public boolean[] getVisSelectStates() {
		return this.visSelectStates;
	}

	public int getNavigPos() {
		return this.navigPos;
	}

	int getSecondaryIndex() {
		return this.secondaryIndex;
	}

	public List<Attributes> getPresentationStates() {
		return this.psts;
	}

	public boolean isMissingPresentationStates() {
		return this.isMissingPresentationStates;
	}

	/**
	 * Field order: sequence UID, plugin, navigation position, sync flag, presentation-state count
	 * with length-prefixed datasets, selection flags, marked flags or a zero count, and marked
	 * indexes. read consumes exactly this order.
	 */
	void write(DataOutput out) throws IOException {
		out.writeUTF(getSeqUID());
		out.writeUTF(this.pluginName);
		out.writeInt(this.navigPos);
		out.writeBoolean(this.isSynced);
		out.writeInt(this.psts.size());
		for (Iterator<Attributes> si = this.psts.iterator(); si.hasNext();)
			writeDicomObject(out, si.next());
		out.writeInt(this.visSelectStates.length);
		for (boolean b : this.visSelectStates) {
			out.writeBoolean(b);
		}
		// follow: write marked state of objects
		int nMarked = 0;
		for (int i = 0; i < this.objMarkedStates.length; ++i) {
			if (this.objMarkedStates[i]) ++nMarked;
		}
		// Example: flags [T,F,T] give nMarked 2, so the count 3 and all three flags are written;
		// [T,T,T] or [F,F,F] write only 0, which read turns back into all true.
		if (nMarked != 0 && nMarked != this.objMarkedStates.length) {
			// has marked style for the objects of this sequence
			out.writeInt(this.objMarkedStates.length);
			for (boolean b : this.objMarkedStates) {
				out.writeBoolean(b);
			}
		} else {
			// has normal style for the objects of this sequence
			out.writeInt(0);
		}
		// follow: indexes of marked objects
		out.writeInt(this.seqObjIndexesMarked.length);
		for (int i : this.seqObjIndexesMarked) {
			out.writeInt(i);
		}
	}

	private void read(DataInputStream in, ISessionDisplaySet[] sessionDisplaySets) throws IOException {
		String seqUID = in.readUTF();
		this.pluginName = in.readUTF();
		this.navigPos = in.readInt();
		this.isSynced = in.readBoolean();

		int npsts = in.readInt();
		this.psts.clear();
		for (int i=0; i<npsts; i++) {
			Attributes pst = readDicomObject(in);
			this.psts.add(pst);
		}
		int nVis = in.readInt();
		// writeBoolean stored each flag as one byte, so nVis bytes are read at once and any
		// non-zero byte means true.
		byte[] visBytes = readBytes(in, nVis);
		this.visSelectStates = new boolean[nVis];
		for (int i=0; i<this.visSelectStates.length; i++) {
			this.visSelectStates[i] = visBytes[i] != 0;
		}
		int nMarked = in.readInt();
		// A zero count means no partial marking was saved, so every object counts as marked.
		if (nMarked == 0) {
			this.objMarkedStates = new boolean[nVis];
			for (int i=0; i<this.objMarkedStates.length; i++) {
				this.objMarkedStates[i] = true;
			}
		} else {
			// The stored count only signals that flags follow; the flags themselves are read as
			// nVis bytes, one per object, like the selection flags.
			byte[] markedBytes = readBytes(in, nVis);
			this.objMarkedStates = new boolean[nVis];
			for (int i=0; i<this.objMarkedStates.length; i++) {
				this.objMarkedStates[i] = markedBytes[i] != 0;
			}
		}
		// follow: prepare for restore
		restoreMarkedSettings();

		// follow: indexes of marked objects
		int nIndexesMarked = in.readInt();
		// The bound keeps nIndexesMarked * 4 within int range; each index is a 4-byte int, so 3
		// indexes need 12 bytes.
		if (nIndexesMarked < 0 || nIndexesMarked > Integer.MAX_VALUE / 4) {
			throw new IOException("Invalid number of marked indexes: " + nIndexesMarked);
		}
		byte[] indexBytes = readBytes(in, nIndexesMarked * 4);
		DataInputStream indexIn = new DataInputStream(new ByteArrayInputStream(indexBytes));
		this.seqObjIndexesMarked = new int[nIndexesMarked];
		for (int i = 0; i < nIndexesMarked; i++) {
			this.seqObjIndexesMarked[i] = indexIn.readInt();
		}

		// The first set whose sequence UID matches is taken; if none matches, sessionDisplaySet
		// stays as it was, which is null for a display built by read.
		for( ISessionDisplaySet sds : sessionDisplaySets) {
			if (sds.getSessionSeqUID().equals(seqUID)) {
				this.sessionDisplaySet = sds;
				break;
			}
		}
	}

	/**
	 * Encodes the dataset as explicit VR little endian with file meta information generated from
	 * it, then writes an int length followed by those bytes; readDicomObject reads the same
	 * framing.
	 */
	private void writeDicomObject(DataOutput out, Attributes obj)
			throws IOException {
		try (ByteArrayOutputStream bout = new ByteArrayOutputStream();
				DicomOutputStream dos = new DicomOutputStream(bout, UID.ExplicitVRLittleEndian)) {
			dos.writeDataset(obj.createFileMetaInformation(UID.ExplicitVRLittleEndian), obj);
			byte[] b = bout.toByteArray();
			out.writeInt(b.length);
			out.write(b);
		}
	}

	private Attributes readDicomObject(DataInputStream in)
			throws IOException {
		int len = in.readInt();
		// A zero length gives a null list entry rather than an exception.
		if (len == 0) {
			return null;
		}
		byte[] b = readBytes(in, len);
		try (DicomInputStream dis = new DicomInputStream(new ByteArrayInputStream(b))) {
			return dis.readDataset(-1, -1);
		}
	}

	/**
	 * Reads in chunks of at most 8192 bytes into a growing buffer, so a large declared length does
	 * not allocate its whole array before the data arrives. A negative length is rejected, length
	 * 0 returns an empty array, and a stream that ends early raises EOFException.
	 */
	private static byte[] readBytes(DataInputStream in, int len) throws IOException {
		if (len < 0) {
			throw new IOException("Invalid length: " + len);
		}
		int chunk = Math.min(len, 8192);
		ByteArrayOutputStream bout = new ByteArrayOutputStream(Math.max(chunk, 1));
		byte[] buf = new byte[chunk];
		int remaining = len;
		while (remaining > 0) {
			// read may return fewer bytes than asked for, so the loop runs until remaining reaches
			// 0.
			int n = in.read(buf, 0, Math.min(remaining, buf.length));
			if (n < 0) {
				throw new EOFException();
			}
			bout.write(buf, 0, n);
			remaining -= n;
		}
		return bout.toByteArray();
	}

	/**
	 * Derives the marked-only view. Example: flags [T,F,T] with navigPos 2 give nMarked 2 and
	 * hasMarked true. navigPosMarked becomes 1, since one unmarked object precedes position 2.
	 * pstsMarked takes psts 0 and 2 where they exist, and visSelectStatesMarked becomes [vis0,
	 * vis2].
	 */
	private void restoreMarkedSettings() {
		this.hasMarked = false;
		int nMarked = 0;
		for (int i = 0; i < this.objMarkedStates.length; ++i) {
			if (this.objMarkedStates[i]) ++nMarked;
		}
        // If all objects or none are marked there is no partial marking, so hasMarked stays false
        // and the marked copies are not filled.
        if (nMarked == this.objMarkedStates.length ||
        		nMarked == 0) {
        } else {
        	// has marked state
            this.hasMarked = true;
        }
		// follow: start restore marked state
		this.navigPosMarked = this.navigPos;
		this.pstsMarked.clear();
		this.visSelectStatesMarked = new boolean[nMarked];

        // restore marked state
        if (this.hasMarked) {
            // adjust navigation
            for (int i = 0; i < this.navigPos && i < this.objMarkedStates.length; ++i) {
                if (!this.objMarkedStates[i]) --this.navigPosMarked;
            }
            // adjust psts and vis states
            int mi = 0;
            for (int i = 0; i < this.objMarkedStates.length; ++i) {
                if (this.objMarkedStates[i]) {
                    // psts may hold fewer entries than there are objects; indexes past its end add
                    // no state, while the selection flag is still copied.
                    if (i < this.psts.size()) {
                        this.pstsMarked.add(this.psts.get(i));
                    }
                    this.visSelectStatesMarked[mi] = this.visSelectStates[i];
                    ++mi;
                }
            }
        }
	}

	public boolean isSynced() {
		return this.isSynced;
	}

	/**
	 * Compares the sequence UID, plugin, position, sync flag, presentation-state count and both
	 * flag arrays; secondaryIndex, fourDReverted, the marked indexes and the dataset contents take
	 * no part.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof SessionDisplay))
			return false;
		SessionDisplay other = (SessionDisplay) obj;
		if (!getSeqUID().equals(other.getSeqUID()))
			return false;
		if (!this.pluginName.equals(other.pluginName))
			return false;
		if (this.navigPos != other.navigPos)
			return false;
		if (this.isSynced != other.isSynced)
			return false;
		if (this.psts.size() != other.psts.size())
			return false;
		if (this.visSelectStates.length != other.visSelectStates.length)
			return false;
		if (this.objMarkedStates.length != other.objMarkedStates.length)
			return false;
		for (int i=0; i<this.visSelectStates.length; i++)
			if (this.visSelectStates[i] != other.visSelectStates[i])
				return false;
		for (int i=0; i<this.objMarkedStates.length; i++)
			if (this.objMarkedStates[i] != other.objMarkedStates[i])
				return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals() compares; of the state lists only the size counts.
		return new HashCodeBuilder().append(getSeqUID()).append(this.pluginName).append(this.navigPos)
				.append(this.isSynced).append(this.psts.size()).append(this.visSelectStates)
				.append(this.objMarkedStates).toHashCode();
	}

	/**
	 * Flag arrays and marked indexes are copied; the state lists are new lists holding the same
	 * Attributes objects. disp is shared, and the display set is replaced by the result of its own
	 * cloneForSave, or null.
	 */
	public SessionDisplay cloneForSave() {
		SessionDisplay s = new SessionDisplay(getParent());
		s.sessionDisplaySet = this.sessionDisplaySet != null ? this.sessionDisplaySet.cloneForSave() : null;
		s.pluginName = this.pluginName;
		s.navigPos = this.navigPos;
		s.isSynced = this.isSynced;
		s.hasMarked = this.hasMarked;
		s.navigPosMarked = this.navigPosMarked;
		s.disp = this.disp;
		for (int i=0; i<this.psts.size(); i++)
			s.psts.add(this.psts.get(i));
		for (int i=0; i<this.pstsMarked.size(); i++)
			s.pstsMarked.add(this.pstsMarked.get(i));
		s.objMarkedStates = new boolean[this.objMarkedStates.length];
		System.arraycopy(this.objMarkedStates, 0, s.objMarkedStates, 0, this.objMarkedStates.length);
		s.visSelectStates = new boolean[this.visSelectStates.length];
		System.arraycopy(this.visSelectStates, 0, s.visSelectStates, 0, this.visSelectStates.length);
		s.visSelectStatesMarked = new boolean[this.visSelectStatesMarked.length];
		System.arraycopy(this.visSelectStatesMarked, 0, s.visSelectStatesMarked, 0, this.visSelectStatesMarked.length);
		s.secondaryIndex = this.secondaryIndex;
		s.fourDReverted = this.fourDReverted;
		s.seqObjIndexesMarked = this.seqObjIndexesMarked.clone();
		return s;
	}
}
