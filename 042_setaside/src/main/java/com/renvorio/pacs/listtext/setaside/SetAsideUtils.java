/*
 * Converts DICOM Attributes to and from XML through dcm4che's SAX bridge. toXMLAsBytes streams the
 * dataset's SAX events into a JAXP transformer that writes indented XML. toXML decodes those bytes
 * to a String. fromXML fills a new Attributes object from parsed XML and refuses DOCTYPE
 * declarations.
 */
package com.renvorio.pacs.listtext.setaside;

import com.renvorio.pacs.base.util.Dcm4cheUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.SpecificCharacterSet;
import org.dcm4che3.io.ContentHandlerAdapter;
import org.dcm4che3.io.SAXWriter;
import org.xml.sax.SAXException;

public class SetAsideUtils {

	public static String toXML(Attributes sr) throws Exception {
		byte[] ba = toXMLAsBytes(sr);
		SpecificCharacterSet cs = sr.getSpecificCharacterSet();
		// Decodes with the dataset's SpecificCharacterSet; without one, new String falls back to
		// the platform default charset.
		if (cs != null) {
			return cs.decode(ba);
		} else {
			return new String(ba);
		}
	}

	public static byte[] toXMLAsBytes(Attributes sr) throws IOException {
		SAXTransformerFactory tf = (SAXTransformerFactory) TransformerFactory
				.newInstance();
		ByteArrayOutputStream xmlOutput = new ByteArrayOutputStream(65536);
		try {
			final TransformerHandler handler = tf.newTransformerHandler();
			handler.getTransformer().setOutputProperty(OutputKeys.INDENT, "yes");
			handler.getTransformer().setOutputProperty(
					OutputKeys.OMIT_XML_DECLARATION, "no");
			String csName = Dcm4cheUtils.getCharsetName(sr);
			// Without a charset name, the transformer's default output encoding applies.
			if (csName != null)
				handler.getTransformer().setOutputProperty(OutputKeys.ENCODING,
						csName);
			handler.setResult(new StreamResult(xmlOutput));
			final SAXWriter writer = new SAXWriter(handler);
			// SAXWriter drives the handler with events for the whole dataset, and the handler
			// serializes them into xmlOutput.
			writer.write(sr);
		} catch (SAXException | TransformerConfigurationException ex) {
			throw new IOException(ex);
		}
		return xmlOutput.toByteArray();
	}
	
	/**
	 * Reads the Attributes from the given XML InputStream.
	 */
	public static Attributes fromXML(InputStream stream) throws Exception {
		SAXParserFactory f = SAXParserFactory.newInstance();
		f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		// Reject DOCTYPE declarations to rule out external entities
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		SAXParser p = f.newSAXParser();
		Attributes o = new Attributes();
		// ContentHandlerAdapter fills o as elements arrive; any parse error propagates and the
		// partly filled object is dropped.
		p.parse(stream, new ContentHandlerAdapter(o));
		return o;
	}
	
}
