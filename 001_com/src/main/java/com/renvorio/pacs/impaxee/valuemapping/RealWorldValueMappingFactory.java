/*
 * Builds the list of real-world value mappings from a dcm4che dataset by delegating to
 * RealWorldValueMapping.create and supplying the label function it uses.
 */
package com.renvorio.pacs.impaxee.valuemapping;

import com.renvorio.hap.pacs.data.valuemapping.RealWorldValueMapping;
import com.renvorio.pacs.impaxee.Messages;

import java.util.List;

import org.dcm4che3.data.Attributes;

public class RealWorldValueMappingFactory {

    private static final String UNKNOWN = Messages.getString("ValueMapping.Unknown");

    private RealWorldValueMappingFactory() {
    }

    public static List<RealWorldValueMapping> create(Attributes dcm) {
        return RealWorldValueMapping.create(dcm, RealWorldValueMappingFactory::createDefaultLabel);
    }

    /**
     * Turns a zero-based index into a one-based label: index 0 gives the localized unknown text
     * followed by " (1)".
     */
    private static String createDefaultLabel(int index) {
        StringBuilder str = new StringBuilder();
        str.append(UNKNOWN);
        str.append(" (");
        str.append(index + 1); // index one based
        str.append(')');
        return str.toString();
    }
}
