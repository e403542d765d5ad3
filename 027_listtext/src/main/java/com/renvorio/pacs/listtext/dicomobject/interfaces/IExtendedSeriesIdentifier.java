/*
 * Adds a settable series date and series time, each a java.util.Date, to the series identifier.
 */
package com.renvorio.pacs.listtext.dicomobject.interfaces;

import java.util.Date;

public interface IExtendedSeriesIdentifier extends ISeriesIdentifier {
	
	public Date getSeriesDate();
	public Date getSeriesTime();
	
	public void setSeriesDate(Date date);
	public void setSeriesTime(Date date);

}
