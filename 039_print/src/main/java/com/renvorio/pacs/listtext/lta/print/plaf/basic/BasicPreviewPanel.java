/*
 * Shows one rendered page of the print manager's selected format at a time, with buttons to move
 * between, add and delete pages. Each page change sets actualPage and calls drawPreview, which
 * cancels any pending render, shows a busy placeholder, makes sure a page exists, clamps the index
 * and asks the selected printer for an asynchronous preview with this panel as listener. The
 * result comes back through printProgressed, which hands the image to sendPreview, or through
 * printFinished, which shows an empty frame if no image came. previewContext marks a render still
 * pending, and the synchronized methods guard it.
 */
package com.renvorio.pacs.listtext.lta.print.plaf.basic;

import com.renvorio.pacs.base.swing.busylabel.JXBusyLabel;
import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.base.swing.icon.PIconFactory;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.listtext.lta.base.LTAComponentFactory;
import com.renvorio.pacs.listtext.lta.print.IImageBoxInfo;
import com.renvorio.pacs.listtext.lta.print.IPreview;
import com.renvorio.pacs.listtext.lta.print.Messages;
import com.renvorio.pacs.listtext.lta.print.PrintManager;
import com.renvorio.pacs.listtext.print.IPrintContext;
import com.renvorio.pacs.listtext.print.IPrintContext.Status;
import com.renvorio.pacs.listtext.print.IPrintContextListener;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmBox;
import com.renvorio.pacs.listtext.print.preview.PreviewPrintContext;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.logging.ALogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class BasicPreviewPanel extends JPanel implements IPreview, IPrintContextListener {

	private static final long serialVersionUID = 7654776918269517217L;
	private static final String ICON_PATH = "/com/renvorio/pacs/listtext/lta/print/plaf/basic/icons/";
	/**
	 * Every toolbar icon below is loaded through this factory at size 24.
	 */
	private static final PIconFactory ICON_FACTORY = LTAComponentFactory.instance.createIconFactory(24);                  
	
	private static final PIcon NEXT_PAGE_ICON = ICON_FACTORY.loadIcon(BasicPreviewPanel.class, ICON_PATH + "NextSingleArrow.svg");                    
	private static final PIcon PREVIOUS_PAGE_ICON = ICON_FACTORY.loadIcon(BasicPreviewPanel.class, ICON_PATH + "PreviousSingleArrow.svg");                    
	private static final PIcon FIRST_PAGE_ICON = ICON_FACTORY.loadIcon(BasicPreviewPanel.class, ICON_PATH + "PreviousDoubleArrow.svg");
	private static final PIcon LAST_PAGE_ICON = ICON_FACTORY.loadIcon(BasicPreviewPanel.class, ICON_PATH + "NextDoubleArrow.svg");
	private static final PIcon DELETE_ALL_PAGES_ICON = ICON_FACTORY.loadIcon(BasicPreviewPanel.class, ICON_PATH + "DeleteAllPages.svg");
	private static final PIcon DELETE_PAGE_ICON = ICON_FACTORY.loadIcon(BasicPreviewPanel.class, ICON_PATH + "DeletePage.svg");
	private static final PIcon ADD_PAGE_ICON = ICON_FACTORY.loadIcon(BasicPreviewPanel.class, ICON_PATH + "AddPage.svg");
	protected PrintManager manager = null;
	
	private JLabel pageInfo = null;
	
    private static ALogger log = ALogger.getLogger(BasicPreviewPanel.class);
    private JPanel previewMain;
	/**
	 * Zero-based index of the page shown; pageInfo displays it plus one.
	 */
	private int actualPage;
	private JLabel previewLbl;
	private JPanel preview;
	private JPanel noPreview;
	private JXBusyLabel previewLoading;
	private JLabel noPreviewLbl;
	private JButton firstBtn;
	private JButton addBtn;
	private JButton previousBtn;
	private JButton nextBtn;
	private JButton deleteBtn;
	private JButton deleteAllBtn;
	private JButton lastBtn;
	private DragnDropHandler handler;
	/**
	 * Non-null only while a requested render has produced no image yet; printFinished relies on
	 * this to tell whether an image ever arrived.
	 */
	private IPrintContext previewContext = null;
	
    /**
     * manager is stored before initUI because createComponents hands it to the drag-and-drop
     * handler; the panel registers itself with the manager only once it is fully built.
     */
    public BasicPreviewPanel(PrintManager manager) {
    	this.manager = manager;
    	initUI();
    	manager.setPreviewManager(this);
    }
    
    /**
     * After this call manager is null, so no page action or drawPreview may run on this panel
     * again.
     */
    public synchronized void uninstall() {
    	
    	manager = null;
    	
		noPreview.removeAll();
		preview.removeAll();
		previewMain.removeAll();
		previewContext = null;
		removeAll();
    }
    
    private void initUI() {
        createComponents();
        installLayout();
    }
    
    private void createComponents() {
    	
	    pageInfo = new JLabel("");
	    pageInfo.setHorizontalTextPosition(SwingConstants.CENTER);
	    pageInfo.setFont(pageInfo.getFont().deriveFont(Font.BOLD));
	    // All seven navigation and edit buttons share this one scaled 50x36 preferred size.
	    Dimension dim = GUI.getScaledDimension(new Dimension(50, 36));
	    
	    firstBtn = SwingUtilities2.createButton(new FirstPage());
	    firstBtn.setPreferredSize(dim);
	    
	    previousBtn = SwingUtilities2.createButton(new PreviousPage());
	    previousBtn.setPreferredSize(dim);
	    
	    nextBtn = SwingUtilities2.createButton(new NextPage());
	    nextBtn.setPreferredSize(dim);
	    
	    lastBtn = SwingUtilities2.createButton(new LastPage());
	    lastBtn.setPreferredSize(dim);
	    
	    deleteBtn = SwingUtilities2.createButton(new DeletePage());
	    deleteBtn.setPreferredSize(dim);
	    
	    deleteAllBtn = SwingUtilities2.createButton(new DeleteAllPages());
	    deleteAllBtn.setPreferredSize(dim);
	    
	    addBtn = SwingUtilities2.createButton(new AddPage());
	    addBtn.setPreferredSize(dim);
	    
	    // Holds both the image panel and the loading placeholder; resetPreview and sendPreview
	    // keep exactly one of them visible.
	    previewMain = new JPanel(new FlowLayout(FlowLayout.CENTER));

		previewLbl = new JLabel("");
		Border previewBorder = BorderFactory.createLineBorder(new Color(70, 70, 70), 10);
		previewLbl.setBorder(previewBorder);
		// The handler is bound to previewLbl, the same label isPreviewComponent matches.
		handler = new DragnDropHandler(previewLbl, manager, this);
		preview = new JPanel(new FlowLayout(FlowLayout.CENTER));
		preview.add(previewLbl);
		preview.setVisible(false);
		previewMain.add(preview);
		
		GridBagLayout gbl = new GridBagLayout();
		noPreview = new JPanel(gbl);
		previewLoading = new JXBusyLabel(GUI.getScaledDimension(32, 32));
		noPreviewLbl = new JLabel(Messages.getString("BasicPreviewPanel.CreatingPreview"));
		// Constraints are registered on the layout first; the later add calls pass no constraints,
		// which GridBagLayout treats as keeping the ones already set. This puts the message in row
		// 0 with a 190-pixel top inset and the spinner in row 1 below it.
		gbl.addLayoutComponent(noPreviewLbl, new GridBagConstraints(0, 0, 1, 1, 0, 0, 
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(190, 5, 5, 5), 0, 0));
		gbl.addLayoutComponent(previewLoading, new GridBagConstraints(0, 1, 1, 1, 0, 0, 
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		noPreview.add(previewLoading);
		noPreview.add(noPreviewLbl);
		noPreview.setVisible(false);
		previewMain.add(noPreview);
    }
    
    private void installLayout() {
    	setLayout(new BorderLayout(5,5));
    	
    	super.add(previewMain, BorderLayout.CENTER);
    	// Called here so the panel starts with the placeholder visible; no render exists yet, so
    	// nothing is cancelled.
    	resetPreview();
    	
    	JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    	btnPanel.add(firstBtn);
    	btnPanel.add(previousBtn);
    	btnPanel.add(pageInfo);
    	btnPanel.add(nextBtn);
    	btnPanel.add(lastBtn);
    	btnPanel.add(deleteBtn);
    	btnPanel.add(deleteAllBtn);
    	btnPanel.add(addBtn);
    	super.add(btnPanel, BorderLayout.SOUTH);
    }
    
    private int getPageCount() {return manager.getSelectedFormat().getPageCount();}
    
    /**
     * Example: with 3 pages and actualPage 5, the index is clamped to 2 before page 2 is
     * requested. The returned context is kept so a later reset can cancel it.
     */
    public synchronized void drawPreview() {
    	resetPreview();
    	previewLoading.setBusy(true);
    	
    	log.debug("Creating new preview");
    	if(manager.getSelectedFormat().getPageCount() == 0)
			manager.getSelectedFormat().createEmptyPage();
    	
		if(actualPage >= manager.getSelectedFormat().getPageCount()) {
			actualPage = manager.getSelectedFormat().getPageCount()-1;
		}
		
		previewContext = manager.getSelectedPrinter().createPagePreview(
				manager.getSelectedFormat(), manager.getGeneralSetting(), actualPage, this);

    }
    
    /**
     * Cancelling the pending context before a new request keeps an older render from being treated
     * as current. The busy animation is stopped here; drawPreview restarts it right after.
     */
    public synchronized void resetPreview() {
    	if(previewContext != null) {
    		previewContext.cancel();
    		previewContext = null;
    	}
    	
    	noPreview.setVisible(true);
    	preview.setVisible(false);
    	previewMain.revalidate();
    	previewMain.repaint();
    	previewLoading.setBusy(false);
    }
    
    private void updatePage() {
    	drawPreview();
    }
    
	private class AddPage extends AbstractAction {
		private static final long serialVersionUID = 5237407841788782784L;


		public AddPage() {
			super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("BasicPreviewPanel.NewPageTT"));
			super.putValue(Action.SMALL_ICON, ADD_PAGE_ICON);
		}

		/**
		 * The new page's index is taken as count minus one, so with 2 pages the add makes 3 and
		 * shows index 2.
		 */
		public void actionPerformed(final ActionEvent e) {
			manager.getSelectedFormat().createEmptyPage();    	    			    			
			actualPage = manager.getSelectedFormat().getPageCount()-1;
			updatePage();
		}
	}
    
	private class DeleteAllPages extends AbstractAction {
		private static final long serialVersionUID = -6018799842555593341L;

		public DeleteAllPages() {
			super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("BasicPreviewPanel.DeleteAllTT"));
			super.putValue(Action.SMALL_ICON, DELETE_ALL_PAGES_ICON);
		}

		/**
		 * Pages are removed from the last index down, so deleting page i never shifts the indices
		 * still to be visited. Each page's non-null boxes are deselected in the manager before the
		 * page goes. One empty page is then created so the preview has something to show.
		 */
		public void actionPerformed(final ActionEvent e) {
			for (int i = manager.getSelectedFormat().getPageCount()-1; i >= 0; i--) {
				List<IImageBoxInfo> data = manager.getSelectedFormat().getDataOnPage(i);
				List<IImageBoxInfo> objects = new ArrayList<IImageBoxInfo>();
				for(IImageBoxInfo el : data) {
					if(el != null)
						objects.add(el);
				}
				manager.deselectData(objects);

				manager.getSelectedFormat().deletePage(i);
			}
			manager.getSelectedFormat().createEmptyPage();
			actualPage = 0;
			updatePage();
		}
	}
    
	private class DeletePage extends AbstractAction {
		private static final long serialVersionUID = -6018799842555593341L;

		public DeletePage() {
			super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("BasicPreviewPanel.DeletePageTT"));
			super.putValue(Action.SMALL_ICON, DELETE_PAGE_ICON);
		}

		/**
		 * Example: with 3 pages and actualPage 2, deleting leaves 2 pages and the index becomes 1.
		 * Deleting the only page gives count 0, so the index becomes minus one and is then raised
		 * to 0; drawPreview then creates an empty page.
		 */
		public void actionPerformed(final ActionEvent e) {

			List<IImageBoxInfo> data = manager.getSelectedFormat().getDataOnPage(actualPage);
			List<IImageBoxInfo> objects = new ArrayList<IImageBoxInfo>();
			for(IImageBoxInfo el : data) {
				if(el != null)
					objects.add(el);
			}
			manager.deselectData(objects);

			manager.getSelectedFormat().deletePage(actualPage);
			if(actualPage >= manager.getSelectedFormat().getPageCount()) {
				actualPage = manager.getSelectedFormat().getPageCount()-1;
			}
			if(actualPage < 0)
				actualPage = 0;
			updatePage();
		}
	}
	
    private class FirstPage extends AbstractAction {
		private static final long serialVersionUID = 0L;

		public FirstPage() {
			super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("BasicPreviewPanel.FirstPageTT"));
			super.putValue(Action.SMALL_ICON, FIRST_PAGE_ICON);
		}

		public void actionPerformed(ActionEvent e) {
			actualPage = 0;
			updatePage();
		}
	}
	
	private class LastPage extends AbstractAction {
		private static final long serialVersionUID = 0L;

		public LastPage() {
			super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("BasicPreviewPanel.LastPageTT"));
			super.putValue(Action.SMALL_ICON, LAST_PAGE_ICON);
		}

		public void actionPerformed(ActionEvent e) {
			actualPage = getPageCount() - 1;
			updatePage();
		}
	}
	
	private class PreviousPage extends AbstractAction {
		private static final long serialVersionUID = 0L;

		public PreviousPage() {
			super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("BasicPreviewPanel.PreviousPageTT"));
			super.putValue(Action.SMALL_ICON, PREVIOUS_PAGE_ICON);
		}

		public void actionPerformed(ActionEvent e) {
			// At the first page the click does nothing, not even a redraw.
			if (actualPage > 0) {
				actualPage--;
				updatePage();
			}								
		}
	}
	
	private class NextPage extends AbstractAction {
		private static final long serialVersionUID = 0L;

		public NextPage() {
			super.putValue(Action.SHORT_DESCRIPTION, Messages.getString("BasicPreviewPanel.NextPageTT"));
			super.putValue(Action.SMALL_ICON, NEXT_PAGE_ICON);
		}

		public void actionPerformed(ActionEvent e) {
			// At the last page the click does nothing; the bound uses the live page count.
			if (actualPage < getPageCount()-1) {
				actualPage++;
				updatePage();
			}								
		}
	}
	
	/**
	 * The page argument is only logged; pageInfo is built from actualPage, e.g. index 1 of 5 pages
	 * shows "2/5". A null image clears the label's icon, leaving just the bordered frame. On
	 * displays with a scale factor above 1, the image is resized smoothly to GUI's scaled width
	 * and height before display.
	 */
	public void sendPreview(int page, BufferedImage bi) {
		log.debug("Preview for page:"+page+" arrived");
		previewLoading.setBusy(false);
		preview.setVisible(true);
		noPreview.setVisible(false);
		previewLbl.setIcon(null);
		if(bi != null) {
			Image img = bi;
			if(GUI.getScaleFactor() > 1)
				img = bi.getScaledInstance(GUI.getScaledInt(bi.getWidth()), GUI.getScaledInt(bi.getHeight()), Image.SCALE_SMOOTH);
			previewLbl.setIcon(new ImageIcon(img));
		}
		if(getPageCount() == 0)
			pageInfo.setText("0");
		else
			pageInfo.setText((actualPage+1)+"/"+getPageCount());
    	previewMain.revalidate();
    	previewMain.repaint();
    }

	public int getActualPage() {return actualPage;}
	
	/**
	 * Only moves the index to the first page; nothing is redrawn until drawPreview runs.
	 */
	public void resetPageCount() {actualPage = 0;}
	
	/**
	 * Shows an empty frame only when previewContext is still set, meaning printProgressed never
	 * delivered an image and no reset happened since.
	 */
	@Override
	public synchronized void printFinished(IPrintContext pc, Status status) {
		if(previewContext != null)
			sendPreview(actualPage, null);
	}

	/**
	 * previewContext is cleared first so the printFinished that follows does not replace the image
	 * with an empty frame. The cast requires the context passed in to be a PreviewPrintContext.
	 */
	@Override
	public synchronized void printProgressed(IPrintContext pc, Status status, MapperFilmBox fb) {
		previewContext = null;
		BufferedImage bi = ((PreviewPrintContext) pc).getPreviewImage(fb);
		sendPreview(actualPage, bi);
		log.info("Preview finished");
	}
	
	/**
	 * Lets the drag-and-drop code tell whether a component is this panel's preview image label.
	 */
	@Override
	public boolean isPreviewComponent(Object comp) {
		return comp == this.previewLbl;
	}

}
