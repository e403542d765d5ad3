/*
 * Service tool that initializes the look and feel by running LookAndFeelManager's initLookAndFeel
 * through EventUtil.invokeSynchronous when started.
 */
package com.renvorio.pacs.listtext.swingx.plaf.agfa;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.listtext.swingx.plaf.LookAndFeelManager;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.serviceTools.IServiceTool;

/**
 * service tool for looking-and-feel.
 */
public class LookAndFeelSetter implements IServiceTool {

  @Override
  public void start() {
    EventUtil.invokeSynchronous(new Runnable() {
      @Override
      public void run() {
        // Any exception from initialization is logged and swallowed here, so start() returns
        // normally even when the look and feel could not be set.
        try {
          LookAndFeelManager.getInstance().initLookAndFeel();
        } catch (Exception e) {
          ALogger.getLogger(LookAndFeelSetter.class).error("Could not set L&F", e);
        }
      }
    });
  }

  @Override
  public int getPriority() {
    return 1000;
  }

}
