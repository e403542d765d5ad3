package com.renvorio.pacs.data.shared.util;

public class SharedConstants {
    /**
     * These strings are used as data node names and property keys. Changing a value breaks
     * matching against stored or configured names.
     */
    public static final String SERIES_FROM_THIN_ARCHIVE = "ThinArchive";

    public static final String STUDY_FROM_MPI_QUERY = "MPI_QUERY";

    public static final String LOADED_FROM_SET_ASIDE_STATUS = "SET_ASIDE_STATUS";

    public static final String SOME_WADO = "WADO";

    /**
     * This data Node only occurs, if the object has been derived from the thin archive.
     * the dicom cache is an already existing cache before starting the workstation
     */
    public static final String DICOM_CACHE_DATA_NODE = "DICOMCACHE"; //$NON-NLS-1$

    /**
     * This data Node only occurs, if the object has been derived from the filesystem and a DICOMDIR
     */
    public static final String DICOM_DIR_DATA_NODE = "DICOMDIR"; //$NON-NLS-1$

    /**
     * This data Node only occurs, if the object has been derived from the filesystem and NO DICOMDIR
     */
    public static final String DICOM_FILE_DATA_NODE = "DICOMFILE"; //$NON-NLS-1$

    /**
     * The dicom data source is the default dicom data source and (with RadBox
     * profile) configured as exam source in ruleChecker.xml.
     * <p>
     * Specifies the DICOM node to with a C-Move has to be sent to retrieve the complete study.
     * </p>
     * <p>
     * In the RadBox profile, this constant is the default constant
     * </p>
     * <p>
     * These source may appear as a data source
     * </p>
     * <p>
     * In impax/sedeco, this constant can point to all nodes, which are either
     * dicom nodes to retrieve or controller
     * </p>
     */
    public static final String DICOM_CMOVE_DATA_NODE = "DICOM"; //$NON-NLS-1$

    /**
     * The DICOM node type also signalizes that this node understands the
     * "Presentation State" StudyRootQR and can perform a FIND of this and the
     * related images and retrieve them.
     * <p>
     * Specifies the DICOM node to with postprocessed images (i.e. PPS) have to be
     * sent.
     * </p>
     * <p>
     * This identifier is used as the character sequence for send and store
     * destinations in ruleChecker.xml and as identifier for a node in the
     * leftWorkstation.xml config-file.
     * </p>
     * <p>
     * In the RadBox profile, this constant is an alternative constant
     * </p>
     */
    public static final String DICOM_CMOVE_PS_DATA_NODE = "DICOMPS"; //$NON-NLS-1$

    public static final String IMPAXEE_DICOM_WADO_DATA_NODE = "AGFADICOMWADO"; //$NON-NLS-1$
    public static final String IMPAXEE_DATA_NODE = "IMPAXEE"; //$NON-NLS-1$

    public static final String SINGLE_FILE = "SINGLE_FILE"; //$NON-NLS-1$

    /**
     * Data node name for C-GET retrieval.
     */
    public static final String CGET_NODE = "CGET"; //$NON-NLS-1$

    public static final String XDS_NODE = "XDS"; //$NON-NLS-1$

    /**
     * Property keys that are read from node properties, not node names.
     */
    public static final String WADO_PROVIDER_WADO_URI_PROPERTY = "wadoURI"; //$NON-NLS-1$

    public static final String DICOM_FILE_PATH_URL_PROPERTY = "pathURL"; //$NON-NLS-1$

    /**
     * Separate from SINGLE_FILE, for a single file that has not been saved.
     */
    public static final String SINGLE_FILE_NOT_SAVED = "SINGLE_FILE_NOT_SAVED"; //$NON-NLS-1$

    /**
     * There is a special directory for putting shared data profiles together, defined by the application configuration parameter
     * {@link SystemConfigurationParameters#BasePath}. You can place a file "core_SharedData.xml" in this directory will be read before
     * reading the configurations/core/core_SharedData.xml. This parameter is set to its value during startup of the
     * PacsPlatformSharedDataEclipseImpl. If the value is null, the profiles are searched in the defaul shared community.
     */
    public static final String PROFILER_DIRECTORY = "PROFILER_DIRECTORY";

    /**
     * The relational get is used (if set to true)
     */
    public static final String RELATIONAL_QUERY = "relationalQuery";

    /**
     * This String specifies a key into the properties of a storeNode.
     * It states the callingAET of the move-Service if it deviates from the default.
     */
    public static final String ALTERNATIVE_CALLING_AET = "callingAET 2";

}
