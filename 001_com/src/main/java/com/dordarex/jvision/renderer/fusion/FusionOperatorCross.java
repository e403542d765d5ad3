/*
 * Builds a fused image by splitting the output at a point given as fractions (cx, cy) of width and
 * height, and filling the four parts alternately from two source images. Top-left and bottom-right
 * come from the first source; top-right and bottom-left come from the second. Every fuse and _fuse
 * overload runs the same two row bands, one above the split row and one from it down, each with a
 * column pass before and after the split column. The overloads differ only in element type and in
 * whether values are copied raw or mapped through a lookup table. All of them read the split from
 * the fields cx and cy.
 */
package com.dordarex.jvision.renderer.fusion;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.plugin.PluggableComponent;
import com.dordarex.jvision.image.MousePositionDestination;
import com.dordarex.jvision.info.IImageState;

/**
 * Cross operator, crosses two images: the quadrants split at (cx, cy) are
 * taken alternately from the first and the second image.
 */
public class FusionOperatorCross extends FusionOperator implements
    MousePositionDestination {

  /**
   * Split position as fractions of the image size, truncated to whole pixels in each fuse call. At
   * 0.5 the output is cut into four near-equal quadrants. At 0 the band before the split is empty,
   * and at 1 the band after it is empty.
   */
  double cx = .5, cy = .5;

  public FusionOperatorCross() {
    super(Messages.getString("FUSION_OPERATOR_CROSS"), null, Messages.getString("FUSION_OPERATOR_CROSS_TOOLTIP"));
  }

  @Override
  public boolean postLutPreferred() {
    return false;
  }

  /**
   * Returns a new object rather than this, so each returned instance has its own cx and cy,
   * starting again at 0.5 instead of copying this one's split.
   */
  @Override
  public PluggableComponent getInstance() {
    return new FusionOperatorCross();
  }

  // *****************************************************************************
  // 1, between two image of like data formats
  // *****************************************************************************

  public void fuse(short[] src1, short[] src2, short[] d, int width,
      int height, int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
    // Raw copy with no lookup table. The split is truncated, so for width 7 and cx 0.5, xb is
    // (int) 3.5 = 3, and the right part gets columns 3 to 6, four columns against three.
    int xb = (int) (cx * width);
    int yb = (int) (cy * height);
	// A source shorter than the destination is taken as a compact width*height buffer indexed by y
	// * width. Otherwise it shares the destination's layout of ofs plus line stride. Only src1 is
	// tested, so src2 must be laid out the same way as src1.
	if (src1.length < d.length) {
	    int y = 0;
	    while (y < yb) {
		    // o addresses the destination row, which can start at ofs and be padded to line
		    // elements, while so addresses the same row in the compact source.
		    int o = ofs + y * line, so = y * width;
		    int x = 0;
		    while (x < xb) {
		      d[o + x] = src1[so + x];
		      x++;
		    }
	        while (x < width) {
	          d[o + x] = src2[so + x];
	          x++;
	        }
	        y++;
        }
        // y carries on from yb, so together the two loops cover every row exactly once; here the
        // sources swap sides, which gives the crossed pattern.
        while (y < height) {
          int o = ofs + y * line, so = y * width;
          int x = 0;
          while (x < xb) {
            d[o + x] = src2[so + x];
            x++;
          }
          while (x < width) {
            d[o + x] = src1[so + x];
            x++;
          }
          y++;
        }
	} else {
	    // In the shared layout the same offset o indexes both the source and the destination, so
	    // no separate source offset is needed.
	    int y = 0;
	    while (y < yb) {
	      int o = ofs + y * line;
		    int x = 0;
		    while (x < xb) {
		      d[o + x] = src1[o + x];
		      x++;
		    }
	        while (x < width) {
	          d[o + x] = src2[o + x];
	          x++;
	        }
	        y++;
        }
        while (y < height) {
          int o = ofs + y * line;
          int x = 0;
          while (x < xb) {
            d[o + x] = src2[o + x];
            x++;
          }
          while (x < width) {
            d[o + x] = src1[o + x];
            x++;
          }
          y++;
        }
	}
  }

  public void fuse(short[] src1, short[] src2, int[] d, int[] rgb,
      int lutOffset, int width, int height, int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
	// Same split as the raw short copy, but each value is mapped to a packed int through rgb after
	// lutOffset is added.
	int xb = (int) (cx * width);
	int yb = (int) (cy * height);
	if (src1.length < d.length) {
	    int y = 0;
	    while (y < yb) {
		    int o = ofs + y * line, so = y * width;
		    int x = 0;
		    while (x < xb) {
		      // The short is sign-extended before the add, and the mask folds the sum back into
		      // 0..65535. For example, value -1 with offset 0 gives index 65535, and value 100
		      // with offset 1024 gives 1124.
		      d[o + x] = rgb[(src1[so + x] + lutOffset) & 0xFFFF];
		      x++;
		    }
	        while (x < width) {
		      d[o + x] = rgb[(src2[so + x] + lutOffset) & 0xFFFF];
	          x++;
	        }
	        y++;
	    }
	    while (y < height) {
	    	int o = ofs + y * line, so = y * width;
	        int x = 0;
	        while (x < xb) {
	          d[o + x] = rgb[(src2[so + x] + lutOffset) & 0xFFFF];
	          x++;
	        }
	        while (x < width) {
		      d[o + x] = rgb[(src1[so + x] + lutOffset) & 0xFFFF];
           	  x++;
	        }
	        y++;
	    }
	} else {
	    int y = 0;
	    while (y < yb) {
	      int o = ofs + y * line;
		    int x = 0;
		    while (x < xb) {
		      d[o + x] = rgb[(src1[o + x] + lutOffset) & 0xFFFF];
		      x++;
		    }
	        while (x < width) {
		      d[o + x] = rgb[(src2[o + x] + lutOffset) & 0xFFFF];
	          x++;
	        }
	        y++;
	    }
	    while (y < height) {
	    	int o = ofs + y * line;
	        int x = 0;
	        while (x < xb) {
	          d[o + x] = rgb[(src2[o + x] + lutOffset) & 0xFFFF];
	          x++;
	        }
	        while (x < width) {
		      d[o + x] = rgb[(src1[o + x] + lutOffset) & 0xFFFF];
           	  x++;
	        }
	        y++;
	    }
	}
  }

  public void fuse(byte[] src1, byte[] src2, byte[] d, int width, int height,
      int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
	// Byte counterpart of the raw short copy, with the same bands, the same layout test and no
	// lookup.
	int xb = (int) (cx * width);
	int yb = (int) (cy * height);
	if (src1.length < d.length) {
	    int y = 0;
	    while (y < yb) {
		    int o = ofs + y * line, so = y * width;
		    int x = 0;
		    while (x < xb) {
		      d[o + x] = src1[so + x];
		      x++;
		    }
	        while (x < width) {
	          d[o + x] = src2[so + x];
	          x++;
	        }
	        y++;
        }
        while (y < height) {
          int o = ofs + y * line, so = y * width;
          int x = 0;
          while (x < xb) {
            d[o + x] = src2[so + x];
            x++;
          }
          while (x < width) {
            d[o + x] = src1[so + x];
            x++;
          }
          y++;
        }
	} else {
	    int y = 0;
	    while (y < yb) {
	      int o = ofs + y * line;
		    int x = 0;
		    while (x < xb) {
		      d[o + x] = src1[o + x];
		      x++;
		    }
	        while (x < width) {
	          d[o + x] = src2[o + x];
	          x++;
	        }
	        y++;
        }
        while (y < height) {
          int o = ofs + y * line;
          int x = 0;
          while (x < xb) {
            d[o + x] = src2[o + x];
            x++;
          }
          while (x < width) {
            d[o + x] = src1[o + x];
            x++;
          }
          y++;
        }
	}
  }

  public void fuse(byte[] src1, byte[] src2, int[] d, int[] rgb,
      int lutOffset, int width, int height, int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
	// Byte counterpart of the table version. The mask is 0xFF, so the index always lies in 0..255
	// and sums wrap. For example, byte -128 with offset 0 gives 128, and value 250 with offset 10
	// gives 260 & 0xFF = 4.
	int xb = (int) (cx * width);
	int yb = (int) (cy * height);
	if (src1.length < d.length) {
	    int y = 0;
	    while (y < yb) {
		    int o = ofs + y * line, so = y * width;
		    int x = 0;
		    while (x < xb) {
		      d[o + x] = rgb[(src1[so + x] + lutOffset) & 0xFF];
		      x++;
		    }
	        while (x < width) {
		      d[o + x] = rgb[(src2[so + x] + lutOffset) & 0xFF];
	          x++;
	        }
	        y++;
	    }
	    while (y < height) {
	    	int o = ofs + y * line, so = y * width;
	        int x = 0;
	        while (x < xb) {
	          d[o + x] = rgb[(src2[so + x] + lutOffset) & 0xFF];
	          x++;
	        }
	        while (x < width) {
		      d[o + x] = rgb[(src1[so + x] + lutOffset) & 0xFF];
           	  x++;
	        }
	        y++;
	    }
	} else {
	    int y = 0;
	    while (y < yb) {
	      int o = ofs + y * line;
		    int x = 0;
		    while (x < xb) {
		      d[o + x] = rgb[(src1[o + x] + lutOffset) & 0xFF];
		      x++;
		    }
	        while (x < width) {
		      d[o + x] = rgb[(src2[o + x] + lutOffset) & 0xFF];
	          x++;
	        }
	        y++;
	    }
	    while (y < height) {
	    	int o = ofs + y * line;
	        int x = 0;
	        while (x < xb) {
	          d[o + x] = rgb[(src2[o + x] + lutOffset) & 0xFF];
	          x++;
	        }
	        while (x < width) {
		      d[o + x] = rgb[(src1[o + x] + lutOffset) & 0xFF];
           	  x++;
	        }
	        y++;
	    }
	}
  }

  public void fuse(int[] src1, int[] src2, int[] d, int width, int height,
      int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
	// Raw copy of int pixels, so packed colour values are moved unchanged between the quadrants.
	int xb = (int) (cx * width);
	int yb = (int) (cy * height);
	if (src1.length < d.length) {
	    int y = 0;
	    while (y < yb) {
		    int o = ofs + y * line, so = y * width;
		    int x = 0;
		    while (x < xb) {
		      d[o + x] = src1[so + x];
		      x++;
		    }
	        while (x < width) {
	          d[o + x] = src2[so + x];
	          x++;
	        }
	        y++;
        }
        while (y < height) {
          int o = ofs + y * line, so = y * width;
          int x = 0;
          while (x < xb) {
            d[o + x] = src2[so + x];
            x++;
          }
          while (x < width) {
            d[o + x] = src1[so + x];
            x++;
          }
          y++;
        }
	} else {
	    int y = 0;
	    while (y < yb) {
	      int o = ofs + y * line;
		    int x = 0;
		    while (x < xb) {
		      d[o + x] = src1[o + x];
		      x++;
		    }
	        while (x < width) {
	          d[o + x] = src2[o + x];
	          x++;
	        }
	        y++;
        }
        while (y < height) {
          int o = ofs + y * line;
          int x = 0;
          while (x < xb) {
            d[o + x] = src2[o + x];
            x++;
          }
          while (x < width) {
            d[o + x] = src1[o + x];
            x++;
          }
          y++;
        }
	}
  }

  // *****************************************************************************
  // 2. between two images of mixed data formats
  // *****************************************************************************

  protected void _fuse(byte[] src1, int[] rgb1, int lutOffset1, byte[] src2,
      int[] rgb2, int lutOffset2, int[] d, int width, int height, int ofs,
      int line, int maxData, IImageState ist1, IImageState ist2) {
	// Mixed variant where each source has its own table and offset. src1 is always looked up in
	// rgb1 and src2 in rgb2, whichever quadrant it lands in.
	int xb = (int) (cx * width);
	int yb = (int) (cy * height);
	if (src1.length < d.length) {
	    int y = 0;
	    while (y < yb) {
	    	int so = y * width, o = ofs + y * line;
		    int x = 0;
		    while (x < xb) {
		      d[o + x] = rgb1[(src1[so + x] + lutOffset1) & 0xFF];
		      x++;
		    }
	        while (x < width) {
		      d[o + x] = rgb2[(src2[so + x] + lutOffset2) & 0xFF];
	          x++;
	        }
	        y++;
	    }
	    while (y < height) {
	    	// The source offset is computed from width alone, so the compact source rows are
	    	// contiguous even when the destination rows are padded.
	    	int so = y * width, o = ofs + y * line;
	        int x = 0;
	        while (x < xb) {
	          d[o + x] = rgb2[(src2[so + x] + lutOffset2) & 0xFF];
	          x++;
	        }
	        while (x < width) {
		      d[o + x] = rgb1[(src1[so + x] + lutOffset1) & 0xFF];
           	  x++;
	        }
	        y++;
	    }
	} else {
	    int y = 0;
	    while (y < yb) {
	      int o = ofs + y * line;
		    int x = 0;
		    while (x < xb) {
		      d[o + x] = rgb1[(src1[o + x] + lutOffset1) & 0xFF];
		      x++;
		    }
	        while (x < width) {
		      d[o + x] = rgb2[(src2[o + x] + lutOffset2) & 0xFF];
	          x++;
	        }
	        y++;
	    }
	    while (y < height) {
	    	int o = ofs + y * line;
	        int x = 0;
	        while (x < xb) {
	          d[o + x] = rgb2[(src2[o + x] + lutOffset2) & 0xFF];
	          x++;
	        }
	        while (x < width) {
		      d[o + x] = rgb1[(src1[o + x] + lutOffset1) & 0xFF];
           	  x++;
	        }
	        y++;
	    }
	}
  }

  protected void _fuse(short[] src1, int[] rgb1, int lutOffset1,
      short[] src2, int[] rgb2, int lutOffset2, int[] d, int width, int height,
      int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
	// 16-bit variant with separate tables. Both indices are masked to 0..65535, so each table is
	// indexed by its own source's value plus its own offset.
	int xb = (int) (cx * width);
	int yb = (int) (cy * height);
	if (src1.length < d.length) {
	    int y = 0;
	    while (y < yb) {
		      int o = ofs + y * line, so = y * width;
		      int x = 0;
		      while (x < xb) {
		        d[o + x] = rgb1[(src1[so + x] + lutOffset1) & 0xFFFF];
		        x++;
		      }
	          while (x < width) {
		        d[o + x] = rgb2[(src2[so + x] + lutOffset2) & 0xFFFF];
	            x++;
	          }
	          y++;
	    }
	    while (y < height) {
		      int o = ofs + y * line, so = y * width;
		      int x = 0;
		      while (x < xb) {
		        d[o + x] = rgb2[(src2[so + x] + lutOffset2) & 0xFFFF];
		        x++;
		      }
	          while (x < width) {
		        d[o + x] = rgb1[(src1[so + x] + lutOffset1) & 0xFFFF];
            	x++;
	          }
	          y++;
	    }
	} else {
	    int y = 0;
	    while (y < yb) {
	      int o = ofs + y * line;
		    int x = 0;
		    while (x < xb) {
		      d[o + x] = rgb1[(src1[o + x] + lutOffset1) & 0xFFFF];
		      x++;
		    }
	        while (x < width) {
		      d[o + x] = rgb2[(src2[o + x] + lutOffset2) & 0xFFFF];
	          x++;
	        }
	        y++;
	    }
	    while (y < height) {
	    	int o = ofs + y * line;
	        int x = 0;
	        while (x < xb) {
	          d[o + x] = rgb2[(src2[o + x] + lutOffset2) & 0xFFFF];
	          x++;
	        }
	        while (x < width) {
		      d[o + x] = rgb1[(src1[o + x] + lutOffset1) & 0xFFFF];
           	  x++;
	        }
	        y++;
	    }
	}  
  }

  protected void _fuse(byte[] src1, int[] rgb1,
      int lutOffset1, short[] src2, int[] rgb2, int lutOffset2, int[] d,
      int width, int height, int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
	// The sources differ in width. src1 indices are masked to 8 bits and src2 indices to 16 bits,
	// so rgb1 is indexed in 0..255 and rgb2 in 0..65535.
	int xb = (int) (cx * width);
	int yb = (int) (cy * height);
	if (src1.length < d.length) {
	    int y = 0;
	    while (y < yb) {
	    	int so = y * width, o = ofs + y * line;
		    int x = 0;
		    while (x < xb) {
		      d[o + x] = rgb1[(src1[so + x] + lutOffset1) & 0xFF];
		      x++;
		    }
	        while (x < width) {
		      d[o + x] = rgb2[(src2[so + x] + lutOffset2) & 0xFFFF];
	          x++;
	        }
	        y++;
	    }
	    while (y < height) {
	    	int so = y * width, o = ofs + y * line;
	        int x = 0;
	        while (x < xb) {
	          d[o + x] = rgb2[(src2[so + x] + lutOffset2) & 0xFFFF];
	          x++;
	        }
	        while (x < width) {
		      d[o + x] = rgb1[(src1[so + x] + lutOffset1) & 0xFF];
           	  x++;
	        }
	        y++;
	    }
	} else {
	    int y = 0;
	    while (y < yb) {
	      int o = ofs + y * line;
		    int x = 0;
		    while (x < xb) {
		      d[o + x] = rgb1[(src1[o + x] + lutOffset1) & 0xFF];
		      x++;
		    }
	        while (x < width) {
		      d[o + x] = rgb2[(src2[o + x] + lutOffset2) & 0xFFFF];
	          x++;
	        }
	        y++;
	    }
	    while (y < height) {
	    	int o = ofs + y * line;
	        int x = 0;
	        while (x < xb) {
	          d[o + x] = rgb2[(src2[o + x] + lutOffset2) & 0xFFFF];
	          x++;
	        }
	        while (x < width) {
		      d[o + x] = rgb1[(src1[o + x] + lutOffset1) & 0xFF];
           	  x++;
	        }
	        y++;
	    }
	}
  }

  protected void _fuse(short[] src1, int[] rgb1, int lutOffset1,
      byte[] src2, int[] rgb2, int lutOffset2, int[] d, int width, int height,
      int ofs, int line, int maxData, IImageState ist1, IImageState ist2) {
	// Mirror of the byte/short case. Here src1 is 16-bit with indices in 0..65535 and src2 is
	// 8-bit with indices in 0..255.
	int xb = (int) (cx * width);
	int yb = (int) (cy * height);
	if (src1.length < d.length) {
	    int y = 0;
	    while (y < yb) {
		      int o = ofs + y * line, so = y * width;
		      int x = 0;
		      while (x < xb) {
		        d[o + x] = rgb1[(src1[so + x] + lutOffset1) & 0xFFFF];
		        x++;
		      }
	          while (x < width) {
		        d[o + x] = rgb2[(src2[so + x] + lutOffset2) & 0xFF];
	            x++;
	          }
	          y++;
	    }
	    while (y < height) {
		      int o = ofs + y * line, so = y * width;
		      int x = 0;
		      while (x < xb) {
		        d[o + x] = rgb2[(src2[so + x] + lutOffset2) & 0xFF];
		        x++;
		      }
	          while (x < width) {
		        d[o + x] = rgb1[(src1[so + x] + lutOffset1) & 0xFFFF];
            	x++;
	          }
	          y++;
	    }
	} else {
	    int y = 0;
	    while (y < yb) {
	      int o = ofs + y * line;
		    int x = 0;
		    while (x < xb) {
		      d[o + x] = rgb1[(src1[o + x] + lutOffset1) & 0xFFFF];
		      x++;
		    }
	        while (x < width) {
		      d[o + x] = rgb2[(src2[o + x] + lutOffset2) & 0xFF];
	          x++;
	        }
	        y++;
	    }
	    while (y < height) {
	    	int o = ofs + y * line;
	        int x = 0;
	        while (x < xb) {
	          d[o + x] = rgb2[(src2[o + x] + lutOffset2) & 0xFF];
	          x++;
	        }
	        while (x < width) {
		      d[o + x] = rgb1[(src1[o + x] + lutOffset1) & 0xFFFF];
           	  x++;
	        }
	        y++;
	    }
	}  
  }

  /**
   * Returns the same fixed text for any position; the view coordinates are not used.
   */
  public String getInfoAt(int x, int y, int vwidth, int vheight) {
    return  "cross op";
  }

  /**
   * Reports 0 for every position, so this operator yields no pixel value under the pointer.
   */
  public double getValueAt(int x, int y, double relX, double relY, int vwidth, int vheight) {
	return 0.;  
  }
}
