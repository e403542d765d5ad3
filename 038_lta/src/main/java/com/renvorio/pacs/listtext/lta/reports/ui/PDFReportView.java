/*
 * Shows a PDF report by writing the PDF bytes held in the report's DICOM attributes to a temporary
 * file. That file goes to a PDF view component obtained from the mime view provider factory, or to
 * an external opener when no component exists. Construction creates the component first, and then
 * init writes and shows the file. A latch created on each init is released once loading of a
 * non-null report ends, whether it succeeds or fails, so waitUntilRendered can block until then.
 */
package com.renvorio.pacs.listtext.lta.reports.ui;

import com.renvorio.pacs.listtext.lta.reports.ReportType;
import com.renvorio.pacs.listtext.lta.base.mimeview.IComponentMimeView;
import com.renvorio.pacs.listtext.lta.base.mimeview.IMimeView;
import com.renvorio.pacs.listtext.lta.base.mimeview.IMimeViewProvider;
import com.renvorio.pacs.listtext.lta.base.mimeview.MimeViewProviderFactory;
import com.renvorio.pacs.listtext.lta.reports.IReport;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.OpenLink;
import com.renvorio.pacs.tools.StreamUtil;
import com.renvorio.pacs.tools.TempDirectoryProvider;

import java.awt.Component;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.JComponent;

import org.dcm4che3.data.Attributes;

/**  Displays reports that have a PDF document */
public class PDFReportView implements IReportView {
	public static final String VIEW_TYPE = "PDF";
	/**
	 * Read by supportsReport; the provider declares its single type separately.
	 */
	public static final ReportType[] SUPPORTED_REPORT_TYPES = { ReportType.PDFReport };

	private static final ALogger log = ALogger.getLogger( PDFReportView.class );

	private static final String tmpFileSuffix = ".pdf";
	private static final String tmpFilePrefix = "report";

	/**
	 * Temporary file of the most recently loaded report; each load deletes the previous one before
	 * writing a new one.
	 */
	private File pdfFile;

	/**
	 * Stays null when no PDF mime provider is registered or creating its view failed; files are
	 * then opened externally.
	 */
	private IComponentMimeView pdfComponent;
	private IReport report;

    /**
     * Null until the first init; each init creates a fresh latch, so waits always refer to the
     * latest load.
     */
    private CountDownLatch loading = null;

	public PDFReportView( IReport report ) {
		super();
		this.pdfFile = null;
		this.pdfComponent = null;
		this.report = null;
		// The component must exist before init, because initPDFView chooses between it and
		// external opening.
		createComponents();
		this.init( report );
	}

	public PDFReportView() {
		this( null );
	}

	@Override
	public String getReportViewType() {
		return VIEW_TYPE;
	}

	@Override
	public Component getAWTRootComponent() {
		// Null when no component could be created, in which case PDFs are opened externally.
		return pdfComponent != null ? pdfComponent.getAWTRootComponent() : null;
	}
	
	@Override 
	public JComponent getPrintComponent(){
		// printing is not supported by this view
		return null;
	}

	@Override
	public boolean isReportTypeSupported( ReportType rtype ) {
		return supportsReport( rtype );
	}
	
	@Override
	public IReport getReport() {
		return report;
	}

	public static boolean supportsReport( ReportType rtype ) {
		// Checks membership in the one-element array; a null type simply gives false.
		return Arrays.asList( SUPPORTED_REPORT_TYPES ).contains(rtype);
	}

	@Override
	public void init(IReport rep) {
		this.report = rep;
		// The latch is created before loading starts, so a waiter never sees the previous, already
		// released latch.
		this.loading = new CountDownLatch( 1 );
		initPDFView(this.report);		
	}
	
	@Override
	public void postInit() {
	}

	protected void createComponents(){
		IMimeViewProvider pdfViewProvider = MimeViewProviderFactory.getInstance().getMimeViewProvider( "application/pdf" );

		if( pdfViewProvider != null ){
			try {
				IMimeView pdfView = pdfViewProvider.createView();
				// A view that does not implement IComponentMimeView throws here, the exception is
				// caught below, and the component stays null.
				pdfComponent = (IComponentMimeView) pdfView;

			} catch (Exception e) {
				log.error( "Creating PDF view component failed!" );
			}

		} 
	}

	protected void initPDFView( IReport rep ){
		
		if( rep != null ){
			try {
				Attributes reportObject = rep.getReportObject();
				// Removes the previous report's file first, so repeated init calls do not pile up
				// old files.
				deleteTempFile(this.pdfFile);
				pdfFile = createTempFile( reportObject );
	
				if( pdfComponent != null ) {
					pdfComponent.showFile(pdfFile);
				} else {
					OpenLink.openFile(pdfFile);
				}
				
			} catch( Exception e ) {
				log.error( "PDF document creation or view initialization failed!", e );
				
			} finally {
				// Counting down in finally releases waiters even when writing or showing the file
				// failed.
				loading.countDown();
			}
		}
	}
	
	private void deleteTempFile( File file ){
	    if( file != null && file.exists() ){
	        file.delete();
	    }
	}

	private File createTempFile( Attributes pdfDcm ) throws Exception {
		File retVal = null;

		if( pdfDcm != null ){
			// A random number is appended to the prefix; for n = 42, the prefix becomes "report42"
			// with the suffix ".pdf".
			int n = ThreadLocalRandom.current().nextInt();
			retVal = TempDirectoryProvider.createTemporaryFile(tmpFilePrefix + Integer.toString(n), tmpFileSuffix);
			// The file is deleted at JVM exit if the next load has not already removed it.
			retVal.deleteOnExit();

			// write the Encapsulated Document (0042,0011) to the file
			try( final OutputStream fos = Files.newOutputStream( retVal.toPath() ) ){
				// The try-with-resources block closes the stream even when writing fails.
				StreamUtil.writeStream( pdfDcm.getBytes(0x00420011), fos);
			}
		}

		return retVal;
	}

	@Override
	public void waitUntilRendered() throws InterruptedException {
		// Before any init there is nothing to wait for, so the method returns immediately.
		if( loading != null ) {
			loading.await();
		}
	}
}
