/*
 * Wraps a native JPEG 2000 encoder bound to an ImageOutputStream. The constructor creates a long
 * handle from the stream's current position, and every setter, getter, box write and encode passes
 * that handle to a native method. Size, global and per-component parameters, rates, mode and
 * metadata boxes all go to the same handle as encode, including superboxes built in Java by
 * createSuperBox. getParams and getCompParams return null on a nonzero native status, while the
 * other calls discard the status.
 */
package com.sun.medialib.codec.jp2k;

import com.sun.medialib.codec.jiio.Util;
import com.sun.medialib.codec.jiio.mediaLibImage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

public final class Encoder implements Constants {
    public Encoder(ImageOutputStream ios) throws IOException {
        encoder=encode_init(ios,ios.getStreamPosition());
    }

  public final void                     encode          (mediaLibImage[] images,
							 int             level)
                                                   throws IOException {
    // The native status is discarded, so this method signals no failure through a return value.
    encode (encoder, images, level);
  }

    public final void setEncodeCodeStreamOnly()   throws IOException {
        Box jp2h = null, jp2c = null;
        // Writes two boxes in order, PRFX then SUFX, both with no payload, and passes each to the
        // native encoder like any other box.
        jp2h = new Box(JP2K_BOX_PRFX,null);
        jp2c = new Box(JP2K_BOX_SUFX,null);
        encodeBox(jp2h);
        encodeBox(jp2c);          
    }

    public final void                   encodeBox  (Box box)   throws IOException{
        encode_box(encoder,box);
    }

    public final Box createSuperBox (int type, Box[] boxes) throws IOException{
        Box box = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        // Each child is written as a big-endian 4-byte length, then a 4-byte type code, then its
        // payload. The length counts the 8 header bytes, so a 14-byte payload is written with
        // length 22 and takes 22 bytes. Every child must have non-null data.
        for (int i = 0; i < boxes.length; i++) {
            dos.writeInt(boxes[i].data.length + 8);
            dos.writeInt(boxes[i].type);
            dos.write(boxes[i].data);
        }
        // Closing an in-memory stream does not stop toByteArray from returning the bytes
        // afterwards.
        dos.flush();
        dos.close();
        box = new Box();
        box.type = type;
        // The result holds only the concatenated children. If it is nested in another
        // createSuperBox call, its own 8-byte header is added there.
        box.data = bos.toByteArray();
        return box;
    }

  public final void                     setMode         (int            mode) {
        this.mode = mode;
    encode_set_mode         (encoder,this.mode);
  }  

    public final void                     setRate         (double         rate,
							 int            level) {
    encode_rate             (encoder, rate, level);
  }

    public final Params                   getParams       (Params         params) {
        // For a new Params, the native count of intermediate rates sizes ilrates before the fill.
        // A caller-supplied Params keeps its own ilrates array.
        if (params == null) {
            this.params = new Params();
            int nilr = encode_get_nilrates(encoder,this.params);
            this.params.ilrates = new double[nilr];
        } else {
            this.params = params;
        }
        int tmp = encode_get_params(encoder,this.params);
        if (tmp == 0)
            return this.params;
        else
            return null;
  }

    public final void                     setParams       (Params         params){
    encode_params           (encoder,params);
}

    /**
     * A null argument gets a fresh CompParams preloaded with the Java defaults, which the native
     * call then fills for component comp.
     */
    public final CompParams               getCompParams   (CompParams     compparams, int comp) {

        if(compparams == null){
            this.compparams = new CompParams();
        }else{
            this.compparams = compparams;
        }
        int tmp = encode_get_comp_params(encoder,this.compparams,comp);
        if (tmp == 0)
            return this.compparams;
        else
            return null;
  }

    public final void                     setCompParams   (CompParams     compparams, int comp) {
    encode_comp_params      (encoder, compparams, comp);
  }

    public final void                     setSize         (Size           size) {
    encode_size             (encoder, size);
  }

  protected void                 finalize        ()                    throws Throwable {
    // Releases the native encoder and zeroes the handle so the field no longer holds the released
    // value.
    encode_free             (encoder);
    encoder = 0;
  }

    public static final String            getVersion      () {
    return encode_get_version    ();
  }

    public static String                  getErrorMessage ()  {
        return errorMessage;
    }
    
  private static  native String         encode_get_version ();
        private        native long           encode_init        (ImageOutputStream ios, long offset);
  private        native void            encode_free        (long encoder);
  private        native void            encode_set_mode    (long encoder,
                                                             int mode);
        private        native int            encode_get_nilrates(long encoder,
                                                             Params params);
  private        native int             encode_get_params  (long encoder,
							     Params params);
  private        native int             encode_rate        (long encoder,
							     double rate,
							     int level);
  private        native int             encode_params      (long encoder,
							     Params params);
        private        native int            encode_get_comp_params (long encoder,
                                                             CompParams compparams,
                                                             int comp);
  private        native int             encode_comp_params (long encoder,
							     CompParams params,
							     int comp);
  private        native int             encode_size        (long encoder,
							     Size size);
  private        native int             encode             (long encoder,
							     mediaLibImage[] images,
							     int level);
    private        native int            encode_box         (long encoder, Box box);

  static {
      // Runs once at class initialization, before any instance can reach a native method.
      Util.isCodecLibAvailable();
  }

    private         CompParams            compparams    = null;
    private         Params                params        = null;
    private         int                   mode          = JP2K_COMPOSITE_IMAGE;    
    /**
     * Native encoder handle, set by the constructor and reset to 0 by finalize.
     */
    private         long                  encoder       = 0;
    private static  String                errorMessage  = "";
}
