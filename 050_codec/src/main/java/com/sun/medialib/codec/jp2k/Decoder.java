/*
 * Wraps a native JPEG 2000 decoder bound to an ImageInputStream, exposing header queries (image
 * size, per-component size, coding parameters, boxes) and the pixel decode. Every call passes the
 * long handle made in the constructor to a native method, and the query methods and decode return
 * null when the native status is nonzero. If decode receives no buffers, it sizes its own output
 * through decodeSize and decodeCompSize, picking one image or one per component from the mode set
 * by setMode. The last Size, Params, CompParams and image objects are cached in fields and reused
 * on later calls.
 */
package com.sun.medialib.codec.jp2k;

import com.sun.medialib.codec.jiio.Util;
import com.sun.medialib.codec.jiio.mediaLibImage;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

public final class Decoder implements Constants {

    public Decoder(ImageInputStream iis) throws IOException {
        // The current stream position is passed as the start offset; the returned handle serves
        // every later call until finalize frees it.
        decoder=decode_init(iis,iis.getStreamPosition());
    }

  public final mediaLibImage[] decode(mediaLibImage[] images,
				      int             level)
                                       throws IOException {
        // With no caller buffers, the output is allocated here from the decoded sizes; supplied
        // buffers go straight to the native decode.
        if (images == null) {
            // The image size is decoded once and cached, and its csize gives the buffer count in
            // the per-component modes.
            if (size == null) {
                size = decodeSize(null);
            }
            // Whole-image and tile modes decode into one buffer shaped like component 0; the other
            // modes get size.csize buffers, for example 3 for a three-component image.
            if(mode == JP2K_COMPOSITE_IMAGE || 
               mode == JP2K_COMPOSITE_TILE){
                image = decodeCompSize(image,0);
                images = new mediaLibImage[1];
                images[0] = new mediaLibImage(
                    image.getType(), 
                    image.getChannels(), 
                    image.getWidth(), 
                    image.getHeight());
            }else{
                images = new mediaLibImage[size.csize];
                for (int c= 0; c < size.csize; c++) {
                    // One scratch image is refilled for each component, so each new buffer copies
                    // its type, channels, width and height before the next query overwrites them.
                    image = decodeCompSize(image,c);
                    images[c] = new mediaLibImage(
                            image.getType(), 
                            image.getChannels(), 
                            image.getWidth(), 
                            image.getHeight());
                }
            }
        }
        // A native status of zero means success; any other value gives null rather than an
        // exception.
        int tmp = decode(decoder,images,level);
        if (tmp == 0)
            return images;
        else
            return null;
    }
  
  public final Size decodeSize(Size size) throws IOException {
    // A null argument gets a fresh Size. Either way the object is cached in this.size, which
    // decode reads for csize.
    if(size == null) {
      this.size = new Size();
    }
    else {
      this.size = size;
    }
    int tmp = decode_size(decoder,this.size);
        if (tmp == 0)
            return this.size;
        else
            return null;
  }

  public final mediaLibImage decodeCompSize(mediaLibImage image, int comp) throws IOException {

    if(image == null) {
        // placeholder 1x1 image, filled in by the native size query
        this.image =
		new mediaLibImage(1,1, 1, 1, 1, 0, null);
    }
    else {
      this.image = image;
    }
    // The native call writes the dimensions and type of component comp into the image. decode
    // passes the cached image back in, so the 1x1 placeholder is built only on the first call.
    int tmp = decode_comp_size(decoder,this.image,comp);
        if (tmp == 0)
            return this.image;
        else
            return null;
  }
  
  public final Params decodeParams(Params params)  throws IOException {
      // For a new Params, the native count of intermediate rates is read first so that ilrates can
      // be allocated at that length before the fill. A caller-supplied Params keeps its own
      // ilrates array unchanged.
      if (params == null) {
          this.params = new Params();
          int nilr = decode_nilrates(decoder,this.params);
          this.params.ilrates = new double[nilr];
      } else {
          this.params = params;
      }
      int tmp = decode_params(decoder,this.params);
      if (tmp == 0)
          return this.params;
      else
          return null;
  }

  public final CompParams decodeCompParams(CompParams compparams, int comp)  throws IOException {
      if(compparams == null){
          this.compparams = new CompParams();
      }else{
          this.compparams = compparams;
      }
      int tmp = decode_comp_params(decoder,this.compparams,comp);
      if (tmp == 0)
          return this.compparams;
      else
          return null;
  }

  public final  Box decodeBox() throws IOException{
      // The payload size is queried before the read. A negative value returns no box, zero gives a
      // box with null data, and any other value allocates an array of exactly that length for the
      // native call to fill.
      int size = decode_box_size(decoder);
      if (size < 0)
          return null;
      Box box = new Box();
      if (size == 0 )
          box.data = null;
      else
          box.data = new byte[size];
      int tmp = decode_box(decoder,box);
      if (tmp == 0)
          return box;
      else
          return null;
  }

    public final void setMode(int mode) {
        // The mode is kept in a field because decode reads it to choose the buffer layout, and it
        // is also forwarded to the native decoder.
        this.mode = mode;
        decode_set_mode(decoder,this.mode);
    }
    
    /**
     * These setters forward their values to the native handle without Java-side range checks and
     * report no status.
     */
    public final void setMaxLayers(int maxLyrs) {
        decode_set_maxlyrs(decoder, maxLyrs);
    }

    public final void setMaxLevels(int maxLvls) {
        decode_set_maxlvls(decoder, maxLvls);
    }

    public final void setMaxPackets(int maxPkts) {
        decode_set_maxpkts(decoder, maxPkts);
    }
    
    public final void setRate(double rate, int layerIndex) {
        decode_set_rate(decoder, rate, layerIndex);
    }

    protected void  finalize   ()            throws Throwable {
        // Releases the native decoder and zeroes the handle so the field no longer holds the
        // released value.
        decode_free(decoder);
        decoder = 0;
    }

    public static final String           getVersion () {
        return decode_get_version();
    }

    public static String        getErrorMessage()   {
        return errorMessage;
    }


    private static native String         decode_get_version();
    private        native long           decode_init       (ImageInputStream  iis, long offset);
    private        native void           decode_free       (long decoder);
    private        native void           decode_set_mode   (long decoder,
                                                            int mode);
    private        native void           decode_set_maxlyrs(long decoder,
                                                            int maxLyrs);
    private        native void           decode_set_maxlvls(long decoder,
                                                            int maxLvls);
    private        native void           decode_set_maxpkts(long decoder,
                                                            int maxPkts);
    private        native void           decode_set_rate   (long decoder,
                                                            double rate,
                                                            int layerIndex);
    private        native int            decode_size       (long decoder,
                                                            Size size);
    private        native int            decode_comp_size  (long decoder,
            mediaLibImage image,
                                                            int comp);
    private        native int            decode_nilrates   (long decoder,
                                                            Params params);
    private        native int            decode_params     (long decoder,
                                                            Params params);
    private        native int            decode_comp_params(long decoder,
                                                      CompParams compparams,
                                                            int comp);
    private        native int            decode            (long decoder,
            mediaLibImage[] images,
                                                            int level);
    private        native int            decode_box_size   (long decoder);
    private        native int            decode_box        (long decoder, Box box);

    static {
        // Runs once at class initialization, before any instance can reach a native method.
        Util.isCodecLibAvailable();
    }

    private         Size                  size          = null;
    private         Params                params        = null;
    private         CompParams            compparams    = null;
    private         mediaLibImage                image         = null;

    private         int                   mode          = JP2K_COMPOSITE_IMAGE;
    /**
     * Native decoder handle, set by the constructor and reset to 0 by finalize.
     */
    private         long                  decoder       = 0;
  private static  String                errorMessage  = "";    
    
}
