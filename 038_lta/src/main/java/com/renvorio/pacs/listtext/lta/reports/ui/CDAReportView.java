/*
 * Shows a CDA report carried in a DICOM object as HTML. init pulls out the encapsulated document,
 * transforms it with the bundled CDAToHtml.xsl stylesheet, and hands the HTML to a JavaFX WebView
 * embedded in this Swing panel through a JFXPanel. The Swing side builds the panel, while the
 * WebView is created and loaded on the JavaFX thread via Platform.runLater. A one-shot latch,
 * recreated on each init, is released on every path so that waitUntilRendered can block until
 * loading has been handed off or skipped.
 */
package com.renvorio.pacs.listtext.lta.reports.ui;

import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.logging.ALogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebView;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class CDAReportView extends JPanel implements IReportView {

	private static final ALogger log = ALogger.getLogger(CDAReportView.class);
	
	public final static String CDA_VIEW_TYPE = "CDA";

	public static final ReportType[] SUPPORTED_CDA_REPORT_TYPES = {
		ReportType.CDAReport
	};
	
	private IReport report = null; 
    private WebView webview = null;     
    /**
     * Belongs to the latest init call and is counted down exactly once, whether content was
     * loaded, conversion failed or no report was given.
     */
    private CountDownLatch loading = null;
    
    public CDAReportView(IReport report) {
    	super();
    	setName("ReportView");
    	
    	init(report);
    }
    
    public CDAReportView() {
    	this(null);
	}
    
	@Override
    public IReport getReport() {
    	return report;
    }
        
    @Override
    public String getReportViewType() {
    	return CDA_VIEW_TYPE;
    }

    @Override
	public boolean isReportTypeSupported(ReportType type) {
		return supportsReport(type);
	}
    
    public static boolean supportsReport(ReportType type) {
		// Static, so providers can test a type before they construct a view.
		return Arrays.asList(SUPPORTED_CDA_REPORT_TYPES).contains(type);
	}

	@Override
	public Component getAWTRootComponent() {
		return this;
	}

	@Override
	public JComponent getPrintComponent() {
		return null;
	}
	
	@Override
	public void init(IReport report) {
		this.report = report;
		// The latch is created before any early return, so waitUntilRendered never blocks on a
		// latch that this call will not release.
		this.loading = new CountDownLatch(1);
		if (report != null) {        
	        String html = convertSRToHTML(report);
	        
	        if (html == null) {
	        	// Conversion failed, so waiters are released at once and the panel gets no web
	        	// view.
	        	loading.countDown();
	        	return;
	        }
	        
	        // Constructing a JFXPanel starts the JavaFX runtime, which must be running before
	        // Platform.runLater below can accept work.
	        final JFXPanel fxPanel = new JFXPanel();
	        // This local copy lets the runnable release the latch made by this call, even if a
	        // later init replaces the field.
	        final CountDownLatch latch = loading;
	        
	        setPreferredSize(new Dimension(1024, 800));
	        setLayout(new BorderLayout());
	        
	        add(fxPanel, BorderLayout.CENTER);
	        
	        // Keeps the JavaFX runtime alive after its last window closes, because this scene
	        // lives inside Swing rather than in an FX window.
	        Platform.setImplicitExit(false);
	        
	        Platform.runLater(new Runnable() {
	            public void run() {
	            	// The WebView is created lazily here on the FX thread, where JavaFX scene
	            	// nodes must be built and used.
	            	if (webview == null) {
		        		webview = new WebView();
	        			Scene scene = new Scene(webview);
	        			fxPanel.setScene(scene);                  
	            	}

            		if (html != null) {
            			webview.getEngine().loadContent(html);
            		}
            		// This runs once loadContent returns, but the page loads asynchronously, so
            		// waiters may resume before layout finishes.
            		latch.countDown();
	            }
	        });
		}
		else {
			// With no report, any earlier content is cleared and waiters are released.
			removeAll();
			loading.countDown();
		}	
	}
	
	@Override
	public void postInit() {
	}

	@Override
	public void waitUntilRendered() throws InterruptedException {
		// Waits until the content has been handed to the web view.
		if (loading != null) {
			loading.await();
		}
	}

	@Override
	public void removeNotify() {
		super.removeNotify();
		// Drops the embedded FX panel when this view leaves the component hierarchy.
		removeAll();
	}
	
	/**
	 * Any exception while reading, loading the stylesheet or transforming is logged, and null is
	 * returned, which init treats as nothing to display.
	 */
	private String convertSRToHTML(IReport report) {
		try {
			Attributes reportObject = report.getReportObject();
			byte[] encodedData = reportObject.getBytes(Tag.EncapsulatedDocument);
			// (0042,0015) gives the document's length without the pad byte of an odd length.
			int length = reportObject.getInt(Tag.EncapsulatedDocumentLength, encodedData.length);
	        InputStream is = getClass().getResourceAsStream("/CDAToHtml.xsl");
	        
	        TransformerFactory tf = TransformerFactory.newInstance();
	        // block external DTDs referenced by the report document
	        try {
	        	tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
	        } catch (IllegalArgumentException e) {
	        	// attribute not supported by this transformer implementation
	        }
			Transformer tr = tf.newTransformer(new StreamSource(is));
			tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();			
	        // Only the first length bytes are parsed. For example, a 1001-byte document stored as
	        // 1002 bytes keeps its pad byte away from the XML parser; if the length tag is
	        // missing, the whole array is used.
	        tr.transform(new StreamSource(new ByteArrayInputStream(encodedData, 0, length)), new StreamResult(baos));
	        
	        // The bytes are decoded with the same charset the transformer wrote them in.
	        return baos.toString("UTF-8");
		} catch (Exception e) {
			log.error("CDA report to HTML conversion failed!", e);
		}
        
        return null;        
	}
}
