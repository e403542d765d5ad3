/*
 * An unchecked JPEG error whose text comes from a resource bundle: toString picks a message key
 * from the reason code or the given string, then looks it up through JPEGI18N.
 */
package com.sun.medialib.codec.jpeg;

public class JPEGException extends IllegalArgumentException 
    implements Constants {
    private int reason = 0;
    private String default_mes = "JPEGException0";

    public JPEGException() {
    }    

    /**
     * If key s is missing from the bundle, ResourceBundle throws MissingResourceException here,
     * inside the constructor.
     */
    public JPEGException(String s) {
	super(JPEGI18N.getString(s));
	default_mes = s;
    }

    public JPEGException(int r){
	reason = r;
    }

    public String toString() {
	String s = null;

	switch(reason) {
	case BADHUFFMANTABLE:
	    s = "JPEGException1";
	    break;
	default:
	    s = default_mes;
	    break;
	}

	String name = getClass().getName();
	return new StringBuffer().append(name).append(": ").append(JPEGI18N.getString(s)).toString();
    }
	
    public int getState(){
	return reason;
    }
}
