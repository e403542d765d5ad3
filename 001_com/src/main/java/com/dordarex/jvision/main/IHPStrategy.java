package com.dordarex.jvision.main;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Extension strategy that learns where display sets are hung and predicts a display set ID for
 * each slot. T is the strategy's own state, which is created once per hanging run.
 */
public interface IHPStrategy<T>
{
  /** id of the extension point */
  String EXT_PT = "com.renvorio.pacs.impaxee.HPStrategy";

  /**
   * prepare the initial state of HP
   * @param studyContainer study container
   * @param displaySets display sets
   * @param hpName name of the hanging protocol
   * @param totalDuration total duration of learning & predicting, optionally used by strategy
   * @return initial state
   */
  T precalculate(IStudyContainer studyContainer, List<IDisplaySet> displaySets, String hpName, int totalDuration);

  /**
   * get type of strategy
   * @return type of strategy
   */
  String getType();

  /**
   * predict suitable display set for the slot. note: each display set can be used only once
   * @param slot target slot to fill
   * @param input initial state
   * @return id of the suitable display set
   */
  Optional<Integer> predict(int slot, T input);

  /**
   * check if predict can be called for some time
   * @param input initial state
   * @return true if predict can be called for some time
   */
  boolean readyForPrediction(T input);

  /**
   * train the model after the user manually changed HP to change predict - can be called multiple times in one run
   * @param input initial state
   * @param actualState actual hp state: display set id == slot where user hanged it
   * @param totalSlotCount total count of slots
   */
  void train(T input, Map<Integer, Integer> actualState, int totalSlotCount);

  /**
   * check if strategy runs
   * @return boolean
   */
  boolean isTurnedOn();

  /**
   * turn strategy on/off
   * @param turnOn boolean
   */
  void setOn(boolean turnOn);

  /**
   * forget saved model
   */
  void forget(String hpName);
}
