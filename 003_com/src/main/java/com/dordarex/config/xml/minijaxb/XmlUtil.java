package com.dordarex.config.xml.minijaxb;

import java.util.Locale;

public abstract class XmlUtil {

	/**
	 * Calculates an attribute or an element name from an java base name.
	 * 
	 * @return An attribute or an element name.
	 */
	public static String javaBaseNameToXmlName(String javaBaseName)
	{
		// Lowercases only the first character, e.g. "FooBar" gives "fooBar"; an empty name throws.
		return javaBaseName.substring(0,1).toLowerCase(Locale.ENGLISH) + javaBaseName.substring(1);
	}
	
	/**
	 * @param xmlName
	 * @return A transformed name suitable for a java method name, first character upper case.
	 */
	public static String xmlNameToJavaBaseName(String xmlName)
	{
		StringBuilder sb=new StringBuilder();

		boolean toUpper=true;
		for(int i=0;i<xmlName.length();i++)
		{
			// remove illegal characters
			char c=xmlName.charAt(i);
			char toAppend=0;
			// Characters other than letters, digits and '_' are dropped and uppercase the next
			// kept one, e.g. "my-name" gives "MyName".
			if(!Character.isLetterOrDigit(c) && c!='_')
				toUpper=true;
			else
				toAppend=c;
			
			if(toAppend>' ')
			{
				if(toUpper)
					toAppend=Character.toUpperCase(toAppend);
				toUpper=false;
				sb.append(toAppend);
			}
		}

		return sb.toString();
	}
	
	/**
	 * This is the downstream method to mask specific xml escape characters
	 * to a xml text expression. This works also pure (i.e. not escaped) text input because
	 * an &amp; followed by a ; before the next whitespace is kept as an entity.
	 * 
	 * @param text The text that should be converted to be displayed in an XML file. No
	 *             entities inside.
	 * @return The converted text.
	 */
	public static String textToXml(String text)
	{	
		if(text==null)
			return "";
		
		StringBuilder sb=new StringBuilder(text.length());
		int len=text.length();
		for(int pos=0;pos<len;pos++)
		{
			char c=text.charAt(pos);
			switch(c)
			{
				case '<': sb.append("&lt;"); break;
				case '&': 
					// determine if the ampersand is a problem
					int subLen=0;
					char c1=0;
					// Looks for a ';' before any whitespace or the end of the text.
					for(int i=pos+1;i<len&& (c1=text.charAt(i))!=';'&&!Character.isWhitespace(c1);i++)
					{
						subLen++;
					}
					
					// Kept as is only if at least one character lies between '&' and ';', e.g.
					// "&lt;" stays, "a & b" gives "a &amp; b". '>' is never escaped.
					if(subLen<=0 || c1!=';')
						sb.append("&amp;"); 
					else
						sb.append(c);
					break;
				case '\'': sb.append("&apos;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c); break;
			}
		}
		return sb.toString();
	}
	
	public static String getObjectAsXML(XmlSaveable element)
	{
		XmlSaver saver = new XmlSaver(element);
		String s;
		try {
			s = saver.toXmlString();
		} catch(Exception e) {
		 // On failure the error text is returned in place of XML, so callers cannot tell the two
		 // apart by type.
		 s = "Error during getObjectAsXML of " + element + ": " + e;
		}
		return s;
		
	}
}
