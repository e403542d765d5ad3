/*
 * Eagerly created singleton holding one mutable flag, ignoreNotification, which starts as true and
 * changes only through its setter.
 */
package com.renvorio.pacs.impaxee.config;

public class ConfigChangeNotificationState {
	private static ConfigChangeNotificationState instance = new ConfigChangeNotificationState();
	private boolean ignoreNotification = true;
	
	public static ConfigChangeNotificationState getInstance() {
		return instance;
	}

	public boolean isIgnoreNotification() {
		return ignoreNotification;
	}

	public void setIgnoreNotification(boolean ignoreNotification) {
		this.ignoreNotification = ignoreNotification;
	}
}
