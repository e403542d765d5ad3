package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.data.shared.node.IDataInfoNode;

/**
 * A data node that serves documents of an XDS repository; objects from such a node are marked as
 * XDS data (no export, XDS flags).
 */
public interface XDSDataInfoNode extends IDataInfoNode {

}
