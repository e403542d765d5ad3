package com.renvorio.pacs.data.shared.dnd;

import com.renvorio.pacs.data.shared.lw.IDataInfo;

import java.util.BitSet;
import java.util.List;
import java.util.Map;

/**
 * Wrapper class for {@link DataInfo} that allows to transport the {@code
 * List} of {@code DataInfos} in the same JVM.
 * 
 */
public class DataInfoTransferData {

	private List<? extends IDataInfo> dataInfo = null;

	private Map<String, BitSet> frameSelection = null;

	public DataInfoTransferData(List<? extends IDataInfo> dataInfo) {
		this(dataInfo, null);
	}

	/**
	 * An empty frame selection is stored as null, so null is the only value meaning "all frames".
	 */
	public DataInfoTransferData(List<? extends IDataInfo> dataInfo, Map<String, BitSet> frameSelection) {
		this.dataInfo = dataInfo;
		if (frameSelection != null && frameSelection.isEmpty()) {
			frameSelection = null;
		}
		this.frameSelection = frameSelection;
	}

	public DataInfoTransferData() {
		this(null, null);
	}

	/**
	 * Gets {@code DataInfo}.
	 * 
	 * @return DataInfo
	 */
	public List<? extends IDataInfo> getDataInfo() {
		return dataInfo;
	}

	/**
	 * @return null, if there is no restriction. Otherwise only the selected frames.
	 */
	public Map<String, BitSet> getFrameSelection() {
		return frameSelection;
	}

	/**
	 * Sets {@code DataInfo}.
	 * 
	 * @param dataInfo
	 */
	public void setDataInfo(List<? extends IDataInfo> dataInfo) {
		this.dataInfo = dataInfo;
	}
}
