/*
 * The project's replacement of org.dcm4che3.io.ContentHandlerAdapter, written from the program's callers
 * (042 SetAsideUtils.fromXML: a SAX parser fills the given Attributes).
 * Reads the Native DICOM Model of PS3.19 annex A.1 as SAXWriter writes it: DicomAttribute with tag and vr,
 * Value, PersonName (Alphabetic/Ideographic/Phonetic with their components), Item and InlineBinary.
 */
package org.dcm4che3.io;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.VR;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContentHandlerAdapter extends DefaultHandler {

    private final Deque<Attributes> items = new ArrayDeque<>();
    private final Deque<Sequence> seqs = new ArrayDeque<>();
    private final Deque<int[]> tags = new ArrayDeque<>();
    private final Deque<VR> vrs = new ArrayDeque<>();
    private final Deque<List<String>> values = new ArrayDeque<>();
    private final StringBuilder text = new StringBuilder();
    private byte[] inlineBinary;
    private PersonName pn;
    private PersonName.Group pnGroup;
    private int valueNumber;
    private boolean collect;

    public ContentHandlerAdapter(Attributes attrs) {
        items.push(attrs);
    }

    @Override
    public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes atts)
            throws SAXException {
        String name = localName == null || localName.isEmpty() ? qName : localName;
        switch (name) {
        case "DicomAttribute":
            // Only tag and vr are read. The privateCreator attribute is ignored, so a private
            // element is stored under its raw tag, and BulkData elements fall to the default case
            // and are dropped; dcm4che's handler keeps both.
            tags.push(new int[] { (int) Long.parseLong(atts.getValue("tag"), 16) });
            // Without a vr attribute, Enum.valueOf throws NullPointerException in this stub,
            // whereas dcm4che's handler takes the VR from the dictionary.
            VR vr = VR.valueOf(atts.getValue("vr"));
            vrs.push(vr);
            values.push(new ArrayList<>());
            inlineBinary = null;
            if (vr == VR.SQ)
                seqs.push(items.peek().newSequence(tags.peek()[0], 10));
            break;
        case "Item":
            Attributes item = new Attributes();
            seqs.peek().add(item);
            items.push(item);
            break;
        case "Value":
        case "InlineBinary":
            valueNumber = number(atts);
            text.setLength(0);
            collect = true;
            break;
        case "PersonName":
            valueNumber = number(atts);
            pn = new PersonName();
            break;
        case "Alphabetic":
        case "Ideographic":
        case "Phonetic":
            pnGroup = PersonName.Group.valueOf(name);
            break;
        case "FamilyName":
        case "GivenName":
        case "MiddleName":
        case "NamePrefix":
        case "NameSuffix":
            text.setLength(0);
            collect = true;
            break;
        default:
            break;
        }
    }

    private static int number(org.xml.sax.Attributes atts) {
        String n = atts.getValue("number");
        return n == null ? 0 : Integer.parseInt(n);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (collect)
            text.append(ch, start, length);
    }

    private void putValue(String s) {
        List<String> list = values.peek();
        int index = valueNumber > 0 ? valueNumber - 1 : list.size();
        while (list.size() <= index)
            list.add(null);
        list.set(index, s);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = localName == null || localName.isEmpty() ? qName : localName;
        switch (name) {
        case "Value":
            collect = false;
            putValue(text.toString());
            break;
        case "InlineBinary":
            collect = false;
            inlineBinary = Base64.getMimeDecoder().decode(text.toString());
            break;
        case "FamilyName":
        case "GivenName":
        case "MiddleName":
        case "NamePrefix":
        case "NameSuffix":
            collect = false;
            pn.set(pnGroup != null ? pnGroup : PersonName.Group.Alphabetic, PersonName.Component.valueOf(name),
                    text.toString());
            break;
        case "PersonName":
            putValue(pn.toString());
            pn = null;
            break;
        case "Item":
            items.pop();
            break;
        case "DicomAttribute":
            int tag = tags.pop()[0];
            VR vr = vrs.pop();
            List<String> list = values.pop();
            Attributes attrs = items.peek();
            if (vr == VR.SQ)
                seqs.pop();
            else if (inlineBinary != null)
                attrs.setBytes(tag, vr, inlineBinary);
            else if (list.isEmpty())
                attrs.setNull(tag, vr);
            else
                attrs.setString(tag, vr, list.toArray(new String[0]));
            inlineBinary = null;
            break;
        default:
            break;
        }
    }
}
