package com.sun.medialib.codec.jiio;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 *
 * Class: <code>Util</code>
 * 
 * Utility functions used by Codec library wrapper
 *
 **/

public final class Util {
    /**
     * Set true only after some System.loadLibrary call succeeds; it is never reset, so a later
     * failure does not undo an earlier success.
     */
    private static boolean available=false;
    /**
     * Error messages that occur during dynamic loading of the codec library,
     * libclib_jiio[_<cpu>].so, if any, appended one after the other.
     */
    private static String errorMessage = "";

    /**
     * Reformats the source Java AWT raster into a specified (destination)
     * format.
     * Input:
     *       in   - input Java AWT raster
     *       out - output "cooked" raster
     *       src_type - source AWT raster data type: BYTE, SHORT, etc.
     *       in_type  - output AWT raster data type: BYTE, SHORT, etc.
     *       width    - the width of the buffers
     *       height   - the height of the buffers
     *       in_start - the starting point in the input buffer, i.e.
     *                  offsets of the 1st pixel(s)
     *       in_stride - number of bytes to the next (start) of the scanline
     *       in_bands - number of bands per pixel
     *       out_stride - number of bytes to the next (start) of the scanline
     *       out_start - the starting point in the output buffer, i.e.
     *                   destination offsets of the 1st output pixel(s)
     **/
    public static native void Reformat(  Object in,
                                         Object out,
                                         int src_type,
                                         int in_type,
                                         int width,
                                         int height,
                                         int[] in_start,
                                         int in_stride,
                                         int in_bands,
                                         int out_stride,
                                         int[] out_start,
                                         int out_bands,
                                         int bits);

    /**
     * Only callable once clib_jiio_util is loaded; loadLibraryWindows calls it right after that
     * load, inside the same try.
     */
    static native int checkSSE2();
  
    /**
     * Returns a flag indicating whether the codec library is loaded or not.
     */
    public static boolean isCodecLibAvailable() {
	return available;
    }

    /**
     * Returns the error message generated during dynamic loading of the
     * codec library, if any.
     */
    public static String getErrorMessage() {
	return errorMessage;
    };

    /**
     * Load codec library (libclib_jiio.so) or report any errors such as missing
     * .so file to the error message.
     */
    static {
    	// Properties are read in a privileged block so the static initializer works under a
    	// security manager that checks the calling code.
    	final String osName = (String)java.security.AccessController.doPrivileged
             (new java.security.PrivilegedAction() {
             public Object run() {
	     return System.getProperty("os.name");
	     }
	 });
    	final String osArch=(String)java.security.AccessController.doPrivileged
             (new java.security.PrivilegedAction() {
             public Object run() {
	     return System.getProperty("os.arch");
	     }
	 });
	
	// Branch order matters: SPARC Solaris probes ISA-specific builds, 32-bit Windows probes SSE2,
	// and every other platform loads the generic library.
	if( (osName.equals("Solaris") || osName.equals("SunOS")) && osArch.startsWith("sparc") ){
		loadLibrarySPARC();
	} else {
		// Only os.arch "x86" takes the SSE2 path; other Windows architectures use the generic
		// loader.
		if(osName.startsWith("Windows") && osArch.equals("x86")){
			loadLibraryWindows();
		} else {
			loadLibrary();
		}
	}
    }
    private static void loadLibrary(){
        java.security.AccessController.doPrivileged
            (new java.security.PrivilegedAction() {
        	    public Object run() {
			try {
			    // Failure is recorded, not thrown, so class initialization still completes and
			    // callers test isCodecLibAvailable.
			    System.loadLibrary("clib_jiio");
			    available=true;
			} catch (UnsatisfiedLinkError wrapperException) {
			    errorMessage +=
				codecLibI18N.getString("codecLibwrapperException3");
			}
		    return null;
               }
            });
    
    }
    
    private static void loadLibrarySPARC(){
        java.security.AccessController.doPrivileged
            (new java.security.PrivilegedAction() {
        	    public Object run() {
	    	  Process console_process = null;
	          Runtime rt = Runtime.getRuntime();
	    	  String isa = null;  //ISA list
	      try {
		// Runs /bin/isalist and reads only its first line. An IOException from exec or read is
		// caught below and no library is loaded at all. A null first line makes isa.matches throw,
		// and nothing here catches that.
		console_process = rt.exec ("/bin/isalist");
		BufferedReader console_out = new BufferedReader
		    (new InputStreamReader(console_process.getInputStream()));
		isa = console_out.readLine();
		console_out.close();

		// Load appropriate bit and ISA specific library
		if(isa.matches("^sparcv9\\+vis2.*")) {
		    try {
			// Each failed load appends its message and falls back one level, vis2 to vis to
			// generic, so errorMessage can hold several messages even when a later load succeeds.
			System.loadLibrary("clib_jiio_vis2");
			available=true;
		    } catch (UnsatisfiedLinkError wrapperException) {
			errorMessage +=
			    codecLibI18N.getString("codecLibwrapperException7");
			try {
			    System.loadLibrary("clib_jiio_vis");
			    available=true;
			} catch (UnsatisfiedLinkError wrapper2Exception) {
			    errorMessage +=
				codecLibI18N.getString("codecLibwrapperException2");
			    try {
				System.loadLibrary("clib_jiio");
				available=true;
			    } catch (UnsatisfiedLinkError wrapper3Exception) {
				errorMessage += 
				codecLibI18N.getString("codecLibwrapperException3");
			    }
			}
		    }
		} else if(isa.matches("^sparcv9\\+vis.*")) {
		    try {
			System.loadLibrary("clib_jiio_vis");
			available=true;
		    } catch (UnsatisfiedLinkError wrapperException) {
			errorMessage +=
			    codecLibI18N.getString("codecLibwrapperException2");
			try {
			    System.loadLibrary("clib_jiio");
			    available=true;
			} catch (UnsatisfiedLinkError wrapper2Exception) {
			    errorMessage +=
				codecLibI18N.getString("codecLibwrapperException3");
			}
		    }
		} else {
		    try {
			System.loadLibrary("clib_jiio");
			available=true;
		    } catch (UnsatisfiedLinkError wrapperException) {
			errorMessage +=
			    codecLibI18N.getString("codecLibwrapperException3");
		    }
		}
	      } catch (IOException e) {
		errorMessage += codecLibI18N.getString("codecLibwrapperException1");
	      }
		    return null;
               }
            });
    
    }
    private static void loadLibraryWindows(){
        java.security.AccessController.doPrivileged
            (new java.security.PrivilegedAction() {
        	    public Object run() {
	      try  {
		// If the helper library fails to load, the outer catch records exception 8 and falls back
		// to the generic library.
		System.loadLibrary("clib_jiio_util");
		    // Only a return of exactly 1 selects the SSE2 build; any other value uses the generic
		    // library.
		    if(checkSSE2() == 1) {
		    
			    try {
				System.loadLibrary("clib_jiio_sse2");
				available=true;
			    } catch (UnsatisfiedLinkError wrapperException) {
				errorMessage +=
				codecLibI18N.getString("codecLibwrapperException9");
				try {
				    // In case of error on dll load
				    System.loadLibrary("clib_jiio");
				    available=true;
				} catch (UnsatisfiedLinkError wrapper2Exception) {
				    errorMessage +=
				codecLibI18N.getString("codecLibwrapperException3");
				}
			    }
		    } else {
			// No SSE2
			try {
			    System.loadLibrary("clib_jiio");
			    available=true;
			} catch (UnsatisfiedLinkError wrapperException2) {
			    errorMessage +=
				codecLibI18N.getString("codecLibwrapperException3");
			}
		    }
		} catch (UnsatisfiedLinkError wrapperException) {
		    errorMessage +=
			codecLibI18N.getString("codecLibwrapperException8");
		    try {
			// SSE2 check library unavailable, fall back to the generic one
			System.loadLibrary("clib_jiio");
			available=true;
		    } catch (UnsatisfiedLinkError wrapper2Exception) {
			errorMessage +=
				codecLibI18N.getString("codecLibwrapperException3");
		    }
		}
		    return null;
               }
            });
    
    }
}
