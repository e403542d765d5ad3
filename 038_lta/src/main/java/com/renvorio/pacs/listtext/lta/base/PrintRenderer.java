package com.renvorio.pacs.listtext.lta.base;

import com.renvorio.pacs.login.URLProviderFactory;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/**
 * Class which implements the Printable interface in order to render a
 * component. The component is rendered to a page format that is used for
 * printing. The page count is calculated and a footer is drawn at the bottom
 * of the page. Optionally a header text is drawn at the top of the page.
 */
public class PrintRenderer implements Printable {
	
	private JComponent component;
	private int totalNumPages = -1;
	private String headerText = null;
	/**
	 * 
	 * @param component The component which shall be rendered to the print page
	 * @param headerText Header text for the page
	 */
	public PrintRenderer(JComponent component, String headerText) {
		this(component);
		this.headerText = headerText;
	}
	
	public PrintRenderer(JComponent component) {
		this.component = component;
	}
	
	/**
	 * Page count is computed on the first call and cached, so the component must not change size
	 * between pages of one print job.
	 */
	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		
		Graphics2D g2d = (Graphics2D)g;
		double componentOffset = 0;
		int stringWidth = 0;
		int fontHeight = g2d.getFontMetrics().getHeight();
		int fontDescent = g2d.getFontMetrics().getDescent();
		double pageWidth = pageFormat.getImageableWidth();
		
		// Scales the component so its width fills the imageable width; for example 800 px wide on
		// 400 pt gives 0.5.
		double scale = pageWidth / component.getWidth();
		double pageHeight = pageFormat.getImageableHeight();
		double componentHeight = pageHeight;
		// header text drawn?
		if(headerText != null) {
			// Space for a header line plus a descent above and below it, taken off the body
			// height.
			componentOffset = (double) fontHeight + 2 * fontDescent;	
			componentHeight -= componentOffset;
		}
		// The footer always takes the same band, whether or not a header is drawn.
		componentHeight -= (double) fontHeight + 2 * fontDescent;
		// determine total number of pages only if it is not already calculated
		if(totalNumPages == -1) {
			if((component instanceof JTextComponent) || (component instanceof JTable))
				totalNumPages = getNumberOfPages(g, pageFormat, component);
			else {
				// For example a 2000 px component at scale 0.5 with a 600 pt body gives ceil(1000
				// / 600) = 2 pages.
				totalNumPages = (int) Math.ceil((component.getHeight() * scale) / componentHeight);
			}
		}
		
		if (pageIndex >= totalNumPages) {
			return(NO_SUCH_PAGE);
		}
		
		// set page bounds
		g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		
		g2d.setFont(component.getFont());
		
		// the header
		if(headerText != null) {
			stringWidth = g2d.getFontMetrics().stringWidth(headerText);
			// The header is centered horizontally and its baseline sits one font height down.
			g2d.drawString(headerText, ((int) (pageWidth - stringWidth) / 2), fontHeight - fontDescent);
		}
		
		// the footer
		int footerPosition = (int) pageHeight - fontDescent;
		if(headerText != null) {
			g2d.drawLine(0, fontHeight + fontDescent, (int) pageWidth, fontHeight + fontDescent);
		}
		g2d.drawLine(0, footerPosition - fontHeight, (int) pageWidth, footerPosition - fontHeight);
		// print user name
		String user = URLProviderFactory.getProvider().getLoginInformation().getUserFullName();
		g2d.drawString(Messages.getString("PrintRenderer.PrintedBy") + " " + user, 0, footerPosition);
		// print date
		String dateString = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date());
		stringWidth = g2d.getFontMetrics().stringWidth(dateString );
		g2d.drawString(dateString, (int) (pageWidth - stringWidth) / 2, footerPosition);
		String pageString = Messages.getString("PrintRenderer.Page") + " " + (pageIndex + 1) + " " + Messages.getString("PrintRenderer.PageOf") + " " + totalNumPages;
		stringWidth = g2d.getFontMetrics().stringWidth(pageString);
		g2d.drawString(pageString, (int) pageWidth - stringWidth, footerPosition);
		
	    // Tables squeeze their own printable into the body height by scaling vertically, then undo
	    // the imageable offset that their printable adds itself, shifted below the header.
	    if (component instanceof JTable) {
	        JTable table = (JTable)component;
	        Printable p = table.getPrintable(JTable.PrintMode.FIT_WIDTH, null, null);
	        g2d.scale(1.0, componentHeight/pageFormat.getImageableHeight());
	        g2d.translate(-pageFormat.getImageableX(), -pageFormat.getImageableY() + componentOffset);
	        return(p.print(g2d, pageFormat, pageIndex));
	    }
	    
	    // text components are printed through their own printable
	    if (component instanceof JTextComponent) {
	        JTextComponent textComponent = (JTextComponent)component;
	        Printable p = textComponent.getPrintable(null, null);
	        g2d.scale(1.0, componentHeight/pageFormat.getImageableHeight());
	        g2d.translate(-pageFormat.getImageableX(), -pageFormat.getImageableY() + componentOffset);
	        return(p.print(g2d, pageFormat, pageIndex));
	    }
		
		// move the first page down
        g2d.translate(0, -pageIndex*componentHeight + componentOffset);
        // set the shape to cut off defined area to be printed
        g2d.setClip(0, (int) componentHeight*pageIndex, (int) pageWidth, (int) componentHeight);
        // set the scale
        g2d.scale(scale, scale);
        // draw the component on a new printable page 
        component.paint(g2d);
		
        return(Printable.PAGE_EXISTS);
    }

	/**
	 * Renders every page into a throwaway graphics copy until the printable reports no more pages;
	 * returns that count, or 0 for other component types.
	 */
	private int getNumberOfPages(Graphics g, PageFormat pageFormat, JComponent comp) throws PrinterException {
		Printable printable = null;
		if(comp instanceof JTextComponent) 
			printable = ((JTextComponent) comp).getPrintable(null, null);
		else if(comp instanceof JTable)
			printable = ((JTable) comp).getPrintable(JTable.PrintMode.FIT_WIDTH, null, null);
		else 
			return 0;
        Graphics2D g2d = (Graphics2D)g.create();
        int pageIndex = 0;
        int status = 0;
        while(true) {
        	status = printable.print(g2d, pageFormat, pageIndex);
        	if(status != Printable.PAGE_EXISTS) 
        		break;
        	pageIndex++;
        }
		return pageIndex;
	}
}
