/*
 * Decides per connection whether the JVM's HTTP networking goes through one configured HTTP proxy
 * or connects directly. The single instance is built on the first getInstance call; its
 * constructor reads the listtext.proxy configuration node and then installs itself as the JVM-wide
 * default selector, but only if a proxy address resolved. Hosts added at run time go into two sets
 * that select checks before its port-based fallback rule.
 */
package com.renvorio.pacs.listtext.base;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImpaxEEProxySelector extends ProxySelector {
	
	/**
	 * The JVM initializes this nested class, and so builds the instance, only when getInstance
	 * first touches it, and class-init locking makes that creation happen once.
	 */
	private static class LazyHolder {
		private static final ImpaxEEProxySelector instance = new ImpaxEEProxySelector();
	}
	
	private static final ALogger log = ALogger.getLogger(ImpaxEEProxySelector.class);

	private String proxyAddress;
	private int proxyPort;
	/**
	 * Single-element list holding the HTTP proxy, or null when no address or port was configured
	 * or the address could not be resolved; null also keeps the selector from being installed.
	 */
	private List<Proxy> configuredProxy;
	private List<Proxy> noProxyList = Collections.singletonList(Proxy.NO_PROXY);
	private Set<String> relayHosts = new HashSet<String>(5);
	private Set<String> directConnectHosts = new HashSet<String>(5);
	private boolean useProxyForDefaultConnections = true;
	
	private ImpaxEEProxySelector() {
		readConfiguration();

		checkAndInstallCustomSelector();
	}
	
	public static ImpaxEEProxySelector getInstance() {
		return LazyHolder.instance;
	}

	/**
	 * Keeps only the host part of the parsed URI, so port and path play no part in matching;
	 * strings that fail to parse are logged and ignored.
	 */
	public synchronized void addRelayAddress(String address) {
		try {
			URI uri = new URI(address);
			relayHosts.add(uri.getHost());
		} catch (URISyntaxException e) {
			log.warn("Could not parse uri", e);
		}
	}

	public synchronized void addRelayAddress(URL url) {
		relayHosts.add(url.getHost());
	}

	public synchronized void addDirectHostAddress(URL url) {
		directConnectHosts.add(url.getHost());
	}

	/**
	 * Unlike addRelayAddress(String), the string is stored unparsed, so it must already be the
	 * bare host name that select compares against.
	 */
	public synchronized void addDirectHostAddress(String address) {
		directConnectHosts.add(address);
	}
	
	private void checkAndInstallCustomSelector() {
		if(configuredProxy != null) {
			ProxySelector.setDefault(this);
		}
	}

	@Override
	public List<Proxy> select(URI uri) {
		// Relay hosts are checked first, so a host present in both sets goes through the proxy.
		if(relayHosts.contains(uri.getHost())) {
			log.trace("Using proxy for connection to {},", uri);
			return configuredProxy;
		}
		if(directConnectHosts.contains(uri.getHost())) {
			log.trace("Using no proxy for connection to {},", uri);
			return noProxyList;
		}
		// A URI without an explicit port (getPort() == -1) uses the proxy when the flag allows;
		// any explicit port, even the scheme's standard one, connects directly.
		if(uri.getPort() == -1 && useProxyForDefaultConnections) {
			return configuredProxy;
		} else {
			return noProxyList;
		}
	}

	@Override
	public void connectFailed(URI uri, SocketAddress address, IOException e) {
		log.error("Connection to proxy " + proxyAddress + ":" + proxyPort + " could not be established");
	}

	private void readConfiguration() {
		IConfigurationProvider configNode= ConfigurationProviderFactory.getConfig().getNode("listtext.proxy");
		
		useProxyForDefaultConnections = configNode.getBoolean("useProxyForDefaultConnections");

		proxyAddress= configNode.getString("proxy");
		// The port is used only when the configuration stores it as a Long; any other type leaves
		// -1, which the check below treats as no proxy.
		if(configNode.getType("proxy_port").equals("Long")) {
			proxyPort= (int) configNode.getLong("proxy_port");
		} else {
			proxyPort = -1;
		}

		String whitelist = configNode.getString("whitelist");

		// Semicolon-separated list; empty pieces are skipped, so "a;;b" adds just a and b.
		for(String host : whitelist.split(";")) {
			if(!host.isEmpty()){
				relayHosts.add(host);
			}
		}

		String proxyUser = configNode.getString("proxy_user");
		String proxyPassword = configNode.getString("proxy_password");

		// Credentials go into the system properties only when both user and password are
		// non-empty.
		if(proxyUser.length() > 0 && proxyPassword.length() > 0) {
			System.setProperty("http.proxyUser", proxyUser);
			System.setProperty("http.proxyPassword", proxyPassword);
			System.setProperty("https.proxyUser", proxyUser);
			System.setProperty("https.proxyPassword", proxyPassword);
		}

		if(proxyAddress.length() > 0 && proxyPort >= 0) {
			try {
				configuredProxy = Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getByName(proxyAddress), proxyPort)));
				log.info("Configured Internet proxy:" + proxyAddress + ":" + proxyPort);
			} catch (UnknownHostException e) {
				log.error("Configured proxy address " + proxyAddress + " could not be resolved");
				configuredProxy = null;
			}
		}
		else {
			configuredProxy = null;
		}
	}
}
