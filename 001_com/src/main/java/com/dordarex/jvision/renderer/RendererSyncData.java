/*
 * Carries a renderer name together with a freshly drawn node ID.
 */
package com.dordarex.jvision.renderer;

public class RendererSyncData
{

	final String nodeName;
	final int nodeID;

	public RendererSyncData(String name)
	{
		nodeName = name;
		nodeID = Renderer.getNewNodeID();
	}
}
