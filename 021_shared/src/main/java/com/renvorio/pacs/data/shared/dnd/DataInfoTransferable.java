package com.renvorio.pacs.data.shared.dnd;

import com.renvorio.pacs.data.shared.lw.IDataInfo;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A {@code Transferable} implementation to pass a {@code DataInfo} across a
 * JVM or within the Agfa system. The implementation is initialized using a
 * {@link DataInfoTransferData}.
 * <p>
 * Currently we use the {@code DataFlavor} {@link DataInfoFlavor#FLAVOR}.
 */
public class DataInfoTransferable implements Transferable {
	private DataInfoTransferData transferData = null;

	/**
	 * Creates a {@code DataInfoTransferable} with a {@link DataInfo}.
	 * 
	 * @param dataInfo to transfer
	 */	
	public DataInfoTransferable(IDataInfo dataInfo) {
		// Wraps the single item in an immutable one-element list.
		this.transferData = new DataInfoTransferData(Collections.singletonList(dataInfo));
	}
	
	/**
	 * Creates a {@code DataInfoTransferable} with a {@link DataInfo}.
	 * 
	 * @param dataInfo to transfer
	 */
	public DataInfoTransferable(List<? extends IDataInfo> dataInfo) {
		this.transferData = new DataInfoTransferData(dataInfo);
	}

	/**
	 * 
	 * Creates a {@code DataInfoTransferable} with a {@link DataInfo} and frame
	 * selection.
	 * 
	 * 
	 * @param dataInfo
	 *            to transfer
	 * @param frameSelection
	 *            description of selected frames of the data info
	 * 
	 */
	public DataInfoTransferable(List<? extends IDataInfo> dataInfo, Map<String, BitSet> frameSelection) {
		this.transferData = new DataInfoTransferData(dataInfo, frameSelection);
	}

	/**
	 * Gets {@link DataInfo} of this {@code DataInfoTransferable}.
	 * 
	 * @return {@link DataInfo}
	 */
	public DataInfoTransferData getDataInfo() {
		return transferData;
	}

	/**
	 * Sets {@link DataInfo} of this {@code DataInfoTransferable}.
	 * 
	 * @param dataInfo
	 *            to set
	 */
	public void setDataInfo(DataInfoTransferData dataInfo) {
		this.transferData = dataInfo;
	}

	/**
	 * Returns an array of DataFlavor objects indicating the flavors the data
	 * can be provided in. The array should be ordered according to preference
	 * for providing the data (from most richly descriptive to least descriptive).
	 * 
	 * @return an array of data flavors in which this data can be transferred
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// Only one flavor is offered, so a drop target must ask for DataInfoFlavor.FLAVOR.
		return new DataFlavor[] { DataInfoFlavor.FLAVOR };
	}
	

	/**
	 * Returns whether or not the specified data flavor is supported for this
	 * object.
	 * 
	 * @param flavor
	 *            the requested flavor for the data
	 * @return boolean indicating whether or not the data flavor is supported
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// DataFlavor.equals compares MIME type and representation class, so any equal flavor is
		// accepted, not only this instance.
		return DataInfoFlavor.FLAVOR.equals(flavor);
	}
	/**
	 * Returns an object which represents the data to be transferred. The class
	 * of the object returned is defined by the representation class of the flavor.
	 * 
	 * @param flavor
	 *            the requested flavor for the data
	 * @see DataFlavor#getRepresentationClass
	 * @exception IOException
	 *                if the data is no longer available in the requested flavor.
	 * @exception UnsupportedFlavorException
	 *                if the requested data flavor is not supported.
	 */
	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);

		// Returns the wrapper object itself and not a copy, so the receiver sees the same lists
		// held by the sender; this works only inside one JVM.
		return transferData;
	}
}
