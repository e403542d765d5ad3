package com.renvorio.pacs.listtext.print;

/**
 * Grayscale or color printing.
 */
public enum PrintColor {
	/**
	 * Gray is declared first, so its ordinal is 0 and Color's is 1.
	 */
	Gray, Color
}
