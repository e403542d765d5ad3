/*
 * Fallback exception handler whose two callbacks do nothing.
 */
package com.renvorio.pacs.exceptionhandler;

public class DummyExceptionHandler implements IExceptionHandler {

	@Override
	public void handleException(Throwable t) {
	}

	@Override
	public void applicationShutdown() {
	}
}
