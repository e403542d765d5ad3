/*
 * Callback contract for a preview display that receives rendered page images by page number and
 * reports the page it is showing.
 */
package com.renvorio.pacs.listtext.lta.print;

import java.awt.image.BufferedImage;

public interface IPreview {
    void drawPreview();

    int getActualPage();

    void resetPreview();

    void sendPreview(int pageNr, BufferedImage preview);

    void resetPageCount();

    boolean isPreviewComponent(Object o);
    
}
