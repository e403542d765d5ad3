package com.sun.medialib.codec.jiio;

/**
 * Class: <code>mediaLibImage</code>
 *
 * Image descriptor handed to and from the codec library: the sample type, the number of
 * channels, the size, the offset of the first sample in the data array, the color format
 * and the data array itself (byte[] for bit and byte images, short[] for short images,
 * int[] for int images). The codecs read and fill it through their native methods.
 */
public class mediaLibImage implements Constants {
    private int depth;
    private int type;
    private int channels;
    private int width;
    private int height;
    private int offset;
    private int format = MLIB_FORMAT_UNKNOWN;
    private Object data;

    /**
     * Creates an image of the given sample type and size with a new data array large enough
     * for all channels of all pixels.
     */
    public mediaLibImage(int type, int channels, int width, int height) {
	// In this constructor, depth always equals the sample type.
	this.depth = type;
	this.type = type;
	this.channels = channels;
	this.width = width;
	this.height = height;
	// The product is int arithmetic. Sizes whose product passes Integer.MAX_VALUE wrap, which
	// gives a wrong or negative array length.
	int samples = width * height * channels;
	switch (type) {
	    case MLIB_BIT:
		// Eight samples are packed per byte, rounded up. For example, a 3x3 single-channel image
		// has 9 samples and needs 2 bytes.
		data = new byte[(samples + 7) / 8];
		break;
	    case MLIB_SHORT:
	    case MLIB_USHORT:
		data = new short[samples];
		break;
	    case MLIB_INT:
		data = new int[samples];
		break;
	    // Every other type code gets one byte per sample.
	    default:
		data = new byte[samples];
		break;
	}
    }

    /**
     * Describes an image over the given data array (which may be null for a descriptor of
     * the size only).
     */
    public mediaLibImage(int depth, int type, int channels, int width, int height,
			 int offset, Object data) {
	this(depth, type, channels, width, height, offset, MLIB_FORMAT_UNKNOWN, data);
    }

    /**
     * Describes an image over the given data array, with its color format.
     */
    public mediaLibImage(int depth, int type, int channels, int width, int height,
			 int offset, int format, Object data) {
	this.depth = depth;
	this.type = type;
	this.channels = channels;
	this.width = width;
	this.height = height;
	this.offset = offset;
	this.format = format;
	// The array is stored as given, so the caller and this descriptor share it.
	this.data = data;
    }

    public int getType() {
	return type;
    }

    public int getChannels() {
	return channels;
    }

    public int getWidth() {
	return width;
    }

    public int getHeight() {
	return height;
    }

    public void setFormat(int format) {
	this.format = format;
    }
}
