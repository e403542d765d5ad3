/*
 * The project's replacement of org.dcm4che3.json.JSONReader, written from the program's callers (028
 * WadoRSFindCache: new JSONReader(parser).readDatasets(callback)).
 * Reads the DICOM JSON Model of PS3.18 annex F with javax.json's streaming parser: an array of datasets,
 * each an object of "GGGGEEEE": {"vr", "Value" | "InlineBinary" | "BulkDataURI"} members; PN values are
 * objects of Alphabetic/Ideographic/Phonetic strings, SQ values are nested datasets. Elements of group
 * 0002 are handed to the callback as file meta information.
 */
package org.dcm4che3.json;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.json.stream.JsonParser;
import javax.json.stream.JsonParser.Event;
import javax.json.stream.JsonParsingException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.BulkData;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.VR;

public class JSONReader {

    public interface Callback {
        void onDataset(Attributes fmi, Attributes dataset);
    }

    private final JsonParser parser;

    public JSONReader(JsonParser parser) {
        this.parser = parser;
    }

    private Event next() {
        if (!parser.hasNext())
            throw new JsonParsingException("unexpected end of JSON", parser.getLocation());
        return parser.next();
    }

    private void expect(Event actual, Event expected) {
        if (actual != expected)
            throw new JsonParsingException("expected " + expected + ", got " + actual, parser.getLocation());
    }

    /** Reads a JSON array of datasets, calling back once per dataset. */
    public void readDatasets(Callback callback) {
        expect(next(), Event.START_ARRAY);
        Event e;
        while ((e = next()) != Event.END_ARRAY) {
            expect(e, Event.START_OBJECT);
            Attributes attrs = new Attributes();
            readAttributes(attrs);
            Attributes fmi = null;
            for (int tag : attrs.tags())
                if ((tag >>> 16) == 2) {
                    if (fmi == null)
                        fmi = new Attributes();
                    fmi.addSelected(attrs, tag);
                    attrs.remove(tag);
                }
            callback.onDataset(fmi, attrs);
        }
    }

    /** Reads one dataset object (after its START_OBJECT) into attrs. */
    public Attributes readDataset(Attributes attrs) {
        expect(next(), Event.START_OBJECT);
        readAttributes(attrs);
        return attrs;
    }

    private void readAttributes(Attributes attrs) {
        Event e;
        while ((e = next()) != Event.END_OBJECT) {
            expect(e, Event.KEY_NAME);
            int tag = (int) Long.parseLong(parser.getString(), 16);
            readElement(attrs, tag);
        }
    }

    private void readElement(Attributes attrs, int tag) {
        expect(next(), Event.START_OBJECT);
        VR vr = null;
        List<Object> values = null;
        byte[] inline = null;
        String bulkDataURI = null;
        Event e;
        while ((e = next()) != Event.END_OBJECT) {
            expect(e, Event.KEY_NAME);
            switch (parser.getString()) {
            case "vr":
                expect(next(), Event.VALUE_STRING);
                vr = VR.valueOf(parser.getString());
                break;
            case "Value":
                values = readValues();
                break;
            case "InlineBinary":
                expect(next(), Event.VALUE_STRING);
                inline = Base64.getMimeDecoder().decode(parser.getString());
                break;
            case "BulkDataURI":
                expect(next(), Event.VALUE_STRING);
                bulkDataURI = parser.getString();
                break;
            default:
                // Any other member, DataFragment among them, is skipped here without error;
                // dcm4che's JSONReader reads DataFragment and throws a JsonParsingException on a
                // member it does not know.
                skipValue(next());
            }
        }
        if (vr == null)
            vr = ElementDictionary.vrOf(tag, null);
        if (vr == VR.SQ || values != null && !values.isEmpty() && values.get(0) instanceof Attributes) {
            Sequence seq = attrs.newSequence(tag, values == null ? 0 : values.size());
            if (values != null)
                for (Object item : values)
                    seq.add((Attributes) item);
        } else if (inline != null) {
            attrs.setBytes(tag, vr, inline);
        } else if (bulkDataURI != null) {
            attrs.setValue(tag, vr, new BulkData(bulkDataURI, 0, -1, false));
        } else if (values == null || values.isEmpty()) {
            attrs.setNull(tag, vr);
        } else {
            String[] ss = new String[values.size()];
            for (int i = 0; i < ss.length; i++)
                ss[i] = (String) values.get(i);
            attrs.setString(tag, vr, ss);
        }
    }

    /** The members of a Value array: strings (numbers as their text, null as null) or items. */
    private List<Object> readValues() {
        expect(next(), Event.START_ARRAY);
        List<Object> values = new ArrayList<>();
        Event e;
        while ((e = next()) != Event.END_ARRAY) {
            switch (e) {
            case VALUE_STRING:
            // JSON numbers are kept as their text and later stored with setString whatever the VR;
            // dcm4che's JSONReader reads them as numbers and gives binary VRs such as US or FD
            // numeric values.
            case VALUE_NUMBER:
                values.add(parser.getString());
                break;
            case VALUE_NULL:
                values.add(null);
                break;
            case START_OBJECT:
                values.add(readObject());
                break;
            default:
                values.add(e == Event.VALUE_TRUE ? "true" : e == Event.VALUE_FALSE ? "false" : null);
            }
        }
        return values;
    }

    /** A dataset (keys are tags) or a PN value object (keys are component groups). */
    private Object readObject() {
        Event e = next();
        if (e == Event.END_OBJECT)
            return new Attributes();
        expect(e, Event.KEY_NAME);
        String key = parser.getString();
        if (key.matches("[0-9A-Fa-f]{8}")) {
            Attributes item = new Attributes();
            readElement(item, (int) Long.parseLong(key, 16));
            readAttributes(item);
            return item;
        }
        String[] groups = new String[3];
        do {
            expect(e, Event.KEY_NAME);
            key = parser.getString();
            Event v = next();
            String s = v == Event.VALUE_STRING ? parser.getString() : null;
            if (v != Event.VALUE_STRING && v != Event.VALUE_NULL)
                skipValue(v);
            if (key.equals("Alphabetic"))
                groups[0] = s;
            else if (key.equals("Ideographic"))
                groups[1] = s;
            else if (key.equals("Phonetic"))
                groups[2] = s;
        } while ((e = next()) != Event.END_OBJECT);
        StringBuilder sb = new StringBuilder(groups[0] != null ? groups[0] : "");
        if (groups[1] != null || groups[2] != null)
            sb.append('=').append(groups[1] != null ? groups[1] : "");
        if (groups[2] != null)
            sb.append('=').append(groups[2]);
        return sb.toString();
    }

    private void skipValue(Event e) {
        if (e == Event.START_OBJECT || e == Event.START_ARRAY) {
            int depth = 1;
            while (depth > 0) {
                Event n = next();
                if (n == Event.START_OBJECT || n == Event.START_ARRAY)
                    depth++;
                else if (n == Event.END_OBJECT || n == Event.END_ARRAY)
                    depth--;
            }
        }
    }
}
