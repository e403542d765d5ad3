/*
 * Marker type that joins image object data with DICOM data listener callbacks and declares no
 * members of its own.
 */
package com.renvorio.pacs.impaxee.glue.data.composite;

import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.dordarex.base.data.IImageObjectData;

public interface ICompositeObjectData extends IImageObjectData, IDicomDataListener {
}
