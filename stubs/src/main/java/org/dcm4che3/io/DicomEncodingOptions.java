/*
 * The project's replacement of org.dcm4che3.io.DicomEncodingOptions, written from the program's callers.
 * The callers only name the type (001's HierarchicalAttributes.calcLength). DicomOutputStream always
 * writes sequences and items with undefined length and no group lengths outside the file meta group.
 */
package org.dcm4che3.io;

/**
 * Empty here; in dcm4che3 it holds group-length and undefined-length flags.
 */
public class DicomEncodingOptions {
}
