/*
 * Turns a Swing container into a small browser. The constructor gives the parent a two-colour
 * dashed border and a BorderLayout and creates one JFXPanel. Each showUrl call swaps that panel
 * into the parent and asks the JavaFX thread to load the address into a WebView. The WebView is
 * created on the first load and reused for later URLs. DashedBorder draws the border as two
 * interleaved dash strokes.
 */
package com.renvorio.pacs.listtext.lta.web;

import com.renvorio.pacs.listtext.swingx.controls.AbstractComponent;
import com.renvorio.pacs.logging.ALogger;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.swing.BorderFactory;
import javax.swing.border.AbstractBorder;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * Shows websites of a URL by embedding a JavaFX-WebView into Swing.
 * 
 * 
 */
public class EmbeddedWebsitesView {

	private static final ALogger LOG = ALogger.getLogger(EmbeddedWebsitesView.class);

	private static final String HTTP = "http";

	public static final String HTTP_FULL = HTTP + "://";

	protected static final Color ORANGE = new Color(255, 177, 70);

	protected static final Color GRAY_ORANGE = new Color(212, 167, 118);

	protected static final Color DIRTY_ORANGE = new Color(110, 76, 30);

	/** JavaFX-Panel which contains a WebView. */
	protected JFXPanel fxPanel;
	
	/** Displays the websites in a .. well .. web view. */
	private WebView webview = null;

	private final AbstractComponent parent;

	/**
	 * Creates a new websites viewer instance.
	 * 
	 * @param parent container which should show the contents
	 */
	public EmbeddedWebsitesView(AbstractComponent parent) {
		this.parent = parent;

		// init needs parent to be assigned first, and it creates fxPanel, which showUrl depends
		// on.
		init();
	}

	/**
	 * Opens the given URL in the embedded browser window.
	 * 
	 * @param url address to load; "http://" is prepended if it does not start with "http"
	 */
	public void showUrl(String url) {
		if (url != null) {
			if (!StringUtils.startsWithIgnoreCase(url, HTTP)) {
				url = HTTP_FULL + url;
			}

			// The same fxPanel is re-added on every call, so repeated calls replace the parent's
			// content instead of stacking panels.
			parent.removeAll();
			parent.add(fxPanel, BorderLayout.CENTER);

			final String loadUrl = url;

			// Keeps the JavaFX runtime running when no FX window is open, because the view lives
			// in Swing.
			Platform.setImplicitExit(false);

			// WebView creation and loading must happen on the JavaFX thread; load starts fetching
			// asynchronously, so showUrl returns before the page appears.
			Platform.runLater(new Runnable() {
				public void run() {
					if (webview == null) {
						webview = new WebView();
						Scene scene = new Scene(webview);
						fxPanel.setScene(scene);
					}

					LOG.debug("Trying to load URL: " + loadUrl);

					webview.getEngine().load(loadUrl);
				}
			});
		}
	}

	private void init() {
		// The arguments give 15-pixel dashes and a stroke 4 pixels thick, which sets the inset
		// margin that DashedBorder computes.
		parent.setBorder(new DashedBorder(ORANGE, GRAY_ORANGE, 15, 4));
		parent.setLayout(new BorderLayout());

		fxPanel = new JFXPanel();
		fxPanel.setBorder(BorderFactory.createLineBorder(DIRTY_ORANGE, 2));
	}

	/**
	 * Paints a rounded dashed outline where the dashes alternate between two colours, and it
	 * reserves insets sized to the stroke.
	 */
	private static class DashedBorder extends AbstractBorder {

		private int margin;

		private Color color1;

		private Color color2;

		private int length;
		
		private int thickness;

		public DashedBorder(Color front, Color back, int dashLength, int thickness) {
			this.color1 = front;
			this.color2 = back;
			this.length = dashLength;
			this.thickness = thickness;

			// With thickness 4, this gives 8 - 2 = 6. Integer division rounds down, so thickness 5
			// gives 10 - 2 = 8.
			margin = thickness * 2 - (thickness / 2);
		}

		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			// The outline starts one thickness in from the corner and shrinks by margin; with
			// thickness 4, a 100x50 area gives a rectangle at (4,4) sized 94x44.
			RoundRectangle2D.Double rect = new RoundRectangle2D.Double(x + thickness, y + thickness, width - margin, height - margin, 5, 5);
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			// draw orange dashes
			g2.setColor(color1);
			g2.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] { length, length }, 0));
			g2.draw(rect);
			 
			// draw gray_orange dashes
			g2.setColor(color2);
			// The dash phase is shifted by one dash length, so this stroke fills the gaps left by
			// the first one and the two colours alternate every length pixels around the outline.
			g2.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] { length, length }, length));
			g2.draw(rect);
			g2.dispose();
		}

		@Override
		public Insets getBorderInsets(Component c) {
			// The right and bottom insets are smaller by half the thickness; with thickness 4, the
			// insets are 6 on the top and left and 4 on the right and bottom.
			return new Insets(margin, margin, margin-(thickness/2), margin-(thickness/2));
		}

		@Override
		public Insets getBorderInsets(Component c, Insets insets) {
			insets.left = margin;
			insets.top = margin;
			insets.right = margin-(thickness/2);
			insets.bottom = margin-(thickness/2);
			return insets;
		}
	}
}
