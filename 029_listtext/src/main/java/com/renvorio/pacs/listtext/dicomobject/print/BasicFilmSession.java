/*
 * Represents a film session as a normalized object made of SOP common, film session presentation
 * and film session relationship modules. Setters pass session options such as copies, priority and
 * medium to the presentation module. A proposed study goes to the relationship module, which also
 * lists the session's film boxes. getNServiceDicomObject builds an outgoing dataset from these
 * modules, and updateFrom reads values back in.
 */
package com.renvorio.pacs.listtext.dicomobject.print;

import com.renvorio.pacs.listtext.dicomobject.NormalizedInformationObject;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.module.general.SOPCommonModule;
import com.renvorio.pacs.listtext.dicomobject.module.print.BasicFilmSessionPresentationModule;
import com.renvorio.pacs.listtext.dicomobject.module.print.BasicFilmSessionRelationshipModule;
import com.renvorio.pacs.listtext.dicomobject.module.print.ProposedStudy;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmDestination;
import com.renvorio.pacs.listtext.dicomobject.type.print.MediumType;
import com.renvorio.pacs.listtext.dicomobject.type.print.PrintPriority;

import java.util.List;

import org.dcm4che3.data.Attributes;

public class BasicFilmSession extends NormalizedInformationObject
{
	public BasicFilmSession()
	{
		this( null );
	}

	public BasicFilmSession( Attributes ds )
	{
		super( new Class[] { SOPCommonModule.class, BasicFilmSessionPresentationModule.class, BasicFilmSessionRelationshipModule.class }, ds );
		// Applied after super, so it replaces any class UID the base set up.
		setSOPClassUID( "1.2.840.10008.5.1.1.1" );
	}

	/**
	 * Left without initializers so that values init assigns during superclass construction are not
	 * overwritten.
	 */
	private BasicFilmSessionPresentationModule	fsp;
	private BasicFilmSessionRelationshipModule	fsr;

	@Override
	protected void init( boolean initialize )
	{
		super.init( initialize );
		fsp = getModule( BasicFilmSessionPresentationModule.class );
		fsr = getModule( BasicFilmSessionRelationshipModule.class );
	}

	public void setFilmDestination( FilmDestination filmDestination )
	{
		fsp.setFilmDestination( filmDestination );
	}

	public void setFilmSessionLabel( String filmSessionLabel )
	{
		fsp.setFilmSessionLabel( filmSessionLabel );
	}

	public void setMediumType( MediumType mediumType )
	{
		fsp.setMediumType( mediumType );
	}

	public void setMemoryAllocation( Integer memoryAllocation )
	{
		fsp.setMemoryAllocation( memoryAllocation );
	}

	public void setNumberOfCopies( Integer numberOfCopies )
	{
		fsp.setNumberOfCopies( numberOfCopies );
	}

	public void setOwnerID( String ownerID )
	{
		fsp.setOwnerID( ownerID );
	}

	public void setPrintPriority( PrintPriority printPriority )
	{
		fsp.setPrintPriority( printPriority );
	}

	public void setProposedStudy( ProposedStudy pstudy )
	{
		fsr.setProposedStudy( pstudy );
	}

	public List<ReferencedSOP> filmBoxes()
	{
		return fsr.filmBoxes();
	}

	public Attributes getNServiceDicomObject()
	{
		Attributes ds = new Attributes();
		// Writes only presentation attributes plus the proposed study; the film box list is not
		// written. With no proposed study set, the sequence is left out entirely rather than
		// written empty. Otherwise it holds exactly one item, built by toDataset.
		fsp.writeTo( ds );
		// proposed study sequence (2130,00A0)
		if (fsr.getProposedStudy() != null)
			ds.newSequence( 0x213000A0, 1 ).add( fsr.getProposedStudy().toDataset() );
		return ds;
	}

	public void updateFrom( Attributes ds )
	{
		fsp.updateFrom( ds );
		fsr.readFrom( ds );
	}

}
