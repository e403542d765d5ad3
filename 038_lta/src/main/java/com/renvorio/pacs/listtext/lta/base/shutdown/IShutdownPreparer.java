package com.renvorio.pacs.listtext.lta.base.shutdown;

/**
 * Callback for testing if a shutdown can be performed at a given time.
 * 
 */
public interface IShutdownPreparer {

	/**
	 * Extension point id of the shutdown preparer.
	 * <p/>
	 * Here is a simple example configuration how the Extension point should be placed in the plugin.xml:
	 * <pre><code>
	 * &lt;extension
	 * 		  point="com.renvorio.pacs.listtext.lta.base.ShutdownPreparer">
	 * 		&lt;class
	 * 			   class="com.example.ExampleShutdownPreparer">
	 * 		&lt;/class>
	 * &lt;/extension>
	 * </code></pre>
	 */
	String EXT_PT = "com.renvorio.pacs.listtext.lta.base.ShutdownPreparer"; //$NON-NLS-1$

	/**
	 * Test if a shutdown can performed at the moment.
	 * If a shutdown is declined and the shutdown type is revocable, the shutdown is aborted.
	 * @see ShutdownUtil#exit(com.renvorio.pacs.base.swing.IComponentFactory, java.awt.Component, boolean, ShutdownType)
	 * @param shutdownType type of the current shutdown
	 * @return true if the shutdown can performed at the moment otherwise false
	 */
	boolean requestShutdown(ShutdownType shutdownType);

	/**
	 * Preparers with a higher priority are asked first.
	 * @return the priority of the Callback
	 */
	int getPriority();
}
