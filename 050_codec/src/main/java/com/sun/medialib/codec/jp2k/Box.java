/*
 * Pairs an integer box type code with its payload bytes; the 8-byte box header is not stored here.
 */
package com.sun.medialib.codec.jp2k;

public class Box {
    public int type;
    public byte[] data;

    public Box() {
    }

    public Box(int type, byte[] data) {
	this.type = type;
	this.data = data;
    }
}
