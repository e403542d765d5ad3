/*
 * Represents one image box of a film, built from SOP common and image box presentation modules. It
 * is usually created from a ReferencedSOP, whose class UID later decides whether the N-SET dataset
 * uses the grayscale writer or the color writer. Setters pass image, position and display options
 * to the cached module, and the requested size is first rounded to one decimal.
 */
package com.renvorio.pacs.listtext.dicomobject.print;

import com.renvorio.pacs.listtext.dicomobject.NormalizedInformationObject;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.module.general.SOPCommonModule;
import com.renvorio.pacs.listtext.dicomobject.module.image.ImagePixel;
import com.renvorio.pacs.listtext.dicomobject.module.print.ImageBoxPresentationModule;
import com.renvorio.pacs.listtext.dicomobject.type.print.ConfigurationInformation;
import com.renvorio.pacs.listtext.dicomobject.type.print.DecimateCropBehavior;
import com.renvorio.pacs.listtext.dicomobject.type.print.MagnificationType;
import com.renvorio.pacs.listtext.dicomobject.type.print.Polarity;

import org.dcm4che3.data.Attributes;

public class BasicImageBox extends NormalizedInformationObject
{

	/**
	 * Assigned in init, and each setter dereferences it.
	 */
	private ImageBoxPresentationModule	ibp;

	public BasicImageBox( ReferencedSOP ref )
	{
		this( (Attributes) null );
		setSOPClassUID( ref.getSOPClassUID() );
		setSOPInstanceUID( ref.getSOPInstanceUID() );
	}

	public BasicImageBox( Attributes ds )
	{
		super( new Class[] { SOPCommonModule.class, ImageBoxPresentationModule.class }, ds );
	}

	@Override
	protected void init( boolean initialize )
	{
		super.init( initialize );
		ibp = getModule( ImageBoxPresentationModule.class );
	}

	public void setColorImage( ImagePixel colorImage )
	{
		ibp.setColorImage( colorImage );
	}

	public void setConfigurationInformation( ConfigurationInformation configurationInformation )
	{
		ibp.setConfigurationInformation( configurationInformation );
	}

	public void setGrayscaleImage( ImagePixel grayscaleImage )
	{
		ibp.setGrayscaleImage( grayscaleImage );
	}

	public void setImagePosition( Integer imagePosition )
	{
		this.ibp.setImagePosition( imagePosition );
	}

	public void setMagnificationType( MagnificationType magnificationType )
	{
		ibp.setMagnificationType( magnificationType );
	}

	public void setPolarity( Polarity polarity )
	{
		ibp.setPolarity( polarity );
	}

	public void setRequestedDecimateCropBehavior( DecimateCropBehavior requestedDecimateCropBehavior )
	{
		ibp.setRequestedDecimateCropBehavior( requestedDecimateCropBehavior );
	}

	public void setRequestedImageSize( Double requestedImageSize )
	{
		// Null is passed through unchanged. Otherwise Math.round returns a long, and the cast to
		// double keeps the fraction in the division: 12.37 becomes 123.7, rounds to 124, then
		// gives 12.4. Without the cast, 124 / 10 would give 12.
		if (requestedImageSize == null)
			ibp.setRequestedImageSize( null );
		else
			ibp.setRequestedImageSize( (double) Math.round( requestedImageSize * 10 ) / 10 );
	}

	public void setSmoothingType( String smoothingType )
	{
		ibp.setSmoothingType( smoothingType );
	}

	public void setMaxDensity( Integer maxDensity )
	{
		ibp.setMaxDensity( maxDensity );
	}

	public void setMinDensity( Integer minDensity )
	{
		ibp.setMinDensity( minDensity );
	}

	public Attributes getNSetDicomObject()
	{
		Attributes ds = new Attributes();
		// Only the grayscale UID selects the gray writer; any other class UID, including an unset
		// or unknown one, falls through to the color writer.
		if (isGray())
			ibp.writeToGrayNSet( ds );
		else
			ibp.writeToColorNSet( ds );
		return ds;
	}

	public boolean isColor()
	{
		// Both checks are exact string matches, so for any other class UID both return false.
		return "1.2.840.10008.5.1.1.4.1".equals( getSOPClassUID() );
	}

	public boolean isGray()
	{
		return "1.2.840.10008.5.1.1.4".equals( getSOPClassUID() );
	}

}
