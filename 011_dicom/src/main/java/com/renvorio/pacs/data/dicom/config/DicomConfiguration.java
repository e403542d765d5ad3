/*
 * Reads DICOM query settings from a configuration subtree and supplies the default character set
 * for new or incoming datasets. Each entry of the "qrcfind.uids" list yields a transfer
 * capability, keyed by its uid value. An entry that also has "extInfo" yields an extended
 * negotiation. The character set starts as null and stays so until setDefaultCharacterSet is
 * called; until then, neither dataset method adds Specific Character Set.
 */
package com.renvorio.pacs.data.dicom.config;

import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.tools.Pattern;

import java.util.HashMap;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.net.TransferCapability;
import org.dcm4che3.net.pdu.ExtendedNegotiation;

public class DicomConfiguration {

    private static final String ROOT = "listtext.dicom";
    private IConfigurationProvider provider;

    private String characterSet = null;

    DicomConfiguration(IConfigurationProvider provider) {
        // Every later lookup is relative to the ROOT node, so keys such as "qrcfind.uids" are
        // resolved below it, not at the top of the configuration.
        this.provider = provider.getNode(ROOT);
    }

    public Map<String, TransferCapability> getQRCFindTransferCapabilities() {
        Map<String, TransferCapability> l = new HashMap<String, TransferCapability>();

        IConfigurationList cl = provider.getList("qrcfind.uids");

        for (IConfigurationProvider cp : cl) {
            TransferCapability tc = getTransferCapability(cp,
                    TransferCapability.Role.SCU);
            // The map is keyed by SOP class UID, so two list entries with the same uid leave only
            // the later one.
            l.put(tc.getSopClass(), tc);
        }
        return l;
    }

    /**
     * Reads the same list as getQRCFindTransferCapabilities but keeps only entries with "extInfo";
     * the result may be empty while the capability map is not.
     */
    public Map<String, ExtendedNegotiation> getQRExtendedNegotiation() {
        Map<String, ExtendedNegotiation> l = new HashMap<String, ExtendedNegotiation>();
        IConfigurationList cl = provider.getList("qrcfind.uids");

        for (IConfigurationProvider cp : cl) {
            ExtendedNegotiation extNeg = getExtendedNegotiation(cp);
            if (extNeg != null) {
                l.put(extNeg.getSOPClassUID(), extNeg);
            }
        }
        return l;
    }

    public void setDefaultCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    private static TransferCapability getTransferCapability(
            IConfigurationProvider cp, TransferCapability.Role role) {
        // A "tsuids" value with three comma-separated UIDs gives an array of three transfer
        // syntaxes for one SOP class.
        String[] tsUIDs = Pattern.COMMA.split(cp.getString("tsuids"));
        return new TransferCapability(null, cp.getString("uid"), role, tsUIDs);
    }

    private static ExtendedNegotiation getExtendedNegotiation(
            IConfigurationProvider cp) {

        // Returns null for entries without "extInfo", which the caller skips.
        if (cp.exists("extInfo")) {
            String[] extInfo = Pattern.COMMA.split(cp.getString("extInfo"));
            byte[] ei = new byte[extInfo.length];
            for (int i = 0; i < ei.length; i++) {
                // Each item must parse as a signed byte; a value such as "200" makes
                // Byte.parseByte throw NumberFormatException, which aborts the whole map build.
                // For example, "1,0,1" becomes the bytes {1, 0, 1}.
                ei[i] = Byte.parseByte(extInfo[i]);
            }
            return new ExtendedNegotiation(cp.getString("uid"), ei);
        } else {
            return null;
        }
    }

    public Attributes createDicomObject() {
        Attributes ds = new Attributes();
        if (characterSet != null) {
            ds.setString(Tag.SpecificCharacterSet, VR.CS, characterSet);
        }
        return ds;
    }

    public Attributes checkPutCharacterSet(Attributes ds) {
        // An existing Specific Character Set is never overwritten; the default is only added when
        // the tag is absent and a default has been set.
        if (!ds.contains(Tag.SpecificCharacterSet) && characterSet != null) {
            ds.setString(Tag.SpecificCharacterSet, VR.CS, characterSet);
        }
        return ds;
    }

    public String getDefaultCharacterSet() {
        return characterSet;
    }
}
