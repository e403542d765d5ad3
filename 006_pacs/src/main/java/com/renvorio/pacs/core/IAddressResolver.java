package com.renvorio.pacs.core;

import com.renvorio.pacs.extensions.SingletonExtensionFactory;

public interface IAddressResolver {
	
	/**
	 * Shared factory bound to this extension point ID; implementations are contributed through it.
	 */
	public static final SingletonExtensionFactory<IAddressResolver> FACTORY =
		new SingletonExtensionFactory<>("com.renvorio.pacs.core.shared.AddressResolver");
	
	/**
	 * returns the name of local node in current IMPAX EE installation 
	 * @return String
	 */
	public String getLocalAddress();
	/**
	 * returns the name of the cluster.
	 * @return String
	 */
	public String getClusterAddress();
	
}
