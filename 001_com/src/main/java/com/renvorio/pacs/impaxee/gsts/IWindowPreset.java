/*
 * Serializable preset carrying a description that callers can read and replace.
 */
package com.renvorio.pacs.impaxee.gsts;

import java.io.Serializable;

public interface IWindowPreset extends Serializable
{

	public void setDescription(String s);

	public String getDescription();
	

}
