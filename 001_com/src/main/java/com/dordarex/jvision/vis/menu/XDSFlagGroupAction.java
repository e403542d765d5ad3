/*
 * Flag group action for marking images for XDS, built on AbstractFlagGroupAction with the ForXDS
 * key image type. It is available only when an XDS document repository exists, and it is enabled
 * only for a current image that passes flagForXDSAvailable. That check rejects images whose
 * display set came from an XDS source and accepts any other image when PIX use is configured.
 * Otherwise it requires the patient's Issuer of Patient ID to match the configured target issuer.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.renvorio.pacs.impaxee.xds.source.XDSDocumentSourceFactory;
import com.renvorio.pacs.listtext.lta.util.referencedobject.XDSDataInfoNode;
import com.dordarex.jvision.vis.VisData;

import org.dcm4che3.data.Tag;

public class XDSFlagGroupAction extends AbstractFlagGroupAction
{
    /** Boolean property specifying if PIX should be used for patient identification or not */
    private static final String CONFIGURATION_KEY_USE_PIX = "listtext.lta.xdsi.pix.usePIX";

    /** property specifying fixed target issuer for XDS */
    private static final String CONFIGURATION_KEY_TARGET_ISSUER = "listtext.lta.xdsi.targetIssuer";

    public XDSFlagGroupAction()
    {
        super(KeyImageType.ForXDS);
    }

    @Override
    public boolean isAvailable()
    {
        return XDSDocumentSourceFactory.getInstance().xdsRepositoryAvailable();
    }

    @Override
    public boolean isEnabledImpl()
    {
        return flagForXDSAvailableForCurrentImage();
    }

    /**
     * Returns false for a null image, so the action is disabled when there is no current image.
     */
    private static boolean flagForXDSAvailable(VisData visData)
    {
        if (visData != null)
        {
            // Images opened from an XDS source cannot be flagged for XDS.
            IDataInfoSource dataSource = visData.getParent().getDisplaySet().getOneObject().getQueryObject().getSource();
            if (dataSource instanceof XDSDataInfoNode)
            {
                return false;
            }
            IConfigurationProvider cp = ConfigurationProviderFactory.getConfig();
            // With PIX enabled, the issuer comparison below is skipped entirely.
            if (cp.getBoolean(CONFIGURATION_KEY_USE_PIX))
            {
                return true;
            }
            else
            {
                // (0010,0021) Issuer of Patient ID
                String patientIssuer = visData.getPatientData().getDicomObject().getString(Tag.IssuerOfPatientID);
                String targetIssuer = cp.getString(CONFIGURATION_KEY_TARGET_ISSUER);
                // An exact match passes. An empty target issuer also accepts a patient with no
                // issuer tag, so target "" with the tag missing gives true. A non-empty target
                // never matches a missing tag, because equals(null) is false.
                if (targetIssuer.equals(patientIssuer)
                        || (targetIssuer.length() == 0 && patientIssuer == null))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Public and static, so the same current-image check can be run without an instance of this
     * action.
     */
    public static boolean flagForXDSAvailableForCurrentImage()
    {
        return flagForXDSAvailable(AbstractPDataAction.getCurrentImage());
    }

}
