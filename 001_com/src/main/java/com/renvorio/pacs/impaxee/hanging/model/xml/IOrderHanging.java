/*
 * Contract for a list of order-hanging screens plus a reverse-display-order flag, with indexed
 * access, a count and clearing.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

public interface IOrderHanging {
	Boolean getIsReverseDisplayOrder();

	void setIsReverseDisplayOrder(Boolean isReverseDisplayOrder);

	void addOrderHangingScreen(OrderHangingScreen orderHangingScreen);

	OrderHangingScreen getOrderHangingScreen(int index);

	int orderHangingScreenCount();

	void clear();
}
