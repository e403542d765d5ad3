/*
 * Wraps a printer configuration as a normalized object of SOP common and printer configuration
 * modules. Its only accessor hands back the module's list of configuration items, so it depends on
 * init having cached the module.
 */
package com.renvorio.pacs.listtext.dicomobject.print;

import com.renvorio.pacs.listtext.dicomobject.NormalizedInformationObject;
import com.renvorio.pacs.listtext.dicomobject.module.general.SOPCommonModule;
import com.renvorio.pacs.listtext.dicomobject.module.print.PrinterConfigurationItem;
import com.renvorio.pacs.listtext.dicomobject.module.print.PrinterConfigurationModule;

import java.util.List;

import org.dcm4che3.data.Attributes;

public class PrinterConfiguration extends NormalizedInformationObject
{

	public PrinterConfiguration()
	{
		this( null );
	}

	public PrinterConfiguration( Attributes ds )
	{
		super( new Class[] { SOPCommonModule.class, PrinterConfigurationModule.class }, ds );
	}

	private PrinterConfigurationModule	prc;

	@Override
	protected void init( boolean initialize )
	{
		super.init( initialize );
		prc = getModule( PrinterConfigurationModule.class );
	}

	/**
	 * Delegates directly to the module, and this class keeps no list of its own.
	 */
	public List<PrinterConfigurationItem> printerConfigurations()
	{
		return prc.printerConfigurations();
	}
}
