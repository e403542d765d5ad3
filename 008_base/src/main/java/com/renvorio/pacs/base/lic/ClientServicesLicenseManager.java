/*
 * Talks to the licensing endpoint on the authorization server through the shared HTTP client
 * service, using paths under LICENSING_PATH. querySupported sends a GET for the offered licenses
 * and reduces the reply to product ids. claimLicense POSTs a JAXB-marshalled request for one
 * product and wraps the returned ticket in a ClientServicesLicense. ping sends a PUT to the
 * ticket's path, and unclaimLicense sends a DELETE to it. Network and XML failures are logged and
 * turned into an empty set, null, false or a warning rather than exceptions.
 */
package com.renvorio.pacs.base.lic;

import com.renvorio.pacs.base.lic.xml.v2.LicenseInfo;
import com.renvorio.pacs.base.lic.xml.v2.LicenseRequest;
import com.renvorio.pacs.base.lic.xml.v2.LicensesInfo;
import com.renvorio.pacs.base.lic.xml.v2.LicensesTicket;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.services.IHTTPClientService;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.lang3.StringUtils;

public class ClientServicesLicenseManager extends AbstractLicenseManager {

    private static final ALogger log = ALogger.getLogger(ClientServicesLicenseManager.class);

    /**
     * Relative path: the server address comes from the HTTP client service for the AUTH_SERVER
     * target, and ticket ids are appended after a slash.
     */
    private static final String LICENSING_PATH = "service/v1/licenses";
    private int networkErrorCounter;

    protected ClientServicesLicenseManager(boolean offline) {
        super(offline);
    }

    /*
     * query supported licenses
     * DELETE /ticketId [?productIds]
     * GET / [?macAddress&roleId]
     * POST / LicenseRequest
     * PUT /ticketId
     */
    public static String createSupportedLicensesQueryURL(String mac, String role) {
        // No server info here
        StringBuilder urlS = new StringBuilder(32);

        // Values are appended as given; the first parameter present gets '?' and a second gets
        // '&'. Mac "AA" with role "r" gives service/v1/licenses?macAddress=AA&roleId=r, a null mac
        // with role "r" gives service/v1/licenses?roleId=r, and both null give the bare path.
        urlS.append(LICENSING_PATH);
        if (mac != null) {
            urlS.append("?macAddress=");
            urlS.append(mac);
        }
        if (role != null) {
            urlS.append(mac != null ? "&" : "?");
            urlS.append("roleId=");
            urlS.append(role);
        }

        return urlS.toString();
    }

    @Override
    public Set<String> querySupported(String mac, String role) {
        String url = createSupportedLicensesQueryURL(mac, role);
        String response = IHTTPClientService.FACTORY.getInstance()
                .performGETasString(IHTTPClientService.RequestTarget.AUTH_SERVER, url);
        LicensesInfo licensesInfo = null;

        // A null or empty body, or XML that fails to unmarshal, leaves licensesInfo null and
        // produces an empty set rather than an error.
        if (!StringUtils.isEmpty(response)) {
            try {
                JAXBContext jaxbResponseContext = JAXBContext.newInstance(LicensesInfo.class);
                Unmarshaller unmarshaller = jaxbResponseContext.createUnmarshaller();
                licensesInfo = (LicensesInfo) unmarshaller.unmarshal(new StringReader(response));
            } catch (JAXBException e) {
                log.error("Failed to unmarshal license ticket", e);
            }
        }

        // A set, so a product id listed more than once appears once.
        Set<String> result = new HashSet<String>();
        if (licensesInfo != null) {
            for (LicenseInfo license : licensesInfo.getLicenses()) {
                result.add(license.getProductId());
            }
        }

        log.info("Supported Licenses:" + result);
        return result;
    }

    @Override
    public ILicense claimLicense(String productID, String ip, String mac, String role, String sessionID, String user) {
        // Do not try to use network service again if it was not responding twice already!
        if (networkErrorCounter >= 2) {
            return null;
        }

        // Requests exactly one product, keeps previously claimed licenses (unclaimPrevious false)
        // and passes the session id as the preferred ticket id.
        LicenseRequest licenseRequest = new LicenseRequest();
        licenseRequest.setProductIds(Collections.singletonList(productID));
        licenseRequest.setIpAddress(ip);
        licenseRequest.setMacAddress(mac);
        licenseRequest.setRole(role);
        licenseRequest.setPreferredTicketId(sessionID);
        licenseRequest.setUnclaimPrevious(false);

        ByteArrayOutputStream licenseRequestBuffer = new ByteArrayOutputStream(64*1024);
        try {
            JAXBContext jaxbRequestContext = JAXBContext.newInstance(LicenseRequest.class);
            Marshaller marshaller = jaxbRequestContext.createMarshaller();
            marshaller.marshal(licenseRequest, licenseRequestBuffer);
        } catch (JAXBException e) {
            log.error("Failed to marshal license request", e);
        }

        String response = IHTTPClientService.FACTORY.getInstance().performPOSTasString( 
                IHTTPClientService.RequestTarget.AUTH_SERVER, 
                LICENSING_PATH, 
                licenseRequestBuffer.toString(), 
                "application/xml");
        LicensesTicket licensesTicket = null;

        // A null response means no license, and a body that fails to unmarshal is logged and also
        // yields null.
        if (response != null) {
            try {
                JAXBContext jaxbResponseContext = JAXBContext.newInstance(LicensesTicket.class);
                Unmarshaller unmarshaller = jaxbResponseContext.createUnmarshaller();
                licensesTicket = (LicensesTicket) unmarshaller.unmarshal(new StringReader(response));
            } catch (JAXBException e) {
                log.error("Failed to unmarshal license ticket", e);
            }
        }

        // Requiring at least one license here lets the ClientServicesLicense constructor take the
        // first entry without a bounds check.
        if (licensesTicket != null && licensesTicket.getLicenses().size() > 0) {
            return new ClientServicesLicense(licensesTicket);
        } else {
            return null;
        }
    }

    @Override
    public boolean ping(String ticketID) {
        // Only status 200 counts as success; any other code, including other 2xx codes, returns
        // false.
        String urlS = LICENSING_PATH + "/" + ticketID;
        return IHTTPClientService.FACTORY.getInstance().performPUT(
                IHTTPClientService.RequestTarget.AUTH_SERVER, 
                urlS) == 200;
    }

    @Override
    public void unclaimLicense(String ticketID, String productID) {
        // Builds path/ticketId and appends ?productIds= only when a product is given, e.g. ticket
        // T1 with product P gives service/v1/licenses/T1?productIds=P.
        StringBuilder urlS = new StringBuilder();

        urlS.append(LICENSING_PATH);
        urlS.append('/');
        urlS.append(ticketID);
        if (productID != null) {
            urlS.append("?productIds=");
            urlS.append(productID);
        }

        int result = IHTTPClientService.FACTORY.getInstance().performDELETE(
                IHTTPClientService.RequestTarget.AUTH_SERVER, 
                urlS.toString());

        // A non-200 status is only logged, so callers get neither a return value nor an exception.
        if (result != 200) {
            log.warn("Failed to unclaim license ticket {} for product {}", ticketID, productID);
        }
    }
}
