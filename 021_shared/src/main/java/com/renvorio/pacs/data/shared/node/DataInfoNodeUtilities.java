/*
 * Static helpers for data nodes. They create a node from an identifier through the provider
 * factory and resolve AETs through a resolver set at runtime. They also clone sources where the
 * source allows it, build search-node lists that apply an alternative calling AET, and test list
 * membership by type and name.
 */
package com.renvorio.pacs.data.shared.node;

import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.IPublicCloneable;
import com.renvorio.pacs.data.shared.properties.PropertiesOwner;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class DataInfoNodeUtilities {

	private final static ALogger log = ALogger.getLogger(DataInfoNodeUtilities.class);

	/**
	 * Null until setAETResolver is called. It is shared by all callers.
	 */
	private static IAETResolver resolver = null;

	public static IDataInfoNode createDataInfoNode( IDataProviderIdentifier dpi )
			throws Exception {
		// Returns null for a null identifier or when no provider is registered for its type.
		if ( dpi != null ) {
			IDataInfoNodeProvider dinp = DataInfoNodeProviderFactory.getInstance().getDataNodeProvider(
					dpi.getType() );
			if ( dinp != null ) {
				// The node is built from the derived identifier's name and properties, not the
				// given identifier's.
				IDataProviderIdentifier dpiNew = dpi.derive();
				PropertiesOwner po = dpiNew.getPropertiesOwner();
				return dinp.createDataNode( dpiNew.getName(), po.properties() );
			}
		}

		return null;
	}

	public static IDicomNode resolveAET( String aet ) {
		// Until a resolver is set, every AET resolves to null.
		if ( resolver == null ) {
			return null;
		}
		return resolver.resolveAET( aet );
	}

	public static void setAETResolver( IAETResolver resolver ) {
		DataInfoNodeUtilities.resolver = resolver;
	}

	public static IDataInfoSource cloneIfPossible( IDataInfoSource source ) {
		// A source that is not IPublicCloneable, or whose clone fails, is returned as is.
		if ( source instanceof IPublicCloneable ) {
			try {
				return (IDataInfoSource) ((IPublicCloneable) source).clone();
			} catch ( CloneNotSupportedException e ) {
				log.warn( "Clone failed", e ); //$NON-NLS-1$
				return source;
			}
		} else
			return source;
	}

	/**
	 * Re-write  all the calling AETs with the alternatives and put it in the search nodes
	 */
	public static List<IDataInfoNode> getSearchNodes(List<IDataInfoNode> nodes, boolean bypassSecurity) {
		// Without the bypass, the caller's own list is returned unchanged.
		if (!bypassSecurity) {
			return nodes;
		}

		List<IDataInfoNode> searchNodes = new ArrayList<IDataInfoNode>();
		final String CALLING_AET_PROPERTY_KEY = "callingAET";
		final String ALTERNATIVE_CALLING_AET_PROPERTY_KEY = "callingAET 2";

		for( IDataInfoNode node : nodes ){
			IDataInfoNode toAdd = null;
			try{
				IDataProviderIdentifier dpi = node.getIdentifier();
				if( dpi instanceof IDicomNode  ){
					PropertiesOwner propertiesOwner = dpi.getPropertiesOwner();
					String alternativeCallingAET = propertiesOwner.properties().getProperty(ALTERNATIVE_CALLING_AET_PROPERTY_KEY);
					// If "callingAET 2" is "X", the derived identifier gets "callingAET" set to
					// "X" and a new node is created from it. An absent or empty value keeps the
					// original node.
					if( alternativeCallingAET != null && alternativeCallingAET.length() > 0 ){
						IDataProviderIdentifier clonedDpi = dpi.derive();
						clonedDpi.getPropertiesOwner().properties().setProperty(CALLING_AET_PROPERTY_KEY, alternativeCallingAET);
						// clone node with the clone identifier
						toAdd = DataInfoNodeUtilities.createDataInfoNode(clonedDpi);
					}
				}
			}catch( Exception e ){
				// The exception itself is not logged. The original node is still added in the
				// finally block.
				log.warn("Inferring cloned dicom node having alternative calling AET failed!");
			}finally{
				// Every input node yields exactly one entry, in input order. The original node is
				// used whenever no replacement was created.
				if(toAdd == null)
					toAdd = node;
				searchNodes.add( toAdd );
			}
		}
		return searchNodes;
	}

	public static boolean containsNodeOfType(List<IDataInfoNode> nodes, String... nodeTypes) {
		for (IDataInfoNode node : nodes) {
			if (ArrayUtils.contains(nodeTypes, node.getIdentifier().getType())){
					return true;
			}
		}
		return false;
	}

	public static boolean containsNodeWeak(List<IDataInfoNode> nodes, IDataInfoNode node ) {
		// A null node is never considered contained.
		if (node == null) {
			return false;
		} else {
			return containsNodeWeak(nodes, node.getIdentifier().getType(), node.getIdentifier().getName());
		}
	}

	public static boolean containsNodeWeak(List<IDataInfoNode> nodes, String nodeType, String nodeName) {
		if (nodes == null) {
			return false;
		}
		for (IDataInfoNode din : nodes) {
			// A node matches only if both its name and its type are equal to the arguments.
			if (nodeName.equals(din.getIdentifier().getName()) && nodeType.equals(din.getIdentifier().getType())) {
				return true;
			}
		}
		return false;
	}

}
