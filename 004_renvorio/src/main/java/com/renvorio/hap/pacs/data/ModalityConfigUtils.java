/*
 * Turns an array of modalities into a small XML text and back into a list of strings. Writing
 * builds a DOM with one modality element for each array entry, holding its DICOM string, and
 * serialises it. Reading parses the text and collects the trimmed text of every modality element.
 * Each call creates its own parser or transformer, so calls share no state, and any failure is
 * rethrown as an unchecked exception.
 */
package com.renvorio.hap.pacs.data;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads and writes the configured list of modalities as XML:
 * {@code <modalities><modality>CT</modality>...</modalities>}, in list order.
 */
public class ModalityConfigUtils {

    /**
     * Writing and reading use the same element names, so text written by toXML reads back in the
     * same order.
     */
    private static final String ROOT_ELEMENT = "modalities";
    private static final String MODALITY_ELEMENT = "modality";

    public static String toXML(DicomEnum[] modalities) {
        try {
            return write(modalities);
        } catch (Exception e) {
            throw new IllegalStateException("Writing modalities as XML failed", e);
        }
    }

    /**
     * @return the modality strings in document order, or {@code null} when the text is empty
     *         (nothing configured)
     * @throws IllegalArgumentException
     *             if the text is no well-formed XML
     */
    public static List<String> fromXML(String xml) {
        // A blank text means nothing is configured and gives null, unlike a root with no modality
        // elements, which gives an empty list.
        if (xml == null || xml.trim().isEmpty()) {
            return null;
        }
        try {
            return read(xml);
        } catch (Exception e) {
            throw new IllegalArgumentException("Reading modalities from XML failed", e);
        }
    }

    private static String write(DicomEnum[] modalities) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElement(ROOT_ELEMENT);
        document.appendChild(root);
        // A null array writes only the empty root element.
        if (modalities != null) {
            for (DicomEnum modality : modalities) {
                Element element = document.createElement(MODALITY_ELEMENT);
                element.setTextContent(modality.dicom());
                root.appendChild(element);
            }
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // Without the declaration, the text starts directly with the root element.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }

    private static List<String> read(String xml) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        // Matches modality elements at any depth below the root, in document order.
        NodeList nodes = document.getDocumentElement().getElementsByTagName(MODALITY_ELEMENT);
        List<String> values = new ArrayList<>(nodes.getLength());
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            String value = node.getTextContent().trim();
            // Blank elements are skipped, so the list can be shorter than the number of modality
            // elements.
            if (!value.isEmpty()) {
                values.add(value);
            }
        }
        return values;
    }
}
