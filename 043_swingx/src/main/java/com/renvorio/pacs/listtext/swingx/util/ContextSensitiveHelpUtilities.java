/*
 * Stores help topic ids on Swing components as client properties under two keys, one for the topic
 * relevant to the component and one for a fallback topic. Each enum constant resolves its id once,
 * when the enum is initialized, from the default locale: the given id is kept only when the
 * language is German ("de"), and otherwise the id is null.
 */
package com.renvorio.pacs.listtext.swingx.util;

import java.util.Locale;

import javax.swing.JComponent;

public class ContextSensitiveHelpUtilities {

	public static final String ACTION_ID = "CONTEXT_SENSITIVE_HELP";
	
	public static final String RELEVANT_HELP_TOPIC_ID_CLIENT_PROPERTY_KEY = "IMPAXEE_HELP_TOPIC_ID";
	public static final String FALLBACK_HELP_TOPIC_ID_CLIENT_PROPERTY_KEY = "IMPAXEE_DEFAULT_HELP_TOPIC_ID";
	
	private ContextSensitiveHelpUtilities() {
	}
	
	public static void setRelevantHelpTopicId(JComponent comp, HelpTopic topic) {
		// A null id, as in non-German locales, removes the property instead of storing it, per
		// putClientProperty.
		comp.putClientProperty(RELEVANT_HELP_TOPIC_ID_CLIENT_PROPERTY_KEY, topic.getTopicID());
	}
	
	public static void setFallbackHelpTopicId(JComponent comp, HelpTopic topic) {
		comp.putClientProperty(FALLBACK_HELP_TOPIC_ID_CLIENT_PROPERTY_KEY, topic.getTopicID());
	}
	
	public enum HelpTopic {
		LISTAREA					("win1579706647133.html"),
		TEXTAREA					("lfb1579706625681.html"),
		IMAGEAREA					("lqi1579706528804.html"),
		SERIES_PALETTE				("fxv1579706599360.html"),
		FAST_SERIES_SELECTION		("mqq1579706761484.html"),
		OVERLAY_STATISTICS			("dyb1579706951328.html"),
		ADC_MAP						("ijj1579707066478.html"),
		PARAMETRIC_MAP				("qis1579707067405.html"),
		RADIOTHERAPY				("pvz1579707436976.html"),
		WORKLISTS					("hiu1579706648407.html");
		
		private final String topicID;

		private HelpTopic(String germanTopicID) {
			this.topicID = selectActiveTopicID(germanTopicID);
		}

		private static String selectActiveTopicID(String germanTopicID) {
			// return null if CSH page is not translated to the current language
			switch (Locale.getDefault().getLanguage()) {
				case "de":
					return germanTopicID;
				default:
					return null;
			}
		}

		String getTopicID() {
			return topicID;
		}
	}
}
