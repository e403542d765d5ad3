/*
 * Binds the shared database access logic to a concrete DICOM node and two switches: multi-valued
 * UID use and disabled extended negotiation, the latter also handed to the superclass. Every
 * loadable info gets the shared DicomInstanceInfo.INSTANCE regardless of its dataset.
 */
package com.renvorio.pacs.data.dicom.lw.datainfo;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.instanceinfo.impl.DicomInstanceInfo;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;

import org.dcm4che3.data.Attributes;

public class DicomDatabaseAccess extends AbstractDicomDatabaseAccess {

        protected IDicomNode dicomNode;

        private boolean useMultivaluedUIDs;

        private boolean noExtendedNegotation;

        public DicomDatabaseAccess(IDicomNode dn, byte[] extInfo, boolean closeImmediately, boolean useMultivaluedUIDs, boolean noExtendedNegotation) throws DicomException {
            super(dn, extInfo, closeImmediately, noExtendedNegotation);
            this.dicomNode = dn;
            this.useMultivaluedUIDs = useMultivaluedUIDs;
            this.noExtendedNegotation = noExtendedNegotation;
        }

    @Override
    protected void setLocations(ILoadableInfo dataInfo, Attributes ds) {
        dataInfo.setInstanceInfo(DicomInstanceInfo.INSTANCE);
    }

    @Override
    public boolean isUseMultivaluedUIDs() {
        return useMultivaluedUIDs;
    }

    @Override
    public boolean isNoExtendedNegotation() {
        return noExtendedNegotation;
    }

    /**
     * Reports false when extended negotiation is off. Otherwise it checks the connection and asks
     * cfind, and any exception also gives false.
     */
    @Override
    public boolean isSemanticPNMatchingNegotiated() {
        if (noExtendedNegotation)
            return false;
        try {
            checkConnection();
            return cfind.isSemanticPNMatchingEnabled();
        } catch (Exception e) {
            return false;
        }
    }
}
