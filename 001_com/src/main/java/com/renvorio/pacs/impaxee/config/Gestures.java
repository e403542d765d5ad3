/*
 * Six mouse gestures, each given a key code from its position and an action looked up in
 * configuration under the Gestures key plus the constant's name.
 */
package com.renvorio.pacs.impaxee.config;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;

import org.apache.commons.lang3.StringUtils;

public enum Gestures {

  RIGHT_UP,
  RIGHT_DOWN,
  LEFT_UP,
  LEFT_DOWN,
  LEFT,
  RIGHT;
 
  private PAction action = null;
  
  // gesture key codes start at 260
  public int getKeyCode(){
    // Codes follow declaration order: RIGHT_UP is 260 and RIGHT is 265, so reordering the
    // constants changes their codes.
    return 260 + ordinal();
  }

  public PAction getAction(){
    // Caches the action from the default provider; a null result is not cached, so the lookup
    // repeats.
    if (action == null){
      action = getAction(Config.configurationProvider);
    }
    return action ;
  }

  public PAction getAction(IConfigurationProvider config){
    String actionID = config.getString(Config.impaxee.jvision.Gestures.getKey() + "." + name());
    if (StringUtils.isEmpty(actionID)) {
      return null;
    }

	return PActionRegistry.getAction(actionID);
  }

}
