/*
 * Keeps order-hanging screens in insertion order together with a reverse-display flag that starts
 * as FALSE. clone builds a new instance that shares the flag and holds a clone of each screen.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.util.ArrayList;
import java.util.List;

public class OrderHanging extends AbstractIntermediateXMLElement implements IOrderHanging {
	private Boolean isReverseDisplayOrder = Boolean.FALSE;
	private List<OrderHangingScreen> screens = new ArrayList<OrderHangingScreen>();

	public OrderHanging() {
	}
	
	@Override
	public Boolean getIsReverseDisplayOrder() {
		return isReverseDisplayOrder;
	}

	@Override
	public void setIsReverseDisplayOrder(Boolean isReverseDisplayOrder) {
		this.isReverseDisplayOrder = isReverseDisplayOrder;
	}
	
	@Override
	public OrderHanging clone() {
		OrderHanging clone = new OrderHanging();
		clone.isReverseDisplayOrder = isReverseDisplayOrder;
		// Each screen is cloned, so adding to or changing the copy's screens leaves this list
		// untouched.
		for (OrderHangingScreen orderHangingScreen : screens) {
			clone.addOrderHangingScreen(orderHangingScreen.clone());
		}
		return clone;
	}

	@Override
	public void addOrderHangingScreen(OrderHangingScreen orderHangingScreen) {
		// A null argument is dropped silently, so this method never puts null into the list.
		if(orderHangingScreen != null)
			screens.add(orderHangingScreen);
	}

	@Override
	public OrderHangingScreen getOrderHangingScreen(int index) {
		// An out-of-range index returns null instead of throwing: with two screens, index 2 or -1
		// gives null.
		if(0 <= index && index < screens.size())
			return screens.get(index);
		else
			return null;
	}

	@Override
	public int orderHangingScreenCount() {
		return screens.size();
	}

	@Override
	public void clear() {
		screens.clear();
	}

	public void removeOrderHangingScreen(OrderHangingScreen orderHangingScreen) {
		if(orderHangingScreen != null)
			screens.remove(orderHangingScreen);
	}
}
