package com.renvorio.pacs.data.shared.export;

import java.util.List;
import java.util.Properties;

public interface IProcessingElement {
	
	/**
	 * This is the extension point which is used to register and configure
	 * processing elements.
	 * 
	 * <pre>
	 * {@code
   <extension
         point="com.renvorio.pacs.data.shared.ProcessingElement">
   		<processingElement order="0"
         id="SWITCH-CASE"
         name="com.renvorio.pacs.data.shared.dicomfilter.DicomFilterProcessingElement"
         outputType="Dicom">
   		</processingElement>
	 * 	</extension>
	 *  }
	 * </pre>
	 * 
	 * see {@link ProcessingElementFactory} and {@link ProcessingElementWrapper}
	 * 
	 */
	String EXT_PT = "com.renvorio.pacs.data.shared.ProcessingElement";

	/**
	 * This method is called before the processing element is used using
	 * {@linkplain #process(Object)} method. The {@link #process(Object)} is
	 * only called when this method was successful
	 * 
	 * @param properties with instructions, may be null
	 * @param objects 
	 *            to process, in case of null, the ProcessingElement must
	 *            support the process call with null
	 * @throws ProcessingException
	 * 
	 * @see BackgroundProcessingTask
	 */
	public void prepareProcessing(Properties properties, List<? extends Object> objects) throws ProcessingException;

	/**
	 * This method is called after the last call for process(Object element)
	 * is called
	 * 
	 * @throws ProcessingException
	 */
	public void finishProcessing() throws ProcessingException;
	
	/**
	 * Called when all elements are processed
	 */
	public void cleanUp(); 

	/**
	 * Process the element
	 * 
	 * @param element object to process
	 * @throws ProcessingException
	 */
	public Object process(Object element) throws ProcessingException;

	/**
	 * Query the properties to create an UI for this {@linkplain IProcessingElement}.
	 * 
	 * @return a property array
	 */
	public ProcessingProperty[] queryProperties();

	/**
	 * This should be called from the outside when the execution of this
	 * processor returned false.
	 * 
	 * @return description of the failure
	 */
	public String getErrorMessage();

	/**
	 * Whether the element supports concurrent processing (i. e. running 
	 * as multiple threads)
	 * 
	 * @return {@code true} if the element supports concurrent (or 
	 * parallel) processing
	 */
	public boolean supportsConcurrentProcessing();

}
