/*
 * Pairs a queued icon with the source it loads from; process runs the load, and toString names the
 * source in error logs.
 */
package com.renvorio.pacs.listtext.swingx.icon;

/**
 * Simple DTO to store icon loading request data.
 */
class PIconRequest {

	private final PIcon icon;
	private final PIconSource source;

	PIconRequest(PIcon icon, PIconSource source) {
		this.icon = icon;
		this.source = source;
	}

	PIcon getIcon() {
		return icon;
	}

	void process() {
		icon.
		load(source);
	}

	@Override
	public String toString() {
		return source.getIconName();
	}

}
