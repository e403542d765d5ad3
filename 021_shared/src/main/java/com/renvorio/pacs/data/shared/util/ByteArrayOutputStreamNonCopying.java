package com.renvorio.pacs.data.shared.util;

import com.renvorio.pacs.cache.ByteArrayContainer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Subclass of ByteArrayOutputStream, which prevents data
 * copies by its close method. <br/>
 * Use the method {@link #toByteContainerAndClose()} to get a byte container instead of the copy of
 * the byte array.
 * 
 *
 */
public class ByteArrayOutputStreamNonCopying extends ByteArrayOutputStream {

	public ByteArrayOutputStreamNonCopying(int size) {
		super(size);
	}
	
    @Override
    public synchronized void write(byte[] b, int off, int len) {
    	// buf is null only after toByteContainerAndClose, which marks the stream as closed.
    	if (buf == null) {
    		throw new IllegalStateException("Closed");
    	}
        super.write(b, off, len);
    }

    @Override
    public synchronized void write(int b) {
    	if (buf == null) {
    		throw new IllegalStateException("Closed");
    	}
    	super.write(b);
    }
    
    @Override
    public void write(byte[] b) throws IOException {
    	if (buf == null) {
    		throw new IllegalStateException("Closed");
    	}
    	super.write(b);
    }
    
    @Override
 	public synchronized void  writeTo(OutputStream out) throws IOException {
    	if (buf == null) {
    		throw new IllegalStateException("Closed");
    	}
    	super.writeTo(out);
    }

    /**
     * Returns the current byte container and closes itself.
     */
    public synchronized ByteArrayContainer toByteContainerAndClose(){
    	// Shares the internal buffer without copying. Only the first count bytes are valid; buf
    	// may be longer.
    	ByteArrayContainer bac = new ByteArrayContainer(buf, 0, count);
    	// Drops the reference so later writes cannot change the bytes now owned by the container.
    	buf = null;
    	return bac;
    }
    
    @Override
    public synchronized byte[] toByteArray() {
    	if (buf == null) {
    		throw new IllegalStateException("Closed");
    	}
    	return super.toByteArray();
    }
    
}
