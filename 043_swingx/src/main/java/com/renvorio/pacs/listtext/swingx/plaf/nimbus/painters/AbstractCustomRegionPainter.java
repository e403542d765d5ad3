/*
 * Extends Nimbus's AbstractRegionPainter with colour helpers and with the two pieces that plug
 * custom painters into UIDefaults. CustomPaintContext fixes the canvas geometry and caching mode,
 * and CustomLazyPainter defers building a painter until the look and feel asks for it. A lazy
 * painter holds a painter class, a state code and a context; on request it reflectively calls the
 * class's (int, CustomPaintContext) constructor, and the resulting painter returns that context
 * from getPaintContext. Colour lookups read the current look-and-feel defaults through UIManager
 * on every call.
 */
package com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters;

import com.renvorio.pacs.logging.ALogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.lang.reflect.Constructor;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.AbstractRegionPainter;

public abstract class AbstractCustomRegionPainter extends AbstractRegionPainter {
	private static final ALogger log = ALogger.getLogger(AbstractCustomRegionPainter.class);

	private CustomPaintContext ctx;

	protected AbstractCustomRegionPainter(CustomPaintContext ctx) {
		this.ctx = ctx;
	}

	@Override
	protected PaintContext getPaintContext() {
		return this.ctx;
	}

	/**
	 * Picks the first key that has a colour in the look-and-feel defaults and decodes it with the
	 * offsets at the same index. For example, with keys {"a","b"} where only "b" is defined,
	 * hOffset[1] and the other index-1 values are used. If no key resolves, or keys is empty, the
	 * base Nimbus colour with zero offsets is used.
	 */
	protected final Color decodeColor(String keys[], float hOffset[],
			float sOffset[], float bOffset[], int aOffset[]) {
		for (int i = 0; i < keys.length; i++) {
			if (UIManager.getLookAndFeelDefaults().getColor(keys[i]) != null) {
				return decodeColor(keys[i], hOffset[i], sOffset[i], bOffset[i],
						aOffset[i]);
			}
		}

		return decodeColor("nimbusBase", 0f, 0f, 0f, 0);
	}

	/**
	 * Shifts a colour in HSB space. Each component is offset and then clamped to 0..1, and alpha
	 * is offset and then clamped to 0..255, so alpha 200 with aOffset 100 becomes 255. A null
	 * color throws NullPointerException.
	 */
	public final Color decodeColor(Color color, float hOffset, float sOffset,
			float bOffset, int aOffset) {
		float[] hsb = Color.RGBtoHSB(color.getRed(), color.getGreen(),
				color.getBlue(), null);

		// clamp adjusted components into their valid range
		hsb[0] = clamp(hsb[0] + hOffset);
		hsb[1] = clamp(hsb[1] + sOffset);
		hsb[2] = clamp(hsb[2] + bOffset);

		int a = clamp(color.getAlpha() + aOffset);

		int argb = Color.HSBtoRGB(hsb[0], hsb[1], hsb[2]);

		// HSBtoRGB always sets the top byte to 0xFF, so that byte is cleared before the clamped
		// alpha is merged in; new Color(argb, true) then keeps that alpha instead of forcing the
		// colour opaque.
		argb &= 0x00FFFFFF;

		argb |= (a << 24);

		return new Color(argb, true);
	}

	/**
	 * Returns the first non-null colour in key order, or null when no keys are given or none are
	 * defined.
	 */
	public final Color getColor(String... keys) {
		for (int i = 0; i < keys.length; i++) {
			Color c = getColor(keys[i]);

			if (c != null) {
				return c;
			}
		}

		return null;
	}

	public final Color getColor(String key) {
		return UIManager.getLookAndFeelDefaults().getColor(key);
	}

	private float clamp(float value) {
		if (value < 0f)
			value = 0f;
		else if (value > 1f)
			value = 1f;
		return value;
	}

	private int clamp(int value) {
		if (value < 0)
			value = 0;
		else if (value > 255)
			value = 255;
		return value;
	}

	public static final class CustomLazyPainter implements UIDefaults.LazyValue {
		private int state;
		private CustomPaintContext ctx;
		private Class<? extends AbstractCustomRegionPainter> clazz;

		public CustomLazyPainter(
				Class<? extends AbstractCustomRegionPainter> clazz, int state,
				CustomPaintContext ctx) {
			this.clazz = clazz;
			this.state = state;
			this.ctx = ctx;
		}

		/**
		 * Each call builds a new painter instance, but all of them share this lazy painter's
		 * single context object. Any failure, such as a class without a matching constructor, is
		 * logged and produces a null value instead of an exception.
		 */
		@Override
		public Object createValue(UIDefaults table) {
			try {
				Constructor<? extends AbstractCustomRegionPainter> c = clazz
						.getDeclaredConstructor(int.class,
								CustomPaintContext.class);
				if (c == null) {
					throw new NullPointerException(
							"Failed to find the constructor for the nimbus painter class: "
									+ clazz);
				}

				return c.newInstance(state, ctx);
			} catch (Exception e) {
				log.error(null, e);
			}

			return null;
		}
	}

	public static final class CustomPaintContext extends PaintContext {
		private CustomPaintContext(Insets insets, Dimension canvasSize,
				boolean inverted, CacheMode cacheMode, double maxH, double maxV) {
			super(insets, canvasSize, inverted, cacheMode, maxH, maxV);
		}

		private CustomPaintContext(Insets insets, Dimension canvasSize,
				boolean inverted) {
			// Passes a null cache mode with scale limits of 1.0.
			// AbstractRegionPainter.PaintContext treats a null cache mode as no caching.
			this(insets, canvasSize, inverted, null, 1.0, 1.0);
		}

		public static CustomPaintContext createInstance(Insets insets,
				Dimension canvasSize, boolean inverted) {
			return new CustomPaintContext(insets, canvasSize, inverted);
		}

		public static CustomPaintContext createUncachedInstance(Insets insets,
				Dimension canvasSize, boolean inverted, double maxH, double maxV) {
			return new CustomPaintContext(insets, canvasSize, inverted,
					CacheMode.NO_CACHING, maxH, maxV);
		}

		public static CustomPaintContext createFixedSizeInstance(Insets insets,
				Dimension canvasSize, boolean inverted, double maxH, double maxV) {
			return new CustomPaintContext(insets, canvasSize, inverted,
					CacheMode.FIXED_SIZES, maxH, maxV);
		}

		public static CustomPaintContext createNineSquareScaleInstance(
				Insets insets, Dimension canvasSize, boolean inverted,
				double maxH, double maxV) {
			return new CustomPaintContext(insets, canvasSize, inverted,
					CacheMode.NINE_SQUARE_SCALE, maxH, maxV);
		}
	}
}
