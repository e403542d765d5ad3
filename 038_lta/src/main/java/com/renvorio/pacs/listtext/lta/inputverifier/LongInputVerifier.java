/*
 * Swing verifier that accepts a text field only when its whole content parses as a Long.
 */
package com.renvorio.pacs.listtext.lta.inputverifier;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class LongInputVerifier extends InputVerifier{

	public String longToString(Long lng){
		return lng.toString();
	}
	
	public Long stringToLong(String str) throws NumberFormatException{
		return Long.valueOf(str);
	}
		
	@Override
    public boolean verify(JComponent component) {
		
		String str = null;
		
    	// For any other component str stays null, and Long.valueOf(null) throws
    	// NumberFormatException, so verify returns false.
    	if (component instanceof JTextField){
    		str = ((JTextField)component).getText();
    	}
    	    	
    	try{
    		// Empty text, decimals like "1.5" and values beyond the long range, such as
    		// 9223372036854775808, all throw and are rejected.
    		stringToLong(str);
    	} catch (NumberFormatException nfe){
    		return false;
    	}
		return true;		 
	}	
}
