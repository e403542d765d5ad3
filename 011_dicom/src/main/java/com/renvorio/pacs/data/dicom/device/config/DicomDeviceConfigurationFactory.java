/*
 * Holds a single DicomDeviceConfiguration, created while this class initializes, so every caller
 * of getConfiguration shares the same registry, device and application entity state.
 */
package com.renvorio.pacs.data.dicom.device.config;

/**********************************************************************************/
/* Class Name: DicomDeviceConfigurationFactory                                    */
/* Description: This class is responsible for creating DicomDeviceConfiguration    */
/*              object                                                            */
/**********************************************************************************/
public class DicomDeviceConfigurationFactory
{

    private static final DicomDeviceConfiguration config = new DicomDeviceConfiguration();

    public static DicomDeviceConfiguration getConfiguration()
    {
        return config;
    }

}
