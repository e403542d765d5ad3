/*
 * Wraps one annotation box as a normalized object built from a SOP common module and an annotation
 * presentation module, and reads and writes its position and text through the cached module. The
 * reference constructors copy the class and instance UIDs from a ReferencedSOP. The map-entry form
 * also takes the position from the entry's key and the text from its value.
 */
package com.renvorio.pacs.listtext.dicomobject.print;

import com.renvorio.pacs.listtext.dicomobject.NormalizedInformationObject;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.module.general.SOPCommonModule;
import com.renvorio.pacs.listtext.dicomobject.module.print.BasicAnnotationPresentationModule;

import java.util.Map;

import org.dcm4che3.data.Attributes;

public class BasicAnnotationBox extends NormalizedInformationObject
{

	/**
	 * Assigned only in init, and every accessor below dereferences it, so none of them may run
	 * before init has cached the module.
	 */
	private BasicAnnotationPresentationModule bab;

	public BasicAnnotationBox( ReferencedSOP ref, Map.Entry<Integer, String> entry )
	{
		this( (Attributes) null );
		setSOPClassUID( ref.getSOPClassUID() );
		setSOPInstanceUID( ref.getSOPInstanceUID() );

		setTextString( entry.getValue() );
		setAnnotationPosition( entry.getKey() );
	}

	public BasicAnnotationBox( ReferencedSOP ref )
	{
		this( (Attributes) null );
		setSOPClassUID( ref.getSOPClassUID() );
		setSOPInstanceUID( ref.getSOPInstanceUID() );
	}

	public BasicAnnotationBox( Attributes ds )
	{
		super( new Class[] { SOPCommonModule.class, BasicAnnotationPresentationModule.class }, ds );
	}

	@Override
	protected void init( boolean initialize )
	{
		super.init( initialize );
		bab = getModule( BasicAnnotationPresentationModule.class );
	}

	public Integer getAnnotationPosition()
	{
		return bab.getAnnotationPosition();
	}

	public String getTextString()
	{
		return bab.getTextString();
	}

	public void setAnnotationPosition( Integer annotationPosition )
	{
		bab.setAnnotationPosition( annotationPosition );
	}

	public void setTextString( String textString )
	{
		bab.setTextString( textString );
	}

}
