/*
 * Writes an XmlSaveable tree as tab-indented XML without a declaration: first the start tag with
 * single-quoted attributes, then either the element text inline or each child group. Every child
 * is written by a new saver one tab deeper on the same writer. A child that is an
 * AbstractXmlElement first gets its group name as its tag name. Only the outermost saver, the one
 * with an empty indent, closes the writer.
 */
package com.dordarex.config.xml.minijaxb;

import com.dordarex.config.xml.minijaxb.XmlSaveable.NamedElements;
import com.dordarex.config.xml.minijaxb.XmlSaveable.NamedValue;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class XmlSaver 
{
	private static final String newline="\n";
	private XmlSaveable element;
	private String indent;
	
	public XmlSaver(XmlSaveable element)
	{
		this.element=element;
		this.indent="";
	}
	
	private XmlSaver(XmlSaveable element, String indent)
	{
		this(element);
		this.indent=indent;
	}
	
	public void save(OutputStream out) throws MarshalException, IOException
	{
		this.save(new OutputStreamWriter(out, StandardCharsets.UTF_8));
	}
	
	public String toXmlString() throws MarshalException, IOException
	{
		StringWriter sw = new StringWriter();
		this.save(sw);
		return sw.toString();
	}
	
	public void save(Writer out) throws MarshalException, IOException
	{
		try
		{
			if(this.indent.length()<=0)
			{
			}

			out.write(this.indent + "<" + element.tagName());

			NamedValue[] attributes=element.attributeValues();

			for(int i=0;attributes!=null && i<attributes.length;i++)
			{
				out.write(" " + attributes[i].getName() + "='" + attributes[i].getValue() + "'");
			}

			String elementText=element.elementText();
			NamedElements[] elements=element.elementValues();
    		
			// An element with neither text nor groups becomes "<tag />"; groups that are all empty
			// still produce an open and a close tag.
			if(elementText==null && (elements==null || elements.length<=0))
			{
				out.write(" />" + newline);
			}
			else
			{

				out.write(">");
				if(elementText!=null)
					out.write(elementText);
				else
					out.write(newline);
				
				if(elements!=null)
				{
					for(int i=0;i<elements.length;i++)
					{
						XmlSaveable[] children=elements[i].getElements();

						for(int j=0;j<children.length;j++)
						{
							if(children[j] instanceof AbstractXmlElement)
								((AbstractXmlElement) children[j]).defineTagName(elements[i].getName());

							(new XmlSaver(children[j], this.indent + "\t")).save(out);
						}
					}
				}
				// Text stays on the start tag's line, so the close tag follows it without indent,
				// as in "<name>abc</name>".
				out.write(((elementText!=null)?"":this.indent) + "</" + element.tagName() + ">" + newline);
			}
		} finally {
			if(this.indent.length()<=0)
			{
				out.close();
			}
		}
	}
}
