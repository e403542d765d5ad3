package com.renvorio.pacs.listtext.print.dicompm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.util.message.Message;
import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;
import com.renvorio.pacs.listtext.dicomobject.module.print.PrinterConfigurationItem;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.renvorio.pacs.listtext.dicomobject.print.PrintJob;
import com.renvorio.pacs.listtext.dicomobject.print.Printer;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmOrientation;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmSizeID;
import com.renvorio.pacs.listtext.dicomobject.type.print.MagnificationType;
import com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat.StandardImageDisplayFormat;
import com.renvorio.pacs.listtext.lta.progress.ProgressStateModel;
import com.renvorio.pacs.listtext.lta.util.job.JobControl;
import com.renvorio.pacs.listtext.print.IPrintContext;
import com.renvorio.pacs.listtext.print.IPrintContextListener;
import com.renvorio.pacs.listtext.print.PrintColor;
import com.renvorio.pacs.listtext.print.dicompm.dicom.DicomPrinter;
import com.renvorio.pacs.listtext.print.dicompm.dicom.DicomPrinterListener;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmBox;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmSession;
import com.renvorio.pacs.listtext.print.renderer.TestObjects;
import com.renvorio.pacs.listtext.swingx.util.message.IMessageHandler;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.io.DicomInputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Printing film sessions on a DICOM printer: Basic Grayscale Print Management against dcmtk's print
 * SCP (dcmprscp) on 127.0.0.1. A film box fails, and is not printed, when the printer refuses to create
 * it (its display format, film size or references) or refuses one of its image boxes; the session, the
 * presentation LUT, the film boxes, their print action and their deletion go to the printer in one
 * association. The printer keeps each image box it received as a Hardcopy Grayscale Image in its
 * database: 8 bits allocated and stored, with the rendered pixels. In single-image mode a film box is
 * rendered whole and sent as one image box. A print job whose printer is down fails and tells the user.
 */
class DicomPrintManagementTest {

	@TempDir
	static File dir;
	private static int port;
	private static Process scp;

	@BeforeAll
	static void startPrintSCP() throws Exception {
		// the DICOM settings and the pixel data encoders the image boxes are made with
		PixelTestPlatform.join();
		port = DicomTestPeers.freePort();
		new File(dir, "db").mkdir();
		new File(dir, "spool").mkdir();
		File cfg = new File(dir, "dcmpstat.cfg");
		Files.write(cfg.toPath(), Arrays.asList("[[GENERAL]]", "[PRINT]", "Directory = " + new File(dir, "spool"),
				"DetailedLog = false", "BinaryLog = false", "[DATABASE]", "Directory = " + new File(dir, "db"),
				"[[COMMUNICATION]]", "[PRINTSCP]", "Aetitle = PRINTSCP", "Description = test printer",
				"Hostname = localhost", "Port = " + port, "Type = LOCALPRINTER", "DisplayFormat = 1,1\\2,1\\2,2",
				"FilmSizeID = 8INX10IN\\14INX17IN", "MediumType = PAPER\\CLEAR FILM", "MagnificationType = REPLICATE\\NONE",
				"ImplicitOnly = true", "MaxPDU = 32768", "SupportsPresentationLUT = true"));
		scp = DicomTestPeers.start(dir, port, "dcmprscp", "-c", cfg.getPath(), "-p", "PRINTSCP");
	}

	@AfterAll
	static void stopPrintSCP() throws Exception {
		DicomTestPeers.stop(scp);
		DicomTestPeers.forgetConfigurationSources();
	}

	private static MapperFilmBox filmBox(String uid, int columns) {
		MapperFilmBox mfb = new MapperFilmBox(new DicomDisplayFormat(FilmSizeID._8in_10in, 203.2, 254, 20,
				FilmOrientation.Portrait, new StandardImageDisplayFormat(columns, 1)), PresentationSizeMode.ScaleToFit);
		for (int i = 0; i < columns; i++)
			mfb.imageBoxes().get(i).setContent(TestObjects.filledObject(uid + "." + i, Color.WHITE), 0);
		return mfb;
	}

	@Test
	void filmBoxesArePrintedOneByOne() throws Exception {
		DicomPrinter printer = new DicomPrinter(new SimpleDicomNode("127.0.0.1", port, "PRINTSCP", null));
		final List<Printer> printerStates = new ArrayList<>();
		printer.addListener(new DicomPrinterListener() {
			public void printerUpdated(Printer p) { printerStates.add(p); }
			public void printJobUpdated(PrintJob printJob) { }
		});
		PrinterConfigurationItem pci = new PrinterConfigurationItem();
		// no collation: each film box is printed (N-ACTION) and deleted on its own
		pci.setMaximumCollatedFilms(0);
		printer.initPrinting(pci);
		DicomFilmSessionConfiguration session = new DicomFilmSessionConfiguration();
		session.setPrintColor(PrintColor.Gray);
		session.setCreatePresentationLUT(true);
		printer.setSessionConfiguration(session);

		MapperFilmSession mfs = new MapperFilmSession();
		mfs.mapperConfigurations().add(session);
		mfs.filmBoxes().add(filmBox("1.2.3.1", 1));
		// the printer knows no 3 x 1 format: that box fails, the next one is printed
		mfs.filmBoxes().add(filmBox("1.2.3.2", 3));
		mfs.filmBoxes().add(filmBox("1.2.3.3", 2));
		List<String> before = hardcopyImages();

		IPrintContext pc = new DicomPrintManagement(printer).printFilmSession(mfs);
		final List<IPrintContext.Status> events = new ArrayList<>();
		pc.addListener(new IPrintContextListener() {
			public void printFinished(IPrintContext c, IPrintContext.Status status) { events.add(status); }
			public void printProgressed(IPrintContext c, IPrintContext.Status status, MapperFilmBox fb) { events.add(status); }
		});
		pc.run();

		assertEquals(List.of(IPrintContext.Status.Succeded, IPrintContext.Status.Failed, IPrintContext.Status.Succeded,
				IPrintContext.Status.Finished), events);
		// the printer's state was read (N-GET) when printing began
		assertEquals(1, printerStates.size());
		assertNotNull(printerStates.get(0).getPrinterStatus());

		// the image boxes of the two printed film boxes (1 + 2) arrived with their white pixels
		List<byte[]> images = receivedImages(before);
		assertEquals(3, images.size());
		for (byte[] pixels : images)
			for (byte b : pixels)
				assertEquals((byte) 0xff, b);
	}

	@Test
	void aFilmBoxWithAnImageThePrinterRefusesFailsAndIsNotPrinted() throws Exception {
		DicomPrinter printer = new DicomPrinter(new SimpleDicomNode("127.0.0.1", port, "PRINTSCP", null));
		printer.initPrinting(new PrinterConfigurationItem());
		DicomFilmSessionConfiguration session = new DicomFilmSessionConfiguration();
		session.setPrintColor(PrintColor.Gray);
		session.setCreatePresentationLUT(true);
		printer.setSessionConfiguration(session);
		MapperFilmSession mfs = new MapperFilmSession();
		mfs.mapperConfigurations().add(session);
		MapperFilmBox mfb = filmBox("1.2.3.7", 2);
		// the printer knows no CUBIC magnification: it refuses the second image box (N-SET)
		DicomImageBoxConfiguration cubic = new DicomImageBoxConfiguration();
		cubic.setMagnificationType(MagnificationType.Cubic);
		mfb.imageBoxes().get(1).mapperConfigurations().add(cubic);
		mfs.filmBoxes().add(mfb);
		mfs.filmBoxes().add(filmBox("1.2.3.8", 1));
		int printed = storedPrints();

		IPrintContext pc = new DicomPrintManagement(printer).printFilmSession(mfs);
		final List<IPrintContext.Status> events = new ArrayList<>();
		pc.addListener(new IPrintContextListener() {
			public void printFinished(IPrintContext c, IPrintContext.Status status) { events.add(status); }
			public void printProgressed(IPrintContext c, IPrintContext.Status status, MapperFilmBox fb) { events.add(status); }
		});
		pc.run();

		assertEquals(List.of(IPrintContext.Status.Failed, IPrintContext.Status.Succeded, IPrintContext.Status.Finished), events);
		// only the next, whole film box was printed
		assertEquals(printed + 1, storedPrints());
	}

	@Test
	void singleImageModeSendsEachFilmBoxAsOneImage() throws Exception {
		DicomPrinter printer = new DicomPrinter(new SimpleDicomNode("127.0.0.1", port, "PRINTSCP", null));
		printer.initPrinting(new PrinterConfigurationItem());
		DicomFilmSessionConfiguration session = new DicomFilmSessionConfiguration();
		session.setPrintColor(PrintColor.Gray);
		session.setCreatePresentationLUT(true);
		printer.setSessionConfiguration(session);
		MapperFilmSession mfs = new MapperFilmSession();
		mfs.mapperConfigurations().add(session);
		mfs.filmBoxes().add(filmBox("1.2.3.4", 3));
		List<String> before = hardcopyImages();

		IPrintContext pc = new SingleImageDicomPrintManagement(printer).printFilmSession(mfs);
		pc.run();

		// the three image boxes are rendered into one film-sized image: white boxes on the film
		assertEquals(IPrintContext.Status.Finished, pc.getStatus());
		List<byte[]> images = receivedImages(before);
		assertEquals(1, images.size());
		int white = 0;
		for (byte b : images.get(0))
			if (b == (byte) 0xff)
				white++;
		assertTrue(white > 0);
	}

	@Test
	void printToAStoppedPrinterTellsTheUser() throws Exception {
		final List<Object> errors = new ArrayList<>();
		Message.pushMessageHandler((IMessageHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IMessageHandler.class }, (proxy, m, args) -> {
					if (m.getName().equals("error"))
						errors.add(args[2]);
					return null;
				}));
		// nothing listens on this port
		DicomPrinter printer = new DicomPrinter(new SimpleDicomNode("127.0.0.1", DicomTestPeers.freePort(), "PRINTSCP", null));
		printer.initPrinting(new PrinterConfigurationItem());
		DicomFilmSessionConfiguration session = new DicomFilmSessionConfiguration();
		session.setPrintColor(PrintColor.Gray);
		printer.setSessionConfiguration(session);
		MapperFilmSession mfs = new MapperFilmSession();
		mfs.mapperConfigurations().add(session);
		mfs.filmBoxes().add(filmBox("1.2.3.5", 1));
		mfs.filmBoxes().add(filmBox("1.2.3.6", 1));

		// as the print dialog runs it: the print job in a job control
		JobControl jobs = new JobControl("Printing", "PRINTSCP", new ArrayList<>());
		ProgressStateModel model = jobs.getModel();
		jobs.addTask(new com.renvorio.pacs.listtext.lta.print.impl.PrintJob(
				new DicomPrintManagement(printer).printFilmSession(mfs), 2));
		jobs.run();

		assertEquals(JobState.FAILED, model.getProgressState());
		// told once: the job stops at the first failed film box
		assertEquals(List.of("Printing failed"), errors);
	}

	private static List<String> hardcopyImages() {
		return Arrays.asList(new File(dir, "db").list((d, name) -> name.startsWith("HG_")));
	}

	private static int storedPrints() {
		return new File(dir, "db").list((d, name) -> name.startsWith("SP_")).length;
	}

	/**
	 * The pixels of the Hardcopy Grayscale Images the printer stored since <code>before</code>, each
	 * checked to be 8 bits allocated and stored with Rows x Columns bytes.
	 */
	private static List<byte[]> receivedImages(List<String> before) throws Exception {
		List<byte[]> images = new ArrayList<>();
		for (String name : hardcopyImages()) {
			if (before.contains(name))
				continue;
			Attributes ds;
			try (DicomInputStream in = new DicomInputStream(new File(new File(dir, "db"), name))) {
				ds = in.readDataset(-1, -1);
			}
			assertEquals(8, ds.getInt(Tag.BitsAllocated, 0));
			assertEquals(8, ds.getInt(Tag.BitsStored, 0));
			byte[] pixels = ds.getBytes(Tag.PixelData);
			assertNotNull(pixels);
			int size = ds.getInt(Tag.Rows, 0) * ds.getInt(Tag.Columns, 0);
			assertTrue(size > 0);
			// an odd pixel count is padded to even length
			assertEquals(size + (size & 1), pixels.length);
			images.add(Arrays.copyOf(pixels, size));
		}
		return images;
	}
}
