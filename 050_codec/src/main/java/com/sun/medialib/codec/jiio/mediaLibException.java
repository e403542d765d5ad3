/*
 * Carries a media library error either as a numeric reason from Constants or as a message key, and
 * builds its text from the mediaLibI18N bundle when printed. toString maps reasons 1 to 12 to
 * their numbered keys and falls back to the stored key otherwise.
 */
package com.sun.medialib.codec.jiio;

/**
 * Class: <code>mediaLibException</code>
 *
 * MediaLib Exception class
 */
public class mediaLibException extends IllegalArgumentException implements Constants {
    /**
     * The key and no-argument constructors leave this at MLIB_SUCCESS (0), which steers toString
     * to default_mes.
     */
    private int reason = MLIB_SUCCESS;
    private String default_mes = "mediaLibException0";

    public mediaLibException() {
	super();
    }

    public mediaLibException(String message_key) {
	super(mediaLibI18N.getString(message_key));
	default_mes = message_key;
    }

    /**
     * Passes no message to the superclass, so getMessage returns null and only toString gives
     * text.
     */
    public mediaLibException(int reason) {
	this.reason = reason;
    }

    public String toString() {
	String message_key;
	switch (reason) {
	    case MLIB_ZEROLENGTHINPUTVECTOR:
		message_key = "mediaLibException1";
		break;
	    case MLIB_BADLENGTHINPUTVECTOR:
		message_key = "mediaLibException2";
		break;
	    case MLIB_BADSIZEINPUTMATRIX:
		message_key = "mediaLibException3";
		break;
	    case MLIB_BADTYPEINPUTIMAGE:
		message_key = "mediaLibException4";
		break;
	    case MLIB_BADCHANNELINPUTIMAGE:
		message_key = "mediaLibException5";
		break;
	    case MLIB_BADWIDTHINPUTIMAGE:
		message_key = "mediaLibException6";
		break;
	    case MLIB_BADHEIGHTINPUTIMAGE:
		message_key = "mediaLibException7";
		break;
	    case MLIB_BADSTRIDEINPUTIMAGE:
		message_key = "mediaLibException8";
		break;
	    case MLIB_BADOFFSETINPUTIMAGE:
		message_key = "mediaLibException9";
		break;
	    case MLIB_BADLENGTHINPUTIMAGE:
		message_key = "mediaLibException10";
		break;
	    case MLIB_BADINPUTPARAMETER:
		message_key = "mediaLibException11";
		break;
	    case MLIB_BADTYPEINPUTCOLORMAP:
		message_key = "mediaLibException12";
		break;
	    default:
		message_key = default_mes;
		break;
	}
	String s = getClass().getName();
	// For example, reason 6 gives the class name, a colon and the bundle text for
	// mediaLibException6.
	return s + ": " + mediaLibI18N.getString(message_key);
    }

    public int getState(){
        return reason;
    }

}
