/*
 * Behaves exactly like LytMainFilm under a separate type.
 */
package com.dordarex.jvision.vis.layout;

public class LytMainStripe extends LytMainFilm {
}
