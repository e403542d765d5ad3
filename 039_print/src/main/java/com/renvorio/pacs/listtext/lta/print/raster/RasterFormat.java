/*
 * Keeps the images to print as one flat list of slots, read in pages of rows*columns slots in
 * row-major order, where null marks an empty cell. The placement methods turn fractional x,y
 * coordinates in [0,1) into the index page*rows*columns + row*columns + column and edit that list.
 * getPage pads the list with nulls up to a whole page and hands RasterPage a copy of that page's
 * slots, and deleteTrailingNulls trims the padding again. getMapperFilmSession turns the pages
 * into film boxes that carry the printer settings, and chooseFormat picks a printer image format
 * that can hold the grid. The grid and size setters call redraw on the listener from
 * registerListener, so it must be set first.
 */
package com.renvorio.pacs.listtext.lta.print.raster;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.dicomobject.module.print.ImageFormat;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.renvorio.pacs.listtext.dicomobject.type.print.ConfigurationInformation;
import com.renvorio.pacs.listtext.dicomobject.type.print.DecimateCropBehavior;
import com.renvorio.pacs.listtext.dicomobject.type.print.MagnificationType;
import com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat.StandardImageDisplayFormat;
import com.renvorio.pacs.listtext.lta.print.IDicomConfigProvider;
import com.renvorio.pacs.listtext.lta.print.IFormat;
import com.renvorio.pacs.listtext.lta.print.IImageBoxInfo;
import com.renvorio.pacs.listtext.lta.print.IPrintConfigurationListener;
import com.renvorio.pacs.listtext.lta.print.IPrintSetting;
import com.renvorio.pacs.listtext.lta.print.Messages;
import com.renvorio.pacs.listtext.lta.print.PrintManager;
import com.renvorio.pacs.listtext.lta.print.remote.AnnotationUtils;
import com.renvorio.pacs.listtext.print.IDisplayFormat;
import com.renvorio.pacs.listtext.print.dicompm.DicomFilmBoxConfiguration;
import com.renvorio.pacs.listtext.print.dicompm.DicomImageBoxConfiguration;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmBox;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmSession;
import com.renvorio.pacs.listtext.print.mapper.MapperImageBox;
import com.renvorio.pacs.listtext.print.renderer.layout.IFilmBoxLayout;
import com.renvorio.pacs.listtext.print.renderer.layout.RasterFilmBoxLayout;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

public class RasterFormat implements IFormat {

	private static final ALogger log=ALogger.getLogger(RasterFormat.class);
	
	/**
	 * Created on the first getUI call and reused after that.
	 */
	private RasterPanel panel;
	/**
	 * rows*columns is the number of slots per page in every index calculation; the panel's
	 * spinners keep each value between 1 and 12.
	 */
	private int rows = 1;
	private int columns = 1;
	
	/**
	 * setRowCount, setColumnCount, setRealSize and setRealSizeEnlarged all call redraw on this.
	 */
	private IPrintConfigurationListener listener = null;

	/**
	 * Slots of all pages one after another; null entries are empty cells, and nulls are also used
	 * as padding so that each page starts at a multiple of rows*columns.
	 */
	private ArrayList<IImageBoxInfo> boxes = null;
	
	private boolean realSize = false;
	/**
	 * Null means no enlargement; setRealSizeEnlarged sets it to 1.1 and setRealSize(false) clears
	 * it.
	 */
	private Double zoomRatio = null;
	
	public RasterFormat() {
		boxes = new ArrayList<IImageBoxInfo>();
	}

	/**
	 * Reads the raster child node and empties the slot list; when zoom_ratio is absent, the
	 * current zoomRatio is kept.
	 */
	public void initFromConfig(IConfigurationProvider config) {
		config = config.getNode("raster");
		rows = (int) config.getLong("rows");
		columns = (int) config.getLong("columns");
		boxes = new ArrayList<IImageBoxInfo>();
		realSize = config.getBoolean("real_size");
		if (config.exists ("zoom_ratio"))
			zoomRatio = config.getDouble ("zoom_ratio");
	}

	public void saveToConfig(IConfigurationProvider config) {
		config = config.getNode("raster");
		config.setLong("rows", rows);
		config.setLong("columns", columns);
		config.setBoolean("real_size", realSize);
		// A null ratio removes any stored zoom_ratio so that a later initFromConfig does not read
		// it back.
		if (zoomRatio != null) {
			config.setDouble ("zoom_ratio", zoomRatio);
		} else if (config.exists ("zoom_ratio")) {
			config.removeValue ("zoom_ratio");
		}			
	}

	public void reset() {
		boxes = new ArrayList<IImageBoxInfo>();
	}

	/**
	 * Removes nulls from the end only, so empty cells between images stay; for example [A, null,
	 * B, null, null] becomes [A, null, B].
	 */
	private void deleteTrailingNulls() {
		if (boxes == null || boxes.size() < 1)
			return;
		int i;
		for (i = boxes.size()-1; i>=0 && boxes.get(i) == null; i--) {
			boxes.remove(i);
		}
	}

	private RasterPage getPage(int pageNumber) {
		int dataElementsPerPage = rows*columns;
		int startIndex = rows*columns*pageNumber;
		int elementsToAdd = dataElementsPerPage;

		// Beyond the last page there is nothing to slice, so null is returned before any padding.
		if (pageNumber < 0 || pageNumber >= this.getPageCount())
			return null;

		// Pads to whole pages so that subList stays in range; for example, on a 2x2 grid with 5
		// slots, page 1 gives 8 > 5, so 4 - 5%4 = 3 nulls are added and slots 4..8 are sliced.
		if ((pageNumber+1)*dataElementsPerPage > boxes.size()){
			elementsToAdd = dataElementsPerPage - (boxes.size() % dataElementsPerPage);
			for (int i = 0; i<elementsToAdd; i++)
				boxes.add(null);
		}

		// The page gets a copy, so its setObj does not write back into boxes.
		List<IImageBoxInfo> boxData = new ArrayList<IImageBoxInfo>(boxes.subList(startIndex, startIndex+dataElementsPerPage));
		return new RasterPage(columns, rows,boxData);
	}

	/**
	 * Finds the image under the fractional point; through getPage, this can also pad the slot list
	 * to a whole page.
	 */
	public IImageBoxInfo isDataOn (int pageNum, float x, float y)	{
		RasterPage page = getPage (pageNum);
		return page.getObjAt(x, y);
	}

	/**
	 * Removes the first slot equal to image, and every later slot moves forward by one, so images
	 * can move across page boundaries.
	 */
	public void removeData(IImageBoxInfo image) {
		boxes.remove(image);
		deleteTrailingNulls();
	}
	
	/**
	 * Climbs one, two or three getTreeParent levels to the series, study or patient key; a null
	 * result never starts a new page in addData.
	 */
	private String getUID(IObjectInfo obj, PrintManager.SPLIT_TYPE type) {
		switch (type) {
		case NO_SPLIT:
			return null;
		case SPLIT_ON_PATIENT:
			return obj.getTreeParent().getTreeParent().getTreeParent().getKey();
		case SPLIT_ON_STUDY:
			return obj.getTreeParent().getTreeParent().getKey();
		case SPLIT_ON_SERIE:
			return obj.getTreeParent().getKey();
		default:
			return null;
		}

	}
	
	/**
	 * Appends the images in order; when the split key changes from the previous image,
	 * createNewPage pads the current page so the image starts a new one. Example on a 2x2 grid:
	 * [A1, A2] from series A plus B1 adds two nulls, and B1 lands at index 4.
	 */
	public void addData(List<IImageBoxInfo> data, PrintManager.SPLIT_TYPE splitting) {
		String oldUID = null; 
		String nUID = null;
		
		//delete possible nulls on the last page
		deleteTrailingNulls ();
		
		// After the trim, the last slot holds an image unless the list is empty, so its key seeds
		// the comparison.
		if (boxes.size() > 0) {
			IImageBoxInfo lastBox = boxes.get(boxes.size()-1);
			oldUID = getUID(lastBox.getObjectInfo(),splitting);
		}
	
		for (IImageBoxInfo el : data) {
			nUID = getUID(el.getObjectInfo(),splitting);
			if (oldUID != null && nUID != null && !oldUID.equals(nUID))
				this.createNewPage();
			else
				deleteTrailingNulls();
			oldUID = nUID;
			boxes.add (el);
		}
	}

	/**
	 * Inserts from the cell under x,y and pushes later slots back, but an empty target cell is
	 * replaced instead of pushed. Example: on a 2x2 grid, page 1 with x=0.6 and y=0.2 gives column
	 * 1, row 0 and startIndex 4+1=5.
	 */
	public void insertData(int pageNum, float x, float y, List<IImageBoxInfo> data) {
		if (getPageCount() <= pageNum)
			return;
		int column	= (int) Math.floor (x*columns);
		int row		= (int) Math.floor (y*rows);
		int startIndex = rows*columns*pageNum + column + row*columns;
		for (int i = 0; i<data.size(); i++) {
			// Recomputed on each pass because an insert without a removal makes the list grow.
			int lastBoxesIndex = boxes.size()-1;
			if ((startIndex+i) <= lastBoxesIndex) {
				if (boxes.get(startIndex+i) == null)
					boxes.remove(startIndex+i);
				boxes.add(startIndex+i, data.get(i));
			} else
				boxes.add(data.get(i));
		}
		deleteTrailingNulls ();
		log.info(data.size()+" elements added at position "+startIndex);
	}
	
	/**
	 * Looks only on the given page for the image whose object key equals data's key, and swaps it
	 * with the contents of the cell under x,y; when the image is not found, nothing changes.
	 */
	public void moveData (int page, float x, float y, IDataInfo data) {
		
		if (this.getPageCount()<=page)
			return;

		int column	= (int) Math.floor (x*columns);
		int row		= (int) Math.floor (y*rows);
		
		int startIndex = rows*columns*page+column + row * columns;
		int originalIndex = -1;

		
		int pageStart = rows*columns*page;
		for (int i = 0; i<columns*rows; i++) {
			if (boxes.get(pageStart+i) != null && boxes.get(pageStart+i).getObjectInfo().getKey().equals(data.getKey())) {
				originalIndex = pageStart+i;
				break;
			}
		}
		
		if (originalIndex != -1) {
			IImageBoxInfo boxToMove = boxes.get(originalIndex);
			
			if (boxes.get(startIndex) != null) {
				// Adding at an index and then removing the next index works as a set, so the list
				// size stays the same.
				boxes.add(originalIndex, boxes.get(startIndex));
				boxes.remove(originalIndex+1);
			} else {
				boxes.add(originalIndex, null);
				boxes.remove(originalIndex+1);
			}
			
			boxes.add(startIndex, boxToMove);
			boxes.remove(startIndex+1);
		}
	}
	
	/**
	 * Puts data into the cell under x,y and returns the previous occupant, or returns null for a
	 * page that does not exist.
	 */
	public IImageBoxInfo addData (int pageNum, float x, float y, IImageBoxInfo data) {
		if (getPageCount() <= pageNum)
			return null;

		// getPage has already padded boxes to whole pages, so the slot can be written into boxes
		// directly as well as into the page copy.
		RasterPage page = getPage (pageNum);
		int column = (int) Math.floor (x*columns);
		int row    = (int) Math.floor (y*rows);
		IImageBoxInfo old = page.getObj(column, row);
		page.setObj(column, row, data);
		boxes.set(rows*columns*pageNum + column + row*columns, data);
		return old;
	}

	/**
	 * Each removal at startIndex pulls the next slot into that position, so removing rows*columns
	 * times deletes the page and moves later pages up by one.
	 */
	public void deletePage(int number) {
		if (number < getPageCount()) {
			int startIndex = number*columns*rows;
			
			int dataElementsPerPage = rows*columns;			
			for (int i = 0; i<dataElementsPerPage; i++)
				boxes.remove(startIndex);
		}
	}

	public IFilmBoxLayout getLayout(boolean rotate) {
		return new RasterFilmBoxLayout (columns,rows);
	}

	/**
	 * Goes through getPage, so the last page is also padded to full size in boxes.
	 */
	private List<RasterPage> getAllPages() {
		int pageCount = this.getPageCount();
		ArrayList<RasterPage> retList = new ArrayList<RasterPage>(pageCount);
		
		for (int i = 0; i<pageCount; i++) {
			retList.add(getPage(i));
		}
		
		return retList;
	}
	
	/**
	 * A null page maps every page; a page number past the end gives a session without film boxes.
	 */
	@Override
	public MapperFilmSession getMapperFilmSession(IDisplayFormat df,
			IDicomConfigProvider config, IPrintSetting setting, Integer page) {
		MapperFilmSession fs = new MapperFilmSession ();
		fs.setZoomRatio(zoomRatio);
		
		if (page == null) {
			List<RasterPage> allPages = this.getAllPages();
			for (RasterPage layout : allPages) {
				this.addMapper(fs, config, df, setting, layout);
			}
		} else if (page < this.getPageCount())
			this.addMapper(fs, config, df, setting, this.getPage(page));
		return fs;
	}
	
	/**
	 * Add a mapping object for one RasterPage to a MapperFilmSession
	 */
	private void addMapper (MapperFilmSession mfs, IDicomConfigProvider config, IDisplayFormat df, 
												IPrintSetting setting, RasterPage layout) {
		// Read once from config and reused for every image box below.
		MagnificationType magnification = null;
		String smoothing = null;
		MapperFilmBox fb = new MapperFilmBox (df, realSize ? PresentationSizeMode.TrueSize : 
																					 PresentationSizeMode.ScaleToFit);	
		if (layout == null)
			return;	
		
		boolean mappingPrinted = false;
		Map<Integer, String> annotations = null;
		ConfigurationInformation ci = null;
		
		// Without a config, the film box gets no page configuration and each image box gets an
		// empty one.
		if (config != null) {				
			annotations = config.getConfig().getAnnotationBoxes();		
			
	        // set all page-settings in PageConfiguration
			DicomFilmBoxConfiguration pageConfig = new DicomFilmBoxConfiguration();
			fb.mapperConfigurations().add(pageConfig);
			pageConfig.setBorderDensity (config.getBorderDensity());
			pageConfig.setEmptyImageDensity (config.getEmptyDensity());
			if (config.getSelectedMedium().getMaxDensity() != null)
				pageConfig.setMaxDensity (config.getSelectedMedium().getMaxDensity());
			if (config.getSelectedMedium().getMinDensity() != null)
				pageConfig.setMinDensity (config.getSelectedMedium().getMinDensity());

			// An empty default smoothing string means no smoothing type is set.
			if (config.getConfig().getDefaultSmoothingType().length() > 0)
				smoothing = config.getConfig().getDefaultSmoothingType();
			
			if (smoothing != null)
				pageConfig.setSmoothingType (smoothing);
			
			pageConfig.setTrim(config.getTrim());		
			
			magnification = config.getConfig().getDefaultMagnificationType();
			pageConfig.setMagnificationType(magnification);
			
			// On the printer branch flagged by config, non-empty configuration information
			// replaces the annotation display format and marks the mappings as already handled.
			if (config.isAgfaPrinter() && setting.useDemographics()) {
				if (config.getConfig().getConfigurationInformation() != null && config.getConfig().getConfigurationInformation().length() > 0) {
					mappingPrinted = true;
					pageConfig.setAnnotationDisplayFormatID(null);
					ci = ConfigurationInformation.create(config.getConfig().getConfigurationInformation());
					pageConfig.setConfigurationInformation(ci);
				}
					
			} else if (setting.useDemographics()) {
				// Annotation boxes are used only when the printer lists the SOP class UID tested
				// below and annotation boxes are configured.
				String [] sops = config.getConfig().getSopClassesSupported();
				boolean annotationSupported = false;
				for (String el:sops)
					if (el.equals("1.2.840.10008.5.1.1.15"))
						annotationSupported = true;
				if (annotationSupported && annotations != null) {
					pageConfig.setAnnotationDisplayFormatID(config.getConfig().getAnnotationID());
					mappingPrinted = true;
				}		
			}
		}

		mfs.filmBoxes().add(fb);
		// Image boxes are indexed y*columns+x, the same row-major order as RasterPage.getObj;
		// empty cells get no content but still get a configuration.
		for (int x = 0; x<columns; x++) {

			for (int y = 0; y<rows; y++)  {
				MapperImageBox mib = fb.imageBoxes().get(y*columns+x);
				mib.setEvaluator(AnnotationUtils.getEvaluator());
				IImageBoxInfo ibi = layout.getObj(x, y);
				if (ibi != null) {
					mib.setContent(ibi.getObjectInfo(), ibi.getFrameNumber());
					mib.setFramePresentationStateSource(ibi.getFramePresentationStateSource());
				}
								
		        // Image-specific settings
				DicomImageBoxConfiguration boxConfig = new DicomImageBoxConfiguration();
				
				if (config != null) {

					
					boxConfig.setMagnificationType(magnification);
					if (smoothing != null)
						boxConfig.setSmoothingType(smoothing);
					boxConfig.setMaxDensity(config.getSelectedMedium().getMaxDensity());
					boxConfig.setMinDensity(config.getSelectedMedium().getMinDensity());
					// ci stays null unless the configuration information branch set it.
					boxConfig.setConfigurationInformation(ci);
					// At true size, each box asks for cropping instead of decimation.
					if (realSize)
						boxConfig.setRequestedDecimateCropBehavior(DecimateCropBehavior.Crop);
				}
				mib.mapperConfigurations().add(boxConfig);
				// Mappings are drawn per image only when demographics are on and neither
				// printer-side path above took them over.
				mib.setIncludeMappings(setting.useDemographics() && !mappingPrinted);
				
				if (setting.useDemographics() && annotations!= null)
					mib.setAnnotations(annotations);
								
				// Only a single-cell grid puts mappings outside the image.
				if (columns == 1 && rows == 1) {
					mib.setMappingsOutside(true);				
				} else {
					mib.setMappingsOutside(false);
				}
			}
		}
	}
	
	/**
	 * Accepts only standard display formats; with canBeLarger the format's grid must be at least
	 * rows by columns, otherwise it must match exactly.
	 */
	private boolean isOk (ImageFormat format, boolean canBeLarger) {
		if (!(format.getImageDisplayFormat() instanceof StandardImageDisplayFormat))
			return false;
		
		StandardImageDisplayFormat sf = (StandardImageDisplayFormat) format.getImageDisplayFormat();
		
		if (canBeLarger) {
			return sf.getNumberOfColumns() >= columns && sf.getNumberOfRows() >= rows;
		} else {
			return (sf.getNumberOfColumns() == columns && sf.getNumberOfRows() == rows);
		}
	}
	
	/**
	 * A single offered format is taken as it is; otherwise the last exact match, and failing that
	 * the last larger one. With several images, a format that cannot hold the grid gives null; a
	 * single image falls back to the first format. The chosen format then gets this grid as its
	 * display format.
	 */
	public ImageFormat chooseFormat(List<ImageFormat> formats, boolean singleImage) {
		ImageFormat selected = null;
		
		if (formats.size() == 1)
			selected = formats.get(0);
		
		if (selected == null)
			for (ImageFormat f : formats) {
				if (isOk (f, false))
					selected = f;
			}
		
		if (selected == null) {
			for (ImageFormat f : formats) {
				if (isOk (f, true)) 
					selected = f;
			}
		}
		
		if (!singleImage && selected == null)
			return null;
		if (!singleImage && !isOk (selected, true)) 
			return null;
		if (selected == null) {
			selected = formats.get(0);
		}
		StandardImageDisplayFormat sf = new StandardImageDisplayFormat (columns, rows);
		selected.setImageDisplayFormat(sf);
			
		return selected;
	}
	
	public String toString() {
		return getName();
	}
	
	public String getName() {
		return "RasterLayout";
	}
	
	/**
	 * Later calls return the same panel.
	 */
	public JComponent getUI() {
		if (panel == null)
			panel = new RasterPanel(RasterFormat.this);
		return panel;
	}	
	
	/**
	 * No slot moves, so the existing images flow onto pages of the new size; only trailing padding
	 * is trimmed.
	 */
	public void setRowCount(int row) {
		if (row == rows)
			return;
		rows = row;
		deleteTrailingNulls ();
		listener.redraw();
	}

	public void setColumnCount(int column) {
		if (column == columns)
			return;
		columns = column;
		deleteTrailingNulls ();
		listener.redraw();
	}

	public int getRowCount() {
		return rows;
	}

	public int getColumnCount() {
		return columns;
	}

	/**
	 * Example: 2 rows, 3 columns, enlarged real size gives the localized label followed by " - 2x3
	 * 1:1.1".
	 */
	public String getCompleteSetting () {
		String size = "";
		if (realSize) 
			if (zoomRatio != null)
				size = "1:"+zoomRatio.toString();
			else
				size = "1:1";
		
		return Messages.getString("RasterFormat.Raster")+" - "+rows+"x"+columns+"  "+size;
	}

	public boolean isRealSize() {
		return realSize;
	}

	/**
	 * Turning real size off also drops the enlargement.
	 */
	public void setRealSize(boolean realSize) {
		this.realSize = realSize;
		if (!realSize)
			zoomRatio = null;
		listener.redraw();
	}
	
	
	public boolean isRealSizeEnlarged () {
		return zoomRatio != null;
	}
	
	public void setRealSizeEnlarged (boolean enlarged) {
		if (enlarged)
			zoomRatio = 1.1;
		else
			zoomRatio = null;
		
		listener.redraw();
	}

	public void registerListener (IPrintConfigurationListener l) {
		listener = l;		
	}

	/**
	 * Rounds up, so a partly filled last page counts; 5 slots on a 2x2 grid give 2 pages, and an
	 * empty list gives 0.
	 */
	public int getPageCount()	{
		int dataElementsPerPage = columns*rows;
		float pageCount = ((float)boxes.size())/dataElementsPerPage;
		return (int) Math.ceil(pageCount);
	}
	
	/**
	 * Returns a copy with nulls included.
	 */
	public List<IImageBoxInfo> getAllData() {
		return new ArrayList<IImageBoxInfo>(boxes);
	}
	
	public List<IImageBoxInfo> getDataOnPage(int pageNumber) {
		RasterPage page = getPage (pageNumber);
		if (page == null)
			return null;
		else
			return page.getBoxData();
	}

	/**
	 * Example: on a 2x2 grid with 5 slots the remainder is 1, so 3 nulls are added and the next
	 * slot is index 8.
	 */
	public void createNewPage() {
		int dataElementsPerPage = columns*rows;
		int lastpage = boxes.size()%dataElementsPerPage;
		// a full last page needs no padding
		if (lastpage == 0) lastpage = dataElementsPerPage;
		for (int i = 0; i<dataElementsPerPage-lastpage;i++) {
			boxes.add(null);
		}
	}

	/**
	 * One null adds a page only when the existing pages are full; 8 slots on a 2x2 grid become 3
	 * pages, but 5 stay at 2.
	 */
	public void createEmptyPage() {
		boxes.add(null);
	}
}
