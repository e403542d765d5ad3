/*
 * Represents a film box as a normalized object that combines SOP common, film box presentation and
 * film box relationship modules. Setters forward layout and density options to the presentation
 * module. The relationship module holds references to the film session, the presentation LUT, the
 * image boxes and the annotation boxes. N-CREATE and N-SET datasets are built on demand from both
 * modules, and updateFrom pulls values back from a given dataset.
 */
package com.renvorio.pacs.listtext.dicomobject.print;

import com.renvorio.pacs.data.shared.dicom.YesNo;
import com.renvorio.pacs.listtext.dicomobject.NormalizedInformationObject;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.module.general.SOPCommonModule;
import com.renvorio.pacs.listtext.dicomobject.module.print.BasicFilmBoxPresentationModule;
import com.renvorio.pacs.listtext.dicomobject.module.print.BasicFilmBoxRelationshipModule;
import com.renvorio.pacs.listtext.dicomobject.type.print.ConfigurationInformation;
import com.renvorio.pacs.listtext.dicomobject.type.print.Density;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmOrientation;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmSizeID;
import com.renvorio.pacs.listtext.dicomobject.type.print.MagnificationType;
import com.renvorio.pacs.listtext.dicomobject.type.print.ResolutionID;
import com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat.ImageDisplayFormat;

import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class BasicFilmBox extends NormalizedInformationObject
{
	public BasicFilmBox()
	{
		// Passing null gives the base no dataset to start from, while the other constructor still
		// applies the fixed SOP Class UID.
		this( null );

	}

	public BasicFilmBox( Attributes ds )
	{
		super( new Class[] { SOPCommonModule.class, BasicFilmBoxPresentationModule.class, BasicFilmBoxRelationshipModule.class }, ds );
		// Runs after super, so it replaces whatever class UID the base set up, including one taken
		// from ds.
		setSOPClassUID( "1.2.840.10008.5.1.1.2" );

	}

	public Attributes getPrintDataset()
	{
		// Built fresh on each call, and it holds only a one-item sequence that references this
		// box, with no module attributes.
		Attributes ds = new Attributes();
		Attributes nested = new Attributes();
		// sequence (2120,0070) holding the reference to this film box
		Sequence seq = ds.newSequence( 0x21200070, 2 );
		seq.add( nested );
		// Reads the class and instance UIDs at call time, so if the instance UID is assigned
		// later, this dataset must be rebuilt to carry it.
		nested.setString( Tag.ReferencedSOPClassUID, VR.UI, getSOPClassUID() );
		nested.setString( Tag.ReferencedSOPInstanceUID, VR.UI, getSOPInstanceUID() );
		return ds;
	}

	/**
	 * Declared without initializers, because an initializer would run after the superclass
	 * constructor and overwrite what init assigned if init is called from there.
	 */
	private BasicFilmBoxPresentationModule	fbp;
	private BasicFilmBoxRelationshipModule	fbr;

	@Override
	protected void init( boolean initialize )
	{
		super.init( initialize );
		// Caches the modules by class; all the setters and dataset builders below dereference
		// these fields, so each needs init to have run.
		fbp = getModule( BasicFilmBoxPresentationModule.class );
		fbr = getModule( BasicFilmBoxRelationshipModule.class );
	}

	public void setAnnotationDisplayFormatID( String annotationDisplayFormatID )
	{
		fbp.setAnnotationDisplayFormatID( annotationDisplayFormatID );
	}

	public void setBorderDensity( Density borderDensity )
	{
		fbp.setBorderDensity( borderDensity );
	}

	public void setConfigurationInformation( ConfigurationInformation configurationInformation )
	{
		fbp.setConfigurationInformation( configurationInformation );

	}

	public void setEmptyImageDensity( Density emptyImageDensity )
	{
		fbp.setEmptyImageDensity( emptyImageDensity );
	}

	public void setFilmOrientation( FilmOrientation filmOrientation )
	{
		fbp.setFilmOrientation( filmOrientation );
	}

	public void setFilmSizeID( FilmSizeID filmSizeID )
	{
		fbp.setFilmSizeID( filmSizeID );
	}

	public void setIllumination( Integer illumination )
	{
		fbp.setIllumination( illumination );
	}

	public void setImageDisplayFormat( ImageDisplayFormat imageDisplayFormat )
	{
		fbp.setImageDisplayFormat( imageDisplayFormat );
	}

	public void setMagnificationType( MagnificationType magnificationType )
	{
		fbp.setMagnificationType( magnificationType );
	}

	public void setMaxDensity( Integer maxDensity )
	{
		fbp.setMaxDensity( maxDensity );
	}

	public void setMinDensity( Integer minDensity )
	{
		fbp.setMinDensity( minDensity );
	}

	public void setReflectedAmbientLight( Integer reflectedAmbientLight )
	{
		fbp.setReflectedAmbientLight( reflectedAmbientLight );
	}

	public void setRequestedResolutionID( ResolutionID requestedResolutionID )
	{
		fbp.setRequestedResolutionID( requestedResolutionID );
	}

	public void setSmoothingType( String smoothingType )
	{
		fbp.setSmoothingType( smoothingType );
	}

	public void setTrim( YesNo trim )
	{
		fbp.setTrim( trim );
	}

	/**
	 * Both list accessors delegate straight to the relationship module, and this class keeps no
	 * references of its own.
	 */
	public List<ReferencedSOP> annotationBoxes()
	{
		return fbr.annotationBoxes();
	}

	public List<ReferencedSOP> imageBoxes()
	{
		return fbr.imageBoxes();
	}

	public void setFilmSession( ReferencedSOP filmSession )
	{
		fbr.setFilmSession( filmSession );
	}

	public void setPresentationLUT( ReferencedSOP presentationLUT )
	{
		fbr.setPresentationLUT( presentationLUT );
	}

	public Attributes getNCreateDicomObject()
	{
		Attributes ds = new Attributes();
		// Presentation attributes go first, then relationship attributes, into an empty dataset,
		// so the SOP common module contributes nothing here.
		fbp.writeToNCreate( ds );
		fbr.writeToNCreate( ds );
		return ds;
	}

	public Attributes getNSetDicomObject()
	{
		Attributes ds = new Attributes();
		fbp.writeToNSet( ds );
		fbr.writeToNSet( ds );
		return ds;
	}

	public void updateFrom( Attributes ds )
	{
		// Presentation values are read first, then relationship references, both from the same
		// dataset.
		fbp.readFrom( ds );
		fbr.updateFrom( ds );
	}
}
