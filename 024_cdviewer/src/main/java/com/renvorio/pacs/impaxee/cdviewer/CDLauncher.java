package com.renvorio.pacs.impaxee.cdviewer;

import com.renvorio.pacs.base.swing.StartupLFCheckpoint;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.config.ConfigurationSourceFactory;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.config.local.LocalConfigurationSource;
import com.renvorio.pacs.data.dicom.comm.DicomCFindConst;
import com.renvorio.pacs.data.lw.dicomdir.DicomDirDataInfoNode;
import com.renvorio.pacs.data.lw.dicomdir.DicomDirDataInfoNodeIdentifier;
import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.cdviewer.actions.StudySelectAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.listtext.cycling.CycleListProviderFactory;
import com.renvorio.pacs.listtext.lta.filter.SimpleFilter;
import com.renvorio.pacs.listtext.lta.search.DefaultSearchListener;
import com.renvorio.pacs.listtext.lta.search.SearchHandler;
import com.renvorio.pacs.listtext.swingx.plaf.LookAndFeelManager;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.launcher.ILauncher;
import com.renvorio.pacs.login.launcher.LaunchException;
import com.dordarex.config.LayoutConfig;
import com.dordarex.gui.dialog.DialogUtils;
import com.dordarex.jvision.main.JVision2;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.eclipse.equinox.app.IApplication;

/**
 * Launcher that opens the DICOMDIR in the working directory, shows the disclaimer and study
 * chooser, and then the report panel.
 */
public class CDLauncher implements ILauncher {
	private static final ALogger log = ALogger.getLogger(CDLauncher.class);

	/**
	 * When true, the single-study shortcut is skipped and the study chooser opens even if the
	 * disclaimer is declined.
	 */
	private static final boolean CD_CHECK=false;

	/**
	 * ID of the CDVIEWER plugin
	 */
	public static final String ID = "CD-VIEWER";

	/**
	 * Enumeration contains the different error messages
	 */
	public enum ErrorState {
		NO_DICOM_DIR, UNSUPPORTED_COMPRESSION, NO_CD;

		public String toString() {
			return Messages.getString(name());
		}
	}

	/**
	 * ID of the plugin
	 *
	 * @return the ID of the plugin
	 */
	public String getId() {
		return ID;
	}

	/**
	 * Get the description of the plugin
	 *
	 * @return the description of the plugin
	 */
	public String getDescription() {
		// don't localize, developer only
		return "CDViewer";
	}

	/**
	 * Get the type of the plugin
	 *
	 * @return the type of the plugin
	 */
	public LauncherType getType() {
		return LauncherType.Normal;
	}

	/**
	 * Launch the plugin
	 * @return identification the plugin was successfully launched
	 * @throws LaunchException when activating the plugin went wrong
	 */
	public Integer launch() throws LaunchException {

		LookAndFeelManager.getInstance().initLookAndFeel();

		StartupLFCheckpoint.setLFReady();
		if (LayoutConfig.getInstance().getImageAreaWidth() > 1200) {
			Config.impaxee.jvision.TOPTOOLBAR.IconScaleFactor.set(1.5);
		}
		// Disable auto save for all local configs to disable creation of new local config files
		for (IConfigurationSource el : ConfigurationSourceFactory.getConfig()) {
			if (el instanceof LocalConfigurationSource) {
				((LocalConfigurationSource) el).markAsStored();
			}
		}

		// Relative path, so the DICOMDIR is looked up in the process working directory.
		File dir = new File("DICOMDIR");

		// A missing DICOMDIR ends the process, since the fatal error dialog calls System.exit(1).
		if (!dir.exists()) {
			errorDialog(ErrorState.NO_DICOM_DIR, true);
		}

		try {
			Properties p = new Properties();
			// The file URI is decoded so that escaped characters such as %20 in the path reach the
			// DICOMDIR source as plain characters.
			p.put("dicomdirURL", getDecodedFileURI(dir.toURI()));
			// DICOM files are read only when a hanging or split/sort file is present (images whose
			// record lacks the frame count always).
			p.put("read_dicom_files", Boolean.toString(CDViewerPreparation.hasAdvancedHangingProtocols()));
			DicomDirDataInfoNodeIdentifier id = new DicomDirDataInfoNodeIdentifier("CD", p);
			DicomDirDataInfoNode node = new DicomDirDataInfoNode(id);

			// Activate the search
			SearchHandler search = new SearchHandler();
			search.addDataInfoSource(node);
			IFilter f = new SimpleFilter("CD");

			// We want _really_ all studies, so no default filter
			DefaultSearchListener shl = new DefaultSearchListener();
			// The filter is not combined with a default filter, so every study on the medium is
			// found.
			search.search(f, shl, false);

			final List<IPatientInfo> pats = DataInfoUtilities.getLevel(shl.getRoot(), IPatientInfo.class);

			// The viewer window must be visible before the dialogs below can use it as their
			// parent.
			final Window w = waitUntilVisible();
			// Blocks until the search lock opens, so the study counts read below are complete.
			DicomCFindConst.searchLock.await();

			int studiesOnCD=0;
			for (IPatientInfo patInfo : pats) {
				studiesOnCD+=patInfo.getStudies().size();
			}

			boolean response = false;
			if (Product.isCDViewer()) {
				response = showDialogNotForDiagnost(w);
			} else {
				response = true;
			}

			// With CD_CHECK false, a declined disclaimer skips everything, because the viewer is
			// already exiting.
			if (response || CD_CHECK) {
				// Only show the study selection if the CD doesn't contain exactly one study
				if (!CD_CHECK && studiesOnCD == 1) {
					((StudySelectAction) PActionRegistry.getAction("STUDY_SELECT")).setEnabled(false);
					CycleListProviderFactory.getInstance().getCycleListProvider().addToCycleListAndDisplay(pats, false);
				} else {
					// The chooser is built on the event thread, and this thread waits until that
					// code has run.
					EventUtil.invokeSynchronous(new Runnable() {
						public void run() {
							CDViewerStudyChooserDialog dialog = new CDViewerStudyChooserDialog(pats, w);
							DialogUtils.centerSizedWindow(dialog);
							dialog.setVisible(true);
							((StudySelectAction) PActionRegistry.getAction("STUDY_SELECT")).setEnabled(true);
						}
					});
				}
				// CDUI reads the first study of the first patient, so it needs at least one
				// patient.
				if (pats.size() > 0) {
					new CDUI(pats);
				}
			}
		} catch (Exception e) {
			log.error("Error adding study to cycle list.", e);
		}

		return IApplication.EXIT_OK;
	}

	/**
	 * Literal '+' signs are escaped as %2B first, because URLDecoder would otherwise turn them
	 * into spaces. For example, "a+b%20c" becomes "a+b c".
	 */
	private static String getDecodedFileURI(URI fileURI) throws MalformedURLException {
		String fileURL;
		try {
			fileURL = URLDecoder.decode(fileURI.toASCIIString().replaceAll("\\+", "%2B"), StandardCharsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			log.warn("Decoding file URI failed: {}", fileURI.toASCIIString(), e);
			// Fallback when decoding fails: only %20 is turned back into a space.
			fileURL = fileURI.toURL().toString().replace("%20", " ");
		}
		return fileURL;
	}

	/**
	 * Shows the dialog "Not for diagnose"
	 * 
	 * @param w
	 * @return <code>true</code> if user agree to this statement
	 */
	private boolean showDialogNotForDiagnost(Window w) {
		JPanel panel = ComponentFactory.instance.createPanel();
		panel.setBorder(ComponentFactory.instance.createEmptyBorder(0, 5));
		BoxLayout layout = new BoxLayout(panel, BoxLayout.Y_AXIS);
		panel.setLayout(layout);
		JLabel title = ComponentFactory.instance.createLabel(Messages.getString("DialogNotForDiagnost.Title"));
		title.setFont(title.getFont().deriveFont(title.getFont().getSize2D() + 6));
		panel.add(title);
		panel.add(createEmptySpace());

		JLabel text = ComponentFactory.instance.createLabel(Messages.getString("DialogNotForDiagnost.Text"));
		text.setFont(text.getFont().deriveFont(text.getFont().getSize2D() + 2));
		panel.add(text);

		panel.add(createEmptySpace());

		Object[] options = { Messages.getString("DialogNotForDiagnost.Accept"),
				Messages.getString("DialogNotForDiagnost.Quit") };
		int n = JOptionPane.showOptionDialog(w, panel, Product.getProductName(), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE, null, options, options[1]);

		if (n != 0) {
			EventUtil.invoke(new Runnable() {
				public void run() {
					JVision2.getInstance().exit();
				}
			});
			return false;
		}
		return true;
	}

	private Component createEmptySpace() {
		return Box.createRigidArea(GUI.getScaledDiagnosticDimension(0, 20));
	}

	/**
	 * Shows an error dialog
	 *
	 * @param state
	 *            of exception
	 * @param fatal
	 *            error
	 */
	public static void errorDialog(ErrorState state, boolean fatal) {
		errorDialog(state.toString(), fatal);
	}

	/**
	 * Polls every 300 ms until a viewer window exists, then every 500 ms until the first one is
	 * visible. There is no timeout, and interrupts are ignored.
	 */
	private static Window waitUntilVisible() {
		List<Window> windows = null;
		do {
			windows = CycleListProviderFactory.getInstance().getCycleListProvider().getAllWindows();
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}			
		} while (windows == null || windows.size() == 0);
		Window w = windows.get(0);
		int i = 0;
		while (!w.isVisible()) {
			try {
				i++;
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		System.out.println("Waited cycles:" + i);
		return w;
	}

	/**
	 * Shows an error dialog
	 *
	 * @param message
	 *            text of exception
	 * @param fatal
	 *            error
	 */
	public static void errorDialog(String message, boolean fatal) {
		// Waits for a visible viewer window even for a fatal error, so the dialog has a parent
		// before the process exits.
		Window w = waitUntilVisible();
		JOptionPane.showMessageDialog(w, message, "Error", JOptionPane.ERROR_MESSAGE);

		if (fatal) {
			System.exit(1);
		}
	}

}
