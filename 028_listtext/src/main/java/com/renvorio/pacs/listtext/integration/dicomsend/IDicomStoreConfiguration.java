package com.renvorio.pacs.listtext.integration.dicomsend;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.store.ISendNode;

import java.util.List;

public interface IDicomStoreConfiguration {
    /**
     * Names of send nodes looked up by these constants must match the configured node descriptions
     * exactly.
     */
    static final String SEND_NODE_NAME_IMPORT_WITHOUT_READING_TASK = "IMPORT_WITHOUT_READINGTASK";
    static final String SEND_NODE_NAME_IMPORT_WITH_READING_TASK = "IMPORT_WITH_READINGTASK";
    static final String SEND_NODE_NAME_DEFAULT = "DEFAULT";

	/**
	 * Key in the store mapping whose target is used when a source has no mapping entry of its own.
	 */
	static final String DEFAULT_MAPPING = "ANY";

	ISendNode getSendNode(String name);

	/**
	 * Returns every mapping source whose target equals the given send node name; empty when none
	 * match.
	 */
	String[] resolveSourceNodes(String sendNodeName);

	/**
	 * Get a prefered send node
	 */
	ISendNode getPreferedNode(IDataInfoSource source);

	/**
	 * @return a list which contains all configured IDs for dicom send targets
	 */
	public List<ISendNode> getDicomSendNodes();

	/** Update the configuration, use this call if the configuration has been changed manually
	 * @return true if the configuration was successfully updated
	 */
    public boolean update();

    public List<String> getSendNodesForConfig(IConfigurationProvider config);

}
