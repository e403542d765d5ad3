/*
 * Swing verifier that accepts a text field holding a parseable Float, and treats blank text as
 * valid.
 */
package com.renvorio.pacs.listtext.lta.inputverifier;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

public class FloatInputVerifier extends InputVerifier {

	public String floatToString(Float flt){
		return flt.toString();
	}
	
	public Float stringToFloat(String str) throws NumberFormatException{
        // Blank input means "no value" and yields null instead of throwing.
        if (StringUtils.isBlank(str)) return null;
		return new Float(str);
	}
		
	@Override
    public boolean verify(JComponent component) {
		
		String str = null;
		
    	if (component instanceof JTextField){
    		str = ((JTextField)component).getText();
    	}
    	
        // Blank text, or a component that is not a text field (str stays null), is accepted
        // without parsing.
        if (StringUtils.isBlank(str)) return true;
        
    	try{
    		stringToFloat(str);
    	} catch (NumberFormatException nfe){
    		// Non-numeric text such as "abc" makes the Float constructor throw, so it is rejected.
    		return false;
    	}
		return true;
	}	
}
