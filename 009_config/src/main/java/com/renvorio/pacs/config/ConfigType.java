/*
 * Kinds of value a configuration entry can hold.
 */
package com.renvorio.pacs.config;

public enum ConfigType {
	String,Long,Double,Boolean,Text, List
}
