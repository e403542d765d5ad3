package com.renvorio.pacs.impaxee.glue.data;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.base.data.TokenData;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Thumbnails (tokens) of the series palette are loaded in the background; when the icon arrives
 * the token tells its listeners, which repaint the label showing it.
 */
class ImpaxEETokenDataTest {

	@Test
	void arrivingIconIsPassedToEveryListenerWithItsToken() {
		ImpaxEETokenData token = new ImpaxEETokenData(null);
		List<TokenData> seen = new ArrayList<>();
		// The same listener registered twice is called twice, once per registration.
		token.addTokenListener(seen::add);
		token.addTokenListener(seen::add);

		token.iconAvailable(null, null, new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB));

		assertSame(token, seen.get(0));
		assertSame(token, seen.get(1));
		// without icon information the token is not final: the real icon may still come
		assertFalse(token.isFinalToken());
	}

	@Test
	void cleanedUpTokenNotifiesNobody() {
		ImpaxEETokenData token = new ImpaxEETokenData(null);
		List<TokenData> seen = new ArrayList<>();
		token.addTokenListener(seen::add);
		token.cleanup();
		// After cleanup even an arriving icon notifies no listener.
		token.iconAvailable(null, null, null);
		assertTrue(seen.isEmpty());
	}
}
