/*
 * Hangs display sets into the displays of hanging-case screens, either by per-display conditions
 * (applyCondititionalHanging) or by walking the display set list in order (applyOrderHanging).
 * Conditional hanging asks the optional extension strategy for a display set ID per slot when it
 * is ready to predict, and otherwise matches conditions in selectDisplaySet, consuming from a
 * working copy of the case's display sets. Order hanging shares one list iterator across screens
 * and lets each screen's start strategy reposition it. Both paths end in
 * hangDisplaySetIntoHangingCaseDisplay, which applies the only-one-study screen restriction,
 * raises fetch priority and works out the starting scroll position.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.impaxee.data.fetcher.IFetcher;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.descriptors.Descriptor;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.OnlyOneStudyManager;
import com.renvorio.pacs.impaxee.hanging.impl.HangingCaseDisplay;
import com.renvorio.pacs.impaxee.hanging.impl.HangingCaseScreen;
import com.renvorio.pacs.impaxee.hanging.model.DisplayState;
import com.renvorio.pacs.impaxee.hanging.model.HangingProtocolSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.model.RelativeInteger;
import com.renvorio.pacs.impaxee.hanging.model.enums.OrderHangingScreenStartDSStrategy;
import com.renvorio.pacs.impaxee.hanging.model.enums.PrimaryDimension;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHangingScreen;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplaySetCondition;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplaySetConditionRule;
import com.renvorio.pacs.impaxee.hanging.model.xml.OrderHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.OrderHangingScreen;
import com.renvorio.pacs.impaxee.hanging.model.xml.ReferencedDescriptor;
import com.renvorio.pacs.impaxee.hanging.runtime.DisplayLayoutRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.HangingProtocolRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.SinglePatientHangingProtocolRuntime;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.util.expressions.OperatorEnum;
import com.dordarex.util.message.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

public class HPUtils {

  private static ALogger log = ALogger.getLogger(HPUtils.class);
  /**
   * Taken from the DataManager singleton once at class load; used only to raise the fetch priority
   * of a display set before it is hung.
   */
  private static final IFetcher fetcher = DataManager.getInstance().getFetcher();
  /**
   * Resolved once at class initialisation; when an implementation is present, conditional hanging
   * may use its predictions instead of the protocol's conditions.
   */
  private static Optional<IHPStrategy> additionalStrategy =
      HPStrategyExtensionFactory.getInstance().getImplementation();

  /**
   * Slots are numbered from 1 across all processed screens in screen order, so the first display
   * of the second screen continues the count of the first.
   */
  public static void applyCondititionalHanging(HangingProtocolRuntime hangingCase,
      HangingProtocolSnapshotRuntime snapshot, List<HangingCaseScreen> hangingCaseScreens,
      VisScreen2 justOnScreen, int targetStudyLoadOrder) {
    final ConditionalHanging conditionalHanging = snapshot.getConditionalHanging();
    final boolean reuseDS = conditionalHanging.getMultipleHangupPossible();
    final boolean fillEmpty = conditionalHanging.getFillEmptyDisplays();
    // Example: a protocol with 3 screens on a case with 2 screens processes only 2 screens; extra
    // case screens are never touched either.
    final int actualScreenCount = Math.min(conditionalHanging.screenCount(), hangingCaseScreens.size());
    // Working copy, so consuming matches removes entries here and not from the case's own list.
    final List<IDisplaySet> availableDisplaySets = new ArrayList<>(hangingCase.getDisplaySets());

    Object additionalInput = null;
    Map<Integer, IDisplaySet> additionalMap = null;
    boolean additionalPrediction = false;
    Map<Integer, Integer> totalResult = null;
    if (additionalStrategy.isPresent()) {
      // Counts all displays of the processed screens plus one; screens with 4 and 2 displays give
      // 7, which is passed to the strategy as its total.
      int slotCount = 0;
      for (int screen = 0; screen < actualScreenCount; ++screen) {
        HangingCaseScreen hangingCaseScreen = hangingCaseScreens.get(screen);
        slotCount += hangingCaseScreen.size();
      }
      slotCount++;
      // Prediction is only set up for single-patient runtimes; for any other runtime
      // additionalPrediction stays false and the conditions are used.
      if(hangingCase instanceof SinglePatientHangingProtocolRuntime){
        String hp = ((SinglePatientHangingProtocolRuntime) hangingCase).getName()+"_"+snapshot.getName();
        additionalInput = additionalStrategy.get().precalculate(hangingCase.getStudyContainer(), availableDisplaySets, hp, slotCount);
        // Collectors.toMap throws IllegalStateException if two display sets share an ID.
        additionalMap = availableDisplaySets.stream().collect(Collectors.toMap(IDisplaySet::getID, displaySet -> displaySet));
        additionalPrediction = additionalStrategy.get().readyForPrediction(additionalInput);
        // Collects display set ID to slot number for every set hung during a prediction run.
        totalResult = new HashMap<>();
      }
    }
    int slot = 0;
    for (int screen = 0; screen < actualScreenCount; ++screen) {
      HangingCaseScreen hangingCaseScreen = hangingCaseScreens.get(screen);
      Iterator<HangingCaseDisplay> dsIt = hangingCaseScreen.iterator();
      ConditionalHangingScreen conditionalHangingScreen = conditionalHanging.getConditionalHangingScreen(screen);
      // Stops at whichever runs out first: the screen's displays or the screen's display set
      // conditions.
      for (int display = 0; dsIt.hasNext()
          && display < conditionalHangingScreen.runtimeGetDisplaySetConditionCount(); ++display) {
        // Incremented before use, so the first slot is 1.
        slot++;
        Pair<IDisplaySet, HangingCaseDisplay> result = null;
        if (additionalPrediction) {
          Optional<Integer> targetSlot = additionalStrategy.get().predict(slot, additionalInput);
          // The display is taken even when nothing is predicted, keeping the iterator in step with
          // the slot; an empty prediction or an ID missing from additionalMap leaves that display
          // unfilled.
          HangingCaseDisplay hcd = dsIt.next();
          if (targetSlot.isPresent()) {
            result = Pair.of(additionalMap.get(targetSlot.get()), hcd);
          }
        } else {
          // selectDisplaySet advances dsIt exactly once per call, just like the prediction branch.
          result = selectDisplaySet(display, hangingCase, conditionalHangingScreen, dsIt, availableDisplaySets,
              justOnScreen, reuseDS, fillEmpty, targetStudyLoadOrder);
        }
        // A null result or a null display set leaves the display as it was and does not mark
        // anything loaded.
        if (result != null && result.getLeft() != null) {
          hangDisplaySetIntoHangingCaseDisplay(result.getLeft(), result.getRight());
          hangingCase.markDisplaySetAsLoaded(result.getLeft());
          if (totalResult != null) {
            totalResult.put(result.getLeft().getID(), slot);
          }
        }
      }
    }
    // Shown whenever prediction mode was used, even if no slot got a display set.
    if (additionalPrediction) {
      Message.showMessagePopup("HP predicted", 10);
    }
  }

  /**
   * Tries, in order: the base display set already recorded on the condition if still available; a
   * match against the whole case when reuse is allowed, or a consumed match otherwise; with
   * fillEmpty and a condition-less entry, the first unused available set; and finally the key
   * image display set of the display's key image overview study.
   */
  private static Pair<IDisplaySet, HangingCaseDisplay> selectDisplaySet(int display,
      HangingProtocolRuntime hangingCase,
      ConditionalHangingScreen conditionalHangingScreen,
      Iterator<HangingCaseDisplay> dsIt,
      List<IDisplaySet> availableDisplaySets,
      VisScreen2 justOnScreen,
      boolean reuseDS,
      boolean fillEmpty,
      int targetStudyLoadOrder) {
    IDisplaySet displaySet = null;
    DisplaySetCondition displaySetCondition = conditionalHangingScreen.getDisplaySetCondition(display);
    // With a target screen, the condition is replaced by a clone whose study load order is
    // rewritten, so the protocol's own condition keeps its value.
    if (justOnScreen != null && displaySetCondition != null) {
      displaySetCondition = modifyStudyLoadOrder(displaySetCondition, targetStudyLoadOrder);
    }
    if (displaySetCondition != null) {
      // The base display set is reused only while it is still in the available list, and is then
      // removed so later displays cannot take it.
      if (displaySetCondition.baseDisplaySet() != null && availableDisplaySets.contains(
          displaySetCondition.baseDisplaySet())) {
        // maybe we should consume anyway the displayset???
        displaySet = displaySetCondition.baseDisplaySet();
        availableDisplaySets.remove(displaySet);
      } else {
        if (reuseDS) {
          // Reuse mode leaves availableDisplaySets untouched, so one display set may hang in
          // several displays.
          displaySet = HangingUtil.getFirstMatchingDisplaySet(hangingCase, displaySetCondition);
        } else {
          displaySet = HangingUtil.consumeFirstMatchingDisplaySet(
              availableDisplaySets, hangingCase, displaySetCondition);
          if (fillEmpty && displaySet == null && displaySetCondition.hasNoConditions()) {
            for (IDisplaySet ds : availableDisplaySets) {
              if (!hangingCase.isDisplaySetAlreadyUsed(ds)) {
                displaySet = ds;
                // The break must follow the removal; continuing the for-each after changing the
                // list would throw ConcurrentModificationException.
                availableDisplaySets.remove(ds);
                break;
              }
            }
          }
        }
        // Stores the choice, null included, as the condition's base display set for later calls
        // with the same condition.
        displaySetCondition.runtimeSetBaseDisplaySet(displaySet);
      }
    }
    HangingCaseDisplay hcd = dsIt.next();
    DisplayLayoutRuntime layoutRuntime = hcd.getLayoutRuntime();
    if (displaySet == null &&
        layoutRuntime != null) {
      // Index 0 means the base study and n > 0 means relevant prior n - 1, so 2 loads the second
      // prior; null or negative skips the fallback.
      Integer keyImageOverviewStudyIndex = layoutRuntime.getDisplayState().getKeyImageOverviewStudyIndex();
      if (keyImageOverviewStudyIndex != null && keyImageOverviewStudyIndex >= 0) {
        IStudyContainer sc = hangingCase.getStudyContainer();
        IStudyDataGroup study = null;
        if (keyImageOverviewStudyIndex == 0) {
          study = sc.getBaseStudy();
        } else {
          study = sc.loadRelevantPrior(keyImageOverviewStudyIndex - 1);
        }
        if (study != null) {
          displaySet = hangingCase.getSplitAndSortRuntime().getKeyImageDisplaySet(study);
        }
      }
    }
    return Pair.of(displaySet, hcd);
  }

  /**
   * For every rule, each referenced descriptor with an EQUAL condition on the study load order tag
   * is swapped for a cloned descriptor whose condition value is the target as a string, e.g. 3
   * becomes "3".
   */
  private static DisplaySetCondition modifyStudyLoadOrder(DisplaySetCondition displaySetCondition,
      int targetStudyLoadOrder) {
    DisplaySetCondition newDSCondition = displaySetCondition.clone();
    for (DisplaySetConditionRule rule : newDSCondition.rules()) {
      for (ReferencedDescriptor el : rule.referencedDescriptors()) {
        for (Condition c : el.referencedDescriptor().conditions()) {
          if (c.getTag().intValue() == PrivateTagDictionary.studyLoadOrderTag
              && c.getOperator() == OperatorEnum.EQUAL) {
            rule.removeReferencedDescriptor(el);
            Descriptor newDescriptor = el.referencedDescriptor().clone();
            newDescriptor.removeCondition(c);
            Condition newCondition = c.clone();
            newCondition.setValue(Integer.toString(targetStudyLoadOrder));
            newDescriptor.addCondition(newCondition);
            rule.addReferencedDescriptor(new ReferencedDescriptor(newDescriptor));
            // Only the first matching condition of a descriptor is replaced; the loop over the old
            // descriptor's conditions is left here.
            break;
          }
        }
      }
      // Called for every rule, changed or not, after its descriptor list is final.
      rule.rebuildConditions();
    }
    return newDSCondition;
  }

  /**
   * Display sets are hung in list order, and one iterator carries over between screens, so a
   * screen without repositioning continues where the previous one stopped.
   */
  public static void applyOrderHanging(HangingProtocolRuntime hangingCase,
      HangingProtocolSnapshotRuntime snapshot, List<HangingCaseScreen> hangingCaseScreens,
      String targetGroupIdentifier) {
    OrderHanging orderHanging = snapshot.getOrderHanging();
    if (orderHanging.getIsReverseDisplayOrder()) {
      // Reverses the caller's list in place, so the caller sees the new screen order afterwards.
      Collections.reverse(hangingCaseScreens);
    }
    ListIterator<IDisplaySet> displaySetIt = hangingCase.getDisplaySets().listIterator();
    for (int i = 0; i < hangingCaseScreens.size(); ++i) {
      HangingCaseScreen hangingCaseScreen = hangingCaseScreens.get(i);
      OrderHangingScreen orderHangingScreen = orderHanging.getOrderHangingScreen(i);
      Iterator<HangingCaseDisplay> dsIt = hangingCaseScreen.iterator();
      // a screen limited to one study starts at that study even without an order hanging screen
      if (orderHangingScreen != null || targetGroupIdentifier != null) {
        displaySetIt = getIteratorForOrderHangingStrategy(displaySetIt,
            orderHangingScreen == null ? null : orderHangingScreen.getOrderHangingScreenStartDSStrategy(),
            hangingCase.getDisplaySets(), hangingCase.getStudyContainer(),
            targetGroupIdentifier);
      }
      // A null iterator, such as from a missing prior or study group, leaves this screen empty,
      // and later screens that do not reposition stay empty too.
      if (displaySetIt != null) {
        IStudyDataGroup lastGroup = null;
        while (dsIt.hasNext() && displaySetIt.hasNext()) {
          IDisplaySet ds = displaySetIt.next();
          // A study change ends the screen only when a start strategy other than
          // CURRENT_DISPLAY_SET is set; with BASE_STUDY, the screen holds only base study sets and
          // its remaining displays stay empty.
          if (!Objects.equals(ds.getStudyGroup(), lastGroup) && lastGroup != null) {
            if (orderHangingScreen != null
                && orderHangingScreen.getOrderHangingScreenStartDSStrategy() != null
                && orderHangingScreen.getOrderHangingScreenStartDSStrategy()
                !=  OrderHangingScreenStartDSStrategy.CURRENT_DISPLAY_SET) {
              if (log.isDebugEnabled()) {
                log.debug("Stopping hanging of screen " + i + " due to study end reached.");
              }
              break;
            }
          }
          HangingCaseDisplay hcd = dsIt.next();
          hangDisplaySetIntoHangingCaseDisplay(ds, hcd);
          lastGroup = ds.getStudyGroup();
        }
      }
    }
  }

  /**
   * A target group identifier overrides any strategy with BASE_STUDY on that group; a null
   * strategy means CURRENT_DISPLAY_SET. Returns null when the group or the requested prior does
   * not exist.
   */
  private static ListIterator<IDisplaySet> getIteratorForOrderHangingStrategy(ListIterator<IDisplaySet> oldIt,
      OrderHangingScreenStartDSStrategy strategy, List<IDisplaySet> iterable,
      IStudyContainer studyContainer, String targetGroupIdentifier) {
    ListIterator<IDisplaySet> dsIt = null;

    String baseStudyGroupIdentifier = studyContainer.getBaseStudy().getIdentifier();
    if (strategy == null) {
      strategy = OrderHangingScreenStartDSStrategy.CURRENT_DISPLAY_SET;
    }
    if (targetGroupIdentifier != null) {
      strategy = OrderHangingScreenStartDSStrategy.BASE_STUDY;
      baseStudyGroupIdentifier = targetGroupIdentifier;
    }

    switch (strategy) {
      case CURRENT_DISPLAY_SET:
        // continue with the iterator given to the method
        dsIt = oldIt;
        break;
      case CURRENT_STUDY:
        // if we already have a study aware iterator, we can continue with it at the next study
        if (oldIt instanceof StudyAwareIterator) {
          StudyAwareIterator it = (StudyAwareIterator)oldIt;
          if (!it.hasNext()) {
            it.nextStudy();
          }
          dsIt = it;
        } else {
          dsIt = new StudyAwareIterator(iterable);
        }
        break;
      case BASE_STUDY:
        IStudyDataGroup group =
            studyContainer.getPatientRepresentation().findStudyGroupByIdentifier(
                baseStudyGroupIdentifier);
        if (group == null) {
          log.warn("Base study group not found: {}", baseStudyGroupIdentifier);
          break;
        }
        dsIt = gotToFirstDisplaySetOfStudy(iterable.listIterator(), group);
        break;
      case FIRST_PRIOR:
      case SECOND_PRIOR:
      case THIRD_PRIOR:
      case FOURTH_PRIOR:
      case FIFTH_PRIOR:
        final int priorCount = studyContainer.getRelevantPriorCount();
        // Ordinal difference gives the prior index: SECOND_PRIOR yields 1 provided it is declared
        // directly after FIRST_PRIOR.
        int whichPrior = strategy.ordinal() - OrderHangingScreenStartDSStrategy.FIRST_PRIOR.ordinal();
        // Example: THIRD_PRIOR with 2 relevant priors gives index 2, which is not below 2, so null
        // is returned.
        if (priorCount > whichPrior) {
          dsIt = gotToFirstDisplaySetOfStudy(iterable.listIterator(), studyContainer.loadRelevantPrior(whichPrior));
        }
        break;
      case OLDEST_PRIOR:
        final int priorCount2 = studyContainer.getRelevantPriorCount();
        // The last relevant prior index is the oldest one.
        if (priorCount2 > 0) {
          dsIt = gotToFirstDisplaySetOfStudy(iterable.listIterator(), studyContainer.loadRelevantPrior(priorCount2 - 1));
        }
        break;
    }
    return dsIt;
  }

  /**
   * Steps past the first display set of the group and back one, so the next call to next() returns
   * it; if no set belongs to the group, the iterator is returned exhausted.
   */
  private static ListIterator<IDisplaySet> gotToFirstDisplaySetOfStudy(
      ListIterator<IDisplaySet> dsIt, IStudyDataGroup group) {
    while (dsIt.hasNext()) {
      if (group.containsStudyWithStudyInstanceUID(dsIt.next().getStudyUID())) {
        dsIt.previous();
        break;
      }
    }
    return dsIt;
  }

  /**
   * On a layout with only-one-study enabled, the first set hung on the screen locks that screen to
   * its study group, and sets from other groups are then skipped without hanging.
   */
  static void hangDisplaySetIntoHangingCaseDisplay(IDisplaySet displaySet, HangingCaseDisplay hcd) {
    VisScreen2 screen = hcd.getDisplay().getScreen();
    DisplayLayoutRuntime layoutRT = hcd.getLayoutRuntime();
    if (layoutRT != null) {
      boolean shallActivateOnlyOneStudy = layoutRT.getScreenLayoutRuntime().getOnlyOneStudyEnabled();
      if (shallActivateOnlyOneStudy && !OnlyOneStudyManager.get().isActivatedOnScreen(screen)) {
        OnlyOneStudyManager.get().activateOnScreen(screen, displaySet.getStudyGroup());
      }
    }
    if (OnlyOneStudyManager.get().isAllowedOnScreen(screen, displaySet.getStudyGroup())) {
      if (displaySet.isNotEmpty()) {
        fetcher.changeToHigherPriorityIfExists(displaySet.getOneObject(), (byte) 0);
      }
      DisplayState ds = null;
      if (hcd.getLayoutRuntime() != null) {
        ds = hcd.getLayoutRuntime().getDisplayState();
      }
      Integer scrollPos = null;
      RelativeInteger navigationPosition4D = null;
      PrimaryDimension primaryDimension4D = null;
      if (ds != null) {
        if (displaySet.is4D()) {
          navigationPosition4D = ds.relativeNagivationPosition4D();
          primaryDimension4D = ds.getPrimaryDimension4D();
        }
        // Key image jumping is enabled by either the display state or the main frame setting; when
        // no marked image is found the relative scroll position is used instead.
        if (Boolean.TRUE.equals(ds.getJumpToFirstKeyImage()) ||
            JVision2.getMainFrame().isJumpToFirstKeyImageEnabled()) {
          scrollPos = KeyImageManager.getFirstMarked(displaySet, navigationPosition4D, primaryDimension4D);
        }
        if ( scrollPos == null ) {
          // The stored position is scaled by the display set's frame count and truncated to a
          // frame index.
          scrollPos = (int)(ds.getScrollPosition() * displaySet.getRunFrameCount());
        }
      }
      // Without a display state, the scroll position and 4D values are all passed as null.
      hcd.hangup(displaySet, scrollPos, navigationPosition4D, primaryDimension4D, false);
    }
  }
}
