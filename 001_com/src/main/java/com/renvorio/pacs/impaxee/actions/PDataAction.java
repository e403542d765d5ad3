package com.renvorio.pacs.impaxee.actions;

/**
 * The PDataAction class corresponds to the Command pattern. It is a template for a concrete command.
 * It's also a factory for PAction instances. One takes a specific PDataScope as input which limits the context in which
 * the action can be performed and outputs a 'concrete' PAction.
 */
public interface PDataAction {
	
	public static final String DATA_EXTENSION_POINT = "com.renvorio.pacs.impaxee.PDataAction" ;
	
	/**
	 * Returns the concrete action restricted to the given scope.
	 */
	public PAction getAction(PDataScope scope) ;
	
	/**
	 * Builds an action bound to the given provider rather than to a scope.
	 */
	public PAction createAction(PDataProvider dataProvider)  ;
	
	public PDataScope[] getAvailableScopes() ;
	
	public String getID() ;
	
	/**
	 * Decides whether getAllActions uses createAction or per-scope getAction for this type.
	 */
	public boolean canHandleDataProvider(PDataProvider.ProviderType provider) ;

}
