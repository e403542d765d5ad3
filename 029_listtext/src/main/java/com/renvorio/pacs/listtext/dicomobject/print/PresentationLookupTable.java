/*
 * Holds a presentation LUT as a normalized object of SOP common and presentation LUT modules, with
 * a fixed SOP Class UID. The LUT is read and replaced through the cached module. It is also
 * written into a fresh dataset for N-CREATE and refreshed from a given dataset.
 */
package com.renvorio.pacs.listtext.dicomobject.print;

import com.renvorio.pacs.listtext.dicomobject.NormalizedInformationObject;
import com.renvorio.pacs.listtext.dicomobject.module.general.SOPCommonModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUTModule;

import org.dcm4che3.data.Attributes;

public class PresentationLookupTable extends NormalizedInformationObject
{

	private PresentationLUTModule	pl;

	public PresentationLookupTable( Attributes ds )
	{
		super( new Class[] { SOPCommonModule.class, PresentationLUTModule.class }, ds );
		// Set after super, so it overrides any class UID the base set up from ds.
		setSOPClassUID( "1.2.840.10008.5.1.1.23" );
	}

	@Override
	protected void init( boolean initialize )
	{
		super.init( initialize );
		pl = getModule( PresentationLUTModule.class );
	}

	public PresentationLUT getPresentationLUT()
	{
		return pl.getPresentationLUT();
	}

	public void setPresentationLUT( PresentationLUT presentationLUT )
	{
		pl.setPresentationLUT( presentationLUT );
	}

	public Attributes getNCreateDataset()
	{
		Attributes ds = new Attributes();
		pl.writeTo( ds );
		return ds;
	}

	public void updateFrom( Attributes ds )
	{
		pl.readFrom( ds );
	}

}
