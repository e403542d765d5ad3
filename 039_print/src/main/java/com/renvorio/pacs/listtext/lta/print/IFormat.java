/*
 * Describes a print layout of rows and columns whose image boxes are spread over pages. Callers
 * place, insert, move or remove IImageBoxInfo entries by page number and position, and read back a
 * page's entries or all of them. The filled layout becomes a film box layout or a
 * MapperFilmSession for printing. Settings are read from and written to an IConfigurationProvider
 * and edited through a Swing component. A registered IPrintConfigurationListener offers
 * layout-reset and redraw callbacks.
 */
package com.renvorio.pacs.listtext.lta.print;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.listtext.dicomobject.module.print.ImageFormat;
import com.renvorio.pacs.listtext.print.IDisplayFormat;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmSession;
import com.renvorio.pacs.listtext.print.renderer.layout.IFilmBoxLayout;

import java.util.List;

import javax.swing.JComponent;

public interface IFormat {

    String EXT_PT = "com.renvorio.pacs.listtext.lta.print.PrintFormat";

    String toString();

    String getCompleteSetting();

    int getRowCount();

    int getColumnCount();

    JComponent getUI();

    void reset();

    void initFromConfig(IConfigurationProvider provider);

    void saveToConfig(IConfigurationProvider provider);

    void registerListener(IPrintConfigurationListener listener);

    void deletePage (int nr);
    
    int getPageCount();
    
    /**
     * The PrintManager.SPLIT_TYPE argument controls how the list is divided across pages.
     */
    void addData(List<IImageBoxInfo> data, PrintManager.SPLIT_TYPE splitType);
    
    void createNewPage();
    
    void createEmptyPage();

    IImageBoxInfo addData(int nr, float x, float y, IImageBoxInfo infos);

    void insertData(int referenceNumber, float x, float y, List<IImageBoxInfo> infos);

    IImageBoxInfo isDataOn(int nr, float x, float y);

    void removeData(IImageBoxInfo object);

    void moveData(int nr, float x, float y, IDataInfo dataInfo);

    /**
     * Picks one ImageFormat from the candidates; preferPortrait states the orientation wanted when
     * several fit.
     */
    ImageFormat chooseFormat(List<ImageFormat> formats, boolean preferPortrait);

    IFilmBoxLayout getLayout(boolean portrait);

    /**
     * printerPageSpread is a boxed Integer, so callers may pass null.
     */
    MapperFilmSession getMapperFilmSession(IDisplayFormat format, IDicomConfigProvider configProvider,
            IPrintSetting printSetting, Integer printerPageSpread);

    List<IImageBoxInfo> getDataOnPage(int pageNr);

    List<IImageBoxInfo> getAllData();

}
