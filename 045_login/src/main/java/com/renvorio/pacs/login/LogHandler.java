/*
 * Sets up logging at startup. It deletes a leftover wrapper log file and applies the root log
 * level from the "logging" configuration node. It then registers a listener so that later changes
 * to that node apply the level again. Separately, it adjusts rolling file appenders for Citrix
 * sessions and rolls them over when a log file already existed when the class loaded.
 */
package com.renvorio.pacs.login;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CitrixUtils;

import java.io.File;
import java.util.Enumeration;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

class LogHandler {

    /**
     * One shared listener that reapplies the level whenever the "logging" configuration node
     * changes.
     */
    private static LoggingConfigListener configListener = new LoggingConfigListener();
    /**
     * Checked once, when the class is initialized; applyChangesToFileAppenders uses it later.
     */
    private static boolean logExists = logExists();

    private static final String USE_LOG4J_RESOURCE = "log4j.useResource";
    public static final String REDIRECT_STD_OUT_ERR = "log4j.redirectStdOutErr";

    /**
     * Only the value "true", in any case, turns this on; a missing property counts as false.
     */
    private static boolean useLog4jResource = "true".equalsIgnoreCase(System.getProperty(USE_LOG4J_RESOURCE, "false"));
    private static boolean redirectStdOutErr = "true".equalsIgnoreCase(System.getProperty(REDIRECT_STD_OUT_ERR, "false"));

    /**
     * Redirection counts as active only when both system properties are true.
     */
    public static boolean redirectStdOut() {
        return useLog4jResource && redirectStdOutErr;
    }

    private static class LoggingConfigListener implements IConfigurationChangeListener {
        @Override
        public void configurationChanged(String path) {
            configureLog4j(false);
        }
    }

    static void startLogging() {
        File pegasusLog = new File("AgfaPegasusWrapper.log");

        if (pegasusLog.exists()) {
            pegasusLog.delete();
        }

        configureLog4j(true);

        ConfigurationProviderFactory.getConfig().registerConfigurationChangeListener("logging", configListener);
    }

    /**
     * Only RollingFileAppender instances on the root logger are changed; other appender types are
     * left as they are.
     */
    static void applyChangesToFileAppenders() {
        Enumeration<?> en = Logger.getRootLogger().getAllAppenders();
        while (en.hasMoreElements()) {
            Object obj = en.nextElement();
            if (obj instanceof RollingFileAppender) {
                RollingFileAppender fAppender = (RollingFileAppender) obj;

                // In Citrix every session gets its own log file, prefixed with the session name

                if (CitrixUtils.isRunningInCitrixEnviroment()) {
                    // For example, session "S1" with file "app.log" becomes "S1_app.log";
                    // activateOptions reopens the appender on the new path.
                    fAppender.setFile(CitrixUtils.getUniqueSessionName() + "_" + fAppender.getFile());
                    fAppender.activateOptions();
                }

                if (logExists) {
                    // Rolling over moves the existing content to a backup file, so the current run
                    // starts with an empty log file.
                    fAppender.rollOver();
                }
            }
        }
    }

    private static void configureLog4j(boolean firstInit) {
        IConfigurationProvider cp = ConfigurationProviderFactory.getConfig().getNode("logging");

        // Get log level
        String levelS = cp.getString("level");

        // Set log level

        try {
            Logger logger = Logger.getRootLogger();
            // Log4j maps a null or unknown name such as "verbose" to DEBUG, and a known name such
            // as "warn" to WARN.
            Level level = Level.toLevel(levelS);
            Level oldLevel = logger.getLevel();
            // The level is set and announced only when it differs. The announcement uses the new
            // level, so it passes the level check it just set.
            if (!level.equals(oldLevel)) {
                logger.setLevel(level);
                Logger.getLogger("LogConfig").log(level, "Log level set to:" + level.toString());
            }
        } catch (Exception e) {
            ALogger.getLogger("LogConfig").error("Could not update log level");
        }

    }

    /**
     * When output is not redirected, the shared log file name is prefixed with the
     * instanceLogFolder directory if that property is set. The method then reports whether that
     * file exists. When output is redirected, it returns false.
     */
    private static boolean logExists() {
        if (!redirectStdOut()) {
            String logFolder = System.getProperty("instanceLogFolder");
            if (logFolder != null) {
                PopulateLog.LOG_FILE_NAME = logFolder + "/" + PopulateLog.LOG_FILE_NAME;
            }

            File log = new File(PopulateLog.LOG_FILE_NAME);
            return log.exists();
        }

        return false;
    }

}
