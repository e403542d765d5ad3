/*
 * Holds one process-wide factory of report view providers, whose concrete class name comes from
 * FactorySelector and which is created reflectively on first use; subclasses supply the provider
 * lists per report type.
 */
package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class ReportViewProviderFactory {

    private static ReportViewProviderFactory implementation;

    /**
     * Synchronized so that at most one instance gets created; if initialize throws, implementation
     * stays null and the next call tries again.
     */
    public static synchronized ReportViewProviderFactory getInstance() {
        if (implementation == null) {
            implementation = initialize();
        }

        return implementation;
    }

    public abstract List<IReportViewProvider> getReportProviders();

    public abstract List<IReportViewProvider> getReportProviders(ReportType type);

    public int getReportProviderCount(ReportType type) {
        List<IReportViewProvider> list = getReportProviders(type);
        // A null list counts as zero providers.
        return list != null ? list.size() : 0;
    }

    private static ReportViewProviderFactory initialize() {
        Exception ex = null;
        try {
            Class<?> clazz = Class.forName(FactorySelector.createFactory(ReportViewProviderFactory.class.getName()));
            // The selected class needs an accessible no-argument constructor; any reflective
            // failure becomes the unchecked ReportViewProviderFactoryException.
            return (ReportViewProviderFactory) clazz.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            ex = e;
            throw new ReportViewProviderFactoryException(
                    "Failed to create factory " + ReportViewProviderFactory.class.getName(), ex);
        }
    }

    public static class ReportViewProviderFactoryException extends RuntimeException {

        ReportViewProviderFactoryException(String message, Exception cause) {
            super(message, cause);
        }

    }
}
