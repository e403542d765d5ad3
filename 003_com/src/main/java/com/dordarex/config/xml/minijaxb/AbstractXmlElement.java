/*
 * Maps XML onto Java beans through reflection in both directions. While loading, defineAttribute,
 * appendText and appendChild turn XML names into base names with XmlUtil, convert text with
 * convertXmlToObject and call the matching public set or add methods. While saving, attributeNames
 * and elementNames scan the public getters, and attributeValues, elementValues and elementText
 * call them and escape the results. The only state shared across instances is the static setter
 * cache that defineAttribute uses.
 */
package com.dordarex.config.xml.minijaxb;

import com.renvorio.pacs.logging.ALogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public abstract class AbstractXmlElement implements XmlLoadable, XmlSaveable {

	private static final ALogger log = ALogger.getLogger(AbstractXmlElement.class);
	
	/**
	 * For each element class, holds the setters that defineAttribute resolved, keyed by raw XML
	 * attribute name; entries are added but never removed.
	 */
	private static Map<Class<?>, Map<String, MethodRef>> methodCache = new Hashtable<Class<?>, Map<String, MethodRef>>(32);
	
	/**
	 * Pairs a resolved setter with the getter's return type, which is the type the attribute text
	 * is converted to.
	 */
	private static class MethodRef 
	{
		public final Method method;
		public final Class<?> returnType;
		
		public MethodRef(Method m, Class<?> type)
		{
			this.method=m;
			this.returnType=type;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dordarex.config.xml.minijaxb.XmlLoadable#defineTagName(java.lang.String)
	 */
	@Override
	public void defineTagName(String tagName) {
	}
	
	/* (non-Javadoc)
	 * @see com.dordarex.config.xml.minijaxb.XmlLoadable#defineAttribute(java.lang.String, java.lang.String)
	 */
	@Override
	public void defineAttribute(String xmlName, String value) throws MarshalException
	{
		try {
			Class<?> clazz=this.getClass();
			Map<String, MethodRef> cache=methodCache.get(clazz);
			if(cache==null)
			{
				cache = new Hashtable<String, MethodRef>(16);
				methodCache.put(clazz, cache);
			}
			MethodRef method=cache.get(xmlName);
			
			if(method==null)
			{
				// The setter is found through the getter. For "max-size" the base name is
				// "MaxSize", so getMaxSize() must exist and setMaxSize must take exactly its
				// return type, for example Integer; both must be public.
				String baseName=this.xmlNameToJavaBaseName(xmlName);
				Method getter=clazz.getMethod("get" + baseName);
				Class<?> returnClass=getter.getReturnType();
				Method setter=clazz.getMethod("set" + baseName, returnClass);
				
				method=new MethodRef(setter, returnClass);
				cache.put(xmlName, method);
			}
			
			method.method.invoke(this, convertXmlToObject(value, method.returnType));
			
		} catch(NoSuchMethodException nme)
		{
			// An attribute without a matching getter and setter is skipped after a debug log;
			// nothing is cached, so the lookup repeats for every such attribute.
			log.debug("Resolving XML name failed: " + xmlName);
		}
		catch (Exception e) {
			throw new MarshalException(e);
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.dordarex.config.xml.minijaxb.XmlLoadable#appendText(java.lang.String)
	 */
	@Override
	public void appendText(String text) throws MarshalException
	{
		try {
			// Element text goes to the property named after the class itself, so a class Name is
			// filled through getName() and setName(). Each call replaces the value rather than
			// adding to it.
			String baseName=classBaseName(this.getClass());
			Method getter=this.getClass().getMethod("get" + baseName);
			Class<?> returnClass=getter.getReturnType();
			Method setter=this.getClass().getMethod("set" + baseName, returnClass);
			Object o=convertXmlToObject(text, returnClass);
			setter.invoke(this, o);
			return;
		} catch (Exception e) {
			throw new MarshalException("Receiving text >" + text + "<, exception was: " + e.toString());
		}	
	}

	/* (non-Javadoc)
	 * @see com.dordarex.config.xml.minijaxb.XmlLoadable#appendChild(java.lang.String, com.dordarex.config.xml.minijaxb.XmlLoadable)
	 */
	@Override
	public void appendChild(String elementName, XmlLoadable child) throws MarshalException
	{
		// The child is recorded before its setter is looked up. The base addToAllChildren throws
		// UnsupportedOperationException, so only subclasses that override it, such as
		// AbstractIntermediateXMLElement, can take children.
		this.addToAllChildren(child,false);
		String baseName=this.xmlNameToJavaBaseName(elementName);
		try {
			// addX is tried before setX. getMethod matches the child's runtime class exactly, and
			// only a failure of setX is reported.
			Method setter=this.getClass().getMethod("add" + baseName, child.getClass());
			setter.invoke(this, child);
		} catch (Exception e) {
			try {
				Method setter=this.getClass().getMethod("set" + baseName, child.getClass());
				setter.invoke(this, child);
			} catch (Exception e1) {
				throw new MarshalException(e1);
			}
		}
	}
	
	protected void addToAllChildren(XmlLoadable child, boolean checkForUniqueness)
	{
		throw new UnsupportedOperationException();
	}
	
	protected void addToAllChildren(XmlLoadable child)
	{
		this.addToAllChildren(child,true);
	}
	
	/**
	 * Strips the package and any enclosing classes: "com.a.Outer$Inner" gives "Inner",
	 * "com.a.Config" gives "Config", and a name without a dot or '$' is returned whole.
	 */
	protected static String classBaseName(Class<?> clazz)
	{
		String clsName=clazz.getName();
		int i=clsName.lastIndexOf('$');
		if(i<0)
			i=clsName.lastIndexOf('.');
		return clsName.substring((i>=0) ? i + 1 : 0);
	}
	
	protected String xmlNameToJavaBaseName(String xmlName)
	{
		return XmlUtil.xmlNameToJavaBaseName(xmlName);
	}
	
	protected Object convertXmlToObject(String value, Class<?> fieldClass) throws MarshalException
	{	
		// String, Integer and Double are matched exactly. Any other type needs a public static
		// valueOf(String) or else parse(String), so an enum resolves through its generated
		// valueOf. If both attempts fail, the valueOf failure is logged and wrapped.
		if(fieldClass.equals(String.class))
			return value;
		else if(fieldClass.equals(Integer.class))
			return Integer.valueOf(value);
		else if(fieldClass.equals(Double.class))
			return Double.valueOf(value);
		else
		{
			try {
				Method m=fieldClass.getMethod("valueOf", new Class<?>[] {String.class});
				return m.invoke(null, new Object[] {value});
			} catch (Exception e) {
				try {
					Method m=fieldClass.getMethod("parse", new Class<?>[] {String.class});
					return m.invoke(null, new Object[] {value});
				} catch (Exception e2) {
					log.error("AbstractReflectionXmlElement", e);
					throw new MarshalException(e);
				}
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see com.dordarex.config.xml.minijaxb.XmlSaveable#attributeValues()
	 */
	@Override
	public NamedValue[] attributeValues() throws MarshalException
	{
		// Attributes come out in the sorted order of attributeNames. A getter that returns null,
		// or a value that converts to an empty string, writes no attribute.
		String[] attributes=this.attributeNames();
		List<ReflectionNameValue> list=new ArrayList<ReflectionNameValue>(attributes.length);
		
		for(int i=0;i<attributes.length;i++)
		{
			String methodName="get" + xmlNameToJavaBaseName(attributes[i]);
			try {
				Method m=this.getClass().getMethod(methodName);
				Object value=m.invoke(this);
				if(value!=null)
				{
					String xml=this.convertObjectToXml(value);
					if(xml!=null && xml.length()>0)
						list.add(new ReflectionNameValue(attributes[i], xml));
				}
			} catch(MarshalException me)
			{
				throw me;
			}
			catch (Exception e) {
				throw new MarshalException(e);
			} 
		}
		
		return list.toArray(new NamedValue[list.size()]);
	}
	
	/**
	 * Calculates all attribute names.
	 */
	protected String[] attributeNames()
	{
		// Accepts public no-argument getX methods except getClass and the getter named after the
		// class. The return type must be neither an array nor XmlLoadable, and the method must not
		// be both bridge and synthetic, so getPort() yields "port". Sorting makes the output order
		// independent of getMethods.
		Method[] methods=this.getClass().getMethods();
		List<String> list=new ArrayList<String>(methods.length);
		String baseName= classBaseName(this.getClass());
		for(int i=0;i<methods.length;i++)
		{
			Method m=methods[i];
			String name=m.getName();
			Class<?>[] argClasses=m.getParameterTypes();
			Class<?> returnClass=m.getReturnType();
			if(name.startsWith("get") && !name.equals("getClass") && !returnClass.isArray() && (!m.isBridge() || !m.isSynthetic()) && !name.equals("get" + baseName) && !XmlLoadable.class.isAssignableFrom(returnClass) && (argClasses==null || argClasses.length<=0))
			{
				String s=name.substring("get".length());
				list.add(javaBaseNameToXmlName(s));
			}
			
			if(m.isBridge() && !m.isSynthetic())
			   log.warn("Found a method that is a bridge but not synthetic: " + m);

		}
		
		Collections.sort(list);
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 
	 * 
	 * @see XmlSaveable#elementValues()
	 */
	@Override
	public NamedElements[] elementValues() throws MarshalException
	{
		// For each name, getX(int) is called with 0, 1, 2 and so on until it returns null, and the
		// non-null results form one group: a, b, then null give [a, b]. A null at index 0 still
		// adds an empty group. A missing indexed getter at index 0 falls back to getX().
		String[] elements=this.elementNames();
		List<ReflectionNameElements> elementList=new ArrayList<ReflectionNameElements>(elements.length);
	
		for(int i=0;i<elements.length;i++)
		{
			String methodName="get" + xmlNameToJavaBaseName(elements[i]);
			int childIndex=0;
			try {
				// case 1: there is a getter with an index
				List<XmlSaveable> values = new ArrayList<XmlSaveable>();
				for(XmlSaveable value;;)
				{
					Method m = this.getClass().getMethod(methodName, new Class[] {int.class});
					value=(XmlSaveable) m.invoke(this, new Object[] {childIndex});
					
					if(value!=null)
						values.add(value);
					
					childIndex++;
					if(value==null)
					{
						XmlSaveable[] saveables=values.toArray(new XmlSaveable[values.size()]);
						elementList.add(new ReflectionNameElements(elements[i], saveables));
						break;
					}
				}
			} catch (Exception e) {
				// Here only the warning is logged, and no group is added for this name.
				if(e instanceof java.lang.reflect.InvocationTargetException && e.getCause() instanceof java.lang.IndexOutOfBoundsException)
				{
					// the indexed getter threw instead of returning null past the last element
					log.warn("You should implement a index-safe " + methodName + "(int) method!");
				}
				else if(childIndex>0)
				{
					// the indexed getter already worked for earlier indexes, so this is an error
					throw new MarshalException(e);
				}
				else
				{
					// case 2: there is a getter without an index
					try {
						Method m= this.getClass().getMethod(methodName);
						XmlSaveable value=(XmlSaveable) m.invoke(this);
						if(value!=null)
						{
							elementList.add(new ReflectionNameElements(elements[i], new XmlSaveable[] {value}));
						}
					} catch(Exception e2)
					{
						throw new MarshalException(e2);
					}
				}
			}
		}

		return elementList.toArray(new NamedElements[elementList.size()]);
	}
	
	/**
	 * Calculates all element names.
	 */
	protected String[] elementNames()
	{
		// An element is any public getX whose non-array return type implements XmlLoadable and
		// which takes no arguments or a single int; getService(int) yields "service".
		Method[] methods=this.getClass().getMethods();
		List<String> list=new ArrayList<String>(methods.length);

		for(int i=0;i<methods.length;i++)
		{
			Method m=methods[i];
			String name=m.getName();
			Class<?>[] argClasses=m.getParameterTypes();
			Class<?> returnClass=m.getReturnType();
			if(	name.startsWith("get") && 
				!returnClass.isArray() &&
				XmlLoadable.class.isAssignableFrom(returnClass) && 
				( argClasses==null || argClasses.length<=0 || (argClasses.length==1 && argClasses[0].equals(Integer.TYPE)) ) )
			{
				String s=name.substring("get".length());
				list.add(javaBaseNameToXmlName(s));
			}
		}
		
		Collections.sort(list);
		return list.toArray(new String[list.size()]);
	}

	

	@Override
	public String elementText() {
		// Text is returned only when the class-named getter exists and returns String. A null
		// value still converts to "", so XmlSaver writes open and close tags; any reflection
		// failure returns null, which means no text.
		try {
			String baseName=classBaseName(this.getClass());
			Method m= this.getClass().getMethod("get" + baseName);	
			if(m.getReturnType().equals(String.class))
				return convertObjectToXml(m.invoke(this));
			else
				return null;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Calculates an attribute or an element name from an java base name.
	 * 
	 * @return An attribute or an element name.
	 */
	protected String javaBaseNameToXmlName(String javaBaseName)
	{
		return XmlUtil.javaBaseNameToXmlName(javaBaseName);
	}
	
	
	/**
	 * XML conversions as required depending on the type of object.
	 * 
	 * @param javaObject
	 * @return An XML string containing the masked value.
	 */
	protected String convertObjectToXml(Object javaObject) throws MarshalException
	{
		// Null becomes ""; otherwise toString() is escaped, so O'Neil becomes O&apos;Neil, which
		// matters because XmlSaver wraps attributes in single quotes.
		return (javaObject==null) ? "" : XmlUtil.textToXml(javaObject.toString());
	}

	
	/**
	 * A simple implementation of a value(getter)/name(getter) couple.
	 */
	private static class ReflectionNameValue implements NamedValue
	{
		private String name;
		private String value;

		ReflectionNameValue(String name, String value)
		{
			this.name=name;
			this.value=value;
		}

		public String getName() {
			return this.name;
		}

		public String getValue() {
			return this.value;
		}
	}
	
	/**
	 * A simple implementation of a element(getter)/name(getter) couple.
	 */
	private static class ReflectionNameElements implements NamedElements
	{
		private String name;
		private XmlSaveable[] elements;

		ReflectionNameElements(String name, XmlSaveable[] elements)
		{
			this.name=name;
			this.elements=elements;
		}

		public String getName() {
			return this.name;
		}

		public XmlSaveable[] getElements() {
			return this.elements;
		}
	}
}
