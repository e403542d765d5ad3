/*
 * Sends action usage counts to the server as one XML string. exportUsageStatistics returns at once
 * unless the configuration supports roles. Otherwise the nested writer emits a user block with
 * host, role and full name, then one action element per counter entry, and the result is posted to
 * the usagestatistics path. Any exception is logged as a warning rather than thrown.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.URLProviderFactory;
import com.renvorio.pacs.tools.ComputerName;
import com.dordarex.jvision.main.StatisticsUtil;

import java.util.Map;

/**
 * {@link PActionUsageTracker} prepares and sends the action usage statistics to the server.
 * 
 */
public abstract class PActionUsageTracker {
	
	private static final ALogger log = ALogger.getLogger(PActionUsageTracker.class);
	
	
	public static void exportUsageStatistics(){
		try {
			if(!ConfigurationProviderFactory.getConfig().isSupportingRoles()){
				return;
			}
			XmlStatisticsWriter xml = new XmlStatisticsWriter();
			xml.init(AbstractPAction.getUsageStatistics());
			StatisticsUtil.sendStatisticsToServer(xml.toString(), "Agility/usagestatistics");
		} catch (Exception e) {
			log.warn("Exporting action usage statistics failed.", e);
		}
	}
	
	
	private static class XmlStatisticsWriter {
		private static final String ROOT_TAG = "statistics";
		private static final String USER_TAG = "user";
		private static final String ACTION_TAG = "action";
		
		private final StringBuilder xml = new StringBuilder();
		
		
		protected void init(Iterable<Map.Entry<String, AbstractPAction.Counter>> usageTracking) {
			// (1) User info
			append(ROOT_TAG, false);
			append(USER_TAG, false);
			append("host", ComputerName.getComputerId());
			append("role", URLProviderFactory.getProvider().getLoginInformation().getRole());
			append("name", URLProviderFactory.getProvider().getLoginInformation().getUserFullName());
			append(USER_TAG, true);
			
			// (2) Action statistics
			for(Map.Entry<String, AbstractPAction.Counter> entry : usageTracking) {
				// Resolves to the Counter overload; entries come out in the iteration order of the
				// given statistics.
				append(entry.getKey(), entry.getValue());
			}
			
			// (End) Finalize XML
			append(ROOT_TAG, true);
		}
		
		/**
		 * Writes an opening tag, or a closing tag when isClosing is true.
		 */
		private void append(String tag, boolean isClosing) {
			xml.append('<');
			if(isClosing) {
				xml.append('/');
			}
			xml.append(tag);
			xml.append('>');
		}

		private void append(String tag, Object value) {
			append(tag, false);
			// StringBuilder writes String.valueOf of the value, so a null role or name appears as
			// the text null.
			xml.append(value);
			append(tag, true);
		}
		
		private void append(String id, AbstractPAction.Counter counter) {
			append(ACTION_TAG, false);
			append("id", id);
			// A counter at 3 for id ZOOM yields an action element holding id ZOOM and count 3.
			append("count", Integer.valueOf(counter.getValue()));
			append(ACTION_TAG, true);
		}
		
		
		public String toString() {
			return xml.toString();
		}
	}
}
