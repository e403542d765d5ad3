/*
 * Builds the login and server URLs from system properties and lets reader threads block until
 * login data arrives. init fills host, server base URL, user name and login URL, and the URL
 * getters rerun it while not logged in. setLoginData publishes the data, user ID and role under
 * the monitor and wakes every thread waiting in getUserRole or getLoginInformation.
 */
package com.renvorio.pacs.login;

import com.renvorio.pacs.logging.ALogger;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class URLProvider implements IURLProvider
{

	private static final ALogger log = ALogger.getLogger(URLProvider.class);
	
	private String server;
	private String userName;
	private String loginURL;
	private String host;

	private volatile String userRole;
	private volatile ILoginData loginInfo;


	private Object monitor = new Object();
	
	private volatile boolean loggedIn = false;
	
	private void init()
	{
		host = System.getProperty("server.host");
		if(host==null)
		{
			host = "localhost";
			log.info("Default Server not specified.Using localhost");
		}
		
		server = ClientServicesConnectionUtil.getDefaultURLScheme();
		String port = System.getProperty("server.port");
		if(port==null)
		{

			port = Integer.toString(ClientServicesConnectionUtil.getDefaultPort());
			log.info("Default Server port not specified. Using {}", port);

		}
		// With host "localhost" and port "8080", server becomes the scheme followed by
		// "localhost:8080/".
		server +=host+":"+port+"/";
		userName = System.getProperty("user.name");
		
		
		loginURL = System.getProperty("login.url");
		if(loginURL==null)
		{
			log.info("No special login URL specified. Using the default server");
			loginURL = server+ClientServicesConnectionUtil.getLoginPath();
		}				
	}


	public String getUserName()
	{
		return userName;
	}

	public String getLoginServiceUrl()
	{
		// Until setLoginData runs, each call reruns init, picking up changed properties and
		// resetting userName from user.name.
		if(server==null || !loggedIn)
		{
			init();
		}
		return loginURL;
	}

	public String getServerUrl()
	{
		if(server==null || !loggedIn)
		{
			init();
		}
		return server;
	}

	public String getUserRole()
	{
		String localUserRole = userRole;
		if(localUserRole==null)
		{
			// Interrupts are swallowed and the loop waits again, so the call blocks until a
			// non-null role is set.
			synchronized (monitor)
			{
				// Double-Checked Locking
				while ((localUserRole = userRole)==null)
				{
					try
					{
						monitor.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		}
		return userRole;
	}

	public String getHost()
	{
		return host;
	}
	
	public ILoginData getLoginInformation()
	{
		ILoginData localLoginInfo = loginInfo;
		
		if( localLoginInfo==null)
		{
			synchronized (monitor)
			{
				while ((localLoginInfo=loginInfo)==null)
				{
					try
					{
						monitor.wait();
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		}
		return loginInfo;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
		// Only a host starting with a non-digit is resolved to an address for the log.
		if(host!=null && !Character.isDigit(host.charAt(0)))
		{

			try
			{
				log.info("Login server is:"+host+" at:"+InetAddress.getByName(host).getHostAddress());
			}
			catch (UnknownHostException e)
			{
			}
		}
		else if(host!=null)
		{
			log.info("Login server is:"+host);
		}
	}


	public void setLoginData(ILoginData login)
	{
		synchronized (monitor)
		{
			loginInfo = login;
			userName = login.getUserID();
			userRole = login.getRole();
			loggedIn = true;
			monitor.notifyAll();
		}
	}
}
