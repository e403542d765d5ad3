/*
 * Builds the SOP Class UID to provider map once, at construction, from every configuration element
 * contributed to the information object extension point. Each element becomes one provider,
 * registered under all the class UIDs it declares.
 */
package com.renvorio.pacs.listtext.dicomobject;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class DicomInformationObjectFactoryEclipseImpl extends DicomInformationObjectFactory {

    private Map<String, IInformationObjectProvider> informationObjectProvider;

    public DicomInformationObjectFactoryEclipseImpl() {
        super();
        informationObjectProvider = new HashMap<String, IInformationObjectProvider>();

        IExtensionPoint extp = Platform.getExtensionRegistry()
                .getExtensionPoint(IInformationObjectProvider.EXT_PT);
        for (IExtension ex : extp.getExtensions())
            for (IConfigurationElement c : ex.getConfigurationElements()) {
                IInformationObjectProvider iop = new InformationObjectProviderEclipseImpl(c);
                for (String classUID : iop.getClassUIDs())
                    informationObjectProvider.put(classUID, iop);
            }
    }

    @Override
    protected Map<String, IInformationObjectProvider> getIInformationObjectProviderInt() {
        return informationObjectProvider;
    }

}
