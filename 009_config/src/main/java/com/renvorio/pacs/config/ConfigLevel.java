/*
 * Nine configuration levels at which values are stored and looked up.
 */
package com.renvorio.pacs.config;

public enum ConfigLevel {
	Manufacturer, Enterprise, Site, Department, Role, User,WorkstationGroup,Workstation,Local;
}
