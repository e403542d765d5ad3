/*
 * Picks a store implementation when processing is prepared and forwards every later call to it.
 * The Boolean property PREFER_CMOVE_OVER_CSTORE set to TRUE selects the element named "CMove"; a
 * missing or FALSE value selects "CStore". ProcessingElementFactory creates that element.
 * prepareProcessing has to run first, because the other methods call the delegate directly and
 * throw NullPointerException while it is null, also after cleanUp.
 */
package com.renvorio.pacs.data.export;

import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.export.ProcessingElementFactory;
import com.renvorio.pacs.data.shared.export.ProcessingException;
import com.renvorio.pacs.data.shared.export.ProcessingProperty;

import java.util.List;
import java.util.Objects;
import java.util.Properties;

/**
 * Automatically selects the STORE implementation based on the given properties and
 * delegates the work.
 */
public class StoreProcessor implements IProcessingElement {

	private static final String CSTORE_PROCESSOR = "CStore";
	private static final String CMOVE_PROCESSOR = "CMove";

	/**
	 * Boolean property: whether CMOVE should be preferred over CSTORE.
	 */
	public static final String PREFER_CMOVE_OVER_CSTORE = "preferCMoveOverCStore";

	/**
	 * Property key for the connection authenticator.
	 */
	public static final String CONNECTION_AUTHENTICATOR = "ConnectionAuthenticator";

	private IProcessingElement storeDelegate;

	@Override
	public void prepareProcessing(Properties properties, List<? extends Object> objects) throws ProcessingException {
		String storeProcessorName = null;
		try {
			// Any failure while choosing or creating the delegate is wrapped in one
			// ProcessingException; the name in its message is null if choosing itself failed.
			storeProcessorName = determineStoreProcessor(properties);
			storeDelegate = ProcessingElementFactory.getProcessingElement(storeProcessorName);
		} catch (Exception e) {
			throw new ProcessingException("Failed to store objects. Store processor not found: " + storeProcessorName, null, e);
		}

		// This call sits outside the try, so the delegate's own ProcessingException propagates
		// unchanged.
		storeDelegate.prepareProcessing(properties, objects);
	}

	@Override
	public void finishProcessing() throws ProcessingException {
		storeDelegate.finishProcessing();
	}

	@Override
	public void cleanUp() {
		// The delegate is dropped after cleanup, so the next prepareProcessing chooses again.
		storeDelegate.cleanUp();
		storeDelegate = null;
	}

	@Override
	public Object process(Object element) throws ProcessingException {
		return storeDelegate.process(element);
	}

	@Override
	public ProcessingProperty[] queryProperties() {
		return storeDelegate.queryProperties();
	}

	@Override
	public String getErrorMessage() {
		return storeDelegate.getErrorMessage();
	}

	@Override
	public boolean supportsConcurrentProcessing() {
		return storeDelegate.supportsConcurrentProcessing();
	}

	private static String determineStoreProcessor(Properties props) {
		// A value that is not a Boolean throws ClassCastException here, which prepareProcessing
		// turns into a ProcessingException.
		Boolean preferCMove = (Boolean) props.getOrDefault(PREFER_CMOVE_OVER_CSTORE, Boolean.FALSE);
		return Objects.equals(Boolean.TRUE, preferCMove) ? CMOVE_PROCESSOR : CSTORE_PROCESSOR;
	}
}
