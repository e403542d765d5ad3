/*
 * Holds a private copy of a width×height pixel buffer and applies overlays to it, then hands the
 * result out as a pixel data frame. setDataBuffer copies the pixels and derives matching pixel
 * metadata, which the later steps need. applyOverlays picks a path by overlay mode: burnOverlays
 * paints overlays into the pixels, while burnIntoBitplane paints each layer into a one-bit plane
 * held in a cache and keeps its BitmapOverlay by label. toPixelDataFrame runs finishConstruction
 * once, which moves those planes into the list that getOverlayData returns.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;
import com.renvorio.pacs.data.shared.pixel.PixelDataFrameUtilities;
import com.renvorio.pacs.data.shared.util.OverlayUtils;
import com.renvorio.pacs.impaxee.cache.ByteGrayscaleBufferedImageHolder;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.module.image.ImagePixel;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.StringOverlayData;
import com.dordarex.jvision.overlay.BitmapOverlay;
import com.dordarex.jvision.overlay.OrientationMapping;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.OverlayBitmap;
import com.dordarex.jvision.overlay.RulerMapping;
import com.dordarex.jvision.overlay.demographics.Mapping;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the image data and overlays that are to be displayed/printed in a view.
 */
public class ViewSnapshot {
  /** Desired overlay mode */
  private View.OverlayMode overlayMode;
  
  /** Destination width */
  private final int width;
  
  /** Destination height */
  private final int height;
  
  private boolean forceRGB=false;
  
  /** Byte, Short or integer array, depending on image data */
  private Object dataBuffer;
  /**
   * Filled only by finishConstruction, so it stays empty until toPixelDataFrame has run with a
   * non-null buffer.
   */
  private List<BitmapOverlay> overlayData=new ArrayList<BitmapOverlay>(2);
  
  /**
   * Passed to creationDone for each plane when construction is finished, so it must be set before
   * toPixelDataFrame to take effect.
   */
  private boolean shrinkOverlayData=true;
  
  /**
   * Stroke width is fontSize/8 in integer division, so the default 10 gives a 1-pixel stroke.
   */
  private int fontSize=10;
  
  
  
  /**
   * Pending bit planes keyed by plane label; a later plane under the same key replaces the earlier
   * one.
   */
  private Hashtable<String,BitmapOverlay> bitmapOverlays=new Hashtable<String,BitmapOverlay>();
  
  
  /**
   * Set by the first finishConstruction call; planes stored after that are never moved into
   * overlayData.
   */
  private boolean closeUpWorkDone=false;
  
  /**
   * Derived from the buffer's array type in setDataBuffer; the short[] burn path reads its bits
   * stored.
   */
  private ImagePixel imagePixel;
  
  public ViewSnapshot (View.OverlayMode om, int width, int height, final boolean forceRGB) {
    this.overlayMode=om;
    this.width=width;
    this.height=height;
    this.forceRGB=forceRGB;
  }
  
  public boolean forceRGB() {
    return forceRGB;
  }
  
  public void setForceRGB(boolean f) {
    forceRGB=f;
  }
  
  /**
   * Uses the whole destination frame as the area of interest.
   */
  public void applyOverlays (final List<Overlay> v) {
    applyOverlays(v, 0,0,width,height);
  }
  
  
  public View.OverlayMode getOverlayMode() {
    return overlayMode;
  }
  
  public void setOverlayMode(View.OverlayMode om) {
    overlayMode=om;
  }
  
  /**
   * Applies the overlays according to the overlay mode: either burns them into the image buffer
   * or renders them into bitmap overlay planes grouped by layer.
   * @param v List of Overlay objects
   * @param xImgOffs AOI x offset
   * @param yImgOffs AOI y offset
   * @param xImgSize AOI x size
   * @param yImgSize AOI y size
   */
  public void applyOverlays (final List<Overlay> v, int xImgOffs, int yImgOffs, int xImgSize, int yImgSize) {
    if (overlayMode==View.OverlayMode.PRINT_OVERLAY_NONE) {
      return;
    }
    
    if (overlayMode==View.OverlayMode.PRINT_BURN_MAPPINGS) {
      this.burnOverlays(v, xImgOffs, yImgOffs, xImgSize, yImgSize);
    } else
    
    if (overlayMode==View.OverlayMode.PRINT_BURN_ROI) {
      // Only region overlays are burned here: demographic, ruler and orientation mappings are
      // dropped.
      List<Overlay> v2=new ArrayList<Overlay>();
      for (Overlay o:v) {
        if (o instanceof Mapping || o instanceof RulerMapping || o instanceof OrientationMapping) {
          continue;
        }
        v2.add(o);
      }
      this.burnOverlays(v2, xImgOffs, yImgOffs, xImgSize, yImgSize);
    } else {
      // Every other mode groups overlays by layer label, except that overlays captured as RGB all
      // go to one burn group whatever their layer.
      Hashtable<String,Vector<Overlay>> destinationPlanes=new Hashtable<String,Vector<Overlay>>();
      for (Overlay o:v) {
        String layer=o.getLayerLabel();
        if (o.captureAsRGB()) {
          layer="__JV_BURN__"; 
        }
        Vector<Overlay> lv=destinationPlanes.get(layer);
        if (lv==null) {
          lv=new Vector<Overlay>();
          destinationPlanes.put(layer, lv);
        }
        lv.add(o);
      }
      // The burn group is burned into the pixels first and then removed, so it does not also
      // become a bit plane.
      if (destinationPlanes.get("__JV_BURN__")!=null) {
        burnOverlays (destinationPlanes.get("__JV_BURN__"), xImgOffs, yImgOffs, xImgSize, yImgSize);
        destinationPlanes.remove("__JV_BURN__");
      }
      // Hashtable iteration order is unspecified, so when several labels merge into one plane the
      // order they are painted in is not fixed.
      for (Map.Entry<String,Vector<Overlay>> entry:destinationPlanes.entrySet()) {
        burnIntoBitplane (entry.getKey(), entry.getValue(), xImgOffs, yImgOffs, xImgSize, yImgSize);
      }
    }

   
  }
  
  
  private void burnIntoBitplane (String label, Vector<Overlay> v, int xImgOffs, int yImgOffs, int xImgSize, int yImgSize) {
    // The holder spans the full frame so the packed plane matches the destination size; painting
    // is limited to the sub-image when an area of interest is given.
    ByteGrayscaleBufferedImageHolder bihTotal=new ByteGrayscaleBufferedImageHolder(width, height);
    ByteGrayscaleBufferedImageHolder bih=bihTotal;
    String newLabel=label;
    // A sub-image is used when any of the four AOI values differs from the full frame; if all of
    // them match, the whole plane is painted.
    if (xImgOffs!=0||yImgOffs!=0||xImgSize!=width||yImgSize!=height) {
      bih=bihTotal.getSubImage(xImgOffs, yImgOffs, xImgSize, yImgSize);
    }
    bih.graphics.setStroke(new BasicStroke(fontSize/8));
    
    // Clears the whole plane, not only the sub-image, before any overlay is painted.
    bihTotal.clear();
    OverlayBitmap containedBMP=null;
    
    boolean hasSomeContent=false;
    bih.locked=true;
    for (Overlay o:v) {
      // Outside PRINT_OVERLAY_ALL, mapping overlays are left off the plane, yet the bitmap check
      // below still runs for them.
      if (overlayMode==View.OverlayMode.PRINT_OVERLAY_ALL || (!(o instanceof Mapping) && 
              !(o instanceof RulerMapping)&&!(o instanceof OrientationMapping)) ) {
        o.setPrintFont (bih.graphics, new Rectangle(width, height), 72);
        o.paint(bih);
        o.resetPrintFont();      
        // A plane is created only if at least one painted overlay is visible; otherwise nothing is
        // stored for this label.
        hasSomeContent|=o.isVisible();
      }
      // If the group holds several OverlayBitmap objects, the last one supplies the plane's
      // description, type and label.
      if (o instanceof OverlayBitmap) {
          containedBMP=(OverlayBitmap)o;
      }
    }
    bih.locked=false;
    if (hasSomeContent) {
      BitmapOverlay bm=null;
      // The default, unsaved and object layers share one plane. Under PRINT_OVERLAY_ALL they
      // become the screen-mappings plane, otherwise the JV_OBJECTS plane; any earlier plane under
      // that key is painted into this one before it is replaced under the same key.
      if ("__JV_DEFAULT__".equals(label) || "__JV_UNSAVED__".equals(label) || "JV_OBJECTS".equals(label)) {
        if (overlayMode==View.OverlayMode.PRINT_OVERLAY_ALL) {
          newLabel="JV_SCRMAP";
          BitmapOverlay bmov=bitmapOverlays.get(newLabel);
          if (bmov!=null) {
            bmov.getData().renderTo(bmov.getOriginX()-1, bmov.getOriginY()-1, bih.graphics);
          }
          bm=new BitmapOverlay(height, width, "screen mappings", 1,1,"G",
            "AUTOMATED", null, newLabel,true);
        } else {
          // merge previously collected object overlays into this plane
          newLabel="JV_OBJECTS";                    
          BitmapOverlay bmov=bitmapOverlays.get(newLabel);
          if (bmov!=null) {
            bmov.getData().renderTo(bmov.getOriginX()-1, bmov.getOriginY()-1, bih.graphics);
          }
          bm=new BitmapOverlay(height, width, "manual/generated overlay objects", 1,1,"G",
            "USER", null, newLabel,true);                    
        }
      } else if (containedBMP==null) {        
        // A label with no bitmap overlay keeps its layer label and gets an automated plane with an
        // empty description.
        bm=new BitmapOverlay(height, width, "",1,1,"G",
            "AUTOMATED", null, label,true);
      } else {
        BitmapOverlay oldol=containedBMP.getOverlayDefinition();
        bm=new BitmapOverlay(height, width, oldol.getDescription(),1,1,oldol.getOverlayType(),
            oldol.getOverlaySubType(), null, oldol.getLabel(),true);
      }
      // Stored under newLabel, which equals the layer label unless the layer was merged above.
      bitmapOverlays.put(newLabel, bm);
      
      // pack the grayscale plane into one bit per pixel
      final byte[] bd=bih.data;
      int i=0;
      byte overlayByte=0;
      // One bit per pixel, rounded up to whole bytes: 10×3 = 30 pixels gives (30+7)>>3 = 4 bytes.
      byte[] returnbuffer=new byte[(width*height+7)>>3];
      // Each pass packs eight consecutive pixels into one byte, with the first pixel in the lowest
      // bit; any non-zero gray value sets the bit.
      for (int o=0;o<width*height>>3; o++) {
        for (int p=0;p<8;p++) {
          overlayByte |= ((bd[i++]!=0?1:0)<<p);
        }
        returnbuffer[o]=overlayByte;
        overlayByte=0;
      }
      returnbuffer[returnbuffer.length-1]=(byte)(returnbuffer[returnbuffer.length-1]<<
                             (8-(width*height%8))%8);      
      // The packed plane goes into the persistent cache under a new temporary ID, and the overlay
      // only refers to it through that ID and the plane size.
      CacheID id=DataCacheProviderFactory.getPersistentCache().createNewTemporaryCacheID();
      OverlayUtils.putBitmapOverlay(id, returnbuffer);    
      bm.setOverlayData(new StringOverlayData(id, bih.width, bih.height));
    
      bihTotal.release();
    }
  
  }
  
  
  
  
  
  /**
   * This method burns the overlays into the image buffer.
   * @param v List of Overlay objects
   * @param xImgOffs AOI x offset
   * @param yImgOffs AOI y offset
   * @param xImgSize AOI x size
   * @param yImgSize AOI y size
   */
  public void burnOverlays (List<Overlay> v, int xImgOffs, int yImgOffs, int xImgSize, int yImgSize) {
    // Overlays are painted into a full-frame RGB holder and then written back into dataBuffer.
    RGBBufferedImageHolder bihTotal=new RGBBufferedImageHolder(width, height);
    RGBBufferedImageHolder bih=bihTotal;
    if (xImgOffs!=0||yImgOffs!=0||xImgSize!=width||yImgSize!=height) {
      bih=bihTotal.getSubImage(xImgOffs, yImgOffs, xImgSize, yImgSize);
    }
    bih.graphics.setColor (Color.white);
    // An int[] buffer is already RGB, so it is copied in and overlays paint over it; other buffer
    // types start from a cleared holder, and only the pixels that overlays paint are written back.
    if (dataBuffer instanceof int[]) {
      System.arraycopy (dataBuffer, 0, bih.data, 0, width*height);
    } else {
      bih.clear();
    }
    bih.graphics.setStroke(new BasicStroke(fontSize/8));
    for (Overlay o:v) {
      o.setPrintFont (bih.graphics, new Rectangle(width, height), 72);
      // Marks the overlay's own view image as invalid before painting it here.
      if (o.getView()!=null) {
        o.getView().setImgInvalid(true);
      }
      o.paint(bih);
      o.resetPrintFont();
    }
    // Written back after every overlay has been painted, so they all share one holder.
    if (dataBuffer instanceof int[]) {
      System.arraycopy(bih.data, 0, dataBuffer, 0, width*height);
    } else {
      burnIntoDataBuffer(bih.data);
    }
    bihTotal.release();
    bih.release();
    
  }
  
  
  
  /**
   * Zero source pixels are skipped, so the image shows through wherever nothing was painted. A
   * painted pixel becomes the mean of its three 8-bit channels; white 0xFFFFFF gives 255.
   */
  private void burnIntoDataBuffer(int[] source) {
    if (dataBuffer instanceof byte[]) {
      byte[] dest = (byte[]) dataBuffer;
      for (int i=0; i<source.length; i++) {
        if (source[i]!=0) {
          dest[i] = (byte) (((source[i] & 0xFF) + ((source[i]>>8) & 0xFF) +
                        ((source[i]>>16) & 0xFF)) / 3);
        }
      }
    } else
    if (dataBuffer instanceof short[]) {
      // createImagePixel sets 16 bits stored for short[], so the shift is 8 and white becomes
      // 255<<8 = 65280.
      int burnShift = imagePixel.getBitsStored() - 8;
      short[] dest = (short[]) dataBuffer;
      for (int i=0; i<source.length; i++) {
        if (source[i]!=0) {
          int val = (((source[i] & 0xFF) + ((source[i]>>8) & 0xFF) +
                        ((source[i]>>16) & 0xFF)) / 3);
          dest[i] = (short) (val << burnShift);
        }
      }
    } else {
      // RGB buffers take the painted colour unchanged.
      int[] dest = (int[]) dataBuffer;
      for (int i=0; i<source.length; i++) {
        if (source[i]!=0) {
          dest[i] = source[i];
        }
      }
    }
  }
  
  
  
  /**
   * @param buffer image data (byte[], int[] or short[])
   */
  public void setDataBuffer(Object buffer) {
    // The whole source array is copied; any other type is rejected with IllegalArgumentException.
    int l;
    if (buffer instanceof int[]) {
      l=((int[])buffer).length;
    } else if (buffer instanceof short[]) {
      l=((short[])buffer).length;
    } else if (buffer instanceof byte[]) {
      l=((byte[])buffer).length;
    } else {
      throw new IllegalArgumentException();
    }
    setDataBuffer (buffer, l);
  }
  
  
    /**
   * @param buffer image data (byte[], int[] or short[])
   */
  public void setDataBuffer(Object buffer, int length) {
    // Allocates a new array of the same element type and copies the first length elements, so
    // later burns do not change the caller's array. System.arraycopy throws if length exceeds the
    // source.
    if (buffer instanceof int[]) {
      dataBuffer=new int[length];
    } else if (buffer instanceof short[]) {
      dataBuffer=new short[length];
    } else if (buffer instanceof byte[]) {
      dataBuffer=new byte[length];
    } else {
      throw new IllegalArgumentException();
    }
    System.arraycopy(buffer, 0, dataBuffer, 0, length);
    // Pixel metadata is rebuilt on every call, so it always matches the current buffer type.
    this.imagePixel=this.createImagePixel(dataBuffer.getClass());
  }
  
  
  public Object getDataBuffer() {
    return dataBuffer;
  }
  
  
  
  
  
  /**
   * Only call this if dataBuffer is an int[] instance
   * @return an int RGB buffered image holder object
   */
  public RGBBufferedImageHolder getDataBufferAsImage() {
    // Valid only for int[] buffers, which are laid out as RGB; any other type throws
    // UnsupportedOperationException.
    if (dataBuffer instanceof int[]) {
      return new RGBBufferedImageHolder(width,height, (int[])dataBuffer);
    }
    throw new UnsupportedOperationException();
  }
  
  
  public int getWidth() {
    return width;
  }
  
  
  public int getHeight() {
    return height;
  }
  
  
  public void setShrinkOverlayData (boolean shrink) {
    this.shrinkOverlayData=shrink;
  }
  
  
  private void finishConstruction() {
    if (this.closeUpWorkDone) {
      return;
    }
    this.closeUpWorkDone=true;
    // Each pending plane is finished with the shrink setting and moved into overlayData, and the
    // pending table is then emptied.
    for (BitmapOverlay bm:this.bitmapOverlays.values()) {
      this.overlayData.add(bm);
      bm.creationDone(shrinkOverlayData);
    }
    this.bitmapOverlays.clear();    
  }
  
  
  /**
   * Describes the buffer as unsigned 8-bit or 16-bit monochrome, or as interleaved 8-bit RGB for
   * int[]; any other class gets rows and columns only.
   */
  private ImagePixel createImagePixel (Class<?> dataBufferClass) {
    ImagePixel ip=new ImagePixel();
    ip.setRows(this.height);
    ip.setColumns(this.width);
    
    if (dataBufferClass==byte[].class) {
      ip.setSamplesPerPixel(1);
      ip.setBitsAllocated(8);
      ip.setPhotometricInterpretation(PhotometricInterpretation.Monochrome);
      ip.setBitsStored(8);
      ip.setHighBit(7);
      ip.setPixelRepresentation(0);
    } else
    if (dataBufferClass==short[].class) {
      ip.setSamplesPerPixel(1);
      ip.setBitsAllocated(16);
      ip.setPhotometricInterpretation(PhotometricInterpretation.Monochrome);
      ip.setBitsStored(16);
      ip.setHighBit(15);
      ip.setPixelRepresentation(0);
    } else
    if (dataBufferClass==int[].class) {
      ip.setSamplesPerPixel(3);
      ip.setBitsAllocated(8);
      ip.setPhotometricInterpretation(PhotometricInterpretation.RGBColor);
      ip.setPlanarConfiguration(0);
      ip.setBitsStored(8);
      ip.setHighBit(7);
      ip.setPixelRepresentation(0);
    }
    return ip;
  }
  
  
  /**
   * Gets the overlay data instances that have been added
   * @return list of bitmap overlays
   */
  public List<BitmapOverlay> getOverlayData() {
    // Returns the live list, not a copy.
    return overlayData;
  }
  
  
  
  
  
  public IPixelDataFrame<?> toPixelDataFrame() {
    // With no buffer it returns null before finishConstruction, so pending planes stay pending.
    if (dataBuffer==null) {
      return null;
    }
    finishConstruction();
    return PixelDataFrameUtilities.createPixelDataFrame(imagePixel.toDataset(), dataBuffer);
  }
}
