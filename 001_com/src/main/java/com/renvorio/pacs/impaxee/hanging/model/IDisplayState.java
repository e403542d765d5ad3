package com.renvorio.pacs.impaxee.hanging.model;

import com.renvorio.pacs.impaxee.hanging.model.enums.PrimaryDimension;
import com.renvorio.pacs.impaxee.hanging.model.enums.ThickMode;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.dordarex.base.data.Orientation;
import com.dordarex.jvision.image.fithandler.AreaFitHandler;

/**
 * Per-display view settings held in a hanging layout. Object-typed values may be null where no
 * value is set.
 */
public interface IDisplayState {

	public abstract Boolean getSynced();

	public abstract void setSynced(Boolean synced);

	public abstract Double getMagnificationRatio();

	public abstract void setMagnificationRatio(Double magnificationRatio);

	public abstract Boolean getImageHorizontalFlip();

	public abstract void setImageHorizontalFlip(Boolean imageHorizontalFlip);

	public abstract Boolean getImageInvert();

	public abstract Orientation getPreferedOrientation();

	public abstract void setPreferedOrientation(Orientation orientation);

	public abstract void setImageInvert(Boolean imageInvert);

	public abstract Integer getKeyImageOverviewStudyIndex();

	public abstract void setKeyImageOverviewStudyIndex(Integer index);

	public abstract Boolean getLocalizerEnabled();

	public abstract void setLocalizerEnabled(Boolean isEnabled);

	public abstract Integer getImageRotation();

	public abstract void setImageRotation(Integer imageRotation);

	public abstract Double getWindowCenter();

	public abstract void setWindowCenter(Double windowCenter);

	public abstract Double getWindowWidth();

	public abstract void setWindowWidth(Double windowWidth);

	/**
	 * No single-axis setters are declared; setViewPortCenter sets both axes together.
	 */
	public abstract Double getViewPortCenterX();

	public abstract Double getViewPortCenterY();

	public abstract Double getEMPRThickness();

	public abstract void setEMPRThickness(Double emprThickness);

	/**
	 * <code>ThickMode.DEFAULT</code> accepts the preconfigured default thickness mode.
	 */
	public abstract ThickMode getEMPRMode();

	public abstract void setEMPRMode(ThickMode emprMode);

	/**
	 * Set the viewport center for the display
	 */
	public abstract void setViewPortCenter(double vpCenterX, double vpCenterY);

	public abstract AreaFitHandler.ViewportCenterAlignmentX getViewPortCenterAlignmentX();

	public abstract void setViewPortCenterAlignmentX(AreaFitHandler.ViewportCenterAlignmentX viewPortCenterAlignmentX);

	public abstract ZoomMode getZoomMode();

	public abstract void setZoomMode(ZoomMode zoomMode);

	public abstract Double getScrollPosition();

	public abstract void setScrollPosition(Double scrollPosition);

	public abstract Boolean getJumpToFirstKeyImage();

	public abstract void setJumpToFirstKeyImage(Boolean isEnabled);

	public abstract Boolean getUseWindowLevel();

	public abstract void setUseWindowLevel(Boolean useWindowLevel);

	public abstract String getFilterName();

	public abstract void setFilterName(String filterName);

	/**
	 * Navigation position as a zero-based index, counted from the front or from the back
	 * depending on the navigation order.
	 *
	 * @return the relative position
	 */
	public RelativeInteger relativeNagivationPosition4D();

	/**
	 * Absolute position of image in a series.
	 */
	public Integer getNavigationPosition4D();

	/**
	 * Absolute position of image in a series.
	 */
	public void setNavigationPosition4D(Integer navigationPosition);

	/**
	 * By default position is ordered front to back.
	 */
	public Boolean getIsNavigationPosition4DOrderFrontToBack();

	/**
	 * By default position is ordered front to back.
	 *
	 * @param isFrontToBack
	 *               true if front to back or false
	 */
	public void setIsNavigationPosition4DOrderFrontToBack(Boolean isFrontToBack);

	public PrimaryDimension getPrimaryDimension4D();

	public void setPrimaryDimension4D(PrimaryDimension primaryDimension4D);

}
