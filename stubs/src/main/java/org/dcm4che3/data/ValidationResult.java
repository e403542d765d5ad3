/*
 * The project's replacement of org.dcm4che3.data.ValidationResult, written from the program's callers.
 * The callers only name the type in signatures (001's HierarchicalAttributes.validate).
 */
package org.dcm4che3.data;

public class ValidationResult {
}
