/*
 * Names the four kinds of default hanging protocol.
 */
package com.renvorio.pacs.impaxee.hanging.model.enums;

public enum DefaultHangingProtocolType {
	BLANK, ORDERHANGING_WITHOUT_LAYOUT, USER_DEFINED, INTELIGENT;
}
