package com.renvorio.pacs.data.shared.instanceinfo;

/**
 * AbstractInstanceInfo gives null for getURIString by default; implementers supply the type.
 */
public interface IInstanceInfo {
    /**
     * 
     * @return the dicom media type, that fits to this object
     */
    String getType();

    /**
     * If the {@link IInstanceInfo} is provided by an URI, this method can be used to access the URI as a string
     * 
     * @return the URI string, that forms a complete url, or <code>null</code> if the instance info is not based on an URI
     */
    String getURIString();
}
