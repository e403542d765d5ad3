package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.pacs.logging.ALogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Static helpers for viewing CDA reports; only ReportType.CDAReport is supported.
 */
public class CDAReportViewUtil {
    protected final static ALogger log = ALogger.getLogger(CDAReportViewUtil.class);

    public final static String CDA_VIEW_TYPE = "CDA";
    private final static ReportType[] SUPPORTED_CDA_REPORT_TYPES = { ReportType.CDAReport };

    public static String getReportViewType() {
        return CDA_VIEW_TYPE;
    }

    /**
     * @param rtype
     *            the report type to be checked
     * @return <code>true</code> iff the specified report type is supported
     */
    public static boolean isReportTypeSupported(ReportType rtype) {
        return supportsReport(rtype);
    }

    /**
     * A linear search is fine because the supported array holds a single entry.
     */
    public static boolean supportsReport(ReportType rtype) {
        return Arrays.asList(SUPPORTED_CDA_REPORT_TYPES).contains(rtype);
    }

    /**
     * Converts the specified CDA document (= SR in XML format) to HTML.
     */
    public static String convertSRToHTML(IReport rep) {
        // All failures, including a missing stylesheet or a report without an encapsulated
        // document, are logged and yield null.
        try {
            Attributes reportObject = rep.getReportObject();
            byte[] content = reportObject.getBytes(Tag.EncapsulatedDocument);
            // (0042,0015) gives the document's length without the pad byte of an odd length.
            int length = reportObject.getInt(Tag.EncapsulatedDocumentLength, content.length);

            InputStream xsl = CDAReportViewUtil.class.getResourceAsStream("/CDAToHtml.xsl");

            // generate HTML by applying the style sheet
            TransformerFactory factory = TransformerFactory.newInstance();
            // An empty value forbids loading external DTDs during the transform.
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            Transformer transformer = factory.newTransformer(new StreamSource(xsl));

            ByteArrayOutputStream out = new ByteArrayOutputStream(32768);
            transformer.transform(new StreamSource(new ByteArrayInputStream(content, 0, length)), new StreamResult(out));
            // Decodes the output with the UTF-8 the stylesheet writes.
            return out.toString("UTF-8");
        } catch (Exception e) {
            log.error("CDA report to HTML conversion failed!", e); //$NON-NLS-1$
        }

        return null;
    }

}
