/*
 * Presentation handle whose width and height can be set separately through setHandleSize; both
 * start at HANDLE_SIZE and are returned by the overridden size getters.
 */
package com.dordarex.jvision.overlay;

public class ScalablePresentationHandle extends PresentationHandle {
	private int handleSizeX = HANDLE_SIZE;
	private int handleSizeY = HANDLE_SIZE;

	public ScalablePresentationHandle(int x, int y) {
		super(x, y);
	}

	@Override
	public void setHandleSize(int x, int y) {
		this.handleSizeX = x;
		this.handleSizeY = y;
	}

	@Override
	protected int getHandleSizeX() {
		return this.handleSizeX;
	}

	@Override
	protected int getHandleSizeY() {
		return this.handleSizeY;
	}
}
