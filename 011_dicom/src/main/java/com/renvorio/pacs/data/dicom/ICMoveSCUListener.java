/*
 * Callback reporting a C-MOVE's status with its remaining and failed counts when it finishes.
 */
package com.renvorio.pacs.data.dicom;

public interface ICMoveSCUListener
{

	public void cmoveFinished(int status, Integer remaining, Integer failed);

}
