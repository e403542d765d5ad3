/*
 * XML container for a list of descriptors, filled either one by one or from the ids that other
 * objects refer to.
 */
package com.renvorio.pacs.impaxee.descriptors;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.util.ArrayList;
import java.util.List;

public class DescriptorsImportExport extends AbstractIntermediateXMLElement {

	 private static final ALogger log = ALogger.getLogger( DescriptorsImportExport.class );
	
	/**
	 * Starts empty; descriptorsAsList returns this same list, so callers see and can change its
	 * contents.
	 */
	protected List< Descriptor > descriptors = new ArrayList< Descriptor >();

	public DescriptorsImportExport() {
		super();
	}

	public void addDescriptor( Descriptor descriptor ) {
		if ( descriptors != null ) {
			descriptors.add( descriptor );
		}
	}

	/**
	 * An index that is out of range returns null.
	 */
	public Descriptor getDescriptor( int index ) {
		if ( index < 0 || index >= descriptors.size() ) {
			return null;
		} else {
			return descriptors.get( index );
		}
	}

	public List< Descriptor > descriptorsAsList() {
		return descriptors;
	}
	
	protected void exportDescriptors( List< ? extends IDescriptorIDReference > references ) {
    List<Long> referencedDescriptorIDs = new ArrayList<Long>(); 
    // Gathers ids from every reference, in order; any reference that throws is logged and skipped.
    for( IDescriptorIDReference ref : references ) {
      try {
        referencedDescriptorIDs.addAll( ref.referencedDescriptorIDs() );
      } catch( Exception e ) {
        log.error( "Error converting hanging protocol to XML", e );
      }
    }     
    for( Long id : referencedDescriptorIDs ) {
      // Unknown ids yield null, which is skipped.
      Descriptor descriptor = DescriptorRegistry.getInstance().getDescriptorWithID( id );
      // contains keeps each descriptor only once, even when several references name it, and also
      // skips descriptors that were added earlier.
      if( descriptor != null && !descriptors.contains( descriptor ) ) {
        descriptors.add( descriptor );      
      }
    }
	}
}
