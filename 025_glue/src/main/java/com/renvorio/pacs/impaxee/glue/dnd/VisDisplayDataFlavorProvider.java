/*
 * Offers a vis display's images for drag and drop in two flavors. DataInfoFlavor is built from the
 * frame data of the dragged vis. The WADO flavor carries an XML list of image URLs. For that list,
 * the selected vis objects of the parent display data are used, or just the dragged vis when it
 * has no parent. Each URL is built from the image's source and its study, series and instance
 * UIDs.
 */
package com.renvorio.pacs.impaxee.glue.dnd;

import com.renvorio.pacs.data.dicom.WADOUtils;
import com.renvorio.pacs.data.shared.dnd.DataInfoFlavor;
import com.renvorio.pacs.data.shared.dnd.DataInfoTransferData;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.impaxee.glue.data.DataObjectUtilities;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IDataObject;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplayData;
import com.dordarex.jvision.vis.dnd.IVisDisplayDataFlavorProvider;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class VisDisplayDataFlavorProvider implements IVisDisplayDataFlavorProvider
{
    private static final ALogger log = ALogger.getLogger(VisDisplayDataFlavorProvider.class);
	/**
	 * The DataFlavor(Class, String) constructor makes this a serialized-object flavor whose
	 * representation class is IXMLWadoImageList.
	 */
	public final static DataFlavor WADO_FLAVOR = new DataFlavor(IXMLWadoImageList.class, "Dicom Wado Flavor");
    private static final DataFlavor[] flavors = {
        DataInfoFlavor.FLAVOR,
        WADO_FLAVOR
    };

	@Override
	public DataFlavor[] getSupportedFlavors()
	{
		return flavors;
	}

	@Override
	public boolean isFlavorSupported(DataFlavor flavor)
	{
        if (flavor != null) {    
            for (DataFlavor f : flavors) {
                if (flavor.equals(f)) {
                    return true;
                }
            }
        }
        return false;
    }

	@Override
	public Object getTransferData(DataFlavor flavor, Vis2 vis) throws UnsupportedFlavorException
	{
        if (isFlavorSupported(flavor)) {
            if (DataInfoFlavor.FLAVOR.equals(flavor)) {
                // Only the dragged vis's own frame data is converted, even when other vis objects
                // are selected.
                Collection<IDataObject> data = new ArrayList<IDataObject>();
            	data.add(vis.getData().getFrameData());
            	DataInfoTransferData d = new DataInfoTransferData();
                Collection<? extends IDataInfo> infos =  DataObjectUtilities.createObjectInfos(data);
                if (infos != null)
                	d.setDataInfo(new ArrayList<IDataInfo>(infos));
                return d;
            }
            else if (WADO_FLAVOR.equals(flavor)) {
            	StringBuilder sbuilder = new StringBuilder();
            	sbuilder.append("<images>");
            	
            	VisDisplayData vdd = vis.getData().getParent();
                List<VisData> data = vdd == null ? 
                		Collections.singletonList(vis.getData()) : 
                			vdd.getSelectedVis();

                // Each image becomes one element, e.g. <images><image url="..."/></images>. With
                // no usable URL the result is just <images></images>.
                for(VisData d : data)
                {
                	// Failures are caught per image, so an image that cannot be resolved is logged
                	// and skipped while the rest are still listed.
                	try
					{
	                	ILoadableInfo loadable = d.getFrameData().getLoadableDataInfo();
	                	URL url = WADOUtils.makeFullURL(loadable.getSource(), loadable.getStudyUID(), loadable.getSeriesUID(), loadable.getSOPInstanceUID());
	                	
	                	if(null != url)
	                	{
	                		sbuilder.append("<image url=\"");
	                		// Escaping is needed because the URL sits inside a double-quoted
	                		// attribute. A query such as a=1&b=2 becomes a=1&amp;b=2.
	                		sbuilder.append(escapeXMLCharacters(url.toString()));
	                		sbuilder.append("\"/>");
	                	}
					}
                	catch (Exception e)
					{
                		log.error(null, e);
					}
                }
                
            	sbuilder.append("</images>");

            	return new XMLWadoImageList(sbuilder.toString());
            }
        }
        throw new UnsupportedFlavorException(flavor);
    }
	
	private static String escapeXMLCharacters(String s)
	{
		// Ampersand must be replaced first; otherwise the entities added below would be escaped
		// again, e.g. "<" would become "&amp;lt;".
		s = s.replaceAll("&", "&amp;");
		// None of these characters is special in a regular expression, so replaceAll acts as a
		// plain text replacement.
		s = s.replaceAll("<", "&lt;");
		s = s.replaceAll(">", "&gt;");
		s = s.replaceAll("\"", "&quot;");
		s = s.replaceAll("'", "&apos;");
		return s;
	}
}
