package com.renvorio.pacs.listtext.lta.base.about;

/**
 * Every callback gets the previous value, not the new one, so listeners must read the current
 * value from the model.
 */
public interface IAboutModelListener {

	/**
	 * Event fired when the type of license has changed
	 * @param oldType type of license
	 * 
	 */
	public void licenseTypeChanged(Object oldType);

	/**
	 * Event fired when a description of the license has changed
	 * @param oldDescription text describing license
	 * 
	 */
	public void licenseTypeDescriptionChanged(Object oldDescription);

	/**
	 * Event fired when a Copyright notice has changed
	 * @param oldCopyright copyright notice
	 * 
	 */
	public void copyrightNoticeChanged(Object oldCopyright);

}
