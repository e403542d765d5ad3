/*
 * Contract for a person-directory source that is looked up by username or by a free search
 * expression.
 */
package com.renvorio.pacs.listtext.lta.base.pwp;

import java.util.List;

public interface IWhitePagesProvider {

	public final static String EXT_PT 		= "com.renvorio.pacs.listtext.lta.base.WhitePagesProvider";

	public List<IWPPerson> searchForPersonInformation(String[] aidsToReturn, String username) ;
	public List<IWPPerson> search(String expression);
	public boolean isActive();
}
