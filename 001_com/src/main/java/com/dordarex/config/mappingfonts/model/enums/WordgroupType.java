package com.dordarex.config.mappingfonts.model.enums;

/**
 * The wordgroup types
 */
public enum WordgroupType {
	STRING, NUMERIC, DATE, TIME, DATETIME;
};
