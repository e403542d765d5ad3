/*
 * Brings a default hanging protocol into a fixed shape for its type. The constructor that takes a
 * type sets it and then calls checkAndCorrectHP right away. That call clears the inherited
 * hangingApplicability and rewrites the inherited hangingDefinition. A user-defined protocol ends
 * with one snapshot named "1" whose conditional or order hanging is padded with empty screens up
 * to the layout's screen count. A blank protocol loses its definition. An order hanging without
 * layout keeps one snapshot with no layout, no conditional hanging and an emptied order hanging in
 * forward order.
 */
package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.impaxee.hanging.model.enums.DefaultHangingProtocolType;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHangingScreen;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingDefinition;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.hanging.model.xml.Layout;
import com.renvorio.pacs.impaxee.hanging.model.xml.OrderHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.OrderHangingScreen;
import com.renvorio.pacs.impaxee.hanging.model.xml.Snapshot;

public class DefaultHangingProtocol extends HangingProtocol {

  /**
   * Selects which branch checkAndCorrectHP takes; it stays null after the no-argument constructor.
   */
  private DefaultHangingProtocolType type;

  /**
   * Creates a new DefaultHangingProtocol
   * 
   */
  public DefaultHangingProtocol() {
    super();
  }

  /**
   * Creates a new DefaultHangingProtocol with the given type
   * 
   * @param type
   *          type of the new DefaultHangingProtocol
   * @see #setType(DefaultHangingProtocolType)
   */
  public DefaultHangingProtocol(DefaultHangingProtocolType type) {
    super();
    setType(type);
    // Normalizing here means an object built with a type already has the shape that type requires;
    // the no-argument constructor skips this step and leaves type null.
    checkAndCorrectHP();
  }

  /**
   * sets the type of the default hanging protocol.
   * 
   * @param type
   *          the type to set
   */
  public final void setType(DefaultHangingProtocolType type) {
    this.type = type;
  }

  /**
   * @return the type
   */
  public DefaultHangingProtocolType getType() {
    return type;
  }

  /**
   * Call only after a type is set, because switching on a null enum throws NullPointerException.
   * Types other than USER_DEFINED, BLANK and ORDERHANGING_WITHOUT_LAYOUT reach default and change
   * nothing except clearing the applicability.
   */
  public final void checkAndCorrectHP() {
    hangingApplicability = null; // no applicability check for default hanging protocols
    switch (type) {
      case USER_DEFINED: {
        if (hangingDefinition == null) {
          hangingDefinition = new HangingDefinition();
        }
        Snapshot snapshot = hangingDefinition.getSnapshot(0);
        if (snapshot == null) {
          snapshot = HangingUtil.createSnapshot("1"); // create new snapshot
        }
        // Clearing and then re-adding keeps only the first snapshot, or the newly created one, so
        // any further snapshots are dropped.
        hangingDefinition.clearSnapshots();
        hangingDefinition.addSnapshot(snapshot);
        snapshot.setName("1");
        if (snapshot.getLayout() == null) {
          snapshot.setLayout(new Layout());
        }
        Layout fl = snapshot.getLayout();
        if (fl == null) {
          fl = new Layout();
          snapshot.setLayout(fl);
        }
        ConditionalHanging mhdshs = snapshot.getConditionalHanging();
        OrderHanging ohs = snapshot.getOrderHanging();
        // A conditional hanging takes precedence: when both hangings exist, the order hanging is
        // removed and only the conditional one is adjusted.
        if (mhdshs != null) {// Make sure that the there are no OrderHangingScreens
          snapshot.setOrderHanging(null);
          int flScreenCount = fl.screenLayoutCount();
          int mhdshsScreenCount = mhdshs.screenCount();
          // check screenlayout against conditional hanging screen
          for (int i = mhdshsScreenCount; i < flScreenCount; i++) {
            // Pads with empty screens, e.g. a layout with 4 screens and a conditional hanging with
            // 2 screens gains 2 more.
            mhdshs.addConditionalHangingScreen(new ConditionalHangingScreen());
          }
          for (int i = flScreenCount; i < mhdshsScreenCount; i++) {
            mhdshs.addConditionalHangingScreen(null);
          }
          return;
        }
        if (ohs != null) {
          int flScreenCount = fl.screenLayoutCount();
          int ohsScreenCount = ohs.orderHangingScreenCount();
          // check screenlayout against orderhanging screen
          for (int i = ohsScreenCount; i < flScreenCount; i++) {
            // Same padding for order hanging, e.g. 3 layout screens and 1 order screen gives 2 new
            // empty order screens.
            ohs.addOrderHangingScreen(new OrderHangingScreen());
          }
          for (int i = flScreenCount; i < ohsScreenCount; i++) {
            ohs.addOrderHangingScreen(null);
          }
          return;
        }
        // none of the two is set, make Conditional Hanging
        mhdshs = new ConditionalHanging();
        // With neither hanging present, a new conditional hanging gets one empty screen per layout
        // screen, so a layout reporting no screens gives none.
        snapshot.setConditionalHanging(mhdshs);
        for (int i = 0; i < fl.screenLayoutCount(); i++) {
          mhdshs.addConditionalHangingScreen(new ConditionalHangingScreen());
        }
        break;
      }
      case BLANK:
        // A blank protocol has no definition at all, so any existing snapshots are discarded.
        hangingDefinition = null;
        break;

      case ORDERHANGING_WITHOUT_LAYOUT: {
        if (hangingDefinition == null) {
          hangingDefinition = new HangingDefinition();
        }
        Snapshot snapshot = hangingDefinition.getSnapshot(0);
        if (snapshot == null) {
          snapshot = new Snapshot();
          hangingDefinition.addSnapshot(snapshot);
        }
        hangingDefinition.clearSnapshots();
        hangingDefinition.addSnapshot(snapshot);
        // Layout and conditional hanging are removed, so only the order hanging determines the
        // result.
        snapshot.setLayout(null);
        snapshot.setName("1");
        snapshot.setConditionalHanging(null);
        OrderHanging ohs = snapshot.getOrderHanging();
        if (ohs == null) {
          ohs = new OrderHanging();
          snapshot.setOrderHanging(ohs);
        }
        // Existing order hanging content is cleared and the order reset to forward, so only the
        // empty structure survives.
        ohs.clear();
        ohs.setIsReverseDisplayOrder(false);
        break;
      }
      default:
        break;
    }
  }
}
