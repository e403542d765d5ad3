/*
 * Wraps a single child renderer: the three produce hooks inherited from CachingIntermediateNode
 * pull raw pixel arrays from the child through getRaw, with a format code of 0 for int RGB, 1 for
 * bytes and 2 for shorts, and copy them into the destination buffer. Every other method forwards
 * straight to the child. The one shared state is the child field, so cleanUp must come last,
 * because it clears the child that all the forwarding methods use.
 */
package com.dordarex.jvision.renderer;

import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.dordarex.jvision.image.PickingResult;
import com.dordarex.jvision.image.SnapOutputGeometry;
import com.dordarex.jvision.image.TransferFunction;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewSnapshot;
import com.dordarex.jvision.info.IMutableImageState;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisHRSet;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class ResultCacheNode
extends CachingIntermediateNode
{
    /**
     * The only child; addChild and setChild replace it, and the remove methods clear it.
     */
    private Renderer child;
    
    
    public ResultCacheNode(Renderer child)
    {
        this.child = child;
    }
    
    @Override
    protected void produceRGBContent(int[] dest, int width, int height, int iofs, int iline, int size, boolean preview)
    {
    	// The copy runs for dest.length elements, so the child must return an array at least as
    	// long as dest or arraycopy throws.
    	int[] res = (int[])child.getRaw(width, height, iofs, iline, size, 0, preview);
    	System.arraycopy(res, 0, dest, 0, dest.length);
    }
    
    @Override
    protected void produce8Content(byte[] dest, int width, int height, int iofs, int iline, int size, boolean preview)
    {
    	// Format code 1 asks the child for byte data, which is cast to byte[] and copied whole
    	// into dest.
    	byte[] res = (byte[])child.getRaw(width, height, iofs, iline, size, 1, preview);
    	System.arraycopy(res, 0, dest, 0, dest.length);
    }
    
    @Override
    protected void produce16Content(short[] dest, int width, int height, int iofs, int iline, int size, boolean preview)
    {
    	// Format code 2 asks the child for short data, which is copied the same way.
    	short[] res = (short[])child.getRaw(width, height, iofs, iline, size, 2, preview);
    	System.arraycopy(res, 0, dest, 0, dest.length);
    }
      
    /**
     * Each call builds a new one-element list, so it holds a null entry once the child has been
     * removed.
     */
    public List<Renderer> getChildren()
    {
        Vector<Renderer> v = new Vector<Renderer>();
        v.addElement(child);
        return v;
    }
    
    public List<Renderer> getVisibleChildren()
    {
        Vector<Renderer> v = new Vector<Renderer>();
        v.addElement(child);
        return v;
    }
        
    /**
     * This replaces the current child rather than adding a second one.
     */
    public void addChild(Renderer r)
    {
        this.child = r;
    }
    
    /**
     * The index is ignored because there is only one slot.
     */
    public void setChild(Renderer r, int idx)
    {
        this.child = r;
    }
    
    /**
     * The check compares references, so a different renderer leaves the child unchanged.
     */
    public void removeChild(Renderer r)
    {
        if (this.child == r)
            this.child = null;
    }
    
    /**
     * With a single child, removing the subtree is the same as removing the child.
     */
    public void removeSubtree(Renderer r)
    {
        if (this.child == r)
            this.child = null;
    }
    
    public VisHRSet getHRSet(VisHRSet oldset, Vis2 vis2, View v)
    {
        return this.child.getHRSet(oldset, vis2, v);
    }
    
    public IMutableImageState getImageState()
    {
        return this.child.getImageState();
    }
    
    public void updateImageState()
    {
        this.child.updateImageState();
    }
    
    public void addOverlay(Overlay o)
    {
        this.child.addOverlay(o);
    }
    
    public void removeOverlay(Overlay o)
    {
        this.child.removeOverlay(o);
    }
    
    public List<Overlay> getOverlays()
    {
        return this.child.getOverlays();
    }
    
    public void paintOverlays(RGBBufferedImageHolder bih, Collection<Overlay> exclude, boolean select)
    {
        this.child.paintOverlays(bih, exclude, select);
    }
    
    public void getOptimumOutputSize(SnapOutputGeometry sog)
    {
        this.child.getOptimumOutputSize(sog);
    }
    
    public void storeToSnapshot(ViewSnapshot snap, SnapOutputGeometry sog)
    {
        this.child.storeToSnapshot(snap, sog);
    }
    
    public void storeOverlaysToSnapshot(ViewSnapshot snap, SnapOutputGeometry sog)
    {
        this.child.storeOverlaysToSnapshot(snap, sog);
    }
    
    public TransferFunction getTransferFunction()
    {
        return this.child.getTransferFunction();
    }
    
    public PickingResult pick(double x, double y)
    {
        return this.child.pick(x, y);
    }
    
    public void cleanUp()
    {
        this.child.cleanUp();
        // The child is cleared only after its own cleanUp has run.
        this.child = null;
    }
}
