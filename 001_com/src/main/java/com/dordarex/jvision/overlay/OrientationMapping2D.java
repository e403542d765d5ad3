package com.dordarex.jvision.overlay;

import com.renvorio.pacs.math.Matrix2d;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.info.IImageState;

import java.awt.Color;

import javax.vecmath.Vector3d;

// care about position of orientations.
public class OrientationMapping2D extends com.dordarex.jvision.overlay.OrientationMapping
{
  /**
   * Direction cosines: indices 0-2 are the row direction, 3-5 the column direction. Null when
   * unset, for NM images, or when a component is out of range.
   */
  private double cosines[];
  private boolean isNM;

  /* mst, msl: the major axis to be displayed at the top / left side
   * 0: left/right (lrX)
   * 1: anterior/posterior (paX)
   * 2: foot/head (fhX)
   */
  private int mst = 0;
  private int msl = 0;

  public OrientationMapping2D(IImageInformation.ImageClass ic)
  {
    super();
    // NM images never get orientation cosines, so their markers always fall back to the defaults.
    this.isNM = (ic == IImageInformation.ImageClass.NM);
  }

  public OrientationMapping2D(View view)
  {
    super(view);
    isNM = (view.getImageInformation().getImageClass() == IImageInformation.ImageClass.NM);
  }

  // discards the cosines if any component lies outside [-1, 1]
  private final void checkCosinuses()
  {
    if(cosines!=null)
    {
      for(int i=0; i<cosines.length; i++)
      {
        if (Math.abs(cosines[i]) > 1d)
        {
          log.error("Orientation outside of range:"+cosines[i]);
          cosines = null;
          return;
        }
      }
    }
  }

  @Override
  protected void updateMapping(IImageState imageState)
  {
    // Cosines must be set before the mapping, because setMapping reads them and checkCosinuses may
    // clear them.
    setCosines(getView().getImageInformation().getImageOrientation());
    setMapping(imageState.getTransform());
  }

  public void setCosines(double[] c)
  {
    if (!this.isNM)
      cosines = c;
    else
      cosines = null;
    checkCosinuses();
  }

  public void setMapping(Matrix2d transform)
  {
    // A mapping is computed only when both the row and the column vector have a non-zero
    // component. Otherwise every marker index falls back to the middle value 1.
    if (cosines != null && ((cosines[0] != 0) || (cosines[1] != 0) || (cosines[2] != 0)) &&
      ((cosines[3] != 0) || (cosines[4] != 0) || (cosines[5] != 0)))
    {
      // set up vectors.
      // first value: for left-right, ant.-post. or foot-head (0, 1, 2 = l/r, a/p, f/h)
      // second value: 0 = x, 1 = y
      // 3d-coordinate
      double lrv[] = {cosines[0], cosines[3]};
      double pav[] = {cosines[1], cosines[4]};
      double fhv[] = {cosines[2], cosines[5]};

      // Mirrors only the horizontal components, so the markers shown on the right read the other
      // way round.
      if(this.isShownOnRight())
      {
        lrv[0] = -lrv[0];
        pav[0] = -pav[0];
        fhv[0] = -fhv[0];
      }

      // transform them - according to the global image coordinate system
      transform.transform(pav);
      transform.transform(lrv);
      transform.transform(fhv);

      // With sign -1 an index is 1 - signum. A positive component gives 0, a negative one gives 2
      // and zero gives 1.
      int sign = -1;

      // set up top and left-side lines with text
      // find the largest component (abs value) and determine its meaning (left/right, ... etc.)
      float msg = 0;
      // The colour intensity follows the component size. For example, a component of 0.5 yields
      // half of each mapping colour channel.
      float gray = (float)Math.abs(lrv[1]);
      msg = gray;
      mst = 0;
      t1 = new Color
             (
               (int)(OverlayConfig.mappingColor.getRed() * gray),
               (int)(OverlayConfig.mappingColor.getGreen() * gray),
               (int)(OverlayConfig.mappingColor.getBlue() * gray)
             );

      lrv[1] = Math.signum(lrv[1]);

      // The int cast of the signum yields -1, 0 or 1, so top1 is always 0, 1 or 2 and can index lr
      // directly.
      top1 = 1 + sign * (int)lrv[1];
      // small components always use the middle index
      if(gray < 0.1) top1=1;

      gray = (float)Math.abs(pav[1]);
      if(msg < gray)
      {
        msg = gray;
        mst = 1;
      }
      t2 = new Color
             (
               (int)(OverlayConfig.mappingColor.getRed() * gray),
               (int)(OverlayConfig.mappingColor.getGreen() * gray),
               (int)(OverlayConfig.mappingColor.getBlue() * gray)
             );

      pav[1] = Math.signum(pav[1]);

      top2 = 1 + sign * (int)pav[1];
      if(gray < 0.1) top2=1;

      gray = (float)Math.abs(fhv[1]);
      // msg is not updated here because no axis is compared after foot/head.
      if(msg < gray)
      {
        mst = 2;
      }
      t3 = new Color
             (
               (int)(OverlayConfig.mappingColor.getRed() * gray),
               (int)(OverlayConfig.mappingColor.getGreen() * gray),
               (int)(OverlayConfig.mappingColor.getBlue() * gray)
             );

      fhv[1] = Math.signum(fhv[1]);

      top3 = 1 + sign * (int)fhv[1];
      if(gray < 0.1) top3=1;

      // The left-side pass uses the x components (index 0) and restarts the maximum search
      // independently of the top pass.
      gray = (float)Math.abs(lrv[0]);
      msg = gray;
      msl = 0;
      l1 = new Color
             (
               (int)(OverlayConfig.mappingColor.getRed() * gray),
               (int)(OverlayConfig.mappingColor.getGreen() * gray),
               (int)(OverlayConfig.mappingColor.getBlue() * gray)
             );

      lrv[0] = Math.signum(lrv[0]);

      left1 = 1 + sign * (int)lrv[0];
      if(gray < 0.1) left1=1;

      gray = (float)Math.abs(pav[0]);
      if(msg < gray)
      {
        msg = gray;
        msl = 1;
      }
      l2 = new Color
             (
               (int)(OverlayConfig.mappingColor.getRed() * gray),
               (int)(OverlayConfig.mappingColor.getGreen() * gray),
               (int)(OverlayConfig.mappingColor.getBlue() * gray)
             );
      pav[0] = Math.signum(pav[0]);

      left2 = 1 + sign * (int)pav[0];
      if(gray < 0.1) left2=1;

      gray = (float)Math.abs(fhv[0]);
      if(msg < gray)
      {
        msl = 2;
      }
      l3 = new Color
             (
               (int)(OverlayConfig.mappingColor.getRed() * gray),
               (int)(OverlayConfig.mappingColor.getGreen() * gray),
               (int)(OverlayConfig.mappingColor.getBlue() * gray)
             );
      fhv[0] = Math.signum(fhv[0]);

      left3 = 1 + sign * (int)fhv[0];
      if(gray < 0.1) left3=1;
    }
    else    // default settings
    {
      top1 = 1;
      top2 = 1;
      top3 = 1;
      left1 = 1;
      left2 = 1;
      left3 = 1;
    }
  }

  public String getMajorTopDirection()
  {
    return getMajorTopDirection(true);
  }

  @Override
  public IImageState getImageState()
  {
    return this.owner != null ? this.owner.getImageState() : null;
  }

  public String getMajorTopDirection(boolean updateMappingToo)
  {
    // With no owner or image state, the result comes from the mapping last computed.
    IImageState imageState = getImageState();
    if (imageState != null && updateMappingToo)
      updateMapping(imageState);

    if (mst == 0)
      return lr[top1];
    else
    if (mst == 1)
      return pa[top2];
    else
      return fh[top3];
  }

  public String getMajorLeftDirection()
  {
    return getMajorLeftDirection(true);
  }

  public String getMajorLeftDirection(boolean updateMappingToo)
  {
    IImageState imageState = getImageState();
    if (imageState != null && updateMappingToo)
      updateMapping(imageState);

    if (msl == 0)
      return lr[left1];
    else
    if (msl == 1)
      return pa[left2];
    else
      return fh[left3];
  }

  /**
   * Returns the X/Y image orientation vectors transformed by the given
   * transformation matrix.
   * Note that the vectors must be initialized to some initial values
   * @param transform the transform to be applied
   * @param u Out: X orientation vector - is set if cosines set
   * @param v Out: Y orientation vector - is set if cosines set
   */
  public void getImageOrientation(Matrix2d transform, Vector3d u, Vector3d v)
  {
    // Refreshes the cosines from the view first, so they are current. Without an image state the
    // cosines last set are used.
    IImageState imageState = getImageState();
    if (imageState != null)
      updateMapping(imageState);
    // When cosines are null, u and v keep whatever values the caller passed in.
    if (cosines != null)
    {
      double lrv[] = {cosines[0], cosines[3]};
      double pav[] = {cosines[1], cosines[4]};
      double fhv[] = {cosines[2], cosines[5]};

      transform.transform(pav);
      transform.transform(lrv);
      transform.transform(fhv);

      // The result is regrouped by patient axis: u collects the x components and v the y
      // components of each axis vector.
      u.x = lrv[0];
      u.y = pav[0];
      u.z = fhv[0];

      v.x = lrv[1];
      v.y = pav[1];
      v.z = fhv[1];
    }
  }

  protected boolean isShownOnRight()
  {
    return false;
  }

  @Override
  final protected int getLeftMarkerHorizontalPosition()
  {
    if(this.isShownOnRight())
    {
      // Right-aligns the marker to the width of an 'R', leaving a 4-pixel margin.
      return this.width - this.getCurrentFontMetrics().charWidth('R')-4;
    }
    else
    {
      return super.getLeftMarkerHorizontalPosition();
    }
  }
}
