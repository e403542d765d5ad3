/*
 * Builds test objects as dynamic proxies that implement both the object info and the renderer
 * interface. Rendering fills the whole area of the render context with one color. The UID getters
 * return the given string, and equality is by proxy identity.
 */
package com.renvorio.pacs.listtext.print.renderer;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.dicomobject.presentation.rendering.PresentationRenderContext;
import com.renvorio.pacs.listtext.dicomobject.renderer.IDicomObjectRenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.lang.reflect.Proxy;

/**
 * Objects for print tests: an object info that renders itself by filling its image box with one
 * color, as composite objects do that are their own renderer.
 */
public final class TestObjects {

	private TestObjects() {
	}

	public static IObjectInfo filledObject(final String sopInstanceUID, final Color color) {
		return (IObjectInfo) Proxy.newProxyInstance(TestObjects.class.getClassLoader(),
				new Class<?>[] { IObjectInfo.class, IDicomObjectRenderer.class }, (proxy, method, args) -> {
					switch (method.getName()) {
						// The first argument is the render context; its graphics are filled over
						// its full width and height.
						case "renderTo":
							PresentationRenderContext prc = (PresentationRenderContext) args[0];
							Graphics2D g = prc.getGraphics();
							g.setColor(color);
							g.fillRect(0, 0, prc.getWidth(), prc.getHeight());
							return null;
						// All three identifying getters return the same string.
						case "getSOPInstanceUID":
						case "getUID":
						case "getKey":
							return sopInstanceUID;
						case "getSOPClassUID":
							return "1.2.840.10008.5.1.4.1.1.104.1";
						// Identity hashing and equality make two objects with the same UID
						// distinct.
						case "hashCode":
							return System.identityHashCode(proxy);
						case "equals":
							return proxy == args[0];
						case "toString":
							return "object " + sopInstanceUID;
						// A null result for a primitive return type would throw on unboxing, so
						// boolean methods answer false and numeric ones 0; every other type gets
						// null.
						default:
							Class<?> r = method.getReturnType();
							if (r == boolean.class)
								return false;
							if (r == int.class || r == long.class || r == double.class || r == float.class || r == short.class || r == byte.class)
								return 0;
							return null;
					}
				});
	}
}
