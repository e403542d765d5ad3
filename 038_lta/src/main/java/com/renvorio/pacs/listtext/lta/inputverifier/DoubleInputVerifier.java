/*
 * Swing verifier that accepts a text field only when its content parses as a Double.
 */
package com.renvorio.pacs.listtext.lta.inputverifier;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class DoubleInputVerifier extends InputVerifier {

	public String doubleToString(Double dbl){
		return dbl.toString();
	}
	
	public Double stringToDouble(String str) throws NumberFormatException{
		return Double.valueOf(str);
	}
		
	@Override
    public boolean verify(JComponent component) {
		
		Double dbl = null;
		
    	// Components other than text fields are always accepted.
    	if (component instanceof JTextField){
    		String str = ((JTextField)component).getText();
    		try{
    			// The parsed value is unused; only the exception matters. An empty field fails,
    			// while forms like "1e3" or "NaN" pass.
    			dbl = stringToDouble(str);
    		} catch (NumberFormatException nfe){
    			return false;
    		}
    	}
		return true;
	}	
}
