/*
 * Lazily creates one factory implementation whose class name comes from FactorySelector. It turns
 * a dataset, datasets keyed by level, or another module container into a DicomInformationObject by
 * looking up the provider registered for the SOP Class UID. Subclasses supply the UID-to-provider
 * map. The overloads that take an explicit class UID also write it into the new object's SOP
 * Common module, while the dataset-only overload takes the UID from the dataset.
 */
package com.renvorio.pacs.listtext.dicomobject;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.data.shared.dicom.Level;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public abstract class DicomInformationObjectFactory {

    private static DicomInformationObjectFactory implementation;

    protected DicomInformationObjectFactory() {
    }

    /**
     * Synchronized so concurrent first calls create the implementation only once. A creation
     * failure surfaces as RuntimeException and leaves the field null, so the next call tries
     * again.
     */
    public static synchronized DicomInformationObjectFactory getInstance() {
        if (implementation == null)
            initialize();
        return implementation;
    }

    /**
     * Linear scan that stops at the first equal element; an empty array gives false.
     */
    public boolean contains(String[] strings, String target) {
        for (String string : strings)
            if (string.equals(target))
                return true;
        return false;
    }

    private IInformationObjectProvider getInformationObjectProvider(String classUID) throws DicomInformationObjectException
    {
        // Reads the map of the installed implementation rather than this instance's. A UID with no
        // entry throws NotSupportedSOPClassUID.
        IInformationObjectProvider iop = implementation.getIInformationObjectProviderInt().get(classUID);
        if (iop == null)
            throw new DicomInformationObjectException(
                    DicomInformationObjectException.Problem.NotSupportedSOPClassUID, "Not supported Class UID: "
                            + classUID);
        return iop;
    }

    public DicomInformationObject createDicomInformationObject(Attributes dataset)
        throws DicomInformationObjectException
    {
        // A dataset without SOP Class UID yields null here, so the provider lookup is made with
        // null.
        String classUID = dataset.getString(Tag.SOPClassUID, null);
        IInformationObjectProvider iop = getInformationObjectProvider(classUID);
        // Passes init false and, unlike the other overloads, does not set the class UID
        // afterwards.
        return iop.createInformationObject(dataset, false);
    }

    public DicomInformationObject createDicomInformationObject(String classUID,
                                   Map<Level, Attributes> datasets)
        throws DicomInformationObjectException
    {
        IInformationObjectProvider iop = getInformationObjectProvider(classUID);
        DicomInformationObject dio = iop.createInformationObject(datasets, false);
        if (dio != null)
            dio.getSOPCommon().setSOPClassUID(classUID);
        return dio;
    }

    public DicomInformationObject createDicomInformationObject(String classUID, Attributes dataset)
        throws DicomInformationObjectException
    {
        IInformationObjectProvider iop = getInformationObjectProvider(classUID);
        // Passes init true, unlike the dataset-only overload; the shown init overrides ignore the
        // flag.
        DicomInformationObject dio = iop.createInformationObject(dataset, true);
        if (dio != null)
            dio.getSOPCommon().setSOPClassUID(classUID);
        return dio;
    }

    public DicomInformationObject createDicomInformationObject(String classUID, IModuleContainer source)
        throws DicomInformationObjectException
    {
        IInformationObjectProvider iop = getInformationObjectProvider(classUID);
        DicomInformationObject dio = iop.createInformationObject(source);
        if (dio != null)
            dio.getSOPCommon().setSOPClassUID(classUID);
        return dio;
    }

    protected abstract Map<String, IInformationObjectProvider> getIInformationObjectProviderInt();

    private static synchronized void initialize() {
        Exception ex = null;
        try {
            // The selector supplies a class name whose class needs an accessible no-argument
            // constructor. Any reflection failure is rethrown unchecked below.
            Class<?> clazz = Class.forName(FactorySelector.createFactory(DicomInformationObjectFactory.class.getName()));
            implementation = (DicomInformationObjectFactory) clazz.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            ex = e;
        }

        if (ex != null) {
            throw new RuntimeException("failed to create factory " + DicomInformationObjectFactory.class.getName(), ex);
        }

    }

}
