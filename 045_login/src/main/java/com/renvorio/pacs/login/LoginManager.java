/*
 * Runs the Equinox application that signs a user in and then starts the configured launchers.
 * start copies key=value arguments into system properties, reads a short-lived .imper file, sets a
 * TLS default for the ImpaxEE type and may start jumpstart launchers. It then signs in from a
 * session, through a login that needs no input, through auto-login providers, or through a login
 * UI dialog. A successful sign-in reaches startApplication, where the inner ApplicationLauncher
 * picks launchers, settles the role, starts logging and service tools, and runs each chosen
 * launcher on its own thread. start waits on the blocker, which exit or the last ending launch
 * thread shuts down, then exits the JVM or writes .imper and returns a restart code.
 */
package com.renvorio.pacs.login;

import com.renvorio.pacs.core.ApplicationType;
import com.renvorio.pacs.core.app.ApplicationInformationFactory;
import com.renvorio.pacs.jna.wintools.WindowsTools;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.certificate.ImpaxEECertificate;
import com.renvorio.pacs.login.impl.ApplicationBlocker;
import com.renvorio.pacs.login.impl.AutoLoginFactory;
import com.renvorio.pacs.login.launcher.ILauncher;
import com.renvorio.pacs.login.launcher.LaunchException;
import com.renvorio.pacs.login.launcher.LauncherFactory;
import com.renvorio.pacs.login.serviceTools.IServiceTool;
import com.renvorio.pacs.login.serviceTools.ServiceToolFactory;
import com.renvorio.pacs.login.ui.ILoginUI;
import com.renvorio.pacs.login.ui.LoginUIFactory;
import com.renvorio.pacs.login.ui.credentials.ILoginCredentials;
import com.renvorio.pacs.login.ui.credentials.LoginCredentialsFactory;
import com.renvorio.pacs.security.role.IRole;
import com.renvorio.pacs.security.role.RoleManagerFactory;
import com.renvorio.pacs.tools.ComputerName;
import com.renvorio.pacs.tools.Pattern;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

/**
 * Lifecycle management class. Responsible for starting up and showing the login dialog according to the
 * configuration, and creating instances of the applications to launch.
 */
public class LoginManager implements IApplication, ILoginManager
{

	/**
	 * Created on first use by getLog, so constructing a LoginManager needs no logger.
	 */
	private ALogger log = null;
	/**
	 * Static so that setImpersonficationRole, called from elsewhere, reaches the running instance;
	 * a non-null value after termination makes start request a restart, unless this run was itself
	 * impersonated.
	 */
	private static String impersonationRole = null;
	/**
	 * Relative path, so the file is resolved against the process working directory;
	 * setLoginWithDifferentCredentials and start write it, and the next start reads and deletes
	 * it.
	 */
	private static final String IMPERSONIFICATION_FILE=".imper";
	/**
	 * Set only while jumpstart mode waits for finishJumpstart; startApplication and a successful
	 * finishJumpstart clear it, so later finishJumpstart calls return at once.
	 */
	private static LoginManager jumpstartInstance = null;
	private static IApplicationContext appContext = null;
	private static long startingTime;
	/**
	 * True when this run started from a non-blank .imper role; it stops start from writing another
	 * .imper file and requesting a second restart.
	 */
	private boolean wasImpersonated = false;

	private ApplicationBlocker blocker = null;
	/**
	 * Starts as EXIT_OK; launch threads overwrite it with any non-OK launcher code, start may set
	 * EXIT_RESTART, and it decides whether start ends the JVM or returns the code.
	 */
	private Integer returnCode = EXIT_OK;

	private ILoginUI ui = null;
	
	public LoginManager()
	{
		blocker = new ApplicationBlocker();
	}

	public void exit()
	{
		terminate();
	}
	
	private void terminate()
	{
		blocker.shutdown();
	}


	/**
	 * Only the first registered login is used; null means none is registered, and callers such as
	 * showLoginDialog turn that into an Error.
	 */
	private ILogin getLogin()
	{
		List<ILogin> logins = LoginFactory.getInstance().getLoginFactories();
		if(logins==null || logins.isEmpty())
		{
			getLog().error("FATAL: No login found");
			return null;
		}
		
		return logins.get(0);
	}
	
	
		
	public synchronized void startApplication()
	{
		// Read back through getStartingTime as the moment sign-in finished and launching began.
		startingTime= System.currentTimeMillis();
		
		String launcherId = System.getProperty("launcher");
		new ApplicationLauncher(launcherId).launchApplications();
		// Clearing the jumpstart instance here makes a later finishJumpstart a no-op once the
		// application is already running.
		jumpstartInstance=null;

	}

	private void startLogging()
	{

		ILoginData loginData = URLProviderFactory.getProvider().getLoginInformation();
		String roles[] = loginData.getRoles();

		// A role from impersonation is used as is; otherwise a chooser appears only for two or
		// more roles, a single role needs no choice, and an empty array is only logged before
		// logging continues.
		if (loginData.getImpersonificationRole() == null)
		{
			if (roles != null && roles.length > 1)
			{

				IRole role = RoleManagerFactory.showRoleChooserDialog(RoleManagerFactory.convertRoles(roles),
						false);
				if (role == null)
				{
					getLog().warn("Choosing not to login");
					// Cancelling the role chooser ends the whole JVM with status 1 before any
					// launcher starts.
					System.exit(1);
				}
				else
				{
					loginData.chooseEffectiveRole(role.getFullPath());
				}
			}
			else if (roles != null && roles.length == 0)
			{
				getLog().error("No role specified");
			}
		}

		// The role is settled before the log starts, so the first log line reports the effective
		// role.
		LogHandler.startLogging();
		getLog().info("My role is:" + URLProviderFactory.getProvider().getLoginInformation().getRole());
		
		DateFormat df = DateFormat.getDateInstance();
		getLog().info("Current Date: "+ df.format(new Date())+ ", Computer name: "+ComputerName.getComputerId()+"["+ComputerName.getComputerIP()+"]");

		Runtime runtime = Runtime.getRuntime();
		getLog().info("Running java version: "+System.getProperty("java.version")+" in "+ System.getProperty("java.home"));
		getLog().info("OS version: "+System.getProperty("os.name")+" "+System.getProperty("os.version")+","+System.getProperty("os.arch"));
		getLog().info("JVM total memory: "+runtime.totalMemory()+", max. memory: "+runtime.maxMemory()+", free memory: "+runtime.freeMemory()+ " [in bytes]");
		getLog().info("Running on Computer with " + runtime.availableProcessors() + " cores");


	}

	private void startFromSession(ILogin login, String session, final String userid)
	{
		// Derives server.host only when it is unset: ")" is removed and the text split on "," or
		// "(", so "hostA(8080),hostB" becomes hostA, 8080, hostB and hostA is used.
		if(System.getProperty("server.host")==null && System.getProperty("login.servers")!=null)
		{
			String servers = System.getProperty("login.servers");
			
			servers = servers.trim();
			servers=servers.replace(")", "");
			String[] parts = servers.split(",|\\(");
			System.setProperty("server.host",parts[0]);
		}
		
		final HashMap<String, String> map = new HashMap<String,String>();
		map.put("session", session);
		map.put("role", impersonationRole);
		map.put("userid", userid);

		if (login.verifyLogin(map) == ILogin.LoginResult.Allowed)
		{
			login.createLoginConfiguration(map);
			startApplication();
		}

	}


	/**
	 * Tries the providers in order; the first one with a non-empty user and password that verifies
	 * as Allowed starts the application, and rejected or incomplete providers are skipped.
	 */
	private boolean checkAutoLogin(ILogin login)
	{
		boolean isInOfflineModus = LoginManager.isInOfflineModus();
		List<IAutoLoginCredsProvider> providers = AutoLoginFactory.getInstance().getAutoCredentialsProviders();
		
		for (IAutoLoginCredsProvider provider : providers)
		{
			String user = provider.provideUsername();
			String password = provider.providePassword();
			if (user != null && password != null && user.length() > 0 && password.length() > 0)
			{
				if(!isCaseSensitiveLogin())
				{
					// Unless login.case is true, the user id is upper-cased with the default
					// locale before verification, so "jdoe" is checked as "JDOE".
					user = user.toUpperCase(Locale.getDefault());
				}
				Map<String, String> credentials = new HashMap<String, String>();
				credentials.put("userid", user);
				credentials.put("password", password);
				if(isInOfflineModus)
				{
					credentials.put("offline",Boolean.TRUE.toString());
				}
				ILogin.LoginResult result = login.verifyLogin(credentials);

				if (result == ILogin.LoginResult.Allowed)
				{
					login.createLoginConfiguration(credentials);
					startApplication();
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isCaseSensitiveLogin()
	{
		String loginCase = System.getProperty("login.case");
		
		// Only a value parsing as true, such as "TRUE", enables case-sensitive login; an absent or
		// other value gives false.
		return loginCase ==null?false:Boolean.parseBoolean(loginCase);
	}

	public static void setLoginWithDifferentCredentials(String user,
			String password)
	{
		File f = new File(IMPERSONIFICATION_FILE);
		// Writes an empty first line, then user and password, so the next start reads a blank role
		// and treats the next two lines as login.user and login.password.
		try (FileWriter fw = new FileWriter(f))
		{
			// the file holds the password: readable by the owner only
			f.setReadable(false, false);
			f.setReadable(true, true);
			String newLine = System.getProperty("line.separator");
			fw.write(newLine);
			fw.write(user + newLine);
			fw.write(password + newLine);
			fw.flush();	
		}			
		catch (IOException e)
		{
			com.renvorio.pacs.logging.ALogger
					.getLogger(LoginManager.class)
					.error("Could not store relogin data",e);
		}
		
	}

	/**
	 * Returns true when sign-in went ahead from a session, a login needing no input, or an
	 * auto-login provider, and false when a UI dialog was shown and will call back through
	 * checkLogin.
	 */
	private boolean showLoginDialog(String session, final String userid,
			IApplicationContext appContext) throws Exception
	{
		ILogin login = getLogin();
		if(login==null)
		{
			throw new Error("No login provider included");
		}

		// A UI is taken early only when not headless and the login needs input; otherwise the
		// first registered UI is fetched later, just before the dialog is shown.
		if(ui==null && !isHeadless())
		{
			try
			{
				List<ILoginUI> loginUIs = LoginUIFactory.getInstance().getLoginUIs();
				if(!loginUIs.isEmpty())
				{
					ILoginUI loginUI = loginUIs.get(0);
					if (login.requireInput())
					{
						this.ui = loginUI;
					}	
				}
					
			}
			catch (Exception e)
			{
				getLog()
						.error("No com.renvorio.pacs.login.LoginUI implementation found!",e);
			}
		}

		if (session != null)
		{
			// Unlike the no-input branch, this branch calls appContext without a null check, so a
			// session must come with a context.
			appContext.applicationRunning();
			startFromSession(login, session, userid);
			return true;
		}
		
		if(!login.requireInput())
		{
			if(login.verifyLogin(null)==ILogin.LoginResult.Allowed)
			{
				login.createLoginConfiguration(null);
				
				if(appContext!=null)
				{
					appContext.applicationRunning();
				}
				startApplication();
				return true;

			}
			// A failed no-input login shows both messages and then falls through to auto-login and
			// the dialog rather than ending.
			login.showMessage("Auto-login not successfull", "Could not log in", true);
			
			login.showMessage("Login failed", "user:'"+System.getProperty("login.user"), false);
		}
		
		if(!checkAutoLogin(login))
		{
			if(this.ui==null)
			{
				this.ui = LoginUIFactory.getInstance().getLoginUIs().get(0);
			}
				
			// The dialog receives this manager, every launcher and every credentials provider; its
			// result arrives later, so false is returned at once.
			this.ui.showDialog(this,getLaunchers(),getCredentialsProviders());
			return false;
		}
		else
		{
			return true;
		}
	}

	private boolean isHeadless()
	{
		String isHeadless = System.getProperty("java.awt.headless");
		return isHeadless!=null?Boolean.parseBoolean(isHeadless):false;
	}


	private List<ILauncher> getLaunchers()
	{
		return LauncherFactory.getInstance().getLauncher();
		
	}

	private List<ILoginCredentials> getCredentialsProviders()
	{
		return LoginCredentialsFactory.getInstance().getLoginCredititals();
	}


	public Object start(IApplicationContext context) throws Exception
	{
		// Rendering flags are set first, before the login UI or any launcher creates AWT
		// components.
		System.setProperty("sun.java2d.ddscale", "true");
		System.setProperty("sun.java2d.accthreshold", "0");
		System.setProperty("sun.java2d.translaccel", "true");
		System.setProperty("sun.awt.noerasebackground", "true");
		
		// determine the computer id once at startup
		ComputerName.getComputerId(); 

		String session = null, userid = null;
		Object args = null;
		if(context!=null)
		{
			args = context.getArguments().get("application.args");
		}
		if(args instanceof String[])
		{
			for(String argument:  (String[]) args)
			{
				// An argument that splits into exactly two parts becomes a system property, such
				// as login.user and its value; any other argument is ignored.
				String[] settings = Pattern.EQUAL.split(argument);
				if(settings.length==2)
				{
					System.setProperty(settings[0], settings[1]);
				}
			}
		}

		File file = new File(IMPERSONIFICATION_FILE);
		if (file.exists())
		{
			// Integer minutes decide the age: a file changed 239 seconds ago gives 3 and is read,
			// while one changed 240 seconds ago gives 4 and is deleted.
			if ((System.currentTimeMillis()-file.lastModified())/(1000*60) > 3)
			{
				file.delete();
				getLog().warn("Too old imper file");
			}
			else
			{
				LineNumberReader reader = new LineNumberReader(
						new FileReader(file));
				// Lines are role, user id, then session or password; an empty file yields a null
				// role and takes the impersonation branch.
				impersonationRole = reader.readLine();

				userid = reader.readLine();
				session = reader.readLine();

				reader.close();
				// Deleting the file after reading limits each .imper file to one start.
				file.delete();
				if (impersonationRole != null
						&& StringUtils.isBlank(impersonationRole))
				{
					// blank role: relogin with the stored credentials
					impersonationRole = null;
					System.setProperty("login.user", userid);
					System.setProperty("login.password", session);
					session = null;
				}
				else
				{
					wasImpersonated = true;
					getLog().warn("Impersonated login as:" + impersonationRole);
				}
			}
		}

		// Creating sslContext with the ImpaxEE trust store
		if (ApplicationInformationFactory.getInstance()
				.getApplicationInformation().getType()
				.equals(ApplicationType.ImpaxEE))
		{
			KeyStore impaxEETrustStore = ImpaxEECertificate.getInstance()
					.loadImpaxEETrustStore();
			SSLContext sslContext = createSSLContext(impaxEETrustStore);
			// The context becomes the JVM-wide default for SSLContext and HttpsURLConnection, so
			// every later HTTPS connection trusts the ImpaxEE store.
			SSLContext.setDefault(sslContext);
			HttpsURLConnection.setDefaultSSLSocketFactory((sslContext
					.getSocketFactory()));
			// This verifier returns true for every host name and session, so a host name that
			// differs from the certificate is not rejected.
			HttpsURLConnection
					.setDefaultHostnameVerifier(new TrustfulHostnameVerifier());
		}

		ILogin login = getLogin();
	
		if(login!=null)
		{
			login.requireInput();
		}

		String prop = System.getProperty("jumpstart");
		// Jumpstart launchers start on their own threads before sign-in, and showLoginDialog still
		// runs afterwards.
		if(prop!=null && prop.equalsIgnoreCase("true"))
		{
			startJumpstart(context);
		}

		showLoginDialog(session, userid, context);
		
		// Calls DwmEnableComposition internally if enableComposition property is set
		if (ApplicationInformationFactory.getInstance()
				.getApplicationInformation().getType()
				.equals(ApplicationType.ImpaxEE))
		{	
			checkEnableComposition();
		}
		
		// Blocks until terminate shuts the blocker down, either through exit or when the last
		// launch thread ends.
		blocker.waitForTermination();
		if (impersonationRole != null && !wasImpersonated)
		{
			// The file written here has role, user id and session, in the order the next start
			// reads them.
			returnCode = EXIT_RESTART;
			file = new File(IMPERSONIFICATION_FILE);
			PrintWriter writer = new PrintWriter(file);
			// the file holds the session: readable by the owner only
			file.setReadable(false, false);
			file.setReadable(true, true);
			writer.println(impersonationRole);
			writer.println(URLProviderFactory.getProvider().getLoginInformation().getUserID());
			ISession mySession = LoginSessionFactory.getSession();
			if(mySession!=null)
			{
				writer.println(mySession.toString());
			}
			writer.close();
		}
		// A login that forbids restart overrides EXIT_RESTART and any launcher code, so the JVM
		// then ends with status 0.
		if (!(getLogin().restartAllowed()))
		{
			returnCode = EXIT_OK;
		}

		// Only EXIT_OK ends the JVM here; other codes, such as EXIT_RESTART, are returned to the
		// platform.
		if(returnCode.equals(IApplication.EXIT_OK))
		{
			System.exit(0);
		}
		return returnCode;
	}

	public void stop()
	{
	}

	/*
	 * Offline mode tells PACS not to connect to any server at startup.
	 * It is active when a .offline file exists in the pacs folder of the configuration location.
	 */
	public static boolean isInOfflineModus()
	{
		// The .offline marker is looked up in a pacs folder under the Equinox configuration
		// location.
		File config = new File(Platform.getConfigurationLocation().getURL().getFile(),
				"pacs");
		return new File(config,".offline").exists();
	}

	
	public static long getStartingTime()
	{
		return startingTime;
	}




	private synchronized void startJumpstart(IApplicationContext appContext) throws Exception
	{
		getLog().warn("Starting in jumpstart modus");
		jumpstartInstance = this;
		// Static copies let the static finishJumpstart reach this instance and its context later.
		LoginManager.appContext = appContext;
		
		List<ILauncher> launchers = LauncherFactory.getInstance().getLauncher();
		for (ILauncher el: launchers)
		{
			// Only launchers of type Jumpstart start here, each on its own DaemonLauncher thread.
			if(el.getType()==ILauncher.LauncherType.Jumpstart)
			{
				new DaemonLauncher(el).start();				
			}
		}
		
	}

	private static class NameSorter implements  Comparator<ILauncher>
	{
		 public int compare(final ILauncher o1, final ILauncher o2)
	        {
	            // o1 > o2
	            return o2.getDescription().compareTo(o1.getDescription());
	        }
	}


private class ApplicationLauncher
{
	/**
	 * Holds the threads not yet finished; all are added before any starts, so an early-ending
	 * thread cannot find the list empty too soon.
	 */
	private final List<Thread> applicationThreads = new Vector<Thread>();
	private final Object monitor = new Object();
	private String prefLauncher = null;
	
	public ApplicationLauncher(String prefLauncher)
	{
		this.prefLauncher = prefLauncher;
	}


	private class LaunchThread extends Thread
	{
		private ILauncher launcher = null;

		public LaunchThread(ILauncher launcher)
		{
			this.launcher = launcher;
			String name = launcher.getClass().getName();
			setName(name.substring(name.lastIndexOf('.')+1));
					
		}

		public void run()
		{
			try
			{
				Integer code = launcher.launch();
				if(!code.equals(IApplication.EXIT_OK))
				{
					// A non-OK code from any launcher replaces the shared return code; with
					// several such launchers, the last to return decides it.
					returnCode = code;
				}
			}
			catch (LaunchException e)
			{
				getLog().error("Launcher exception", e);
				return;
			}
			finally
			{
				// also after a failed launch (an Error such as "No free Dicom port"), so that the
				// last launcher to end still ends the application
				synchronized (monitor)
				{
					applicationThreads.remove(this);
					// Removal and the empty check share the monitor, so exactly one thread, the
					// last to end, calls terminate.
					if(applicationThreads.isEmpty())
					{
						terminate();
					}
					
				}
			}
		}
	}

	public void launchApplications()
	{
		java.util.List<ILauncher> toLaunch = new ArrayList<ILauncher>();
		for (ILauncher el: LauncherFactory.getInstance().getLauncher())
		{
			if(shouldLaunch(el))
			{
				toLaunch.add(el);
			}
			else
			{
				// Prestart launchers that are not selected run synchronously on this thread before
				// logging starts; their exceptions are only logged.
				if(el.getType()==ILauncher.LauncherType.Prestart)
				{
					try
					{
						el.launch();
					}
					catch (Exception e)
					{
						getLog().error("Error launching tool:",e);
					}
				}
			}
		}
		
		// Role selection and logging start after prestart tools and before service tools and the
		// launch threads.
		LoginManager.this.startLogging();
		for(IServiceTool tool:ServiceToolFactory.getInstance().getServiceTools())
        {
        	tool.start();
        }
		
		Collections.sort(toLaunch, new NameSorter());
		for (ILauncher launcher: toLaunch)
		{
			applicationThreads.add(new LaunchThread(launcher));
		}
		

		if(applicationThreads.isEmpty())
		{
			
			getLog().error("No launcher found");
		}
		else
		{
			// Iterates over a copy because started threads remove themselves from the shared list.
			for(Thread thread: new ArrayList<Thread>(applicationThreads))
			{
				thread.start();	
			}
			
		}

	}


	private boolean shouldLaunch(ILauncher el)
	{
		// With a preferred launcher id, only the launcher with that id, compared ignoring case,
		// starts whatever its type; without one, only Normal launchers start.
		if(prefLauncher!=null)
		{
			if(prefLauncher.equalsIgnoreCase(el.getId()))
			{
				return true;
			}
			else
			{
				
				getLog().warn("Launching "+el.getId()+" discarded!");
				return false;
			}
		}
		else
		{
			return el.getType()==ILauncher.LauncherType.Normal;
		}
		
	}



}

/**
 * Hides any open dialog, then either retries sign-in and reports the result to the listener as a
 * "login" property, or exits; the jumpstart state is kept after a failed retry so it can be called
 * again.
 */
public synchronized static void finishJumpstart(boolean startLogin, PropertyChangeListener listener)
{
	if(jumpstartInstance==null)
	{
		return;
	}
	if(jumpstartInstance.ui!=null)
	{
		jumpstartInstance.ui.hideDialog();
	}
		
	if(startLogin)
	{
		try
		{
			boolean success = jumpstartInstance.showLoginDialog(null, null,appContext);
			if(listener!=null)
			{
				// The event's source is the listener itself and its new value is the boxed success
				// flag.
				PropertyChangeEvent e = new PropertyChangeEvent(listener, "login", null, success);
				listener.propertyChange(e);
			}
			if(success)
			{
				jumpstartInstance = null;
				appContext=null;
				
			}
		}
		catch (Exception e)
		{
			jumpstartInstance.getLog().error("Login error",e);
		}
	}
	else
	{
		jumpstartInstance.exit();
	}

}

/**
 * Sets the role that start, after termination, writes to .imper to request an impersonated
 * restart.
 */
public static void setImpersonficationRole(String role)
{
	com.renvorio.pacs.logging.ALogger.getLogger(LoginManager.class).warn("Impersonification set to role:"+role);
	impersonationRole = role;
}

private class DaemonLauncher extends Thread
{
	private final ILauncher launcher;
	
	public DaemonLauncher(ILauncher launcher)
	{
		this.launcher=launcher;
	}
		
	public void run()
	{
		try
		{
			// A launch failure is only logged; this thread does not touch applicationThreads or
			// the return code.
			launcher.launch();
		}
		catch (LaunchException e)
		{
			getLog().error("Daemon Launch error", e);
		}
	}
}
@Override
public ILogin.LoginResult checkLogin(Map<String, String> credentials) {
	// Creates the login configuration only for Allowed; any other result is just returned to the
	// caller.
	ILogin.LoginResult result = getLogin().verifyLogin(credentials);
	if (result.equals(ILogin.LoginResult.Allowed)) {
		getLogin().createLoginConfiguration(credentials);
	}
	return result;
}

private ALogger getLog() {
	if (log == null) {
		log = ALogger.getLogger(LoginManager.class);
	}
	return log;
}

/**
 * Creates a TLS context whose trust managers are initialized from the given trust store.
 * 
 * @param trustStore
 * @return SSLContext
 * @throws NoSuchAlgorithmException
 * @throws UnrecoverableKeyException
 * @throws KeyStoreException
 * @throws KeyManagementException
 */
private SSLContext createSSLContext(KeyStore trustStore)
		throws NoSuchAlgorithmException, UnrecoverableKeyException,
		KeyStoreException, KeyManagementException {
	// Initialize a TLS context with the default trust manager algorithm
	// using the trust store; no key managers are used.
	TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()); 
    tmf.init(trustStore);  
    SSLContext sslContext = SSLContext.getInstance("TLS");
    // A new SecureRandom seeds the context.
    sslContext.init(null, tmf.getTrustManagers(), new SecureRandom());
    return sslContext;
}

private static class TrustfulHostnameVerifier implements HostnameVerifier {
	@Override
	public boolean verify(String urlHostName, SSLSession session) {
		return true;
	}
}

/**
 * If the enableComposition system property is set,
 * DwmEnableComposition gets called with its value.
 */
private void checkEnableComposition()
{
	String enableComposition = System.getProperty("enableComposition");
	if(enableComposition != null)
	{
		boolean enable = Boolean.parseBoolean(enableComposition);
		int result = WindowsTools.getInstance().enableComposition(enable);
		// 0 means success, -1 means the call is unsupported on this OS, and any other value is
		// logged as the failing HRESULT.
		if(result == 0)
		{
			getLog().info("Call to DwmEnableComposition with value '" 
					        + Boolean.toString(enable) + "' was successful");
		}
		else if(result == -1)
		{
			getLog().warn("DwmEnableComposition is not supported on this OS.");
		}
		else
		{
			getLog().error("Call to DwmEnableComposition failed with HRESULT=" + result);
		}
	}
}

}
