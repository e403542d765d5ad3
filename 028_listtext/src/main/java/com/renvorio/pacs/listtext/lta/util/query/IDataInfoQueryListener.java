/*
 * Callbacks for a DataInfoQuery run: start, success or failure per node, and the finished result
 * collection; each receives the query that raised it.
 */
package com.renvorio.pacs.listtext.lta.util.query;

import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;

import java.util.Collection;

public interface IDataInfoQueryListener {

	void queryStarted(DataInfoQuery sender);

	void queryCanceled(DataInfoQuery sender);

	void queryProgressSuccess(DataInfoQuery sender, IDataInfoNode node);

	void queryProgressFailure(DataInfoQuery sender, IDataInfoNode node, Throwable cause);

	void queryFinished(DataInfoQuery sender, Collection<IDataInfo> result);
}
