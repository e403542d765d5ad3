package com.renvorio.pacs.data.export.dmcdw.core;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;

/**
 * The result status which results from sending a {@link DicomMediaCreationRequest} to the DICOM SCP on
 * media creation SCU.
 * 
 *
 */
public class DicomMediaCreationStatus {
	
	private Attributes dataset;
	
	/**
	 * Wraps the status dataset without parsing it. Each getter reads its element when called.
	 */
	public DicomMediaCreationStatus(Attributes dataset) {
		this.dataset = dataset;
	}
	
	/**
	 * @return (2100, 0020)
	 */
	public ExecutionStatus getExecutionStatus() {
		// Returns null for a missing or unknown status string. The polling loop then keeps
		// waiting, because null is neither Done nor Failure.
		return ExecutionStatus.get(dataset.getString(0x21000020));
	}
	
	/**
	 * @return (2100, 0030)
	 */
	public ExecutionStatusInfo getExecutionStatusInfo() {
		return ExecutionStatusInfo.get(dataset.getString(0x21000030));
	}
	
	/**
	 * @return (2200, 000B), -1 if absent
	 */
	public int getTotalNumberOfPiecesOfMediaCreated() {
		return dataset.getInt(0x2200000B, -1);
	}
	
	/**
	 * Returns an empty list when the Failed SOP Sequence is absent from the status dataset.
	 */
	public List<FailedInstance> getFailedInstances() {
		List<FailedInstance> instList = new ArrayList<FailedInstance>();
		Sequence seq = dataset.getSequence(0x00081198);
		for (int i=0;seq != null && i<seq.size();i++) {
			Attributes attrs = seq.get(i);
			instList.add(new FailedInstance(attrs));
		}
		return instList;
	}
	
	/**
	 * Returns an empty list when the Referenced Storage Media Sequence is absent from the status dataset.
	 */
	public List<MediaFileSet> getCreatedMediaFileSets() {
		List<MediaFileSet> instList = new ArrayList<MediaFileSet>();
		Sequence seq = dataset.getSequence(0x2200000D);
		for (int i=0;seq != null && i<seq.size();i++) {
			Attributes attrs = seq.get(i);
			instList.add(new MediaFileSet(attrs));
		}
		return instList;
	}
	
	/**
	 * DICOM sequence item (0008, 1198)
	 *
	 */
	public class FailedInstance {
		
		private final Attributes dataset;
		
		public FailedInstance(Attributes attrs) {
			this.dataset = attrs;
		}
		
		/**
		 * @return (0008, 1197)
		 */
		public String getReason() {
			return dataset.getString(0x00081197);
		}
		
		/**
		 * @return (2200, 000E)
		 */
		public int[] getAttributes() {
			return dataset.getInts(0x2200000E);
		}
		
		/**
		 * @return (2200, 000C)
		 */
		public String getRequestedMediaApplicationProfile() {
			return dataset.getString(0x2200000C);
		}
		
		/**
		 * @return (0008, 1155)
		 */
		public String getReferencedSOPInstanceUID() {
			return dataset.getString(0x00081155);
		}
		
		/**
		 * @return (0008, 1150)
		 */
		public String getReferencedSOPClassUID() {
			return dataset.getString(0x00081150);
		}
		
	}
	
	/**
	 * DICOM sequence item (2200, 000D)
	 *
	 */
	public class MediaFileSet {
		
		private final Attributes dataset;
		
		public MediaFileSet(Attributes attrs) {
			this.dataset = attrs;
		}
		
		/**
		 * @return (0088, 0130)
		 */
		public String getStorageMediaFileSetID() {
			return dataset.getString(0x00880130);
		}
		
		/**
		 * @return (0088, 0140)
		 */
		public String getStorageMediaFileSetUID() {
			return dataset.getString(0x00880140);
		}
		
	}
	
}
