package com.renvorio.pacs.core;

/**
 * thrown by Factory classes, if the factory implementation can not be created.
 */
public class FactoryInitializationFailedException extends RuntimeException {
	private static final String FACTORY_FAILED_MESSAGE = "failed to create factory ";
	private static final long serialVersionUID = 6346452765922153872L;

	public FactoryInitializationFailedException(String factoryClassName, Throwable cause) {
		// The message is the prefix followed by the factory class name, e.g. "failed to create
		// factory " + "com.x.Foo".
		super(FACTORY_FAILED_MESSAGE + factoryClassName, cause);
	}
}
