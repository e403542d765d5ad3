/*
 * The project's replacement of org.dcm4che3.io.SAXWriter, written from the program's callers (042
 * SetAsideUtils, 038 EnhancedHTMLStructuredReportView: write(Attributes) into a TransformerHandler).
 * Emits a dataset as SAX events of the Native DICOM Model of PS3.19 annex A.1: NativeDicomModel,
 * DicomAttribute (tag, vr, keyword, privateCreator), Value, PersonName, Item and InlineBinary.
 */
package org.dcm4che3.io;

import java.util.Base64;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.VR;
import org.dcm4che3.data.Value;
import org.dcm4che3.util.TagUtils;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Walks a dataset depth first and writes every element except group lengths as one DicomAttribute
 * element, with each sequence item as a numbered Item that recurses into writeItem. Person names
 * are split into group and component elements, non-empty binary VRs become Base64 InlineBinary
 * text, and other values become numbered Value elements. All events go to the one ContentHandler,
 * and write brackets them with the document start and end events.
 */
public class SAXWriter {

    private final ContentHandler ch;

    public SAXWriter(ContentHandler ch) {
        this.ch = ch;
    }

    public void write(Attributes attrs) throws SAXException {
        ch.startDocument();
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("http://www.w3.org/XML/1998/namespace", "space", "xml:space", "CDATA", "preserve");
        ch.startElement("", "NativeDicomModel", "NativeDicomModel", atts);
        writeItem(attrs);
        ch.endElement("", "NativeDicomModel", "NativeDicomModel");
        ch.endDocument();
    }

    private void writeItem(Attributes attrs) throws SAXException {
        for (int tag : attrs.tags()) {
            if (TagUtils.isGroupLength(tag))
                continue;
            VR vr = attrs.getVR(tag);
            Object value = attrs.getValue(tag);
            String privateCreator = attrs.privateCreatorOf(tag);
            AttributesImpl atts = new AttributesImpl();
            String keyword = privateCreator == null ? ElementDictionary.keywordOf(tag, null) : null;
            if (keyword != null)
                atts.addAttribute("", "keyword", "keyword", "CDATA", keyword);
            atts.addAttribute("", "tag", "tag", "CDATA", TagUtils.toHexString(tag));
            if (privateCreator != null)
                atts.addAttribute("", "privateCreator", "privateCreator", "CDATA", privateCreator);
            atts.addAttribute("", "vr", "vr", "CDATA", vr.name());
            ch.startElement("", "DicomAttribute", "DicomAttribute", atts);
            if (value instanceof Sequence) {
                int n = 1;
                for (Attributes item : (Sequence) value) {
                    startElement("Item", "number", n++);
                    writeItem(item);
                    ch.endElement("", "Item", "Item");
                }
            } else if (value instanceof Fragments || value instanceof Value && value != Value.NULL) {
                // encapsulated data and bulk data are left out (PS3.19 would refer to them by BulkData URIs)
            } else if (vr == VR.PN) {
                String[] ss = attrs.getStrings(tag);
                for (int i = 0; i < ss.length; i++)
                    if (ss[i] != null)
                        writePersonName(i + 1, new PersonName(ss[i], true));
            } else if (vr == VR.OB || vr == VR.OW || vr == VR.OF || vr == VR.OD || vr == VR.OL || vr == VR.OV
                    || vr == VR.UN) {
                byte[] b = attrs.getSafeBytes(null, tag);
                if (b != null && b.length > 0) {
                    ch.startElement("", "InlineBinary", "InlineBinary", new AttributesImpl());
                    chars(Base64.getEncoder().encodeToString(b));
                    ch.endElement("", "InlineBinary", "InlineBinary");
                }
            } else {
                String[] ss = attrs.getStrings(tag);
                if (ss != null)
                    for (int i = 0; i < ss.length; i++) {
                        startElement("Value", "number", i + 1);
                        if (ss[i] != null)
                            chars(ss[i]);
                        ch.endElement("", "Value", "Value");
                    }
            }
            ch.endElement("", "DicomAttribute", "DicomAttribute");
        }
    }

    private void writePersonName(int number, PersonName pn) throws SAXException {
        startElement("PersonName", "number", number);
        for (PersonName.Group g : PersonName.Group.values()) {
            if (!pn.contains(g))
                continue;
            ch.startElement("", g.name(), g.name(), new AttributesImpl());
            for (PersonName.Component c : PersonName.Component.values()) {
                String s = pn.get(g, c);
                if (s != null) {
                    ch.startElement("", c.name(), c.name(), new AttributesImpl());
                    chars(s);
                    ch.endElement("", c.name(), c.name());
                }
            }
            ch.endElement("", g.name(), g.name());
        }
        ch.endElement("", "PersonName", "PersonName");
    }

    private void startElement(String name, String attr, int value) throws SAXException {
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", attr, attr, "CDATA", Integer.toString(value));
        ch.startElement("", name, name, atts);
    }

    private void chars(String s) throws SAXException {
        char[] c = s.toCharArray();
        ch.characters(c, 0, c.length);
    }
}
