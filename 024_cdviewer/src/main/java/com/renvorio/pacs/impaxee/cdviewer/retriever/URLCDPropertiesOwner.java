/*
 * Holds provider settings in a Properties set whose only mandatory key is url. The value is stored
 * as a URL's external form and parsed back on each getURL call. No optional properties, defaults
 * or value lists are offered.
 */
package com.renvorio.pacs.impaxee.cdviewer.retriever;

import com.renvorio.pacs.data.shared.properties.AbstractPropertiesOwner;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

public class URLCDPropertiesOwner extends AbstractPropertiesOwner{
    
    public URLCDPropertiesOwner(Properties defProperties){
        super(defProperties);
    }
    
	public URLCDPropertiesOwner(URL url) {
		// Starts with no default properties, then records the URL's external form under the url
		// key.
		super(null);
		properties.setProperty("url", url.toExternalForm());
	}

   
    @Override
    public String[] getMandatoryPropertyList() {
        return new String[]{"url"};
    }

    @Override
    public String[] getOptionalPropertyList() {
        return null;
    }
    
	public URL getURL() throws MalformedURLException {
		return new URL(properties.getProperty("url"));
	}
	
	String getURLString(){			
		return properties.getProperty("url");
	}

    @Override
    public String getDefaultValue(String property) {
        return null;
    }

    @Override
    public String[] getValuesForProperty(String property) {
        return null;
    }
}
