package com.renvorio.pacs.listtext.print;

/**
 * A film or paper size in millimetres, with the borders the device cannot print on.
 */
public interface IFilmSize {

	public String getName();

	public double getWidth();

	public double getHeight();

	/**
	 * FilmBoxSheet lays the image boxes out over this area, not over the full film width.
	 */
	public double getPrintableAreaWidth();

	public double getPrintableAreaHeight();

	public double getLeftBorder();

	public double getRightBorder();

	public double getTopBorder();

	public double getBottomBorder();
}
