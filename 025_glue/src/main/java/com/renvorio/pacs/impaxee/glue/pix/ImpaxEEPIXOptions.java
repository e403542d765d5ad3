/*
 * Holds PIX query settings that are read once from the configuration when an instance is built and
 * then only returned by getters, since nothing sets them later. Most values come from the
 * "listtext.lta.xdsi.pix" node. The affinity domain, audit flag and timeouts come from keys under
 * "listtext.lta.xdsi" on the root provider. The universal ID and the target domain are put into
 * the "&…&ISO" form before they are stored.
 */
package com.renvorio.pacs.impaxee.glue.pix;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.pix.IPIXOptions;

public class ImpaxEEPIXOptions implements IPIXOptions {
    
    private boolean usePIXProxy;
    
    private String proxyAddress;
    private int proxyPort;
    private String hostAddress;
    private int hostPort;
    private String hostApplication;
    private String hostFacility;
    private String homeApplication;
    private String homeFacility;
    private String universalID;
    private String targetDomain;

    private boolean useTLS;
    private boolean sendAuditLogForPIXQuery;

    private int connectionTimeout;
    private int requestTimeout;
    
    public ImpaxEEPIXOptions() {
        
        // Every field is set here, so a new instance reflects the configuration as it is at
        // construction time.
        readConfiguration();
    }
    
    @Override
    public boolean getUsePIXProxy() {
        return usePIXProxy;
    }

    @Override
    public String getProxyAddress() {
        return proxyAddress;
    }

    @Override
    public int getProxyPort() {
        return proxyPort;
    }

    @Override
    public String getHostAddress() {
        return hostAddress;
    }

    @Override
    public int getHostPort() {
        return hostPort;
    }

    @Override
    public String getHostApplication() {
        return hostApplication;
    }

    @Override
    public String getHostFacility() {
        return hostFacility;
    }

    @Override
    public String getHomeApplication() {
        return homeApplication;
    }

    @Override
    public String getHomeFacility() {
        return homeFacility;
    }

    @Override
    public String getUniversalID() {
        return universalID;
    }

    @Override
    public String getTargetDomain() {
        return targetDomain;
    }

    @Override
    public boolean getUseTLS() {
        return useTLS;
    }

    @Override
    public boolean getSendAuditLogForPIXQuery() {
        return sendAuditLogForPIXQuery;
    }

    @Override
    public int getConnectionTimeout() {
        return connectionTimeout;
    }
    
    @Override
    public int getRequestTimeout() {
        return requestTimeout;
    }

    private void readConfiguration() {
        IConfigurationProvider cp = ConfigurationProviderFactory.getConfig();
        // Child node whose relative keys are read below; keys read from cp use full paths instead.
        IConfigurationProvider cpLTXdsPix = cp.getNode("listtext.lta.xdsi.pix");

        usePIXProxy = cpLTXdsPix.getBoolean("usePIXProxy");

        // Strings are trimmed, so surrounding blanks in the configuration do not reach the query.
        proxyAddress = cpLTXdsPix.getString("proxyAddress").trim();
        // Ports and timeouts are read as long and narrowed to int, which keeps only the low 32
        // bits.
        proxyPort = (int) cpLTXdsPix.getLong("proxyPort");
        hostAddress = cpLTXdsPix.getString("hostAddress").trim();
        hostPort = (int) cpLTXdsPix.getLong("hostPort");
        hostApplication = cpLTXdsPix.getString("hostApplication").trim();
        hostFacility = cpLTXdsPix.getString("hostFacility").trim();
        homeApplication = cpLTXdsPix.getString("homeApplication").trim();
        homeFacility = cpLTXdsPix.getString("homeFacility").trim();

        universalID = toHL7Format(cpLTXdsPix.getString("universalID").trim());
        // Read from the root provider rather than the PIX node.
        targetDomain = cp.getString("listtext.lta.xdsi.affinityDomain").trim();

        // An empty domain becomes null instead of being formatted, because toHL7Format would
        // return "" for it.
        if (targetDomain.length() == 0) {
            targetDomain = null;
        } else {
            targetDomain = toHL7Format(targetDomain);
        }

        useTLS = cpLTXdsPix.getBoolean("useTLS");
        sendAuditLogForPIXQuery = cp.getBoolean("listtext.lta.xdsi.audit.sendAuditLogForPIXQuery");

        connectionTimeout = (int) cp.getLong("listtext.lta.xdsi.connectionTimeout") ;
        requestTimeout = (int) cp.getLong("listtext.lta.xdsi.requestTimeout");
    }

    /**
     * Adds a leading "&" and a trailing "&ISO" only where they are missing, e.g. "1.2.3" gives
     * "&1.2.3&ISO", "&1.2.3&ISO" stays unchanged, and "" gives "".
     */
    private static String toHL7Format(String text) {
        if (text.length() > 0) {
            boolean containsStart = text.charAt(0) == '&';
            boolean containsEnd = false;

            // Shorter text cannot end in "&ISO", and this check keeps the substring start from
            // going negative.
            if (text.length() >= 4) {
                containsEnd = text.substring(text.length() - 4).equals("&ISO");
            }

            return (!containsStart ? "&" : "") + text + (!containsEnd ? "&ISO" : "");
        }

        return "";
    }

}
