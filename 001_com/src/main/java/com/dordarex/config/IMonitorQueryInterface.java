/*
 * Plug-in contract that gives the manufacturer name for a monitor ID.
 */
package com.dordarex.config;

public interface IMonitorQueryInterface {
	public static final String EXT_PT = "com.renvorio.pacs.impaxee.MonitorQueryInterface";
	public String getMonitorManufacturer(String MonitorID);
}
