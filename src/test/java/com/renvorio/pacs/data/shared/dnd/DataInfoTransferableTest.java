/*
 * Checks that DataInfoTransferable carries data infos, plus a per-key map of selected frames,
 * through a local AWT Clipboard in DataInfoFlavor.FLAVOR only. It also checks that the
 * single-object constructor yields a one-element list.
 */
package com.renvorio.pacs.data.shared.dnd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.junit.jupiter.api.Test;

/**
 * List items (data infos with their selected frames) handed from one list component to
 * another in the data-info flavour, here through a clipboard as Swing's transfer handlers do.
 */
class DataInfoTransferableTest {

	@Test
	void handsDataInfosAndFramesOverInTheirFlavour() throws Exception {
		IDataInfoFactory factory = new DataInfoFactory();
		// A null parent makes the series the top of its own small tree; the two objects are
		// created below it.
		ISeriesInfo series = factory.createSeriesInfo(null, new Attributes(), "1.2.3.1");
		IObjectInfo first = factory.createObjectInfo(series, new Attributes(), "1.2.3.1.1");
		IObjectInfo second = factory.createObjectInfo(series, new Attributes(), "1.2.3.1.2");
		BitSet frames = new BitSet();
		// BitSet.set has an exclusive end, so frames 2, 3 and 4 are selected.
		frames.set(2, 5);

		// A named Clipboard instance is local to the test, so no desktop system clipboard is
		// needed; the null owner gets no lost-ownership callback.
		Clipboard clipboard = new Clipboard("lists");
		// Only the second object has a frame selection, stored under its key.
		clipboard.setContents(new DataInfoTransferable(Arrays.asList(first, second), Map.of(second.getKey(), frames)), null);

		assertTrue(clipboard.isDataFlavorAvailable(DataInfoFlavor.FLAVOR));
		// No string form is offered, so the data is available only in its own flavour.
		assertFalse(clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor));
		DataInfoTransferData data = (DataInfoTransferData) clipboard.getData(DataInfoFlavor.FLAVOR);
		assertEquals(List.of(first, second), data.getDataInfo());
		// The frame selection comes back keyed by the same object key it was stored under.
		assertEquals(frames, data.getFrameSelection().get(second.getKey()));
		assertThrows(UnsupportedFlavorException.class, () -> clipboard.getData(DataFlavor.stringFlavor));

		DataInfoTransferData single = (DataInfoTransferData) new DataInfoTransferable(first).getTransferData(DataInfoFlavor.FLAVOR);
		assertEquals(List.of(first), single.getDataInfo());
	}
}
