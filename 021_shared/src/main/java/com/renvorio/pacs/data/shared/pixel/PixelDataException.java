package com.renvorio.pacs.data.shared.pixel;

/**
 * Thrown when pixel data cannot be decoded, encoded or converted.
 */
public class PixelDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public PixelDataException(String message) {
		super(message);
	}

	/**
	 * With only a cause, the message becomes cause.toString().
	 */
	public PixelDataException(Throwable cause) {
		super(cause);
	}

	public PixelDataException(String message, Throwable cause) {
		super(message, cause);
	}
}
