/*
 * Holds the start strategy of one order-hanging screen; clone gives a new instance carrying the
 * same strategy reference.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.renvorio.pacs.impaxee.hanging.model.enums.OrderHangingScreenStartDSStrategy;
import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

public class OrderHangingScreen extends AbstractIntermediateXMLElement{
	/**
	 * Starts as null and nothing here sets a default, so callers of the getter must handle null.
	 */
	private OrderHangingScreenStartDSStrategy orderHangingScreenStartDSStrategy;

	public OrderHangingScreenStartDSStrategy getOrderHangingScreenStartDSStrategy() {
		return orderHangingScreenStartDSStrategy;
	}

	public void setOrderHangingScreenStartDSStrategy(OrderHangingScreenStartDSStrategy strategy) {
		this.orderHangingScreenStartDSStrategy = strategy;
	}
	
	@Override
	public OrderHangingScreen clone() {
		OrderHangingScreen clone = new OrderHangingScreen();
		clone.orderHangingScreenStartDSStrategy = orderHangingScreenStartDSStrategy;
		return clone;
	}
}
