package com.dordarex.config.xml.minijaxb;

import com.renvorio.pacs.logging.ALogger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads this configuration from XML.
 * 
 * The XmlLoader must be provided with the root class. It then 
 * calculates all elements and all their attributes. Try to keep this as
 * far as possible simple.
 * 
 * For the attributes or elements you need the following getter methods:
 * <ul>
 * <li>Get methods without a parameter: e.g. getCompany(). Works for strings,
 *     int, double and also for any class that as a valueOf(java.lang.String) or 
 *     a parse(java.lang.String) method.
 * <li>An int-parameter indexed get method: e.g. getService(int index). Works 
 *     only for classes that implement XmlLoadable.
 * <li>An no-parameter get method: e.g. getService(). Works only for classes which
 *     implement XmlLoadable. 
 * </ul>
 * 
 * Take care of (not) to implement set method with the same name as the get method
 * with only one parameter because then the field can be neither loaded nor saved.
 */
public class XmlLoader extends DefaultHandler
{
	public XmlLoader()
	{
		// The factory is a static field, yet each new loader replaces it.
		saxFactory=SAXParserFactory.newInstance();
		try {
			// Setting a feature may fail on some parsers; the loader then goes on without it.
			saxFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			saxFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception ignore) { }
		saxFactory.setNamespaceAware(true);
		saxFactory.setValidating(true);
		elementStack = new Stack<XmlLoadable>();
	}
	


	private static final ALogger log = ALogger.getLogger(XmlLoader.class);

	private static SAXParserFactory saxFactory;
	
	/**
	 * Maps a root class name to the XML-name-to-class map learned during an earlier load.
	 */
	private static Map<String, Map<String, Class<?>>> elementCache = new Hashtable<String, Map<String, Class<?>>>();

	private XmlLoadable model;
	private Class<?> rootClass;
	private Stack<XmlLoadable> elementStack;
	private Map<String, Class<?>> elementClassMap;

	
	public Object load(InputStream in, Class<?> newRootClass) throws MarshalException
	{
		init(newRootClass);
		try 
		{
			SAXParser saxParser = saxFactory.newSAXParser();
			saxParser.parse(in, this);
		}
		catch(Exception e) { 
			exceptionHandling(e);
		}
		return model;
	}

	public Object load(String xml, Class<?> newRootClass) throws MarshalException{
		// Encoded as UTF-8 bytes to match the saver's output encoding.
		InputStream in = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
		return this.load(in, newRootClass);
	}
	
	public Object load(URL url, Class<?> newRootClass) throws MarshalException
	{
		init(newRootClass);
		try 
		{
			SAXParser saxParser = saxFactory.newSAXParser();
			saxParser.parse(url.toExternalForm(), this);
		}
		catch(Exception e) { 
			exceptionHandling(e); 
		}
		return model;
	}
	
	private void init(Class<?> newRootClass)
	{
		if(AbstractXmlElement.class.isAssignableFrom(newRootClass))
			rootClass=newRootClass;
		else
			throw new IllegalArgumentException("ERROR: Can handle only instances of AbstractReflectionXmlLoadable: " + newRootClass);

		// A copy is taken, so names learned in this load do not change the cached map.
		if(elementCache.containsKey(rootClass.getName()))
			elementClassMap = new HashMap<String, Class<?>>(elementCache.get(rootClass.getName()));
		else
			elementClassMap = new HashMap<String, Class<?>>(20);
		elementStack.clear();
	}
	
	private void exceptionHandling(Exception x) throws MarshalException
	{
		// Unwraps the exception carried by a SAXException, so the MarshalException holds the
		// underlying cause.
		if(x instanceof SAXException && ((SAXException)x).getException()!=null)
		x=((SAXException)x).getException();
		throw new MarshalException(x);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
	{
		// Attributes are applied before the element is pushed, so they go to the new element and
		// not to its parent.
		Class<?> clazz=getJavaClass4XmlElement(qName);
		if(XmlLoadable.class.isAssignableFrom(clazz))
		{	
			try {
				XmlLoadable modelElement=(XmlLoadable) clazz.getDeclaredConstructor().newInstance();
				modelElement.defineTagName(qName);
				for(int i=0;attributes!=null && i<attributes.getLength();i++)
				{
					String name=attributes.getQName(i);
					
					// Attributes with the xsi: or xsd: prefix are skipped.
					if(!name.startsWith("xsi:") && !name.startsWith("xsd:"))
					{
						String value=attributes.getValue(i);
						modelElement.defineAttribute(name, value);
					}
				}
			
				this.elementStack.push(modelElement);
			} catch(Exception e)
			{
				throw new SAXException(e);
			}
		}
		else
			throw new SAXException("XML element must have an associated Java class: " + qName + " within " + elementStack.peek());
	}

	/**
	 * Downstream the characters method for received text.
	 * 
	 * @param ch The text.
	 * @param start The start offset within ch.
	 * @param length Helps to determine where the end appears.
	 * @throws SAXException Could receive MarshalExceptions.
	 */
	@Override
	public void characters(char ch[], int start, int length) throws SAXException
	{
		try {
			// Text outside any element is dropped; blank chunks are skipped, so whitespace-only
			// text never reaches appendText.
			XmlLoadable modelElement=(this.elementStack.size()>0) ? this.elementStack.peek() : null;
			if(modelElement!=null)
			{
				String text=new String(ch, start, length);		
				if(StringUtils.isNotBlank(text))
					modelElement.appendText(text);
			}
		} catch(Exception e)
		{
			throw new SAXException(e);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException 
	{
		// getJavaClass4XmlElement never returns null, so every end tag pops the stack.
		Object clazz=this.getJavaClass4XmlElement(qName);
		if(clazz!=null)
		{
			try {
				XmlLoadable modelElement=this.elementStack.pop();
				XmlLoadable elementParent=(this.elementStack.size()>0) ? this.elementStack.peek() : null;
				// The element left when the stack is empty is the root and becomes the load
				// result.
				if(elementParent!=null)
					elementParent.appendChild(qName, modelElement);
				else
					model=modelElement;
			} catch (MarshalException e) {
				log.error("XmlLoader", e);
				throw new SAXException(e);
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		
		// The map of the first completed load for a root class is cached; later maps are never
		// stored.
		if(!elementCache.containsKey(rootClass.getName()))
			elementCache.put(rootClass.getName(), elementClassMap);
	}

	/**
	 * Resolves an element name to a class by its name only, whatever its parent, so one name maps
	 * to one class for the whole load.
	 */
	protected Class<?> getJavaClass4XmlElement(String elementName) throws SAXException 
	{
		Class<?> clazz;
		if((clazz=elementClassMap.get(elementName))!=null)
			return  clazz;

		// The first element of a document is always taken as the root class.
		if(this.elementStack.size()<=0)
		{
			elementClassMap.put(elementName, this.rootClass);
			return this.rootClass;
		}
			
		XmlSaveable parent=(XmlSaveable)this.elementStack.peek();

		// Only the first letter is uppercased, e.g. "service" looks for getService() and then
		// getService(int).
		StringBuilder builder = new StringBuilder("get").append(Character.toUpperCase(elementName.charAt(0)));
		builder.append(elementName.substring(1));

		String firstCharUpperElementName = builder.toString();

		Class<?> returnClass;
		try {
			Method m = parent.getClass().getMethod(firstCharUpperElementName);
			returnClass=m.getReturnType();
		} catch(Exception e)
		{
			try {
				Method m = parent.getClass().getMethod(firstCharUpperElementName, Integer.TYPE);
				returnClass=m.getReturnType();
			} catch(Exception e2)
			{
				// The first lookup's exception is the one reported.
				throw new SAXException(e);
			}
		}
		
		elementClassMap.put(elementName, returnClass);
		return returnClass;
	}
}
