/*
 * Offers the lossy retriever for instance infos whose type is exactly "LOSSY_EE", and hands out
 * the single retriever created with each provider instance.
 */
package com.renvorio.pacs.data.hw;

import com.renvorio.pacs.data.shared.hw.IDicomRetriever;
import com.renvorio.pacs.data.shared.hw.IDicomRetrieverProvider;
import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;

public class LossyDicomRetrieverProvider implements IDicomRetrieverProvider {

    public final static String LOSSY = "LOSSY";
    private LossyDicomRetriever retriever = new LossyDicomRetriever();

    @Override
    public boolean canRetrieve(IInstanceInfo instanceInfo) {
        String type = instanceInfo.getType();
        return "LOSSY_EE".equals(type);
    }

    @Override
    public IDicomRetriever createDicomRetriever() {
        // The same retriever is returned on every call, so it serves all matching requests.
        return retriever;
    }

}
