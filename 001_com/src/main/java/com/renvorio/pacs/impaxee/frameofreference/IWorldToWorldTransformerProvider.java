/*
 * Supplies an IWorldToWorldTransformer to code that converts points between frames.
 */
package com.renvorio.pacs.impaxee.frameofreference;

public interface IWorldToWorldTransformerProvider {
	
	IWorldToWorldTransformer getWorldToWorldTransformer();

}
