/*
 * Holds the viewing settings of one display as a mutable bean: zoom mode and factor, viewport
 * center and alignment, flip, invert, rotation, window level, scroll position, 4D navigation and
 * thick-slab options. Most fields start with non-null defaults, but windowCenter, windowWidth,
 * orientation, filterName, emprThickness and isJumpToFirstKeyImageEnabled start as null. The copy
 * constructor and clone both go through initFrom, which copies each of the 23 fields through the
 * IDisplayState getters, so a new field has to be added there or it is lost on copy. The
 * deprecated viewport setters round to three decimals, while setViewPortCenter stores its values
 * unrounded.
 */
package com.renvorio.pacs.impaxee.hanging.model;

import com.renvorio.pacs.impaxee.hanging.model.enums.PrimaryDimension;
import com.renvorio.pacs.impaxee.hanging.model.enums.ThickMode;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.dordarex.base.data.Orientation;
import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;
import com.dordarex.jvision.image.fithandler.AreaFitHandler;

/**
 * Representation of a display state.
 * <p>
 * These states are:
 * <ul>
 * <li>Zoom Type</li>
 * <li>Image Orientation</li>
 * <li>Zoom Factor</li>
 * <li>Image position</li>
 * </ul>
 */
public class DisplayState extends AbstractIntermediateXMLElement implements IDisplayState {

	private ZoomMode zoomMode = ZoomMode.NORMAL;
	private Double magnificationRatio = 0.0;
	private Double viewPortCenterX = 0.0;
	private Double viewPortCenterY = 0.0;
	private AreaFitHandler.ViewportCenterAlignmentX viewPortCenterAlignmentX = AreaFitHandler.ViewportCenterAlignmentX.CENTER;
	private Boolean imageHorizontalFlip = false;
	private Boolean imageInvert = false;
	private Boolean isLocalizerEnabled = false;
	private Integer imageRotation = 0;
	private Double windowCenter;
	private Double windowWidth;
	private Boolean useWindowLevel = false;
	private Orientation orientation;
	private Boolean synced = false;
	private Double scrollPosition = 0.0;
	private Boolean isJumpToFirstKeyImageEnabled;
	/**
	 * Starts at -1 rather than null, and initFrom carries over whatever the source holds.
	 */
	private Integer keyImageOverviewStudyIndex = -1;
	private String filterName;
	private Integer navigationPosition4D = 1; // Valid values are 1-based, while everything else is 0-based
	/**
	 * Only Boolean.FALSE selects back-to-front counting in relativeNagivationPosition4D, so a null
	 * here behaves like the default true.
	 */
	private Boolean is4DNavigationPositionOrderFrontToBack = true;
	private PrimaryDimension primaryDimension4D = PrimaryDimension.DEFAULT;
	private Double emprThickness;
	private ThickMode emprMode = ThickMode.DEFAULT;

	public DisplayState()
	{}
	
	/**
	 * Copies from any IDisplayState implementation through initFrom. A null argument throws
	 * NullPointerException on the first getter call.
	 */
	public DisplayState(IDisplayState displayState)
	{
		initFrom(displayState);
	}

	@Override
	public Boolean getSynced() {
		return synced;
	}

	@Override
	public void setSynced(Boolean synced) {
		this.synced = synced;
	}

	@Override
	public Integer getKeyImageOverviewStudyIndex() {
		return keyImageOverviewStudyIndex;
	}

	@Override
	public void setKeyImageOverviewStudyIndex(Integer index) {
		keyImageOverviewStudyIndex = index;
	}
	
	@Override
	public Orientation getPreferedOrientation() {
		return orientation;
	}

	@Override
	public void setPreferedOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	/**
	 * Accepted only for compatibility: the value is not stored, and the matching getter always
	 * returns null.
	 */
	@Deprecated
	public void setPresentationSizeMode(PresentationSizeMode presentationSizeMode) {}

	@Deprecated
	public PresentationSizeMode getPresentationSizeMode() 
	{
		return null;
	}

	@Override
	public void setEMPRThickness(Double emprThickness) {
		this.emprThickness = emprThickness;
	}

	@Override
	public Double getEMPRThickness() {
		return emprThickness;
	}

	@Override
	public void setEMPRMode(ThickMode emprMode) {
		this.emprMode = emprMode;
	}

	@Override
	public ThickMode getEMPRMode() {
		return emprMode;
	}

	@Override
	public Double getMagnificationRatio() {
		return magnificationRatio;
	}

	@Override
	public void setMagnificationRatio(Double magnificationRatio) {
		this.magnificationRatio = magnificationRatio;
	}

	@Override
	public Boolean getImageHorizontalFlip() {
		return imageHorizontalFlip;
	}

	@Override
	public void setImageHorizontalFlip(Boolean imageHorizontalFlip) {
		this.imageHorizontalFlip = imageHorizontalFlip;
	}

	@Override
	public Boolean getImageInvert() {
		return imageInvert;
	}

	@Override
	public void setImageInvert(Boolean imageInvert) {
		this.imageInvert = imageInvert;
	}

	@Override
	public Boolean getLocalizerEnabled() {
		return isLocalizerEnabled;
	}

	@Override
	public void setLocalizerEnabled(Boolean isEnabled) {
		this.isLocalizerEnabled = isEnabled;
	}

	@Override
	public Integer getImageRotation() {
		return imageRotation;
	}

	@Override
	public void setImageRotation(Integer imageRotation) {
		this.imageRotation = imageRotation;
	}

	@Override
	public Double getWindowCenter() {
		return windowCenter;
	}

	@Override
	public void setWindowCenter(Double windowCenter) {
		this.windowCenter = windowCenter;
	}

	@Override
	public Double getWindowWidth() {
		return windowWidth;
	}

	@Override
	public void setWindowWidth(Double windowWidth) {
		this.windowWidth = windowWidth;
	}

	@Override
	public Double getViewPortCenterX() {
		return viewPortCenterX;
	}

	/**
	 * Adds 0.5 and truncates with an int cast, so 0.4567 becomes 457.2, then 457, then 0.457.
	 * Because the cast truncates toward zero, -0.4567 becomes -456.2, then -456, then -0.456. A
	 * null input stores null.
	 */
	@Deprecated
	public void setViewPortCenterX(Double viewPortCenterX) {
		// rounds the value to 3 decimal digits
		this.viewPortCenterX = (viewPortCenterX != null)
				? (((int)((viewPortCenterX*1000)+0.5))/1000.0)
				: null;
	}
	
	@Override
	public Double getViewPortCenterY() {
		return viewPortCenterY;
	}

	/**
	 * Same three-decimal rounding and null handling as setViewPortCenterX.
	 */
	@Deprecated
	public void setViewPortCenterY(Double viewPortCenterY) {
		// rounds the value to 3 decimal digits
		this.viewPortCenterY = (viewPortCenterY != null)
				? (((int)((viewPortCenterY*1000)+0.5))/1000.0)
						: null;
	}

	@Override
	public AreaFitHandler.ViewportCenterAlignmentX getViewPortCenterAlignmentX() {
		return viewPortCenterAlignmentX;
	}
	
	@Override
	public void setViewPortCenterAlignmentX(AreaFitHandler.ViewportCenterAlignmentX viewPortCenterAlignmentX) {
		this.viewPortCenterAlignmentX = viewPortCenterAlignmentX;		
	}
	
	/**
	 * Primitive parameters mean this path can never store null. Unlike the deprecated single-axis
	 * setters, it does not round.
	 */
	@Override
	public void setViewPortCenter(double vpCenterX, double vpCenterY) {
		this.viewPortCenterX = vpCenterX;
		this.viewPortCenterY = vpCenterY;
	}

	@Override
	public ZoomMode getZoomMode() {
		return zoomMode;
	}

	@Override
	public void setZoomMode(ZoomMode zoomMode) {
		this.zoomMode = zoomMode;
	}

	@Override
	public Double getScrollPosition() {
		return scrollPosition;
	}

	@Override
	public void setScrollPosition(Double scrollPosition) {
		this.scrollPosition = scrollPosition;
	}

	@Override
	public Boolean getJumpToFirstKeyImage() {
		return isJumpToFirstKeyImageEnabled;
	}

	@Override
	public void setJumpToFirstKeyImage(Boolean isEnabled) {
		isJumpToFirstKeyImageEnabled = isEnabled;
	}

	@Override
	public Boolean getUseWindowLevel() {
		return useWindowLevel;
	}

	@Override
	public void setUseWindowLevel(Boolean useWindowLevel) {
		this.useWindowLevel = useWindowLevel;
	}

	@Override
	public String getFilterName() {
		return filterName;
	}

	@Override
	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	/**
	 * Converts the 1-based stored position to 0-based before choosing the direction. For example,
	 * position 3 with order FALSE gives fromBack(2), and with order true or null gives
	 * fromFront(2). A null position returns null, and a stored 0 is passed on as -1 without any
	 * range check.
	 */
	@Override
	public RelativeInteger relativeNagivationPosition4D() {
		if (navigationPosition4D == null) {
			return null;
		}
		
		int zeroBasedNavigationPosition4D = navigationPosition4D - 1;
		if (Boolean.FALSE.equals(this.getIsNavigationPosition4DOrderFrontToBack())) {
			return RelativeInteger.fromBack(zeroBasedNavigationPosition4D);
		} else {
			return RelativeInteger.fromFront(zeroBasedNavigationPosition4D);
		}
	}
	
	@Override
	public Integer getNavigationPosition4D() {
		return navigationPosition4D;
	}

	@Override
	public void setNavigationPosition4D(Integer navigationPosition) {
		this.navigationPosition4D = navigationPosition;
	}

	@Override
	public Boolean getIsNavigationPosition4DOrderFrontToBack() {
		return is4DNavigationPositionOrderFrontToBack;

	}

	@Override
	public void setIsNavigationPosition4DOrderFrontToBack(Boolean isFrontToBack) {
		this.is4DNavigationPositionOrderFrontToBack = isFrontToBack;
	}

	@Override
	public PrimaryDimension getPrimaryDimension4D() {
		return primaryDimension4D;
	}

	@Override
	public void setPrimaryDimension4D(PrimaryDimension primaryDimension4D) {
		this.primaryDimension4D = primaryDimension4D;
	}
	
	/**
	 * Builds a fresh instance through the no-arg constructor and initFrom instead of Object.clone,
	 * so the copy's values come from the IDisplayState getters.
	 */
	@Override
	public DisplayState clone() {
		DisplayState clone = new DisplayState();
		clone.initFrom(this);
		
		return clone;
	}
	
	/**
	 * Overwrites every field unconditionally, so a null returned by the source replaces this
	 * object's non-null default, for example zoomMode NORMAL.
	 */
	private void initFrom(IDisplayState displayState)
	{
		this.zoomMode = displayState.getZoomMode();
        this.magnificationRatio = displayState.getMagnificationRatio();
        this.viewPortCenterX = displayState.getViewPortCenterX();
        this.viewPortCenterY = displayState.getViewPortCenterY();
        this.viewPortCenterAlignmentX = displayState.getViewPortCenterAlignmentX();
        this.imageHorizontalFlip = displayState.getImageHorizontalFlip();
        this.imageInvert = displayState.getImageInvert();
        this.isLocalizerEnabled = displayState.getLocalizerEnabled();
        this.imageRotation = displayState.getImageRotation();
        this.windowCenter = displayState.getWindowCenter();
        this.windowWidth = displayState.getWindowWidth();
        this.useWindowLevel = displayState.getUseWindowLevel();
        this.orientation = displayState.getPreferedOrientation();
        this.synced = displayState.getSynced();
        this.scrollPosition = displayState.getScrollPosition();
        this.isJumpToFirstKeyImageEnabled = displayState.getJumpToFirstKeyImage();
        this.filterName = displayState.getFilterName();
        this.keyImageOverviewStudyIndex = displayState.getKeyImageOverviewStudyIndex();
        this.navigationPosition4D = displayState.getNavigationPosition4D();
        this.is4DNavigationPositionOrderFrontToBack = displayState.getIsNavigationPosition4DOrderFrontToBack();
        this.primaryDimension4D = displayState.getPrimaryDimension4D();
        this.emprMode = displayState.getEMPRMode();
        this.emprThickness = displayState.getEMPRThickness();
	}
	
}
