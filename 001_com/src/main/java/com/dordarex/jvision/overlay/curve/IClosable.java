package com.dordarex.jvision.overlay.curve;

/**
 * Open or closed state of a curve.
 */
public interface IClosable {
    /**
     * @return {@code true} if and only if this instance is a closed curve,
     *  {@code false} otherwise
     */
    boolean isClosed();

    /**
     * Sets this instance to represent a closed curve if and only if the given
     * {@code closed} parameter equals {@code true}, sets this instance to an
     * open curve otherwise
     *
     * @param closed curve definition (closed or open)
     */
    void setClosed(boolean closed);
}
