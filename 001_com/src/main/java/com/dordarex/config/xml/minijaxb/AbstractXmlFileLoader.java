package com.dordarex.config.xml.minijaxb;

import com.renvorio.pacs.base.swing.util.FileFilterUtil;
import com.renvorio.pacs.base.util.PasswordUtility;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.model.xml.shared.AbstractReferencedDescriptorsContainer;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.StreamUtil;

import java.awt.Component;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public abstract class AbstractXmlFileLoader {
	
	private final static ALogger log = ALogger.getLogger(AbstractXmlFileLoader.class);
	
	private final ExportParameter param;
	private final String fileExtension;
	
	public AbstractXmlFileLoader(ExportParameter param, String fileExtension) {
		this.param = param;
		this.fileExtension = fileExtension;
	}
	
	private File showImportFileChooser(Component parent, File lastPath) {
		
		JFileChooser fileChooser;
		if(lastPath != null && lastPath.canRead()) {
			fileChooser = new JFileChooser(lastPath);
		} else {
			fileChooser = new JFileChooser();
		}
		
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setFileFilter(FileFilterUtil.createFileFilter(fileExtension));
		fileChooser.setDialogTitle(Messages.getString("AbstractXmlFileLoader.FileChooser.DialogTitle")); //$NON-NLS-1$
		
		final int retVal = fileChooser.showDialog(parent, Messages.getString("AbstractXmlFileLoader.FileChooser.ConfirmButtonText")); //$NON-NLS-1$
		if (retVal != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		
		return fileChooser.getSelectedFile();
	}
	
	public boolean importFromFile(File importedFile) {
		if (importedFile.exists()) {
			return importFromFile(null, importedFile, false);
		}
		
		return false;
	}
	
	/**
	 * Import the given XML file, checking its version and checksum first.
	 * 
	 * @param parent the component used for displaying the error dialog 
	 * @param importedFile the XML file to be imported
	 * @param isGuiEnabled whether error dialogs are shown
	 * @return whether the import was successful.
	 */
	private boolean importFromFile(Component parent, File importedFile, boolean isGuiEnabled) {
		log.debug("Importing XML configuration from file: " + importedFile.getAbsolutePath());
		XmlLoadable xmlData = null;
		try (final DataInputStream dis = new DataInputStream(Files.newInputStream(importedFile.toPath())))	{
			// Read the version
			final int version = dis.readInt();
			if (version == param.getVersionID()) {
				
				// Read the SMD5
				final long fileLength = importedFile.length();
				final int smd5Length = checkBlockLength(dis.readInt(), fileLength);
				final byte[] smd5 = new byte[smd5Length];
				StreamUtil.readStream(dis, smd5);
				
				// Read the XML data
				final int xmlByteArrayLength = checkBlockLength(dis.readInt(), fileLength);
				final byte[] xmlByteArray = new byte[xmlByteArrayLength];
				StreamUtil.readStream(dis, xmlByteArray);
				
				final byte[] calculatedSMD5 = PasswordUtility.calcSMD5(xmlByteArray, param.getSalt());
				if(Arrays.equals(smd5, calculatedSMD5)) {
					
					final String xml = new String(xmlByteArray, StandardCharsets.UTF_8);
	
					AbstractReferencedDescriptorsContainer.ignoreUnregisteredDescriptors = false;
					try {
						xmlData = (XmlLoadable) new XmlLoader().load(xml, getXmlLoadableClass());
					} finally {
						AbstractReferencedDescriptorsContainer.ignoreUnregisteredDescriptors = true;
					}
					
					if (xmlData == null) {
						throw new MarshalException("Empty XML data."); //$NON-NLS-1$
					}
				} else {
					showErrorDialog(parent, isGuiEnabled, "CorruptedFile"); //$NON-NLS-1$
					log.error("Error parsing XML file: The file is corrupted."); //$NON-NLS-1$
				}
			} else {
				showErrorDialog(parent, isGuiEnabled, "NotSupportedVersion"); //$NON-NLS-1$ 
				log.error("Error parsing XML file: wrong version " + version); //$NON-NLS-1$
			}
		} catch (final MarshalException e) {
				showErrorDialog(parent, isGuiEnabled, "Parse"); //$NON-NLS-1$
				log.error("Error parsing XML file", e); //$NON-NLS-1$
		} catch (final Exception e) {
			showErrorDialog(parent, isGuiEnabled, "General"); //$NON-NLS-1$
			log.error("Error while importing XML file", e); //$NON-NLS-1$
		}
		
		if (xmlData == null) {
			return false;
		}
		
		return importSelectedXmlData(parent, xmlData, isGuiEnabled);
	}
	
	private static int checkBlockLength(int length, long fileLength) throws IOException {
		if (length < 0 || length > fileLength) {
			throw new IOException("Invalid block length in XML file: " + length); //$NON-NLS-1$
		}
		return length;
	}

	private void showErrorDialog(Component parent, boolean isGuiEnabled, String errorType) {
		if(isGuiEnabled) {
			JOptionPane.showMessageDialog(parent, 
					Messages.getString("AbstractXmlFileLoader.Error." + errorType + ".Message"), //$NON-NLS-1$
					Messages.getString("AbstractXmlFileLoader.Error." + errorType + ".Title"), //$NON-NLS-1$
					JOptionPane.ERROR_MESSAGE);
		}
	}

	protected abstract boolean importSelectedXmlData(Component parent,
			XmlLoadable xmlData, boolean isGuiEnabled);

	protected abstract Class<? extends XmlLoadable> getXmlLoadableClass();

	
	/**
	 * Opens up a file chooser, and imports the selected XML file.
	 *
	 * @param parent the parent component for the file chooser dialog
	 * @param lastPath the last path used for importing. If null the default path is used.
	 * @return the parent folder of the selected file. Null if the user did not select a file.
	 */
	public File chooseFileAndImport(Component parent, File lastPath) {
		final File importedFile = showImportFileChooser(parent, lastPath);

		if (importedFile == null) {
			return null;
		}

		importFromFile(parent, importedFile, true);
		
		return importedFile.getParentFile();
	}
}
