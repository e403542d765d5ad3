/*
 * Describes one printer image format (rows, columns, display format, film orientation and size,
 * resolution ID, pixel spacing and requested-size flag) and builds it from, or turns it into, a
 * dcm4che Attributes item. Instances come from the public constructors, from create on a single
 * item, or from createList over every item of a sequence. toDataset then produces a fresh
 * Attributes with all eight attributes marked mandatory. Enumerated values are parsed from strings
 * with each type's get lookup.
 */
package com.renvorio.pacs.listtext.dicomobject.module.print;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.YesNo;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmOrientation;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmSizeID;
import com.renvorio.pacs.listtext.dicomobject.type.print.ResolutionID;
import com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat.ImageDisplayFormat;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class ImageFormat extends AbstractDatasetSource {

	private Integer rows;
	private Integer columns;
	private ImageDisplayFormat imageDisplayFormat;
	private FilmOrientation filmOrientation;
	private FilmSizeID filmSizeID;
	private ResolutionID printerResolutionID;
	/**
	 * Stays null until it is read from a dataset or set, because neither public constructor
	 * assigns it.
	 */
	private double[] printerPixelSpacing = null;
	private YesNo requestedImageSizeFlag;

	public ImageFormat() {
	}

	/**
	 * Leaves rows, columns and printerPixelSpacing null and fixes the resolution ID to Standard;
	 * setRows, setColumns and setPrinterPixelSpacing fill the rest.
	 */
	public ImageFormat(ImageDisplayFormat imageDisplayFormat,
			FilmOrientation filmOrientation, FilmSizeID filmSize, YesNo imageSizeFlag) {
		this.imageDisplayFormat = imageDisplayFormat;
		this.filmOrientation = filmOrientation;
		this.filmSizeID = filmSize;
		this.printerResolutionID = ResolutionID.Standard;
		this.requestedImageSizeFlag = imageSizeFlag;
	}

	/**
	 * Private, so that dataset-built instances go through create, which screens out a null ds
	 * before these reads run.
	 */
	private ImageFormat(Attributes ds) {
		rows = getInteger(ds, Tag.Rows);
		columns = getInteger(ds, Tag.Columns);
		imageDisplayFormat = ImageDisplayFormat.get(getString(ds,
				Tag.ImageDisplayFormat));
		filmOrientation = FilmOrientation.get(getString(ds, Tag.FilmOrientation));
		filmSizeID = FilmSizeID.get(getString(ds, Tag.FilmSizeID));
		printerResolutionID = ResolutionID.get(getString(ds,
				Tag.PrinterResolutionID));
		printerPixelSpacing = getDoubles(ds, Tag.PrinterPixelSpacing);
		requestedImageSizeFlag = YesNo.get(getString(ds,
				Tag.RequestedImageSizeFlag));
	}

	/**
	 * Returns null instead of constructing when ds is null; createList relies on this to drop such
	 * entries.
	 */
	public static ImageFormat create(Attributes ds) {
		if (ds == null)
			return null;
		return new ImageFormat(ds);
	}

	/**
	 * Returns an empty list, never null, when ds has no sequence under seqTag. For a three-item
	 * sequence, the result holds three formats unless an item is null.
	 */
	public static List<ImageFormat> createList(Attributes ds, int seqTag) {
		List<ImageFormat> list = new ArrayList<ImageFormat>();
		Sequence seq = ds.getSequence(seqTag);
		if (seq == null)
			return list;
		for (int i = 0; i < seq.size(); i++) {
			ImageFormat temp = create(seq.get(i));
			if (temp != null)
				list.add(temp);
		}
		return list;
	}

	/**
	 * imageDisplayFormat must be non-null here because dicom() is called on it directly; the other
	 * fields go to set as they are.
	 */
	public Attributes toDataset() {
		Attributes ds = new Attributes();
		set(rows, ds, Tag.Rows, Type.Mandatory);
		set(columns, ds, Tag.Columns, Type.Mandatory);
		set(imageDisplayFormat.dicom(), ds, Tag.ImageDisplayFormat,
				Type.Mandatory);
		set(filmOrientation, ds, Tag.FilmOrientation, Type.Mandatory);
		set(filmSizeID, ds, Tag.FilmSizeID, Type.Mandatory);
		set(printerResolutionID, ds, Tag.PrinterResolutionID, Type.Mandatory);
		set(printerPixelSpacing, ds, Tag.PrinterPixelSpacing, Type.Mandatory);
		set(requestedImageSizeFlag, ds, Tag.RequestedImageSizeFlag,
				Type.Mandatory);
		return ds;
	}

	public Integer getColumns() {
		return columns;
	}

	public void setColumns(Integer columns) {
		this.columns = columns;
	}

	public FilmOrientation getFilmOrientation() {
		return filmOrientation;
	}

	public void setFilmOrientation(FilmOrientation filmOrientation) {
		this.filmOrientation = filmOrientation;
	}

	public FilmSizeID getFilmSizeID() {
		return filmSizeID;
	}

	public void setFilmSizeID(FilmSizeID filmSizeID) {
		this.filmSizeID = filmSizeID;
	}

	public ImageDisplayFormat getImageDisplayFormat() {
		return imageDisplayFormat;
	}

	public void setImageDisplayFormat(ImageDisplayFormat imageDisplayFormat) {
		this.imageDisplayFormat = imageDisplayFormat;
	}

	public double[] getPrinterPixelSpacing() {
		return printerPixelSpacing;
	}

	public void setPrinterPixelSpacing(double[] printerPixelSpacing) {
		this.printerPixelSpacing = printerPixelSpacing;
	}

	public ResolutionID getPrinterResolutionID() {
		return printerResolutionID;
	}

	public void setPrinterResolutionID(ResolutionID printerResolutionID) {
		this.printerResolutionID = printerResolutionID;
	}

	public YesNo getRequestedImageSizeFlag() {
		return requestedImageSizeFlag;
	}

	public void setRequestedImageSizeFlag(YesNo requestedImageSizeFlag) {
		this.requestedImageSizeFlag = requestedImageSizeFlag;
	}

	public Integer getRows() {
		return rows;
	}

	public void setRows(Integer rows) {
		this.rows = rows;
	}

}
