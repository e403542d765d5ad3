package com.renvorio.pacs.data.shared.dnd;

import java.awt.datatransfer.DataFlavor;

/**
 * The {@code DataFlavor} for {@link DataInfo} dataTransfers as
 * {@link DataInfoTransferable}. The name is {@code DataInfo}.
 * 
 * @see DataInfoTransferable
 */
public class DataInfoFlavor {
	/**
	 * DataFlavor for {@link DataInfoTransferData} objects.
	 */
	public final static DataFlavor FLAVOR = new DataFlavor(
			DataInfoTransferData.class, "DataInfo");
}
