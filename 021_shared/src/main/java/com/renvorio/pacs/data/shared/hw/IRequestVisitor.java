package com.renvorio.pacs.data.shared.hw;

import com.renvorio.pacs.tools.IRequestQueueVisitor;

/**
 * A visitor for collecting requests at various entities that manage these.
 * <p>
 * Implementations of this class can be used with entities that implement the
 * IRequestManager interface (like IDicomDataRequester).
 */
public interface IRequestVisitor extends IRequestQueueVisitor<IDicomDataRequest> {
}
