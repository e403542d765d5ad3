/*
 * Encodes Image elements to files and records where each frame went. prepareProcessing must run
 * first: it reads the configuration from the shared properties, creates the encoder and picks the
 * file ID source. process then resolves each image's target file, either generating it below a
 * destination directory or looking it up in a file map supplied by earlier elements, and encodes
 * the image there. The file map is put back into the properties so later elements can find the
 * output files.
 */
package com.renvorio.pacs.listtext.dicom.exporter.image;

import com.renvorio.pacs.data.export.IFileIDsSource;
import com.renvorio.pacs.data.export.internal.DefaultImageFileIDsSource;
import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.export.ProcessingException;
import com.renvorio.pacs.data.shared.export.ProcessingProperty;
import com.renvorio.pacs.data.shared.export.image.IImageEncoder;
import com.renvorio.pacs.data.shared.export.image.ImageEncoderFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.dcm4che3.data.Tag;

public class ImageFileWriter implements IProcessingElement {

    public static final String DPI = "DPI";
    public static final String FILE_MAP = "IMAGE_FILE_MAP";
    public static final String IMAGE_DESTINATION = "IMAGE_DESTINATION";
    public static final String MIME_TYPE = "MIME_TYPE";
    public static final String FILE_SUFFIX = "IMAGE_FILE_SUFFIX";
    public static final String COMPRESSION_RATIO = "COMPRESSION_RATIO";
    public static final String INCLUDE_DEMOGRAPHICS= "INCLUDE_DEMOGRAPHICS";
    public static final String IMAGE_FILEIDSOURCE = "IMAGE_FILEIDSOURCE";
    public static final String IMAGE_FILE_NAME = "IMAGE_FILE_NAME";
    
    private static final String MIME_JPEG="image/jpeg";

    /**
     * Keyed by SOPInstanceUID, each array holding one file per frame; it also serves as the lock
     * in getFile.
     */
    private Map<String, File[]> fileMap = null;
    

    private File destination = null;
    private IFileIDsSource fileIDsSource;
    private String suffix="jpg";

    /**
     * Passed to the encoder as a float.
     */
    private double compression = 0.85;

    private int dotsPerInch = 300;

    private IImageEncoder encoder = null;

    @Override
    public void finishProcessing() {

    }

    /**
     * Needs prepareProcessing to have created the encoder.
     */
    @Override
    public void cleanUp() {
        encoder.reset();
        encoder = null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void prepareProcessing(Properties properties,
            List<? extends Object> objects) throws ProcessingException {
        // Set when a file map or a destination is supplied; without either the call fails, after
        // the new empty map has already been put into the properties.
        boolean target = false;
        
        if (properties.containsKey(FILE_MAP)) {
            fileMap = (Map<String, File[]>) properties.get(FILE_MAP);
            target = true;
        } else {
            fileMap = new Hashtable<String, File[]>();
            properties.put(FILE_MAP, fileMap);
        }

        if (properties.containsKey(IMAGE_DESTINATION)) {
            destination = (File) properties.get(IMAGE_DESTINATION);
            target = true;
        }

        // COMPRESSION_RATIO must hold a Double and DPI an Integer, or the casts throw
        // ClassCastException.
        if (properties.containsKey(COMPRESSION_RATIO)) {
            compression = (Double) properties.get(COMPRESSION_RATIO);
        }

        if (properties.containsKey(DPI)) {
            dotsPerInch = (Integer) properties.get(DPI);
        }

        String mime=MIME_JPEG;
        if (properties.containsKey(MIME_TYPE)) {
            mime=(String) properties.get(MIME_TYPE);
        }
        encoder=ImageEncoderFactory.INSTANCE.createImageEncoder(mime);
        encoder.setCompressionRate((float) compression);
        encoder.setDpi(dotsPerInch);
        
        // An explicit suffix takes precedence over the encoder's own suffix.
        if (properties.containsKey(FILE_SUFFIX)) {
            suffix=(String) properties.get(FILE_SUFFIX);
        } else {
            suffix=encoder.getFileSuffix();
        }

        if (!target) {
            throw new IllegalArgumentException("No target specified");
        }
        fileIDsSource = (IFileIDsSource) properties.get(IMAGE_FILEIDSOURCE);
        if (fileIDsSource == null) {
            fileIDsSource = new DefaultImageFileIDsSource();
        }
        // getProperty returns null for a non-String value, which setNamePrefix then ignores; the
        // prefix applies only to the default source.
        if (fileIDsSource instanceof DefaultImageFileIDsSource && properties.containsKey(IMAGE_FILE_NAME)) {
                ((DefaultImageFileIDsSource) fileIDsSource).setNamePrefix(properties.getProperty(IMAGE_FILE_NAME));
        }
    }


    /**
     * Rendering may happen inside getImage when the image is lazy.
     */
    @Override
    public Object process(Object element) throws ProcessingException {
        if (element instanceof Image) {
            Image image = (Image) element;
            BufferedImage bi = image.getImage();
            File targetFile = getFile(image);
            encoder.encode(targetFile, bi);
            return targetFile;
        } else {
            throw new IllegalArgumentException("Wrong input type");
        }
    }

    /**
     * With a destination, the ID path is built as in FileSourceDataSink, e.g. destination /out
     * with the default source and suffix jpg gives /out/image00001.jpg, and the file goes into its
     * frame slot of an array sized by NumberOfFrames, default 1. Without one, the map must already
     * hold a file for this instance and frame.
     */
    private File getFile(Image image) {
        File file = null;
        String instanceUID = image.dataset.getString(Tag.SOPInstanceUID);
        // Held across ID generation and map updates because the map may be shared through the
        // properties.
        synchronized (fileMap) {
            if (destination != null) {
                String[] fileIDs = fileIDsSource.getFileIDs(image.dataset,
                        image.frameNumber);
                file = destination;
                for (int i = 0; i < fileIDs.length - 1; i++) {
                    file = new File(file, fileIDs[i]);
                }
                file = new File(file, fileIDs[fileIDs.length - 1]
                        + "." + suffix);
                File[] files = fileMap.get(instanceUID);
                if (files == null) {
                    files = new File[image.dataset.getInt(
                            Tag.NumberOfFrames, 1)];
                    fileMap.put(instanceUID, files);
                }
                files[image.frameNumber] = file;
            } else {
                file = fileMap.get(instanceUID)[image.frameNumber];
                if (file == null) {
                    throw new IllegalArgumentException("No output specified");
                }
            }
        }
        // Directory creation runs outside the lock.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * DPI, INCLUDE_DEMOGRAPHICS and IMAGE_FILE_NAME are not listed here.
     */
    @Override
    public ProcessingProperty[] queryProperties() {

        ProcessingProperty[] props = new ProcessingProperty[6];
        props[0] = new ProcessingProperty(FILE_MAP, Map.class, null);
        props[1] = new ProcessingProperty(IMAGE_DESTINATION, File.class, null);
        props[2] = new ProcessingProperty(MIME_TYPE, String.class, null);
        props[3] = new ProcessingProperty(FILE_SUFFIX, String.class, null);
        props[4] = new ProcessingProperty(COMPRESSION_RATIO, Double.class, null);
        props[5] = new ProcessingProperty(IMAGE_FILEIDSOURCE, IFileIDsSource.class, null);
        return props;
    }

    @Override
    public boolean supportsConcurrentProcessing() {
        return false;
    }


}
