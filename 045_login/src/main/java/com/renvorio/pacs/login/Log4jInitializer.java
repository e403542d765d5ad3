package com.renvorio.pacs.login;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.xml.DOMConfigurator;
import org.dcm4che3.util.SafeClose;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Configures log4j from log4j.xml in the working directory, creating that file from the bundled
 * log4.xml when it is absent.
 */
class Log4jInitializer {

	private static final String LOG4J_XML_CONFIGURATION_FILE = "log4j.xml";
	private static final String LOG4J_XML_DEFAULT_FILE = "log4.xml";

	private Log4jInitializer() {
	}

	static synchronized void initialise() {
		// Use this bundle's class loader as the thread context class loader
		// while log4j is configured; the old one is restored afterwards.

		Thread currentThread = Thread.currentThread();
		// The caller's context class loader is kept so the finally block can restore it, even on
		// failure.
		ClassLoader oldClassLoader = currentThread.getContextClassLoader();
		ClassLoader resourceClassLoader = null;
		try {

			File config = new File(LOG4J_XML_CONFIGURATION_FILE);
			currentThread.setContextClassLoader(Log4jInitializer.class.getClassLoader());
			// When no working-directory config exists, the bundled default is copied there so
			// later runs pick it up.
			if (config.exists() == false) {
				// We create and copy the default file into the working directory
				resourceClassLoader = Log4jInitializer.class.getClassLoader();
				InputStream inp = resourceClassLoader.getResourceAsStream(LOG4J_XML_DEFAULT_FILE);
				OutputStream fop = Files.newOutputStream(Paths.get(LOG4J_XML_CONFIGURATION_FILE));

				// If the copy fails, the configuration element parsed straight from the bundled
				// resource is used instead.
				if (false == copyFiles(fop, inp)) {
					DOMConfigurator.configure(getRessourceConfiguration(resourceClassLoader));
				} else {
					// we configure log4j with the new copied config
					DOMConfigurator.configure(LOG4J_XML_CONFIGURATION_FILE);
				}
			} else {
				// Log4j config exists just use it
				DOMConfigurator.configure(config.getAbsolutePath());
			}

			LogLog.debug("log4j is initialized");
			// The instanceof checks stop a second call from wrapping a redirector inside another
			// redirector.
			if (!(System.out instanceof Log4jSystemOutRedirector)) {
				System.setOut(new Log4jSystemOutRedirector("System.out", Level.INFO));
			}
			if (!(System.err instanceof Log4jSystemOutRedirector)) {
				System.setErr(new Log4jSystemOutRedirector("System.err", Level.ERROR));
			}

			Logger dcm4cheLogger = Logger.getLogger("org.dcm4che3");
			Level dcm4cheLevel = dcm4cheLogger.getLevel();
			// A config with no org.dcm4che3 level is treated as stale, so it is overwritten with
			// the default file; that file takes effect on the next start.
			if (dcm4cheLevel == null) {
				// no dcm4che level configured: the existing config is replaced by the default one
				dcm4cheLogger.setLevel(Level.WARN);
				resourceClassLoader = Log4jInitializer.class.getClassLoader();
				InputStream inp = resourceClassLoader.getResourceAsStream(LOG4J_XML_DEFAULT_FILE);
				OutputStream fop = Files.newOutputStream(Paths.get(LOG4J_XML_CONFIGURATION_FILE));
				copyFiles(fop, inp);
				System.err.println("Replacing old log4j.xml file, by a newer version");
			}

		} catch (IOException e) {
			System.out.println("log4j is not initialized, Skipping log4j.xml taking internal");
			// On an IO failure, resourceClassLoader is null unless the default-copy branch already
			// set it.
			DOMConfigurator.configure(resourceClassLoader.getResource(LOG4J_XML_DEFAULT_FILE));
		} finally {
			currentThread.setContextClassLoader(oldClassLoader);
		}

	}

	/**
	 * 
	 * @param classLoader
	 * @return null, in case of a malformed resource document
	 */
	private static Element getRessourceConfiguration(ClassLoader classLoader) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// Quiet mode silences log4j's internal messages from this point on.
			LogLog.setQuietMode(true);
			Document doc = builder.parse(classLoader.getResourceAsStream(LOG4J_XML_DEFAULT_FILE));
			// Only the first configuration element is returned; null is returned when there is
			// none.
			return (Element) doc.getElementsByTagName("configuration").item(0);
		} catch (Exception e) {
			System.err.println("Could not read default logger configuration");
			return null;
		}
	}

	/**
	 * 
	 * Returns whether the copy of the resource to the output file was successful.
	 * 
	 * @param out
	 *            Output stream
	 * @param inp
	 *            Input Stream
	 * @return true, if successful
	 */
	private static boolean copyFiles(OutputStream out, InputStream inp) {
		try {
			if (inp == null || out == null) {
				return false;
			}
			byte[] buf = new byte[1024];
			int len;
			// The loop stops on -1 (end of stream), and would also stop on a zero-length read.
			while ((len = inp.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			return false;
		} finally {
			SafeClose.close(inp);
			SafeClose.close(out);
		}

		// This is reached only when both streams were non-null and the copy finished without an
		// IOException.
		return true;
	}

}
