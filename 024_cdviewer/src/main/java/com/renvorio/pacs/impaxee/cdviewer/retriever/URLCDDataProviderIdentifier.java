/*
 * Identifies a data provider of the URL retriever type and keeps its settings in a
 * URLCDPropertiesOwner. That owner is built from default properties, from a URL, or from another
 * identifier's properties when the identifier is derived. getURL parses the stored url property on
 * each call, and getURLString logs a malformed value and returns null. isEnabled reports false for
 * every property.
 */
package com.renvorio.pacs.impaxee.cdviewer.retriever;

import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.lw.AbstractDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.logging.ALogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class URLCDDataProviderIdentifier extends AbstractDataProviderIdentifier {
 
    public URLCDDataProviderIdentifier(String name, Properties defProperties){
        super(URLCDDicomRetriever.TYPE, name, new URLCDPropertiesOwner(defProperties));
    }
   
    private URLCDDataProviderIdentifier(URLCDDataProviderIdentifier deriveFrom){
        // derive uses this constructor, so the copy gets its own properties owner built from the
        // original's properties.
        super(deriveFrom, new URLCDPropertiesOwner(deriveFrom.getPropertiesOwner().properties()));
    }
   
    public URLCDDataProviderIdentifier(String name, URL url) {
        super(URLCDDicomRetriever.TYPE, name, new URLCDPropertiesOwner(url));
    }

	@Override
	public IDataProviderIdentifier derive() {
		return new URLCDDataProviderIdentifier(this);
	}
	
	public URL getURL() throws MalformedURLException {
		// The cast assumes the inherited owner is the URLCDPropertiesOwner passed by every
		// constructor here.
		return ((URLCDPropertiesOwner)propertiesOwner).getURL();
	}

    public boolean isEnabled(NodeProperty property) {
    	return false;
    }
	
	public String getURLString(){			
		try {
			return getURL().toString();
		} catch (MalformedURLException e) {
			ALogger.getLogger(URLCDDataProviderIdentifier.class).error("URL Conversion", e);
			return null;
		}
	}
	
   
}
