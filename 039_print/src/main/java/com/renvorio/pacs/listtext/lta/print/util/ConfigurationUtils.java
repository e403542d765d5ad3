/*
 * Reads one printer's XML configuration into a DicomPrinterWrapper and a new
 * PrinterConfigurationItem, using defaults read from the "listtext.print.default_dicom"
 * configuration node wherever the XML leaves a setting out. The static extractXML and testXML both
 * hand the work to one shared instance, whose extractXML_Impl parses the text and pulls each
 * setting through small lookup helpers. Each helper takes the first element with a given tag
 * anywhere in the document and reads its "value" attribute, its text, or its direct "item"
 * children. The instance keeps the printer of the latest call in a field so that getMedias can
 * register page sizes on it.
 */
package com.renvorio.pacs.listtext.lta.print.util;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.dicom.YesNo;
import com.renvorio.pacs.listtext.dicomobject.module.print.ImageFormat;
import com.renvorio.pacs.listtext.dicomobject.module.print.Media;
import com.renvorio.pacs.listtext.dicomobject.module.print.PrinterConfigurationItem;
import com.renvorio.pacs.listtext.dicomobject.type.print.DecimateCropResult;
import com.renvorio.pacs.listtext.dicomobject.type.print.Density;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmDestination;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmOrientation;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmSizeID;
import com.renvorio.pacs.listtext.dicomobject.type.print.MagnificationType;
import com.renvorio.pacs.listtext.dicomobject.type.print.MediumType;
import com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat.ImageDisplayFormat;
import com.renvorio.pacs.listtext.lta.print.Messages;
import com.renvorio.pacs.listtext.lta.print.remote.DicomPrinterWrapper;
import com.renvorio.pacs.logging.ALogger;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConfigurationUtils {

	private static final String DENSITY_BLACK = "BLACK";
	private static ALogger log = ALogger.getLogger(ConfigurationUtils.class);

	/**
	 * Created when the class loads, so the configuration defaults are read once and shared by
	 * every static call.
	 */
	private static ConfigurationUtils instance = new ConfigurationUtils();

	/**
	 * Defaults are narrowed from the provider's long values and are used only when the XML lacks
	 * the matching element or its "value" attribute.
	 */
	private int maxMemory;
	private int maxCollatedFilms;
	private int memoryBitDepth;
	private int printingBitDepth;
	private boolean cropImages;
	private MagnificationType defaultMagnification;
	private String defaultSmoothing;
	private String defaultLabel;


	/**
	 * Fallback magnification names for when the XML lists no magnification items; their order is
	 * the order they are added to the configuration.
	 */
	private String[] allMagnifications;
	/**
	 * Holds the printer passed to the most recent extractXML_Impl call, so getMedias can call
	 * putPageSetting on it without a parameter.
	 */
	private DicomPrinterWrapper printer = null;


	public ConfigurationUtils() {
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		config = config.getNode("listtext.print.default_dicom");
		maxMemory = (int) config.getLong("memory");
		maxCollatedFilms = (int) config.getLong("collated_films");
		memoryBitDepth = (int) config.getLong("memory_bit_depth");
		printingBitDepth = (int) config.getLong("printing_bit_depth");
		cropImages = config.getBoolean("crop_images");
		defaultMagnification = MagnificationType.get(config.getString("magnification"));
		defaultSmoothing = config.getString("smoothing");

		allMagnifications = new String[4];
		allMagnifications[0] = MagnificationType.Bilinear.toString();
		allMagnifications[1] = MagnificationType.Cubic.toString();
		allMagnifications[2] = MagnificationType.None.toString();
		allMagnifications[3] = MagnificationType.Replicate.toString();

		defaultLabel = config.getString("label");
	}


	/**
	 * Runs the full extraction against a throwaway printer; false is returned only for null input,
	 * and a malformed or incomplete configuration surfaces as the thrown exception rather than as
	 * false.
	 */
	public static boolean testXML(String xml) throws Exception {
		if (xml == null) {
			return false;
		}

		DicomPrinterWrapper printer = new DicomPrinterWrapper("dummy", "dummy", 1,
				"dummy", "dummy", null);
		instance.extractXML_Impl(printer, xml);
		return true;
	}

	/**
	 * The printer is updated in place, and setters run one by one, so an exception (for example
	 * for missing media) can leave the label, densities and other printer fields already changed
	 * while the configuration item is never attached.
	 */
	public static void extractXML(DicomPrinterWrapper printer, String xml) throws Exception {
		if (xml == null) {
			return;
		}
		instance.extractXML_Impl(printer, xml);
	}

	private void extractXML_Impl(DicomPrinterWrapper printer, String xml) throws Exception {
		try {
			log.debug("Another Printer Config");
			this.printer = printer;
			// Trimming matters because an XML declaration must be the very first thing in the
			// document, and leading whitespace would make the parse fail.
			xml = xml.trim();
			// getBytes uses the platform default charset, so non-ASCII text is decoded by the
			// parser according to the document's declared encoding.
			ByteArrayInputStream inp = new ByteArrayInputStream(xml.getBytes());
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setValidating(false);
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// Entity references stay as nodes instead of being replaced by their text.
			factory.setExpandEntityReferences(false);
			DocumentBuilder parser = factory.newDocumentBuilder();
			Document doc = parser.parse(inp);
			// Settings gather in pdc, which is attached to the printer only at the end, after
			// every check has passed.
			PrinterConfigurationItem pdc = new PrinterConfigurationItem();

			// parseBoolean gives true only for "true" in any letter case and false for null or
			// anything else, so a missing element yields false.
			String agfaPrinter = getSingleItemContent(doc, "agfaPrinter");
			try {
				printer.setAgfaPrinter(Boolean.parseBoolean(agfaPrinter));
			} catch (Exception e) {
				printer.setAgfaPrinter(false);
			}

			String configurationInformation = getSingleItemContent(doc, "configurationInformation");
			pdc.setConfigurationInformation(configurationInformation);

			// With no label element or no "value" attribute, the label from the configuration
			// defaults is used.
			String label = getSingleItemValue(doc, "label");
			if (label == null) {
				label = defaultLabel;
			}
			printer.setLabel(label);

			String borders = getSingleItemValue(doc, "density", "border");
			printer.setBorderDensity(borders == null ? null : Density.get(borders));

			// A non-numeric ambient or illumination value throws NumberFormatException, which
			// aborts the whole extraction.
			String ambient = getSingleItemValue(doc, "ambient");
			if (ambient != null) {
				printer.setAmbient(Integer.parseInt(ambient));
			}
			String illumination = getSingleItemValue(doc, "illumination");
			if (illumination != null) {
				printer.setIllumination(Integer.parseInt(illumination));
			}
			String empty = getSingleItemValue(doc, "density", "empty");
			printer.setEmptyDensity(Density.get(empty));

			String real = getSingleItemValue(doc, "support_real");
			if (real != null) {
				printer.setSupportReal(Boolean.parseBoolean(real));
			}
			String lut = getSingleItemValue(doc, "lut");
			if (lut != null) {
				// valueOf needs the exact enum constant name and throws IllegalArgumentException
				// otherwise.
				printer.setPresentationLUT(DicomPrinterWrapper.PresentationLUT.valueOf(lut));
			}
			String trim = getSingleItemValue(doc, "trim");
			printer.setTrim(trim == null ? null : Boolean.valueOf(trim));

			String decimateCrop = getSingleItemValue(doc, "decimateCrop");
			if (decimateCrop != null) {
				pdc.setDecimateCropResult(DecimateCropResult.get(decimateCrop));
			}

			// Example: with no memory element, t becomes the configured maxMemory as text, which
			// is then parsed back into the same number.
			String t = getSingleItemValue(doc, "memory");
			if (t == null) {
				t = Integer.toString(maxMemory);
			}
			pdc.setMaximumMemoryAllocation(Integer.parseInt(t));

			String dest = getSingleItemValue(doc, "destination");
			if (dest != null) {
				printer.setDestination(FilmDestination.get(dest));
			}

			Boolean setCharacterSet = getSingleItemValueAsBool(doc, "setCharacterSet", "value");
			if (setCharacterSet != null) {
				pdc.setSetCharacterSet(setCharacterSet);
			}
			t = getSingleItemValue(doc, "collated_films");
			if (t == null) {
				t = Integer.toString(maxCollatedFilms);
			}
			pdc.setMaximumCollatedFilms(Integer.parseInt(t));
			t = getSingleItemValue(doc, "memory_bit");
			if (t == null) {
				t = Integer.toString(memoryBitDepth);
			}
			pdc.setMemoryBitDepth(Integer.parseInt(t));
			t = getSingleItemValue(doc, "printing_bit");
			if (t == null) {
				t = Integer.toString(printingBitDepth);
			}
			pdc.setPrintingBitDepth(Integer.parseInt(t));
			t = getSingleItemValue(doc, "magnification");
			if (t == null) {
				t = defaultMagnification.toString();
			}
			pdc.setDefaultMagnificationType(MagnificationType.get(t));
			t = getSingleItemValue(doc, "resolution");
			// Resolution has no default; leaving it out sets a null DPI.
			pdc.setPrinterDPI(t != null ? Integer.valueOf(Integer.parseInt(t)) : null);
			t = getSingleItemValue(doc, "smoothing");
			if (t == null) {
				t = defaultSmoothing;
			}
			pdc.setDefaultSmoothingType(t);
			// The smoothing element does double duty: its "value" attribute is the default type
			// and its item children are the other types, e.g. a smoothing element with value X and
			// items A and B.
			String[] ts = getSubItems(doc, "smoothing");
			if (ts != null) {
				pdc.setOtherSmoothingTypesAvailable(ts);
			}
			ts = getSubItems(doc, "magnification");
			if (ts == null) {
				ts = allMagnifications;
			}
			// Each name goes through MagnificationType.get and is appended to the list already
			// held by pdc.
			for (String mag : ts) {
				pdc.otherMagnificationTypesAvailable().add(MagnificationType.get(mag));
			}
			// Each SOP class flag defaults to true when the sop_classes element or its attribute
			// is missing, so with no sop_classes element all four optional classes are advertised.
			Boolean color = getSingleItemValueAsBool(doc, "sop_classes", "color");
			if (color == null) {
				color = true;
			}
			Boolean annotations = getSingleItemValueAsBool(doc, "sop_classes", "annotation");
			if (annotations == null) {
				annotations = true;
			}
			Boolean presentation_lut = getSingleItemValueAsBool(doc, "sop_classes", "presentation_lut");
			if (presentation_lut == null) {
				presentation_lut = true;
			}
			Boolean overlay = getSingleItemValueAsBool(doc, "sop_classes", "overlay");
			if (overlay == null) {
				overlay = Boolean.TRUE;
			}

			ArrayList<String> classes = new ArrayList<String>();
			classes.add("1.2.840.10008.5.1.1.9"); // Bas. Grey Print Management Meta
			classes.add("1.2.840.10008.5.1.1.9"); // Bas. Grey Print Management Meta
			if (color) {
				classes.add("1.2.840.10008.5.1.1.4.1"); // Bas. Color Image Box
				classes.add("1.2.840.10008.5.1.1.18"); // Bas. Color Print Management Meta
			}
			if (annotations) {
				classes.add("1.2.840.10008.5.1.1.15"); // Annot Box.
			}
			if (overlay) {
				classes.add("1.2.840.10008.5.1.1.24.1"); // Overlay Box.
			}
			if (presentation_lut) {
				classes.add("1.2.840.10008.5.1.1.23"); // Presentation LUT
			}
			pdc.setSopClassesSupported(classes.toArray(new String[classes.size()]));
			// Items with a missing or unknown film size are dropped inside getMedias, so a media
			// list made only of such items also raises the no-media exception.
			Media[] medias = getMedias(doc, "media");
			if (medias == null || medias.length == 0) {
				throw new Exception(Messages.getString("ConfigurationUtils.NOMediaDefined"));
			}

			if (medias.length > 0) {
				for (Media medium : medias) {
					pdc.installedMedia().add(medium);
				}
			}

			// Image formats are optional; with none listed, nothing is added.
			ImageFormat[] formats = getFormats(doc, "formats");
			if (formats != null && formats.length > 0) {
				for (ImageFormat format : formats) {
					pdc.supportedImageFormats().add(format);
				}
			}

			// Annotation boxes are read only when the annotations element carries an ID attribute.
			String annotationID = getAnnotationID(doc, "annotations");
			if (annotationID != null) {
				pdc.setAnnotationID(annotationID);
				Map<Integer, String> annotationMap = getAnnotations(doc, "annotations");
				if (annotationMap != null) {
					pdc.setAnnotationBoxes(annotationMap);
				}
			}



			printer.setPrinterConfiguration(pdc);
		} catch (Exception e) {
			// The exception is logged and then rethrown unchanged, so callers still see the
			// original cause.
			log.error("Could not parse config", e);
			throw e;
		}
	}

	/**
	 * Returns the ID attribute of the first annotations element, or null when there is no such
	 * element or it has no ID.
	 */
	private String getAnnotationID(Document doc, String tag) {
		NodeList list = doc.getElementsByTagName(tag);
		if (list.getLength() > 1) {
			log.warn(Messages.getString("ConfigurationUtils.MultipleOccurenceOf") + tag);
		}
		if (list.getLength() == 0) {
			log.debug(Messages.getString("ConfigurationUtils.NotSpecifiedValue") + tag);
			return null;
		}

		return getAttribute(list.item(0), "ID");
	}

	/**
	 * Only direct "item" children are counted. An element with no items gives an empty array,
	 * while a missing element gives null, and callers treat null as "use the default".
	 */
	private String[] getSubItems(Document doc, String tagName) {
		NodeList list = doc.getElementsByTagName(tagName);
		if (list.getLength() == 0) {
			return null;
		}
		list = list.item(0).getChildNodes();
		ArrayList<String> values = new ArrayList<String>();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeName().equals("item")) {
				values.add(list.item(i).getTextContent());
			}
		}
		return values.toArray(new String[values.size()]);
	}

	/**
	 * Null means absent; otherwise the result is true only for "true" in any letter case.
	 */
	private Boolean getSingleItemValueAsBool(Document doc, String tagName, String attribName) {
		String s = getSingleItemValue(doc, tagName, attribName);
		if (s == null) {
			return null;
		}
		return Boolean.parseBoolean(s);
	}

	private String getSingleItemValue(Document doc, String tagName) {
		return getSingleItemValue(doc, tagName, "value");
	}

	/**
	 * getTextContent joins the text of all descendants, not only the element's own text.
	 */
	private String getSingleItemContent(Document doc, String tagName) {
		NodeList list = doc.getElementsByTagName(tagName);
		if (list.getLength() > 1) {
			log.warn(Messages.getString("ConfigurationUtils.MultipleOccurence") + tagName);
		}
		if (list.getLength() == 0) {
			log.info(Messages.getString("ConfigurationUtils.NotSpecifiedValue") + tagName);
			return null;
		}
		return list.item(0).getTextContent();
	}

	/**
	 * When the tag occurs more than once, a warning is logged and the first match in document
	 * order wins.
	 */
	private String getSingleItemValue(Document doc, String tagName, String attribName) {
		NodeList list = doc.getElementsByTagName(tagName);
		if (list.getLength() > 1) {
			log.warn(Messages.getString("ConfigurationUtils.MultipleOccurence") + tagName);
		}
		if (list.getLength() == 0) {
			log.info(Messages.getString("ConfigurationUtils.NotSpecifiedValue") + tagName);
			return null;
		}
		Node attribNode = list.item(0).getAttributes().getNamedItem(attribName);
		return attribNode != null ? attribNode.getTextContent() : null;
	}

	/**
	 * Orientation defaults to Portrait and size_flag to Yes when absent; only the format attribute
	 * is mandatory, and an item without it aborts the whole extraction.
	 */
	private ImageFormat[] getFormats(Document doc, String tagName) throws Exception {
		NodeList list = doc.getElementsByTagName(tagName);
		if (list.getLength() > 1) {
			log.warn(Messages.getString("ConfigurationUtils.MultipleOccurence") + tagName);
		}
		if (list.getLength() == 0) {
			log.info(Messages.getString("ConfigurationUtils.NotSpecifiedValue") + tagName);
			return null;
		}
		list = list.item(0).getChildNodes();
		ArrayList<ImageFormat> formats = new ArrayList<ImageFormat>();
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeName().equals("item")) {
				String orientationS = getAttribute(list.item(i), "orientation");
				FilmOrientation orientation;
				if (orientationS == null) {
					orientation = FilmOrientation.Portrait;
				} else {
					orientation = FilmOrientation.get(orientationS);
				}
				String t = getAttribute(list.item(i), "size_flag");
				boolean size_flag = true;
				if (t != null) {
					size_flag = Boolean.parseBoolean(t);
				}
				YesNo flag = size_flag ? YesNo.Yes : YesNo.No;

				FilmSizeID filmSize = FilmSizeID.get(getAttribute(list.item(i), "size"));

				String imageFormatS = getAttribute(list.item(i), "format");
				if (imageFormatS == null) {
					throw new Exception(Messages.getString("ConfigurationUtils.FormatNotSpecified"));
				}
				ImageDisplayFormat idf = ImageDisplayFormat.get(imageFormatS);
				ImageFormat im = new ImageFormat(idf, orientation, filmSize, flag);
				formats.add(im);
			}
		}
		return formats.toArray(new ImageFormat[formats.size()]);
	}

	/**
	 * Items whose position is missing or not a number are skipped with a warning, because
	 * Integer.parseInt throws NumberFormatException for null too. A repeated position keeps the
	 * text of the later item.
	 */
	private Map<Integer, String> getAnnotations(Document doc, String tagName) {
		NodeList list = doc.getElementsByTagName(tagName);
		if (list.getLength() > 1) {
			log.warn(Messages.getString("ConfigurationUtils.MultipleOccurenceOf") + tagName);
		}
		if (list.getLength() == 0) {
			log.info(Messages.getString("ConfigurationUtils.NotSpecifiedValue") + tagName);
			return null;
		}
		list = list.item(0).getChildNodes();
		Map<Integer, String> map = new HashMap<Integer, String>();
		for (int i = 0; i < list.getLength(); i++) {
			try {
				if (list.item(i).getNodeName().equals("item")) {
					String positionS = getAttribute(list.item(i), "position");
					int position = Integer.parseInt(positionS);
					String text = getAttribute(list.item(i), "text");
					map.put(position, text);
				}
			} catch (NumberFormatException e) {
				log.warn("Error parsing annotations", e);
			}
		}
		return map;
	}

	/**
	 * Accepted media are numbered from 0 in document order, and skipped items use no number.
	 * Example: items with sizes A, an unknown size and B get ids 0 and 1.
	 */
	private Media[] getMedias(Document doc, String tagName) {
		NodeList list = doc.getElementsByTagName(tagName);
		if (list.getLength() > 1) {
			log.warn(Messages.getString("ConfigurationUtils.MultipleOccurenceOf") + tagName);
		}
		if (list.getLength() == 0) {
			log.info(Messages.getString("ConfigurationUtils.NotSpecifiedValue") + tagName);
			return null;
		}
		list = list.item(0).getChildNodes();
		ArrayList<Media> medias = new ArrayList<Media>();
		int num = 0;
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getNodeName().equals("item")) {
				String filmSizeS = getAttribute(list.item(i), "size");
				String name = getAttribute(list.item(i), "name"); // this is
																	// optional

				if (filmSizeS != null) {
					FilmSizeID filmSize = FilmSizeID.get(filmSizeS);
					if (filmSize == null) {
						log.warn(Messages.getString("ConfigurationUtils.NotSupportedFilmSize") + filmSizeS);
					} else {
						String mediumS = getAttribute(list.item(i), "type");
						MediumType mediumType;
						if (mediumS == null) {
							mediumType = MediumType.Paper;
						} else {
							mediumType = MediumType.get(mediumS);
						}

						// When a width is given, a height must be given too; otherwise parseDouble
						// receives null and throws, which aborts the extraction.
						String t = getAttribute(list.item(i), "width");
						if (t != null) {
							double w = Double.parseDouble(t);
							t = getAttribute(list.item(i), "height");
							double h = Double.parseDouble(t);
							printer.putPageSetting(filmSize, w, h);
						}

						// Page settings are stored on the printer before the medium is added, and
						// are stored only for sizes that FilmSizeID recognises.
						medias.add(new Media(num++, mediumType, filmSize, null, null, name));
					}
				}
			}
		}
		return medias.toArray(new Media[0]);
	}

	/**
	 * Returns null when the node has no attribute of that name, so callers can tell an absent
	 * attribute from an empty one.
	 */
	private String getAttribute(Node node, String name) {
		Node attrib = node.getAttributes().getNamedItem(name);
		if (attrib == null) {
			return null;
		}
		return attrib.getTextContent();
	}
}
