package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.info.ImageState;
import com.dordarex.jvision.renderer.RDCRenderer;
import com.dordarex.jvision.renderer.Renderer;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * A picture in picture overlay.
 * Such an overlay displays a small image of another view
 * together with a capture rectangle showing the area of the source image
 * which is currently visible in the source view.
 */
public class PictureInPictureOverlay extends SyncableRendererOverlay {
    
    private static final String PIP_NAME = "PiP Overlay";
    private View sourceView = null;
    
    
    /**
     * Creates a picture in picture overlay for the given source view.
     * @param pipRenderer Renderer which computes the PiP image
     * @param sourceV The view whose visible area is shown by the capture rectangle
     * @param sourceRenderer The renderer of the source view; its image bounds are copied
     * to the image state of the pipRenderer
     * @param sync parameter containing the sync data (position, width etc.)
     */
    public PictureInPictureOverlay(RDCRenderer pipRenderer, ImgView2 sourceV, RDCRenderer sourceRenderer,
            PictureInPictureOverlaySyncData sync) {
        super(PIP_NAME, pipRenderer, sync);
        
        this.sourceView = sourceV;
        
        //the PiP image is displayed without zoom
        pipRenderer.getAreaFitHandler().resetZoomFactor();
        
        // Together with the zoom reset, this makes the PiP show the whole image centered, whatever
        // the pipRenderer held before.
        pipRenderer.getActiveImageDef().resetTransformedViewportCenter();
        
        //the PiP image gets the same image bounds as the source so that the
        //capture rectangle matches the source view
        ImageState pip_is = pipRenderer.getImageState();
        ImageState source_is = sourceRenderer.getImageState();
        
        // The bounds are cloned so that later changes to the PiP image state do not alter the
        // source renderer's rectangle, and the reverse.
        pip_is.setImageBounds((Rectangle)source_is.getImageBounds().clone());
    }
    
    /**
     * Paints this {@code PictureInPictureOverlay} on the given {@code BufferedImageHolder}:
     * a black background, the PiP content, a gray frame and the capture rectangle
     * in the mapping color.
     * 
     * @param bi The object holder for the paint process.
     */
    @Override
    public void paintOverlay(BufferedImageHolder bi) {
        
        int x = p0x;
        int y = p0y;
        
        int overlayWidth = getDisplayedWidth();
        int overlayHeight = getDisplayedHeight();
        
        Renderer rdc_source = sourceView.getRenderer();
        
        //set the geometry of the pic in pic so that the capture rectangle
        //can be calculated in its screen coordinates
        renderer.setGeometry(overlayWidth, overlayHeight, 0, 0);
        
        //map the four corners of the source view from source screen coordinates
        //via image coordinates to screen coordinates of the pic in pic
        IImageState is_source = rdc_source.getImageState();
        IImageState is_pip = renderer.getImageState();
        
        // Each source view corner goes screen to image in the source state, then image to screen
        // in the PiP state; the four corners are needed because rotation or flipping can make any
        // one of them the top left.
        double[] screen_coords_source_top_left = {0,0};
        double[] image_coords_source_top_left = {0,0};
        is_source.screenToImage(  screen_coords_source_top_left, image_coords_source_top_left, null );
        double[] screen_coords_pip_top_left = {0,0};
        is_pip.imageToScreen( image_coords_source_top_left, screen_coords_pip_top_left, null );
        
        double[] screen_coords_source_top_right = { sourceView.getcwidth(),0 };
        double[] image_coords_source_top_right = {0,0};
        is_source.screenToImage(  screen_coords_source_top_right, image_coords_source_top_right, null );
        double[] screen_coords_pip_top_right = {0,0};
        is_pip.imageToScreen( image_coords_source_top_right, screen_coords_pip_top_right, null );
        
        double[] screen_coords_source_bottom_left = { 0, sourceView.getcheight() };
        double[] image_coords_source_bottom_left = {0,0};
        is_source.screenToImage(  screen_coords_source_bottom_left, image_coords_source_bottom_left, null );
        double[] screen_coords_pip_bottom_left = {0,0};
        is_pip.imageToScreen( image_coords_source_bottom_left, screen_coords_pip_bottom_left, null );
        
        double[] screen_coords_source_bottom_right = { sourceView.getcwidth() , sourceView.getcheight() };
        double[] image_coords_source_bottom_right = {0,0};
        is_source.screenToImage(  screen_coords_source_bottom_right, image_coords_source_bottom_right, null );
        
        double[] screen_coords_pip_bottom_right = {0,0};
        is_pip.imageToScreen( image_coords_source_bottom_right, screen_coords_pip_bottom_right, null );
        
        //a rectangle with negative width is not shown, so the minimum of all
        //corners is used for any flipping and rotation
        int top_left_point_rectangle_X = (int)Math.min(Math.min(screen_coords_pip_top_left[0],
                screen_coords_pip_top_right[0]), Math.min(screen_coords_pip_bottom_left[0],
                screen_coords_pip_bottom_right[0]));
        int top_left_point_rectangle_Y = (int)Math.min(Math.min(screen_coords_pip_top_left[1],
                screen_coords_pip_top_right[1]), Math.min(screen_coords_pip_bottom_left[1],
                screen_coords_pip_bottom_right[1]));
        
        // Width and height come only from the diagonal top left to bottom right; under a 90 degree
        // rotation this still spans the rectangle, since that diagonal stays a diagonal. Example:
        // corners at (10,20) and (60,50) give 50 by 30.
        int width_rectangle = (int)Math.round
                (Math.abs(screen_coords_pip_bottom_right[0] - screen_coords_pip_top_left[0] ) );
        int height_rectangle =  (int)Math.round
                (Math.abs(screen_coords_pip_bottom_right[1] - screen_coords_pip_top_left[1] ) );
        
        // first draw whole rectangle black
        bi.graphics.setColor(Color.BLACK);
        // The black fill comes first so that areas the PiP content leaves unpainted stay black
        // rather than showing the image below.
        bi.graphics.fillRect(x, y, overlayWidth, overlayHeight);
        
        // then the overlay content
        super.paintOverlay(bi);
        
        // afterwards a gray frame around the pic in pic
        bi.graphics.setColor(Color.gray);
        bi.graphics.drawRect(x, y, overlayWidth, overlayHeight);
        
        //clip to the pic in pic area
        bi.graphics.setColor(OverlayConfig.mappingColor);
        // One extra pixel in each direction keeps the right and bottom edges of the gray frame,
        // which drawRect paints at x+width and y+height, inside the clip.
        bi.graphics.setClip(x, y, overlayWidth+1, overlayHeight+1);
        
        // The capture rectangle was computed in PiP coordinates with origin 0,0, so the graphics
        // are shifted to the overlay position; this must be undone before returning.
        bi.graphics.translate(x, y);
        
        bi.graphics.drawRect(top_left_point_rectangle_X, top_left_point_rectangle_Y,
                width_rectangle,  height_rectangle);
        
        // outline around the capture rectangle
        if (isUseOutlineFont())
        {
           bi.graphics.setColor(Color.black);
           // The two black rectangles, one pixel outside and one inside, frame the colored line so
           // it stays visible on bright and dark image areas.
           bi.graphics.drawRect(top_left_point_rectangle_X-1, top_left_point_rectangle_Y-1,
                   width_rectangle+2, height_rectangle+2);
           bi.graphics.drawRect(top_left_point_rectangle_X+1, top_left_point_rectangle_Y+1,
                   width_rectangle-2, height_rectangle-2);
        }
        
        bi.graphics.translate(-x, -y);
        // Resets the clip to the whole image so that later painters are not limited to the PiP
        // area.
        bi.graphics.setClip(0, 0, bi.width, bi.height);
        
        bi.graphics.setColor(OverlayConfig.mappingColor);
    }
    
    
    /**
     * Passes selected events on to the renderer of the pic in pic and
     * invalidates and repaints the given view afterwards.
     *
     * @param e The event
     * @param obj An optional parameter
     * @param flags Additional information about the modified object
     * @param v View
     */
    public void propagateTEvent(TEvent e, Object obj, int flags, View v)
    {
        // Only these event ids reach the PiP renderer; all others are ignored, and the view is not
        // repainted for them.
        if  (e.id == TEvent.EVENTID_VISUAL_FLIP_HOR ||
             e.id == TEvent.EVENTID_VISUAL_FLIP_VER ||
             e.id == TEvent.EVENTID_VISUAL_ROTATE_LEFT ||
             e.id == TEvent.EVENTID_VISUAL_ROTATE_RIGHT ||
             e.id == TEvent.EVENTID_VISUAL_RESET_ALL ||
             e.id == TEvent.EVENTID_VISUAL_WINDOW ||
             e.id == TEvent.EVENTID_VISUAL_TF_SPEC ||
             e.id == TEvent.EVENTID_VISUAL_INVERT_DEFAULT ||
             e.id == TEvent.EVENTID_VISUAL_INVERT)
        {
          renderer.handleTEvent(e, obj, flags, v);
          v.invalidate();
          v.repaint();
        }
    }
}
